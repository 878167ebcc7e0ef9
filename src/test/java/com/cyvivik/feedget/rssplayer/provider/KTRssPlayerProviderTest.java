/*
 * Sends PCProvider's routes through the application's ContentResolver. The tests insert items,
 * medias, feed links and images, then read and delete them the way the list, the pager and the
 * trim do. Rows connect through item_id values. The rows helper flattens a cursor's first two
 * columns into "a b," pairs, so a whole result compares as one string.
 */
package com.cyvivik.feedget.rssplayer.provider;

import static org.junit.Assert.*;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.cyvivik.pressecitronrssplayer.AppHost;
import com.cyvivik.pressecitronrssplayer.provider.PCContract;
import com.cyvivik.pressecitronrssplayer.provider.PCProvider;
import com.cyvivik.pressecitronrssplayer.ui.FeedListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KTRssPlayerProviderTest {

	private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

	/** The routes the list, the pager and the trim read and delete through. */
	@Test
	public void routesTheAppUses() {
		PCProvider provider = AppHost.start();
		// items _id 1..3; links and medias numbered in another order
		put(PCContract.Items.CONTENT_URI, "item_id", "i1", "title", "i1", "date", "100");
		put(PCContract.Items.CONTENT_URI, "item_id", "i2", "title", "i2", "date", "300");
		put(PCContract.Items.CONTENT_URI, "item_id", "i3", "title", "i3", "date", "200");
		put(PCContract.Medias.CONTENT_URI, "media_item_id", "i1", "type", "audio/mpeg");
		Uri links = PCContract.Feeds.buildItemDirUri("0");
		for (String id : new String[] { "i3", "i1", "i2" }) {
			put(links, "item_id", id, "feed_id", "0");
		}
		put(PCContract.Images.CONTENT_URI, "image_item_id", "i2", "image_url", "a");
		put(PCContract.Images.CONTENT_URI, "image_item_id", "i2", "image_url", "b");
		put(PCContract.Images.CONTENT_URI, "image_item_id", "i3", "image_url", "c");

		// Links were added in the order i3, i1, i2, yet the _id returned is each item's own: i2
		// (date 300) is 2, i3 (200) is 3, i1 (100) is 1. This shows the route joins the items
		// table and sorts by item date.
		assertEquals("2 i2,3 i3,1 i1,", rows(links, new String[] { "_id", "item_id" }, "date DESC"));
		// "LIMIT 0,2" rides on the sort order. i2 has two images, so if the join gave one row per
		// image the second row would be i2 again. Getting i3 second proves one row per item.
		Cursor c = resolver.query(PCContract.PCItems.ITEMS_WITH_IMAGES_URI, FeedListFragment.ItemsQuery.PROJECTION_ALL,
				null, null, "date DESC LIMIT 0,2");
		assertEquals(2, c.getCount());
		c.moveToFirst();
		assertEquals("i2", c.getString(FeedListFragment.ItemsQuery.ITEM_ID));
		c.moveToNext();
		assertEquals("i3", c.getString(FeedListFragment.ItemsQuery.ITEM_ID));
		// i3's only image is "c".
		assertEquals("c", c.getString(FeedListFragment.ItemsQuery.ITEM_IMAGE_URL));
		c.close();

		// Deleting feed 0's link to i1 removes exactly one row, and i1 drops out of that feed's
		// list.
		assertEquals(1, resolver.delete(PCContract.Feeds.buildFeedItemUri("0", "i1"), null, null));
		assertEquals("2 i2,3 i3,", rows(links, new String[] { "_id", "item_id" }, "date DESC"));
		assertEquals(1, resolver.delete(PCContract.Items.buildItemUri("i3"), null, null));
		// Items 1 and 2 remain: the link delete left item i1 in place, and only i3's item was
		// removed.
		assertEquals("1 i1,2 i2,", rows(PCContract.Items.CONTENT_URI, new String[] { "_id", "item_id" }, "_id"));
		// the sources' default order names a column of their own table
		provider.mOpenHelper.getReadableDatabase()
				.query("sources", null, null, null, null, null, PCContract.Sources.DEFAULT_SORT).close();
	}

	/** A caller's selection on the items-with-images routes, and the image uri that insert gives back. */
	@Test
	public void imageRoutesTakeASelectionAndTheInsertedImageUri() {
		AppHost.start();
		put(PCContract.Items.CONTENT_URI, "item_id", "i1", "title", "one", "date", "100");
		put(PCContract.Items.CONTENT_URI, "item_id", "i2", "title", "two", "date", "200");
		// insert returns the new image's own uri, which is queried at the end of this test.
		Uri image = put(PCContract.Images.CONTENT_URI, "image_item_id", "i2", "image_url", "b");
		String[] projection = { "item_id", "image_url" };

		// The caller's selection applies on the joined route: title "two" picks i2 together with
		// its image "b".
		assertEquals("i2 b,", rows(PCContract.PCItems.ITEMS_WITH_IMAGES_URI, projection, "title=?", "two"));
		// i1 has no image yet still appears, with image_url read as null, so the route keeps items
		// without images. Its date 100 passes "date<150".
		assertEquals("i1 null,", rows(PCContract.PCItems.buildItemWithImageUri("i1"), projection, "date<?", "150"));
		// Date 100 fails "date>150", so no row comes back: the caller's selection is combined with
		// the item the uri names.
		assertEquals("", rows(PCContract.PCItems.buildItemWithImageUri("i1"), projection, "date>?", "150"));
		assertEquals("i2 b,", rows(image, new String[] { "image_item_id", "image_url" }, null));
	}

	/**
	 * Takes alternating keys and values. An odd count throws ArrayIndexOutOfBoundsException on the
	 * missing value.
	 */
	private Uri put(Uri uri, String... keyValues) {
		ContentValues values = new ContentValues();
		for (int i = 0; i < keyValues.length; i += 2) {
			values.put(keyValues[i], keyValues[i + 1]);
		}
		return resolver.insert(uri, values);
	}

	private String rows(Uri uri, String[] projection, String order) {
		return rows(uri, projection, null, null, order);
	}

	private String rows(Uri uri, String[] projection, String selection, String arg) {
		return rows(uri, projection, selection, new String[] { arg }, null);
	}

	private String rows(Uri uri, String[] projection, String selection, String[] args, String order) {
		StringBuilder sb = new StringBuilder();
		// try-with-resources closes the cursor even when an assertion inside the loop fails.
		try (Cursor c = resolver.query(uri, projection, selection, args, order)) {
			while (c.moveToNext()) {
				// Only columns 0 and 1 are read, so each projection puts the two columns to
				// compare first.
				sb.append(c.getString(0)).append(' ').append(c.getString(1)).append(',');
			}
		}
		return sb.toString();
	}
}
