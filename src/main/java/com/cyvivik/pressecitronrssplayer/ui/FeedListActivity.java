/*
 * Hosts the feed list fragment inside the base action-bar layout, starts background syncs and
 * passes their progress back to the list. onCreate inflates the list layout into main_content and
 * adds an information item that opens AboutActivity. On first launch it also creates a retained
 * SyncFragment, which triggers the first download. downloadArticles hands the SyncFragment's
 * receiver to PCSyncServiceUtil, so service results arrive in SyncFragment.onReceiveResult. That
 * method updates its syncing flag, shows error toasts and calls refreshList and
 * updateRefreshStatus on the current activity. Because SyncFragment is retained, its receiver and
 * flag survive a configuration change while the activity and list fragment are recreated.
 */
package com.cyvivik.pressecitronrssplayer.ui;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.cyvivik.feedget.actionbar.KTActionBarItem;
import com.cyvivik.feedget.actionbar.KTNormalActionBarItem;
import com.cyvivik.feedget.adsmanager.KTAdsLayout;
import com.cyvivik.feedget.imageloader.KTImageLoader;
import com.cyvivik.feedget.rssplayer.service.KTDetachableResultReceiver;
import com.cyvivik.feedget.rssplayer.service.KTSyncService;
import com.cyvivik.pressecitronrssplayer.PresseCitronApplication;
import com.cyvivik.pressecitronrssplayer.R;
import com.cyvivik.pressecitronrssplayer.service.PCSyncServiceUtil;

public class FeedListActivity extends GenericKTActionBarActivity implements FeedListFragment.FeedListContract  {
	
	/** Tag. */
	private static final String TAG = "PC:" + FeedListActivity.class.getSimpleName();
	
	/** Debug mode. */
	private static final boolean mDebugMode = false;
	
	private FeedListFragment mFeedListFragment;
	private SyncFragment mSyncFragment;
	private KTImageLoader imageLoader = KTImageLoader.getInstance();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The base onCreate sets the generic_action_bar content view and mActionBar, so it must
		// run before main_content or the action bar are used below.
		super.onCreate(savedInstanceState);

		// Add activity to the layout
		// get the layout to add the child
		LinearLayout ll = (LinearLayout) findViewById(R.id.main_content);  
		getLayoutInflater().inflate(R.layout.activity_feed_list, ll, true);
		FragmentManager fm = getSupportFragmentManager();
		// The list fragment is declared in activity_feed_list, so it can only be found after the
		// inflate above.
		mFeedListFragment = (FeedListFragment) fm.findFragmentById(R.id.fragment_feed_list);

		// get action bar item view
		mActionBar.setOnKTActionBarViewListener(new KTActionBarItem.OnKTActionBarViewListener() {

			public void onKTActionBarItemClicked(int position) {
				// Position 0 is taken to be the information item added just below, the only item
				// this activity adds.
				if (position == 0) {
					Intent i = new Intent(FeedListActivity.this, AboutActivity.class);
					startActivity(i);
				}

			}
		});

		KTActionBarItem itemInfo = mActionBar.newActionBarItem(KTNormalActionBarItem.class);
		itemInfo.setDrawable(R.drawable.ic_menu_information);
		mActionBar.addItem(itemInfo);

		//Retrieve the fragment loading in background articles
		mSyncFragment = (SyncFragment) fm.findFragmentByTag(SyncFragment.TAG);

		// If not retained (or first time running), we need to create it.
		if (mSyncFragment == null) {
			// This runs only when no retained instance exists. After a rotation, the old fragment
			// and its receiver are reused and no second sync is started.
			mSyncFragment = new SyncFragment();
			mSyncFragment.initReceiver();
			fm.beginTransaction().add(mSyncFragment, SyncFragment.TAG).commit();

			// This must follow initReceiver, because downloadArticles passes
			// mSyncFragment.mReceiver to the service.
			triggerRefresh(); //First trigger refresh
		}

		KTAdsLayout adsLayout = (KTAdsLayout) findViewById(R.id.feed_list_ad);
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		final int width = metrics.widthPixels;
		// Ad height keeps a 50/320 ratio to the screen width
		final int height = (int)(width * 50.f/320.f);
		// Worked example: a 720-pixel-wide screen gives 720 * 50 / 320 = 112.5, truncated to a
		// 112-pixel maximum height.
		adsLayout.setMaxHeight(height);
		adsLayout.setMaxWidth(width);
		adsLayout.setSection(2);
		adsLayout.setSubSection(0);
	}

	@Override
	protected void onStart() {
		super.onStart();
		///stat
		mTracker.trackView(PresseCitronApplication.PCviewNews);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the shared image loader singleton when this activity is destroyed.
		imageLoader.stop();
	}

	public void itemClicked(FeedListFragment fragment, Cursor cursor) {
		Intent i = new Intent(this, FeedItemActivity.class);
		// Only the cursor's row position is passed, so FeedItemActivity must locate the item by
		// that index.
		i.putExtra(FeedItemActivity.EXTRA_POSITION, cursor.getPosition());
		startActivity(i);
	}

	
	public void downloadArticles(int mode, int begin, int nbResults) {
		// Requires mSyncFragment to be set, which onCreate guarantees. The feed id comes from the
		// list fragment and is 0 unless its loader args supplied one.
		PCSyncServiceUtil.launchSyncService(this, mSyncFragment.mReceiver, mode, begin, nbResults, mFeedListFragment.getFeedId());
	}

	
	/** Fragment that retains for all activities */
	public static class SyncFragment extends Fragment implements KTDetachableResultReceiver.Receiver {

		/** Fragment tag. */
		public static final String TAG = SyncFragment.class.getName();

		/**
		 * Created once by initReceiver and passed to every sync launch; service results come back
		 * to this fragment through it.
		 */
		private KTDetachableResultReceiver mReceiver;
		/**
		 * Set true by any running or download status and false by error, no-connection or
		 * finished. It survives rotation with the retained fragment.
		 */
		private boolean mSyncing = false;
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			// Retain this fragment across configuration changes
			setRetainInstance(true);
		}

		@Override
		public void onReceiveResult(int resultCode, Bundle resultData) {
			// getActivity is null while the fragment is detached. A result arriving then is
			// dropped entirely, including its effect on mSyncing.
			FeedListActivity activity = (FeedListActivity) getActivity();
			if (activity != null) {
				switch (resultCode) {
				// The running and download codes only mark the sync as running.
				case KTSyncService.STATUS_RUNNING:
					mSyncing = true;
					break;
				case KTSyncService.STATUS_FEED_LIST_DOWNLOADED:
					mSyncing = true;
					break;
				case KTSyncService.STATUS_FEED_DOWNLOADED:
					mSyncing = true;
					break;
				case KTSyncService.STATUS_FEED_ITEM_DOWNLOADED:
					mSyncing = true;
					break;
				case KTSyncService.STATUS_ERROR: {
					final String error = resultData.getString(Intent.EXTRA_TEXT);
					Toast.makeText(
							activity, getString(R.string.toast_sync_error, error),
							Toast.LENGTH_LONG).show();
					mSyncing = false;
					break;
				}
				
				case KTSyncService.STATUS_NO_CONNECTION: {
					final String error = resultData.getString(Intent.EXTRA_TEXT);
					Toast.makeText(
							activity, getString(R.string.toast_no_connection, error),
							Toast.LENGTH_LONG).show();
					mSyncing = false;
					break;
				}
				
				case KTSyncService.STATUS_FINISHED:
					mSyncing = false;
					activity.refreshList();
					break;
				}
				
				// Unlisted result codes leave mSyncing unchanged, but the flag is still pushed to
				// the list.
				activity.updateRefreshStatus(mSyncing);
			}
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			FeedListActivity feedAct = ((FeedListActivity)getActivity());
			// After recreation, this gives the new list fragment the sync state kept by the
			// retained fragment.
			feedAct.updateRefreshStatus(mSyncing);
		}

		/**
		 * Init the local receiver if not already done.
		 */
		public void initReceiver() {
			if (mReceiver == null) {
				// The Handler binds to the calling thread's looper. initReceiver is called from
				// the activity's onCreate, so results are delivered on the main thread.
				mReceiver = new KTDetachableResultReceiver(new Handler());
				mReceiver.setReceiver(this);
			}
		}
	}


	private void triggerRefresh() {
		// Requests the default range from the service for the list's current feed id.
		downloadArticles(KTSyncService.MODE_DEFAULT, PCSyncServiceUtil.DEFAULT_BEGIN, PCSyncServiceUtil.DEFAULT_NB_RESULTS);
		if (mFeedListFragment != null) {
			mFeedListFragment.setRefreshMode(true);
		} 
	}


	
	private void refreshList() {
		if (mFeedListFragment != null) {
			mFeedListFragment.refreshDisplay();
		} 
	}

	

	/**
	 * The list uses this flag to avoid showing its empty text while a sync may still bring rows.
	 */
	private void updateRefreshStatus(boolean refreshing) {
		if (mFeedListFragment != null) {
			mFeedListFragment.setIsSync(refreshing);
		}
	}

}
