package com.raldevio.epz.ui;

import static com.raldevio.epz.ui.AccountSteps.click;
import static com.raldevio.epz.ui.AccountSteps.next;
import static com.raldevio.epz.ui.AccountSteps.toast;
import static com.raldevio.epz.ui.AccountSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.raldevio.epz.R;
import com.raldevio.epz.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Logging in with an SMS code instead of the password, and setting a new password there. */
@RunWith(RobolectricTestRunner.class)
public class LoginVerifycodeTest {

	private Activity codeLogin(String mobile) throws Exception {
		LoginDialog login = Robolectric.buildActivity(LoginDialog.class).setup().get();
		type(login, R.id.login_account, mobile);
		click(login, R.id.login_btn_verifycodeLogin);
		Activity screen = TestApp.next(login);
		assertEquals(mobile, AccountSteps.text(screen, R.id.login_verifycode_tv_phone));
		click(screen, R.id.login_verifycode_btn_getVerifycode);
		assertEquals(screen.getString(R.string.msg_reg_verify_get), toast());
		return screen;
	}

	@Test
	public void theCodeLogsInAndANewPasswordSetThereReplacesTheOld() throws Exception {
		String mobile = TestApp.register("30", "secret6");
		Activity screen = codeLogin(mobile);
		type(screen, R.id.login_verifycode_tv_code, TestApp.backend().smsCode(mobile));
		click(screen, R.id.login_verifycode_btn_login);
		assertEquals(screen.getString(R.string.msg_login_success), toast());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.login_verifycode_table_loginSuccess).getVisibility());
		assertEquals(mobile, TestApp.app().getLoginInfo().getMobile());
		assertEquals("30", TestApp.app().getLoginInfo().getMemType());

		type(screen, R.id.login_verifycode_tv_newPassword, "newpass8");
		click(screen, R.id.login_verifycode_btn_resetPassword);
		assertEquals(LogisticsMainActivity.class, next(screen).getClass());
		assertEquals("newpass8", TestApp.backend().table("member").first("mobile", mobile).get("pwd"));
		assertEquals("newpass8", TestApp.app().getLoginInfo().getPwd());
		assertTrue(TestApp.app().loginVerify(mobile, "newpass8", "30").getValidate().OK());
		assertFalse(TestApp.app().loginVerify(mobile, "secret6", "30").getValidate().OK());
	}

	@Test
	public void aWrongCodeIsRefusedByTheBackend() throws Exception {
		String mobile = TestApp.register("40", "secret6");
		Activity screen = codeLogin(mobile);
		type(screen, R.id.login_verifycode_tv_code, "000000".equals(TestApp.backend().smsCode(mobile)) ? "111111" : "000000");
		click(screen, R.id.login_verifycode_btn_login);
		assertEquals("验证码不正确", toast());
		assertEquals(View.GONE, screen.findViewById(R.id.login_verifycode_table_loginSuccess).getVisibility());
	}
}
