package com.cyvivik.pressecitronrssplayer.service;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.cyvivik.feedget.rssplayer.model.KTFeed;
import com.cyvivik.feedget.rssplayer.model.MyKTRssItem;
import com.cyvivik.feedget.rssplayer.provider.KTRssPlayerContract;
import com.cyvivik.feedget.rssplayer.service.KTSyncService;
import com.cyvivik.feedget.rssreader.KTRssMediaItem;
import com.cyvivik.feedget.rssreader.KTRssReader;
import com.cyvivik.pressecitronrssplayer.model.PCRssItem;
import com.cyvivik.pressecitronrssplayer.model.PCRssReader;
import com.cyvivik.pressecitronrssplayer.provider.PCContract;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.xml.sax.InputSource;

/**
 * Sync service built on the base feed sync. It parses with PCRssReader, stores article images, and
 * trims each feed to NB_MAX_ARTICLES_TO_DISPLAY items.
 */
public class PCSyncService extends KTSyncService {

    /**
     * DEFAULT FEED ID value
     */
    public static final int DEFAULT_FEED_ID = 0;

    /**
     *
     * Give the number of articles displayed in the activity
     *
     */
    public static final int NB_MAX_ARTICLES_TO_DISPLAY=300;

    // Sets the inherited logger tag and debug flag for this service
    static {
        // Runs once when the class loads, before any instance uses the inherited tag or debug
        // flag.
        TAG = "PC:PCSyncService";
        mDebugMode = false;
        Log.w(TAG, "mDebugMode=[" + mDebugMode + "]");
    }

    /**
     * The column indexes below must follow the order of PROJECTION_ALL.
     */
    public interface ItemsQuery {
        String[] PROJECTION_ALL = {
                "_id",//0
                "item_id",//1
        };

        int _ID = 0;
        int ITEM_ID = 1;

        String ORDER_BY_ITEM_DATE_DESC = "date DESC";
    }

    /*
    *
    * 
    * Will try to instanciate the PCRssReader
    * (non-Javadoc)
    * @see com.cyvivik.feedget.rssplayer.service.KTSyncService#getKTRssReader(org.xml.sax.InputSource)
    */
    @Override
    protected KTRssReader getKTRssReader(InputSource is) {
        KTRssReader rssReader = null;
        // Any construction failure returns null instead of throwing, and the error is logged only
        // in debug mode.
        try {
            rssReader = new PCRssReader(is);
        } catch (Exception e) {
            if (mDebugMode) {
                Log.e(TAG, "Error when instanciating PCRssReader", e);
            }
        }
        return rssReader;
    }

    /*
   *
   * Will first call the super method then add the article image URL into the database
   * (non-Javadoc)
   * @see com.cyvivik.feedget.rssplayer.service.KTSyncService#insertItemInDB(java.util.ArrayList, com.cyvivik.feedget.rssplayer.model.MyKTRssItem)
   */
    @Override
    protected void insertItemInDB(ArrayList<ContentProviderOperation> batch, MyKTRssItem currentMyKTRssItem) {

        // The base insert is queued first, so in the batch the image row comes after its item row.
        super.insertItemInDB(batch, currentMyKTRssItem);
        // Creating an item in the images content provider
        ContentProviderOperation.Builder builder;
        // The cast requires every item reaching this service to be a PCRssItem. Items without an
        // image add nothing more.
        final KTRssMediaItem mediaItem = ((PCRssItem) currentMyKTRssItem).getPcImage();
        if (mediaItem != null) {
            // adding the item to the image directory
            builder = ContentProviderOperation.newInsert(PCContract.Images.CONTENT_URI);
            builder.withValues(toContentValueImage(mediaItem, currentMyKTRssItem.getId()));
            batch.add(builder.build());
        }
    }

    /**
     * Builds the image row that links the image URL to the item id.
     */
    protected ContentValues toContentValueImage(final KTRssMediaItem media, final String itemId) {
        final ContentValues values = new ContentValues();
        values.put("image_item_id", itemId);
        values.put("image_url", media.getUrl().toExternalForm());
        return values;
    }

    /**
     * Only NB_MAX_ARTICLES_TO_DISPLAY articles are kept for a feed.
     * After a successful sync, the older articles beyond that limit are deleted
     * from the database together with their images.
     */
    @Override
    protected boolean getFeedContent(final KTFeed aFeed, int begin, int nbResults, final HashMap<String, String> mapParameters) {

        // Trimming runs only when the base sync reports success.
        boolean result = super.getFeedContent(aFeed, begin, nbResults, mapParameters);

        if (result) {
            // get all detail rss feed from DataBase
            Cursor c = getContentResolver().query(KTRssPlayerContract.Feeds.buildItemDirUri(
                    String.valueOf(aFeed.getId())), ItemsQuery.PROJECTION_ALL, null, null,
                    ItemsQuery.ORDER_BY_ITEM_DATE_DESC);

            // A null or empty cursor skips trimming.
            if (c != null && c.moveToFirst()) {

                // we want NB_MAX_ARTICLES_TO_DISPLAY maximum so now that we have all possible
                // we delete the older ones

                int nbItem = c.getCount();
                if (mDebugMode) {
                    Log.d(TAG, "Items found :" + nbItem);
                }
                // Example: with 310 items sorted newest first, positions 300 to 309, the ten
                // oldest, are deleted.
                if (nbItem > NB_MAX_ARTICLES_TO_DISPLAY) {

                    // Skip the most recent articles, which are kept
                    c.moveToPosition(NB_MAX_ARTICLES_TO_DISPLAY);

                    // Each old item is removed in three steps: the item row, then its link to this
                    // feed, then its images.
                    for (int i = NB_MAX_ARTICLES_TO_DISPLAY; i < nbItem; i++) {

                        // Deletions key on ITEM_ID. The local _ID is only logged.
                        final String itemId = c.getString(ItemsQuery.ITEM_ID);
                        final int _id = c.getInt(ItemsQuery._ID);
                        int itemDeleted = getContentResolver().delete(
                                KTRssPlayerContract.Items.buildItemUri(String
                                        .valueOf(itemId)), null, null);

                        if (itemDeleted == 1) {
                            if (mDebugMode) {
                                Log.d(TAG, "Items with ITEM_ID:" + itemId + " deleted and _ID:" + _id);
                            }
                        }

                        itemDeleted = getContentResolver().delete(
                                KTRssPlayerContract.Feeds.buildFeedItemUri(
                                        String.valueOf(aFeed.getId()), String.valueOf(itemId)),
                                null, null);

                        if (itemDeleted == 1) {
                            if (mDebugMode) {
                                Log.d(TAG, "Items with ITEM_ID:" + itemId + " deleted and _ID:" + _id);
                            }
                        }

                        itemDeleted = getContentResolver().delete(
                                PCContract.PCItems.buildImagesDirUri(String.valueOf(itemId)),
                                null, null);

                        // An item may have zero or several images, so any positive count is
                        // accepted.
                        if (itemDeleted > 0) {
                            if (mDebugMode) {
                                Log.d(TAG, "Images with ITEM_ID:" + itemId + " deleted");
                            }
                        }
                        // next item
                        c.moveToNext();
                    }
                }
            }
            // An empty cursor is closed too.
            if (c != null) {
                c.close();
            }
        }
        return result;
    }

    /**
     * Will try to download data from the web
     */
    @Override
    protected HttpResponse downloadFeedContentFromWeb(String url, int begin, int nbResults, HashMap
            <String, String> mapParameters) {
        if (mDebugMode) {
            Log.d(TAG, "downloadFeedContentFromWeb()" + "-begin=[" + begin + "]-nbResults=[" + nbResults + "]");
        }
        // begin, nbResults and mapParameters are not sent, so the whole feed at url is fetched
        // each time.
        return getData(url, null, null);
    }

}
