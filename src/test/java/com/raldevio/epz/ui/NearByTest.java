package com.raldevio.epz.ui;

import static com.raldevio.epz.ui.TruckJobs.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.raldevio.epz.R;
import com.raldevio.epz.TestApp;
import com.raldevio.epz.bean.AdvertList;
import com.raldevio.epz.bean.User;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The driver's "find" page: its rows, drivers near the location fix (NearByActivity) and a place (PoiSearch). */
@RunWith(RobolectricTestRunner.class)
public class NearByTest {

	private static final String[] FIX = { "epz.location.latitude", "29.652", "epz.location.longitude", "91.172",
			"epz.location.addr", "西藏自治区拉萨市城关区北京中路" };

	@After
	public void forgetTheFix() {
		for (int i = 0; i < FIX.length; i += 2) {
			System.clearProperty(FIX[i]);
		}
	}

	private static User locatedDriver(String plate, String latitude, String longitude) throws Exception {
		User driver = logIn("40");
		TestApp.app().modifyTruckInfo(plate, "平板车", "6.8", "10", "扎西");
		TestApp.app().updateLocationByService(latitude, longitude, "拉萨市城关区", driver.getMobile());
		return driver;
	}

	@Test
	public void theFindRowsOpenTheirScreensAndNearbyListsDriversAroundTheFix() throws Exception {
		for (int i = 0; i < FIX.length; i += 2) {
			System.setProperty(FIX[i], FIX[i + 1]);
		}
		locatedDriver("藏A10002", "29.70", "91.20");
		locatedDriver("藏A10001", "29.66", "91.18");
		User me = logIn("40");
		Activity home = Robolectric.buildActivity(DriverMainActivity.class).setup().get();
		home.findViewById(R.id.home_page_find).performClick();
		Activity find = TestApp.next(home);
		find.findViewById(R.id.driver_find_coupon).performClick();
		assertEquals(CouponsActivity.class.getName(), started(find).getComponent().getClassName());
		find.findViewById(R.id.driver_find_pointsMarket).performClick();
		Intent market = started(find);
		assertEquals(AdvActivity.class.getName(), market.getComponent().getClassName());
		assertTrue(((AdvertList.Advert) market.getSerializableExtra("advert")).getUrl().endsWith("uid=" + me.getUid()));
		find.findViewById(R.id.driver_find_luckyDraw).performClick();
		assertEquals(LuckyDrawActivity.class.getName(), started(find).getComponent().getClassName());

		find.findViewById(R.id.driver_find_poisearch).performClick();
		Activity nearby = TestApp.next(find);
		assertEquals("当前位置：西藏自治区拉萨市城关区北京中路", text(nearby, R.id.nearby_address));
		ListView list = (ListView) nearby.findViewById(R.id.hot_nearby);
		loaded(list);
		assertTrue(texts(row(list, 0)).contains("藏A10001 平板车 6.8"));
		assertTrue(texts(row(list, 0)).contains("1km"));
		assertTrue(texts(row(list, 1)).contains("藏A10002"));
		assertTrue(texts(row(list, 1)).contains("5km"));

		row(list, 0).findViewById(R.id.nearby_listitem_third).performClick();
		Activity place = TestApp.next(nearby);
		assertEquals("经度 91.18，纬度 29.66", text(place, R.id.poisearch_coordinate));
	}

	@Test
	public void nearbyAsksForALoginFirst() throws Exception {
		TestApp.backend();
		TestApp.app().Logout();
		Activity nearby = Robolectric.buildActivity(NearByActivity.class).setup().get();
		assertEquals(LoginDialog.class.getName(), started(nearby).getComponent().getClassName());
	}
}
