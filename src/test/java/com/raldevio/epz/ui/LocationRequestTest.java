package com.raldevio.epz.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.raldevio.epz.R;
import com.raldevio.epz.TestApp;
import com.raldevio.epz.bean.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** A driver answers the location requests of goods owners; the backend records each answer. */
public class LocationRequestTest extends WaybillTestBase {

	private ListView lv;

	/** Owners ask the driver for his location through the app's call, newest first; then he opens the list. */
	private List<Map<String, Object>> requestsTo(User driver, int owners) throws Exception {
		List<Map<String, Object>> requests = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < owners; i++) {
			logIn("10");
			assertEquals(1, TestApp.app().locationRequest(driver.getUid()).getErrorCode());
			List<Map<String, Object>> rows = backend.table("locationRequest").where("accepter", driver.getUid());
			requests.add(0, rows.get(rows.size() - 1));
		}
		TestApp.app().saveLoginInfo(driver);
		Activity list = fromDriverHome(R.string.home_item_location_request);
		lv = (ListView) list.findViewById(R.id.location_request_listview);
		TestApp.until(() -> lv.getAdapter().getCount() == owners + 2);
		return requests;
	}

	private View row(int position, int id) {
		return lv.getAdapter().getView(position, null, lv).findViewById(id);
	}

	@Test
	public void theDriverAcceptsOneRefusesOneAndThenRefusesTheRest() throws Exception {
		List<Map<String, Object>> requests = requestsTo(logIn("40"), 3);
		assertTrue(TestApp.texts(lv).contains("顺达物流"));
		row(1, R.id.location_request_listitem_btn_accept).performClick();
		TestApp.until(() -> row(1, R.id.location_request_listitem_tv_accept).getVisibility() == View.VISIBLE);
		assertEquals("1", requests.get(0).get("requestStatus"));
		row(2, R.id.location_request_listitem_btn_refuse).performClick();
		TestApp.until(() -> row(2, R.id.location_request_listitem_tv_refuse).getVisibility() == View.VISIBLE);
		assertEquals("2", requests.get(1).get("requestStatus"));

		((Activity) lv.getContext()).findViewById(R.id.location_request_header_btn_allRefuse).performClick();
		TestApp.until(() -> "已经全部拒绝！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("2", requests.get(2).get("requestStatus"));
		assertEquals("2", requests.get(0).get("requestStatus"));
	}

	@Test
	public void aRequestGoneFromTheBackendIsRefusedWithItsMessage() throws Exception {
		Map<String, Object> request = requestsTo(logIn("40"), 1).get(0);
		backend.table("locationRequest").remove((Integer) request.get("id"));
		row(1, R.id.location_request_listitem_btn_accept).performClick();
		TestApp.until(() -> ShadowToast.getLatestToast() != null);
		assertEquals("回复失败该请求不存在", ShadowToast.getTextOfLatestToast());
	}
}
