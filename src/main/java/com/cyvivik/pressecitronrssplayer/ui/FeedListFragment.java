/*
 * Shows the newest feed items from the content provider in a pull-to-refresh list and extends the
 * list as the user scrolls. A single CursorLoader queries items with images by date descending,
 * with a SQL LIMIT built from a row count in the loader args. refreshDisplay restarts that loader
 * with a new count, capped at PCSyncService.NB_MAX_ARTICLES_TO_DISPLAY. Pull-to-refresh asks the
 * host, through FeedListContract, to download articles. Reaching the last row requests 30 more
 * database rows and fades in a loading label. onLoadFinished swaps the cursor, toggles the list,
 * empty text and spinner, and fades the label out.
 */
package com.cyvivik.pressecitronrssplayer.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.cyvivik.feedget.rssplayer.service.KTSyncService;
import com.cyvivik.pressecitronrssplayer.R;
import com.cyvivik.pressecitronrssplayer.provider.PCContract;
import com.cyvivik.pressecitronrssplayer.service.PCSyncService;
import com.cyvivik.pressecitronrssplayer.service.PCSyncServiceUtil;
import com.cyvivik.pressecitronrssplayer.ui.adapter.FeedListCursorAdapter;

public class FeedListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor>, Animation.AnimationListener {
	
	private static final String TAG = "PC:FeedListFragment";
	private static final boolean mDebugMode = false;
	
	/**
	 * The only loader id handled by the callbacks; any other id produces no loader and is ignored
	 * on finish.
	 */
	private static final int NEWS_CURSOR_ID = 1;
	/**
	 * Loader argument key for the number of rows to put in the query's LIMIT.
	 */
	private static final String KEY_NB_ITEM_TO_DISPLAY = "key_nb_item_to_display";
	/**
	 * Read in onCreateLoader to set mSelectedFeedId, defaulting to 0 when absent.
	 */
	private static final String KEY_FEED_ID = "key_feed_id";
	/**
	 * Preference that defaults to true, meaning the help overlay is shown; tapping the overlay
	 * stores false.
	 */
	public static final String KEY_SHOULD_SHOW_FEED_LIST_HELP = "should_show_feed_list_help";
	
	private FeedListCursorAdapter mAdapter;
	/**
	 * The latest loader cursor, kept for row counts. The adapter takes ownership through
	 * changeCursor, so the cursor may be closed, which is why every use checks isClosed.
	 */
	private Cursor mListCursor;
	private RelativeLayout mContentLayout;
	private ProgressBar mContentProgBar;
	private TextView mNoDataTxtView;

	private int mSelectedFeedId = 0;

	private FeedListContract mListener;
	private PullToRefreshListView mPullRefreshListView;
	private TextView mLoadingMoreFeedItem;
	
	/**
	 * True from a last-row request until the next load finishes; it blocks duplicate requests
	 * while scrolling.
	 */
	private boolean mIsLoadingMoreItems = false;
	private Animation mShowView;
	private Animation mHideView;
	/**
	 * True while a label fade runs; no new fade is started then, and onAnimationEnd chains the
	 * follow-up instead.
	 */
	private boolean mIsAnimating = false;

	/**
	 * Mirrored from the host's sync state through setIsSync.
	 */
	private boolean mIsSync = false;
	/**
	 * Stored as well as applied, so onCreateView can restore the spinner when the view is
	 * recreated.
	 */
	private boolean mIsFirstRefreshingData = false;
	
	  /**
	   * Callback interface that owning activities must implement
	   */
	  public interface FeedListContract {
	    /**
	     * Callback called to notify the activity that a feed item has been selected.
	     * @param listFragment The calling fragment
	     * @param feedItem The cursor corresponding to the selected item.
	     */
	    public void itemClicked(FeedListFragment listFragment, Cursor feedItem);
	    
	    public void downloadArticles(int mode, int begin, int nbResults);
	   
	  }
	  
	  @Override
	  public void onAttach(Activity activity) {
		  super.onAttach(activity);

		  // This makes sure that the container activity has implemented
		  // the callback interface. If not, it throws an exception
		  try {
			  // A host that does not implement the contract fails here, at attach time, rather
			  // than on the first callback.
			  mListener = (FeedListContract) activity;
		  } catch (ClassCastException e) {
			  throw new ClassCastException(activity.toString()
					  + " must implement FeedListContract");
		  }
	  }

	  @Override
	  public void onCreate(Bundle savedInstanceState) {
		  super.onCreate(savedInstanceState);

		  // Two-second fade-in; setFillAfter keeps the final alpha after the animation ends.
		  mShowView = new AlphaAnimation(0.f, 1.f);
		  mShowView.setInterpolator(new DecelerateInterpolator(2.0f));
		  mShowView.setAnimationListener(this);
		  mShowView.setDuration(2000);
		  mShowView.setFillAfter(true);

		  mHideView = new AlphaAnimation(1.f, 0.f);
		  mHideView.setInterpolator(new AccelerateInterpolator(2.0f));
		  mHideView.setAnimationListener(this);
		  mHideView.setDuration(2000);
		  mHideView.setFillAfter(true);

	  }


	  @Override
	  public View onCreateView(LayoutInflater inflater, ViewGroup container,
			  Bundle savedInstanceState) {

		  // The View for the fragment's UI
		  mContentLayout = (RelativeLayout) inflater.inflate(R.layout.fragment_feed_list, container, false);
		  mLoadingMoreFeedItem = (TextView) mContentLayout.findViewById(R.id.loading_more_feed_item);
		  // A zero-duration fade to alpha 0 with fill-after keeps the label invisible but laid out
		  // until the first load-more request.
		  Animation anim = new AlphaAnimation(1.f, 0.f);
		  anim.setDuration(0);
		  anim.setFillAfter(true);
		  mLoadingMoreFeedItem.setAnimation(anim);
		  
		  mContentProgBar = (ProgressBar) mContentLayout.findViewById(R.id.loader);
		  // Restores the spinner state kept across view recreation.
		  mContentProgBar.setVisibility(mIsFirstRefreshingData ? View.VISIBLE : View.GONE);

		  mNoDataTxtView = (TextView) mContentLayout.findViewById(R.id.empty);
		  mNoDataTxtView.setVisibility(View.GONE);

		  mPullRefreshListView = (PullToRefreshListView) mContentLayout.findViewById(R.id.pull_refresh_list);
		  mPullRefreshListView.setDisableScrollingWhileRefreshing(false);
		  mPullRefreshListView.setRefreshingLabel(getString(R.string.loading_in_progress));
		  mPullRefreshListView.setPullLabel(getString(R.string.pull_to_load));
		  mPullRefreshListView.setReleaseLabel(getString(R.string.release_to_load));
		  ListView listV = (ListView) mPullRefreshListView.findViewById(android.R.id.list);
		  ColorDrawable divider = new ColorDrawable(getResources().getColor(R.color.item_feed_list_divider));
		  listV.setDivider(divider);
		  listV.setDividerHeight(1);
		  // An opaque white cache hint used while the list scrolls.
		  listV.setCacheColorHint(0xFFFFFFFF);
		  listV.setSelector(R.drawable.item_feed_list_bkg_selector);

		  return mContentLayout;
	  }

	  @Override
	  public void onActivityCreated(Bundle savedInstanceState) {
		  super.onActivityCreated(savedInstanceState);

		  mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			  public void onRefresh() {
				  // Only starts a download. The list reloads when the host's SyncFragment reports
				  // STATUS_FINISHED and calls refreshDisplay.
				  mListener.downloadArticles(KTSyncService.MODE_DEFAULT, PCSyncServiceUtil.DEFAULT_BEGIN,
						  PCSyncServiceUtil.DEFAULT_NB_RESULTS);
			  }
		  });
		  
		  mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			  
			  public void onLastItemVisible() {
				  
				  if (!mIsLoadingMoreItems) {
					  // Worked example: with 30 rows loaded, count becomes 30 + 30 = 60, which
					  // refreshDisplay then caps at the maximum.
					  int count = 30; 
					  if (mListCursor != null && !mListCursor.isClosed()) {
						  // Requests the rows loaded now plus the next 30, or 30 when there is no
						  // open cursor.
						  count += mListCursor.getCount();
					  }
					  
					  mIsLoadingMoreItems = true;
					  // If a fade is already running, onAnimationEnd sees mIsLoadingMoreItems and
					  // shows the label afterwards.
					  if (!mIsAnimating) {
						  mShowView = new AlphaAnimation(0.f, 1.f);
						  mShowView.setInterpolator(new DecelerateInterpolator(2.0f));
						  mShowView.setAnimationListener(FeedListFragment.this);
						  mShowView.setDuration(2000);
						  mShowView.setFillAfter(true);
						  mLoadingMoreFeedItem.setAnimation(mShowView);
					  }
					  
					  refreshDisplay(count);
				  }				  
			  }
		  });
		  
		  // The adapter starts with no cursor until the first load finishes.
		  mAdapter = new FeedListCursorAdapter(getActivity(), null);
		  setListAdapter(mAdapter);

		  // The spinner stays until a non-empty load arrives, or an empty one arrives outside a
		  // sync.
		  setFirstRefreshingData(true);
		  
		  Bundle b = new Bundle(1);
		  b.putInt(KEY_NB_ITEM_TO_DISPLAY, 30);
		  // initLoader reuses an existing loader with this id and ignores the new args in that
		  // case.
		  getLoaderManager().initLoader(NEWS_CURSOR_ID, b, FeedListFragment.this);
	  }

	  @Override
	  public void onStart() {
		  super.onStart();
	  }

	  @Override
	  public void onDetach() {
		  super.onDetach();
	  }

	  @Override
	  public void onListItemClick(ListView l, View v, int position, long id) {
		  if (position != -1) {
			  Cursor cursor = 	(Cursor) mAdapter.getItem(position);
			  // The cursor returned by getItem is positioned on the clicked row, and the host
			  // reads its position.
			  mListener.itemClicked(this, cursor);
		  }
	  }

	  public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		  CursorLoader loader = null;
			  
		  if (args != null) {
			  mSelectedFeedId = args.getInt(KEY_FEED_ID, 0);
		  }
		 
		  if (getActivity() != null) {
			  if (id == NEWS_CURSOR_ID) {
	              // Worked example: a count of 60 yields the sort order "date DESC LIMIT 0,60".
	              int nbItemToShow = args.getInt(KEY_NB_ITEM_TO_DISPLAY, 30);
	              loader = new CursorLoader(getActivity(), PCContract.PCItems.ITEMS_WITH_IMAGES_URI,
	            		  ItemsQuery.PROJECTION_ALL, null, null, ItemsQuery.ORDER_BY_ITEM_DATE_DESC_LIMIT_0_X + nbItemToShow);
	          } 
		  }
		  
		  // Returns null when the fragment is detached or the id is not NEWS_CURSOR_ID.
		  return loader;
	  }

	  public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		  int id = -1;
		  if (loader != null) {
			  id = loader.getId();
		  }
		  // A null loader leaves id at -1, so nothing is updated.
		  if (id == NEWS_CURSOR_ID) {
			  mListCursor = data;
			  if (data!= null) {
				  mAdapter.changeCursor(data);
				  if (data.getCount() != 0) {
					  showList();
					  hideEmpty();
					  setFirstRefreshingData(false);
					  mPullRefreshListView.onRefreshComplete();
				  } else {
					  // An empty result during a sync leaves the spinner and refresh header as
					  // they are, since rows may still arrive.
					  if (!mIsSync) {
						  hideList();
						  showEmpty();
						  setFirstRefreshingData(false);
						  mPullRefreshListView.onRefreshComplete();
					  }
				  }
			  }
			  // The loading state is cleared on every finished load, even a null one, so scrolling
			  // can request more again.
			  if (mIsLoadingMoreItems) {
				  mIsLoadingMoreItems = false;
				  if (!mIsAnimating) {
					  mHideView = new AlphaAnimation(1.f, 0.f);
					  mHideView.setInterpolator(new AccelerateInterpolator(2.0f));
					  mHideView.setAnimationListener(this);
					  mHideView.setDuration(2000);
					  mHideView.setFillAfter(true);
					  mLoadingMoreFeedItem.setAnimation(mHideView);
				  } 
			  }
		  }
	  }

	  public void onLoaderReset(Loader<Cursor> loader) {
		  if (loader.getId() == NEWS_CURSOR_ID) {
			  // changeCursor closes the previous cursor while mListCursor still references it; the
			  // isClosed checks elsewhere cover this.
			  mAdapter.changeCursor(null);
		  }
	  }

	  public void onAnimationStart(Animation animation) {
		  mIsAnimating = true;
	  }

	  public void onAnimationEnd(Animation animation) {
		  // The fields are replaced with each new fade, so only the most recently created show or
		  // hide animation matches here.
		  if (animation == mShowView) {
			  // Loading more items is finished, hide the loading label
			  if (!mIsLoadingMoreItems) {
				  // The load finished during the fade-in, so a shorter 500 ms fade-out follows.
				  mHideView = new AlphaAnimation(1.f, 0.f);
				  mHideView.setInterpolator(new AccelerateInterpolator(2.0f));
				  mHideView.setAnimationListener(this);
				  mHideView.setDuration(500);
				  mHideView.setFillAfter(true);
				  mLoadingMoreFeedItem.setAnimation(mHideView);
			  }
		
		  } else if (animation == mHideView) {
			  // Loading is still in progress, show the loading label again
			  if (mIsLoadingMoreItems) {
				  // A load is still pending after the fade-out, so the label fades back in for 500
				  // ms.
				  mShowView = new AlphaAnimation(0.f, 1.f);
				  mShowView.setInterpolator(new DecelerateInterpolator(2.0f));
				  mShowView.setAnimationListener(this);
				  mShowView.setDuration(500);
				  mShowView.setFillAfter(true);
				  mLoadingMoreFeedItem.setAnimation(mShowView);
			  } 
		  }
		  
		  // Cleared after any follow-up fade is set; that fade's onAnimationStart sets the flag
		  // again.
		  mIsAnimating = false;
	  }

	  public void onAnimationRepeat(Animation animation) {
	  }

	  public int getFeedId() {
		  // 0 unless the loader args carried KEY_FEED_ID.
		  return mSelectedFeedId;
	  }

	  public void setIsSync(boolean isSync) {
		  mIsSync = isSync;
	  }

	  public void setRefreshMode(boolean b) {
	  }
	  
	  public void refreshDisplay() {
		  // Keeps the current list length after a sync. Worked example: 45 open rows reload 45,
		  // while a null, closed or empty cursor gives 30.
		  int count = 30; 
		  if (mListCursor != null && !mListCursor.isClosed()) {
			  if (mListCursor.getCount() != 0) {
				  count = mListCursor.getCount();
			  }
		  }
		  
		  refreshDisplay(count);
	  }
	  
	 
	  private void refreshDisplay(int nbItemToShow) {
		  try {
			  int count = nbItemToShow;
			  // Caps the row count, so scrolling past the maximum only reloads the same rows.
			  if (nbItemToShow > PCSyncService.NB_MAX_ARTICLES_TO_DISPLAY) {
				  count = PCSyncService.NB_MAX_ARTICLES_TO_DISPLAY;
			  }
			  Bundle b = new Bundle(1);
			  b.putInt(KEY_NB_ITEM_TO_DISPLAY, count);
			  getLoaderManager().restartLoader(NEWS_CURSOR_ID, b, FeedListFragment.this);
		  } catch (IllegalStateException ise) {
			  // getLoaderManager throws when the fragment is not attached; the reload is then
			  // skipped and logged.
			  Log.e(TAG, "Error, Fragment detached from Activity, cannot manage it", ise);
		  }
	  }

	  public interface ItemsQuery {
		  /**
		   * Column order must match the index constants below, which read cursor columns by
		   * position.
		   */
		  String[] PROJECTION_ALL = {
				  "items._id",
				  "item_id",
				  "title",
				  "article_preview",
				  "date",
				  "image_url",
		  };

		  int _ID = 0;
		  int ITEM_ID = 1;
		  int ITEM_TITLE = 2;
		  int ITEM_ARTICLE_PREVIEW = 3;
		  int ITEM_DATE = 4;
		  int ITEM_IMAGE_URL = 5;
		  String ORDER_BY_ITEM_DATE_DESC = "date DESC";
		  /**
		   * The row count is appended directly after the comma to form the LIMIT clause.
		   */
		  String ORDER_BY_ITEM_DATE_DESC_LIMIT_0_X = "date DESC LIMIT 0,";

	  }
	  
	  private void hideList() {
		  // Each show/hide helper re-checks the cursor, so it acts only when the cursor state
		  // agrees with the requested change.
		  if (mListCursor == null || mListCursor.isClosed() || mListCursor.getCount() == 0) {
			  mPullRefreshListView.setVisibility(View.GONE);
		  } 
	  }
	  
	  private void showList() {
		  if (mListCursor != null && !mListCursor.isClosed() && mListCursor.getCount() != 0) {
			  mPullRefreshListView.setVisibility(View.VISIBLE);
			  showHelp();
			  
		  } 
	  }
	  
	  private void hideEmpty() {
		  if (mListCursor != null && !mListCursor.isClosed() && mListCursor.getCount() != 0) {
			  mNoDataTxtView.setVisibility(View.GONE);
		  }
	  }
	  
	  private void showEmpty() {
		  if (mListCursor == null || mListCursor.isClosed() || mListCursor.getCount() == 0) {
			  mNoDataTxtView.setVisibility(View.VISIBLE);
		  }
	  }
	  
	  private void setFirstRefreshingData(boolean b) {
		  mIsFirstRefreshingData = b;
		  if (mContentProgBar != null) {
			  // The progress bar is null before onCreateView, so only the flag is stored then.
			  mContentProgBar.setVisibility(b ? View.VISIBLE : View.GONE);
		  }
	  }
	  
	  private void showHelp() {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
			// Defaults to showing the help until the overlay has been dismissed once.
			boolean shouldShowHelp = settings.getBoolean(KEY_SHOULD_SHOW_FEED_LIST_HELP, true);
			if (shouldShowHelp) {
				ViewStub viewStub = (ViewStub) mContentLayout.findViewById(R.id.view_stub_help);
				// Inflating replaces the ViewStub, so a later lookup returns null and the overlay
				// is inflated at most once per view.
				if (viewStub != null) {
					viewStub.inflate();
					// The list ignores input while the overlay covers it.
					getListView().setFocusable(false);
					getListView().setEnabled(false);
					getListView().setClickable(false);
					View v = mContentLayout.findViewById(R.id.view_stub_help_tree);
					v.setOnClickListener(new View.OnClickListener() {
						
						public void onClick(View v) {
							
							final Animation a = new AlphaAnimation(1f, 0f);
							a.setDuration(200);
							a.setAnimationListener(new Animation.AnimationListener() {

								public void onAnimationStart(Animation animation) {
								
								}
								
								public void onAnimationRepeat(Animation animation) {
									
								}
								
								public void onAnimationEnd(Animation animation) {									
									// Hides the overlay after its 200 ms fade so it no longer
									// intercepts taps.
									mContentLayout.findViewById(R.id.view_stub_help_tree).setVisibility(View.GONE);									
								}
							});//Animation listener
							
							v.startAnimation(a);
							getListView().setFocusable(true);
							getListView().setEnabled(true);
							getListView().setClickable(true);
							
							SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
							SharedPreferences.Editor settingsEditor = settings.edit();
							settingsEditor.putBoolean(KEY_SHOULD_SHOW_FEED_LIST_HELP, false);
							// commit writes synchronously, so the overlay stays dismissed on later
							// launches.
							settingsEditor.commit();
						}
					});
				}
			}
		}

}
