package com.raldevio.epz.ui;

import static com.raldevio.epz.ui.AccountSteps.click;
import static com.raldevio.epz.ui.AccountSteps.next;
import static com.raldevio.epz.ui.AccountSteps.toast;
import static com.raldevio.epz.ui.AccountSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.raldevio.epz.R;
import com.raldevio.epz.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Forgot password: a code to the mobile, a new password; then only the new one logs in. */
@RunWith(RobolectricTestRunner.class)
public class GetPasswordTest {

	private LoginDialog login(String account, String pwd) {
		LoginDialog login = Robolectric.buildActivity(LoginDialog.class).setup().get();
		click(login, R.id.login_choose_btn_driver);
		type(login, R.id.login_account, account);
		type(login, R.id.login_password, pwd);
		return login;
	}

	/** Opens the screen from the login's "forgot" link with the typed mobile and asks for a code. */
	private Activity getPassword(String mobile) throws Exception {
		LoginDialog login = login(mobile, "");
		click(login, R.id.login_btn_forgot);
		Activity screen = TestApp.next(login);
		assertEquals(mobile, AccountSteps.text(screen, R.id.getPassword_account));
		click(screen, R.id.get_password_btn_getconfirm);
		assertEquals(screen.getString(R.string.msg_reg_verify_get), toast());
		return screen;
	}

	@Test
	public void aNewPasswordSetWithTheCodeReplacesTheOld() throws Exception {
		String mobile = TestApp.register("40", "secret6");
		Activity screen = getPassword(mobile);
		type(screen, R.id.getPassword_confirm, TestApp.backend().smsCode(mobile));
		type(screen, R.id.getPassword_newpassword, "newpass8");
		click(screen, R.id.getPassword_btn_submit);
		assertEquals(screen.getString(R.string.msg_change_password_reg_submit_successful), toast());
		assertTrue(screen.isFinishing());

		LoginDialog old = login(mobile, "secret6");
		click(old, R.id.login_btn_login);
		assertEquals("用户名或密码错误", toast());
		LoginDialog fresh = login(mobile, "newpass8");
		click(fresh, R.id.login_btn_login);
		assertEquals(DriverMainActivity.class, next(fresh).getClass());
	}

	@Test
	public void aShortPasswordAWrongCodeAndAnUnknownMobileAreRefused() throws Exception {
		String mobile = TestApp.register("10", "secret6");
		Activity screen = getPassword(mobile);
		type(screen, R.id.getPassword_newpassword, "abc");
		type(screen, R.id.getPassword_confirm, "123456");
		click(screen, R.id.getPassword_btn_submit);
		assertEquals(screen.getString(R.string.msg_reg_pwd_error), toast());

		type(screen, R.id.getPassword_newpassword, "newpass8");
		type(screen, R.id.getPassword_confirm, "000000".equals(TestApp.backend().smsCode(mobile)) ? "111111" : "000000");
		click(screen, R.id.getPassword_btn_submit);
		assertEquals(screen.getString(R.string.msg_reg_submit_fail) + "验证码不正确", toast());

		String unknown = AccountSteps.newMobile();
		screen = getPassword(unknown);
		type(screen, R.id.getPassword_confirm, TestApp.backend().smsCode(unknown));
		type(screen, R.id.getPassword_newpassword, "newpass8");
		click(screen, R.id.getPassword_btn_submit);
		assertEquals(screen.getString(R.string.msg_reg_submit_fail) + "该手机号尚未注册", toast());
		assertFalse(screen.isFinishing());
		assertEquals("secret6", TestApp.backend().table("member").first("mobile", mobile).get("pwd"));
	}
}
