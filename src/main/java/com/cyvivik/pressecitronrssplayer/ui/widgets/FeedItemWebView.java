/*
 * Renders one article row as HTML inside a WebView and changes its font size in place. The text
 * size starts from the default shared preferences. It fills the feed_item_template string resource
 * together with the title and content, and the page is loaded against the app's asset folder.
 * changeSize later runs a script on the loaded page instead of rebuilding it.
 */
package com.cyvivik.pressecitronrssplayer.ui.widgets;

import android.content.Context;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;

import com.cyvivik.pressecitronrssplayer.R;
import com.cyvivik.pressecitronrssplayer.ui.FeedItemFragment;

public class FeedItemWebView extends WebView {

	private static final String TAG = "PC:FeedItemWebView";

	public static final boolean mDebugMode = false;

	// void() gives the script no value, so the WebView keeps the page instead of replacing it
	// with the value of the last assignment.
	private static final String JAVASCRIPT_CHANGE_SIZE = "javascript:void(document.getElementById('title').style.fontSize = \"%dpt\", "
			+ "document.getElementById('container').style.fontSize = \"%dpt\")";


	/**
	 * Base URL, so relative references in the template resolve to files under the app's assets.
	 */
	private static final String ASSET = "file:///android_asset/";
	private static final String TEXT_HTML = "text/html";

	private int mTextSize;

	public FeedItemWebView(Context context) {
		this(context, null);
	}

	public FeedItemWebView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FeedItemWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// JavaScript serves changeSize; the Content-Security-Policy of feed_item_template keeps the
		// scripts of the feed content from running.
		getSettings().setJavaScriptEnabled(true);

		// Read here, so a page built right after construction uses the saved size.
		mTextSize = PreferenceManager.getDefaultSharedPreferences(getContext()).getInt(
				FeedItemFragment.KEY_ARTICLE_DETAIL_TEXT_SIZE, FeedItemFragment.DEFAULT_FONT_SIZE);
	}

	public void loadAndDisplayFromCursor(Cursor cursor) {
		
		if (cursor != null) {
			// A closed cursor yields the no-content page from constructArticleDetailsInHTML; a
			// null cursor is handled below.
			String content = constructArticleDetailsInHTML(cursor);
			if (content != null) {
				loadDataWithBaseURL(ASSET, content, TEXT_HTML, "UTF-8", null);
			}
		} else {
			loadDataWithBaseURL(ASSET, getContext().getString(R.string.feed_item_no_content), 
					TEXT_HTML, "UTF-8", null);
		}
	}

	private String constructArticleDetailsInHTML(Cursor cursor) {

		String html;

		if (cursor != null && !cursor.isClosed()) {

			String contentEncoded = cursor.getString(FeedItemFragment.FeedItemsQuery.ITEM_CONTENT_ENCODED);
			String title = cursor.getString(FeedItemFragment.FeedItemsQuery.ITEM_TITLE);

			// The body size and a title size 4 points larger go in first: 14 gives 14 and 18. The
			// title is HTML-escaped so characters such as < or & show as text. The content goes in
			// as HTML, and null or empty content becomes an empty string.
			html = getContext().getString(R.string.feed_item_template,
					mTextSize,
					mTextSize + 4,
					title != null ? TextUtils.htmlEncode(title) : null,
					contentEncoded != null && contentEncoded.length() > 0 ? contentEncoded : "");

		} else {
			html = getContext().getString(R.string.feed_item_no_content);
		}

		return html;
	}

	/**
	 * Change the font size of the title and container elements in the page
	 * @param newSize : the new font size to apply to text
	 */
	public void changeSize(int newSize) {
		// Stored so a later rebuild of the page keeps the new size.
		mTextSize = newSize;
		
		// The title gets size + 4 and the body gets the size itself: 14 gives 18pt and 14pt. The
		// script acts on the page already loaded, so the title and container elements must exist.
		this.loadUrl(String.format(JAVASCRIPT_CHANGE_SIZE, 
				newSize + 4,
				newSize));
	}

	public void setTextSize(int newSize) {
		// Only stores the size for the next HTML build; a page already loaded keeps its size until
		// changeSize runs.
		mTextSize = newSize;
	}

}
