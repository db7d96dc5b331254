/*
 * Checks a server for a newer app version, asks the user whether to update, downloads the package
 * to external storage and opens the installer. check reads the installed version from the package
 * manager, then fetches the server JSON on a background thread. showVersionResult parses that JSON
 * and toCheck compares the version codes, showing the dialog on the UI thread. Accepting starts
 * DownloadTask, which feeds the shared ProgressDialog and opens the package when done; declining,
 * cancelling or already being current registers this instance for getInstance.
 */
package com.valvozo.wentianji.version;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.valvozo.wentianji.bean.version.VersionResult;
import com.valvozo.wentianji.http.HTTPUtils;
import com.valvozo.wentianji.http.URLManager;
import com.valvozo.wentianji.network.NetworkState;
import com.valvozo.wentianji.util.log.Logger;
import com.valvozo.wentianji.utils.FastJsonTools;
import com.valvozo.wentianji.utils.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * <b>描述：</b>应用版本更新<br/>
 * <b>类名称：</b>Updater<br/>
 */
public class Updater {

	public static final String TAG = "Updater";
	private Activity activity;

	/**
	 * Total bytes as reported by the server, used as the progress bar's maximum.
	 */
	private int fileSize;
	private String urlString;
	private int nowVersionCode;
	private String nowVersionName;
	private String newVersionName;
	/**
	 * Set only by toCheck, after both the installed and server versions are known.
	 */
	private boolean shouldUpdate = false;
	private VersionResult version;
	private ProgressDialog pBar;
	private DownloadTask task;

	/**
	 * Stays null until some instance skips, cancels or needs no update, through updateCompletely.
	 */
	private static Updater updater = null;
	/**
	 * nowSucceed records that the installed version was read, and newSucceed that the server
	 * returned status "true"; toCheck acts only when both hold.
	 */
	private boolean nowSucceed = false;
	private boolean newSucceed = false;

	public Updater(Activity activity) {
		super();
		this.activity = activity;
		this.nowVersionName = "";
		this.newVersionName = "";
	}

	/**
	 * 判断是否应该更新新版本到本机
	 * 
	 * @return 如果应该更新，则返回ture;否则，返回false
	 */
	public boolean shouldUpdate() {
		return shouldUpdate;
	}

	public String getNowVersionName() {
		return nowVersionName;
	}

	public String getNewVersionName() {
		return newVersionName;
	}

	/**
	 * 检查
	 */
	public void check() {
		// The first call, or any call after a failed read or fetch, rereads the installed version
		// and starts a network fetch. Once a result is cached, later calls reuse it without the
		// network.
		if (!nowSucceed || version == null) {
			nowSucceed = getNowVersionInfo();
			doGetNewVersion();
		} else {
			// A cached result whose status is not "true" is ignored.
			if (version.getStatus().equals("true"))
				toCheck();
			else
				return;
		}
	}

	/**
	 * 获取新版
	 */
	private void doGetNewVersion() {

		// 判断网络状态
		if (!(NetworkState.getInstance(activity).isConneted())) {
			// 网络异常，提示用户检查网络设置
			ToastUtils.showToast(activity, "网络异常，请检查您的网络设置",
					Toast.LENGTH_SHORT);
		} else {

			String url = URLManager.getVersionURL(nowVersionName);
			// Runs the blocking HTTP request off the UI thread; the result is also handled on this
			// worker thread, so any UI work must be posted back.
			new Thread(new Runnable() {
				@Override
				public void run() {
					String resultStr = HTTPUtils.get(url);
					showVersionResult(resultStr);
				}
			}).start();
		}
	}

	/**
	 * 将服务器返回的结果JSON字符串，转化为Version实体
	 * 
	 * @param resultJSON
	 *            JSON字符串
	 */
	protected void showVersionResult(String resultJSON) {
		if (resultJSON != null && !resultJSON.equals("")) {
			// getResult returns null on malformed JSON, which leaves newSucceed unchanged and
			// skips the comparison.
			version = FastJsonTools.getResult(resultJSON, VersionResult.class);
			if (version != null && version.getStatus().equals("true")) {
				newSucceed = true;
				toCheck();
			}
		} else {
			Logger.e(TAG, "===== 服务器返回为空 =====");
		}

	}

	private void toCheck() {
		if (newSucceed && nowSucceed) {
			// The server sends the version code as a string. For example, a server code of 12
			// against an installed versionCode of 11 sets shouldUpdate.
			int newVersion = Integer.parseInt(version.getAndroid_version());
			newVersionName = version.getAndroid_description();
			// 判断前后版本号
			if (newVersion > nowVersionCode) {
				shouldUpdate = true;
			} else {
				shouldUpdate = false;
			}
			Log.d(TAG, "-----newVersion-->>" + newVersion);
			Log.d(TAG, "-----nowVersionCode-->>" + nowVersionCode);
			Log.d(TAG, "-----shouldUpdate-->>" + shouldUpdate);
			// 执行版本更新操作
			if (shouldUpdate) {
				/** 在UI线程中弹出版本更新对话框 */
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						doNewVersionUpdate(activity);
					}
				});
			} else {
				updateCompletely();
			}
		}
	}

	/**
	 * 获取当前客户端版本信息
	 */
	private boolean getNowVersionInfo() {

		boolean success = false;
		// Reset first, so a failed lookup leaves -1 and an empty name rather than stale values.
		this.nowVersionCode = -1;
		this.nowVersionName = "";
		PackageManager pm = activity.getPackageManager();
		try {
			PackageInfo pi = pm.getPackageInfo(activity.getPackageName(), 0);
			nowVersionCode = pi.versionCode;// 获取当前客户端的版本号
			nowVersionName = pi.versionName;// 获取当前版本
			success = true;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("NameNotFound", e.getMessage());
		}
		return success;
	}

	/**
	 * 进行版本更新，将下载相对应的安装包进行安装
	 * 
	 * @param activity
	 */
	public void doNewVersionUpdate(final Activity activity) {
		/**
		 * 若activity不为空，则进行更新的业务<br/>
		 * 否则，不进行更新业务
		 * **/
		if (activity != null) {
			// The message holds the server description, the installed version name and three lines
			// of release notes.
			StringBuffer sb = new StringBuffer();
			sb.append("最新版本:");
			sb.append(version.getAndroid_description());
			sb.append("\n当前版本:");
			sb.append(nowVersionName);
			sb.append("\n\n更新内容:");
			sb.append("\n" + version.getAbout1());
			sb.append("\n" + version.getAbout2());
			sb.append("\n" + version.getAbout3());
			sb.append("\n");

			Dialog dialog = new AlertDialog.Builder(activity)
					.setTitle("发现新版本")
					.setMessage(sb.toString())
					.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// 下载安装包
							downFile(activity);
						}

					})
					// 设置按钮的单击事件
					.setNegativeButton("暂不更新", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							updateCompletely();
						}
					}).create(); // 创建
			// 显示对话框
			dialog.show();
		}
	}

	/**
	 * 下载新版本，并升级安装包文件
	 * 
	 * @param activity
	 *            Activity对象
	 */
	@SuppressLint("NewApi")
	private void downFile(final Activity activity) {
		task = new DownloadTask(activity);
		// The server's byte count arrives as a string; sizeConvert formats the same value for
		// display.
		fileSize = Integer.parseInt(version.getAndroid_size());
		pBar = new ProgressDialog(activity);
		pBar.setTitle("正在下载");
		pBar.setMessage("大小：" + sizeConvert(version.getAndroid_size()) + "\n"
				+ "请稍候...");
		pBar.setMax(fileSize);
		pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		urlString = version.getAndroid_download();
		// Cancelling stops the task and treats the update flow as finished, so getInstance then
		// returns this updater.
		pBar.setButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				task.cancel(true);
				updateCompletely();
			}
		});
		pBar.show();
		// Runs doInBackground on a worker thread, with the server download URL as its only
		// parameter.
		task.execute(urlString);
	}

	/**
	 * 异步任务，下载软件的新版本
	 * 
	 */
	class DownloadTask extends AsyncTask<String, Integer, String> {

		private Activity activity;
		Toast toast;

		public DownloadTask(Activity activity) {
			this.activity = activity;
		}

		@SuppressLint("NewApi")
		@Override
		protected String doInBackground(String... urlString) {
			HttpClient client = new DefaultHttpClient();
			HttpGet get = new HttpGet(urlString[0]);
			try {
				// The download happens only when external storage is mounted. When storage is
				// shared over USB, the dialog closes, the user is told to leave USB mode and null
				// is returned.
				String state = Environment.getExternalStorageState();
				if (state.equals(Environment.MEDIA_MOUNTED)) {
					HttpResponse response = client.execute(get);
					HttpEntity entity = response.getEntity();
					InputStream is = entity.getContent();
					FileOutputStream fileOutputStream = null;
					if (is != null) {
						// Throws IOException when the server file name resolves outside the
						// storage root; the catch below logs it.
						File file = getDownloadFile();
						file.setWritable(true);
						fileOutputStream = new FileOutputStream(file);

						byte[] buf = new byte[1024];
						int ch = -1;
						int downloadFileSize = 0;
						try {
							while ((ch = is.read(buf)) != -1) {
								fileOutputStream.write(buf, 0, ch);
								downloadFileSize += ch;
								// Reports the running byte total, which onProgressUpdate writes to
								// the bar whose maximum is fileSize.
								publishProgress(downloadFileSize);
							}
						} catch (IOException e) {
							fileOutputStream.close();
							is.close();
							throw e;
						}
					}
					fileOutputStream.flush();
					if (fileOutputStream != null) {
						fileOutputStream.close();
						is.close();
					}
					// A non-null result tells onPostExecute that the download finished and the
					// installer should open.
					return urlString[0];

				} else if (state.equals(Environment.MEDIA_SHARED)) {
					pBar.cancel();

					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ToastUtils.showToast(activity, "请先退出USB模式！", Toast.LENGTH_SHORT);
						}
					});
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Releases the HTTP connections on every path, including errors and unmounted
				// storage.
				client.getConnectionManager().shutdown();
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			pBar.setProgress(progress[0]);
			if (task.isCancelled()) {
				pBar.cancel();
			}
		}

		@Override
		protected void onPostExecute(String result) {
			pBar.cancel();
			// Null means the download failed or storage was unavailable, so nothing is installed.
			if (result == null) {
				return;
			}
			install(activity);
		}
	}

	/**
	 * 安装软件的新版本安装包文件
	 * 
	 * @param activity
	 *            Activity对象
	 */
	private void install(Activity activity) {
		File file;
		try {
			// Recomputes, from the cached version result, the same path the download wrote to.
			file = getDownloadFile();
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Needed so the installer can start as its own task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(
				Uri.fromFile(file),
				"application/vnd.android.package-archive");
		activity.startActivity(intent);
	}

	/**
	 * 得到安装包文件，文件必须位于外部存储根目录之内
	 */
	private File getDownloadFile() throws IOException {
		File dir = Environment.getExternalStorageDirectory();
		File file = new File(dir.getAbsolutePath(),
				version.getAndroid_download_fname());
		String base = dir.getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		// Canonical paths resolve ".." and links, so a name such as "../x.apk" that escapes the
		// storage root is rejected. The added trailing separator stops a sibling directory whose
		// name shares the root's prefix from passing.
		if (!file.getCanonicalPath().startsWith(base)) {
			throw new IOException("Invalid download file name: "
					+ version.getAndroid_download_fname());
		}
		return file;
	}

	/**
	 * 将文件大小由字节转化为K或M
	 * 
	 * @param sizeStr
	 *            文件字节数
	 * @return 转化为合适的数量级后的字符串
	 */
	private String sizeConvert(String sizeStr) {
		// Uses integer division: 1500 bytes gives "1K", and 2,500,000 gives 2441 and then "2M".
		// Sizes under 1000 come back unchanged, with no unit.
		int size = Integer.parseInt(sizeStr);
		if (size >= 1000) {
			size /= 1024;
			if (size < 1000) {
				sizeStr = size + "K";
			} else {
				size /= 1024;
				sizeStr = size + "M";
			}
		}
		return sizeStr;
	}

	/**
	 * 完成版本更新的各个业务后
	 */
	private void updateCompletely() {
		// Publishes this instance through getInstance once the flow ends without an install.
		updater = this;
	}

	/**
	 * 得到更新器单例
	 */
	public static Updater getInstance() {
		return updater;
	}
}
