/*
 * Hosts FeedItemFragment, which pages through a feed's articles, together with a banner ad sized
 * to the screen width. After inflating its layout into the main content container, it lets the
 * fragment add its text-size and share buttons to the inherited action bar and forwards action bar
 * clicks to the fragment. It then moves the fragment to the article position given in the intent.
 * In landscape the action bar is hidden.
 */
package com.cyvivik.pressecitronrssplayer.ui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;

import com.cyvivik.feedget.actionbar.KTActionBarItem;
import com.cyvivik.feedget.adsmanager.KTAdsLayout;
import com.cyvivik.pressecitronrssplayer.PresseCitronApplication;
import com.cyvivik.pressecitronrssplayer.R;

public class FeedItemActivity extends GenericKTActionBarActivity {

    /**
     * Extra holding the zero-based pager position of the article to open. It uses the same key as
     * FeedItemFragment.EXTRA_POSITION.
     */
    public static final String EXTRA_POSITION = "com.cyvivik.pressecitronrssplayer.EXTRA_POSITION";

    public static final String TAG = "PC:FeedItemActivity";

    public static final boolean mDebugMode = false;

    private FeedItemFragment mFeedItemFragment;

    // ///////////////////////////////////////////////////////////////////////
    // /////////////////////////// CALLBACKS /////////////////////////////////
    // ///////////////////////////////////////////////////////////////////////

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Finding the main content layout
        final LinearLayout ll = (LinearLayout) findViewById(R.id.main_content);
        // inflating the new layout in the main page
        getLayoutInflater().inflate(R.layout.activity_feed_item, ll, true);

        // FeedItemFragment
        mFeedItemFragment = (FeedItemFragment) getSupportFragmentManager().findFragmentById(
                R.id.fragment_feed_item);
        // The fragment adds the text-size button and then the share button, and it treats clicked
        // position 0 as text size and 1 as share.
        mFeedItemFragment.addActionBarButton(mActionBar);
        mActionBar.setOnKTActionBarViewListener(new KTActionBarItem.OnKTActionBarViewListener() {

            @Override
            public void onKTActionBarItemClicked(int position) {
                if(mFeedItemFragment != null) {
                    mFeedItemFragment.onKTActionBarItemClicked(position);
                }
            }
        });


        // If the extra is missing, position 0 is used, which is the newest article because the
        // fragment sorts by date descending.
        final int position = getIntent().getIntExtra(EXTRA_POSITION, 0);
        // When the fragment has saved state, its onActivityCreated overwrites mPosition with the
        // saved value.
        mFeedItemFragment.setPosition(position);

        final KTAdsLayout adsLayout = (KTAdsLayout) findViewById(R.id.feed_item_ad);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        final int widthPx = metrics.widthPixels;
        final float MAX_AD_H = 50f, MAX_AD_W = 320f;
        // The height keeps the 320 by 50 banner ratio at full screen width. For example, a
        // 1080-pixel-wide screen gives 1080 * 50 / 320 = 168.75, which is truncated to 168 pixels.
        final int heightPx = (int) (widthPx * MAX_AD_H / MAX_AD_W);

        adsLayout.setMaxHeight(heightPx);
        adsLayout.setMaxWidth(widthPx);
        adsLayout.setSection(3);
        adsLayout.setSubSection(0);

        // Orientation is read only here, so the action bar's visibility follows the orientation in
        // which the activity was created.
        if (getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_LANDSCAPE) {
            mActionBar.setVisibility(View.GONE);
        }
        else {
            mActionBar.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Counted on every start, not only the first.
        mTracker.trackView(PresseCitronApplication.PCviewNewsDetails);
    }
}
