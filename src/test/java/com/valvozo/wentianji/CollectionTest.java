package com.valvozo.wentianji;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.valvozo.wentianji.bean.account.AccessToken;
import com.valvozo.wentianji.sharedpreferences.AccessTokenKeeper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.AccountRoutes;

@RunWith(RobolectricTestRunner.class)
public class CollectionTest {
	@Test
	public void explore() throws Exception {
		TestSupport.touristLogin();
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)).setup().get();
		((EditText) a.findViewById(R.id.et_phone_num)).setText("13800000002");
		((EditText) a.findViewById(R.id.et_password)).setText("tianji456");
		a.findViewById(R.id.btn_submit).performClick();
		TestSupport.idleUntil(a::isFinishing, 10000);
		CollectionActivity c = Robolectric.buildActivity(CollectionActivity.class, new Intent(RuntimeEnvironment.getApplication(), CollectionActivity.class)).setup().get();
		ListView lv = c.findViewById(R.id.lv_collections);
		TestSupport.idleUntil(() -> lv.getAdapter().getCount() > 2, 10000);
		System.out.println("count " + lv.getAdapter().getCount());
		lv.performItemClick(null, 2, 2);
		Intent n = shadowOf(c).getNextStartedActivity();
		ACollectionActivity ac = Robolectric.buildActivity(ACollectionActivity.class, n).setup().get();
		WebView wv = ac.findViewById(R.id.wv_news_detail);
		TestSupport.idleUntil(() -> shadowOf(wv).getLastLoadDataWithBaseURL() != null, 10000);
		System.out.println("web " + (shadowOf(wv).getLastLoadDataWithBaseURL() == null ? null : shadowOf(wv).getLastLoadDataWithBaseURL().data));
		ac.findViewById(R.id.ll_share).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		System.out.println("share dialog " + d + " " + (d == null ? false : d.isShowing()));
		if (d != null) d.dismiss();
		ac.findViewById(R.id.ll_collect).performClick();
		TestSupport.idleUntil(() -> false, 2000);
		System.out.println("server " + AccountRoutes.collections(TestSupport.server().store, AccessTokenKeeper.getAccessToken(c).getUid()).size());
		ac.onBackPressed();
		shadowOf(c).receiveResult(n, shadowOf(ac).getResultCode(), shadowOf(ac).getResultIntent());
		System.out.println("count after " + lv.getAdapter().getCount());
		shadowOf(lv).populateItems();
		lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(1), 1, 1);
		PopupWindow pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		pw.getContentView().findViewById(R.id.ll_delete).performClick();
		TestSupport.idleUntil(() -> false, 2000);
		System.out.println("count after del " + lv.getAdapter().getCount() + " server " + AccountRoutes.collections(TestSupport.server().store, AccessTokenKeeper.getAccessToken(c).getUid()).size() + " dialog " + ShadowDialog.getLatestDialog());
		System.out.println("toast " + ShadowToast.getTextOfLatestToast());
	}
}
