package com.valvozo.wentianji;

import static org.junit.Assert.assertNotNull;

import com.valvozo.wentianji.bean.account.AccessToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
	@Test
	public void guestLoginStoresAToken() throws Exception {
		AccessToken token = TestSupport.touristLogin();
		assertNotNull(token);
		assertNotNull(token.getToken());
	}
}
