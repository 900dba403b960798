package com.raldevio.epz.ui;

import static com.raldevio.epz.ui.AccountSteps.click;
import static com.raldevio.epz.ui.AccountSteps.next;
import static com.raldevio.epz.ui.AccountSteps.text;
import static com.raldevio.epz.ui.AccountSteps.toast;
import static com.raldevio.epz.ui.AccountSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.raldevio.epz.R;
import com.raldevio.epz.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** From the login screen: logging in with an SMS code (and a new password there), and a forgotten password. */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest {

	private static LoginDialog login(String account, String pwd) {
		LoginDialog login = Robolectric.buildActivity(LoginDialog.class).setup().get();
		type(login, R.id.login_account, account);
		type(login, R.id.login_password, pwd);
		return login;
	}

	/** Opens the screen from the login's button with the typed mobile and asks for a code. */
	private static Activity withCode(String mobile, int button, int field, int getCode) throws Exception {
		LoginDialog login = login(mobile, "");
		click(login, button);
		Activity screen = TestApp.next(login);
		assertEquals(mobile, text(screen, field));
		click(screen, getCode);
		assertEquals(screen.getString(R.string.msg_reg_verify_get), toast());
		return screen;
	}

	private static Activity codeLogin(String mobile) throws Exception {
		return withCode(mobile, R.id.login_btn_verifycodeLogin, R.id.login_verifycode_tv_phone,
				R.id.login_verifycode_btn_getVerifycode);
	}

	private static Activity getPassword(String mobile) throws Exception {
		return withCode(mobile, R.id.login_btn_forgot, R.id.getPassword_account, R.id.get_password_btn_getconfirm);
	}

	@Test
	public void aWrongCodeIsRefusedTheRightOneLogsInAndANewPasswordSetThereReplacesTheOld() throws Exception {
		String mobile = TestApp.register("30", "secret6");
		Activity screen = codeLogin(mobile);
		String code = TestApp.backend().smsCode(mobile);
		type(screen, R.id.login_verifycode_tv_code, "000000".equals(code) ? "111111" : "000000");
		click(screen, R.id.login_verifycode_btn_login);
		assertEquals("验证码不正确", toast());
		assertEquals(View.GONE, screen.findViewById(R.id.login_verifycode_table_loginSuccess).getVisibility());
		type(screen, R.id.login_verifycode_tv_code, code);
		click(screen, R.id.login_verifycode_btn_login);
		assertEquals(screen.getString(R.string.msg_login_success), toast());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.login_verifycode_table_loginSuccess).getVisibility());
		assertEquals(mobile + " 30", TestApp.app().getLoginInfo().getMobile() + " " + TestApp.app().getLoginInfo().getMemType());

		type(screen, R.id.login_verifycode_tv_newPassword, "newpass8");
		click(screen, R.id.login_verifycode_btn_resetPassword);
		assertEquals(LogisticsMainActivity.class, next(screen).getClass());
		assertEquals("newpass8", TestApp.backend().table("member").first("mobile", mobile).get("pwd"));
		assertEquals("newpass8", TestApp.app().getLoginInfo().getPwd());
		assertFalse(TestApp.app().loginVerify(mobile, "secret6", "30").getValidate().OK());
	}

	@Test
	public void aForgottenPasswordIsReplacedWithTheCodeAndOnlyTheNewOneLogsIn() throws Exception {
		String mobile = TestApp.register("40", "secret6");
		Activity screen = getPassword(mobile);
		type(screen, R.id.getPassword_confirm, TestApp.backend().smsCode(mobile));
		type(screen, R.id.getPassword_newpassword, "newpass8");
		click(screen, R.id.getPassword_btn_submit);
		assertEquals(screen.getString(R.string.msg_change_password_reg_submit_successful), toast());
		assertTrue(screen.isFinishing());
		assertNull(TestApp.app().getProperty("user.pwd"));

		click(login(mobile, "secret6"), R.id.login_btn_login);
		assertEquals("用户名或密码错误", toast());
		LoginDialog login = login(mobile, "newpass8");
		click(login, R.id.login_btn_login);
		assertEquals(DriverMainActivity.class, next(login).getClass());
	}

	@Test
	public void aShortNewPasswordAndAnUnknownMobileAreRefused() throws Exception {
		String mobile = AccountSteps.newMobile();
		Activity screen = getPassword(mobile);
		type(screen, R.id.getPassword_confirm, TestApp.backend().smsCode(mobile));
		type(screen, R.id.getPassword_newpassword, "abc");
		click(screen, R.id.getPassword_btn_submit);
		assertEquals(screen.getString(R.string.msg_reg_pwd_error), toast());
		type(screen, R.id.getPassword_newpassword, "newpass8");
		click(screen, R.id.getPassword_btn_submit);
		assertEquals(screen.getString(R.string.msg_reg_submit_fail) + "该手机号尚未注册", toast());
		assertFalse(screen.isFinishing());
	}
}
