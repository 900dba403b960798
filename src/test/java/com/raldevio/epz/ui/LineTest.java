package com.raldevio.epz.ui;

import static com.raldevio.epz.ui.TruckJobs.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.raldevio.epz.AppContext;
import com.raldevio.epz.R;
import com.raldevio.epz.TestApp;
import com.raldevio.epz.bean.User;

import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Lines: a logistics company publishes one, an owner finds it with the line dialog and opens it. */
@RunWith(RobolectricTestRunner.class)
public class LineTest {

	@After
	public void clearTheConditions() {
		AppContext.search_line_dialog_departure = AppContext.search_line_dialog_arrival = "";
	}

	@Test
	public void aPublishedLineIsFoundAndCalledTextedChattedAndSaved() throws Exception {
		User company = logIn("30");
		Activity home = Robolectric.buildActivity(LogisticsMainActivity.class).setup().get();
		tap(home, R.id.home_gridview, home.getString(R.string.home_item_publish_line));
		Activity publish = TestApp.next(home);
		set(publish, R.id.publish_line_departure, "");
		set(publish, R.id.publish_line_limit, "");
		requiredInTurn(publish, R.id.publish_line_btn_submit,
				new int[] { R.id.publish_line_departure, R.id.publish_line_arrival, R.id.publish_line_heavyGoodsPrice,
						R.id.publish_line_lightGoodsPrice, R.id.publish_line_lowestPrice, R.id.publish_line_age, R.id.publish_line_limit },
				new int[] { R.string.msg_publish_truck_departure_null, R.string.msg_publish_truck_arrival_null,
						R.string.msg_publish_line_heavyGoodsPrice_null, R.string.msg_publish_line_lightGoodsPrice_null,
						R.string.msg_publish_line_lowestPrice_null, R.string.msg_publish_truckage_null, R.string.msg_publish_line_age_null },
				"嘉兴", "重庆", "300", "120", "50", "3", "48");
		publish.findViewById(R.id.publish_line_btn_submit).performClick();
		TestApp.until(() -> publish.isFinishing());
		assertEquals(publish.getString(R.string.msg_publish_truck_submit_successful), toast());
		Map<String, Object> line = rows("line", "uid", company.getUid()).get(0);
		assertEquals("嘉兴 重庆 300 120 50 48 1440", line.get("departure") + " " + line.get("arrival") + " " + line.get("heavyGoodsPrice")
				+ " " + line.get("lightGoodsPrice") + " " + line.get("lowestPrice") + " " + line.get("limit") + " " + line.get("frequence"));

		User owner = logIn("10");
		home = Robolectric.buildActivity(OwnerMainActivity.class).setup().get();
		tap(home, R.id.home_gridview, "找专线");
		ActivityController<Search> search = Robolectric.buildActivity(Search.class, started(home)).setup();
		search.get().findViewById(R.id.search_dialog).performClick();
		Activity dialog = TestApp.next(search.get());
		set(dialog, R.id.search_line_dialog_departure, "嘉兴");
		set(dialog, R.id.search_line_dialog_arrival, "重庆");
		dialog.findViewById(R.id.search_line_dialog_search).performClick();
		bringBack(search, dialog);
		final ListView list = (ListView) search.get().findViewById(R.id.search_listview);
		TestApp.until(() -> items(list) == 1);
		assertTrue(texts(row(list, 0)).contains("嘉兴—重庆"));

		list.performItemClick(row(list, 0), 0, 0);
		final Activity detail = TestApp.next(search.get());
		TestApp.until(() -> "嘉兴—重庆".equals(text(detail, R.id.search_line_detail_title)));
		assertEquals("300元/吨 120元/立方 50元 顺达物流", text(detail, R.id.search_line_detail_heavyGoodsPrice) + " "
				+ text(detail, R.id.search_line_detail_lightGoodsPrice) + " " + text(detail, R.id.search_line_detail_lowestPrice)
				+ " " + text(detail, R.id.search_line_detail_companyName));

		detail.findViewById(R.id.search_line_detail_call).performClick();
		TestApp.until(() -> shadowOf(detail).peekNextStartedActivity() != null);
		assertEquals("tel:" + company.getMobile(), started(detail).getDataString());
		detail.findViewById(R.id.search_line_detail_text).performClick();
		Intent sms = started(detail);
		assertEquals("smsto:" + company.getMobile(), sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body").contains("嘉兴—重庆"));
		detail.findViewById(R.id.search_line_detail_chat).performClick();
		assertEquals(ChatDetail.class.getName(), started(detail).getComponent().getClassName());
		detail.findViewById(R.id.search_line_detail_favorite).performClick();
		TestApp.until(() -> "收藏成功".equals(toast()));
		assertEquals("10033-30", rows("favorite", "uid", owner.getUid()).get(0).get("infoType"));
	}
}
