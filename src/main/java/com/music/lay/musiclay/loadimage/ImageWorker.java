/*
 * Drives image loading. loadImage tags the view with its URL and serves a cache hit at once;
 * otherwise it shows the loading image and queues processBitmap on a three-thread pool. A finished
 * bitmap is cached and then posted to the main thread. There it is applied only if the view's tag
 * still names that URL, so a reused view never shows a stale image. Subclasses supply
 * processBitmap, and addImageCache and setLoadingImage should be called before any load.
 */
package com.music.lay.musiclay.loadimage;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images into ImageViews: the loading image shows at once, the bitmap is made off the UI
 * thread by processBitmap, kept in the memory cache, and set on the view on the main thread if the
 * view still waits for that URL (its tag).
 */
public abstract class ImageWorker {
	private static final String TAG = "ImageWorker";
	private static final int FADE_IN_TIME = 200;
	protected final Resources resources;
	/**
	 * At most three bitmaps are made at once; further loads wait in the queue.
	 */
	private final ExecutorService executor = Executors.newFixedThreadPool(3);
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private ImageCache imageCache;
	private Bitmap loadingBitmap;
	private boolean fadeInBitmap = true;

	public interface ImageWorkerEventListener {
		void OnImageLoadingCompletion(ImageView parent, BitmapDrawable value);
	}

	protected ImageWorker(Context context) {
		resources = context.getResources();
	}

	// The cache is held here; the fragment manager, null from the app, is not needed to keep it
	public void addImageCache(FragmentManager fragmentManager, ImageCache.ImageCacheParams cacheParams) {
		imageCache = new ImageCache(cacheParams);
	}

	public void setImageFadeIn(boolean fadeIn) {
		fadeInBitmap = fadeIn;
	}

	public void setLoadingImage(int resId) {
		loadingBitmap = BitmapFactory.decodeResource(resources, resId);
	}

	public void loadImage(String url, ImageView imageView) {
		loadImage(url, imageView, null);
	}

	public void loadImage(final String url, final ImageView imageView,
			final ImageWorkerEventListener listener) {
		if (imageView == null) {
			return;
		}
		imageView.setTag(url);
		// The lookup is skipped until addImageCache has run, and for a null URL, because the cache
		// cannot take null keys.
		Bitmap cached = (url == null || imageCache == null) ? null : imageCache.getBitmapFromMemCache(url);
		if (cached != null) {
			// A hit is applied synchronously and never fades in.
			setImage(imageView, new BitmapDrawable(resources, cached), false, listener);
			return;
		}
		imageView.setImageDrawable(loadingBitmap == null ? null : new BitmapDrawable(resources, loadingBitmap));
		// A null or empty URL ends here, with the loading image shown and nothing queued.
		if (url == null || url.length() == 0) {
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					bitmap = processBitmap(url);
				} catch (Exception e) {
					Log.w(TAG, "could not load " + url, e);
				}
				if (bitmap == null) {
					return;
				}
				if (imageCache != null) {
					// The bitmap is cached even if the view has moved on, so a later request for
					// the same URL hits the cache.
					imageCache.addBitmapToCache(url, bitmap);
				}
				final BitmapDrawable drawable = new BitmapDrawable(resources, bitmap);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// The tag check runs on the main thread, after any later loadImage on the
						// same view has already retagged it.
						if (url.equals(imageView.getTag())) {
							setImage(imageView, drawable, fadeInBitmap, listener);
						}
					}
				});
			}
		});
	}

	private void setImage(ImageView imageView, BitmapDrawable drawable, boolean fadeIn,
			ImageWorkerEventListener listener) {
		imageView.setImageDrawable(drawable);
		if (fadeIn) {
			// The view starts transparent and animates to opaque over 200 ms.
			imageView.setAlpha(0f);
			imageView.animate().alpha(1f).setDuration(FADE_IN_TIME);
		}
		if (listener != null) {
			listener.OnImageLoadingCompletion(imageView, drawable);
		}
	}

	// Makes the bitmap for a URL; runs off the UI thread. Null when there is none.
	protected abstract Bitmap processBitmap(String url) throws Exception;
}
