/*
 * Runs the update download end to end. The version check caches the served Version, then
 * DownloadService is started twice with what=0, and each run must end in an install intent for the
 * same APK in the app's external files directory. The first run downloads the file and shows a
 * progress notification. The second run finds the file already there and installs it at once. The
 * server must record exactly one download, tagged with the user's uid.
 */
package com.valvozo.wentianji;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.valvozo.wentianji.bean.version.Version;
import com.valvozo.wentianji.cache.file.ACache;
import com.valvozo.wentianji.service.DownloadService;
import com.valvozo.wentianji.update.VersionUpdateManager;
import com.valvozo.wentianji.util.json.JsonManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import server.BackgroundRoutes;

@RunWith(RobolectricTestRunner.class)
public class UpdateJobTest {
	@Test
	public void downloadsTheUpdateThenInstallsIt() throws Exception {
		String uid = TestSupport.touristLogin().getUid();
		@SuppressWarnings("unchecked")
		Map<String, Object> served = (Map<String, Object>) TestSupport.server().store.start.get("androidVersion");
		// Serves a size of 5000 and restores the old value in finally, because the store's start
		// map is shared with later tests. The 5000 matches the bytes written to shared storage and
		// the APK length asserted below.
		Object size = served.put("size", "5000");
		try {
			downloadAndInstall(uid);
		} finally {
			served.put("size", size);
		}
	}

	private static void downloadAndInstall(String uid) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		VersionUpdateManager.getInstance().checkLatestVersion(app);
		Version.ResultEntity.AndroidVersionEntity v = JsonManager.getInstance()
				.deserialize(ACache.get(app).getAsString("Version"), Version.class).getResult().getAndroidVersion();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File apk = new File(app.getExternalFilesDir(null), v.getDownloadFileName());
		// a same-sized file in shared storage is not taken for the download
		Files.write(new File(Environment.getExternalStorageDirectory(), v.getDownloadFileName()).toPath(), new byte[5000]);
		int downloads = BackgroundRoutes.downloads.size();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent confirm = new Intent(app, DownloadService.class).putExtra("what", 0);
		for (int run = 0; run < 2; run++) {
			Robolectric.buildService(DownloadService.class, confirm).create().startCommand(0, 1);
			// Runs one queued main-looper task, so the service's first posted step has happened
			// before the notification is checked.
			shadowOf(Looper.getMainLooper()).runOneTask();
			// a download shows its progress notification; a file already there is installed at once
			assertEquals(run == 0, shadowOf(nm).getNotification(1000) != null);
			assertTrue(TestSupport.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 10000));
			Intent install = shadowOf(app).getNextStartedActivity();
			assertEquals(Uri.fromFile(apk), install.getData());
			assertEquals("application/vnd.android.package-archive", install.getType());
			assertEquals(5000, apk.length());
		}
		// After both runs the progress notification with id 1000 is gone, so the run that
		// downloaded must have removed it.
		assertNull(shadowOf(nm).getNotification(1000));
		assertEquals(downloads + 1, BackgroundRoutes.downloads.size());
		assertEquals(uid, BackgroundRoutes.downloads.get(downloads).get("uid"));
	}
}
