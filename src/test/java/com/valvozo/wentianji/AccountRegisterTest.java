/*
 * Robolectric tests for registration and password recovery, both reached from the login screen.
 * getVcode requests a code and reads back from the server store the code that was issued, so tests
 * can type the real one. startFrom records the intent the login screen started, so the child
 * screen's result can later be delivered with receiveResult. The tests then check how the login
 * screen reacts and what AccessTokenKeeper holds.
 */
package com.valvozo.wentianji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.valvozo.wentianji.bean.account.AccessToken;
import com.valvozo.wentianji.sharedpreferences.AccessTokenKeeper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.AccountRoutes;

@RunWith(RobolectricTestRunner.class)
public class AccountRegisterTest {
	/**
	 * The last intent startFrom captured. receiveResult needs it to match the login screen's
	 * pending request.
	 */
	private Intent started;

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Types the phone, asks for a code and waits for the toast; the code the stand-in sent, or null. */
	private static String getVcode(Activity a, String phone, String toast) throws Exception {
		type(a, R.id.et_phone_num, phone);
		a.findViewById(R.id.btn_get_vcode).performClick();
		// Fails the test if the expected toast does not appear within 10 s, so a wrong message is
		// caught here.
		assertTrue(TestSupport.idleUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()), 10000));
		return AccountRoutes.vcode(TestSupport.server().store, phone);
	}

	/** The screen the login screen starts with the given button, as it starts it. */
	private <T extends Activity> T startFrom(LoginActivity login, int button, Class<T> screen) {
		login.findViewById(button).performClick();
		started = shadowOf(login).getNextStartedActivity();
		// Checks that the button opens the expected screen, then builds that screen from the same
		// intent so any extras the login screen added reach it.
		assertEquals(screen.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(screen, started).setup().get();
	}

	@Test
	public void registerWithAVerificationCodeLogsInAtOnce() throws Exception {
		TestSupport.touristLogin();
		LoginActivity login = Accounts.openLogin(Accounts.loginIntent());
		RegisterActivity reg = startFrom(login, R.id.tv_go_register, RegisterActivity.class);
		String phone = Accounts.newPhone();
		String code = getVcode(reg, phone, "验证码已发送，请注意查收");
		type(reg, R.id.et_nickname, "新用户");
		type(reg, R.id.et_vcode, code);
		type(reg, R.id.et_password, "newpass1");
		reg.findViewById(R.id.btn_register).performClick();
		assertTrue(TestSupport.idleUntil(reg::isFinishing, 10000));
		// Registration returns no data. The login screen is expected to close with RESULT_OK
		// because registering already logged the user in.
		shadowOf(login).receiveResult(started, shadowOf(reg).getResultCode(), null);
		assertTrue(login.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		AccessToken token = AccessTokenKeeper.getAccessToken(reg);
		assertTrue(token.isLoggedIn());
		assertEquals("新用户", token.getNickname());
		assertEquals(phone, token.getLoginname());
	}

	@Test
	public void registerRefusesAKnownPhoneAndAWrongCode() throws Exception {
		TestSupport.touristLogin();
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class)).setup().get();
		// A seeded, already-registered number is refused with its toast, and the returned code is
		// ignored.
		getVcode(reg, "13800000001", "该手机号已注册");
		String phone = Accounts.newPhone();
		String code = getVcode(reg, phone, "验证码已发送，请注意查收");
		type(reg, R.id.et_nickname, "新用户");
		// Types a code that differs from the issued one: 111111 if the issued code is 000000,
		// otherwise 000000.
		type(reg, R.id.et_vcode, code.equals("000000") ? "111111" : "000000");
		type(reg, R.id.et_password, "newpass1");
		reg.findViewById(R.id.btn_register).performClick();
		assertTrue(TestSupport.idleUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertFalse(reg.isFinishing());
		// The refused registration left no account under that phone.
		assertEquals(null, TestSupport.server().store.findByLoginname(phone));
	}

	@Test
	public void findPasswordSetsANewOneAndFillsThePhoneIntoTheLoginScreen() throws Exception {
		TestSupport.touristLogin();
		String phone = Accounts.newPhone();
		Accounts.create(phone, "oldpass1");
		LoginActivity login = Accounts.openLogin(Accounts.loginIntent());
		FindPasswordActivity find = startFrom(login, R.id.tv_go_find_password, FindPasswordActivity.class);
		// A fresh number with no account is refused with the not-registered toast.
		getVcode(find, Accounts.newPhone(), "该手机号未注册");
		String code = getVcode(find, phone, "验证码已发送，请注意查收");
		type(find, R.id.et_vcode, code);
		type(find, R.id.et_password, "newpass2");
		find.findViewById(R.id.btn_submit).performClick();
		assertTrue(TestSupport.idleUntil(find::isFinishing, 10000));
		// The recovery screen's result intent carries the phone number, which the login screen
		// fills in.
		shadowOf(login).receiveResult(started, shadowOf(find).getResultCode(),
				shadowOf(find).getResultIntent());
		assertEquals(phone, ((EditText) login.findViewById(R.id.et_phone_num)).getText().toString());
		type(login, R.id.et_password, "newpass2");
		login.findViewById(R.id.btn_submit).performClick();
		assertTrue(TestSupport.idleUntil(login::isFinishing, 10000));
		// Logging in with the new password succeeds, which shows the server stored it.
		assertEquals(phone, AccessTokenKeeper.getAccessToken(login).getLoginname());
	}
}
