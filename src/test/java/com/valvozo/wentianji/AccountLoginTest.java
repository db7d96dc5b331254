package com.valvozo.wentianji;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valvozo.wentianji.bean.account.AccessToken;
import com.valvozo.wentianji.sharedpreferences.AccessTokenKeeper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountLoginTest {
	@Test
	public void explore() throws Exception {
		TestSupport.touristLogin();
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)).setup().get();
		((EditText) a.findViewById(R.id.et_phone_num)).setText("13800000001");
		((EditText) a.findViewById(R.id.et_password)).setText("tianji123");
		a.findViewById(R.id.btn_submit).performClick();
		TestSupport.idleUntil(a::isFinishing, 10000);
		System.out.println("finishing " + a.isFinishing() + " result " + shadowOf(a).getResultCode() + " toast " + ShadowToast.getTextOfLatestToast());
		AccessToken t = AccessTokenKeeper.getAccessToken(a);
		System.out.println(t.getUid() + " " + t.getNickname() + " " + t.isLoggedIn() + " " + t.getLogintype());
	}
}
