/*
 * Fetches an image URL on a new thread for each call and posts the result through a main-looper
 * handler, so imageLoaded runs on the main thread once per call.
 */
package hk.zalvotia.framework.io;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.InputStream;
import java.net.URL;

/**
 * 图片加载类: 在后台线程下载, 在主线程回调
 * 
 */
public class ImageLoader {
	public interface ImageCallback {
		/**
		 * bitmap is null when the picture could not be had.
		 */
		void imageLoaded(Bitmap bitmap, String imageUrl);
	}

	/**
	 * Bound to the main looper, so it works whichever thread creates the loader.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	public void loadBitmap(final String imageUrl, final ImageCallback callback) {
		new Thread() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					InputStream in = new URL(imageUrl).openStream();
					try {
						// decodeStream gives null for data it cannot decode, and that null reaches
						// the callback too.
						bitmap = BitmapFactory.decodeStream(in);
					} finally {
						in.close();
					}
				} catch (Exception e) {
					// Any exception, a bad URL or a network failure included, leaves bitmap null
					// instead of skipping the callback.
					Log.v("error", e.toString());
				}
				final Bitmap result = bitmap;
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.imageLoaded(result, imageUrl);
					}
				});
			}
		}.start();
	}
}
