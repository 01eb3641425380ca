/*
 * Supplies the network side of the exit dialog: a GET for the dialog's configuration and a file
 * cache for its image. getBitmap keys the cache on the URL's last path segment inside the app's
 * files directory. On a miss it returns null and starts a download, and requestBitmap saves the
 * result as a JPEG so that a later call decodes the file instead.
 */
package com.zalvovan.uiview.exit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.zalvovan.Configuration;
import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.network.HttpAsyncTask;
import com.zalvovan.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;

public class ExitNetwork {
	private static final String TAG = ExitNetwork.class.getName();
	
	/**
	 * Called with 0 and the bitmap after a successful download, and with -1 and null on failure or
	 * when the image came from the file.
	 */
	public interface GetBitmapListener {
		void onGet(int statusCode, Bitmap bitmap);
	}

	/**
	 * The user ID is URL encoded; the other query values are appended as they are, so they must
	 * already be URL-safe.
	 */
	public static void requestExitViewInfo(final Context context, String url, String userId, HttpAsyncTask.HttpAsyncTaskListener listener) {
		Log.d(TAG, "Request popupInfo");

		// The url must not carry its own query string, since '?' is appended straight after it.
		StringBuffer requestURL = new StringBuffer();

		requestURL.append(url);
		requestURL.append("?");

		// gameCode
		requestURL.append("gameCode").append("=").append(Configuration.getGameCode());

		// version
		requestURL.append('&');
		requestURL.append("version").append("=").append(Utils.getAppVersion(context));

		// market
		requestURL.append('&');
		requestURL.append("market").append("=").append(Configuration.getMarket());

		// userId
		requestURL.append('&');
		requestURL.append("userId").append("=").append(Uri.encode(userId));

		// platform
		requestURL.append('&');
		requestURL.append("platform").append("=").append("NMP");

		HttpAsyncTask task = new HttpAsyncTask(requestURL.toString(), "GET");
		// Every parameter already travels in the URL, so the map is empty.
		task.execute(new HashMap<String, String>(), listener);
	}

	public static Bitmap getBitmap(Context context, String url, final GetBitmapListener listener) {
		String urlWithoutDomainLength = url.substring(url.lastIndexOf('/') + 1);

		File f = new File(context.getFilesDir(), urlWithoutDomainLength);

		if (f.exists()) {
			Bitmap bitmap = BitmapFactory.decodeFile(context.getFilesDir() + "/" + urlWithoutDomainLength);

			listener.onGet(-1, null);
			return bitmap;
		}

		requestBitmap(context, url, listener);
		return null;
	}

	private static void requestBitmap(final Context context, final String url, final GetBitmapListener listener) {
		HttpAsyncTask task = new HttpAsyncTask(url, "GET");
		task.executeBitmap(new HttpAsyncTask.HttpAsyncTaskBitmapListener() {
			@Override
			public void onReceive(Result result, Bitmap data) {
				if (true == result.isSuccess()) {
					// Derives the same file name as getBitmap so the next lookup finds the saved
					// file.
					int slash = url.lastIndexOf('/');
					String urlWithoutDomain = url.substring(slash + 1);

					ExitNetwork.saveBitmapToFile(context, urlWithoutDomain, data);
					listener.onGet(0, data);
				} else {
					listener.onGet(-1, null);
				}
			}
		});
	}

	/**
	 * Always writes JPEG at quality 100, whatever the source format was.
	 */
	private static void saveBitmapToFile(Context context, String imageName, Bitmap bitmap) {
		File file = new File(context.getFilesDir(), imageName);
		OutputStream fOut = null;
		boolean saved = false;
		try {
			fOut = new FileOutputStream(file);

			saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);

			// Closing inside the try and then clearing fOut lets the finally block tell a clean
			// close from one that threw.
			fOut.close();
			fOut = null;
		} catch (Exception e) {
			 e.printStackTrace();
		} finally {
			if (fOut != null) {
				try {
					fOut.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Deletes the file when closing failed or compress did not report success, so
			// getBitmap does not find a partly written image.
			if (fOut != null || !saved) {
				file.delete();
			}
		}
	}
}
