package com.valvozo.wentianji;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import server.AccountRoutes;
import server.Store;

/** Test helpers of the account area: accounts made on the server stand-in, and login through the login screen. */
final class Accounts {
	private static int next = 0;

	private Accounts() {
	}

	/** A phone number no account on the stand-in has yet. */
	static String newPhone() throws Exception {
		Store store = TestSupport.server().store;
		String phone;
		do {
			phone = String.format("1390000%04d", ++next);
		} while (store.findByLoginname(phone) != null);
		return phone;
	}

	/** A registered account (plain password) with the given collected items, made on the stand-in. */
	@SafeVarargs
	static Store.Account create(String phone, String password, Map<String, Object>... collections) throws Exception {
		Store store = TestSupport.server().store;
		Store.Account a = store.newAccount();
		a.loginType = "tianji";
		a.loginname = phone;
		a.password = Store.md5(password);
		a.userName = "用户" + phone.substring(7);
		for (Map<String, Object> c : collections) {
			AccountRoutes.addCollection(store, a.uid, c);
		}
		return a;
	}

	/** The login screen as the "my" tab opens it. */
	static LoginActivity openLogin(Intent intent) {
		return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
	}

	static Intent loginIntent() {
		return new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class);
	}

	/** Types phone and password into the login screen and submits. */
	static void submit(LoginActivity login, String phone, String password) {
		((EditText) login.findViewById(R.id.et_phone_num)).setText(phone);
		((EditText) login.findViewById(R.id.et_password)).setText(password);
		login.findViewById(R.id.btn_submit).performClick();
	}

	/** Logs in through the login screen and waits until it closes. */
	static void login(String phone, String password) throws Exception {
		TestSupport.server();
		LoginActivity login = openLogin(loginIntent());
		submit(login, phone, password);
		assertTrue(TestSupport.idleUntil(login::isFinishing, 10000));
	}
}
