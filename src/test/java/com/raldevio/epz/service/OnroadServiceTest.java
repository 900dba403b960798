package com.raldevio.epz.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.raldevio.epz.AppContext;
import com.raldevio.epz.TestApp;
import com.raldevio.epz.backend.Backend;
import com.raldevio.epz.common.StringUtils;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Location reporting: the fix reaches the backend for the logged-in driver, once per interval. */
@RunWith(RobolectricTestRunner.class)
public class OnroadServiceTest {

	private Backend backend;
	private AppContext app;
	private String mobile;

	@Before
	public void registerAndLogIn() throws Exception {
		backend = TestApp.backend();
		app = TestApp.app();
		mobile = TestApp.register("40", "secret6");
		app.saveLoginInfo(app.loginVerify(mobile, "secret6", "40"));
		System.setProperty("epz.location.latitude", "30.657");
		System.setProperty("epz.location.longitude", "104.066");
	}

	private List<Map<String, Object>> reports(long waitMillis) throws InterruptedException {
		long end = System.currentTimeMillis() + waitMillis;
		List<Map<String, Object>> rows = backend.table("location").where("account", mobile);
		while (rows.isEmpty() && System.currentTimeMillis() < end) {
			Thread.sleep(200);
			rows = backend.table("location").where("account", mobile);
		}
		return rows;
	}

	@Test
	public void aNetworkChangeReportsTheFixForTheLoggedInMember() throws Exception {
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();

		List<Map<String, Object>> rows = reports(30000);
		assertEquals(1, rows.size());
		assertEquals("30.657", rows.get(0).get("latitude"));
		assertEquals("104.066", rows.get(0).get("longitude"));
	}

	@Test
	public void theServiceReportsOnlyOnceItsIntervalHasPassed() throws Exception {
		app.setProperty("service.lastrun", StringUtils.dateToString(new Date()));
		Robolectric.buildService(OnroadService.class).create();
		assertTrue(reports(4000).isEmpty());

		app.removeProperty("service.lastrun");
		Robolectric.buildService(OnroadService.class).create();
		List<Map<String, Object>> rows = reports(30000);
		assertEquals(1, rows.size());
		assertEquals("30.657", rows.get(0).get("latitude"));
	}
}
