package com.raldevio.epz.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.raldevio.epz.AppContext;
import com.raldevio.epz.R;
import com.raldevio.epz.TestApp;
import com.raldevio.epz.common.UIHelper;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Road conditions, feedback and the quick-channel grid, each opened from a member's home. */
@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {

	private Activity home;
	private int uid;

	@Before
	public void openTheOwnersHome() throws Exception {
		AppContext app = TestApp.app();
		String mobile = TestApp.register("10", "secret6");
		app.saveLoginInfo(app.loginVerify(mobile, "secret6", "10"));
		uid = app.getLoginUid();
		home = Robolectric.buildActivity(OwnerMainActivity.class, new Intent().putExtra("LOGIN", true)).setup().get();
	}

	@Test
	public void roadConditionsListWhatTheBackendHoldsAndFilterByKeyword() throws Exception {
		home.findViewById(R.id.home_page_roadcondition).performClick();
		Activity screen = TestApp.next(home);
		final ListView list = (ListView) screen.findViewById(R.id.roadcondition_listView);
		final int all = TestApp.backend().table("roadcondition").rows.size();
		TestApp.until(() -> list.getAdapter().getCount() == all);

		((EditText) screen.findViewById(R.id.roadcondition_content)).setText("南京");
		screen.findViewById(R.id.roadcondition_search).performClick();
		TestApp.until(() -> list.getAdapter().getCount() == 1);
		assertTrue(TestApp.texts(list).contains("京沪高速南京段大雾"));
	}

	@Test
	public void feedbackIsStoredAndAnEmptyOneIsRefused() throws Exception {
		UIHelper.showFeedBack(home);
		Activity screen = TestApp.next(home);
		screen.findViewById(R.id.feedback_publish).performClick();
		assertEquals("反馈信息不能为空", ShadowToast.getTextOfLatestToast());

		((EditText) screen.findViewById(R.id.feedback_content)).setText("希望增加冷链车型");
		screen.findViewById(R.id.feedback_publish).performClick();
		TestApp.until(() -> !TestApp.backend().table("feedback").where("uid", uid).isEmpty());
		List<Map<String, Object>> stored = TestApp.backend().table("feedback").where("uid", uid);
		assertEquals("希望增加冷链车型", stored.get(0).get("content"));
		assertTrue(screen.isFinishing());
	}

	private void touch(View cell) {
		long now = SystemClock.uptimeMillis();
		cell.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		cell.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	@Test
	public void theQuickChannelGridOpensProjectsCouponsAndSharing() throws Exception {
		home.findViewById(R.id.home_page_fastchannel).performClick();
		Activity grid = TestApp.next(home);
		GridView cells = (GridView) grid.findViewById(R.id.new_home_gridview);
		touch(cells.getChildAt(0));
		assertEquals(TransProjectActivity.class.getName(), shadowOf(grid).getNextStartedActivity().getComponent().getClassName());
		touch(cells.getChildAt(1));
		assertEquals(CouponsActivity.class.getName(), shadowOf(grid).getNextStartedActivity().getComponent().getClassName());
		touch(cells.getChildAt(2));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	/** A grid hands a cell that showed another item back to its adapter when it scrolls or measures again. */
	@Test
	public void aRecycledGridCellShowsAndOpensItsOwnItem() throws Exception {
		GridView main = (GridView) home.findViewById(R.id.home_gridview);
		touch(main.getAdapter().getView(1, null, main));
		String opens = shadowOf(home).getNextStartedActivity().getComponent().getClassName();
		View recycled = main.getAdapter().getView(1, main.getChildAt(0), main);
		assertEquals(TestApp.texts(main.getAdapter().getView(1, null, main)), TestApp.texts(recycled));
		touch(recycled);
		assertEquals(opens, shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		home.findViewById(R.id.home_page_fastchannel).performClick();
		Activity grid = TestApp.next(home);
		GridView cells = (GridView) grid.findViewById(R.id.new_home_gridview);
		touch(cells.getAdapter().getView(1, cells.getChildAt(0), cells));
		assertEquals(CouponsActivity.class.getName(), shadowOf(grid).getNextStartedActivity().getComponent().getClassName());
	}
}
