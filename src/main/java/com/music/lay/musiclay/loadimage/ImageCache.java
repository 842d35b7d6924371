/*
 * Keeps decoded bitmaps in an LruCache whose budget and entry sizes are both measured in
 * kilobytes, evicting the least recently used entries when it goes over budget.
 */
package com.music.lay.musiclay.loadimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * A memory cache of decoded bitmaps by URL, its size a share of the app's maximum memory.
 */
public class ImageCache {
	private final LruCache<String, Bitmap> memoryCache;

	public ImageCache(ImageCacheParams params) {
		memoryCache = new LruCache<String, Bitmap>(params.memCacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Sized in kilobytes, as memCacheSize is
				return Math.max(1, bitmap.getByteCount() / 1024);
			}
		};
	}

	public Bitmap getBitmapFromMemCache(String url) {
		// Returns null on a miss.
		return memoryCache.get(url);
	}

	public void addBitmapToCache(String url, Bitmap bitmap) {
		// LruCache rejects null keys and values, so such pairs are dropped here instead of
		// throwing.
		if (url != null && bitmap != null) {
			memoryCache.put(url, bitmap);
		}
	}

	public static class ImageCacheParams {
		// In kilobytes; 5 MB until a share of memory is set
		public int memCacheSize = 5 * 1024;
		public final String uniqueName;

		public ImageCacheParams(Context context, String uniqueName) {
			this.uniqueName = uniqueName;
		}

		// percent is a fraction of the maximum memory: 0.25 gives a quarter
		public void setMemCacheSizePercent(float percent) {
			// Example: 0.25 with a 64 MB heap gives 0.25 × 65536 = 16384 KB. The result is never
			// below 1.
			memCacheSize = Math.max(1, Math.round(percent * Runtime.getRuntime().maxMemory() / 1024));
		}
	}
}
