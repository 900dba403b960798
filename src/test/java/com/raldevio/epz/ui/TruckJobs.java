package com.raldevio.epz.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.raldevio.epz.R;
import com.raldevio.epz.TestApp;
import com.raldevio.epz.bean.Car;
import com.raldevio.epz.bean.User;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** What the truck and line tests share: logging in, filling forms, lists and screens kept on top. */
final class TruckJobs {

	private TruckJobs() {
	}

	/** Registers a member of that type and logs in; a driver gets his truck through the app's own call. */
	static User logIn(String memType) throws Exception {
		String mobile = TestApp.register(memType, "secret6");
		User user = TestApp.app().loginVerify(mobile, "secret6", memType);
		user.setAccount(mobile);
		user.setPwd("secret6");
		TestApp.app().saveLoginInfo(user);
		if ("40".equals(memType)) {
			TestApp.app().modifyTruckInfo("沪A12345", "箱式车", "9.6", "20", "张先生");
		}
		return TestApp.app().getLoginInfo();
	}

	/** A truck source as the driver's publish form builds it. */
	static Car car(String departure, String arrival) {
		Car car = new Car();
		car.setDeparture(departure);
		car.setArrival(arrival);
		car.setPrice("3000");
		car.setAge("2");
		car.setAgeUnit("d");
		car.setLimit("5");
		car.setFrequence("1440");
		car.setFrequenceValue("0");
		return car;
	}

	/** Runs worker threads and the main looper for a while (image loads and the like). */
	static void idle(long millis) throws Exception {
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void set(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String texts(View v) {
		return TestApp.texts(v).toString();
	}

	/** The text of the latest plain toast ("" after a toast with its own view). */
	static String toast() {
		String text = ShadowToast.getTextOfLatestToast();
		return text == null ? "" : text;
	}

	/**
	 * Clicks submit once per required field: each click shows that field's message, then the field
	 * is filled (a null value: picked from its wheel).
	 */
	static void requiredInTurn(Activity a, int submit, int[] fields, int[] messages, String... values) {
		for (int i = 0; i < fields.length; i++) {
			a.findViewById(submit).performClick();
			assertEquals(a.getString(messages[i]), toast());
			if (values[i] == null) {
				pick(a, fields[i]);
			} else {
				set(a, fields[i], values[i]);
			}
		}
	}

	/** Touches a picker field and takes the wheel's first entry. */
	static String pick(Activity a, int field) {
		a.findViewById(field).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		return text(a, field);
	}

	/** Taps the home grid's item with that text (the grid runs the item on the touch's end). */
	static void tap(Activity home, int grid, String item) {
		GridView view = (GridView) home.findViewById(grid);
		for (int i = 0; i < view.getAdapter().getCount(); i++) {
			View cell = view.getAdapter().getView(i, null, view);
			if (TestApp.texts(cell).contains(item)) {
				cell.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
				return;
			}
		}
		throw new AssertionError("no home item " + item);
	}

	/** Waits until a list's load state (its tag) is set and not "loading". */
	static void loaded(final ListView list) throws Exception {
		TestApp.until(() -> list.getTag() != null && !Integer.valueOf(2).equals(list.getTag()));
	}

	/** The row views of a list's items, as its adapter makes them (header and footer left out). */
	static View row(ListView list, int item) {
		int position = item + list.getHeaderViewsCount();
		return list.getAdapter().getView(position, null, list);
	}

	static int items(ListView list) {
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Scrolls a list to its footer, as the user does to load more. */
	static void scrollToEnd(ListView list) throws Exception {
		list.setSelection(list.getCount() - 1);
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		Field listener = AbsListView.class.getDeclaredField("mOnScrollListener");
		listener.setAccessible(true);
		((AbsListView.OnScrollListener) listener.get(list)).onScrollStateChanged(list,
				AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** Clicks OK on the dialog showing last. */
	static void confirm() {
		((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE)
				.performClick();
	}

	/**
	 * Hands the intent that "from" started last to the single-task screen already open, as the
	 * system does for a screen declared singleTask.
	 */
	static void bringBack(ActivityController<? extends Activity> open, final Activity from) throws Exception {
		TestApp.until(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(open.get().getClass().getName(), intent.getComponent().getClassName());
		open.newIntent(intent);
	}

	static Intent started(Activity from) {
		return shadowOf(from).getNextStartedActivity();
	}

	/** A small JPEG in the app's storage, as the gallery hands it over. */
	static File jpeg(String name) throws Exception {
		File file = new File(TestApp.app().getExternalCacheDir(), name);
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
		out.close();
		return file;
	}

	static List<java.util.Map<String, Object>> rows(String table, String field, Object value) throws Exception {
		return TestApp.backend().table(table).where(field, value);
	}
}
