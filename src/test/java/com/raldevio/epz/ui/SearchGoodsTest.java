package com.raldevio.epz.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.raldevio.epz.AppContext;
import com.raldevio.epz.R;
import com.raldevio.epz.TestApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Search goods: the conditions of the search dialog, the region picker, the filtered list paged. */
@RunWith(RobolectricTestRunner.class)
public class SearchGoodsTest {

	@Test
	public void aDriverFindsTheGoodsOfTheRouteHePickedOrNoneForAnother() throws Exception {
		Screens.logIn("10");
		for (int i = 1; i <= 21; i++) {
			Screens.publish("温州", "绵阳", "布料" + i);
		}
		Screens.publish("温州", "泸州", "茶叶");
		Screens.logIn("40");

		Activity search = Screens.fromHome(DriverMainActivity.class, R.string.home_item_search_goods);
		search.findViewById(R.id.search_dialog).performClick();
		Activity dialog = TestApp.next(search);
		dialog.findViewById(R.id.search_goods_dialog_departure_search).performClick();
		Screens.pickRegion(dialog, "浙江", "温州");
		dialog.findViewById(R.id.search_goods_dialog_arrival_search).performClick();
		Screens.pickRegion(dialog, "四川", "绵阳");
		assertEquals("温州", ((EditText) dialog.findViewById(R.id.search_goods_dialog_departure)).getText().toString());
		dialog.findViewById(R.id.search_goods_dialog_more).performClick();
		((CheckBox) dialog.findViewById(R.id.search_goods_dialog_quickSearch)).setChecked(true);
		dialog.findViewById(R.id.search_goods_dialog_search).performClick();
		assertEquals("绵阳", AppContext.search_goods_dialog_arrival);

		Activity result = TestApp.next(dialog);
		final ListView list = (ListView) result.findViewById(R.id.search_listview);
		final TextView more = (TextView) result.findViewById(R.id.listview_foot_more);
		TestApp.until(() -> list.getAdapter().getCount() == 21);
		assertEquals("更多", more.getText().toString());
		assertEquals("温州—绵阳", TestApp.texts(Screens.row(list, 0)).get(0));
		assertTrue(TestApp.texts(Screens.row(list, 0)).contains("货物名称：布料21"));
		Screens.scrollToEnd(list);
		TestApp.until(() -> list.getAdapter().getCount() == 22);
		assertEquals("已加载全部", more.getText().toString());
		assertTrue(TestApp.texts(Screens.row(list, 20)).contains("货物名称：布料1"));

		result.findViewById(R.id.search_dialog).performClick();
		Activity again = TestApp.next(result);
		assertEquals("绵阳", ((EditText) again.findViewById(R.id.search_goods_dialog_arrival)).getText().toString());
		assertTrue(((CheckBox) again.findViewById(R.id.search_goods_dialog_quickSearch)).isChecked());
		again.findViewById(R.id.search_goods_dialog_arrival_search).performClick();
		Screens.pickRegion(again, "西藏", "阿里");
		again.findViewById(R.id.search_goods_dialog_search).performClick();
		final TextView none = (TextView) TestApp.next(again).findViewById(R.id.listview_foot_more);
		TestApp.until(() -> "暂无数据".equals(none.getText().toString()));
	}

	@After
	public void forgetTheConditions() {
		AppContext.search_goods_dialog_departure = "";
		AppContext.search_goods_dialog_arrival = "";
		AppContext.search_goods_dialog_quickSearch = "";
	}
}
