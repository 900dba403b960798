package com.raldevio.epz.ui;

import static com.raldevio.epz.ui.AccountSteps.click;
import static com.raldevio.epz.ui.AccountSteps.next;
import static com.raldevio.epz.ui.AccountSteps.pick;
import static com.raldevio.epz.ui.AccountSteps.text;
import static com.raldevio.epz.ui.AccountSteps.toast;
import static com.raldevio.epz.ui.AccountSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.raldevio.epz.R;
import com.raldevio.epz.TestApp;
import com.raldevio.epz.bean.User;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Registration: Register1 from the login screen, then each member type's second step; the one-page form. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	private String mobile;

	/** Mobile, the SMS code (arriving as an SMS), password and type on Register1; returns the second step. */
	private Activity firstStep(int typeBox) throws Exception {
		LoginDialog login = Robolectric.buildActivity(LoginDialog.class).setup().get();
		click(login, R.id.login_btn_reg);
		Activity reg1 = TestApp.next(login);
		mobile = AccountSteps.newMobile();
		type(reg1, R.id.reg_account, mobile);
		click(reg1, R.id.reg_btn_verify);
		String code = AccountSteps.smsCode(mobile);
		AccountSteps.receiveSms(reg1, "【配载网】您的注册验证码是" + code + "，请勿告诉他人。");
		assertEquals(code, text(reg1, R.id.reg_verify_code));
		type(reg1, R.id.reg_password, "secret6");
		click(reg1, typeBox);
		click(reg1, R.id.reg_btn_next_step);
		return next(reg1);
	}

	private Map<String, Object> member() throws Exception {
		return TestApp.backend().table("member").first("mobile", mobile);
	}

	/** The home of the type opened, the backend stores the type and the app the login. */
	private void assertRegistered(Activity step, Class<?> home, String memType) throws Exception {
		assertEquals(home, next(step).getClass());
		assertEquals(memType, member().get("mem_type"));
		User login = TestApp.app().getLoginInfo();
		assertEquals(mobile + " secret6 " + memType + " " + member().get("id"),
				login.getAccount() + " " + login.getPwd() + " " + login.getMemType() + " " + login.getUid());
	}

	@Test
	public void aDriverGivesContactAndTruckFromTheSystemCodeWheels() throws Exception {
		TestApp.backend();
		TestApp.until(() -> TestApp.app().getSysCodeListByKey("sysCode_10001-10105") != null);
		Activity reg2 = firstStep(R.id.reg_choose_driver);
		type(reg2, R.id.reg_contact_name, "王师傅");
		click(reg2, R.id.reg_btn_submit);
		assertEquals(reg2.getString(R.string.msg_reg_truck_no_null), toast());
		type(reg2, R.id.reg_truck_no, "川A88888");
		pick(reg2, R.id.publish_truck_type, 1);
		pick(reg2, R.id.publish_truck_length, 0);
		type(reg2, R.id.publish_truck_weight, "10");
		click(reg2, R.id.reg_btn_submit);

		assertRegistered(reg2, DriverMainActivity.class, "40");
		Map<String, Object> m = member();
		assertEquals("王师傅 川A88888 高栏车 4.2 10", m.get("contact_name") + " " + m.get("truck_no") + " "
				+ m.get("truckType") + " " + m.get("truckLength") + " " + m.get("truckWeight"));
	}

	@Test
	public void anOwnerWithACompanyRegistersAsOwnerCompany() throws Exception {
		Activity reg = firstStep(R.id.reg_choose_owner);
		type(reg, R.id.reg_owner_contact_name, "李女士");
		type(reg, R.id.reg_owner_company_name, "成都货运公司");
		click(reg, R.id.reg_btn_submit);
		assertRegistered(reg, OwnerMainActivity.class, "20");
		assertEquals("成都货运公司", member().get("companyName"));
	}

	@Test
	public void aLogisticsFirmChoosesItsCompanyType() throws Exception {
		Activity reg = firstStep(R.id.reg_choose_logistics);
		type(reg, R.id.reg_logisctics_contact_name, "赵经理");
		type(reg, R.id.reg_logistics_company_name, "顺风物流");
		click(reg, R.id.reg_btn_submit);
		assertEquals(reg.getString(R.string.msg_reg_logistics_company_type_null), toast());
		pick(reg, R.id.reg_logistics_company_type, 2);
		click(reg, R.id.reg_btn_submit);
		assertRegistered(reg, LogisticsMainActivity.class, "30");
		assertEquals("10037-30", member().get("companyType"));
	}

	@Test
	public void theOnePageFormChecksTheConfirmationThenRegistersAndSavesTheLogin() throws Exception {
		Activity reg = Robolectric.buildActivity(Register.class).setup().get();
		mobile = AccountSteps.newMobile();
		type(reg, R.id.reg_account, mobile);
		click(reg, R.id.reg_btn_verify);
		type(reg, R.id.reg_verify_code, AccountSteps.smsCode(mobile));
		assertEquals("验证码已发送，请注意查收短信", toast());
		type(reg, R.id.reg_password, "secret6");
		type(reg, R.id.reg_confirm_password, "secret7");
		type(reg, R.id.reg_contact_name, "陈师傅");
		click(reg, R.id.reg_btn_submit);
		assertEquals(reg.getString(R.string.msg_reg_confirm_pwd_error), toast());
		type(reg, R.id.reg_confirm_password, "SECRET6");
		click(reg, R.id.reg_btn_submit);
		assertEquals(reg.getString(R.string.msg_reg_confirm_pwd_error), toast());

		type(reg, R.id.reg_confirm_password, "secret6");
		click(reg, R.id.reg_btn_submit);
		assertEquals(reg.getString(R.string.msg_reg_submit_successful), toast());
		assertTrue(reg.isFinishing());
		assertEquals("secret6", member().get("pwd"));
		assertEquals(mobile, TestApp.app().getLoginInfo().getAccount());
	}
}
