package com.valvozo.wentianji;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.valvozo.wentianji.view.RemindDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

import server.TianjiServer;

@RunWith(RobolectricTestRunner.class)
public class VersionCheckTest {

	/** A newer version on the server brings up the update prompt with its name and notes. */
	@Test
	public void newerVersionShowsTheUpdatePrompt() throws Exception {
		TianjiServer server = TestSupport.server();
		TestSupport.touristLogin();
		Object current = server.store.start.get("androidVersion");
		Map<String, Object> newer = new HashMap<>((Map<String, Object>) current);
		newer.put("code", "2");
		newer.put("name", "2.0");
		newer.put("about", "修复若干问题");
		server.store.start.put("androidVersion", newer);
		try {
			Robolectric.buildActivity(MainActivity.class).setup();
			assertTrue(LaunchTest.runUntil(() -> ShadowDialog.getLatestDialog() instanceof RemindDialog, 10000));
			Dialog prompt = ShadowDialog.getLatestDialog();
			assertTrue(prompt.isShowing());
			String text = ((TextView) prompt.findViewById(R.id.tv_message)).getText().toString();
			assertTrue(text, text.contains("2.0") && text.contains("修复若干问题"));
		} finally {
			server.store.start.put("androidVersion", current);
		}
	}
}
