package com.raldevio.epz.ui;

import static com.raldevio.epz.ui.AccountSteps.click;
import static com.raldevio.epz.ui.AccountSteps.next;
import static com.raldevio.epz.ui.AccountSteps.pick;
import static com.raldevio.epz.ui.AccountSteps.text;
import static com.raldevio.epz.ui.AccountSteps.toast;
import static com.raldevio.epz.ui.AccountSteps.type;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.raldevio.epz.R;
import com.raldevio.epz.TestApp;
import com.raldevio.epz.bean.User;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Registration: the two steps from the login screen for each member type, and the one-page form. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	private String mobile;

	/** From the login screen: mobile, SMS code, password and type on Register1, then the type's second step. */
	private Activity firstStep(int typeBox) throws Exception {
		LoginDialog login = Robolectric.buildActivity(LoginDialog.class).setup().get();
		click(login, R.id.login_btn_reg);
		Activity reg1 = TestApp.next(login);
		mobile = AccountSteps.newMobile();
		type(reg1, R.id.reg_account, mobile);
		click(reg1, R.id.reg_btn_verify);
		String code = AccountSteps.smsCode(mobile, null);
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

	private void assertLogin(String memType) throws Exception {
		User login = TestApp.app().getLoginInfo();
		assertEquals(mobile, login.getAccount());
		assertEquals("secret6", login.getPwd());
		assertEquals(memType, login.getMemType());
		assertEquals(member().get("id"), login.getUid());
	}

	@Test
	public void aDriverRegistersWithTruckDetailsFromTheWheelsAndOpensTheDriverHome() throws Exception {
		Activity reg2 = firstStep(R.id.reg_choose_driver);
		assertEquals(Register2.class, reg2.getClass());
		type(reg2, R.id.reg_contact_name, "王师傅");
		type(reg2, R.id.reg_truck_no, "川A88888");
		pick(reg2, R.id.publish_truck_type, 1);
		pick(reg2, R.id.publish_truck_length, 0);
		type(reg2, R.id.publish_truck_weight, "10");
		assertEquals("高栏车", text(reg2, R.id.publish_truck_type));
		click(reg2, R.id.reg_btn_submit);

		assertEquals(DriverMainActivity.class, next(reg2).getClass());
		Map<String, Object> m = member();
		assertEquals("40", m.get("mem_type"));
		assertEquals("王师傅", m.get("contact_name"));
		assertEquals("川A88888", m.get("truck_no"));
		assertEquals("高栏车", m.get("truckType"));
		assertEquals(text(reg2, R.id.publish_truck_length), m.get("truckLength"));
		assertEquals("10", m.get("truckWeight"));
		assertLogin("40");
	}

	@Test
	public void anOwnerWithACompanyRegistersAsOwnerCompanyAndOpensTheOwnerHome() throws Exception {
		Activity reg = firstStep(R.id.reg_choose_owner);
		assertEquals(RegisterOwner.class, reg.getClass());
		type(reg, R.id.reg_owner_contact_name, "李女士");
		type(reg, R.id.reg_owner_company_name, "成都货运公司");
		click(reg, R.id.reg_btn_submit);

		assertEquals(OwnerMainActivity.class, next(reg).getClass());
		assertEquals("20", member().get("mem_type"));
		assertEquals("成都货运公司", member().get("companyName"));
		assertLogin("20");
	}

	@Test
	public void aLogisticsFirmRegistersWithItsCompanyTypeAndOpensTheLogisticsHome() throws Exception {
		Activity reg = firstStep(R.id.reg_choose_logistics);
		assertEquals(RegisterLogistics.class, reg.getClass());
		type(reg, R.id.reg_logisctics_contact_name, "赵经理");
		type(reg, R.id.reg_logistics_company_name, "顺风物流");
		click(reg, R.id.reg_btn_submit);
		assertEquals(reg.getString(R.string.msg_reg_logistics_company_type_null), toast());
		pick(reg, R.id.reg_logistics_company_type, 2);
		click(reg, R.id.reg_btn_submit);

		assertEquals(LogisticsMainActivity.class, next(reg).getClass());
		assertEquals("30", member().get("mem_type"));
		assertEquals("10037-30", member().get("companyType"));
		assertLogin("30");
	}

	@Test
	public void theOnePageFormRegistersTheMemberAndSavesTheLogin() throws Exception {
		Activity reg = Robolectric.buildActivity(Register.class).setup().get();
		mobile = AccountSteps.newMobile();
		type(reg, R.id.reg_account, mobile);
		click(reg, R.id.reg_btn_verify);
		type(reg, R.id.reg_verify_code, AccountSteps.smsCode(mobile, null));
		type(reg, R.id.reg_password, "secret6");
		type(reg, R.id.reg_confirm_password, "secret7");
		type(reg, R.id.reg_contact_name, "陈师傅");
		click(reg, R.id.reg_btn_submit);
		assertEquals(reg.getString(R.string.msg_reg_confirm_pwd_error), toast());

		type(reg, R.id.reg_confirm_password, "secret6");
		click(reg, R.id.reg_btn_submit);
		assertEquals(reg.getString(R.string.msg_reg_submit_successful), toast());
		assertEquals(true, reg.isFinishing());
		assertEquals("secret6", member().get("pwd"));
		assertEquals(mobile, TestApp.app().getLoginInfo().getAccount());
	}
}
