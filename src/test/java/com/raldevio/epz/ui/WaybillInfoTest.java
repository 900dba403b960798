package com.raldevio.epz.ui;

import static com.raldevio.epz.ui.OnroadDetailTest.opened;
import static com.raldevio.epz.ui.OnroadInfoTest.clickRow;
import static com.raldevio.epz.ui.OnroadInfoTest.confirm;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.raldevio.epz.R;
import com.raldevio.epz.TestApp;
import com.raldevio.epz.backend.Backend;
import com.raldevio.epz.bean.User;
import com.raldevio.epz.common.UIHelper;
import com.raldevio.epz.widget.PullToRefreshListView;
import com.raldevio.epz.widget.WheelView;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Waybill info for a goods owner, and a driver's bills by month with the sums the backend computes. */
@RunWith(RobolectricTestRunner.class)
public class WaybillInfoTest {

	/**
	 * A system waybill as the freight company's system dispatches it into the backend: driven by
	 * the driver with that mobile, sent by the owner with that mobile.
	 */
	static Map<String, Object> systemBill(String driverMobile, String ownerMobile, String sendLot, String date,
			String price) throws Exception {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		String[] values = { "sendLot", sendLot, "transNo", "YD" + sendLot, "departure", "上海", "departureDate", date,
				"destination", "杭州", "transferStation", "", "contact", "王经理", "contactPhone", ownerMobile,
				"consignee", "李先生", "consigneePhone", "13700137000", "address", "杭州市文一西路88号",
				"goodsName", "日用百货", "quantity", "120件", "weight", "8.5", "volume", "30", "price", price,
				"billType", "1", "billStatus", "在途", "location", "", "create", "", "overdue", "0",
				"companyName", "申通达物流", "driverMobile", driverMobile };
		for (int i = 0; i < values.length; i += 2) {
			row.put(values[i], values[i + 1]);
		}
		row.put("uid", 0);
		return TestApp.backend().table("onroad").insert(row);
	}

	@Test
	public void anOwnerSearchesOpensAndDeletesHisWaybills() throws Exception {
		Backend backend = TestApp.backend();
		User owner = OnroadInfoTest.logIn("10");
		Map<String, Object> first = systemBill("13800138000", owner.getMobile(), "沪杭A" + owner.getUid(), "2026-12-01", "1800");
		systemBill("13800138000", owner.getMobile(), "沪杭B" + owner.getUid(), "2026-12-02", "900");
		systemBill("13800138000", "13911112222", "沪杭C" + owner.getUid(), "2026-12-03", "700");

		UIHelper.showWaybillInfo(TestApp.app());
		Activity waybills = opened();
		PullToRefreshListView lv = (PullToRefreshListView) waybills.findViewById(R.id.waybill_info_listview);
		TestApp.until(() -> lv.getAdapter().getCount() == 4);
		assertTrue(TestApp.texts(lv).containsAll(java.util.Arrays.asList("沪杭A" + owner.getUid(), "沪杭B" + owner.getUid())));
		assertFalse(TestApp.texts(lv).contains("沪杭C" + owner.getUid()));

		// 按运单号查询，打开查到的运单
		((EditText) waybills.findViewById(R.id.waybill_info_billno)).setText("沪杭A");
		waybills.findViewById(R.id.waybill_info_search).performClick();
		TestApp.until(() -> lv.getAdapter().getCount() == 3);
		clickRow(lv, 1);
		Activity detail = opened();
		assertEquals(OnroadDetail.class, detail.getClass());
		TestApp.until(() -> !TestApp.texts(detail.findViewById(R.id.onroad_detail_bills)).isEmpty());
		assertTrue(TestApp.texts(detail.findViewById(R.id.onroad_detail_bills)).get(0).contains("YD沪杭A"));

		// 清空查询条件刷新，全选删除
		((EditText) waybills.findViewById(R.id.waybill_info_billno)).setText("");
		lv.clickRefresh();
		TestApp.until(() -> lv.getAdapter().getCount() == 4);
		waybills.findViewById(R.id.waybill_info_btn_delete).performClick();
		waybills.findViewById(R.id.waybill_info_btn_delete).performClick();
		assertEquals("选中了2条", ((TextView) waybills.findViewById(R.id.waybill_info_selected_count)).getText().toString());
		waybills.findViewById(R.id.waybill_info_btn_submit).performClick();
		confirm();
		TestApp.until(() -> "删除成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, backend.table("onroadPushDeleted").where("uid", owner.getUid()).size());
		assertEquals(first, backend.table("onroad").find((Integer) first.get("id")));
		lv.clickRefresh();
		TestApp.until(() -> TestApp.texts(lv).contains(waybills.getString(R.string.load_empty)));
	}

	@Test
	public void aDriversBillsByMonthShowTheMonthAndYearSums() throws Exception {
		User driver = OnroadInfoTest.logIn("40");
		String lot = "B" + driver.getUid() + "-";
		systemBill(driver.getMobile(), "13911112222", lot + 1, "2026-11-05", "1000");
		systemBill(driver.getMobile(), "13911112222", lot + 2, "2026-11-20", "500.5");
		systemBill(driver.getMobile(), "13911112222", lot + 3, "2026-10-02", "800");
		systemBill(driver.getMobile(), "13911112222", lot + 4, "2025-12-30", "300");

		Activity bills = OnroadInfoTest.fromDriverHome(R.string.home_item_mybill);
		assertEquals(MyBillActivity.class, bills.getClass());
		ListView lv = (ListView) bills.findViewById(R.id.frame_listview_mybill);
		TextView month = (TextView) bills.findViewById(R.id.mybill_month);
		TestApp.until(() -> lv.getAdapter().getCount() == 4);
		assertEquals("2026年11月", month.getText().toString());
		assertEquals("1500.5", ((TextView) bills.findViewById(R.id.mybill_monthSum)).getText().toString());
		assertEquals("2300.5", ((TextView) bills.findViewById(R.id.mybill_yearSum)).getText().toString());
		List<String> texts = TestApp.texts(lv);
		assertTrue(texts.contains(lot + 1) && texts.contains(lot + 2));

		// 选另一个月份
		month.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		Dialog dialog = ShadowDialog.getLatestDialog();
		WheelView wheel = (WheelView) ((android.view.ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
		wheel.setCurrentItem(1);
		dialog.findViewById(R.id.positiveButton).performClick();
		TestApp.until(() -> lv.getAdapter().getCount() == 3);
		assertEquals("2026年10月", month.getText().toString());
		assertTrue(TestApp.texts(lv).contains(lot + 3));
		assertEquals("800", ((TextView) bills.findViewById(R.id.mybill_monthSum)).getText().toString());
		assertEquals("2300.5", ((TextView) bills.findViewById(R.id.mybill_yearSum)).getText().toString());
	}

	@Test
	public void withNoBillsTheScreensSaySoAndThereIsNothingToDelete() throws Exception {
		OnroadInfoTest.logIn("40");
		UIHelper.showMyBill(TestApp.app());
		opened();
		TestApp.until(() -> ShadowToast.getLatestToast() != null);
		assertEquals("暂无账单", ShadowToast.getTextOfLatestToast());

		UIHelper.showWaybillInfo(TestApp.app());
		Activity waybills = opened();
		ListView lv = (ListView) waybills.findViewById(R.id.waybill_info_listview);
		TestApp.until(() -> TestApp.texts(lv).contains(waybills.getString(R.string.load_empty)));
		waybills.findViewById(R.id.waybill_info_btn_delete).performClick();
		waybills.findViewById(R.id.waybill_info_btn_submit).performClick();
		assertEquals("没有要删除的数据！", ShadowToast.getTextOfLatestToast());
	}
}
