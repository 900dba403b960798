package com.raldevio.epz.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.raldevio.epz.AppContext;
import com.raldevio.epz.R;
import com.raldevio.epz.TestApp;
import com.raldevio.epz.backend.Backend;
import com.raldevio.epz.bean.Car;
import com.raldevio.epz.bean.Line;
import com.raldevio.epz.common.UIHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Favourites: saved from the goods, car and line details, listed, and each opened again. */
@RunWith(RobolectricTestRunner.class)
public class FavoriteTest {

	private Backend backend;
	private AppContext app;

	/** Publishes a goods, a car and a line from 泉州 as three members; returns their ids. */
	private int[] publishOneOfEach() throws Exception {
		Screens.logIn("10");
		Screens.publish("泉州", "厦门", "瓷砖");
		int goods = (Integer) backend.table("goods").where("uid", app.getLoginUid()).get(0).get("id");

		Screens.logIn("40");
		Car car = new Car();
		car.setDeparture("泉州");
		car.setArrival("福州");
		car.setPrice("500");
		car.setLimit("12");
		car.setFrequence("");
		car.setFrequenceValue("0");
		car.setAge("3");
		car.setAgeUnit("d");
		assertTrue(app.submitPublishTruckSource(car, false).OK());
		int truck = (Integer) backend.table("truck").where("uid", app.getLoginUid()).get(0).get("id");

		Screens.logIn("30");
		Line line = new Line();
		line.setDeparture("泉州");
		line.setArrival("漳州");
		line.setHeavyGoodsPrice("120");
		line.setLightGoodsPrice("40");
		line.setLowestPrice("30");
		line.setLimit("24");
		line.setFrequence("");
		line.setFrequenceValue("0");
		line.setAge("3");
		line.setAgeUnit("d");
		assertTrue(app.submitPublishLine(line).OK());
		int lineId = (Integer) backend.table("line").where("uid", app.getLoginUid()).get(0).get("id");
		return new int[] { goods, truck, lineId };
	}

	/** Opens the detail, waits for it to load, taps its star and waits for the answer. */
	private void save(Activity from, int favorite) throws Exception {
		final Activity detail = TestApp.next(from);
		ShadowToast.reset();
		TestApp.until(() -> TestApp.texts(detail.getWindow().getDecorView()).toString().contains("泉州"));
		detail.findViewById(favorite).performClick();
		TestApp.until(() -> ShadowToast.getLatestToast() != null);
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void whatWasSavedFromTheDetailsIsListedAndOpensItsDetail() throws Exception {
		backend = TestApp.backend();
		app = TestApp.app();
		int[] ids = publishOneOfEach();
		Screens.logIn("40");
		Activity home = Robolectric.buildActivity(DriverMainActivity.class).setup().get();
		UIHelper.showGoodsPushDetail(home, ids[0]);
		save(home, R.id.goods_push_detail_favorite);
		UIHelper.showSearchRedirect(home, ids[1], "carsource");
		save(home, R.id.search_car_detail_favorite);
		UIHelper.showSearchRedirect(home, ids[2], "linesource");
		save(home, R.id.search_line_detail_favorite);

		home.findViewById(R.id.main_head_usertip).performClick();
		PopupWindow popup = shadowOf(home.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.main_user_tip_favorite).performClick();
		Activity favorites = TestApp.next(home);
		final ListView list = (ListView) favorites.findViewById(R.id.favorite_listView);
		TestApp.until(() -> list.getAdapter().getCount() == 5);
		assertEquals("[专线, 泉州—漳州]", TestApp.texts(Screens.row(list, 1)).toString());
		assertEquals("[车源, 泉州—福州]", TestApp.texts(Screens.row(list, 2)).toString());
		assertEquals("[普通货源, 泉州—厦门]", TestApp.texts(Screens.row(list, 3)).toString());

		Class<?>[] details = { SearchLineDetail.class, SearchCarDetail.class, GoodsPushDetail.class };
		int[] titles = { R.id.search_line_detail_title, R.id.search_car_detail_title, R.id.goods_push_detail_title };
		String[] routes = { "漳州", "福州", "厦门" };
		for (int i = 0; i < 3; i++) {
			Screens.click(list, i + 1);
			final Activity detail = TestApp.next(favorites);
			assertEquals(details[i], detail.getClass());
			final TextView title = (TextView) detail.findViewById(titles[i]);
			final String route = routes[i];
			TestApp.until(() -> title.getText().toString().contains(route));
		}
	}

	@Test
	public void aMemberWhoSavedNothingSeesAnEmptyList() throws Exception {
		TestApp.backend();
		Screens.logIn("10");
		Activity favorites = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
		final TextView more = (TextView) favorites.findViewById(R.id.listview_foot_more);
		TestApp.until(() -> "暂无数据".equals(more.getText().toString()));
	}
}
