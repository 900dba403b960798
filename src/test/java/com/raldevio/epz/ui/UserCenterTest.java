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
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.raldevio.epz.R;
import com.raldevio.epz.TestApp;
import com.raldevio.epz.backend.Backend;
import com.raldevio.epz.bean.CertificateDetail;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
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
		return userCenter(home);
	}

	private static Activity userCenter(Class<? extends Activity> home) throws Exception {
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
	public void theCompanyOwnerChangesContactAndCompany() throws Exception {
		Activity center = userCenter("20", OwnerMainActivity.class, 0);
		assertEquals("企业货主 张先生 顺达物流", text(center, R.id.user_info_type, R.id.user_info_owner_page_linkman,
				R.id.user_info_owner_page_company));
		assertEquals(View.VISIBLE, center.findViewById(R.id.user_info_owner_page).getVisibility());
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
	public void aPersonalOwnerCountsValidCouponsAndThoseEndingWithinAWeek() throws Exception {
		Backend backend = TestApp.backend();
		member = backend.member(AccountSteps.logIn("10").getUid());
		List<Map<String, Object>> coupons = new ArrayList<Map<String, Object>>();
		try {
			// ends in 3 days, ended yesterday, ends in a month, ends in a month but used
			for (int days : new int[] { 3, -1, 30, 30 }) {
				Map<String, Object> coupon = new HashMap<String, Object>();
				coupon.put("endDate", LocalDate.now().plusDays(days).toString());
				coupons.add(backend.table("coupon").insert(coupon));
				Map<String, Object> held = new HashMap<String, Object>();
				held.put("uid", member.get("id"));
				held.put("couponId", coupon.get("id"));
				held.put("used", coupons.size() == 4 ? "1" : "0");
				backend.table("memberCoupon").insert(held);
			}
			Activity center = userCenter(OwnerMainActivity.class);
			assertEquals("个人货主 可用2张 即将到期1", text(center, R.id.user_info_type, R.id.user_info_valid_coupon,
					R.id.user_info_will_expire));
			assertEquals(View.VISIBLE, center.findViewById(R.id.user_info_owner_p_page).getVisibility());
		} finally {
			for (Map<String, Object> c : coupons) {
				backend.table("coupon").remove((Integer) c.get("id"));
			}
		}
	}

	@Test
	public void anUploadedCertificateShowsTheStatusTheBackendHolds() throws Exception {
		Activity center = userCenter("40", DriverMainActivity.class, 0);
		Screens.click((ListView) center.findViewById(R.id.usercenter_listView), 1);
		Activity certificate = next(center);
		assertEquals("身份证 认证状态：未上传", text(certificate, R.id.publish_truck_header_title, R.id.usercertificate_state_bar));
		GridView grid = (GridView) certificate.findViewById(R.id.usercertificate_gridview);
		TestApp.until(() -> grid.getAdapter().getCount() > 0);
		Screens.click(grid, 0);
		File picture = File.createTempFile("identity", ".jpg");
		Files.write(picture.toPath(), new byte[] { 1, 2, 3 });
		shadowOf(certificate).receiveResult(shadowOf(certificate).getNextStartedActivityForResult().intent,
				Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

		TestApp.until(() -> text(certificate, R.id.usercertificate_state_bar).equals("认证状态：已上传"));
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
		type(score, R.id.user_score_ed_coin, "300000000");
		click(score, R.id.user_score_submit);
		assertEquals("可兑换的积分不足！", toast());
		type(score, R.id.user_score_ed_coin, "0");
		click(score, R.id.user_score_submit);
		assertEquals("请输入要兑换的配载币", toast());
		assertNull(shadowOf(score).getNextStartedActivity());
		assertEquals(125, member.get("score"));
	}
}
