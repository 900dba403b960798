package com.raldevio.epz;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.raldevio.epz.ui.LoginDialog;
import com.raldevio.epz.ui.LogisticsMainActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Start: the launcher leads to the login, or to the home of a stored login's member type. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	private Activity startAndMoveOn() {
		Activity start = Robolectric.buildActivity(AppStart.class).setup().get();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		return TestApp.next(start);
	}

	@Test
	public void withNoStoredLoginTheLauncherLeadsToTheLogin() {
		assertEquals(LoginDialog.class, startAndMoveOn().getClass());
	}

	@Test
	public void withAStoredLoginTheLauncherLeadsToThatMembersHome() throws Exception {
		String mobile = TestApp.register("30", "secret6");
		com.raldevio.epz.bean.User user = TestApp.app().loginVerify(mobile, "secret6", "30");
		user.setAccount(mobile);
		user.setPwd("secret6");
		user.setRememberMe(true);
		TestApp.app().saveLoginInfo(user);

		assertEquals(LogisticsMainActivity.class, startAndMoveOn().getClass());
	}
}
