/*
 * Opens the system share chooser for a plain-text message, built either from given strings or from
 * string resource ids read through the activity.
 */
package com.cyvivik.feedget.utility;

import android.app.Activity;
import android.content.Intent;

/**
 * Sharing of a text through the apps that accept ACTION_SEND.
 */
public class KTSharingUtils {

	/**
	 * Share the application: subject and text read from string resources.
	 * @param activity The calling activity
	 * @param subjectId String id of the subject
	 * @param textId String id of the text
	 * @param chooserId String id of the chooser title
	 */
	public static void shareApp(Activity activity, int subjectId, int textId, int chooserId) {
		// Each id must name an existing string; getString throws Resources.NotFoundException
		// otherwise.
		share(activity, activity.getString(subjectId), activity.getString(textId),
				activity.getString(chooserId));
	}

	/**
	 * Open a chooser of the apps that can send a plain text.
	 * @param activity The calling activity
	 * @param subject The subject
	 * @param text The text
	 * @param chooserTitle The chooser title
	 */
	public static void share(Activity activity, String subject, String text, String chooserTitle) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		// The text/plain type limits the chooser to apps that accept plain text.
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		// createChooser shows the picker on every call, even when the user has set a default app
		// for sending.
		activity.startActivity(Intent.createChooser(intent, chooserTitle));
	}
}
