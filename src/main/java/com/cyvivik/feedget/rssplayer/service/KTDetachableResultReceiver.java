/*
 * Forwards the results of a sync to a replaceable Receiver. onReceiveResult runs on the given
 * handler's thread and passes each result to the receiver set at that moment, or drops it.
 */
package com.cyvivik.feedget.rssplayer.service;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Log;

/**
 * ResultReceiver passed to KTSyncService. Results are forwarded to the {@link Receiver} set with
 * {@link #setReceiver(Receiver)}, and dropped while none is set, so that a screen can detach
 * itself while the sync goes on.
 */
public class KTDetachableResultReceiver extends ResultReceiver {

	private static final String TAG = "KTDetachableResultReceiver";

	/**
	 * Read only when a result arrives, so a receiver attached later gets only later results;
	 * earlier ones are not replayed.
	 */
	private Receiver mReceiver;

	/**
	 * @param handler
	 *            results are delivered on this handler's thread
	 */
	public KTDetachableResultReceiver(Handler handler) {
		super(handler);
	}

	/**
	 * Sets the receiver of the results, or null to detach it.
	 */
	public void setReceiver(Receiver receiver) {
		mReceiver = receiver;
	}

	public interface Receiver {
		public void onReceiveResult(int resultCode, Bundle resultData);
	}

	@Override
	protected void onReceiveResult(int resultCode, Bundle resultData) {
		// With no receiver the result is discarded, not buffered.
		if (mReceiver != null) {
			mReceiver.onReceiveResult(resultCode, resultData);
		} else if (KTSyncService.getDebugMode()) {
			Log.d(TAG, "No receiver set, result code=[" + resultCode + "] dropped");
		}
	}
}
