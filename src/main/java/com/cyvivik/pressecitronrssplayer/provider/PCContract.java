/*
 * Content-provider contract for this application: authority, base uri, vendor MIME prefix, images
 * columns and uri builders. The static block assigns the inherited static fields, so the base
 * contract's values become this application's everywhere. The nested classes derive their uris and
 * MIME types from those fields, and PCProvider's matcher patterns must agree with the paths built
 * here (images, images/<id>, items_with_images, items_with_images/<id>).
 */
package com.cyvivik.pressecitronrssplayer.provider;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Log;

import com.cyvivik.feedget.rssplayer.provider.KTRssPlayerContract;

public class PCContract extends
		KTRssPlayerContract {

	public static String TAG = "PC:PCContract";

	public static boolean mDebugMode = false;

	/**
	 * Copy of the authority, read by PCProvider when it builds its UriMatcher.
	 */
	public static String PC_CONTENT_AUTHORITY;

	/**
	 * Path segment shared by images/<id> and <item uri>/<itemId>/images.
	 */
	private static final String PATH_IMAGES = "images";

	// used to get the list of items with their images
	private static final String PATH_ITEM_WITH_IMAGES = "items_with_images";

	// overrides the inherited contract values with this application's ones
	static {
		// These are static fields of the base contract, so the assignments change the values it
		// exposes as well.
		CONTENT_AUTHORITY = "com.cyvivik.pressecitronrssplayer.provider.pcprovider";

		BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

		VENDOR_NAME = "vnd.pressecitron";

		// mDebugMode is already false when this runs, since its initializer comes earlier in the
		// class.
		if (mDebugMode) {
			Log.d(TAG, "VENDOR_NAME=[" + VENDOR_NAME + "]");
			Log.d(TAG, "Feeds.CONTENT_TYPE=[" + Feeds.CONTENT_TYPE + "]");
			Log.d(TAG,
					"Feeds.CONTENT_ITEM_TYPE=[" + Feeds.CONTENT_ITEM_TYPE
							+ "]");
		}

		PC_CONTENT_AUTHORITY = CONTENT_AUTHORITY;
	}

	public interface ImageColumns {
		/** Column Name for the item id the image is associated with */
		public static final String IMAGE_ITEM_ID = "image_item_id";

		/** Column Name for the image url */
		public static final String IMAGE_URL = "image_url";
	}

	public static class Images implements ImageColumns, BaseColumns {
		public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
				.appendPath(PATH_IMAGES).build();

		/**
		 * Evaluates to vnd.android.cursor.dir/vnd.pressecitron.image; the item type below uses
		 * vnd.android.cursor.item.
		 */
		public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
				+ "/" + VENDOR_NAME + ".image";
		public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
				+ "/" + VENDOR_NAME + ".image";

		/**
		 * Evaluates to "images.image_item_id ASC".
		 */
		public static final String DEFAULT_SORT = PCDatabase.PCTables.IMAGES + "."
				+ Images.IMAGE_ITEM_ID + " ASC";

		/**
		 * The segment is an item id, not a row id: buildImageUri("42") gives .../images/42.
		 */
		public static Uri buildImageUri(String item_id) {
			return CONTENT_URI.buildUpon().appendPath(item_id).build();
		}

		public static String getImageId(Uri uri) {
			// Segment 1 of images/42 is "42"; a uri with only one segment throws
			// IndexOutOfBoundsException.
			return uri.getPathSegments().get(1);
		}
	}

	public static class PCFeeds extends Feeds {
		/**
		 * For feedId "7" the path ends in feeds/7/items_with_images.
		 */
		public static Uri buildItemWithImagesDirUri(String feedId) {
			return PCContract.getBaseContentUri().buildUpon().appendPath("feeds")
					.appendPath(feedId).appendPath(PATH_ITEM_WITH_IMAGES)
					.build();
		}
	}

	public static class PCItems extends Items {

		/**
		 * Matched in PCProvider by the ITEMS_WITH_IMAGES route.
		 */
		public static final Uri ITEMS_WITH_IMAGES_URI = PCContract.getBaseContentUri()
				.buildUpon().appendPath(PATH_ITEM_WITH_IMAGES).build();

		public static Uri buildImagesDirUri(String itemId) {
			// Appends <itemId>/images to the inherited Items.CONTENT_URI.
			return CONTENT_URI.buildUpon().appendPath(itemId)
					.appendPath(PCContract.PATH_IMAGES).build();
		}

		public static Uri buildItemWithImageUri(String itemId) {
			// For itemId "42" gives .../items_with_images/42, the ITEMS_ID_WITH_IMAGES route.
			return ITEMS_WITH_IMAGES_URI.buildUpon().appendPath(itemId)
					.build();
		}
	}
}
