/*
 * Builds the intent that starts PCSyncService and fills its extras according to the requested
 * mode. The caller's receiver is attached in every case. MODE_DEFAULT adds the feed list XML
 * resource and the paging values. MODE_UPDATE_FEED_CONTENT adds the feed id and the same paging
 * values. Any other mode still starts the service, carrying only ACTION_SYNC and the receiver.
 */
package com.cyvivik.pressecitronrssplayer.service;

import android.content.Context;
import android.content.Intent;

import com.cyvivik.feedget.rssplayer.service.KTDetachableResultReceiver;
import com.cyvivik.feedget.rssplayer.service.KTSyncService;
import com.cyvivik.pressecitronrssplayer.R;

public class PCSyncServiceUtil {

    public static final String TAG = "PC:PCSyncServiceUtil";
    public static final boolean mDebugMode = false;
    /**
     * Default nb element to download
     */
    public static final int DEFAULT_BEGIN = 0;
    /**
     * Default paging values a caller can pass as begin and nbResult, giving offset 0 and a page of
     * 30 items.
     */
    public static final int DEFAULT_NB_RESULTS = 30;

    /**
     * Starts PCSyncService for the given mode. Mode 0 syncs the feed list from R.xml.feedlist, and
     * mode 1 syncs the single feed feedId. feedId is read only in mode 1.
     */
    public static void launchSyncService(final Context context,
                                         final KTDetachableResultReceiver receiver,
                                         final int mode,
                                         final int begin,
                                         final int nbResult,
                                         final int feedId) {

        // The intent is explicit, naming PCSyncService as its target, and it has ACTION_SYNC with
        // no data URI.
        final Intent intent = new Intent(Intent.ACTION_SYNC, null, context, PCSyncService.class);

        // The receiver is set before the switch, so it is attached whatever the mode.
        intent.putExtra(KTSyncService.EXTRA_STATUS_RECEIVER, receiver);
        switch (mode) {
            // Download all contents from the feed list
            case KTSyncService.MODE_DEFAULT: {
                intent.putExtra(KTSyncService.EXTRA_MODE, KTSyncService.MODE_DEFAULT);
                // In this mode the service gets the feeds to sync from this XML resource, not from
                // a feed id.
                intent.putExtra(KTSyncService.EXTRA_XML_FILE_RESOURCE_ID, R.xml.feedlist);
                // begin and nbResult are copied unchanged. With the defaults above they are 0 and
                // 30.
                intent.putExtra(KTSyncService.EXTRA_FEED_LIST_BEGIN, begin);
                intent.putExtra(KTSyncService.EXTRA_FEED_LIST_NB_RESULTS, nbResult);
                break;
            }
            // download detail content from one feed
            case KTSyncService.MODE_UPDATE_FEED_CONTENT: {
                intent.putExtra(KTSyncService.EXTRA_MODE, KTSyncService.MODE_UPDATE_FEED_CONTENT);
                intent.putExtra(KTSyncService.EXTRA_FEED_ID, feedId);
                intent.putExtra(KTSyncService.EXTRA_FEED_LIST_BEGIN, begin);
                intent.putExtra(KTSyncService.EXTRA_FEED_LIST_NB_RESULTS, nbResult);
                break;
            }
            // An unknown mode adds no EXTRA_MODE, yet the service is still started below.
            default: {
                break;
            }

        }
        // startService returns at once, so this method ends before any sync work is done.
        context.startService(intent);
    }

}
