/*
 * Exercises KTSoundCacheManager with the Robolectric application context. Streams are cached by
 * key and read back as files, serializable objects round-trip, and a manager built after
 * synchronizeKeys reads the same entries. A second test feeds a stream that throws part way
 * through and expects no entry. The two tests use different cache names, so their entries never
 * meet.
 */
package com.cyvivik.feedget.cachemanager;

import static org.junit.Assert.*;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KTSoundCacheManagerTest {

	/**
	 * Streams cached come back as files (a new stream replaces the old, keys of equal hashCode keep
	 * their own files), objects round-trip, and a manager made later finds both after synchronizeKeys.
	 */
	@Test
	public void cachesStreamsAndObjectsFoundAgainAfterSynchronizeKeys() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		KTSoundCacheManager manager = KTSoundCacheManager.getCacheManager("soundTest", context);
		manager.cacheInputStream(stream("one"), "Aa");
		// "Aa" and "BB" both hash to 2112 (65*31+97 and 66*31+66). A cache keyed by hash alone
		// would hand back one key's file for the other, and the two reads below would catch it.
		manager.cacheInputStream(stream("two"), "BB"); // "BB".hashCode() == "Aa".hashCode()
		// Caching "Aa" a second time must replace its content, so the read expects "three" rather
		// than "one".
		manager.cacheInputStream(stream("three"), "Aa");
		assertEquals("three", read(manager.decacheFile("Aa")));
		assertEquals("two", read(manager.decacheFile("BB")));
		assertNull(manager.decacheFile("unknown"));

		HashMap<String, Integer> object = new HashMap<String, Integer>();
		object.put("plays", 3);
		manager.cacheObject(object, "stats");
		assertEquals(object, manager.decacheObject("stats"));
		// A plain Object is not serializable. The test expects this call not to throw and the
		// lookup to give null.
		manager.cacheObject(new Object(), "notSerializable");
		assertNull(manager.decacheObject("notSerializable"));

		// The later manager is expected to find the entries only after this call.
		manager.synchronizeKeys();
		// As the app would make it after a restart (getCacheManager returns the registered one)
		Constructor<KTSoundCacheManager> make = KTSoundCacheManager.class.getDeclaredConstructor(String.class, Context.class);
		// setAccessible lets the test call the two-argument constructor even though it isn't
		// accessible from here.
		make.setAccessible(true);
		KTSoundCacheManager later = make.newInstance("soundTest", context);
		assertEquals("three", read(later.decacheFile("Aa")));
		assertEquals("two", read(later.decacheFile("BB")));
		assertEquals(object, later.decacheObject("stats"));
	}

	/** A stream that fails part way leaves no entry: the lookup finds nothing rather than a cut file. */
	@Test
	public void streamFailingPartWayLeavesNoEntry() throws Exception {
		KTSoundCacheManager manager = KTSoundCacheManager.getCacheManager("soundCut", RuntimeEnvironment.getApplication());
		// SequenceInputStream first yields the bytes of "first half" and only then reads the
		// second stream, which throws. The failure therefore comes after data has already been
		// copied.
		manager.cacheInputStream(new SequenceInputStream(stream("first half"), new InputStream() {
			@Override
			public int read() throws IOException {
				throw new IOException("connection reset");
			}
		}), "cut");
		assertNull(manager.decacheFile("cut"));
	}

	private static ByteArrayInputStream stream(String s) {
		return new ByteArrayInputStream(s.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Reads the whole file as UTF-8, to match how stream() encoded it.
	 */
	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}
}
