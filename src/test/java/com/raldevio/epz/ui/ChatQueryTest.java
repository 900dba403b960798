package com.raldevio.epz.ui;

import static com.raldevio.epz.ui.ChatTest.as;
import static com.raldevio.epz.ui.ChatTest.home;
import static com.raldevio.epz.ui.ChatTest.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.location.LocationClientOption;
import com.raldevio.epz.AppContext;
import com.raldevio.epz.R;
import com.raldevio.epz.TestApp;
import com.raldevio.epz.bean.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The truck-available message a driver sends to the logistics firms of the city it is in. */
@RunWith(RobolectricTestRunner.class)
public class ChatQueryTest {

	/** Logs a member in at that place (the location stand-in's fix) and reports it as the location service does. */
	static User at(String memType, String address) throws Exception {
		User user = logIn(memType);
		AppContext app = TestApp.app();
		System.setProperty("epz.location.addr", address);
		LocationClientOption option = new LocationClientOption();
		option.setAddrType("all");
		app.mLocationClient.setLocOption(option);
		app.mLocationClient.start();
		app.mLocationClient.requestLocation();
		app.updateLocationByService(app.getLatitude(), app.getLongitude(), app.getAddrStr(), user.getAccount());
		return user;
	}

	@After
	public void backToTheDefaultPlace() {
		System.clearProperty("epz.location.addr");
	}

	/** Taps the home grid item with that label, as a finger does. */
	static void tap(Activity home, int grid, String label) {
		ViewGroup items = (ViewGroup) home.findViewById(grid);
		for (int i = 0; i < items.getChildCount(); i++) {
			View item = items.getChildAt(i);
			if (TestApp.texts(item).contains(label)) {
				long t = SystemClock.uptimeMillis();
				item.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
				item.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
				return;
			}
		}
		throw new AssertionError(label + " not in the grid");
	}

	private static List<String> received(User firm) throws Exception {
		List<String> contents = new ArrayList<String>();
		for (Map<String, Object> msg : TestApp.backend().table("chatMessage").where("receiverId", firm.getChatid())) {
			contents.add(String.valueOf(msg.get("content")));
		}
		return contents;
	}

	private static Activity open(User driver) throws Exception {
		as(driver);
		Activity home = home(DriverMainActivity.class);
		tap(home, R.id.driver_home_gridview, "空车上报");
		final Activity query = TestApp.next(home);
		assertEquals(ChatQuery.class, query.getClass());
		TestApp.until(() -> ((EditText) query.findViewById(R.id.chat_query_send_text)).length() > 0);
		return query;
	}

	@Test
	public void theMessageGoesToTheFirmsInTheDriversCity() throws Exception {
		User here = at("30", "四川省成都市锦江区春熙路8号");
		User elsewhere = at("30", "上海市黄浦区人民大道200号");
		User driver = at("40", "四川省成都市武侯区人民南路四段1号");
		final Activity query = open(driver);
		assertTrue(((TextView) query.findViewById(R.id.chat_query_notify)).getText().toString()
				.contains("您将发送以下信息至成都内各物流公司"));
		String text = ((EditText) query.findViewById(R.id.chat_query_send_text)).getText().toString();
		assertTrue(text, text.startsWith("你好,我有车,"));
		assertTrue(text, text.endsWith("联系电话:" + driver.getMobile()));

		query.findViewById(R.id.chat_query_btn_send).performClick();
		TestApp.until(query::isFinishing);
		assertEquals("信息发送成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1, received(here).size());
		assertEquals(text, received(here).get(0));
		assertTrue(received(elsewhere).isEmpty());
	}

	@Test
	public void withNoFirmInTheCityTheBackendsRefusalShowsAndTheScreenStays() throws Exception {
		final Activity query = open(at("40", "青海省玉树市结古镇"));
		query.findViewById(R.id.chat_query_btn_send).performClick();
		assertFalse(query.findViewById(R.id.chat_query_btn_send).isEnabled());
		TestApp.until(() -> query.findViewById(R.id.chat_query_btn_send).isEnabled());
		assertEquals("玉树暂时没有物流公司", ShadowToast.getTextOfLatestToast());
		assertFalse(query.isFinishing());
	}
}
