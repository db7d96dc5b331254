/*
 * Drives the feedback screens through their real clicks and started intents against the test
 * server, checking both what the UI shows and what the server stored. Each test opens a fresh
 * FeedbackActivity. Text goes in through the same type-and-click helper. Results are read from the
 * latest toast and from the server's feedback list filtered by uid. Uploads and submissions finish
 * asynchronously, so the tests poll with TestSupport.idleUntil instead of asserting right away.
 */
package com.valvozo.wentianji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.valvozo.wentianji.bean.account.AccessToken;
import com.valvozo.wentianji.cache.file.ACache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;
import server.TianjiServer;

/** Feedback: sending with pictures, the record, the detail with the operator's answer, the survey. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
	/**
	 * The Robolectric application, used for string resources, toasts and the external files
	 * directory.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();

	private FeedbackActivity open() {
		return Robolectric.buildActivity(FeedbackActivity.class).setup().get();
	}

	/**
	 * Sets the text before the click so the submit handler reads the new content; empty text is
	 * allowed, which lets the validation toasts be reached.
	 */
	private void send(FeedbackActivity a, String text) throws Exception {
		((EditText) a.findViewById(R.id.et_feedback)).setText(text);
		a.findViewById(R.id.btn_submit).performClick();
	}

	/**
	 * Only the latest toast is compared, so an older toast with the same text can still satisfy a
	 * wait unless toasts are reset first.
	 */
	private boolean toastIs(int res) {
		return ctx.getString(res).equals(ShadowToast.getTextOfLatestToast());
	}

	/** Feedback the server keeps for uid, newest first. */
	private List<JSONObject> sent(String uid) throws Exception {
		// Keeps the server's order and filters by uid only; a missing "feedback" entry is treated
		// as an empty list rather than failing the cast.
		List<JSONObject> mine = new ArrayList<>();
		Object all = TestSupport.server().store.settings.get("feedback");
		for (Object o : all == null ? new ArrayList<>() : (List<?>) all) {
			if (uid.equals(((JSONObject) o).getString("uid"))) mine.add((JSONObject) o);
		}
		return mine;
	}

	@Test
	public void memberSendsTextWithPicturesPickedAndUploadedFirst() throws Exception {
		TianjiServer server = TestSupport.server();
		AccessToken member = SettingsTestSupport.memberLogin();
		// Writes three 8x8 PNGs so the image selector has exactly three pictures to list.
		File dir = ctx.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		dir.mkdirs();
		for (String name : new String[] {"a.png", "b.png", "c.png"}) {
			try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
				Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
		FeedbackActivity a = open();
		// Counts the pictures picked so far; the selector must be told how many more may be
		// picked: 3 - 0 = 3 in the first round (rows 0 and 1), then 3 - 2 = 1 in the second (row
		// 2).
		int shown = 0;
		for (int[] pick : new int[][] {{0, 1}, {2}}) {
			a.findViewById(R.id.iv_addimage).performClick();
			ShadowActivity.IntentForResult selecting = shadowOf(a).getNextStartedActivityForResult();
			assertEquals(3 - shown, selecting.intent.getIntExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, 0));
			shown += pick.length;
			MultiImageSelectorActivity selector = Robolectric.buildActivity(MultiImageSelectorActivity.class,
					selecting.intent).setup().get();
			// The selector's views are reached by position: child 1 is clicked as the image list
			// and child 0 as the button that returns the selection.
			ViewGroup root = (ViewGroup) ((ViewGroup) selector.findViewById(android.R.id.content)).getChildAt(0);
			for (int row : pick) ((ListView) root.getChildAt(1)).performItemClick(null, row, row);
			root.getChildAt(0).performClick();
			// Feeds the selector's result intent back to the feedback screen as if it had
			// returned, which is what starts the picture uploads.
			shadowOf(a).receiveResult(selecting.intent, Activity.RESULT_OK, shadowOf(selector).getResultIntent());
		}
		// The three progress bars disappear once each upload is done; with three pictures attached
		// the add button is hidden too.
		assertTrue(TestSupport.idleUntil(() -> a.findViewById(R.id.pb1).getVisibility() == View.GONE
				&& a.findViewById(R.id.pb2).getVisibility() == View.GONE
				&& a.findViewById(R.id.pb3).getVisibility() == View.GONE, 10000));
		assertEquals(View.GONE, a.findViewById(R.id.iv_addimage).getVisibility());

		send(a, "希望增加夜间模式");
		assertTrue(TestSupport.idleUntil(() -> toastIs(R.string.feedback_succeed), 10000));
		JSONObject f = sent(member.getUid()).get(0);
		assertEquals("希望增加夜间模式", f.getString("content"));
		assertEquals(3, f.getJSONArray("image").size());
		// The third stored image path starts with the server URL, showing the picture was uploaded
		// there before the feedback was sent.
		assertTrue(f.getJSONArray("image").getJSONObject(2).getString("img_path").startsWith(server.url()));
		// A successful send clears the input box.
		assertEquals("", ((EditText) a.findViewById(R.id.et_feedback)).getText().toString());
	}

	@Test
	public void guestIsSentToLoginAndEmptyOrTooLongTextIsRefused() throws Exception {
		// As a tourist, submitting does not send anything but starts LoginActivity with request
		// code 1.
		TestSupport.touristLogin();
		FeedbackActivity guest = open();
		send(guest, "好用");
		ShadowActivity.IntentForResult login = shadowOf(guest).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		assertEquals(1, login.requestCode);

		AccessToken member = SettingsTestSupport.memberLogin();
		FeedbackActivity a = open();
		// The button is disabled while the box is empty, but performClick still calls the
		// listener, so the empty-text toast can be checked.
		assertFalse(a.findViewById(R.id.btn_submit).isEnabled());
		send(a, "");
		assertTrue(toastIs(R.string.tip_feedback_empty));
		StringBuilder tooLong = new StringBuilder();
		// 501 characters, one over the limit, which the counter shows as "501/500".
		for (int i = 0; i < 501; i++) tooLong.append('长');
		send(a, tooLong.toString());
		assertEquals("501/500", ((TextView) a.findViewById(R.id.tv_count)).getText().toString());
		assertTrue(toastIs(R.string.tip_feedback_too_length));
		// The condition is never true, so this only idles 300 ms, giving any stray request time to
		// reach the server before checking that nothing arrived.
		TestSupport.idleUntil(() -> false, 300);
		assertTrue(sent(member.getUid()).isEmpty());
	}

	@Test
	public void recordListsWhatWasSentAndDetailShowsTheOperatorsAnswer() throws Exception {
		TianjiServer server = TestSupport.server();
		AccessToken member = SettingsTestSupport.memberLogin();
		FeedbackActivity a = open();
		for (String text : new String[] {"行情刷新太慢", "字体可以再大些"}) {
			// Without the reset, the first send's success toast would satisfy the wait for the
			// second send at once.
			ShadowToast.reset();
			send(a, text);
			assertTrue(TestSupport.idleUntil(() -> toastIs(R.string.feedback_succeed), 10000));
		}
		// Index 1 is the older of the two sends, as the detail opened from row 1 confirms below;
		// only that one gets an operator answer.
		assertTrue(server.store.answerFeedback(sent(member.getUid()).get(1).getString("id"), "已在新版本中优化"));

		// The bar's right button opens the record screen; its started intent is replayed to build
		// FeedbackRecordActivity.
		a.findViewById(R.id.tv_bar_right).performClick();
		FeedbackRecordActivity record = Robolectric.buildActivity(FeedbackRecordActivity.class,
				shadowOf(a).getNextStartedActivity()).setup().get();
		ListView rows = (ListView) record.findViewById(R.id.lv_record);
		assertTrue(TestSupport.idleUntil(() -> rows.getAdapter().getCount() == 2, 10000));

		rows.performItemClick(null, 1, 1);
		FeedbackDetailsActivity answered = Robolectric.buildActivity(FeedbackDetailsActivity.class,
				shadowOf(record).getNextStartedActivity()).setup().get();
		// ll_all turning visible marks the detail as loaded from the server.
		assertTrue(TestSupport.idleUntil(() -> answered.findViewById(R.id.ll_all).getVisibility() == View.VISIBLE,
				10000));
		assertEquals("行情刷新太慢", ((TextView) answered.findViewById(R.id.tv_content)).getText().toString());
		assertEquals("已在新版本中优化", ((TextView) answered.findViewById(R.id.tv_reply)).getText().toString());

		rows.performItemClick(null, 0, 0);
		FeedbackDetailsActivity open = Robolectric.buildActivity(FeedbackDetailsActivity.class,
				shadowOf(record).getNextStartedActivity()).setup().get();
		assertTrue(TestSupport.idleUntil(() -> open.findViewById(R.id.ll_all).getVisibility() == View.VISIBLE, 10000));
		assertEquals("字体可以再大些", ((TextView) open.findViewById(R.id.tv_content)).getText().toString());
		// The unanswered feedback hides the reply block entirely.
		assertEquals(View.GONE, open.findViewById(R.id.ll_reply).getVisibility());
	}

	@Test
	public void surveyOpensOnlyWhenTheVersionInfoOffersOne() throws Exception {
		TianjiServer server = TestSupport.server();
		TestSupport.touristLogin();
		// With no cached version info offering a survey, the survey entry is hidden.
		assertEquals(View.GONE, open().findViewById(R.id.sd_investigate).getVisibility());

		String survey = server.url() + "wap/survey.do";
		// Caches a version response whose feed_back names an image and an H5 URL; a screen opened
		// after this shows the entry, and a click on it opens the survey page loading h5Url.
		ACache.get(ctx).put("Version", "{\"status\":\"true\",\"result\":{\"feed_back\":{\"imgUrl\":\"" + server.url()
				+ "wap/survey.png\",\"h5Url\":\"" + survey + "\"}}}");
		FeedbackActivity a = open();
		a.findViewById(R.id.sd_investigate).performClick();
		Intent started = shadowOf(a).getNextStartedActivity();
		FeedbackInvestigateActivity page = Robolectric.buildActivity(FeedbackInvestigateActivity.class, started)
				.setup().get();
		assertEquals(survey, shadowOf((android.webkit.WebView) page.findViewById(R.id.wv_investigate))
				.getLastLoadedUrl());
	}
}
