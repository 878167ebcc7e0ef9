/*
 * Wraps a Bitmap for Java serialization. The bitmap field is transient, and the custom writeObject
 * and readObject store it as a length-prefixed PNG byte array in the same order.
 */
package com.cyvivik.feedget.adsmanager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * A bitmap that can be serialized, as the ads cache stores image banners. It is written as PNG.
 */
public class KTImage implements Serializable {

	private static final long serialVersionUID = 1L;

	private transient Bitmap mBitmap;

	public KTImage(Bitmap bitmap) {
		mBitmap = bitmap;
	}

	public Bitmap getBitmap() {
		return mBitmap;
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 has no effect and the image reads back
		// unchanged.
		mBitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		byte[] bytes = png.toByteArray();
		out.writeInt(bytes.length);
		out.write(bytes);
	}

	private void readObject(ObjectInputStream in) throws IOException {
		byte[] bytes = new byte[in.readInt()];
		in.readFully(bytes);
		// Bytes that do not decode give a null bitmap, which getBitmap then returns.
		mBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}
}
