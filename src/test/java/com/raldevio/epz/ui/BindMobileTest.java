package com.raldevio.epz.ui;

import static com.raldevio.epz.ui.AccountSteps.click;
import static com.raldevio.epz.ui.AccountSteps.next;
import static com.raldevio.epz.ui.AccountSteps.toast;
import static com.raldevio.epz.ui.AccountSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.raldevio.epz.R;
import com.raldevio.epz.TestApp;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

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

	@Test
	public void aRefusedBindAfterTheCountdownLetsTheMemberAskAgainAndClosingReleasesTheSmsReceiver() throws Exception {
		ActivityController<BindMobile> bind = Robolectric.buildActivity(BindMobile.class,
				new Intent(TestApp.app(), BindMobile.class).putExtra("User", AccountSteps.logIn("10"))).setup();
		BindMobile screen = bind.get();
		String mobile = AccountSteps.newMobile();
		type(screen, R.id.bind_mobile, mobile);
		click(screen, R.id.bind_btn_verify);
		AccountSteps.smsCode(mobile);
		assertEquals(screen.getString(R.string.msg_reg_verify_get), toast());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61)); // 倒计时结束
		type(screen, R.id.bind_verify_code, "000000");
		click(screen, R.id.bind_btn_submit);
		assertEquals(screen.getString(R.string.msg_reg_submit_fail) + "验证码不正确", toast());
		assertTrue(screen.findViewById(R.id.bind_btn_verify).isClickable());

		bind.destroy();
		assertTrue(shadowOf(TestApp.app()).getRegisteredReceivers().stream()
				.noneMatch(w -> w.broadcastReceiver instanceof BindMobile.SmsReceiver));
	}
}
