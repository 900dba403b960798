package com.raldevio.epz.ui;

import static com.raldevio.epz.ui.TruckJobs.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.GridView;

import com.raldevio.epz.AppContext;
import com.raldevio.epz.R;
import com.raldevio.epz.TestApp;
import com.raldevio.epz.bean.CertificateDetail;
import com.raldevio.epz.bean.User;
import com.raldevio.epz.common.UIHelper;
import com.raldevio.epz.widget.PullToRefreshListView;
import com.raldevio.epz.widget.WheelView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Truck sources: a driver's with a picture, a logistics company's with its truck; my trucks and the cars
 * pushed to an owner, 20 a page, with more, refresh, editing and deleting.
 */
@RunWith(RobolectricTestRunner.class)
public class TruckSourceTest {

	private final AppContext app = TestApp.app();

	private ActivityController<TruckSource> trucks;

	private PublishTruckSource publishFromMyTrucks() throws Exception {
		if (trucks == null) {
			Activity home = Robolectric.buildActivity(DriverMainActivity.class).setup().get();
			UIHelper.showTruckSource(home);
			trucks = Robolectric.buildActivity(TruckSource.class, started(home)).setup();
		}
		trucks.get().findViewById(R.id.truck_delete).performClick();
		return (PublishTruckSource) TestApp.next(trucks.get());
	}

	@Test
	public void aDriverPublishesWithAPictureAndSeesItInHisTrucks() throws Exception {
		User driver = logIn("40");
		final PublishTruckSource publish = publishFromMyTrucks();
		final GridView grid = (GridView) publish.findViewById(R.id.publish_truck_source_gridview);
		TestApp.until(() -> grid.getAdapter().getCount() == 1);
		set(publish, R.id.publish_truck_departure, "上海");
		set(publish, R.id.publish_truck_arrival, "北京");
		set(publish, R.id.publish_price, "3000");
		set(publish, R.id.publish_age, "3");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		Intent gallery = shadowOf(publish).getNextStartedActivityForResult().intent;
		shadowOf(publish).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg("truck.jpg"))));
		TestApp.until(() -> publish.certificateAlbumDetailList.get(0).getBitmap() != null);
		publish.findViewById(R.id.publish_truck_btn_submit).performClick();

		TestApp.until(() -> !rows("truckPicture", "uid", driver.getUid()).isEmpty());
		assertEquals("上海 北京 3000 3 d 沪A12345 箱式车 9.6 20", first("truck", driver.getUid(), "departure", "arrival", "price",
				"age", "ageUnit", "carNo", "carTypeName", "carLength", "weight"));
		bringBack(trucks, publish);
		TestApp.until(() -> texts(trucks.get().findViewById(R.id.frame_listview_car)).contains("上海"));

		// 再发布时，图片栏里有已上传的图片和一个空位
		final PublishTruckSource second = publishFromMyTrucks();
		final GridView again = (GridView) second.findViewById(R.id.publish_truck_source_gridview);
		TestApp.until(() -> again.getAdapter().getCount() == 2);

		// 空位上先选了不是图片的文件（提示选图片），再选一张图片：已上传的图片留在原位，新图片进空位
		File notes = new File(app.getExternalCacheDir(), "notes.txt");
		Files.write(notes.toPath(), new byte[] { 1 });
		for (File picked : new File[] { notes, jpeg("second.jpg") }) {
			again.performItemClick(again.getAdapter().getView(1, null, again), 1, 0);
			shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
			Intent pick = shadowOf(second).getNextStartedActivityForResult().intent;
			shadowOf(second).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
			if (picked == notes) {
				TestApp.until(() -> app.getString(R.string.choose_image).equals(ShadowToast.getTextOfLatestToast()));
			}
		}
		TestApp.until(() -> second.certificateAlbumDetailList.get(1).getBitmap() != null);
		assertNotNull(second.certificateAlbumDetailList.get(0).getsUrl());
	}

	@Test
	public void aPaidRefreshNeedsCoinsAndPublishingNeedsALogin() throws Exception {
		logIn("40");
		Activity publish = publishFromMyTrucks();
		set(publish, R.id.publish_truck_departure, "苏州");
		set(publish, R.id.publish_truck_arrival, "天津");
		set(publish, R.id.publish_price, "2000");
		set(publish, R.id.publish_age, "2");
		publish.findViewById(R.id.publish_frequence).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		((WheelView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.custom)).getChildAt(0)).setCurrentItem(1);
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		assertEquals("15分钟(需10配载币/天)", text(publish, R.id.publish_frequence));
		publish.findViewById(R.id.publish_truck_btn_submit).performClick();
		TestApp.until(() -> toast().equals("发布失败：配载币不足，请选择其他刷新时间"));
		TestApp.app().Logout();
		publish.findViewById(R.id.publish_truck_btn_submit).performClick();
		assertEquals(LoginDialog.class.getName(), started(publish).getComponent().getClassName());
	}

	@Test
	public void aLogisticsCompanyPublishesWithItsTruckAndOpensItsTruckPicture() throws Exception {
		User company = logIn("30");
		Activity home = Robolectric.buildActivity(LogisticsMainActivity.class).setup().get();
		tap(home, home.getString(R.string.home_item_publish_logistics_source));
		final Activity publish = TestApp.next(home);
		set(publish, R.id.publish_truck_departure, "上海");
		set(publish, R.id.publish_truck_arrival, "成都");
		set(publish, R.id.publish_age, "2");
		set(publish, R.id.publish_logistics_phoneNo, "");
		set(publish, R.id.publish_logistics_trucker, "");
		requiredInTurn(publish, R.id.publish_logistics_btn_submit,
				new int[] { R.id.publish_logistics_carNo, R.id.publish_logistics_phoneNo, R.id.publish_logistics_trucker,
						R.id.publish_logistics_carType, R.id.publish_logistics_carLength, R.id.publish_logistics_carWeight },
				new int[] { R.string.msg_publish_truckNO_null, R.string.msg_publish_truckMobile_null,
						R.string.msg_publish_truckLinkMan_null, R.string.msg_publish_truckType_null,
						R.string.msg_publish_truckLength_null, R.string.msg_publish_truckWeight_null },
				"沪B77777", "13912345678", "刘师傅", null, null, "25");

		// 车辆图片认证：会员的“车辆图片”证件（认证信息到达后）
		final Intent[] opened = new Intent[1];
		TestApp.until(() -> {
			publish.findViewById(R.id.publish_truck_btn_update).performClick();
			return (opened[0] = started(publish)).hasExtra("certificateDetail");
		});
		assertEquals("车辆图片", ((CertificateDetail) opened[0].getSerializableExtra("certificateDetail")).getName());

		publish.findViewById(R.id.publish_logistics_btn_submit).performClick();
		TestApp.until(() -> publish.isFinishing());
		assertEquals(publish.getString(R.string.msg_publish_logistics_submit_successful), toast());
		assertEquals("上海 成都 沪B77777 13912345678 刘师傅 " + text(publish, R.id.publish_logistics_carType) + " 25", first("truck",
				company.getUid(), "departure", "arrival", "carNo", "mobilePhone", "linkman", "carTypeName", "weight"));
	}

	/** Checks a list of 21 has 20 on its first page and the rest on scrolling to its end. */
	private static void twoPages(PullToRefreshListView list, String newest) throws Exception {
		loaded(list);
		assertEquals(20, items(list));
		assertTrue(texts(row(list, 0)).contains(newest));
		scrollToEnd(list);
		loaded(list);
		assertEquals(21, items(list));
		assertEquals(3, list.getTag());
	}

	@Test
	public void myTrucksPageRefreshOpenOneToEditAndDeleteOneByLongPress() throws Exception {
		User driver = logIn("40");
		for (int i = 1; i <= 21; i++) {
			app.submitPublishTruckSource(car("苏州" + i, "北京"), false);
		}
		Activity home = Robolectric.buildActivity(DriverMainActivity.class).setup().get();
		UIHelper.showTruckSource(home);
		ActivityController<TruckSource> trucks = Robolectric.buildActivity(TruckSource.class, started(home)).setup();
		final PullToRefreshListView list = (PullToRefreshListView) trucks.get().findViewById(R.id.frame_listview_car);
		twoPages(list, "苏州21");
		app.submitPublishTruckSource(car("宜兴", "北京"), false);
		list.clickRefresh();
		TestApp.until(() -> texts(row(list, 0)).contains("宜兴"));

		list.performItemClick(row(list, 0), 1, 0);
		Activity edit = TestApp.next(trucks.get());
		assertEquals("宜兴", text(edit, R.id.publish_truck_departure));
		set(edit, R.id.publish_truck_arrival, "青岛");
		edit.findViewById(R.id.publish_truck_btn_submit).performClick();
		bringBack(trucks, edit);
		TestApp.until(() -> texts(row(list, 0)).contains("青岛"));

		list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 1, 0);
		confirm();
		TestApp.until(() -> texts(row(list, 0)).contains("苏州21"));
		assertEquals(trucks.get().getString(R.string.msg_truck_info_del_successful), toast());
		assertEquals(21, rows("truck", "uid", driver.getUid()).size());
	}

	@Test
	public void anOwnerPagesRefreshesAndDeletesSeveralPushedCars() throws Exception {
		User owner = logIn("10");
		User driver = logIn("40");
		for (int i = 1; i <= 21; i++) {
			app.submitPublishTruckSource(car("南京" + i, "合肥"), true);
		}
		app.submitPublishTruckSource(car("镇江", "合肥"), false);
		app.saveLoginInfo(owner);
		Activity home = Robolectric.buildActivity(OwnerMainActivity.class).setup().get();
		UIHelper.showDriverPush(home);
		Activity push = TestApp.next(home);
		final PullToRefreshListView list = (PullToRefreshListView) push.findViewById(R.id.driver_push_listview);
		twoPages(list, "南京21");
		app.saveLoginInfo(driver);
		app.submitPublishTruckSource(car("扬州", "合肥"), true);
		app.saveLoginInfo(owner);
		list.clickRefresh();
		TestApp.until(() -> texts(row(list, 0)).contains("扬州"));

		push.findViewById(R.id.driver_push_btn_submit).performClick();
		assertEquals("没有要删除的数据！", toast());
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 1, 0);
		list.performItemClick(row(list, 0), 1, 0);
		list.performItemClick(row(list, 1), 2, 0);
		assertEquals("选中了2条", text(push, R.id.driver_push_selected_count));
		push.findViewById(R.id.driver_push_btn_submit).performClick();
		confirm();
		TestApp.until(() -> "删除成功！".equals(toast()));
		assertEquals(20, rows("driverPush", "uid", owner.getUid()).size());
		assertTrue(texts(row(list, 0)).contains("南京20"));
	}
}
