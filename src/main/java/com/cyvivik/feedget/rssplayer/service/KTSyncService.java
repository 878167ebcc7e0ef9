package com.cyvivik.feedget.rssplayer.service;

import android.app.IntentService;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.ResultReceiver;
import android.util.Log;

import com.cyvivik.feedget.KTIComponentInfos;
import com.cyvivik.feedget.rssplayer.model.KTFeed;
import com.cyvivik.feedget.rssplayer.model.MyKTRssItem;
import com.cyvivik.feedget.rssplayer.model.MyKTRssReader;
import com.cyvivik.feedget.rssplayer.provider.KTRssPlayerContract;
import com.cyvivik.feedget.rssplayer.provider.KTRssPlayerDatabase;
import com.cyvivik.feedget.rssplayer.provider.KTRssPlayerProvider;
import com.cyvivik.feedget.rssplayer.util.KTSelectionBuilder;
import com.cyvivik.feedget.rssplayer.util.StringUtils;
import com.cyvivik.feedget.rssreader.KTRssItem;
import com.cyvivik.feedget.rssreader.KTRssMediaItem;
import com.cyvivik.feedget.rssreader.KTRssReader;
import com.cyvivik.feedget.rssreader.errors.KTRssReaderDataCorruptedException;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.xml.sax.InputSource;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * <code>KTSyncService</code> receives calls to perform RSS sync.
 * 
 * Use the <code>EXTRA_MODE</code> extra of the Intent to know the treatments needed
 * 
 * In case of gets list of KTFeed, use the <code>EXTRA_XML_FILE_RESOURCE_ID</code> extra
 * 
 * In case of gets list of KTRssItem, use the <code>EXTRA_FEED_ID</code> extras to know the Feed
 * It also could use the following extras:
 * <code>EXTRA_FEED_LIST_BEGIN</code> : if the treatment ask for a browsing
 * <code>EXTRA_FEED_LIST_NB_RESULTS</code>: if the treatment ask for a browsing
 * 
 * Inside the Intent, we also have to pass the receiver to have feedbacks
 */
public class KTSyncService extends IntentService implements KTIComponentInfos
{
	// ***************************************************************************
	public static String TAG = "KTSyncService";

	// Sending notifications for status
	public static final String EXTRA_STATUS_RECEIVER = "com.cyvivik.rssplayer.service.extra.STATUS_RECEIVER";
	/**
	 * Receivers match these codes by value; they are not ordered, so keep them distinct.
	 */
	public static final int STATUS_RUNNING = 1;
	public static final int STATUS_ERROR = 2;
	public static final int STATUS_FINISHED = 3;
	public static final int STATUS_FEED_LIST_DOWNLOADED = 4;
	public static final int STATUS_FEED_DOWNLOADED = 5;
	public static final int STATUS_FEED_ITEM_DOWNLOADED = 8;
	public static final int STATUS_NO_CONNECTION = 7;

	// Sync modes
	public static final String EXTRA_MODE = "com.cyvivik.rssplayer.service.extra.EXTRA_MODE";
	public static final int MODE_DEFAULT = 0;
	public static final int MODE_UPDATE_FEED_CONTENT = 1;

	// Parameters
	public static final String EXTRA_FEED_ID = "com.cyvivik.rssplayer.service.extra.EXTRA_FEED_ID";
	public static final String EXTRA_XML_FILE_RESOURCE_ID = "com.cyvivik.rssplayer.service.extra.XML_FILE_RESOURCE_ID";
	public static final String EXTRA_FEED_LIST_BEGIN = "com.cyvivik.rssplayer.service.extra.EXTRA_FEED_LIST_BEGIN";
	public static final String EXTRA_FEED_LIST_NB_RESULTS = "com.cyvivik.rssplayer.service.extra.EXTRA_FEED_LIST_NB_RESULTS";
	public static final String EXTRA_NB_ELTS_REQUESTED_VALUE = "com.cyvivik.rssplayer.service.extra.EXTRA_NB_ELTS_REQUESTED_VALUE";
	public static final String EXTRA_NB_ELTS_DOWNLOADED_VALUE = "com.cyvivik.rssplayer.service.extra.EXTRA_NB_ELTS_DOWNLOADED_VALUE";
	// The start id of an intent, put by onStart so that its treatment stops the service with it
	private static final String EXTRA_START_ID = "com.cyvivik.rssplayer.service.extra.EXTRA_START_ID";
	// Feed contents
	// Tags of the XML list of Feeds
	private static final String TAG_NEWSLIST = "newslist";
	private static final String TAG_NAME = "name";
	private static final String TAG_SOURCE_URL = "sourceURL";
	private static final String TAG_ID = "id";
	// Feeds read from the database or the XML file
	private ArrayList<KTFeed> mFeedContainer = new ArrayList<KTFeed>();
	// ***************************************************************************
	// Connection time-out limit and Socket time-out limit
	private final static int CONNECTION_TIMEOUT = 15000; // 15000ms = 15 sec
	private final static int SOCKET_TIMEOUT = 20000; // 20000ms = 20 sec

	// WWW's GET option question mark delimiter
	protected static final char INTERROGATION_POINT = '?';

	// WWW's PARAMETER option ampersand delimiter
	protected static final char AND = '&';

	// Parameters value settings
	protected static final char EQUALS = '=';

	// *****************************************************************
	// DEFAULT get list params
	protected static final int DEFAULT_NB_RESULTS = 30;
	protected static final int DEFAULT_BEGIN = 0;

	protected ResultReceiver mReceiver;
	// Internal buffer used to rebuild in GET option
	protected static final StringBuilder sb = new StringBuilder();

	// Running mode, MODE_DEFAULT or MODE_UPDATE_FEED_CONTENT. Useful
	// when we send feedback on the receiver
	protected int mServiceMode;
	// If true, debug traces are logged
	protected static boolean mDebugMode = false;

	public KTSyncService()
	{
		// IntentService uses this name for its worker thread.
		super(TAG);
	}

	/**
	 * Keeps the start id with the intent: stopSelf with it stops the service only when no intent
	 * was queued since, so later intents are still handled.
	 */
	@Override
	public void onStart(Intent intent, int startId)
	{
		if (intent != null)
			intent.putExtra(EXTRA_START_ID, startId);
		super.onStart(intent, startId);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onHandleIntent(Intent anIntent)
	{
		if (mDebugMode)
			Log.d(TAG, "onHandleIntent()");

		// Getting reference to connectivity manager
		mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		mReceiver = anIntent.getParcelableExtra(KTSyncService.EXTRA_STATUS_RECEIVER);
		if (mReceiver != null)
			mReceiver.send(KTSyncService.STATUS_RUNNING, Bundle.EMPTY);

		mReceiver = anIntent.getParcelableExtra(EXTRA_STATUS_RECEIVER);
		// A missing mode gives -1 and falls to the default branch, which only logs.
		mServiceMode = anIntent.getIntExtra(EXTRA_MODE, -1);

		// When offline the receiver gets RUNNING then NO_CONNECTION, and no FINISHED.
		if (!checkConnectivity())
		{
			Log.w(TAG, "sync aborded because of no connection");
			if (mReceiver != null)
				mReceiver.send(KTSyncService.STATUS_NO_CONNECTION, Bundle.EMPTY);
			stopSelf(anIntent.getIntExtra(EXTRA_START_ID, -1));
		}
		else
		{
			// TODO manage the feed error scenarii
			switch (mServiceMode)
			{
				case MODE_DEFAULT:
					if (mDebugMode)
						Log.d(TAG, "Treatment default");

					// Getting params sent
					int aBegin = anIntent.getIntExtra(EXTRA_FEED_LIST_BEGIN, DEFAULT_BEGIN);
					int aNbResult = anIntent.getIntExtra(EXTRA_FEED_LIST_NB_RESULTS, DEFAULT_NB_RESULTS);

					if (mDebugMode)
					{
						Log.d(TAG, "begin=[" + aBegin + "]");
						Log.d(TAG, "nbResult=[" + aNbResult + "]");
					}

					int xmlFileResourceId = anIntent.getIntExtra(EXTRA_XML_FILE_RESOURCE_ID, -1);
					// Throwing here leaves the receiver with RUNNING but no FINISHED.
					if (xmlFileResourceId == -1)
						throw new IllegalArgumentException("xmlFileResourceId must be sent to the intent service");
					boolean getRssFeedResult = getRssFeedListFromDatabase(xmlFileResourceId, aBegin, aNbResult);
					if (!getRssFeedResult)
					{
						Log.d(TAG, "sync Error");
						if (mReceiver != null)
							mReceiver.send(KTSyncService.STATUS_ERROR, Bundle.EMPTY);
					}
					break;
				case MODE_UPDATE_FEED_CONTENT:
					if (mDebugMode)
						Log.d(TAG, "Treatment update feed content");

					// -------------------------------------
					// Getting params sent
					int feedId = anIntent.getIntExtra(EXTRA_FEED_ID, -1);
					int begin = anIntent.getIntExtra(EXTRA_FEED_LIST_BEGIN, DEFAULT_BEGIN);
					int nbResult = anIntent.getIntExtra(EXTRA_FEED_LIST_NB_RESULTS, DEFAULT_NB_RESULTS);

					if (mDebugMode)
					{
						Log.d(TAG, "feedId=[" + feedId + "]");
						Log.d(TAG, "begin=[" + begin + "]");
						Log.d(TAG, "nbResult=[" + nbResult + "]");
					}

					// Getting the feed from the database
					if (feedId != -1)
					{
						Uri uri = KTRssPlayerContract.Feeds.buildFeedUri(String.valueOf(feedId));
						Cursor cursor = getContentResolver().query(uri, null, null, null, null);
						// An unknown feed id is only logged; no error status is sent.
						if (cursor.moveToFirst())
						{
							KTFeed aFeed = new KTFeed(cursor);
							if (!getFeedContent(aFeed, begin, nbResult, null))
							{
								Log.d(TAG, "sync Error");
								if (mReceiver != null)
									mReceiver.send(KTSyncService.STATUS_ERROR, Bundle.EMPTY);
							}
						}
						else
							Log.e(TAG, "No feed found for id=[" + feedId + "]");

						cursor.close();
					}
					else
						Log.e(TAG, "No feed id found");
					break;
				default:
					Log.e(TAG, "Error, no mode found, no treatment");
					break;
			}

			// FINISHED is sent after errors, an unknown mode or a missing feed too, so receivers
			// may see ERROR followed by FINISHED.
			Log.d(TAG, "sync finished");
			if (mReceiver != null)
				mReceiver.send(KTSyncService.STATUS_FINISHED, Bundle.EMPTY);

			// Stop the service once the treatment is done, unless intents were queued since
			stopSelf(anIntent.getIntExtra(EXTRA_START_ID, -1));
		}
	}

	private boolean getRssFeedListFromDatabase(int xmlFileResourceId, int begin, int nbResult)
	{
		if (mDebugMode)
			Log.d(TAG, "getRssFeedListFromDataBase");

		// First of all, check in database if it already exists
		if (mDebugMode)
		{
			Log.d(TAG, "mFeedContainer.size()=[" + mFeedContainer.size() + "]");
			Log.d(TAG, "Feeds.CONTENT_URI=[" + KTRssPlayerContract.Feeds.CONTENT_URI + "]");
		}
		Cursor cursor = getContentResolver().query(KTRssPlayerContract.Feeds.CONTENT_URI, null, null, null, null);

		if (mDebugMode)
			Log.d(TAG, "cursor.getCount()=[" + cursor.getCount() + "]");

		// Loop on result set
		if (cursor.moveToFirst())
		{
			while (true)
			{
				KTFeed currentFeed = new KTFeed(cursor);
				mFeedContainer.add(currentFeed);
				if (!cursor.moveToNext())
					break;
			}
		}
		cursor.close();

		int size = mFeedContainer.size();
		// The XML resource is read only when the database holds no feeds; otherwise the stored
		// feeds are used as they are.
		if (size == 0)
		{
			// 1/ We don't have any feeds in database, Download them from bundle
			// in xml format
			readFromXMLAndInsertInDatabase(xmlFileResourceId);
		}
		// Sent whether the list came from the database or the XML file.
		if (mReceiver != null)
			mReceiver.send(KTSyncService.STATUS_FEED_LIST_DOWNLOADED, Bundle.EMPTY);

		if (mDebugMode)
			Log.d(TAG, "mFeedContainer.size()=[" + mFeedContainer.size() + "]");

		// 2/ Do we have the contents of each feed ?
		// For each item we need to download an RssItem structure from XML and
		// then parse this newslist XML to add it in our structures
		for (int i = 0; i < mFeedContainer.size(); i++)
		{
			boolean result = getFeedContent(mFeedContainer.get(i), begin, nbResult, null);
			if (!result)
				return false;
		}
		return true;
	}

	// ***************************************************************************
	/**
	 * Read xml file and sets all feeds to the array, then replaces the feeds
	 * stored in database with them
	 */
	private void readFromXMLAndInsertInDatabase(int xmlFileResourceId)
	{
		if (mDebugMode)
			Log.d(TAG, "readAndInsertFeedsFromXML()-begin");

		// *********************
		// 1/ Query the feeds from XML
		KTFeed currentFeed = null;
		StringBuffer buffer = new StringBuffer();
		XmlResourceParser news = null;
		try
		{
			news = getResources().getXml(xmlFileResourceId);

			int eventType = 0;

			eventType = news.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT)
			{
				switch (eventType)
				{
					case XmlPullParser.START_DOCUMENT:
						break;

					case XmlPullParser.START_TAG:
						// Clear the buffer at each opening tag
						buffer.delete(0, buffer.length());

						if (news.getName().equals(TAG_NEWSLIST))
							currentFeed = new KTFeed();
						break;

					case XmlPullParser.END_TAG:
						String localName = news.getName();

						if (localName.equals(TAG_NEWSLIST))
						{
							// Add the RSS feed, its id is its position in the list
							currentFeed.setId(mFeedContainer.size());
							mFeedContainer.add(currentFeed);
						}
						else if (localName.equals(TAG_ID))
							currentFeed.setId(Integer.parseInt(buffer.toString()));
						else if (localName.equals(TAG_NAME))
							currentFeed.setName(buffer.toString());
						else if (localName.equals(TAG_SOURCE_URL))
							currentFeed.setSourceURL(buffer.toString());
						break;

					case XmlPullParser.TEXT:
						buffer.append(news.getText());
						break;
				}
				eventType = news.next();
			}

		}
		catch (final Resources.NotFoundException e)
		{
			e.printStackTrace();
		}
		catch (final XmlPullParserException e)
		{
			e.printStackTrace();
		}
		catch (final IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (news != null)
				news.close();
		}

		if (mDebugMode)
			Log.d(TAG, mFeedContainer.size() + " NewsList loaded");

		ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();

		// Insert all feeds in DB
		int size = mFeedContainer.size();

		for (int i = 0; i < size; i++)
		{
			ContentProviderOperation.Builder builder = ContentProviderOperation
				.newInsert(KTRssPlayerContract.Feeds.CONTENT_URI);

			builder.withValues(mFeedContainer.get(i).toContentValues());
			batch.add(builder.build());
		}

		try
		{
			// First we clean the database to begin a new sync
			getContentResolver().delete(KTRssPlayerContract.Feeds.CONTENT_URI, null, null);
			getContentResolver().applyBatch(KTRssPlayerContract.Feeds.CONTENT_URI.getAuthority(), batch);
		}
		catch (RemoteException e)
		{
			Log.e(TAG, "Error when inserting flux", e);
		}
		catch (OperationApplicationException e)
		{
			Log.e(TAG, "Error when inserting flux", e);
		}
	}

	// Feed item read
	protected boolean getFeedContent(KTFeed aFeed, int begin, int nbResults, HashMap<String, String> mapParameters)
	{
		try
		{
			if (mDebugMode)
				Log.d(TAG, "downloadFeedContent()-begin=[" + begin + "]-nbResults=[" + nbResults + "]");

			InputSource is = getInputStream(aFeed.getSourceURL(), begin, nbResults, mapParameters);
			if (is == null)
			{
				Log.e(TAG, "Error, InputSource is null");
				return false;
			}

			// Force UTF-8 decoding of the data
			is.setEncoding("UTF-8");

			KTRssReader rssReader = getKTRssReader(is);
			if (rssReader == null)
			{
				Log.e(TAG, "Error, KTRssReader is null");
				return false;
			}
			List<KTRssItem> rssItemList = rssReader.readAll();

			if (mDebugMode)
				Log.d(TAG, "rssItemList.size=" + rssItemList.size());

			aFeed.setItems(rssItemList);
			aFeed.setLoaded(true);
			aFeed.setLastUpdate(new Date());

			// -------------------------------------------------------------
			// 1/ Update items in database
			ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();

			// - Update/Insert associated items
			Cursor c;
			// Items are queued from last to first, so the batch writes the last parsed item first;
			// reversing this loop changes the order in which new rows reach the Items table.
			for (int i = rssItemList.size() - 1; i >= 0; i--)
			{
				// The cast holds only while getKTRssReader builds a MyKTRssReader; a reader
				// returning other KTRssItem types would fail here.
				MyKTRssItem aMyKTRssItem = (MyKTRssItem) rssItemList.get(i);
				c = getContentResolver().query(KTRssPlayerContract.Items.buildItemUri(aMyKTRssItem.getId()), null, null,
					null, null);

				// Inserts if not exist
				if (!c.moveToFirst())
					insertItemInDB(batch, aMyKTRssItem);
				else
					updateItemInDB(batch, aMyKTRssItem, c.getInt(c.getColumnIndex("_id")));
				c.close();

				c = getContentResolver().query(
					KTRssPlayerContract.Feeds.buildFeedItemUri(String.valueOf(aFeed.getId()), aMyKTRssItem.getId()),
					null, null, null, null);

				// A feed-item link is queued only when none exists yet, so an item found in
				// several feeds gets one link row per feed.
				if (!c.moveToFirst())
				{
					Uri itemFeedsUri = KTRssPlayerContract.Feeds.buildItemDirUri(String.valueOf(aFeed.getId()));
					batch.add(ContentProviderOperation.newInsert(itemFeedsUri)
						.withValue("item_id", aMyKTRssItem.getId())
						.withValue("feed_id", aFeed.getId()).build());
				}
				c.close();
			}

			// Feed update
			String now = StringUtils.dateToString(new Date(), "EEE, dd MMM yyyy HH:mm:ss");
			batch.add(ContentProviderOperation
				.newUpdate(KTRssPlayerContract.Feeds.buildFeedUri(String.valueOf(aFeed.getId())))
				.withValue("last_update", now).build());
			// Item, link and feed operations are applied as one batch under the Items authority,
			// so that provider must accept the Feeds URIs as well.
			getContentResolver().applyBatch(KTRssPlayerContract.Items.CONTENT_URI.getAuthority(), batch);

			if (mReceiver != null)
			{
				// Requested and downloaded counts are both sent so the receiver can compare them,
				// e.g. 30 requested and 12 downloaded.
				Bundle bundleAttributes = new Bundle();
				bundleAttributes.putInt(EXTRA_MODE, mServiceMode);
				bundleAttributes.putInt(EXTRA_FEED_ID, aFeed.getId());
				bundleAttributes.putInt(EXTRA_NB_ELTS_REQUESTED_VALUE, nbResults);
				bundleAttributes.putInt(EXTRA_NB_ELTS_DOWNLOADED_VALUE, rssItemList.size());
				mReceiver.send(KTSyncService.STATUS_FEED_DOWNLOADED, bundleAttributes);
			}
		}
		catch (RemoteException e)
		{
			Log.e(TAG, "Error when inserting item", e);
			return false;
		}
		catch (OperationApplicationException e)
		{
			Log.e(TAG, "Error when inserting item", e);
			return false;
		}
		catch (KTRssReaderDataCorruptedException e)
		{
			e.printStackTrace();
			// The caller also sends STATUS_ERROR when this returns false, so the receiver can get
			// it twice for one failure.
			if (mReceiver != null)
				mReceiver.send(KTSyncService.STATUS_ERROR, Bundle.EMPTY);
			return false;
		}
		return true;
	}

	protected void insertItemInDB(ArrayList<ContentProviderOperation> batch, MyKTRssItem currentMyKTRssItem)
	{
		if (mDebugMode)
			Log.d(TAG, "insertItemInDB");

		// Insert global item
		ContentProviderOperation.Builder builder = ContentProviderOperation
			.newInsert(KTRssPlayerContract.Items.CONTENT_URI);
		builder.withValues(currentMyKTRssItem.toContentValues());
		batch.add(builder.build());

		// Insert item media
		builder = ContentProviderOperation.newInsert(KTRssPlayerContract.Medias.CONTENT_URI);
		ContentValues cv = toContentValueMedia(currentMyKTRssItem.getMedia(), currentMyKTRssItem.getId());

		if (cv != null)
		{
			builder.withValues(cv);
			batch.add(builder.build());
		}
	}

	protected void updateItemInDB(ArrayList<ContentProviderOperation> batch, MyKTRssItem currentMyKTRssItem,
		int baseColumnId)
	{
		if (mDebugMode)
			Log.d(TAG, "updateItemInDB");

		ContentProviderOperation.Builder builder = ContentProviderOperation
			.newUpdate(KTRssPlayerContract.Items.CONTENT_URI);
		builder.withValues(currentMyKTRssItem.toContentValues());
		String[] tabSelectionArgs = new String[]
		{ String.valueOf(baseColumnId) };

		builder.withSelection("_id=?", tabSelectionArgs);
		batch.add(builder.build());
		// TODO manage media in updating
	}

	/**
	 * Downloads the content of a feed by posting a request to its URL.
	 * 
	 * @param url
	 *            String value for URL of the feed
	 * @param begin
	 *            int
	 * @param nbResults
	 *            int
	 * @param args
	 *            HashMap key-value pairs, not used here
	 * @return HttpResponse downloaded, or null on error
	 */

	protected HttpResponse downloadFeedContentFromWeb(String url, int begin, int nbResults,
		HashMap<String, String> args) throws IOException
	{
		if (mDebugMode)
			Log.d(TAG, "downloadFeedContentFromWeb()-begin=[" + begin + "]-nbResults=[" + nbResults + "]");

		HttpResponse response = null;
		try
		{
			// Paging values are only logged here; the POST carries an empty form, so begin and
			// nbResults are not sent.
			response = postData(url, null, null);
		}
		catch (Exception e1)
		{
			Log.e(TAG, "Error when calling postData()", e1);
		}

		return response;
	}

	/**
	 * This method tries to access remote URL for XML data feed file. If
	 * successful, returns an InputSource on the response content rather than
	 * parsing it here.
	 * 
	 * @param url
	 *            String URL of XML feed
	 * @param begin
	 *            int
	 * @param nbResults
	 *            int
	 * @param args
	 *            HashMap key-value pairs used to modify either GET or POST
	 * @return InputSource fetched from URL, or null on error
	 * 
	 */
	protected InputSource getInputStream(String url, int begin, int nbResults, HashMap<String, String> args)
	{
		InputSource is = null;
		try
		{
			HttpResponse resp = downloadFeedContentFromWeb(url, begin, nbResults, args);
			if (resp == null)
			{
				Log.e(TAG, "Error, resp is null");
				return null;
			}

			is = new InputSource(resp.getEntity().getContent());
		}
		catch (IOException e)
		{
			Log.e(TAG, "Error when inserting item", e);
			e.printStackTrace();
		}

		return is;
	}

	/**
	 * 
	 * @param url
	 *            String
	 * @param keys
	 *            ArrayList<String> of parameter names used in post
	 * @param values
	 *            ArrayList<String> of parameter values used in post
	 * @return HttpResponse received, or null on error
	 */
	protected HttpResponse postData(String url, ArrayList<String> keys, ArrayList<String> values)
	{
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		if (keys != null)
		{
			// values must have at least as many entries as keys.
			for (int i = 0; i < keys.size(); i++)
			{
				if (mDebugMode)
					Log.d(TAG, "[Key]/[Value]=[" + keys.get(i) + "]/[" + values.get(i) + "]");
				nameValuePairs.add(new BasicNameValuePair(keys.get(i), values.get(i)));
			}
		}

		// Create a new HttpClient and Post Header
		// Set timeout of a connection before continuing
		HttpParams httpParameters = new BasicHttpParams();
		// Set the timeout in milliseconds until a connection is established.
		HttpConnectionParams.setConnectionTimeout(httpParameters, CONNECTION_TIMEOUT);
		// Set the default socket timeout (SO_TIMEOUT)
		// in milliseconds which is the timeout for waiting for data.
		HttpConnectionParams.setSoTimeout(httpParameters, SOCKET_TIMEOUT);

		DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);

		HttpPost httpPost = new HttpPost(url);
		if (mDebugMode)
			Log.d(TAG, "postData()-url called=" + url);

		HttpResponse response = null;
		try
		{
			// An empty list still yields a valid, empty form body.
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			response = httpClient.execute(httpPost);
		}
		catch (UnknownHostException e)
		{
			Log.e(TAG, "Error when calling postData", e);
		}
		catch (SocketTimeoutException e)
		{
			Log.e(TAG, "Error when calling postData", e);
		}
		catch (ClientProtocolException e)
		{
			Log.e(TAG, "Error when calling postData", e);
		}
		catch (SocketException e)
		{
			Log.e(TAG, "Error when calling postData", e);
		}
		catch (IOException e)
		{
			Log.e(TAG, "Error when calling postData", e);
		}

		return response;
	}

	/**
	 * 
	 * @param url
	 *            String
	 * @param keys
	 *            ArrayList<String> of parameter names to send in get method
	 * @param values
	 *            ArrayList<String> of parameter values to send in get method
	 * @return HttpResponse received, or null on error
	 */
	protected HttpResponse getData(String url, ArrayList<String> keys, ArrayList<String> values)
	{
		sb.setLength(0);
		sb.append(url);
		// Builds url?k1=v1&k2=v2, e.g. keys [a, b] and values [1, 2] give url?a=1&b=2. Keys and
		// values are appended as given, without URL encoding.
		if (keys != null && keys.size() > 0)
		{
			sb.append(INTERROGATION_POINT);
			for (int i = 0; i < keys.size(); i++)
			{
				if (mDebugMode)
					Log.d(TAG, "[Key]/[Value]=[" + keys.get(i) + "]/[" + values.get(i) + "]");

				// The separator goes before every pair except the first.
				if (i > 0)
					sb.append(AND);
				sb.append(keys.get(i));
				sb.append(EQUALS);
				sb.append(values.get(i));
			}
		}

		// Create a new HttpClient
		// Set timeout of a connection before continuing
		HttpParams httpParameters = new BasicHttpParams();
		// Set the timeout in milliseconds until a connection is established.
		HttpConnectionParams.setConnectionTimeout(httpParameters, CONNECTION_TIMEOUT);
		// Set the default socket timeout (SO_TIMEOUT)
		// in milliseconds which is the timeout for waiting for data.
		HttpConnectionParams.setSoTimeout(httpParameters, SOCKET_TIMEOUT);

		DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);

		HttpResponse response = null;
		try
		{
			HttpGet httpGet = new HttpGet(sb.toString());
			if (mDebugMode)
				Log.d(TAG, "getData()-url called=" + sb.toString());

			response = httpClient.execute(httpGet);
		}
		catch (IllegalArgumentException e)
		{
			Log.e(TAG, "Error when calling getData", e);
		}
		catch (ClientProtocolException e)
		{
			Log.e(TAG, "Error when calling getData", e);
		}
		catch (IOException e)
		{
			Log.e(TAG, "Error when calling getData", e);
		}

		return response;

	}

	/**
	 * Builds the Medias row for one item, linked by media_item_id.
	 */
	protected ContentValues toContentValueMedia(KTRssMediaItem media, String itemId)
	{
		ContentValues cv = null;
		// A null media gives null, and insertItemInDB then queues no media row.
		if (media != null)
		{
			cv = new ContentValues();
			cv.put("media_item_id", itemId);
			// media_url is left out when the item has no URL; the other fields are always put.
			if (media.getUrl() != null)
				cv.put("media_url", media.getUrl().toExternalForm());
			cv.put("format", media.getFormat());
			cv.put("type", media.getType());
			cv.put("length", media.getLength());
		}
		return cv;
	}

	/**
	 * Creates a new custom KTRssReader to read RSS feed content
	 * 
	 * @param is
	 *            InputSource for downloading RSS feed content
	 * 
	 * @return KTRssReader configured for reading content from supplied
	 *         InputSource, or null on error
	 */
	protected KTRssReader getKTRssReader(InputSource is)
	{
		KTRssReader rssReader = null;
		try
		{
			rssReader = new MyKTRssReader(is);
		}
		catch (Exception e)
		{
			Log.e(TAG, "Error when instanciating MyKTRssReader", e);
			return null;
		}
		return rssReader;
	}

	private ConnectivityManager mConnectivityManager;

	public boolean checkConnectivity()
	{
		// Both available and connected are required; a missing manager or no active network counts
		// as offline.
		if (mConnectivityManager == null || mConnectivityManager.getActiveNetworkInfo() == null
			|| !mConnectivityManager.getActiveNetworkInfo().isAvailable()
			|| !mConnectivityManager.getActiveNetworkInfo().isConnected())
		{
			return false;
		}
		else
			return true;
	}

	private static final String COMPONENT_VERSION = "1.0";

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String componentVersion()
	{
		return "KTRssPlayer version " + COMPONENT_VERSION + " 11/05/2011";
	}

	@Override
	public void setDebugMode(boolean debugMode)
	{
		mDebugMode = debugMode;
		MyKTRssItem.mDebugMode = debugMode;
		KTRssPlayerDatabase.mDebugMode = debugMode;
		KTRssPlayerProvider.mDebugMode = debugMode;
		KTSelectionBuilder.mDebugMode = debugMode;
	}

	/**
	 * Returns the debug mode
	 * 
	 * @return the debug mode setting
	 */
	public static boolean getDebugMode()
	{
		return mDebugMode;
	}
}
