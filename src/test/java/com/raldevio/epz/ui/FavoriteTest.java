package com.raldevio.epz.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.raldevio.epz.R;
import com.raldevio.epz.TestApp;
import com.raldevio.epz.backend.Backend.Table;
import com.raldevio.epz.common.UIHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Favourites: saved from the goods, car and line details, listed, and each opened again. */
@RunWith(RobolectricTestRunner.class)
public class FavoriteTest {

	/** The id of what the member logged in published last in that table. */
	private static int mine(String table) throws Exception {
		Table t = TestApp.backend().table(table);
		return (Integer) t.where("uid", TestApp.app().getLoginUid()).get(0).get("id");
	}

	/** Waits for the detail the home opened to load, taps its star and waits for the answer. */
	private static void save(Activity home, int star) throws Exception {
		final Activity detail = TestApp.next(home);
		ShadowToast.reset();
		TestApp.until(() -> TestApp.texts(detail.getWindow().getDecorView()).toString().contains("泉州"));
		detail.findViewById(star).performClick();
		TestApp.until(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void whatWasSavedFromTheDetailsIsListedAndOpensItsDetail() throws Exception {
		Screens.logIn("10");
		Screens.publish("泉州", "厦门", "瓷砖");
		int goods = mine("goods");
		Screens.logIn("40");
		Screens.publishCar("泉州", "福州");
		int car = mine("truck");
		Screens.logIn("30");
		Screens.publishLine("泉州", "漳州");
		int line = mine("line");

		Screens.logIn("40");
		Activity home = Robolectric.buildActivity(DriverMainActivity.class).setup().get();
		UIHelper.showGoodsPushDetail(home, goods);
		save(home, R.id.goods_push_detail_favorite);
		UIHelper.showSearchRedirect(home, car, "carsource");
		save(home, R.id.search_car_detail_favorite);
		UIHelper.showSearchRedirect(home, line, "linesource");
		save(home, R.id.search_line_detail_favorite);

		home.findViewById(R.id.main_head_usertip).performClick();
		shadowOf(home.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.main_user_tip_favorite).performClick();
		Activity favorites = TestApp.next(home);
		final ListView list = (ListView) favorites.findViewById(R.id.favorite_listView);
		TestApp.until(() -> list.getAdapter().getCount() == 5);
		String[] rows = { "[专线, 泉州—漳州]", "[车源, 泉州—福州]", "[普通货源, 泉州—厦门]" };
		Class<?>[] details = { SearchLineDetail.class, SearchCarDetail.class, GoodsPushDetail.class };
		int[] titles = { R.id.search_line_detail_title, R.id.search_car_detail_title, R.id.goods_push_detail_title };
		for (int i = 0; i < 3; i++) {
			assertEquals(rows[i], TestApp.texts(Screens.row(list, i + 1)).toString());
			Screens.click(list, i + 1);
			Activity detail = TestApp.next(favorites);
			assertEquals(details[i], detail.getClass());
			final TextView title = (TextView) detail.findViewById(titles[i]);
			final String arrival = rows[i].substring(rows[i].length() - 3, rows[i].length() - 1);
			TestApp.until(() -> title.getText().toString().contains(arrival));
		}
	}
}
