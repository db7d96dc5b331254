/*
 * Checks the settings screens and where their values go. Push changes are saved through
 * UserSettingKeeper, switch PushAgent on or off, and are posted to the server as a subscription
 * keyed by uid, which subscription reads back. A stale token makes the server refuse the change
 * and leaves the stored value as it was. Font size is picked in FontSettingActivity, opened for a
 * result with request code 5, and the settings tab forwards that result to its listener. Content
 * switches are saved as a string of flags.
 */
package com.valvozo.wentianji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.umeng.message.PushAgent;
import com.valvozo.wentianji.bean.account.AccessToken;
import com.valvozo.wentianji.fragment.SettingFragment;
import com.valvozo.wentianji.sharedpreferences.AccessTokenKeeper;
import com.valvozo.wentianji.sharedpreferences.UserSettingKeeper;
import com.valvozo.wentianji.view.SlideSwitch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Push settings, font size and content settings. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private final Context ctx = RuntimeEnvironment.getApplication();

	private PushSettingActivity togglePushAndLeave() {
		// Toggles the push switch and leaves through the top bar back button; the screen posts the
		// change before it finishes, so callers wait for isFinishing.
		PushSettingActivity a = Robolectric.buildActivity(PushSettingActivity.class).setup().get();
		SettingsTestSupport.tap(a.findViewById(R.id.swch_push_never));
		a.findViewById(R.id.rl_top_bar_back).performClick();
		return a;
	}

	private JSONObject subscription(String uid) throws Exception {
		Map<?, ?> subs = (Map<?, ?>) TestSupport.server().store.settings.get("subscribe");
		// Returns null when nothing has been subscribed yet or when the uid has no entry.
		return subs == null ? null : (JSONObject) subs.get(uid);
	}

	@Test
	public void pushSwitchIsSavedAndSubscribedForTheUser() throws Exception {
		AccessToken token = TestSupport.touristLogin();
		PushSettingActivity on = togglePushAndLeave();
		assertTrue(TestSupport.idleUntil(on::isFinishing, 10000));
		// The stored value persists between the two toggles, so the second toggle reverses the
		// first: push goes on first, then off with "0001110".
		assertEquals("0001100", UserSettingKeeper.getPushSetting(ctx));
		assertTrue(PushAgent.getInstance(ctx).isEnabled());
		JSONObject sub = subscription(token.getUid());
		// The subscription holds notify, duration and interval as strings, here "yes",
		// "080000_220000" and "5".
		assertEquals("yes 080000_220000 5", sub.getString("notify") + " " + sub.getString("duration") + " "
				+ sub.getString("interval"));

		PushSettingActivity off = togglePushAndLeave();
		assertTrue(TestSupport.idleUntil(off::isFinishing, 10000));
		assertEquals("0001110", UserSettingKeeper.getPushSetting(ctx));
		assertFalse(PushAgent.getInstance(ctx).isEnabled());
	}

	@Test
	public void readDetailAloneStaysLocalAndARefusedPushChangeIsNotSaved() throws Exception {
		AccessToken token = TestSupport.touristLogin();
		PushSettingActivity a = Robolectric.buildActivity(PushSettingActivity.class).setup().get();
		// Only the read detail switch is changed, so leaving finishes the screen at once and
		// nothing is posted to the server.
		SettingsTestSupport.tap(a.findViewById(R.id.swch_read_detail));
		a.onBackPressed();
		assertTrue(a.isFinishing());
		assertEquals("false", UserSettingKeeper.getReadDetailSetting(ctx));
		assertNull(subscription(token.getUid()));

		// A token the server does not accept makes it refuse the push change.
		token.setToken("stale");
		AccessTokenKeeper.writeAccessToken(ctx, token);
		PushSettingActivity refused = togglePushAndLeave();
		assertTrue(TestSupport.idleUntil(refused::isFinishing, 10000));
		assertEquals(ctx.getString(R.string.setting_fail), ShadowToast.getTextOfLatestToast());
		// The stored string equals the push-off value from the earlier test, so the refused change
		// left it as it was.
		assertEquals("0001110", UserSettingKeeper.getPushSetting(ctx));
		assertFalse(PushAgent.getInstance(ctx).isEnabled()); // push stays as stored
	}

	@Test
	public void fontSizeChosenFromPushSettingsIsStoredAndReachesTheSettingsTab() throws Exception {
		PushSettingActivity push = Robolectric.buildActivity(PushSettingActivity.class).setup().get();
		// Each row pairs the stored font value with the label the push screen should show
		// afterwards: "3" for big, "1" for small.
		String[][] choices = {{"3", ctx.getString(R.string.font_big)}, {"1", ctx.getString(R.string.font_small)}};
		for (String[] choice : choices) {
			push.findViewById(R.id.lr_fontsize).performClick();
			ShadowActivity.IntentForResult started = shadowOf(push).getNextStartedActivityForResult();
			// The push screen opens the font screen with request code 5, the same code the
			// settings tab handles below.
			assertEquals(5, started.requestCode);
			FontSettingActivity font = Robolectric.buildActivity(FontSettingActivity.class, started.intent).setup().get();
			font.findViewById(choice[0].equals("3") ? R.id.rl_font_big : R.id.rl_font_small).performClick();
			font.onBackPressed();
			assertEquals(choice[0], UserSettingKeeper.getFontSetting(ctx));
			assertEquals(Activity.RESULT_OK, shadowOf(font).getResultCode());
			// The font screen's result is handed back to the push screen as the platform would do,
			// and the push screen then shows the new label.
			shadowOf(push).receiveResult(started.intent, Activity.RESULT_OK, null);
			assertEquals(choice[1], ((TextView) push.findViewById(R.id.tv_textsize)).getText().toString());
		}
		push.onBackPressed();
		assertEquals(Activity.RESULT_OK, shadowOf(push).getResultCode());

		// The settings tab (request 5) hands the change to the main screen's lists.
		final List<String> calls = new ArrayList<>();
		SettingFragment tab = new SettingFragment();
		// A dynamic proxy records the name of every listener method called, so the test sees which
		// callback the tab fires.
		tab.setSettingCallbackListener((SettingFragment.SettingCallbackListener) Proxy.newProxyInstance(
				getClass().getClassLoader(), new Class<?>[] {SettingFragment.SettingCallbackListener.class},
				(p, m, args) -> calls.add(m.getName())));
		tab.onActivityResult(5, Activity.RESULT_OK, null);
		// Request 5 with RESULT_OK leads to exactly one call, dispatchFontSize, and to no other
		// listener method.
		assertEquals("[dispatchFontSize]", calls.toString());
	}

	@Test
	public void contentSwitchesAreSavedAsFlags() {
		ContentSettingActivity a = Robolectric.buildActivity(ContentSettingActivity.class).setup().get();
		assertTrue(((SlideSwitch) a.findViewById(R.id.swch_mm)).getState());
		SettingsTestSupport.tap(a.findViewById(R.id.swch_mm));
		SettingsTestSupport.tap(a.findViewById(R.id.swch_announcement));
		a.findViewById(R.id.rl_top_bar_back).performClick();
		assertTrue(a.isFinishing());
		// The two taps and leaving the screen store "11101" and show the success toast, with no
		// server reply awaited.
		assertEquals("11101", UserSettingKeeper.getContentSetting(ctx));
		assertEquals(ctx.getString(R.string.setting_succeed), ShadowToast.getTextOfLatestToast());
	}
}
