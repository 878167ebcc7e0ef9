/*
 * Binds rows of the article list. newView inflates item_feed_list once per row view and caches its
 * four child views in a ViewHolder tag. bindView runs for each reused view and fills date, title,
 * preview and image from the cursor's current row. Column indices come from
 * FeedListFragment.ItemsQuery, so the order of that query's columns and these reads must agree.
 * Images load through the shared KTImageLoader with a stub image and memory and disc caching.
 */
package com.cyvivik.pressecitronrssplayer.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvivik.feedget.imageloader.KTDisplayImageOption;
import com.cyvivik.feedget.imageloader.KTImageLoader;
import com.cyvivik.pressecitronrssplayer.R;
import com.cyvivik.pressecitronrssplayer.ui.FeedListFragment;

public class FeedListCursorAdapter extends CursorAdapter {

	public static final String TAG = "PC:FeedListCursorAdapter";

	private static final boolean mDebugMode = false;

	/**
	 * Pattern for android.text.format.DateFormat; the quoted à and h are literal text placed
	 * between the day, month, year, hour and minute fields.
	 */
	private static final String DATE_FORMAT = "d MMMM yyyy 'à' kk'h'mm";

	KTImageLoader imageLoader = KTImageLoader.getInstance();

    private LayoutInflater inflater;

	private KTDisplayImageOption options;

    public FeedListCursorAdapter(Context context, Cursor c) {
        // Flags of 0 register no content observer, so the list gets new data only through a new
        // cursor.
        super(context, c, 0);
        inflater = LayoutInflater.from(context);

		// The stub image shows while the real image loads.
		options = new KTDisplayImageOption.Builder()
				.showStubImage(R.drawable.ic_launcher)
				.cacheInMemory()
				.cacheOnDisc()
				.build();

    }

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View v = inflater.inflate(R.layout.item_feed_list, parent, false);
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.title = (TextView) v.findViewById(R.id.item_title);
		viewHolder.date = (TextView) v.findViewById(R.id.item_date);
		viewHolder.articlePreview = (TextView) v.findViewById(R.id.item_article_preview);
		viewHolder.imageItem = (ImageView) v.findViewById(R.id.item_image);
		v.setTag(viewHolder);
		return v;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ViewHolder viewHolder = (ViewHolder) view.getTag();

		// ITEM_DATE is read as a long of epoch milliseconds, which is the form DateFormat.format
		// takes.
		viewHolder.date.setText(DateFormat.format(DATE_FORMAT, cursor.getLong(FeedListFragment.ItemsQuery.ITEM_DATE)));

		viewHolder.title.setText(cursor.getString(FeedListFragment.ItemsQuery.ITEM_TITLE));
		viewHolder.articlePreview.setText(cursor.getString(FeedListFragment.ItemsQuery.ITEM_ARTICLE_PREVIEW));

		// A null or empty URL counts as no image.
		String url = cursor.getString(FeedListFragment.ItemsQuery.ITEM_IMAGE_URL);

		if (!TextUtils.isEmpty(url)) {
			imageLoader.displayImage(url, viewHolder.imageItem, options);
		} else {
			// A recycled row shows the stub, not the image of the article it showed before, and a
			// load still running for that image no longer matches the view.
			viewHolder.imageItem.setTag(null);
			viewHolder.imageItem.setImageResource(R.drawable.ic_launcher);
		}
	}

	class ViewHolder {
		TextView date;
		TextView title;
		TextView articlePreview;
		ImageView imageItem;
	}

}
