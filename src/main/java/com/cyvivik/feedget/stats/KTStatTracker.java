/*
 * Keeps one process-wide tracker that writes each hit as a row in a local SQLite table. start must
 * come first: it opens the database helper on the application context, stores the app id, name and
 * session start time, and records the start hit. Hits sent before any start are dropped, with only
 * a debug log. Every hit carries the current app id, name and session time, so hits after stop
 * carry session 0. stop closes the database, and the next hit reopens it through
 * getWritableDatabase.
 */
package com.cyvivik.feedget.stats;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Records the use of an application in a local SQLite table (no server): the
 * starts, pauses and stops of its sessions, the viewed screens and the actions,
 * each hit with its type, name, time (ms) and application id.
 */
public class KTStatTracker {

	private static final String TAG = "KTStatTracker";

	/** Database file holding the hits. */
	public static final String DATABASE_NAME = "kt_stat_tracker.db";
	/** Table of the hits: _id, app_id, app_name, session (start time of the session, ms), type, name, time (ms). */
	public static final String TABLE_HITS = "hits";

	public static final String TYPE_START = "start";
	public static final String TYPE_PAUSE = "pause";
	public static final String TYPE_STOP = "stop";
	public static final String TYPE_VIEW = "view";
	public static final String TYPE_ACTION = "action";

	/**
	 * Created lazily by getInstance and kept for the whole process.
	 */
	private static KTStatTracker sInstance;

	private boolean mDebugMode = false;
	private Context mContext;
	private HitsDatabase mDatabase;
	private int mAppId;
	private String mAppName;
	/**
	 * Session start time in ms; it is 0 between stop and the next start.
	 */
	private long mSessionTime;

	/**
	 * @return The tracker of the application
	 */
	public static synchronized KTStatTracker getInstance() {
		if (sInstance == null) {
			sInstance = new KTStatTracker();
		}
		return sInstance;
	}

	public void setDebugMode(boolean debugMode) {
		mDebugMode = debugMode;
	}

	/**
	 * Start a session: the hits that follow are recorded for this application.
	 * @param appId The application id
	 * @param appName The application name
	 * @param context A context, whose application context opens the database
	 */
	public synchronized void start(int appId, String appName, Context context) {
		// The application context is kept rather than the caller's, so the stored context outlives
		// the calling screen; the given context is used when getApplicationContext returns null.
		Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		// The helper is reused across start calls unless the context changed.
		if (mDatabase == null || mContext != appContext) {
			mContext = appContext;
			mDatabase = new HitsDatabase(appContext);
		}
		mAppId = appId;
		mAppName = appName;
		mSessionTime = System.currentTimeMillis();
		addHit(TYPE_START, appName);
	}

	/**
	 * Record a viewed screen.
	 */
	public void trackView(String name) {
		addHit(TYPE_VIEW, name);
	}

	/**
	 * Record an action of the user.
	 */
	public void trackAction(String name) {
		addHit(TYPE_ACTION, name);
	}

	/**
	 * Record a pause of the session.
	 */
	public void trackPause() {
		addHit(TYPE_PAUSE, mAppName);
	}

	/**
	 * Record the end of the session and close the database until the next hit.
	 */
	public synchronized void stop() {
		// The stop hit is written before the session time is cleared, so it still carries this
		// session's start.
		addHit(TYPE_STOP, mAppName);
		mSessionTime = 0;
		if (mDatabase != null) {
			// The helper is only closed: SQLiteOpenHelper reopens on the next getWritableDatabase,
			// so later hits are still written.
			mDatabase.close();
		}
	}

	/**
	 * Delete the hits older than the given age.
	 * @param seconds The age in seconds
	 */
	public synchronized void clearOldDatabaseHits(long seconds) {
		if (mDatabase == null) {
			return;
		}
		// The cutoff is in ms. With seconds = 86400 at time T, rows with time < T − 86,400,000 are
		// deleted.
		long limit = System.currentTimeMillis() - seconds * 1000L;
		try {
			int count = mDatabase.getWritableDatabase().delete(TABLE_HITS, "time < ?",
					new String[] { String.valueOf(limit) });
			if (mDebugMode) {
				Log.d(TAG, count + " hits older than " + seconds + " s deleted");
			}
		} catch (SQLException e) {
			// Errors are logged, not thrown, so stats cleanup never breaks its caller.
			Log.e(TAG, "Error, cannot clear old hits", e);
		}
	}

	private synchronized void addHit(String type, String name) {
		if (mDatabase == null) {
			if (mDebugMode) {
				Log.d(TAG, "Tracker not started, " + type + " " + name + " not recorded");
			}
			return;
		}
		ContentValues values = new ContentValues();
		values.put("app_id", mAppId);
		values.put("app_name", mAppName);
		values.put("session", mSessionTime);
		values.put("type", type);
		values.put("name", name);
		// Time of this hit, as opposed to session, which is when the session began.
		values.put("time", System.currentTimeMillis());
		try {
			mDatabase.getWritableDatabase().insert(TABLE_HITS, null, values);
			if (mDebugMode) {
				Log.d(TAG, "Hit recorded: " + type + " " + name);
			}
		} catch (SQLException e) {
			Log.e(TAG, "Error, cannot record the hit " + type + " " + name, e);
		}
	}

	private static class HitsDatabase extends SQLiteOpenHelper {

		HitsDatabase(Context context) {
			// Schema version 1; raising it runs onUpgrade.
			super(context, DATABASE_NAME, null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE_HITS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "app_id INTEGER, app_name TEXT, session INTEGER, type TEXT, name TEXT, time INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// An upgrade drops the table with every stored hit, then recreates it empty.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_HITS);
			onCreate(db);
		}
	}
}
