package com.raldevio.epz.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.raldevio.epz.R;
import com.raldevio.epz.TestApp;
import com.raldevio.epz.bean.TmsTruck;
import com.raldevio.epz.bean.User;
import com.raldevio.epz.common.UIHelper;
import com.raldevio.epz.widget.PullToRefreshListView;
import com.raldevio.epz.widget.WheelView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * A goods owner's waybills and the on-road bills of a truck in his garage; a driver's bills by month
 * with the sums the backend computes.
 */
public class WaybillInfoTest extends WaybillTestBase {

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void anOwnerSearchesOpensAndDeletesHisWaybills() throws Exception {
		User owner = logIn("10");
		String a = "沪杭A" + owner.getUid(), b = "沪杭B" + owner.getUid(), c = "沪杭C" + owner.getUid();
		systemBill("13800138000", owner.getMobile(), a, "2026-12-01", "1800");
		systemBill("13800138000", owner.getMobile(), b, "2026-12-02", "900");
		systemBill("13800138000", "13911112222", c, "2026-12-03", "700");
		UIHelper.showWaybillInfo(TestApp.app());
		Activity waybills = opened();
		PullToRefreshListView lv = (PullToRefreshListView) waybills.findViewById(R.id.waybill_info_listview);
		TestApp.until(() -> lv.getAdapter().getCount() == 4);
		assertTrue(TestApp.texts(lv).containsAll(Arrays.asList(a, b)));
		assertFalse(TestApp.texts(lv).contains(c));

		// 长按进入删除状态，每行出现勾选框；取消后退出
		lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(1), 1, 0);
		assertEquals(View.VISIBLE, lv.getAdapter().getView(1, null, lv).findViewById(R.id.waybill_listitem__cb).getVisibility());
		waybills.findViewById(R.id.waybill_info_btn_cancel).performClick();

		// 按运单号查询，打开查到的运单
		((EditText) waybills.findViewById(R.id.waybill_info_billno)).setText("沪杭A");
		waybills.findViewById(R.id.waybill_info_search).performClick();
		TestApp.until(() -> lv.getAdapter().getCount() == 3);
		clickRow(lv, 1);
		Activity detail = opened();
		TestApp.until(() -> !TestApp.texts(detail.findViewById(R.id.onroad_detail_bills)).isEmpty());
		assertTrue(TestApp.texts(detail.findViewById(R.id.onroad_detail_bills)).get(0).contains("YD" + a));

		// 清空条件刷新，全选删除：后台记下删除，运单本身还在
		((EditText) waybills.findViewById(R.id.waybill_info_billno)).setText("");
		lv.clickRefresh();
		TestApp.until(() -> lv.getAdapter().getCount() == 4);
		waybills.findViewById(R.id.waybill_info_btn_delete).performClick();
		waybills.findViewById(R.id.waybill_info_btn_delete).performClick();
		assertEquals("选中了2条", text(waybills, R.id.waybill_info_selected_count));
		waybills.findViewById(R.id.waybill_info_btn_submit).performClick();
		confirm();
		TestApp.until(() -> "删除成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, backend.table("onroadPushDeleted").where("uid", owner.getUid()).size());
		assertEquals(a, backend.table("onroad").first("sendLot", a).get("sendLot"));
		lv.clickRefresh();
		TestApp.until(() -> TestApp.texts(lv).contains(waybills.getString(R.string.load_empty)));
	}

	@Test
	public void aDriversBillsByMonthShowTheMonthAndYearSums() throws Exception {
		User driver = logIn("40");
		String lot = "B" + driver.getUid() + "-";
		String[][] bills = { { "2026-11-05", "1000" }, { "2026-11-20", "500.5" }, { "2026-10-02", "800" },
				{ "2025-12-30", "300" } };
		for (int i = 0; i < bills.length; i++) {
			systemBill(driver.getMobile(), "13911112222", lot + i, bills[i][0], bills[i][1]);
		}
		Activity mybill = fromDriverHome(R.string.home_item_mybill);
		ListView lv = (ListView) mybill.findViewById(R.id.frame_listview_mybill);
		TestApp.until(() -> lv.getAdapter().getCount() == 4);
		assertEquals(Arrays.asList("2026年11月", "1500.5", "2300.5"), Arrays.asList(text(mybill, R.id.mybill_month),
				text(mybill, R.id.mybill_monthSum), text(mybill, R.id.mybill_yearSum)));
		assertTrue(TestApp.texts(lv).containsAll(Arrays.asList(lot + 0, lot + 1)));

		// 在月份轮中选另一个月
		mybill.findViewById(R.id.mybill_month).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		Dialog dialog = ShadowDialog.getLatestDialog();
		((WheelView) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0)).setCurrentItem(1);
		dialog.findViewById(R.id.positiveButton).performClick();
		TestApp.until(() -> lv.getAdapter().getCount() == 3);
		assertTrue(TestApp.texts(lv).contains(lot + 2));
		assertEquals(Arrays.asList("2026年10月", "800", "2300.5"), Arrays.asList(text(mybill, R.id.mybill_month),
				text(mybill, R.id.mybill_monthSum), text(mybill, R.id.mybill_yearSum)));
	}

	@Test
	public void aDriverWithNoBillsIsToldSo() throws Exception {
		logIn("40");
		UIHelper.showMyBill(TestApp.app());
		opened();
		TestApp.until(() -> ShadowToast.getLatestToast() != null);
		assertEquals("暂无账单", ShadowToast.getTextOfLatestToast());
	}

	/** An owner's garage holding one truck of that driver; returns the row's on-road button. */
	private static View onroadButton(User driver) throws Exception {
		logIn("10");
		TmsTruck truck = new TmsTruck();
		truck.setTruckNo("沪A" + driver.getUid());
		truck.setLinkMan("张师傅");
		truck.setMobilePhone(driver.getMobile());
		truck.setTruckTypeName("厢式车");
		truck.setTruckLength("9.6");
		truck.setWeight("15");
		truck.setGoodsTypeName("自有车");
		assertTrue(TestApp.app().submitNewTruck(truck).OK());
		UIHelper.showOwnerTruckPush(TestApp.app());
		ListView lv = (ListView) opened().findViewById(R.id.owner_truck_listview);
		TestApp.until(() -> lv.getAdapter().getCount() == 3);
		return lv.getAdapter().getView(1, null, lv).findViewById(R.id.owner_truck_listitem_onroadNo);
	}

	@Test
	public void anOwnersTruckWithSeveralBillsOnTheRoadListsThemAndOpensOne() throws Exception {
		User driver = logIn("40");
		String lot = "T" + driver.getUid() + "-";
		systemBill(driver.getMobile(), "13911112222", lot + 1, "2026-12-01", "1200");
		systemBill(driver.getMobile(), "13911112222", lot + 2, "2026-12-02", "600");
		View button = onroadButton(driver);
		Activity garage = (Activity) button.getContext();
		button.performClick();
		TestApp.until(() -> shadowOf(garage).peekNextStartedActivity() != null);
		Activity onroad = TestApp.next(garage);
		assertEquals(OwnerTruckPushOnroadList.class, onroad.getClass());
		ListView lv = (ListView) onroad.findViewById(R.id.frame_listview_onroad);
		assertEquals(2, lv.getAdapter().getCount());
		assertTrue(TestApp.texts(lv).containsAll(Arrays.asList(lot + 1, lot + 2, "1200元", "600元")));

		clickRow(lv, 0);
		Activity detail = opened();
		TestApp.until(() -> !TestApp.texts(detail.findViewById(R.id.onroad_detail_bills)).isEmpty());
		assertTrue(TestApp.texts(detail.findViewById(R.id.onroad_detail_bills)).get(0).contains("YD" + lot + 2));
	}

	@Test
	public void anOwnersTruckWithNoBillOnTheRoadSaysSo() throws Exception {
		onroadButton(logIn("40")).performClick();
		assertEquals("该车辆没有在途运单！", ShadowToast.getTextOfLatestToast());
	}
}
