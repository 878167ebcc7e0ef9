/*
 * Stores serializable objects as one file per key in the cache directory. The constructor restores
 * the key-to-file table from the file "<cacheManagerKey>.keys", which synchronizeKeys writes. Two
 * locks are used: the manager itself guards file reads and writes and the choice of new names,
 * while keyFileNameDic's own lock guards the table, so a lookup never waits for disk work.
 */
package com.cyvivik.feedget.cachemanager;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of the cache managers: keeps data as files in the application's cache directory, named
 * "&lt;cacheManagerKey&gt;-&lt;hash of key&gt;[-counter].cache", and remembers in keyFileNameDic which file
 * holds each key. {@link #synchronizeKeys()} saves that table, and a manager made later for the
 * same cacheManagerKey reads it back.
 */
public abstract class KTCacheManager {

	private static final String TAG = "KTCacheManager";

	protected static boolean mDebugMode = false;

	protected final String cacheManagerKey;
	protected final Context mContext;
	/**
	 * key → name of its file in the cache directory
	 */
	protected final Map<String, String> keyFileNameDic;

	protected KTCacheManager(String key, Context context) {
		cacheManagerKey = key;
		// The application context is kept when there is one, so the manager does not hold an
		// activity.
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		// Its own lock: the subclass reads it outside the manager's lock
		keyFileNameDic = Collections.synchronizedMap(new HashMap<String, String>());
		// A missing or unreadable keys file gives null, and the manager starts with an empty
		// table.
		Object saved = readObject(getKeysFile());
		if (saved instanceof Map) {
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) saved).entrySet()) {
				keyFileNameDic.put((String) entry.getKey(), (String) entry.getValue());
			}
		}
	}

	/**
	 * Keeps a serializable object as a file for the key, replacing the older one.
	 * @param object
	 * @param key
	 */
	public void cacheObject(Object object, String key) {
		// A null object or key stores nothing and raises no error.
		if (object == null || key == null) {
			return;
		}
		String fileName;
		synchronized (this) {
			fileName = keyFileNameDic.get(key);
			// A known key reuses its file and overwrites it. A new key takes a name from its hash
			// code and adds a counter while that name is taken: for manager "ads" and hash 42 the
			// names tried are "ads-42.cache", then "ads-42-1.cache", then "ads-42-2.cache".
			if (fileName == null) {
				int hash = key.hashCode();
				fileName = cacheManagerKey + "-" + hash + ".cache";
				int counter = 1;
				while (new File(mContext.getCacheDir(), fileName).exists()) {
					fileName = cacheManagerKey + "-" + hash + "-" + counter + ".cache";
					counter++;
				}
			}
			// The table changes only if the write worked. A failed write deletes the file, so a
			// key already in the table then finds no file and decacheObject removes it.
			if (writeObject(object, new File(mContext.getCacheDir(), fileName))) {
				synchronized (keyFileNameDic) {
					keyFileNameDic.put(key, fileName);
				}
			}
		}
	}

	/**
	 * @param key
	 * @return the object kept for the key, or null
	 */
	public Object decacheObject(String key) {
		String fileName;
		synchronized (keyFileNameDic) {
			fileName = keyFileNameDic.get(key);
		}
		if (fileName == null) {
			return null;
		}
		Object object;
		synchronized (this) {
			object = readObject(new File(mContext.getCacheDir(), fileName));
		}
		// A missing or unreadable file drops the key from the table, so later lookups return null
		// at once.
		if (object == null) {
			synchronized (keyFileNameDic) {
				keyFileNameDic.remove(key);
			}
		}
		return object;
	}

	/**
	 * Saves keyFileNameDic, so that the cached entries are found again by a later manager.
	 */
	public void synchronizeKeys() {
		HashMap<String, String> copy;
		synchronized (keyFileNameDic) {
			// A copy is written so that the table's lock is not held during disk work.
			copy = new HashMap<String, String>(keyFileNameDic);
		}
		synchronized (this) {
			writeObject(copy, getKeysFile());
		}
	}

	private File getKeysFile() {
		return new File(mContext.getCacheDir(), cacheManagerKey + ".keys");
	}

	private boolean writeObject(Object object, File file) {
		ObjectOutputStream oos = null;
		try {
			oos = new ObjectOutputStream(new FileOutputStream(file));
			oos.writeObject(object);
			return true;
		} catch (IOException e) {
			if (mDebugMode) {
				Log.d(TAG, "Couldn't write " + file.getName(), e);
			}
			file.delete();
			return false;
		} finally {
			if (oos != null) {
				try {
					oos.close();
				} catch (IOException e) {
					if (mDebugMode) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	private Object readObject(File file) {
		// A missing file is the normal empty case, so it is not logged.
		if (!file.exists()) {
			return null;
		}
		ObjectInputStream ois = null;
		try {
			ois = new ObjectInputStream(new FileInputStream(file));
			return ois.readObject();
		} catch (IOException | ClassNotFoundException e) {
			if (mDebugMode) {
				Log.d(TAG, "Couldn't read " + file.getName(), e);
			}
		} finally {
			if (ois != null) {
				try {
					ois.close();
				} catch (IOException e) {
					if (mDebugMode) {
						e.printStackTrace();
					}
				}
			}
		}
		return null;
	}
}
