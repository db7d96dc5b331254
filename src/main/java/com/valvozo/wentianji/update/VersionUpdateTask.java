/*
 * Downloads the update package that a Version describes and opens the system installer for it.
 * update first looks in the app's external files folder for a file of exactly the advertised size
 * and installs that file directly if it is there. Otherwise it builds a download URL with the old
 * and new version codes and runs the AsyncTask. doInBackground streams the body to that file and
 * publishes byte counts, onProgressUpdate turns the counts into percentages, and onPostExecute
 * reports the result and installs once the whole stream has been written.
 */
package com.valvozo.wentianji.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.valvozo.wentianji.R;
import com.valvozo.wentianji.bean.account.AccessToken;
import com.valvozo.wentianji.bean.version.Version;
import com.valvozo.wentianji.sharedpreferences.AccessTokenKeeper;
import com.valvozo.wentianji.util.AppUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.client.ClientProtocolException;

public class VersionUpdateTask extends AsyncTask<String, Integer, String> {

	private static final String TAG = "VersionUpdateTask";

	private static final boolean DEBUG = false;

	private Context context;

	private Version version;

	private UpdateListener listener;

	/**
	 * Set only after the whole body is written; onPostExecute reads it to decide whether to
	 * install.
	 */
	private boolean isDownloadOK = false;
	
	/**
	 * Advertised package size in bytes, used both to spot an already complete file and as the
	 * progress denominator.
	 */
	private int fileSize;

	public VersionUpdateTask(Context context, Version version,
			UpdateListener listener) {
		super();

		this.context = context;
		this.version = version;
		this.listener = listener;
	}
	
	public void update(){
		// A size that is not numeric throws NumberFormatException out of update.
		fileSize = Integer.parseInt(version.getResult().getAndroidVersion().getSize());
		Log.e("filesize", fileSize+"---------------");
		File downloadFile = getDownloadApkFile();
		// Only an exact byte-length match reuses the file; a shorter or different file is
		// downloaded again and overwritten.
		if (downloadFile.exists() && downloadFile.length() == fileSize) {
			install(context);
		} else {
			String url;
			AccessToken token = AccessTokenKeeper.getAccessToken(context);
			int oVersion = AppUtils.getVersionCode(context);
			// nVersion is the installed code plus one, not the code the server reported.
			int nVersion = oVersion+1;
			if(token != null && token.getUid() != null){
				url = version.getResult().getAndroidVersion().getDownload()+"?uid="+ token.getUid() +"&oVersion="+oVersion+"&nVersion="+nVersion;
			}else{
				url = version.getResult().getAndroidVersion().getDownload()+"?oVersion="+oVersion+"&nVersion="+nVersion;
			}
			// execute runs onPreExecute on the calling thread, and a task instance can be executed
			// only once, which is why VersionUpdateManager creates a new task for each update.
			this.execute(url);
		}
	}

	@Override
	protected void onPreExecute() {
		if (listener != null) {
			listener.startUpdate();
		}
		isDownloadOK = false;
	}

	@Override
	protected String doInBackground(String... urlString) {
		HttpURLConnection conn = null;
		InputStream is = null;
		FileOutputStream fileOutputStream = null;
		try {
			String filePath = "";
			
			URL url = new URL(urlString[0]);
			conn = (HttpURLConnection) url.openConnection();
			String state = Environment.getExternalStorageState();
			// Only mounted storage downloads. Shared storage reports error 1, and any other state
			// returns an empty path with no error callback and no install.
			if (state.equals(Environment.MEDIA_MOUNTED)) {
				int downloadFileSize = 0;
				is = conn.getInputStream();

				File file = getDownloadApkFile();

				if (is != null) {
					filePath = file.getAbsolutePath();

					file.setWritable(true);

					fileOutputStream = new FileOutputStream(
							file);

					byte[] buf = new byte[1024];
					int ch = -1;
					while ((ch = is.read(buf)) != -1) {
						fileOutputStream.write(buf, 0, ch);
						downloadFileSize += ch;
						publishProgress(downloadFileSize);
					}

					fileOutputStream.flush();
					if (fileOutputStream != null) {
						fileOutputStream.close();
						is.close();
					}
					isDownloadOK = true;
				} else {
					// Error callbacks in doInBackground run on the background thread, unlike
					// startUpdate, onUpdate and endUpdate.
					if (listener != null) {
						listener.onUpdateError(3, context.getResources()
								.getString(R.string.update_error_3));
					}
					return null;
				}
			} else if (state.equals(Environment.MEDIA_SHARED)) {
				if (listener != null) {
					listener.onUpdateError(1, context.getResources()
							.getString(R.string.update_error_1));
				}
				return null;
			}

			return filePath;
		} catch (ClientProtocolException e) {
			if (listener != null) {
				listener.onUpdateError(2, context.getResources().getString(
						R.string.update_error_2));
			}
			return null;
		} catch (IOException e) {
			if (listener != null) {
				listener.onUpdateError(3, context.getResources().getString(
						R.string.update_error_3));
			}
			return null;
		} catch (Exception e) {
			Log.e(TAG, "download failed", e);
			if (listener != null) {
				listener.onUpdateError(3, context.getResources().getString(
						R.string.update_error_3));
			}
			return null;
		} finally {
			// closeQuietly ignores IOException, so this cleanup cannot replace the value already
			// being returned or the error already reported.
			closeQuietly(fileOutputStream);
			closeQuietly(is);
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		// Float math keeps small ratios from truncating: 512000 of 1024000 bytes gives 50.
		int new_progress = (int) (progress[0] * 1.0f / fileSize * 100);
		if (listener != null) {
			listener.onUpdate(new_progress);
		}
	}

	@Override
	protected void onPostExecute(String result) {
		if (listener != null) {
			listener.endUpdate(result);
		}
		// The flag is cleared after installing, so a later onPostExecute does not launch the
		// installer again.
		if (isDownloadOK) {
			this.install(context);
			isDownloadOK = false;
		}
	}

	@Override
	protected void onCancelled() {
		// Cancellation ends with an empty result and skips installing.
		if (listener != null) {
			listener.endUpdate("");
		}
	}
	 
	/**
	 * 安装
	 * 
	 * @param context
	 */
	private void install(Context context) {
		Intent intent = new Intent("android.intent.action.VIEW");
		// NEW_TASK lets startActivity work when the context is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(getDownloadApkFile()),
				"application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	/** The package is kept in this app's own folder, where no other app can place a file. */
	private File getDownloadApkFile() {
		// The path comes from the Version's download file name, so the size check, the download
		// and the install all use the same file.
		return new File(context.getExternalFilesDir(null), version
				.getResult().getAndroidVersion().getDownloadFileName());
	}
}
