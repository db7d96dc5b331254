/*
 * Checks that opening the main screen with an out-of-date stored stock-list stamp starts
 * SaveStockService, and that running that service replaces the local stock table. The test seeds a
 * stale row and an old stamp, then captures the intent the main screen started. It runs the
 * service from that intent and waits until the stamp the intent carried is stored. startedByMain
 * runs once more at the end, after the stamps agree, and must find no download.
 */
package com.valvozo.wentianji;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.valvozo.wentianji.bean.strategy.Stock;
import com.valvozo.wentianji.database.LocalDataManager;
import com.valvozo.wentianji.service.SaveStockService;
import com.valvozo.wentianji.sharedpreferences.StockUpdateInfoKeeper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StockListJobTest {
	@Test
	public void newerStockListReplacesTheTable() throws Exception {
		TestSupport.touristLogin();
		Application app = RuntimeEnvironment.getApplication();
		Stock stale = new Stock();
		stale.setStockCode("999999");
		stale.setCodeName("OLD");
		stale.setStockName("旧股票");
		LocalDataManager.getInstance().insertStock(stale);
		// An old stamp gives the main screen's check something differing from the server's stamp,
		// so it starts a download.
		StockUpdateInfoKeeper.writeStockUpdate(app, "2016-06-12 14:19:12");
		Intent intent = startedByMain(app);
		assertNotNull(intent);
		Robolectric.buildService(SaveStockService.class, intent).create().startCommand(0, 1);
		String date = intent.getStringExtra("stockUpdate");
		// The stamp the intent carried becomes the stored one. Only after that are the rows
		// checked: the seeded row must be gone and the server's row present.
		assertTrue(TestSupport.idleUntil(() -> date.equals(StockUpdateInfoKeeper.getStockUpdate(app)), 10000));
		assertEquals("浦发银行", LocalDataManager.getInstance().getStock("600000").getStockName());
		assertNull(LocalDataManager.getInstance().getStock("999999"));
		// the stored date is now the server's: the main screen starts no download
		assertNull(startedByMain(app));
	}

	/** Starts the main screen, lets its background checks run and returns the SaveStockService intent it started, or null. */
	static Intent startedByMain(Application app) {
		// Cleared first, so an intent left from an earlier call isn't found and returned again.
		shadowOf(app).clearStartedServices();
		Robolectric.buildActivity(MainActivity.class).setup();
		TestSupport.idleMainHandlerThread();
		for (Intent i : shadowOf(app).getAllStartedServices()) {
			if (SaveStockService.class.getName().equals(i.getComponent().getClassName())) return i;
		}
		return null;
	}
}
