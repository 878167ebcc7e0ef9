/*
 * Displays one feed's articles in a ViewPager, one page per row of a cursor. The cursor is loaded
 * through the LoaderManager from the feed's item directory, newest first. Once a non-null cursor
 * arrives, the ViewAnimator switches to the pager. mPosition tracks the current page: the host
 * activity, page swipes and saved state all set it, and it is used to restore the page and to
 * choose the article to share. The text size is stored in default SharedPreferences and changed
 * through ChangeSizePopup. A help overlay shown once blocks the pager until it is tapped.
 */
package com.cyvivik.pressecitronrssplayer.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ViewAnimator;

import com.cyvivik.feedget.actionbar.KTActionBarItem;
import com.cyvivik.feedget.actionbar.KTActionBarView;
import com.cyvivik.feedget.actionbar.KTNormalActionBarItem;
import com.cyvivik.feedget.stats.KTStatTracker;
import com.cyvivik.feedget.utility.KTSharingUtils;
import com.cyvivik.pressecitronrssplayer.PresseCitronApplication;
import com.cyvivik.pressecitronrssplayer.R;
import com.cyvivik.pressecitronrssplayer.provider.PCContract;
import com.cyvivik.pressecitronrssplayer.ui.adapter.FeedItemsCursorAdapter;
import com.cyvivik.pressecitronrssplayer.ui.widgets.ChangeSizePopup;

public class FeedItemFragment extends Fragment implements
        LoaderManager.LoaderCallbacks<Cursor>, ChangeSizePopup
                .OnChangingSizeDialogProgressListener,
        ViewPager.OnPageChangeListener {

    private static final String TAG = "PC:FeedItemFragment";

    public static final boolean mDebugMode = false;

    /**
     * The int constants are indexes into PROJECTION_ALL and must stay in step with its column
     * order.
     */
    public interface FeedItemsQuery {
        String[] PROJECTION_ALL = {
                "items._id",
                "item_id",
                "title",
                "author",
                "category",
                "guid",
                "content_encoded",
                "link",
                "date"
        };

        int _ID = 0;
        int ITEM_ID = 1;
        int ITEM_TITLE = 2;
        int ITEM_AUTHOR = 3;
        int ITEM_CATEGORY = 4;
        int ITEM_GUID = 5;
        int ITEM_CONTENT_ENCODED = 6;
        int ITEM_LINK = 7;
        int ITEM_DATE = 8;


        String ORDER_BY_ITEM_DATE_DESC = "date DESC";
        /**
         * With a count appended, for example 30, it reads "date DESC LIMIT 0,30", which selects
         * the 30 newest rows.
         */
        String ORDER_BY_ITEM_DATE_DESC_LIMIT_0_X = "date DESC LIMIT 0,";
    }

    /**
     * Preference key for the article text size. onCreate reads it to seed mTextSize, and
     * saveTextSize writes it.
     */
    public static final String KEY_ARTICLE_DETAIL_TEXT_SIZE = "textsize";

    public static final int DEFAULT_FONT_SIZE = 12;

    public static final String EXTRA_POSITION = "com.cyvivik.pressecitronrssplayer.EXTRA_POSITION";

    /**
     * Preference flag that stays true until the help overlay is tapped once.
     */
    public static final String KEY_SHOULD_SHOW_FEED_ITEM_HELP = "should_show_feed_item_help";

    /**
     * Feed whose items are queried. It matches PCSyncService.DEFAULT_FEED_ID and stays 0 unless a
     * loader is created with a KEY_FEED_ID argument, which the restartLoader call here never
     * passes.
     */
    private int mSelectedFeedId = 0;

    private int mTextSize = DEFAULT_FONT_SIZE;

    /**
     * Loader id, used both to create the item loader and to pick the matching branch in
     * onLoadFinished.
     */
    private static final int CURSOR_ID_ITEMS = 101;

    private RelativeLayout mContentLayout;

    private FeedItemsCursorAdapter mCursorAdapter;

    private ViewAnimator mViewAnimator;

    private ProgressBar mProgressBar;

    private ViewPager mViewPager;

    /**
     * Last cursor delivered by the loader. The share action reads the row at mPosition from it.
     */
    private Cursor mCursor;

    private String mItemId;

    /**
     * Zero-based index of the page on screen. It survives recreation through onSaveInstanceState.
     */
    private int mPosition;

    /**
     * View of the text-size button, used as the anchor where the popup is shown. It is cleared on
     * detach.
     */
    private View mChangeSizeV;

    private ChangeSizePopup mChangeSizePopup;

    // KEY FOR PRIVATE DATA IN BUNDLE
    private static final String KEY_FEED_ID = "key_feed_id";

    // ///////////////////////////////////////////////////////////////////////
    // /////////////////////////// CALLBACKS /////////////////////////////////
    // ///////////////////////////////////////////////////////////////////////

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * The saved size is read here, before onCreateView builds the adapter with it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // get needed value from SharedPreferences
        mTextSize = PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt(
                KEY_ARTICLE_DETAIL_TEXT_SIZE, DEFAULT_FONT_SIZE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mContentLayout = (RelativeLayout) inflater.inflate(R.layout.fragment_feed_item, container,
                false);

        // The adapter starts with no cursor, and onLoadFinished supplies one later. It gets the
        // current text size, so pages open at the stored size.
        mCursorAdapter = new FeedItemsCursorAdapter(getActivity(), null,mTextSize);

        mViewAnimator = (ViewAnimator) mContentLayout.findViewById(R.id.feed_items_view_animator);

        mProgressBar = (ProgressBar) mContentLayout.findViewById(R.id.feed_items_loader);
        mViewPager = (ViewPager) mContentLayout.findViewById(R.id.feed_item_pager_view);
        mViewPager.setAdapter(mCursorAdapter);
        // Swipes update mPosition through onPageSelected.
        mViewPager.setOnPageChangeListener(this);

        // A new popup is made with each view. Moving its control calls
        // onChangingSizeDialogProgressListener.
        mChangeSizePopup = new ChangeSizePopup(getActivity());
        mChangeSizePopup.setOnProgressChangedListener(this);

        return mContentLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // When state was saved, its position replaces any value already in mPosition.
        if (savedInstanceState != null) {
            mPosition = savedInstanceState.getInt(EXTRA_POSITION, 0);
        }
        // restartLoader discards any earlier load for the same id, so every call runs a fresh
        // query.
        loadFeedItemsFromDatabase();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Dismissed so the popup is not left showing while the fragment is stopped.
        mChangeSizePopup.dismiss();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(EXTRA_POSITION, mPosition);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the reference taken in addActionBarButton.
        mChangeSizeV = null;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The only restart call in this class passes null args, so the feed id keeps its current
        // value.
        if (args != null) {
            mSelectedFeedId = args.getInt(KEY_FEED_ID, 0);
        }

        // An unknown id gets no loader. Rows come newest first, so page 0 is the most recent
        // article.
        return id == CURSOR_ID_ITEMS ? new CursorLoader(getActivity(),
                PCContract.PCFeeds.buildItemDirUri(String.valueOf(mSelectedFeedId)),
                FeedItemsQuery.PROJECTION_ALL, null, null, FeedItemsQuery.ORDER_BY_ITEM_DATE_DESC) : null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        int cursorId = loader.getId();

        switch (cursorId) {
            case CURSOR_ID_ITEMS: {
                loadAndDisplayItemsFromCursor(cursor);
                break;
            }
            default: {
                break;
            }

        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Remove all reference on the adapter
        Cursor c = mCursorAdapter.swapCursor(null);
        // The previous cursor is closed here, but only if it is still open.
        if (c != null && !c.isClosed()) {
            c.close();
        }
    }

    @Override
    public void onChangingSizeDialogProgressListener(int newSize) {
        // The new size is stored before the adapter is told, so any later read of the preference
        // already sees it.
        mTextSize = newSize;
        saveTextSize();
        mCursorAdapter.changeSize(newSize);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // NOT USED
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // NOT USED
    }

    @Override
    public void onPageSelected(int position) {
        // Keeps mPosition on the visible page, so sharing and saved state both use the article
        // shown.
        mPosition = position;
    }

    // ///////////////////////////////////////////////////////////////////////
    // /////////////////////////// PUBLIC METHODS ////////////////////////////
    // ///////////////////////////////////////////////////////////////////////

    public String getItemId() {
        return mItemId;
    }

    public void setItemId(final String itemId) {
        mItemId = itemId;
    }

    public void setPosition(final int position) {
        mPosition = position;
        // Before onCreateView mViewPager is null, so only mPosition is stored, and
        // loadAndDisplayItemsFromCursor applies it once a cursor arrives.
        if (mViewPager != null) {
            mViewPager.setCurrentItem(position, true);
        }
    }

    /**
     * Adds the text-size button and then the share button. onKTActionBarItemClicked handles them
     * as ids 0 and 1.
     */
    public void addActionBarButton(KTActionBarView actionBar) {

        KTActionBarItem itemTextSize = actionBar.newActionBarItem(KTNormalActionBarItem.class);
        itemTextSize.setDrawable(R.drawable.ic_menu_change_size);
        actionBar.addItem(itemTextSize);
        mChangeSizeV = itemTextSize.getItemView();

        KTActionBarItem itemShare = actionBar.newActionBarItem(KTNormalActionBarItem.class);
        itemShare.setDrawable(R.drawable.ic_menu_share_holo_dark);
        actionBar.addItem(itemShare);

    }

    public void onKTActionBarItemClicked(int id) {
        // Id 1 is the share button and id 0 is the text-size button.
        if (id == 1) {
            // share the current item
            if (mCursor != null && mCursor.moveToPosition(mPosition)) {

                // Shares only when the cursor has a row at mPosition. The title is both the
                // subject and the first format argument, and the link is the second.
                KTSharingUtils.share(getActivity(), mCursor.getString(FeedItemsQuery.ITEM_TITLE),
                        getString(R.string.share_feed_item_text,
                                mCursor.getString(FeedItemsQuery.ITEM_TITLE),
                                mCursor.getString(FeedItemsQuery.ITEM_LINK)
                        )
                        , getString(R.string.share_chooser));

                // Tracked only when a share was actually started.
                KTStatTracker.getInstance().trackAction(PresseCitronApplication.PCclickShareArticle);
            }
        } else if (id == 0) {
            // change size button clicked
            mChangeSizePopup.show(mChangeSizeV);
            // Sets the popup's control to the size currently in use.
            mChangeSizePopup.setCurrentFontSize(mTextSize);
        }
    }

    public void loadFeedItemsFromDatabase() {
        try {
            getLoaderManager().restartLoader(CURSOR_ID_ITEMS, null, this);
        } catch (final IllegalStateException e) {
            // getLoaderManager throws IllegalStateException when the fragment is not attached. The
            // load is then skipped, leaving only a log entry.
            Log.e(TAG, "Error, Fragment detached from Activity, cannot manage it", e);
        }
    }

    private void loadAndDisplayItemsFromCursor(final Cursor cursor) {

        // The cursor is stored even when null, so sharing does nothing until a cursor exists.
        mCursor = cursor;
        if (cursor != null) {
            // Both branches give the cursor to the adapter. An empty cursor produces a pager with
            // no pages.
            if (cursor.moveToFirst()) {

                mCursorAdapter.changeCursor(cursor);


            }
            else {
                mCursorAdapter.changeCursor(cursor);
            }
            // Applies a position that may have been set before the data existed. ViewPager clamps
            // an index past the last page.
            mViewPager.setCurrentItem(mPosition);
            // Animation showing the listView; a later cursor keeps it shown instead of going back
            // to the progress bar
            mViewAnimator.setDisplayedChild(mViewAnimator.indexOfChild(mViewPager));
            // Called on every load, but a ViewStub inflates only once, so after that the stub
            // lookup returns null and the overlay is not added again.
            showHelp();
        } else {
            // A null cursor clears the pages and hides the progress bar without switching the
            // animator.
            mCursorAdapter.changeCursor(null);
            mProgressBar.setVisibility(View.GONE);
        }
    }



    private void saveTextSize() {
        // Read back by onCreate and FeedItemWebView, so new pages use the chosen size.
        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
                .putInt(KEY_ARTICLE_DETAIL_TEXT_SIZE, mTextSize).apply();
    }

    /**
     * The help overlay is shown while the preference flag is true. A tap fades it out, gives
     * control back to the pager and clears the flag.
     */
    private void showHelp() {
        boolean shouldShowHelp = PreferenceManager.getDefaultSharedPreferences
                (getActivity()).getBoolean(KEY_SHOULD_SHOW_FEED_ITEM_HELP, true);
        if (shouldShowHelp) {
            ViewStub helpViewStub = (ViewStub) mContentLayout.findViewById(R.id.view_stub_help);
            if (helpViewStub != null) {
                helpViewStub.inflate();

                // deactive viewPager to Swap
                mViewPager.setFocusable(false);
                // The pager stays disabled while the overlay is up, and the tap that dismisses the
                // overlay enables it again.
                mViewPager.setEnabled(false);
                mViewPager.setClickable(false);

                View v = mContentLayout.findViewById(R.id.view_stub_help_tree);
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Fades out over 200 ms. The view is set GONE only when the fade ends,
                        // because without fillAfter it would return to full opacity once the
                        // animation finished.
                        Animation a = new AlphaAnimation(1.00f, 0.00f);

                        a.setDuration(200);
                        a.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                // NOT USEFULL
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                                // NOT USEFULL
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                mContentLayout.findViewById(R.id.view_stub_help_tree)
                                        .setVisibility(View.GONE);
                            }
                        });
                        // set the animation to the help view
                        v.startAnimation(a);

                        // activate viewPager to Swap
                        mViewPager.setFocusable(true);
                        // The pager is enabled at once on the tap, while the fade is still
                        // running.
                        mViewPager.setEnabled(true);
                        mViewPager.setClickable(true);

                        SharedPreferences settings = PreferenceManager
                                .getDefaultSharedPreferences(getActivity());
                        SharedPreferences.Editor settingsEditor = settings.edit();
                        settingsEditor.putBoolean(KEY_SHOULD_SHOW_FEED_ITEM_HELP, false);
                        // commit writes synchronously, unlike apply in saveTextSize. Once false,
                        // the flag stops showHelp from inflating the overlay again.
                        settingsEditor.commit();
                    }
                });

            }
        }
    }
}
