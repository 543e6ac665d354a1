/*
 * Performs HTTP requests with HttpURLConnection. doGet blocks the caller and returns the body as a
 * string, while downloadFile streams to a file on its own thread. Both go through copy, which
 * moves bytes through an 8192-byte buffer and can report running totals to a DownloadComplete.
 */
package hk.zalvotia.framework.net;

import android.os.Environment;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 网络请求类
 * 
 */
public class WebClient {
	public interface DownloadComplete {
		void complete(String url, File file);

		/**
		 * totalSize is the server's content length, -1 when none is sent; downloadSize is the
		 * running total so far.
		 */
		void progress(long totalSize, long downloadSize);
	}

	/**
	 * Fills {0}, {1}... with the URL-encoded params and gives the body, or null on any failure.
	 */
	public String doGet(String url, Object... params) {
		try {
			for (int i = 0; i < params.length; i++) {
				// Each placeholder is replaced wherever it appears: "q={0}" with "a & b" becomes
				// "q=a+%26+b". A null param becomes the text "null".
				url = url.replace("{" + i + "}", URLEncoder.encode(String.valueOf(params[i]), "UTF-8"));
			}
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			try {
				// Any status other than 200 gives null, the same as a network error, so callers
				// cannot tell the two apart.
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return null;
				}
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				copy(connection.getInputStream(), body, -1, null);
				// The body is decoded as UTF-8 whatever charset the server names.
				return body.toString("UTF-8");
			} finally {
				connection.disconnect();
			}
		} catch (Exception e) {
			Log.v("error", e.toString());
			return null;
		}
	}

	/**
	 * Downloads url into fileName in the external storage root on a background thread, reporting
	 * progress as it goes and complete once the file is whole. A failed download leaves no file.
	 */
	public void downloadFile(final String url, final String fileName, final DownloadComplete callback) {
		new Thread() {
			@Override
			public void run() {
				File file = new File(Environment.getExternalStorageDirectory(), fileName);
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					OutputStream out = new FileOutputStream(file);
					try {
						// progress and complete are called on this download thread, not on the
						// main thread.
						copy(connection.getInputStream(), out, connection.getContentLength(), callback);
					} finally {
						out.close();
						connection.disconnect();
					}
					// complete runs only after the file and the connection are closed; if it
					// throws, the catch below deletes the file.
					callback.complete(url, file);
				} catch (Exception e) {
					Log.v("error", e.toString());
					// Removes a partly written file; no callback reports the failure.
					file.delete();
				}
			}
		}.start();
	}

	private static void copy(InputStream in, OutputStream out, long total, DownloadComplete callback) throws IOException {
		byte[] buffer = new byte[8192];
		long done = 0;
		int count;
		try {
			// Each read moves at most 8192 bytes, and progress gets the running total. For a
			// 20000-byte body with total 20000, the second argument climbs until it reaches 20000.
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
				done += count;
				if (callback != null) {
					callback.progress(total, done);
				}
			}
		} finally {
			// Only the input is closed here; the caller owns out and closes it.
			in.close();
		}
	}
}
