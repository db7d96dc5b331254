/*
 * Drives the game pay screen and the game authorize screen against the test server. payScreen logs
 * in as a tourist and opens PayActivity with an order intent. pay picks a channel, submits and
 * follows the screens started afterwards, passing through WXPayEntryActivity for WeChat. swap
 * replaces a static answer field on the PayTask and WXAPIFactory classes so that a payment can
 * come back as paid. The authorize tests check that AuthorizeActivity returns the logged-in
 * member's account as JSON, and that a tourist is sent to LoginActivity first with the login
 * outcome passed on.
 */
package com.valvozo.wentianji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.valvozo.wentianji.bean.account.AccessToken;
import com.valvozo.wentianji.http.TianjiURLCreator;
import com.valvozo.wentianji.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

import server.TianjiServer;

/** Game pay (Alipay / WeChat Pay stand-ins) and authorizing a game with the account. */
@RunWith(RobolectricTestRunner.class)
public class PayAuthorizeTest {
	private final Context ctx = RuntimeEnvironment.getApplication();

	private PayActivity payScreen(String gid, int amount) throws Exception {
		// Points game requests at the test server before the screen is built, because the order is
		// created there once submit is pressed.
		TianjiURLCreator.GAME_SERVER_URL = TestSupport.server().url();
		TestSupport.touristLogin();
		// The serial number carries System.nanoTime so that each screen built in a loop submits a
		// distinct order; the amount is in the smallest unit, so 600 is shown as "6.00  元".
		Intent order = new Intent(ctx, PayActivity.class).putExtra("amount", amount).putExtra("gid", gid)
				.putExtra("guid", "player7").putExtra("gName", "天机三国").putExtra("serialNumber", "S" + System.nanoTime())
				.putExtra("userName", "玩家七");
		// setup() takes the activity through create, start and resume, so its views can be clicked
		// right away.
		return Robolectric.buildActivity(PayActivity.class, order).setup().get();
	}

	/** Pays on the chosen channel; returns the screen PayActivity shows afterwards. */
	private Intent pay(PayActivity a, int channel) throws Exception {
		// The channel row is clicked before submit so that the order is placed on that channel.
		a.findViewById(channel).performClick();
		a.findViewById(R.id.btn_submit).performClick();
		ShadowActivity screen = shadowOf(a);
		// The next screen does not start at once, so this waits up to ten seconds for it to be
		// recorded before reading it.
		assertTrue(TestSupport.idleUntil(() -> screen.peekNextStartedActivity() != null, 10000));
		Intent next = screen.getNextStartedActivity();
		// A WeChat payment first opens WXPayEntryActivity; building it lets it handle the pay
		// answer and start the result screen, which is then awaited in the same way.
		if (next.getComponent().getClassName().endsWith(".wxapi.WXPayEntryActivity")) {
			Robolectric.buildActivity(WXPayEntryActivity.class, next).setup();
			assertTrue(TestSupport.idleUntil(() -> screen.peekNextStartedActivity() != null, 10000));
			next = screen.getNextStartedActivity();
		}
		return next;
	}

	/**
	 * Sets a static field by reflection and returns its previous value, so a caller can put the
	 * old value back in a finally block and later tests see the default answers.
	 */
	private static Object swap(Class<?> stub, String field, Object value) throws Exception {
		Field f = stub.getDeclaredField(field);
		f.setAccessible(true);
		Object old = f.get(null);
		f.set(null, value);
		return old;
	}

	@Test
	public void ordersAreBuiltOnTheServerAndTheUnpaidAnswerShowsTheFailScreen() throws Exception {
		TianjiServer server = TestSupport.server();
		// Both channels run in this order, so the last two stored orders are the Alipay one
		// followed by the WeChat one.
		for (int channel : new int[] {R.id.rl_pay_ali, R.id.rl_pay_wx}) {
			PayActivity a = payScreen("g1001", 600);
			assertEquals("6.00  元", ((TextView) a.findViewById(R.id.tv_price)).getText().toString());
			// Without swap the pay answers keep their defaults, and those lead to PayFailActivity.
			assertEquals(PayFailActivity.class.getName(), pay(a, channel).getComponent().getClassName());
		}
		// The server keeps orders in a list under "orders" in its settings store, with the newest
		// entries at the end.
		List<?> orders = (List<?>) server.store.settings.get("orders");
		JSONObject ali = (JSONObject) orders.get(orders.size() - 2);
		JSONObject wx = (JSONObject) orders.get(orders.size() - 1);
		// The Alipay order is stored with chlId 1002, amount 600, gid g1001 and paid false; the
		// WeChat order carries chlId 1004.
		assertEquals("1002 600 g1001 false", ali.getString("chlId") + " " + ali.get("amount") + " "
				+ ali.getString("gid") + " " + ali.get("paid"));
		assertEquals("1004", wx.getString("chlId"));
	}

	@Test
	public void aPaymentSetToPaidShowsTheReceiptAndClosesWithOk() throws Exception {
		// Both answers are set before any screen is built, and the old values come back in the
		// finally block even when an assertion fails.
		Object ali = swap(PayTask.class, "answer", "resultStatus={9000};memo={};result={}");
		Object wx = swap(WXAPIFactory.class, "payAnswer", 0);
		try {
			// Each row pairs a channel view id, kept as text, with the channel name the receipt
			// must show.
			String[][] channels = {{"" + R.id.rl_pay_ali, "支付宝"}, {"" + R.id.rl_pay_wx, "微信支付"}};
			for (String[] channel : channels) {
				PayActivity a = payScreen("g1002", 1250);
				Intent receipt = pay(a, Integer.parseInt(channel[0]));
				// The Intent returned by pay is used to build PaySucceedActivity, which shows 1250
				// as "12.50  元".
				PaySucceedActivity done = Robolectric.buildActivity(PaySucceedActivity.class, receipt).setup().get();
				assertEquals(channel[1], ((TextView) done.findViewById(R.id.tv_pay_channel)).getText().toString());
				assertEquals("12.50  元", ((TextView) done.findViewById(R.id.tv_amount)).getText().toString());
				done.findViewById(R.id.btn_back).performClick();
				// The receipt's result code is handed back to the pay screen as the platform would
				// do, and the pay screen then finishes with RESULT_OK.
				shadowOf(a).receiveResult(receipt, shadowOf(done).getResultCode(), null);
				assertTrue(a.isFinishing());
				assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
			}
		} finally {
			swap(PayTask.class, "answer", ali);
			swap(WXAPIFactory.class, "payAnswer", wx);
		}
	}

	@Test
	public void aMissingGameOrAZeroAmountIsRefusedBeforeAnyOrder() throws Exception {
		// An empty gid is refused with a toast as soon as submit is pressed, without any channel
		// being picked.
		PayActivity noGame = payScreen("", 600);
		noGame.findViewById(R.id.btn_submit).performClick();
		assertEquals("缺少参数", ShadowToast.getTextOfLatestToast());
		PayActivity free = payScreen("g1001", 0);
		free.findViewById(R.id.btn_submit).performClick();
		assertEquals("金额不能为零", ShadowToast.getTextOfLatestToast());
		// Lets 300 ms pass with nothing to wait for, so that a late screen start would show up in
		// the next check.
		TestSupport.idleUntil(() -> false, 300);
		assertEquals(null, shadowOf(free).getNextStartedActivity());
	}

	@Test
	public void authorizeHandsTheMembersAccountToTheGame() throws Exception {
		// memberLogin makes a phone account on the server and logs in with it, so the stored token
		// belongs to a member and not to a tourist.
		AccessToken member = SettingsTestSupport.memberLogin();
		Intent fromGame = new Intent(ctx, AuthorizeActivity.class).putExtra("gameDeveloper", "星海工作室");
		AuthorizeActivity a = Robolectric.buildActivity(AuthorizeActivity.class, fromGame).setup().get();
		// The gameDeveloper extra is inserted into the prompt text.
		assertEquals("该游戏由星海工作室开发，向其提供以下权限即可继续操作",
				((TextView) a.findViewById(R.id.tv_game_developer)).getText().toString());
		a.findViewById(R.id.btn_authorize).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		// The account comes back as a JSON string under "key_activity_callback", holding tjId,
		// loginName and loginType "tianji".
		JSONObject account = JSON.parseObject(shadowOf(a).getResultIntent().getStringExtra("key_activity_callback"));
		assertEquals(member.getTjId() + " " + member.getLoginname() + " tianji", account.getString("tjId") + " "
				+ account.getString("loginName") + " " + account.getString("loginType"));
	}

	@Test
	public void aGuestLogsInFirstAndTheOutcomeIsRelayed() throws Exception {
		TestSupport.touristLogin();
		// As a tourist, the authorize screen starts LoginActivity for a result when it is created.
		AuthorizeActivity cancelled = Robolectric.buildActivity(AuthorizeActivity.class).setup().get();
		ShadowActivity.IntentForResult login = shadowOf(cancelled).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		// A cancelled login makes the authorize screen finish with RESULT_CANCELED.
		shadowOf(cancelled).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
		assertTrue(cancelled.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());

		AuthorizeActivity loggedIn = Robolectric.buildActivity(AuthorizeActivity.class).setup().get();
		login = shadowOf(loggedIn).getNextStartedActivityForResult();
		// The member logs in before RESULT_OK is delivered, so the account read when the result
		// arrives is the member's and its tjId is returned.
		AccessToken member = SettingsTestSupport.memberLogin();
		shadowOf(loggedIn).receiveResult(login.intent, Activity.RESULT_OK, null);
		assertEquals(Activity.RESULT_OK, shadowOf(loggedIn).getResultCode());
		assertEquals(member.getTjId(), JSON.parseObject(shadowOf(loggedIn).getResultIntent()
				.getStringExtra("key_activity_callback")).getString("tjId"));
	}
}
