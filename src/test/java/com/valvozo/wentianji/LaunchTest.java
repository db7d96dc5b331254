/*
 * Follows the launch flow as the system would: it resolves the launcher activity from the
 * manifest, builds it, and keeps building whichever activity the current one starts until
 * MainActivity appears, recording the path. runUntil moves the main looper's clock in 50 ms steps
 * while real time passes, so delayed messages and background threads both progress. nextStarted
 * presses the guide's button before asking which activity was started. The test then checks the
 * token and the server's records, lays the decor view out at 480x800, and prints and draws what is
 * visible.
 */
package com.valvozo.wentianji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvozo.wentianji.bean.account.AccessToken;
import com.valvozo.wentianji.sharedpreferences.AccessTokenKeeper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.StartRoutes;
import server.TianjiServer;

/**
 * The start: the server stand-in up, StartActivity launched through the manifest's launcher intent, followed
 * (guide included on a first run) to the main screen, whose texts are printed and drawn to target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest {

	@Test
	public void firstRunReachesTheMainScreenThroughTheGuide() throws Exception {
		TianjiServer server = TestSupport.server();
		Application app = RuntimeEnvironment.getApplication();
		// setPackage restricts resolution to this app's own launcher entry.
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		ResolveInfo info = app.getPackageManager().resolveActivity(launch, 0);
		Activity activity = start(Class.forName(info.activityInfo.name), launch);
		List<String> path = new ArrayList<>();
		while (!(activity instanceof MainActivity)) {
			path.add(activity.getClass().getSimpleName());
			final Activity current = activity;
			final Intent[] next = new Intent[1];
			// A one-element array because the lambda may only capture effectively final locals;
			// the condition both fetches and tests the next intent, and after 15 s without one the
			// message shows the path so far.
			assertTrue("stuck on " + path, runUntil(() -> (next[0] = nextStarted(app, current)) != null, 15000));
			activity = start(Class.forName(next[0].getComponent().getClassName()), next[0]);
		}
		// Three more seconds so the main screen's startup requests reach the server before its
		// state is checked.
		runUntil(() -> false, 3000);
		System.out.println("Path: " + path + " -> MainActivity");

		AccessToken token = AccessTokenKeeper.getAccessToken(activity);
		assertNotNull(token);
		assertNotNull(server.store.account(token.getUid()));
		// The server's appStart records must include one carrying this uid.
		assertTrue(StartRoutes.list(server.store.start, "appStart").stream().anyMatch(m -> token.getUid().equals(m.get("uid"))));
		// Every activity before MainActivity is recorded, so a first run shows the start screen
		// followed by the guide.
		assertEquals("[StartActivity, GuideActivity]", path.toString());

		View root = activity.getWindow().getDecorView();
		// Exact 480x800 specs give real sizes to lay out and draw; collectTexts uses the same 480
		// width.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		List<String> texts = new ArrayList<>();
		collectTexts(root, 0, texts);
		System.out.println("Main screen texts:");
		for (String t : texts) {
			System.out.println("  " + t);
		}
		Bitmap bm = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bm));
		try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
			bm.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The three tab labels must be among the texts found on screen.
		assertTrue(texts.toString(), texts.containsAll(List.of("主题", "策略", "我的")));
	}

	@Test
	public void guideSurvivesBeingRecreated() {
		// recreate() destroys and rebuilds the activity, so the pages must be restored; the page
		// is found by FragmentPagerAdapter's tag "android:switcher:<pager id>:<position>".
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().recreate().get();
		ViewPager pager = guide.findViewById(R.id.vp_guide);
		View page = guide.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_guide + ":0").getView();
		assertNotNull(((ImageView) page.findViewById(R.id.iv_guide)).getDrawable());
		page.findViewById(R.id.btn_go_next).performClick();
		assertEquals(1, pager.getCurrentItem());
	}

	/** Runs the main looper with its clock moving on (delayed messages too) while background threads work. */
	static boolean runUntil(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
		// Thread.sleep gives background threads real time, while idleFor advances the looper's
		// clock; the condition is checked once more after the deadline.
		for (long end = System.currentTimeMillis() + timeoutMs; System.currentTimeMillis() < end; Thread.sleep(10)) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.getAsBoolean()) {
				return true;
			}
		}
		return condition.getAsBoolean();
	}

	private static Activity start(Class<?> cls, Intent intent) {
		return Robolectric.buildActivity(cls.asSubclass(Activity.class), intent).setup().get();
	}

	/** The next activity started; on the guide, the user first taps the current page's button. */
	private static Intent nextStarted(Application app, Activity current) {
		if (current instanceof GuideActivity) {
			ViewPager pager = current.findViewById(R.id.vp_guide);
			// If the fragment returned has no view yet, no tap is made and a later pass tries
			// again.
			View page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
			if (page != null) {
				page.findViewById(R.id.btn_go_next).performClick();
			}
		}
		// The application shadow collects starts from every activity; each call consumes one
		// intent, or returns null when none is queued.
		return shadowOf(app).getNextStartedActivity();
	}

	/** Texts of the visible TextViews that lie on the screen (x within 0..480), in order. */
	private static void collectTexts(View v, int x, List<String> into) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// x sums the left offsets, and children get the parent's scrollX subtracted: in a pager
		// scrolled to 480, the second page at left 480 gets x 0 and is kept, while the first gets
		// -480 and, being 480 wide, ends at 0 and is dropped.
		x += v.getLeft();
		if (v instanceof TextView && ((TextView) v).getText().length() > 0 && x < 480 && x + v.getWidth() > 0) {
			into.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collectTexts(((ViewGroup) v).getChildAt(i), x - v.getScrollX(), into);
			}
		}
	}
}
