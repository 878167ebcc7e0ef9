/*
 * Turns one loading request into a bitmap on a queue thread. It first drops the request if the
 * view now expects another uri, then reuses a bitmap already in the memory cache, or reads the
 * bytes from the disk cache or downloads them. The bytes go to disk and the decoded bitmap goes to
 * memory as the options ask, decoded no larger than the memory-cache limits. The result is handed
 * to the main thread through a Handler, which sets it on the view and calls the listener.
 * Cancellation is checked before posting and again on the main thread, because a cancel can arrive
 * in between.
 */
package com.cyvivik.feedget.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import com.cyvivik.feedget.operationqueue.KTOperation;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads the image of one {@link KTImageLoadingInfo} on a queue thread: from the disk cache or by
 * HTTP, keeps it in the caches the options ask for, then sets it on the ImageView on the main
 * thread if the view still expects this uri.
 */
class KTImageOperation extends KTOperation {

	/**
	 * Type carried by every image operation, so a cancel by type reaches all image loads and no
	 * other kind of operation.
	 */
	static final int OPERATION_TYPE = 1;

	final KTImageLoadingInfo imageLoadingInfo;

	KTImageOperation(KTImageLoadingInfo imageLoadingInfo) {
		// All image operations get priority 0, so compareTo falls back to creation order and they
		// run first-queued, first-run.
		super(OPERATION_TYPE, 0);
		this.imageLoadingInfo = imageLoadingInfo;
	}

	@Override
	protected void runOperation() {
		final KTImageLoadingInfo info = imageLoadingInfo;
		// The view was given another uri meanwhile: that uri has its own operation.
		if (!info.isConsistent()) {
			return;
		}
		// Another operation may have loaded the same uri while this one waited.
		Bitmap bmp = info.memoryCache.get(info.url);
		// A recycled bitmap can no longer be drawn, so it counts as a miss and the image is loaded
		// again.
		if (bmp == null || bmp.isRecycled()) {
			bmp = loadBitmap(info);
			// Only a decoded bitmap is cached; a failed load yields null and leaves the memory
			// cache unchanged.
			if (bmp != null && info.options.isCacheInMemory()) {
				info.memoryCache.put(info.url, bmp);
			}
		}
		// A cancel during the load skips the post; a bitmap already put in the caches stays there
		// for a later request.
		if (isCanceled()) {
			return;
		}
		final Bitmap bitmap = bmp;
		// The ImageView may only be touched on the main thread, hence the post to the main looper.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				ImageView imageView = info.softRefImageView.get();
				// The checks are repeated here because a cancel or a new uri for the view can come
				// between the post and its run; get() is null once the reference no longer holds
				// the view.
				if (isCanceled() || imageView == null || !info.isConsistent()) {
					return;
				}
				// With a null bitmap the view keeps what it shows, but the listener is still told
				// that the loading ended.
				if (bitmap != null) {
					imageView.setImageBitmap(bitmap);
				}
				if (info.listener != null) {
					info.listener.onLoadingComplete();
				}
			}
		});
	}

	/**
	 * @return the bitmap from the disk cache or the network, scaled down for memory, or null
	 */
	private Bitmap loadBitmap(KTImageLoadingInfo info) {
		try {
			byte[] data = null;
			// The disk cache is consulted only when the options keep images on disk; otherwise
			// every memory miss downloads.
			File file = info.options.isCacheOnDisc() ? info.diskCache.get(info.url) : null;
			if (file != null) {
				if (KTImageLoader.mDebugMode) {
					Log.d(KTImageLoader.TAG, "Load from disk " + info.url);
				}
				// readFully closes the file stream itself.
				data = readFully(new FileInputStream(file));
			}
			if (data == null) {
				if (KTImageLoader.mDebugMode) {
					Log.d(KTImageLoader.TAG, "Download " + info.url);
				}
				// download returns null for any HTTP status other than 200, so nothing is cached
				// and the load yields null.
				data = download(info);
				if (data == null) {
					return null;
				}
				// The raw downloaded bytes are stored, not the scaled bitmap, so a later decode
				// from disk starts from the full image.
				if (info.options.isCacheOnDisc()) {
					info.diskCache.put(info.url, data);
				}
			}
			return decode(data, info.maxImageWidthForMemoryCache, info.maxImageHeightForMemoryCache);
		} catch (IOException e) {
			if (KTImageLoader.mDebugMode) {
				Log.d(KTImageLoader.TAG, "Cannot load " + info.url, e);
			}
		} catch (OutOfMemoryError e) {
			Log.e(KTImageLoader.TAG, "Out of memory for " + info.url, e);
			// Emptying the memory cache releases its bitmaps so later loads have room; this load
			// still returns null.
			info.memoryCache.clear();
		}
		return null;
	}

	private byte[] download(KTImageLoadingInfo info) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(info.url).openConnection();
		try {
			conn.setConnectTimeout(info.httpConnectionTimeout);
			conn.setReadTimeout(info.httpReadTimeout);
			// getResponseCode sends the request and waits for the status within the two timeouts
			// above.
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				if (KTImageLoader.mDebugMode) {
					Log.d(KTImageLoader.TAG, "HTTP " + code + " for " + info.url);
				}
				return null;
			}
			return readFully(conn.getInputStream());
		} finally {
			// The connection is released whether the body was read, the status was refused or an
			// exception was thrown.
			conn.disconnect();
		}
	}

	private static byte[] readFully(InputStream is) throws IOException {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// Reads 8 KB at a time until end of stream; the whole image ends up held in one byte
			// array.
			byte[] buffer = new byte[8192];
			int size;
			while ((size = is.read(buffer)) != -1) {
				bos.write(buffer, 0, size);
			}
			return bos.toByteArray();
		} finally {
			is.close();
		}
	}

	/**
	 * Decodes the image so that it fits in maxWidth x maxHeight (when both are set), keeping its
	 * proportions.
	 */
	private static Bitmap decode(byte[] data, int maxWidth, int maxHeight) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Both limits must be positive; otherwise the image is decoded at its full size with
		// default options.
		if (maxWidth > 0 && maxHeight > 0) {
			// This first pass reads only the image's dimensions into outWidth and outHeight,
			// without allocating pixels.
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, opts);
			int sample = 1;
			// Powers of two while the decoded image stays at least as large as the final size
			while (opts.outWidth / (sample * 2) >= maxWidth || opts.outHeight / (sample * 2) >= maxHeight) {
				sample *= 2;
			}
			opts.inJustDecodeBounds = false;
			opts.inSampleSize = sample;
		}
		Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
		// Sampling only halves, so the result can still exceed a limit; with the example above
		// 400x300 is over 300 wide, so scale is min(0.75, 1) and the bitmap becomes 300x225.
		if (bmp != null && maxWidth > 0 && maxHeight > 0 && (bmp.getWidth() > maxWidth || bmp.getHeight() > maxHeight)) {
			float scale = Math.min((float) maxWidth / bmp.getWidth(), (float) maxHeight / bmp.getHeight());
			// Math.max(1, …) keeps each side at least one pixel for very thin images.
			Bitmap scaled = Bitmap.createScaledBitmap(bmp, Math.max(1, Math.round(bmp.getWidth() * scale)),
					Math.max(1, Math.round(bmp.getHeight() * scale)), true);
			// createScaledBitmap may return the source itself when the size does not change, and
			// that bitmap must not be recycled.
			if (scaled != bmp) {
				bmp.recycle();
			}
			bmp = scaled;
		}
		return bmp;
	}
}
