/*
 * Base activity that sets the generic action-bar layout and exposes the action bar, stats tracker
 * and main_content container to subclasses. An action-bar click at position -1 returns to
 * FeedListActivity. onStart and onStop report to the application object through addActivityTrack
 * and deleteActivityTrack.
 */
package com.cyvivik.pressecitronrssplayer.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.LinearLayout;

import com.cyvivik.feedget.actionbar.KTActionBarItem;
import com.cyvivik.feedget.actionbar.KTActionBarView;
import com.cyvivik.feedget.stats.KTStatTracker;
import com.cyvivik.pressecitronrssplayer.PresseCitronApplication;
import com.cyvivik.pressecitronrssplayer.R;

/**
 * Base activity with the action bar; subclasses inflate their layout
 * into the main_content view.
 */
public class GenericKTActionBarActivity extends FragmentActivity {
	
	private static final String TAG = "PC:GenericKTActionBarActivity";
				
	//Components
	protected KTActionBarView mActionBar;
	protected LinearLayout mLayout;
	protected KTStatTracker mTracker;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTracker = KTStatTracker.getInstance();
		setContentView(R.layout.generic_action_bar);
		mActionBar = (KTActionBarView) findViewById(R.id.pc_action_bar);
		mActionBar.setOnKTActionBarViewListener(mActionBarListener );
		mLayout  = (LinearLayout) findViewById(R.id.main_content);
		
		// A missing main_content is only logged; subclasses look it up again themselves.
		if (mLayout == null) {
			Log.e(TAG, "Main layout unreadable");
		}
	}
	
	//Listeners
	private KTActionBarItem.OnKTActionBarViewListener mActionBarListener = new KTActionBarItem.OnKTActionBarViewListener() {
		@Override
		public void onKTActionBarItemClicked(int position) {
			if (position == -1) {
				Intent homeIntent = new Intent(GenericKTActionBarActivity.this, FeedListActivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP finishes activities above an existing FeedListActivity
                // instead of stacking a new one.
                homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(homeIntent);
			}
		}
	};
	
	@Override
	protected void onStart() {
		super.onStart();
		
			((PresseCitronApplication) getApplication()).addActivityTrack();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
			((PresseCitronApplication) getApplication()).deleteActivityTrack();
	}

}
