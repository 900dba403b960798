package com.raldevio.epz.ui;

import static com.raldevio.epz.ui.AccountSteps.click;
import static com.raldevio.epz.ui.AccountSteps.next;
import static com.raldevio.epz.ui.AccountSteps.pick;
import static com.raldevio.epz.ui.AccountSteps.text;
import static com.raldevio.epz.ui.AccountSteps.toast;
import static com.raldevio.epz.ui.AccountSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.raldevio.epz.R;
import com.raldevio.epz.TestApp;
import com.raldevio.epz.bean.CertificateDetail;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The user center with the member's data and certificates, the profile edits and the score exchange that return to it. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {

	private Map<String, Object> member;

	/** Logs in as that type holding the score and opens the user center from the user menu of its home. */
	private Activity userCenter(String memType, Class<? extends Activity> home, int score) throws Exception {
		member = TestApp.backend().member(AccountSteps.logIn(memType).getUid());
		member.put("score", score);
		Activity main = Robolectric.buildActivity(home, new Intent().putExtra("LOGIN", true)).setup().get();
		click(main, R.id.main_head_usertip);
		shadowOf(main.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.main_user_tip_usercenter).performClick();
		return loaded(main);
	}

	/** The user center that the screen opens, once it shows the backend's data. */
	private static Activity loaded(Activity from) throws Exception {
		final Activity center = next(from);
		assertEquals(UserCenter.class, center.getClass());
		TestApp.until(() -> text(center, R.id.user_info_score).length() > 0);
		return center;
	}

	private static List<String> certificates(Activity center) {
		List<String> list = new ArrayList<String>();
		ListAdapter adapter = ((ListView) center.findViewById(R.id.usercenter_listView)).getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			CertificateDetail c = (CertificateDetail) adapter.getItem(i);
			list.add(c.getName() + (c.getStatus() == null ? "" : ":" + c.getStatus()));
		}
		return list;
	}

	@Test
	public void theDriverSeesItsDataAndCertificatesAndChangesItsTruck() throws Exception {
		Activity center = userCenter("40", DriverMainActivity.class, 0);
		assertEquals("张先生 司机 沪A12345 积分：0分 必填证件：未完善　选填证件：未完善", text(center, R.id.user_info_username,
				R.id.user_info_type, R.id.user_info_truck, R.id.user_info_score, R.id.user_info_integrity));
		assertEquals("[必填证件, 身份证:未上传, 驾驶证:未上传, 行驶证:未上传, 选填证件, 从业资格证:未上传, 车辆图片:未上传, 挂靠授权书:未上传]",
				certificates(center).toString());

		TestApp.until(() -> TestApp.app().getSysCodeListByKey("sysCode_10001-10105") != null);
		click(center, R.id.user_info_editer);
		Activity edit = next(center);
		assertEquals("沪A12345", text(edit, R.id.truck_info_edittext_truckno));
		type(edit, R.id.truck_info_edittext_truckno, "川B66666");
		type(edit, R.id.truck_info_edittext_linkman, "Li");
		click(edit, R.id.publish_truck_btn_submit);
		assertEquals("请输入中文联系人！", toast());
		type(edit, R.id.truck_info_edittext_linkman, "李师傅");
		pick(edit, R.id.truck_info_edittext_trucktype, 0);
		pick(edit, R.id.truck_info_edittext_trucklength, 1);
		type(edit, R.id.truck_info_edittext_truckweight, "12");
		click(edit, R.id.publish_truck_btn_submit);

		center = loaded(edit);
		assertEquals("李师傅 川B66666 平板车 6.8 12", text(center, R.id.user_info_username, R.id.user_info_truck,
				R.id.user_info_driver_type, R.id.user_info_driver_length, R.id.user_info_driver_weight));
		assertEquals("川B66666 平板车 6.8", member.get("truck_no") + " " + member.get("truckType") + " " + member.get("truckLength"));
	}

	@Test
	public void theOwnerChangesContactAndCompany() throws Exception {
		Activity center = userCenter("10", OwnerMainActivity.class, 0);
		assertEquals("货主", text(center, R.id.user_info_type));
		click(center, R.id.user_info_editer);
		Activity edit = next(center);
		assertEquals("张先生", text(edit, R.id.owner_user_info_modify_edittext_linkman));
		type(edit, R.id.owner_user_info_modify_edittext_linkman, "周女士");
		type(edit, R.id.owner_user_info_modify_edittext_company, "");
		click(edit, R.id.owner_user_info_modify_btn_submit);
		assertEquals("请输入联系单位", toast());
		type(edit, R.id.owner_user_info_modify_edittext_company, "锦江商贸");
		click(edit, R.id.owner_user_info_modify_btn_submit);

		center = loaded(edit);
		assertEquals("周女士 锦江商贸", text(center, R.id.user_info_owner_page_linkman, R.id.user_info_owner_page_company));
		assertEquals("周女士 锦江商贸", member.get("contact_name") + " " + member.get("companyName"));
	}

	@Test
	public void theLogisticsFirmChangesItsCompanyAndType() throws Exception {
		Activity center = userCenter("30", LogisticsMainActivity.class, 0);
		assertEquals("物流公司", text(center, R.id.user_info_type));
		click(center, R.id.user_info_editer);
		Activity edit = next(center);
		assertEquals("顺达物流", text(edit, R.id.logistics_user_info_modify_edittext_company));
		type(edit, R.id.logistics_user_info_modify_edittext_company, "蓉城快运");
		pick(edit, R.id.logistics_user_info_modify_edittext_company_type, 3);
		click(edit, R.id.logistics_user_info_modify_btn_submit);

		center = loaded(edit);
		assertEquals("蓉城快运 车队", text(center, R.id.user_info_logistics_page_company,
				R.id.user_info_logistics_page_company_type));
		assertEquals("蓉城快运 10037-40", member.get("companyName") + " " + member.get("companyType"));
	}

	@Test
	public void scoreIsExchangedForCoinsTenPointsACoin() throws Exception {
		Activity center = userCenter("40", DriverMainActivity.class, 125);
		click(center, R.id.user_info_score);
		Activity score = next(center);
		type(score, R.id.user_score_ed_coin, "12");
		assertEquals("所需积分:120", text(score, R.id.user_score_score));
		click(score, R.id.user_score_submit);

		assertEquals("兑换成功，获得12个配载币", toast());
		center = loaded(score);
		assertEquals("积分：5分 配载币：12个", text(center, R.id.user_info_score, R.id.user_info_coin));
		assertEquals("5 12", member.get("score") + " " + member.get("coins"));
	}

	@Test
	public void noCoinsOrMoreThanTheScoreCoversAreRefused() throws Exception {
		Activity center = userCenter("10", OwnerMainActivity.class, 125);
		click(center, R.id.user_info_coin);
		Activity score = next(center);
		click(score, R.id.user_score_submit);
		assertEquals("请输入要兑换的配载币！", toast());
		type(score, R.id.user_score_ed_coin, "13");
		assertEquals("可兑换的积分不足！", toast());
		click(score, R.id.user_score_submit);
		assertEquals("可兑换的积分不足！", toast());
		type(score, R.id.user_score_ed_coin, "0");
		click(score, R.id.user_score_submit);
		assertEquals("请输入要兑换的配载币", toast());
		assertNull(shadowOf(score).getNextStartedActivity());
		assertEquals(125, member.get("score"));
	}
}
