package com.raldevio.epz.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.raldevio.epz.R;
import com.raldevio.epz.TestApp;
import com.raldevio.epz.bean.User;
import com.raldevio.epz.common.UIHelper;
import com.raldevio.epz.widget.PullToRefreshListView;

import java.net.URL;
import java.util.Arrays;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** My waybills: add one with a receipt picture and the location fix, list, refresh, delete. */
public class OnroadInfoTest extends WaybillTestBase {

	private static void menu(Activity onroad, int item) {
		onroad.findViewById(R.id.truck_delete).performClick();
		shadowOf(onroad.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
	}

	private static final int[] FIELDS = { R.id.onroad_info_add_departure, R.id.onroad_info_add_arrival,
			R.id.onroad_info_add_goodsname, R.id.onroad_info_add_contact, R.id.onroad_info_add_mobile,
			R.id.onroad_info_add_price, R.id.onroad_info_add_address };

	@Test
	public void addAWaybillWithAReceiptThenListRefreshAndDeleteSeveral() throws Exception {
		User user = logIn("40");
		Activity onroad = fromDriverHome(R.string.home_item_onroad);
		menu(onroad, R.id.onroad_info_tip_add);
		pickFromAlbum(onroad, 1600, 1200);
		TestApp.until(() -> shadowOf(onroad).peekNextStartedActivity() != null);
		Activity add = TestApp.next(onroad);
		String[] values = { "上海", "成都", "家电", "李四", "13900001111", "3500", "成都市武侯区" };
		for (int i = 0; i < values.length; i++) {
			((EditText) add.findViewById(FIELDS[i])).setText(values[i]);
		}
		// 运单号预填 DYPZ-K + 时间，司机可以改
		String transNo = ((EditText) add.findViewById(R.id.onroad_info_add_transno)).getText().toString();
		assertTrue(transNo, transNo.startsWith("DYPZ-K"));
		add.findViewById(R.id.onroad_info_add_submit).performClick();
		TestApp.until(() -> shadowOf(add).peekNextStartedActivity() != null);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());

		// 运单、位置和缩到800宽的回单照片都在后台
		Map<String, Object> bill = backend.table("onroad").first("uid", user.getUid());
		assertEquals(transNo, bill.get("transNo"));
		assertEquals(Arrays.asList("家电", "李四", "13900001111"),
				Arrays.asList(bill.get("goodsName"), bill.get("consignee"), bill.get("consigneePhone")));
		Map<String, Object> track = backend.table("onroadTrack").first("onroadId", bill.get("id"));
		assertEquals(TestApp.app().getLongitude(), track.get("longitudel"));
		String url = (String) backend.table("onroadTrackImg").first("trackId", track.get("id")).get("sUrl");
		assertEquals(800, ImageIO.read(new URL(url)).getWidth());

		// 列表先显示缓存，下拉刷新后有新运单（另一条由应用的接口提交）
		ownBill(user, "服装");
		Activity list = TestApp.next(add);
		PullToRefreshListView lv = (PullToRefreshListView) list.findViewById(R.id.frame_listview_onroad);
		TestApp.until(() -> TestApp.texts(lv).contains(list.getString(R.string.onroad_load_empty)));
		lv.clickRefresh();
		TestApp.until(() -> lv.getAdapter().getCount() == 4);
		assertTrue(TestApp.texts(lv).containsAll(Arrays.asList(bill.get("sendLot"), "家电    ", "服装    ", "3500元")));

		menu(list, R.id.onroad_info_tip_delete);
		clickRow(lv, 1);
		clickRow(lv, 2);
		assertEquals("选中了2条", ((TextView) list.findViewById(R.id.onroad_info_selected_count)).getText().toString());
		list.findViewById(R.id.onroad_info_btn_submit).performClick();
		confirm();
		TestApp.until(() -> "删除成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(backend.table("onroad").where("uid", user.getUid()).isEmpty());
		assertEquals(2, lv.getAdapter().getCount());
	}

	@Test
	public void theFormNamesTheFirstMissingFieldAndSystemBillsCannotBeDeleted() throws Exception {
		User user = logIn("40");
		Activity add = Robolectric.buildActivity(OnroadInfoAdd.class).setup().get();
		String[] messages = { "请输入出发地", "请输入目的地", "请输入货物名称", "请输入收货人", "请输入手机号", "请输入运费" };
		for (int i = 0; i < messages.length; i++) {
			add.findViewById(R.id.onroad_info_add_submit).performClick();
			assertEquals(messages[i], ShadowToast.getTextOfLatestToast());
			((EditText) add.findViewById(FIELDS[i])).setText("1");
		}
		assertTrue(backend.table("onroad").where("uid", user.getUid()).isEmpty());

		// 系统派的运单在“公有运单”页，删除时不能选中
		systemBill(user.getMobile(), "13911112222", "S" + user.getUid(), "2026-12-01", "1500");
		UIHelper.showOnroadInfo(TestApp.app());
		Activity onroad = opened();
		onroad.findViewById(R.id.frame_btn_onroad_public).performClick();
		ListView lv = (ListView) onroad.findViewById(R.id.frame_listview_onroad);
		TestApp.until(() -> lv.getAdapter().getCount() == 3);
		menu(onroad, R.id.onroad_info_tip_delete);
		clickRow(lv, 1);
		assertEquals("系统单据不能删除！", ShadowToast.getTextOfLatestToast());
		onroad.findViewById(R.id.onroad_info_btn_submit).performClick();
		assertEquals("没有要删除的数据！", ShadowToast.getTextOfLatestToast());
	}
}
