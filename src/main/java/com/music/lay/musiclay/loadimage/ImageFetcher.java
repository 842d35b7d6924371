/*
 * Supplies ImageWorker's processBitmap. It downloads the URL into memory, reads only the image
 * bounds, picks a power-of-two sample size, then decodes the scaled bitmap.
 */
package com.music.lay.musiclay.loadimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * An ImageWorker that downloads images over HTTP and decodes them, sampled down by powers of two
 * while both sides stay at least imageSize.
 */
public class ImageFetcher extends ImageWorker {
	private static final int TIMEOUT = 10000;
	private final int imageSize;

	public ImageFetcher(Context context, int imageSize) {
		super(context);
		this.imageSize = imageSize;
	}

	@Override
	protected Bitmap processBitmap(String url) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(TIMEOUT);
		connection.setReadTimeout(TIMEOUT);
		byte[] data;
		try {
			// Any status other than 200 yields no bitmap, so the view keeps its loading image.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1; ) {
				out.write(buffer, 0, n);
			}
			in.close();
			// The whole body is buffered because it is decoded twice: once for the bounds and once
			// for the pixels.
			data = out.toByteArray();
		} finally {
			connection.disconnect();
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		int sample = 1;
		// Example: 1000 × 800 with imageSize 200 stops at sample 4, because the next halving would
		// be 125 wide, giving 250 × 200. Undecodable data leaves the bounds at -1, so the sample
		// stays 1.
		while (options.outWidth / (sample * 2) >= imageSize && options.outHeight / (sample * 2) >= imageSize) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}
}
