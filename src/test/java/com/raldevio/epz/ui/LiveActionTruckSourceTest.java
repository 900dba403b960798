package com.raldevio.epz.ui;

import static com.raldevio.epz.ui.TruckJobs.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.raldevio.epz.AppContext;
import com.raldevio.epz.R;
import com.raldevio.epz.TestApp;
import com.raldevio.epz.bean.User;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Live truck sources: sources with pictures in three columns, the next page on pulling down, a publisher's detail. */
@RunWith(RobolectricTestRunner.class)
public class LiveActionTruckSourceTest {

	/** The titles of the sources shown in the columns. */
	private static List<String> titles(Activity live) {
		List<String> titles = new ArrayList<String>();
		ViewGroup columns = (ViewGroup) live.findViewById(R.id.waterfall_container);
		for (int c = 0; c < columns.getChildCount(); c++) {
			ViewGroup column = (ViewGroup) columns.getChildAt(c);
			for (int i = 0; i < column.getChildCount(); i++) {
				titles.add(((TextView) column.getChildAt(i).findViewById(R.id.news_title)).getText().toString());
			}
		}
		return titles;
	}

	private static void pullDown(View view) {
		float[] ys = { 0, 100, 3000, 3000 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < ys.length; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(0, i, actions[i], 10, ys[i], 0));
		}
	}

	@Test
	public void liveSourcesShowTheNextPageOnPullingDownAndOpenThePublishersDetail() throws Exception {
		User driver = logIn("40");
		AppContext app = TestApp.app();
		app.uploadTruckSourcePicture(jpeg("live.jpg"));
		for (int i = 1; i <= 21; i++) {
			app.submitPublishTruckSource(car("泰州" + i, "合肥"), false);
		}
		logIn("10");
		app.setSearchContent("泰州;合肥", "liveActionTruckSearch");
		Activity home = Robolectric.buildActivity(OwnerMainActivity.class).setup().get();
		tap(home, R.id.home_gridview, home.getString(R.string.home_item_live_action_truck));
		final Activity live = TestApp.next(home);
		TestApp.until(() -> titles(live).size() == 20);
		assertTrue(titles(live).contains("泰州21-合肥"));
		assertFalse(titles(live).contains("泰州1-合肥"));
		pullDown(live.findViewById(R.id.trymyRV));
		TestApp.until(() -> titles(live).size() == 21);
		assertTrue(titles(live).contains("泰州1-合肥"));

		ViewGroup column = (ViewGroup) ((ViewGroup) live.findViewById(R.id.waterfall_container)).getChildAt(0);
		column.getChildAt(0).performClick();
		Activity detail = TestApp.next(live);
		final ListView sources = (ListView) detail.findViewById(R.id.liveAction_truckSource_detail_listView);
		loaded(sources);
		assertEquals(20, items(sources));
		assertEquals("张先生(司机)", text(detail, R.id.live_action_truck_source_detail_username));
		assertTrue(text(detail, R.id.live_action_truck_source_detail_info).contains("沪A12***  箱式车  9.6米  20吨"));
		assertEquals(1, ((ViewGroup) detail.findViewById(R.id.liveAction_truckSource_detail_gridview)).getChildCount());

		app.saveLoginInfo(driver);
		app.submitPublishTruckSource(car("泰兴", "合肥"), false);
		((com.raldevio.epz.widget.PullToRefreshListView) sources).clickRefresh();
		TestApp.until(() -> texts(row(sources, 0)).contains("泰兴"));
		sources.performItemClick(row(sources, 0), 1, 0);
		assertEquals(SearchCarDetail.class.getName(), started(detail).getComponent().getClassName());
	}
}
