/*
 * Maps keys to KTCacheManager objects in one lazily made, process-wide registry; every method
 * locks, so all threads see the same map.
 */
package com.cyvivik.feedget.cachemanager;

import java.util.HashMap;
import java.util.Map;

/**
 * Registry of the cache managers, one per key, shared by the whole application.
 */
public class KTCacheInstanceManager {

	private static KTCacheInstanceManager sInstanceManager;

	private final Map<String, KTCacheManager> instances = new HashMap<String, KTCacheManager>();

	private KTCacheInstanceManager() {
	}

	public static synchronized KTCacheInstanceManager getInstanceManager() {
		if (sInstanceManager == null) {
			sInstanceManager = new KTCacheInstanceManager();
		}
		return sInstanceManager;
	}

	/**
	 * @return the manager registered for this key, or null
	 */
	public synchronized KTCacheManager getInstance(String key) {
		// Managers are never created here: a caller that gets null creates one and adds it.
		return instances.get(key);
	}

	public synchronized void addInstance(KTCacheManager manager, String key) {
		// A manager added under a key already in use replaces the earlier one.
		instances.put(key, manager);
	}
}
