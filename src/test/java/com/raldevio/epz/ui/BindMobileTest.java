package com.raldevio.epz.ui;

import static com.raldevio.epz.ui.AccountSteps.click;
import static com.raldevio.epz.ui.AccountSteps.next;
import static com.raldevio.epz.ui.AccountSteps.toast;
import static com.raldevio.epz.ui.AccountSteps.type;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.raldevio.epz.R;
import com.raldevio.epz.TestApp;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A member whose account has no mobile binds one after logging in, then reaches its home. */
@RunWith(RobolectricTestRunner.class)
public class BindMobileTest {

	@Test
	public void aMobileAnotherMemberHoldsGetsNoCodeAFreeOneIsBoundAndTheOwnerHomeOpens() throws Exception {
		String account = TestApp.register("10", "secret6");
		Map<String, Object> member = TestApp.backend().table("member").first("account", account);
		member.put("mobile", "");
		LoginDialog login = Robolectric.buildActivity(LoginDialog.class).setup().get();
		click(login, R.id.login_choose_btn_owner);
		type(login, R.id.login_account, account);
		type(login, R.id.login_password, "secret6");
		click(login, R.id.login_btn_login);
		Activity screen = next(login);
		assertEquals(BindMobile.class, screen.getClass());
		assertEquals(login.getString(R.string.msg_login_success), toast());

		type(screen, R.id.bind_mobile, TestApp.register("40", "secret6"));
		click(screen, R.id.bind_btn_verify);
		assertEquals(screen.getString(R.string.msg_reg_submit_fail) + "该手机号已注册", toast());
		String mobile = AccountSteps.newMobile();
		type(screen, R.id.bind_mobile, mobile);
		click(screen, R.id.bind_btn_verify);
		type(screen, R.id.bind_verify_code, AccountSteps.smsCode(mobile));
		click(screen, R.id.bind_btn_submit);
		assertEquals(OwnerMainActivity.class, next(screen).getClass());
		assertEquals(mobile, member.get("mobile"));
		assertEquals(mobile + " " + member.get("id"), TestApp.app().getLoginInfo().getMobile() + " " + TestApp.app().getLoginUid());
	}
}
