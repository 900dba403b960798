package com.raldevio.epz.ui;

import static com.raldevio.epz.ui.TruckJobs.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.raldevio.epz.AppContext;
import com.raldevio.epz.R;
import com.raldevio.epz.TestApp;
import com.raldevio.epz.bean.User;
import com.raldevio.epz.common.UIHelper;
import com.raldevio.epz.widget.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** My trucks: the driver's own truck sources, 20 a page, with refresh, more, editing and deleting. */
@RunWith(RobolectricTestRunner.class)
public class TruckSourceTest {

	@Test
	public void myTrucksComeTwentyAPageWithMoreRefreshEditAndDelete() throws Exception {
		User driver = logIn("40");
		AppContext app = TestApp.app();
		for (int i = 1; i <= 21; i++) {
			app.submitPublishTruckSource(car("苏州" + i, "北京"), false);
		}
		Activity home = Robolectric.buildActivity(DriverMainActivity.class).setup().get();
		UIHelper.showTruckSource(home);
		ActivityController<TruckSource> trucks = Robolectric.buildActivity(TruckSource.class, started(home)).setup();
		final PullToRefreshListView list = (PullToRefreshListView) trucks.get().findViewById(R.id.frame_listview_car);
		loaded(list);
		assertEquals(20, items(list));
		assertEquals(1, list.getTag());
		assertTrue(texts(row(list, 0)).contains("苏州21"));

		scrollToEnd(list);
		loaded(list);
		assertEquals(21, items(list));
		assertEquals(3, list.getTag());
		assertTrue(texts(row(list, 20)).contains("苏州1,"));

		app.submitPublishTruckSource(car("宜兴", "北京"), false);
		list.clickRefresh();
		TestApp.until(() -> texts(row(list, 0)).contains("宜兴"));
		assertEquals(20, items(list));

		// 点一条：在发布界面中修改
		list.performItemClick(row(list, 0), 1, 0);
		Activity edit = TestApp.next(trucks.get());
		assertEquals("宜兴", text(edit, R.id.publish_truck_departure));
		set(edit, R.id.publish_truck_arrival, "青岛");
		edit.findViewById(R.id.publish_truck_btn_submit).performClick();
		TestApp.until(() -> "青岛".equals(rows("truck", "departure", "宜兴").get(0).get("arrival")));
		bringBack(trucks, edit);
		TestApp.until(() -> texts(row(list, 0)).contains("青岛"));

		// 长按一条删除
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 1, 0);
		confirm();
		TestApp.until(() -> trucks.get().getString(R.string.msg_truck_info_del_successful).equals(toast()));
		assertTrue(rows("truck", "departure", "宜兴").isEmpty());
		TestApp.until(() -> texts(row(list, 0)).contains("苏州21"));
		assertEquals(21, rows("truck", "uid", driver.getUid()).size());
	}
}
