/*
 * Checks the application's process-wide setup. An uncaught exception on any thread is reported to
 * the test server together with the app version. onCreate runs under each process name, which
 * runAs sets, and afterwards the local database still works following onLowMemory.
 */
package com.valvozo.wentianji;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;

import com.valvozo.wentianji.bean.strategy.Stock;
import com.valvozo.wentianji.database.LocalDataManager;
import com.valvozo.wentianji.util.AppUtils;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.BackgroundRoutes;

@RunWith(RobolectricTestRunner.class)
public class ProcessRolesTest {

	@Test
	public void crashIsReportedWithTheVersion() throws Exception {
		// Starts the test server so that the crash report has somewhere to arrive.
		TestSupport.server();
		Context app = RuntimeEnvironment.getApplication();
		int before = BackgroundRoutes.crashLogs.size();
		Thread t = new Thread(() -> {
			throw new IllegalStateException("崩溃测试");
		});
		t.start();
		// The assertion follows join directly, so the report must be recorded by the time the
		// failed thread ends; before is the index the new entry takes.
		t.join(10000);
		assertEquals(before + 1, BackgroundRoutes.crashLogs.size());
		assertEquals(AppUtils.getVersionName(app), BackgroundRoutes.crashLogs.get(before).get("version"));
		assertTrue(BackgroundRoutes.crashLogs.get(before).get("content").contains("崩溃测试"));
	}

	@Test
	public void everyProcessStartsAndLowMemoryKeepsTheDatabase() {
		TianjiApplication app = (TianjiApplication) RuntimeEnvironment.getApplication();
		// The empty suffix, which leaves the package name itself, comes last, so the main process
		// setup runs after the others.
		for (String name : new String[] {":webView", ":remote", ":push", ":tianjipush", ""}) {
			runAs(app, app.getPackageName() + name);
			app.onCreate();
		}
		app.onLowMemory();
		Stock s = new Stock();
		s.setStockCode("300001");
		s.setCodeName("TRD");
		s.setStockName("特锐德");
		// Inserting and reading a stock after onLowMemory shows that the database stays usable.
		assertTrue(LocalDataManager.getInstance().insertStock(s));
		assertEquals("特锐德", LocalDataManager.getInstance().getStock("300001").getStockName());
		app.onTerminate();
	}

	/**
	 * Makes the ActivityManager list a single foreground process with the current pid and the
	 * given name, so a lookup of the current pid finds that name.
	 */
	static void runAs(Context app, String processName) {
		ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo(processName,
				android.os.Process.myPid(), null);
		p.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(p));
	}
}
