package com.raldevio.epz.ui;

import static com.raldevio.epz.ui.TruckJobs.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.GridView;

import com.raldevio.epz.R;
import com.raldevio.epz.TestApp;
import com.raldevio.epz.bean.CertificateDetail;
import com.raldevio.epz.bean.User;
import com.raldevio.epz.common.UIHelper;
import com.raldevio.epz.widget.WheelView;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Publishing a truck source: a driver's with a picture, a logistics company's with its truck. */
@RunWith(RobolectricTestRunner.class)
public class PublishTruckSourceTest {

	private PublishTruckSource openFromMyTrucks(ActivityController<TruckSource> trucks) {
		trucks.get().findViewById(R.id.truck_delete).performClick();
		return (PublishTruckSource) TestApp.next(trucks.get());
	}

	@Test
	public void aDriverPublishesATruckSourceWithAPictureAndSeesItInHisTrucks() throws Exception {
		User driver = logIn("40");
		Activity home = Robolectric.buildActivity(DriverMainActivity.class).setup().get();
		UIHelper.showTruckSource(home);
		ActivityController<TruckSource> trucks = Robolectric.buildActivity(TruckSource.class, started(home)).setup();
		final PublishTruckSource publish = openFromMyTrucks(trucks);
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
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		shadowOf(publish).receiveResult(gallery, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(jpeg("truck.jpg"))));
		TestApp.until(() -> publish.certificateAlbumDetailList.get(0).getBitmap() != null);
		publish.findViewById(R.id.publish_truck_btn_submit).performClick();

		TestApp.until(() -> !rows("truckPicture", "uid", driver.getUid()).isEmpty());
		assertTrue(ShadowToast.showedToast(publish.getString(R.string.msg_publish_truck_submit_successful)));
		Map<String, Object> truck = rows("truck", "uid", driver.getUid()).get(0);
		assertEquals("上海 北京 3000 3 d 沪A12345 箱式车 9.6 20", truck.get("departure") + " " + truck.get("arrival") + " "
				+ truck.get("price") + " " + truck.get("age") + " " + truck.get("ageUnit") + " " + truck.get("carNo") + " "
				+ truck.get("carTypeName") + " " + truck.get("carLength") + " " + truck.get("weight"));
		assertTrue(String.valueOf(rows("truckPicture", "uid", driver.getUid()).get(0).get("sUrl")).contains("/uploadfile/"));

		bringBack(trucks, publish);
		final TruckSource list = trucks.get();
		TestApp.until(() -> texts(list.findViewById(R.id.frame_listview_car)).contains("上海"));
		assertTrue(texts(list.findViewById(R.id.frame_listview_car)).contains("运价：3000元"));

		// 再次发布时，已上传的车辆图片出现在图片栏里
		final GridView again = (GridView) openFromMyTrucks(trucks).findViewById(R.id.publish_truck_source_gridview);
		TestApp.until(() -> again.getAdapter().getCount() == 2);
	}

	@Test
	public void missingFieldsShowTheCodesMessageAndAPaidRefreshNeedsCoins() throws Exception {
		logIn("40");
		Activity home = Robolectric.buildActivity(DriverMainActivity.class).setup().get();
		UIHelper.showTruckSource(home);
		Activity publish = openFromMyTrucks(Robolectric.buildActivity(TruckSource.class, started(home)).setup());
		set(publish, R.id.publish_truck_departure, "");
		requiredInTurn(publish, R.id.publish_truck_btn_submit,
				new int[] { R.id.publish_truck_departure, R.id.publish_truck_arrival, R.id.publish_price, R.id.publish_age },
				new int[] { R.string.msg_publish_truck_departure_null, R.string.msg_publish_truck_arrival_null,
						R.string.msg_publish_truckprice_null, R.string.msg_publish_truckage_null },
				"苏州", "天津", "2000", "2");

		publish.findViewById(R.id.publish_frequence).dispatchTouchEvent(
				android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 0, 0, 0));
		ViewGroup wheel = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.custom);
		((WheelView) wheel.getChildAt(0)).setCurrentItem(1);
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		assertEquals("15分钟(需10配载币/天)", text(publish, R.id.publish_frequence));
		publish.findViewById(R.id.publish_truck_btn_submit).performClick();
		TestApp.until(() -> toast().startsWith("发布失败"));
		assertEquals("发布失败：配载币不足，请选择其他刷新时间", toast());

		TestApp.app().Logout();
		publish.findViewById(R.id.publish_truck_btn_submit).performClick();
		assertEquals(LoginDialog.class.getName(), started(publish).getComponent().getClassName());
	}

	@Test
	public void aLogisticsCompanyPublishesATruckSourceWithItsTruck() throws Exception {
		User company = logIn("30");
		Activity home = Robolectric.buildActivity(LogisticsMainActivity.class).setup().get();
		UIHelper.showPublishLogiticsSource(home);
		Activity publish = TestApp.next(home);
		assertEquals(company.getMobile(), text(publish, R.id.publish_logistics_phoneNo));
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
		String type = text(publish, R.id.publish_logistics_carType);
		String length = text(publish, R.id.publish_logistics_carLength);

		// 车辆图片认证：打开会员的“车辆图片”证件
		final Intent[] opened = new Intent[1];
		TestApp.until(() -> {
			publish.findViewById(R.id.publish_truck_btn_update).performClick();
			opened[0] = started(publish);
			return opened[0].hasExtra("certificateDetail");
		});
		assertEquals(UserCertificate.class.getName(), opened[0].getComponent().getClassName());
		assertEquals("车辆图片", ((CertificateDetail) opened[0].getSerializableExtra("certificateDetail")).getName());

		publish.findViewById(R.id.publish_logistics_btn_submit).performClick();
		TestApp.until(() -> !rows("truck", "uid", company.getUid()).isEmpty());
		Map<String, Object> truck = rows("truck", "uid", company.getUid()).get(0);
		assertEquals("上海 成都 沪B77777 13912345678 刘师傅 " + type + " " + length + " 25", truck.get("departure") + " "
				+ truck.get("arrival") + " " + truck.get("carNo") + " " + truck.get("mobilePhone") + " " + truck.get("linkman")
				+ " " + truck.get("carTypeName") + " " + truck.get("carLength") + " " + truck.get("weight"));
		TestApp.until(() -> publish.isFinishing());
		assertEquals(publish.getString(R.string.msg_publish_logistics_submit_successful), toast());
	}
}
