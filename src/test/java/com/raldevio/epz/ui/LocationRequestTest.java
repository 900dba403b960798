package com.raldevio.epz.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.raldevio.epz.R;
import com.raldevio.epz.TestApp;
import com.raldevio.epz.backend.Backend;
import com.raldevio.epz.bean.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A driver answers the location requests of goods owners; the backend records each answer. */
@RunWith(RobolectricTestRunner.class)
public class LocationRequestTest {

	private Backend backend;
	private ListView lv;

	/** Owners ask the driver for his location through the app's call; then the driver logs in. */
	private List<Map<String, Object>> requestsTo(User driver, int owners) throws Exception {
		List<Map<String, Object>> requests = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < owners; i++) {
			OnroadInfoTest.logIn("10");
			assertEquals(1, TestApp.app().locationRequest(driver.getUid()).getErrorCode());
			List<Map<String, Object>> rows = backend.table("locationRequest").where("accepter", driver.getUid());
			requests.add(0, rows.get(rows.size() - 1));
		}
		TestApp.app().saveLoginInfo(driver);
		return requests;
	}

	private Activity openList() throws Exception {
		Activity list = OnroadInfoTest.fromDriverHome(R.string.home_item_location_request);
		assertEquals(LocationRequest.class, list.getClass());
		lv = (ListView) list.findViewById(R.id.location_request_listview);
		return list;
	}

	private View row(int position, int id) {
		return lv.getAdapter().getView(position, null, lv).findViewById(id);
	}

	@Test
	public void theDriverAcceptsOneRefusesOneAndThenRefusesTheRest() throws Exception {
		backend = TestApp.backend();
		User driver = OnroadInfoTest.logIn("40");
		List<Map<String, Object>> requests = requestsTo(driver, 3);
		Activity list = openList();
		TestApp.until(() -> lv.getAdapter().getCount() == 5);
		assertTrue(TestApp.texts(lv).contains("顺达物流"));

		row(1, R.id.location_request_listitem_btn_accept).performClick();
		TestApp.until(() -> "1".equals(requests.get(0).get("requestStatus")));
		TestApp.until(() -> row(1, R.id.location_request_listitem_tv_accept).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, row(1, R.id.location_request_listitem_btn_refuse).getVisibility());

		row(2, R.id.location_request_listitem_btn_refuse).performClick();
		TestApp.until(() -> "2".equals(requests.get(1).get("requestStatus")));
		TestApp.until(() -> row(2, R.id.location_request_listitem_tv_refuse).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, row(2, R.id.location_request_listitem_btn_accept).getVisibility());

		list.findViewById(R.id.location_request_header_btn_allRefuse).performClick();
		TestApp.until(() -> "已经全部拒绝！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("2", requests.get(2).get("requestStatus"));
		assertEquals("1", requests.get(0).get("requestStatus"));
	}

	@Test
	public void aRequestGoneFromTheBackendIsRefusedWithItsMessage() throws Exception {
		backend = TestApp.backend();
		User driver = OnroadInfoTest.logIn("40");
		Map<String, Object> request = requestsTo(driver, 1).get(0);
		openList();
		TestApp.until(() -> lv.getAdapter().getCount() == 3);
		backend.table("locationRequest").remove((Integer) request.get("id"));

		row(1, R.id.location_request_listitem_btn_accept).performClick();
		TestApp.until(() -> ShadowToast.getLatestToast() != null);
		assertEquals("回复失败该请求不存在", ShadowToast.getTextOfLatestToast());
	}
}
