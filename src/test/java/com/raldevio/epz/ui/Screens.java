package com.raldevio.epz.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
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
import com.raldevio.epz.bean.Car;
import com.raldevio.epz.bean.Goods;
import com.raldevio.epz.bean.Line;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/** What the goods screens' tests share: members, sources, the home grid, the region picker, lists. */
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

	/** Publishes goods, as the quick form does, for the member logged in. */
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

	/** Publishes a car source valid for a week, as the truck form does. */
	static void publishCar(String departure, String arrival) throws Exception {
		Car car = new Car();
		car.setDeparture(departure);
		car.setArrival(arrival);
		car.setPrice("500");
		car.setAge("7");
		car.setAgeUnit("d");
		assertTrue(TestApp.app().submitPublishTruckSource(car, false).OK());
	}

	/** Publishes a line valid for a week, as the line form does. */
	static void publishLine(String departure, String arrival) throws Exception {
		Line line = new Line();
		line.setDeparture(departure);
		line.setArrival(arrival);
		line.setHeavyGoodsPrice("180");
		line.setLightGoodsPrice("60");
		line.setLowestPrice("50");
		line.setLimit("48");
		line.setAge("7");
		line.setAgeUnit("d");
		assertTrue(TestApp.app().submitPublishLine(line).OK());
	}

	/** Opens the member's home and taps the grid item with that label; returns the screen it opens. */
	static Activity fromHome(Class<? extends Activity> home, int label) {
		Activity main = Robolectric.buildActivity(home).setup().get();
		View grid = main.findViewById(R.id.home_gridview);
		grid = grid != null ? grid : main.findViewById(R.id.driver_home_gridview);
		for (int i = 0; i < ((GridView) grid).getChildCount(); i++) {
			View cell = ((GridView) grid).getChildAt(i);
			if (TestApp.texts(cell).contains(main.getString(label))) {
				long now = SystemClock.uptimeMillis();
				cell.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
				cell.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
				return TestApp.next(main);
			}
		}
		throw new AssertionError("no home item " + main.getString(label));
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

	/**
	 * Answers the region picker that the caller opened last: taps the province on the first page
	 * and the city on the second, and hands the result back to the caller.
	 */
	static void pickRegion(Activity caller, String province, String city) {
		ShadowActivity.IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
		shadowOf(caller).getNextStartedActivity();
		RegionDialog dialog = Robolectric.buildActivity(RegionDialog.class, request.intent).setup().get();
		String[] names = { province, city };
		for (int page = 0; page < 2; page++) {
			Fragment f = dialog.getSupportFragmentManager().findFragmentByTag("android:switcher:" + dialog.pager.getId() + ":" + page);
			GridView grid = (GridView) f.getView().findViewById(R.id.searchdialog_gridview);
			int i = 0;
			while (!TestApp.texts(row(grid, i)).contains(names[page])) {
				i++;
			}
			click(grid, i);
		}
		assertTrue(dialog.isFinishing());
		shadowOf(caller).receiveResult(request.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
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
