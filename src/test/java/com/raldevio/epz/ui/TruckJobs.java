package com.raldevio.epz.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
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
import java.util.Map;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** What the truck and line tests share. */
final class TruckJobs {

	private TruckJobs() {
	}

	/** Registers a member of that type and logs in; a driver sets his truck through the app. */
	static User logIn(String memType) throws Exception {
		String mobile = TestApp.register(memType, "secret6");
		User user = TestApp.app().loginVerify(mobile, "secret6", memType);
		user.setAccount(mobile);
		TestApp.app().saveLoginInfo(user);
		if ("40".equals(memType)) {
			TestApp.app().modifyTruckInfo("沪A12345", "箱式车", "9.6", "20", "张先生");
		}
		return TestApp.app().getLoginInfo();
	}

	/** A truck source as the driver's publish form fills it in. */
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

	static void set(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String texts(View v) {
		return TestApp.texts(v).toString();
	}

	/** The latest plain toast's text ("" after a toast with a view of its own). */
	static String toast() {
		String text = ShadowToast.getTextOfLatestToast();
		return text == null ? "" : text;
	}

	/** Each click on submit shows the next empty field's message; then that field is filled (null: picked). */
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

	/** Touches a picker field and confirms its wheel's first entry. */
	static void pick(Activity a, int field) {
		a.findViewById(field).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
	}

	/** Taps the home grid's item with that text. */
	static void tap(Activity home, String item) {
		GridView grid = (GridView) home.findViewById(R.id.home_gridview);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			View cell = grid.getAdapter().getView(i, null, grid);
			if (TestApp.texts(cell).contains(item)) {
				cell.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
			}
		}
	}

	/** Waits until the list's load state (its tag) is set and not 2, loading. */
	static void loaded(final ListView list) throws Exception {
		TestApp.until(() -> list.getTag() != null && !Integer.valueOf(2).equals(list.getTag()));
	}

	/** The view of the list's item, as its adapter makes it. */
	static View row(ListView list, int item) {
		return list.getAdapter().getView(item + list.getHeaderViewsCount(), null, list);
	}

	static int items(ListView list) {
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Scrolls the list to its footer, where the next page loads. */
	static void scrollToEnd(ListView list) throws Exception {
		list.setSelection(list.getCount() - 1);
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		Field listener = AbsListView.class.getDeclaredField("mOnScrollListener");
		listener.setAccessible(true);
		((AbsListView.OnScrollListener) listener.get(list)).onScrollStateChanged(list, 0);
	}

	static void confirm() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	static Intent started(Activity from) {
		return shadowOf(from).getNextStartedActivity();
	}

	/** Hands what "from" starts next to the open screen, as the system does for a singleTask screen. */
	static void bringBack(ActivityController<? extends Activity> open, final Activity from) throws Exception {
		TestApp.until(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = started(from);
		assertEquals(open.get().getClass().getName(), intent.getComponent().getClassName());
		open.newIntent(intent);
	}

	/** A small JPEG in the app's storage, as the gallery hands it over. */
	static File jpeg(String name) throws Exception {
		File file = new File(TestApp.app().getExternalCacheDir(), name);
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
		out.close();
		return file;
	}

	static List<Map<String, Object>> rows(String table, String field, Object value) throws Exception {
		return TestApp.backend().table(table).where(field, value);
	}

	/** Those fields of the member's first row in the backend's table, joined by spaces. */
	static String first(String table, int uid, String... fields) throws Exception {
		StringBuilder values = new StringBuilder();
		for (String field : fields) {
			values.append(values.length() == 0 ? "" : " ").append(rows(table, "uid", uid).get(0).get(field));
		}
		return values.toString();
	}
}
