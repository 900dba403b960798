package com.raldevio.epz.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.raldevio.epz.AppContext;
import com.raldevio.epz.R;
import com.raldevio.epz.TestApp;
import com.raldevio.epz.bean.Goods;

import android.support.v4.app.Fragment;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/** What the goods screens' tests share: logging in, the home grid, typing and list gestures. */
final class Screens {

	private Screens() {
	}

	/** Registers a member of that type and logs it in; returns its mobile. */
	static String logIn(String memType) throws Exception {
		return logIn(TestApp.register(memType, "secret6"), memType);
	}

	static String logIn(String mobile, String memType) throws Exception {
		AppContext app = TestApp.app();
		app.saveLoginInfo(app.loginVerify(mobile, "secret6", memType));
		return mobile;
	}

	/** Publishes goods through the quick form's call as the member logged in. */
	static void publish(String departure, String arrival, String name) throws Exception {
		Goods goods = new Goods();
		goods.setDeparture(departure);
		goods.setArrival(arrival);
		goods.setCdesc(name);
		goods.setWeight("8");
		goods.setVolume("");
		goods.setLinkMan("王先生");
		goods.setMobilePhone("13800000000");
		assertTrue(TestApp.app().submitPublishGoodsSource(goods).OK());
	}

	/** Opens the member's home and taps the grid item with that label; returns the screen it opens. */
	static Activity fromHome(Class<? extends Activity> home, int label) {
		Activity main = Robolectric.buildActivity(home).setup().get();
		GridView grid = grid(main.getWindow().getDecorView());
		String text = main.getString(label);
		for (int i = 0; i < grid.getChildCount(); i++) {
			View cell = grid.getChildAt(i);
			if (TestApp.texts(cell).contains(text)) {
				long now = SystemClock.uptimeMillis();
				cell.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
				cell.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
				return TestApp.next(main);
			}
		}
		throw new AssertionError("no home item " + text);
	}

	private static GridView grid(View view) {
		if (view instanceof GridView) {
			return (GridView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			GridView grid = grid(((ViewGroup) view).getChildAt(i));
			if (grid != null) {
				return grid;
			}
		}
		return null;
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** The row view at that list position (headers and footers count). */
	static View row(AdapterView<?> list, int position) {
		return list.getAdapter().getView(position, null, (ViewGroup) list);
	}

	static void click(AdapterView<?> list, int position) {
		list.performItemClick(row(list, position), position, 0);
	}

	static void longClick(AdapterView<?> list, int position) {
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, position), position, 0);
	}

	/** Pulls the list down from its top far enough to refresh it, and lets go. */
	static void pullToRefresh(ListView list) {
		long now = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 10, 0));
		for (int y = 10; y <= 700; y += 30) {
			list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 20, y, 0));
		}
		list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 20, 700, 0));
	}

	/**
	 * Answers the region picker that the caller opened last: picks the province on the first page
	 * and the city on the second, as a user taps them, and hands the result back to the caller.
	 */
	static void pickRegion(Activity caller, String province, String city) {
		ShadowActivity.IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
		shadowOf(caller).getNextStartedActivity();
		RegionDialog dialog = Robolectric.buildActivity(RegionDialog.class, request.intent).setup().get();
		tapCell(dialog, 0, province);
		tapCell(dialog, 1, city);
		assertTrue(dialog.isFinishing());
		shadowOf(caller).receiveResult(request.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
	}

	private static void tapCell(RegionDialog dialog, int page, String name) {
		Fragment fragment = dialog.getSupportFragmentManager().findFragmentByTag("android:switcher:" + dialog.pager.getId() + ":" + page);
		GridView grid = (GridView) fragment.getView().findViewById(R.id.searchdialog_gridview);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			View cell = row(grid, i);
			if (TestApp.texts(cell).contains(name)) {
				grid.performItemClick(cell, i, i);
				return;
			}
		}
		throw new AssertionError("no region " + name);
	}

	/** Scrolls the list to its end and lets it come to rest, as a fling to the bottom does. */
	static void scrollToEnd(ListView list) {
		list.setSelection(list.getAdapter().getCount() - 1);
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		AbsListView.OnScrollListener listener = ReflectionHelpers.getField(list, "mOnScrollListener");
		listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}
}
