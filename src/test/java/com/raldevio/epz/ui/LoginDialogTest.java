package com.raldevio.epz.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.raldevio.epz.R;
import com.raldevio.epz.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Log in with account and password as each member type. */
@RunWith(RobolectricTestRunner.class)
public class LoginDialogTest {

	private LoginDialog login;

	private void logIn(int roleButton, String account, String pwd) throws Exception {
		login = Robolectric.buildActivity(LoginDialog.class).setup().get();
		login.findViewById(roleButton).performClick();
		((EditText) login.findViewById(R.id.login_account)).setText(account);
		((EditText) login.findViewById(R.id.login_password)).setText(pwd);
		login.findViewById(R.id.login_btn_login).performClick();
	}

	private void assertHome(int roleButton, String memType, Class<?> home) throws Exception {
		String mobile = TestApp.register(memType, "secret6");
		logIn(roleButton, mobile, "secret6");
		TestApp.until(() -> shadowOf(login).peekNextStartedActivity() != null);
		final Activity main = TestApp.next(login);
		assertEquals(home, main.getClass());

		main.findViewById(R.id.main_head_usertip).performClick();
		final PopupWindow popup = shadowOf(main.getApplication()).getLatestPopupWindow();
		TestApp.until(() -> ((TextView) popup.getContentView().findViewById(R.id.main_user_tip_username))
				.getText().length() > 0);
		View tip = popup.getContentView();
		assertEquals(mobile, ((TextView) tip.findViewById(R.id.main_user_tip_username)).getText().toString());
		assertEquals("积分：0分", ((TextView) tip.findViewById(R.id.main_user_tip_score)).getText().toString());
	}

	@Test
	public void eachMemberTypeOpensItsOwnHomeShowingAccountAndScore() throws Exception {
		assertHome(R.id.login_choose_btn_driver, "40", DriverMainActivity.class);
		assertHome(R.id.login_choose_btn_owner, "10", OwnerMainActivity.class);
		assertHome(R.id.login_choose_btn_logistics, "30", LogisticsMainActivity.class);
	}

	@Test
	public void thePasswordIsKeptOnlyWhenRememberMeIsTickedAndIsFilledInNextTime() throws Exception {
		String mobile = TestApp.register("40", "secret6");
		logIn(R.id.login_choose_btn_driver, mobile, "secret6");
		TestApp.until(() -> shadowOf(login).getNextStartedActivity() != null);
		assertNull(TestApp.app().getProperty("user.pwd"));

		login = Robolectric.buildActivity(LoginDialog.class).setup().get();
		((EditText) login.findViewById(R.id.login_account)).setText(mobile);
		((EditText) login.findViewById(R.id.login_password)).setText("secret6");
		((CheckBox) login.findViewById(R.id.login_checkbox_rememberMe)).setChecked(true);
		login.findViewById(R.id.login_btn_login).performClick();
		TestApp.until(() -> shadowOf(login).peekNextStartedActivity() != null);
		login = Robolectric.buildActivity(LoginDialog.class).setup().get();
		assertEquals("secret6", ((EditText) login.findViewById(R.id.login_password)).getText().toString());
	}

	@Test
	public void aWrongPasswordShowsTheBackendsMessageAndStays() throws Exception {
		String mobile = TestApp.register("40", "secret6");
		logIn(R.id.login_choose_btn_driver, mobile, "wrong66");
		TestApp.until(() -> ShadowToast.getLatestToast() != null);
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void anEmptyAccountShowsTheCodesMessage() throws Exception {
		logIn(R.id.login_choose_btn_driver, "", "secret6");
		assertEquals(login.getString(R.string.msg_login_email_null), ShadowToast.getTextOfLatestToast());
		assertTrue(login.findViewById(R.id.login_btn_login).isEnabled());
	}
}
