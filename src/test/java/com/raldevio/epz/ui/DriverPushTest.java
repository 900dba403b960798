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

/** Cars pushed to an owner: those published "push at once", 20 a page, refreshed, several deleted. */
@RunWith(RobolectricTestRunner.class)
public class DriverPushTest {

	@Test
	public void anOwnerPagesRefreshesAndDeletesSeveralPushedCars() throws Exception {
		User owner = logIn("10");
		User driver = logIn("40");
		AppContext app = TestApp.app();
		for (int i = 1; i <= 21; i++) {
			app.submitPublishTruckSource(car("南京" + i, "合肥"), true);
		}
		app.submitPublishTruckSource(car("镇江", "合肥"), false);
		app.saveLoginInfo(owner);
		Activity home = Robolectric.buildActivity(OwnerMainActivity.class).setup().get();
		UIHelper.showDriverPush(home);
		Activity push = TestApp.next(home);
		final PullToRefreshListView list = (PullToRefreshListView) push.findViewById(R.id.driver_push_listview);
		loaded(list);
		assertEquals(20, items(list));
		assertTrue(texts(row(list, 0)).contains("南京21"));
		scrollToEnd(list);
		loaded(list);
		assertEquals(21, items(list));
		assertEquals(3, list.getTag());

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
		assertEquals(18, items(list));
		assertTrue(texts(row(list, 0)).contains("南京20"));
	}
}
