package com.raldevio.epz.ui;

import static com.raldevio.epz.ui.TruckJobs.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.raldevio.epz.AppContext;
import com.raldevio.epz.R;
import com.raldevio.epz.TestApp;
import com.raldevio.epz.bean.User;
import com.raldevio.epz.common.UIHelper;
import com.raldevio.epz.widget.PullToRefreshListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The owner's truck list: a new truck, calling its driver, its bill on the road, editing, filtering, deleting. */
@RunWith(RobolectricTestRunner.class)
public class OwnerTruckPushTest {

	private ActivityController<OwnerTruckPush> trucks;
	private PullToRefreshListView list;

	@After
	public void clearTheFilter() {
		AppContext.search_truck_dialog_truckNo = "";
	}

	private void openTrucks() throws Exception {
		Activity home = Robolectric.buildActivity(OwnerMainActivity.class).setup().get();
		tap(home, home.getString(R.string.home_item_owner_truck));
		trucks = Robolectric.buildActivity(OwnerTruckPush.class, started(home)).setup();
		list = (PullToRefreshListView) trucks.get().findViewById(R.id.owner_truck_listview);
		loaded(list);
	}

	/** Opens a screen from the list's "more" popup. */
	private Activity fromPopup(int item) {
		trucks.get().findViewById(R.id.owner_truck_head_more).performClick();
		shadowOf(trucks.get().getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
		return TestApp.next(trucks.get());
	}

	private Activity addTruck(String plate, String mobile) {
		Activity add = fromPopup(R.id.owner_truck_btn_add);
		requiredInTurn(add, R.id.publish_truck_btn_submit,
				new int[] { R.id.publish_truck_no, R.id.publish_truck_length, R.id.publish_truck_weight, R.id.publish_truck_type,
						R.id.publish_truck_kind, R.id.publish_driver_name, R.id.publish_driver_mobile },
				new int[] { R.string.msg_publish_truck_new_truckNo_null, R.string.msg_publish_truck_new_truckLength_null,
						R.string.msg_publish_truck_new_truckWeight_null, R.string.msg_publish_truck_new_truckType_null,
						R.string.msg_publish_truck_new_truckKind_null, R.string.msg_publish_truck_new_linkMan_null,
						R.string.msg_publish_truck_new_mobile_null },
				plate, null, "20", null, null, "王师傅", mobile);
		add.findViewById(R.id.publish_truck_btn_submit).performClick();
		return add;
	}

	/** Runs the searching with a plate filter and waits for that many trucks. */
	private void filter(String plate, final int trucksFound) throws Exception {
		Activity filter = fromPopup(R.id.owner_truck_btn_search);
		set(filter, R.id.search_truck_dialog_truckNo, plate);
		filter.findViewById(R.id.search_truck_dialog_search).performClick();
		bringBack(trucks, filter);
		TestApp.until(() -> items(list) == trucksFound);
	}

	@Test
	public void anOwnerAddsATruckCallsItsDriverOpensItsBillEditsFiltersAndDeletesIt() throws Exception {
		User driver = logIn("40");
		TestApp.app().submitCustomerTrans("YD" + driver.getMobile(), "上海", "杭州", "钢材", "李四", "13900000000", "800",
				"杭州西湖", null, "121.4", "31.2", "上海");
		User owner = logIn("10");
		openTrucks();
		bringBack(trucks, addTruck("沪C11111", driver.getMobile()));
		TestApp.until(() -> items(list) == 1);
		assertEquals("沪C11111 王师傅 " + driver.getUid(), first("tmsTruck", owner.getUid(), "truckNo", "linkman", "memberId"));

		View row = row(list, 0);
		row.findViewById(R.id.owner_truck_listitem_call).performClick();
		assertEquals("tel:" + driver.getMobile(), started(trucks.get()).getDataString());
		row.findViewById(R.id.owner_truck_listitem_onroadNo).performClick();
		TestApp.until(() -> shadowOf(trucks.get()).peekNextStartedActivity() != null);
		Intent bill = started(trucks.get());
		assertEquals(OnroadDetail.class.getName(), bill.getComponent().getClassName());
		assertEquals(rows("onroad", "uid", driver.getUid()).get(0).get("id"), bill.getIntExtra("onroadId", 0));

		row.findViewById(R.id.owner_truck_listitem_edit).performClick();
		Activity edit = TestApp.next(trucks.get());
		set(edit, R.id.publish_truck_no, "沪C22222");
		edit.findViewById(R.id.publish_truck_btn_submit).performClick();
		bringBack(trucks, edit);
		TestApp.until(() -> texts(row(list, 0)).contains("沪C22222"));
		filter("沪D", 0);
		filter("沪C2", 1);

		list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 1, 0);
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(menu).clickOnItem(shadowOf(menu).getItems().length - 1);
		TestApp.until(() -> items(list) == 0);
		assertEquals(0, rows("tmsTruck", "uid", owner.getUid()).size());
	}

	@Test
	public void aPlateAlreadyInTheGarageIsRefusedAndATruckWithoutLoadHasNoBill() throws Exception {
		logIn("10");
		openTrucks();
		bringBack(trucks, addTruck("沪E33333", "13800000001"));
		TestApp.until(() -> items(list) == 1);
		addTruck("沪E33333", "13800000002");
		TestApp.until(() -> "发布失败：该车辆已在车库中".equals(toast()));
		row(list, 0).findViewById(R.id.owner_truck_listitem_onroadNo).performClick();
		assertEquals("该车辆没有在途运单！", toast());
	}
}
