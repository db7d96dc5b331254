/*
 * Robolectric tests for reading news: the hot list's rows and banner, the article detail reached
 * by row or by VIEW link, comments written through CommentDialogActivity, picture sets, font size,
 * and the not-interested feedback. Static helpers here are also used by NewsPagesTest. They locate
 * rows and views by scrolling lists and walking view trees, log in a fresh member, and open an
 * article with its page reported as loaded. Tests move between screens by building each next
 * activity from the intent the previous one recorded.
 */
package com.valvozo.wentianji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.support.v4.view.ViewPager;

import com.valvozo.wentianji.bean.account.AccessToken;
import com.valvozo.wentianji.bean.news.News;
import com.valvozo.wentianji.fragment.NewsCircleItemFragment;
import com.valvozo.wentianji.model.base.TianjiModelFactory;
import com.valvozo.wentianji.sharedpreferences.AccessTokenKeeper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import server.Store;

@RunWith(RobolectricTestRunner.class)
public class NewsReadingTest {

	/** The row of the hot list whose title view (id) shows the title. */
	static View row(ListView lv, int id, String title) {
		// Only rows on screen exist as child views, so the list is scrolled two positions at a
		// time, and the main looper is idled to lay out each stop before the visible children are
		// searched. A row counts only if it is a child at one of these stops. Null means no match,
		// which callers use both to wait for a row to appear and to assert that it is gone.
		for (int p = 0; p < lv.getCount(); p += 2) {
			lv.setSelection(p);
			shadowOf(android.os.Looper.getMainLooper()).idle();
			for (int i = 0; i < lv.getChildCount(); i++) {
				View t = lv.getChildAt(i).findViewById(id);
				if (t != null && title.equals(((TextView) t).getText().toString())) return lv.getChildAt(i);
			}
		}
		return null;
	}

	/** The next screen the activity started of that class (the main screen also starts its first-run guide). */
	static Intent next(Activity a, Class<?> type) {
		// Consumes started intents in order until one names the class. Every intent passed over is
		// dropped from the queue, and null means none matched.
		for (Intent i = shadowOf(a).getNextStartedActivity(); i != null; i = shadowOf(a).getNextStartedActivity()) {
			if (i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) return i;
		}
		return null;
	}

	static ListView hotList(MainActivity a) throws Exception {
		NewsCircleItemFragment f = HotNewsTabTest.fragment(a, NewsCircleItemFragment.class);
		ListView lv = HotNewsTabTest.list(f);
		// The list counts as loaded once the row for article 1002 appears. Later checks rely on
		// it.
		assertTrue(TestSupport.idleUntil(() -> row(lv, R.id.tv_title1, "央行宣布下调存款准备金率0.5个百分点") != null, 5000));
		return lv;
	}

	@Test
	public void notInterestedRemovesTheRowAndTellsTheServer() throws Exception {
		MainActivity a = HotNewsTabTest.openHotTab("true");
		ListView lv = hotList(a);
		row(lv, R.id.tv_title1, "央行宣布下调存款准备金率0.5个百分点").findViewById(R.id.iv_channel_glide1).performClick();
		// Tapping the row's channel image is expected to show a PopupWindow, which is read back
		// from the application shadow.
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		pop.getContentView().findViewById(R.id.ll_no_interest).performClick();
		TestSupport.idleUntil(() -> false, 500);
		// The row must disappear locally, and the server must record reason 1 for article 1002
		// under the user's uid. The advertisement choice below records reason 3 for 1005.
		assertEquals(null, row(lv, R.id.tv_title1, "央行宣布下调存款准备金率0.5个百分点"));
		AccessToken t = com.valvozo.wentianji.sharedpreferences.AccessTokenKeeper.getAccessToken(a);
		Map<?, ?> deleted = (Map<?, ?>) TestSupport.server().store.news.get("deleted");
		assertTrue(TestSupport.idleUntil(() -> deleted != null && "1".equals(((Map<?, ?>) deleted.get(t.getUid())).get("1002")), 3000));
		// a video row has its feedback button too
		row(lv, R.id.tv_title4, "视频：新能源汽车工厂探访").findViewById(R.id.iv_channel_glide4).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_advertisement).performClick();
		assertTrue(TestSupport.idleUntil(() -> "3".equals(((Map<?, ?>) deleted.get(t.getUid())).get("1005")), 3000));
		assertEquals(null, row(lv, R.id.tv_title4, "视频：新能源汽车工厂探访"));
	}

	/** A registered (not guest) reader, logged in on this device. */
	static AccessToken member() throws Exception {
		// Each call creates a new account in the server store with a tianji login and writes a
		// matching logged-in token to the app's preferences. Screens opened afterwards therefore
		// act as this member.
		Store.Account acc = TestSupport.server().store.newAccount();
		acc.loginType = "tianji";
		acc.userName = "读者" + acc.uid;
		AccessToken t = new AccessToken();
		t.setUid(acc.uid);
		t.setToken(acc.token);
		t.setLogintype("tianji");
		t.setLoggedIn(true);
		AccessTokenKeeper.writeAccessToken(RuntimeEnvironment.getApplication(), t);
		return t;
	}

	/**
	 * Collects every view of the type in depth-first pre-order, the root included. The order
	 * follows child indices, which callers rely on when they take get(0) or get(1).
	 */
	static <T extends View> List<T> find(View root, Class<T> type) {
		List<T> out = new ArrayList<>();
		if (type.isInstance(root)) out.add(type.cast(root));
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(find(((ViewGroup) root).getChildAt(i), type));
		}
		return out;
	}

	/** The article opened by the app's VIEW link, its page loaded. */
	static NewsDetailActivity openLink(String newsId) throws Exception {
		NewsDetailActivity d = Robolectric.buildActivity(NewsDetailActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse("wentianji://newsdetail?news_id=" + newsId))).setup().get();
		assertTrue(TestSupport.idleUntil(() -> !find(d.getWindow().getDecorView(), WebView.class).isEmpty(), 5000));
		WebView web = find(d.getWindow().getDecorView(), WebView.class).get(0);
		// Robolectric's WebView does not run pages, so progress 100 is reported to the chrome
		// client by hand, letting code that waits for the page go on.
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		return d;
	}

	/** The comment's row, after the menu's comment button scrolled the list to the comments. */
	static View comment(Activity d, String text) {
		// The menu's comment button is tapped only on NewsDetailActivity. Other screens, such as
		// PictureCommentsActivity, are searched as they are.
		if (d instanceof NewsDetailActivity) d.findViewById(R.id.ll_comment).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		for (TextView t : find(d.getWindow().getDecorView(), TextView.class)) {
			// The returned row is the title view's direct parent, so callers can reach siblings
			// such as iv_like.
			if (t.getId() == R.id.tv_comment_title && text.equals(t.getText().toString())) return (View) t.getParent();
		}
		return null;
	}

	@Test
	public void viewLinkOpensTheArticleWithCommentsThatCanBeLiked() throws Exception {
		AccessToken t = member();
		NewsDetailActivity d = openLink("1002");
		WebView web = find(d.getWindow().getDecorView(), WebView.class).get(0);
		// The loaded URL is the article id plus fixed from, chanelCode and version parameters,
		// followed by the member's uid.
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("wap/news/detail?id=1002&from=hotNews&chanelCode=tuijian&version=1.0&uid=" + t.getUid()));
		assertTrue(TestSupport.idleUntil(() -> comment(d, "利好，明天看涨") != null, 5000));
		comment(d, "利好，明天看涨").findViewById(R.id.iv_like).performClick();
		Map<?, ?> ups = (Map<?, ?>) TestSupport.server().store.news.get("commentUps");
		// Likes of comment c1 are stored as a set of uids. Icon level 1 then marks the comment as
		// liked.
		assertTrue(TestSupport.idleUntil(() -> ups != null && ((Set<?>) ups.get("c1")).contains(t.getUid()), 5000));
		assertEquals(1, ((ImageView) comment(d, "利好，明天看涨").findViewById(R.id.iv_like)).getDrawable().getLevel());
	}

	@Test
	public void aCommentIsWrittenThroughTheDialog() throws Exception {
		member();
		NewsDetailActivity d = openLink("2002");
		// Article 2002 has no comments, so the empty-state view shows, and tapping it opens the
		// comment dialog.
		assertTrue(TestSupport.idleUntil(() -> d.findViewById(R.id.tv_no_comment).isShown(), 5000));
		d.findViewById(R.id.tv_no_comment).performClick();
		Intent ask = shadowOf(d).getNextStartedActivity();
		CommentDialogActivity c = Robolectric.buildActivity(CommentDialogActivity.class, ask).setup().get();
		// Send stays unclickable until text is typed.
		assertFalse(c.findViewById(R.id.tv_send).isClickable());
		((EditText) c.findViewById(R.id.et_comment)).setText("稳住汇率");
		c.findViewById(R.id.tv_send).performClick();
		// The dialog's result is delivered to the detail screen by hand, and the new comment must
		// then appear in its list.
		shadowOf(d).receiveResult(ask, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
		assertTrue(TestSupport.idleUntil(() -> comment(d, "稳住汇率") != null, 5000));
	}

	@Test
	public void aGuestIsSentToLogInBeforeCommenting() throws Exception {
		TestSupport.touristLogin();
		CommentDialogActivity c = Robolectric.buildActivity(CommentDialogActivity.class).setup().get();
		((EditText) c.findViewById(R.id.et_comment)).setText("  ");
		// Whitespace alone keeps send disabled, just as an empty field does.
		assertFalse(c.findViewById(R.id.tv_send).isClickable());
		((EditText) c.findViewById(R.id.et_comment)).setText("说两句");
		c.findViewById(R.id.tv_send).performClick();
		// A guest is sent to LoginActivity, and the dialog itself stays open.
		assertEquals(LoginActivity.class.getName(), shadowOf(c).getNextStartedActivity().getComponent().getClassName());
		assertFalse(c.isFinishing());
	}

	@Test
	public void rowOpensTheArticleInItsWebView() throws Exception {
		MainActivity a = HotNewsTabTest.openHotTab("true");
		ListView lv = hotList(a);
		View r = row(lv, R.id.tv_title1, "央行宣布下调存款准备金率0.5个百分点");
		int pos = lv.getPositionForView(r);
		lv.performItemClick(r, pos, lv.getItemIdAtPosition(pos));
		TestSupport.idleUntil(() -> false, 300);
		Intent intent = next(a, NewsDetailActivity.class);
		News news = intent.getParcelableExtra("news");
		assertEquals("1002", news.getId());
		NewsDetailActivity d = Robolectric.buildActivity(NewsDetailActivity.class, intent).setup().get();
		TestSupport.idleUntil(() -> false, 500);
		WebView web = find(d.getWindow().getDecorView(), WebView.class).get(0);
		// The News parcel's detail URL has empty version= and uid= values. The screen fills in 1.0
		// and the logged-in uid, for example uid=42 turns uid= into uid=42.
		assertEquals(news.getDetailUrl().replace("version=", "version=1.0").replace("uid=", "uid=" + AccessTokenKeeper.getAccessToken(d).getUid()),
				shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void pictureSetPagesWithCaptionsAndTakesComments() throws Exception {
		MainActivity a = HotNewsTabTest.openHotTab("true");
		ListView lv = hotList(a);
		View r = row(lv, R.id.tv_title3, "图集：春日里的城市公园");
		lv.performItemClick(r, lv.getPositionForView(r), 0);
		TestSupport.idleUntil(() -> false, 300);
		Intent intent = next(a, PictureNewsActivity.class);
		PictureNewsActivity p = Robolectric.buildActivity(PictureNewsActivity.class, intent).setup().get();
		// The counter reads 1/3, built from tv_current plus tv_amount, followed by the first
		// caption.
		assertEquals("1/3 清晨的湖面", text(p, R.id.tv_current) + text(p, R.id.tv_amount) + " " + text(p, R.id.tv_content));
		assertTrue(TestSupport.idleUntil(() -> "2".equals(text(p, R.id.tv_comment_count)), 5000));
		((ViewPager) p.findViewById(R.id.view_pager)).setCurrentItem(1);
		// After paging to index 1, only tv_current is checked, and it reads 2/.
		assertEquals("2/ 盛开的樱花", text(p, R.id.tv_current) + " " + text(p, R.id.tv_content));
		p.findViewById(R.id.ll_comment).performClick();
		PictureCommentsActivity c = Robolectric.buildActivity(PictureCommentsActivity.class, shadowOf(p).getNextStartedActivity()).setup().get();
		assertTrue(TestSupport.idleUntil(() -> comment(c, "第二张最好看") != null, 5000));
		// Focusing the comment field, not tapping it, is what starts CommentDialogActivity here.
		c.findViewById(R.id.et_comment).requestFocus();
		Intent ask = shadowOf(c).getNextStartedActivity();
		assertEquals(CommentDialogActivity.class.getName(), ask.getComponent().getClassName());
		// The dialog's result is given as RESULT_OK with a msg extra, and the comments screen must
		// then list it.
		shadowOf(c).receiveResult(ask, Activity.RESULT_OK, new Intent().putExtra("msg", "樱花开得正好"));
		assertTrue(TestSupport.idleUntil(() -> comment(c, "樱花开得正好") != null, 5000));
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void articleAppliesTheFontSizeAndItsWholeSwitchReachesTheList() throws Exception {
		MainActivity a = HotNewsTabTest.openHotTab("true");
		// Font setting 3 is saved before the article opens. The WebView then shows it as a text
		// zoom of 150.
		TianjiModelFactory.getFontSettingModelProxy(a).saveSetting(a, "3");
		ListView lv = hotList(a);
		View r = row(lv, R.id.tv_title1, "央行宣布下调存款准备金率0.5个百分点");
		lv.performItemClick(r, lv.getPositionForView(r), 0);
		TestSupport.idleUntil(() -> false, 300);
		NewsDetailActivity d = Robolectric.buildActivity(NewsDetailActivity.class, next(a, NewsDetailActivity.class)).setup().get();
		assertEquals(150, find(d.getWindow().getDecorView(), WebView.class).get(0).getSettings().getTextZoom());
		d.findViewById(R.id.ll_fontsize).performClick(); // the font panel's button shows it open
		assertEquals(1, ((ImageView) d.findViewById(R.id.iv_fontsize)).getDrawable().getLevel());
		d.findViewById(R.id.ll_whole).performClick();
		View whole = d.findViewById(R.id.swch_whole);
		// The whole-article switch is toggled by a synthetic ACTION_UP at (0,0). The hot list,
		// still alive in this test, then opens the source page for the same row.
		whole.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		// the article switch is off now: a row opens the source page
		lv.performItemClick(r, lv.getPositionForView(r), 0);
		TestSupport.idleUntil(() -> false, 300);
		assertNotNull(next(a, NewsSourceActivity.class));
	}

	@Test
	public void bannerOpensItsArticleAndTheAdItsPage() throws Exception {
		MainActivity a = HotNewsTabTest.openHotTab("true");
		ListView lv = hotList(a);
		lv.setSelection(0);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// The banner sits in the list's parent, not in the list. Its children carry their page
		// index as an Integer tag: index 0 is an article and index 2 an ad.
		ViewGroup banner = (ViewGroup) ((View) lv.getParent()).findViewById(R.id.vp_banner_view);
		for (int i = 0; i < banner.getChildCount(); i++) {
			if (Integer.valueOf(0).equals(banner.getChildAt(i).getTag())) banner.getChildAt(i).performClick();
		}
		Intent intent = next(a, NewsDetailActivity.class);
		// A banner tap marks the intent with isBanner, which a row tap does not need.
		assertTrue(intent.getBooleanExtra("isBanner", false));
		NewsDetailActivity d = Robolectric.buildActivity(NewsDetailActivity.class, intent).setup().get();
		assertTrue(shadowOf(find(d.getWindow().getDecorView(), WebView.class).get(0)).getLastLoadedUrl().contains("wap/news/detail?id=1002&"));
		for (int i = 0; i < banner.getChildCount(); i++) {
			if (Integer.valueOf(2).equals(banner.getChildAt(i).getTag())) banner.getChildAt(i).performClick();
		}
		assertNotNull(next(a, AdviertisementActivity.class));
	}
}
