/*
 * Exercises the web-based screens against the test server. The about and agreement pages must load
 * their wap URLs under the right titles, and the message centre's WebView, JavaScript bridge and
 * link handling must work for a tourist. MessageActivity is opened both plainly and as an ad link;
 * the ad link's empty uid and token get the user's values, and the back result tells the two
 * visits apart. The last test shows FeedbackPopupWindow on a bare host activity and checks that
 * the not-interested entry reports the row, closes the popup and confirms with a dialog.
 */
package com.valvozo.wentianji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.valvozo.wentianji.bean.account.AccessToken;
import com.valvozo.wentianji.util.AppUtils;
import com.valvozo.wentianji.view.FeedbackPopupWindow;
import com.valvozo.wentianji.view.webview.JsInterfaceCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import server.Store;
import server.TianjiServer;

/** About, agreement, the message centre with its JS bridge, and the "not interested" popup. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {
	/**
	 * The application context, used to resolve strings and the version name and to build the ad
	 * intent.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();

	private static String title(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void aboutLoadsItsPageAndOpensTheAgreement() throws Exception {
		TianjiServer server = TestSupport.server();
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals(server.url() + "wap/about.do", shadowOf((WebView) about.findViewById(R.id.wv_about)).getLastLoadedUrl());
		assertEquals(ctx.getString(R.string.setting_about), title(about, R.id.tv_top_bar_title));

		about.findViewById(R.id.tv_go_agreement).performClick();
		AgreementActivity agreement = Robolectric.buildActivity(AgreementActivity.class,
				shadowOf(about).getNextStartedActivity()).setup().get();
		assertEquals(server.url() + "wap/agreement.do",
				shadowOf((WebView) agreement.findViewById(R.id.wv_agreement)).getLastLoadedUrl());
		assertEquals(ctx.getString(R.string.user_agreement), title(agreement, R.id.tv_top_bar_title));
	}

	@Test
	public void messagesPageAsksAGuestToLogInThroughItsBridge() throws Exception {
		TianjiServer server = TestSupport.server();
		AccessToken guest = TestSupport.touristLogin();
		MessageActivity a = Robolectric.buildActivity(MessageActivity.class).setup().get();
		// The message WebView has no id of its own; it is found as the first child of
		// activity_content.
		WebView web = (WebView) ((ViewGroup) a.findViewById(R.id.activity_content)).getChildAt(0);
		// The URL carries Store.md5Token of uid and token rather than the raw token, and the
		// bridge's getToken must return the same value.
		String md5Token = Store.md5Token(guest.getUid(), guest.getToken());
		assertEquals(server.url() + "wap/msg/index.do?version=" + AppUtils.getVersionName(ctx) + "&uid=" + guest.getUid()
				+ "&token=" + md5Token, shadowOf(web).getLastLoadedUrl());

		JsInterfaceCallback js = (JsInterfaceCallback) shadowOf(web).getJavascriptInterface("JSInterface");
		assertEquals(guest.getUid(), js.getUid());
		assertEquals(md5Token, js.getToken());
		// a link to another site opens in the browser, a link of the same site in the page
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://example.invalid/a");
		assertEquals(Uri.parse("http://example.invalid/a"), shadowOf(a).getNextStartedActivity().getData());
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, server.url() + "wap/msg/list.do");
		assertEquals(server.url() + "wap/msg/list.do", shadowOf(web).getLastLoadedUrl());
		js.login();
		ShadowActivity.IntentForResult login = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		// Feeding RESULT_OK back from the login screen makes leaving this page return RESULT_OK;
		// the plain visit in the next test returns RESULT_CANCELED instead.
		shadowOf(a).receiveResult(login.intent, Activity.RESULT_OK, null);
		a.onBackPressed();
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
	}

	@Test
	public void adLinksGetTheUsersValuesAndAPlainVisitReturnsNothing() throws Exception {
		TianjiServer server = TestSupport.server();
		AccessToken guest = TestSupport.touristLogin();
		// The ad URL arrives with uid and token left empty. The loaded URL must have both filled
		// with the tourist's uid and md5 token, and it gets no version parameter, unlike the plain
		// visit.
		Intent ad = new Intent(ctx, MessageActivity.class).putExtra("url", server.url() + "wap/msg/index.do?uid=&token=")
				.putExtra("from", MessageActivity.FROM_AD).putExtra("title", "活动").putExtra("imgUrl", "")
				.putExtra("content", "");
		MessageActivity fromAd = Robolectric.buildActivity(MessageActivity.class, ad).setup().get();
		WebView web = (WebView) ((ViewGroup) fromAd.findViewById(R.id.activity_content)).getChildAt(0);
		assertEquals(server.url() + "wap/msg/index.do?uid=" + guest.getUid() + "&token="
				+ Store.md5Token(guest.getUid(), guest.getToken()), shadowOf(web).getLastLoadedUrl());
		// Leaving a page opened from an ad returns RESULT_OK even though no login took place.
		fromAd.onBackPressed();
		assertEquals(Activity.RESULT_OK, shadowOf(fromAd).getResultCode());

		MessageActivity plain = Robolectric.buildActivity(MessageActivity.class).setup().get();
		plain.onBackPressed();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(plain).getResultCode());
	}

	@Test
	public void notInterestedRemovesTheRowAndThanks() throws Exception {
		TestSupport.touristLogin();
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		TextView anchor = new TextView(host);
		host.setContentView(anchor);
		final List<Integer> removed = new ArrayList<>();
		FeedbackPopupWindow pop = new FeedbackPopupWindow(host);
		// removed::add records each value the listener receives; the 3 passed to showPop is what
		// must come back, giving "[3]".
		pop.setDeletedItemListener(removed::add);
		pop.showPop(anchor, 3, "n1", "", "hotNews");
		assertTrue(pop.isShowing());
		pop.getContentView().findViewById(R.id.ll_bad_content).performClick();
		assertEquals("[3]", removed.toString());
		assertFalse(pop.isShowing());
		// The confirmation text is read from the latest AlertDialog, so the popup must show it as
		// an AlertDialog and not as a toast.
		assertEquals(ctx.getString(R.string.feedback_success),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
