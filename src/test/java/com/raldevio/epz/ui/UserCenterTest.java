package com.raldevio.epz.ui;

import static com.raldevio.epz.ui.AccountSteps.click;
import static com.raldevio.epz.ui.AccountSteps.next;
import static com.raldevio.epz.ui.AccountSteps.pick;
import static com.raldevio.epz.ui.AccountSteps.text;
import static com.raldevio.epz.ui.AccountSteps.toast;
import static com.raldevio.epz.ui.AccountSteps.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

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

/** The user center with the member's data and certificates, and the profile edits that return to it. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {

	private Map<String, Object> member;

	/** Logs in as that type, opens its home and the user center from the home's user menu. */
	private Activity userCenter(String memType, Class<? extends Activity> home) throws Exception {
		member = TestApp.backend().member(AccountSteps.logIn(memType).getUid());
		Activity main = Robolectric.buildActivity(home, new Intent().putExtra("LOGIN", true)).setup().get();
		click(main, R.id.main_head_usertip);
		PopupWindow popup = shadowOf(main.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.main_user_tip_usercenter).performClick();
		final Activity center = next(main);
		loaded(center);
		return center;
	}

	/** Waits until the center shows the backend's data. */
	private void loaded(final Activity center) throws Exception {
		TestApp.until(() -> text(center, R.id.user_info_score).length() > 0);
	}

	/** The center shown again after an edit: its data reloaded from the backend. */
	private Activity back(Activity edit) throws Exception {
		assertEquals("修改成功！", toast());
		Activity center = next(edit);
		assertEquals(UserCenter.class, center.getClass());
		loaded(center);
		return center;
	}

	private static List<String> certificates(Activity center) {
		List<String> names = new ArrayList<String>();
		ListAdapter adapter = ((ListView) center.findViewById(R.id.usercenter_listView)).getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			CertificateDetail c = (CertificateDetail) adapter.getItem(i);
			names.add(c.getName() + (c.getStatus() == null ? "" : ":" + c.getStatus()));
		}
		return names;
	}

	@Test
	public void theDriverSeesItsDataAndCertificatesAndChangesItsTruck() throws Exception {
		Activity center = userCenter("40", DriverMainActivity.class);
		assertEquals("张先生", text(center, R.id.user_info_username));
		assertEquals("司机", text(center, R.id.user_info_type));
		assertEquals("沪A12345", text(center, R.id.user_info_truck));
		assertEquals("积分：0分", text(center, R.id.user_info_score));
		assertEquals("必填证件：未完善　选填证件：未完善", text(center, R.id.user_info_integrity));
		assertEquals("[必填证件, 身份证:未上传, 驾驶证:未上传, 行驶证:未上传, 选填证件, 从业资格证:未上传, 车辆图片:未上传, 挂靠授权书:未上传]",
				certificates(center).toString());

		TestApp.until(() -> TestApp.app().getSysCodeListByKey("sysCode_10001-10105") != null);
		click(center, R.id.user_info_editer);
		Activity edit = next(center);
		assertEquals("沪A12345", text(edit, R.id.truck_info_edittext_truckno));
		type(edit, R.id.truck_info_edittext_truckno, "川B66666");
		type(edit, R.id.truck_info_edittext_linkman, "李师傅");
		pick(edit, R.id.truck_info_edittext_trucktype, 0);
		pick(edit, R.id.truck_info_edittext_trucklength, 1);
		type(edit, R.id.truck_info_edittext_truckweight, "12");
		click(edit, R.id.publish_truck_btn_submit);

		assertEquals(edit.getString(R.string.msg_truck_info_submit_successful), toast());
		center = next(edit);
		loaded(center);
		assertEquals("川B66666", text(center, R.id.user_info_truck));
		assertEquals("平板车", text(center, R.id.user_info_driver_type));
		assertEquals("6.8", text(center, R.id.user_info_driver_length));
		assertEquals("12", text(center, R.id.user_info_driver_weight));
		assertEquals("李师傅", text(center, R.id.user_info_linkman));
		assertEquals("李师傅", text(center, R.id.user_info_username));
		assertEquals("川B66666", member.get("truck_no"));
		assertEquals("平板车", member.get("truckType"));
		assertEquals("6.8", member.get("truckLength"));
	}

	@Test
	public void theOwnerChangesContactAndCompany() throws Exception {
		Activity center = userCenter("10", OwnerMainActivity.class);
		assertEquals("货主", text(center, R.id.user_info_type));
		assertEquals("张先生", text(center, R.id.user_info_owner_page_linkman));
		click(center, R.id.user_info_editer);
		Activity edit = next(center);
		type(edit, R.id.owner_user_info_modify_edittext_linkman, "周女士");
		type(edit, R.id.owner_user_info_modify_edittext_company, "");
		click(edit, R.id.owner_user_info_modify_btn_submit);
		assertEquals("请输入联系单位", toast());
		type(edit, R.id.owner_user_info_modify_edittext_company, "锦江商贸");
		click(edit, R.id.owner_user_info_modify_btn_submit);

		center = back(edit);
		assertEquals("周女士", text(center, R.id.user_info_owner_page_linkman));
		assertEquals("锦江商贸", text(center, R.id.user_info_owner_page_company));
		assertEquals("周女士", member.get("contact_name"));
		assertEquals("锦江商贸", member.get("companyName"));
	}

	@Test
	public void theLogisticsFirmChangesItsCompanyAndType() throws Exception {
		Activity center = userCenter("30", LogisticsMainActivity.class);
		assertEquals("物流公司", text(center, R.id.user_info_type));
		assertEquals("顺达物流", text(center, R.id.user_info_logistics_page_company));
		click(center, R.id.user_info_editer);
		Activity edit = next(center);
		assertEquals("顺达物流", text(edit, R.id.logistics_user_info_modify_edittext_company));
		type(edit, R.id.logistics_user_info_modify_edittext_company, "蓉城快运");
		pick(edit, R.id.logistics_user_info_modify_edittext_company_type, 3);
		click(edit, R.id.logistics_user_info_modify_btn_submit);

		center = back(edit);
		assertEquals("蓉城快运", text(center, R.id.user_info_logistics_page_company));
		assertEquals("车队", text(center, R.id.user_info_logistics_page_company_type));
		assertEquals("10037-40", member.get("companyType"));
	}
}
