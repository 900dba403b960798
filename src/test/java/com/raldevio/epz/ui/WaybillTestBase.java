package com.raldevio.epz.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.raldevio.epz.R;
import com.raldevio.epz.TestApp;
import com.raldevio.epz.backend.Backend;
import com.raldevio.epz.bean.User;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** What the waybill tests share: members, waybills in the backend, and a user's taps. */
@RunWith(RobolectricTestRunner.class)
public abstract class WaybillTestBase {

	Backend backend;

	@Before
	public void startBackend() throws Exception {
		backend = TestApp.backend();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Registers and logs in a member of that type, as the login screen leaves it. */
	static User logIn(String memType) throws Exception {
		String mobile = TestApp.register(memType, "secret6");
		User user = TestApp.app().loginVerify(mobile, "secret6", memType);
		user.setAccount(mobile);
		user.setPwd("secret6");
		TestApp.app().saveLoginInfo(user);
		return TestApp.app().getLoginInfo();
	}

	/** Opens the driver's home and taps its grid item with that text. */
	static Activity fromDriverHome(int itemText) throws Exception {
		Activity home = Robolectric.buildActivity(DriverMainActivity.class).setup().get();
		GridView grid = (GridView) home.findViewById(R.id.driver_home_gridview);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			View cell = grid.getAdapter().getView(i, null, grid);
			if (TestApp.texts(cell).contains(home.getString(itemText))) {
				cell.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
			}
		}
		return TestApp.next(home);
	}

	/** Opens the screen that UIHelper started last from the application. */
	static Activity opened() throws Exception {
		Intent intent = shadowOf(TestApp.app()).getNextStartedActivity();
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** A JPEG picked from the gallery, as the gallery hands it back. */
	static Intent galleryPick(int width, int height) throws Exception {
		File file = File.createTempFile("receipt", ".jpg");
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
		return new Intent().setData(Uri.fromFile(file));
	}

	/** Picks the album in the chooser dialog and hands back a picture from the gallery. */
	static void pickFromAlbum(Activity activity, int width, int height) throws Exception {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent pick = shadowOf(activity).getNextStartedActivity();
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, galleryPick(width, height));
	}

	/** Taps the list row at that position. */
	static void clickRow(ListView lv, int position) {
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, 0);
	}

	static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** The driver's own waybill with a receipt, sent through the app's call; returns its row. */
	Map<String, Object> ownBill(User user, String goods) throws Exception {
		File receipt = new File(galleryPick(400, 300).getData().getPath());
		assertTrue(TestApp.app().submitCustomerTrans("", "上海", "成都", goods, "李四", "13900001111", "3500",
				"成都市武侯区", receipt, "121.47", "31.23", "上海市黄浦区").OK());
		List<Map<String, Object>> bills = backend.table("onroad").where("uid", user.getUid());
		return bills.get(bills.size() - 1);
	}

	/** A waybill as the freight company's system dispatches it: for that driver, from that owner. */
	Map<String, Object> systemBill(String driverMobile, String ownerMobile, String sendLot, String date, String price) {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		String[] values = { "sendLot", sendLot, "transNo", "YD" + sendLot, "departure", "上海", "destination", "杭州",
				"departureDate", date, "contact", "王经理", "contactPhone", ownerMobile, "goodsName", "日用百货",
				"price", price, "billType", "1", "billStatus", "在途", "driverMobile", driverMobile };
		for (int i = 0; i < values.length; i += 2) {
			row.put(values[i], values[i + 1]);
		}
		row.put("uid", 0);
		return backend.table("onroad").insert(row);
	}
}
