package com.raldevio.epz.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.raldevio.epz.R;
import com.raldevio.epz.TestApp;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Goods pushed to a driver: the list, its order, new ones on refresh, deleting several, the detail. */
@RunWith(RobolectricTestRunner.class)
public class GoodsPushTest {

	private String driver;
	private String owner;
	private Activity screen;
	private ListView list;

	/** A new driver gets the pushes of two goods, and opens them from his home. */
	@Before
	public void openTheListOfANewDriver() throws Exception {
		driver = TestApp.register("40", "secret6");
		owner = Screens.logIn("10");
		Screens.publish("上海", "成都", "水泥");
		Screens.publish("北京", "成都", "钢材");
		Screens.logIn(driver, "40");
		screen = Screens.fromHome(DriverMainActivity.class, R.string.home_item_goods_push);
		list = (ListView) screen.findViewById(R.id.goods_push_listview);
		TestApp.until(() -> list.getAdapter().getCount() == 4);
	}

	private String departure(int position) {
		return ((TextView) Screens.row(list, position).findViewById(R.id.goods_push_listitem_departure)).getText().toString();
	}

	private int unread(int position) {
		return Screens.row(list, position).findViewById(R.id.goods_push_listitem_isread).getVisibility();
	}

	private static List<Map<String, Object>> pushes() throws Exception {
		return TestApp.backend().table("goodsPush").where("uid", TestApp.app().getLoginUid());
	}

	private void tap(int id) {
		screen.findViewById(id).performClick();
	}

	@Test
	public void theDriverSortsRefreshesAndDeletesHisPushes() throws Exception {
		assertEquals("北京", departure(1));
		assertEquals(View.VISIBLE, unread(1));
		tap(R.id.goods_push_head_title);
		ListView groups = (ListView) shadowOf(screen.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_group);
		Screens.click(groups, 2);
		TestApp.until(() -> "上海".equals(departure(1)));

		Screens.logIn(owner, "10");
		Screens.publish("广州", "成都", "木材");
		Screens.logIn(driver, "40");
		Screens.pullToRefresh(list);
		TestApp.until(() -> list.getAdapter().getCount() == 5);
		assertEquals("[为您更新了1条数据]", TestApp.texts(ShadowToast.getLatestToast().getView()).toString());

		tap(R.id.goods_push_btn_delete);
		Screens.click(list, 1);
		Screens.click(list, 2);
		assertEquals("选中了2条", ((TextView) screen.findViewById(R.id.goods_push_selected_count)).getText().toString());
		tap(R.id.goods_push_btn_submit);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestApp.until(() -> list.getAdapter().getCount() == 3);
		assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(1, pushes().size());
		assertEquals("广州", departure(1));
	}

	@Test
	public void theDetailCallsTextsChatsAndSavesAFavouriteOnce() throws Exception {
		Screens.click(list, 1);
		final Activity detail = TestApp.next(screen);
		final TextView title = (TextView) detail.findViewById(R.id.goods_push_detail_title);
		TestApp.until(() -> title.getText().length() > 0);
		assertEquals("北京—成都  钢材", title.getText().toString());

		detail.findViewById(R.id.goods_push_detail_call).performClick();
		assertEquals("tel:13800000000", shadowOf(detail).getNextStartedActivity().getDataString());
		detail.findViewById(R.id.goods_push_detail_text).performClick();
		assertEquals("smsto:13800000000", shadowOf(detail).getNextStartedActivity().getDataString());
		detail.findViewById(R.id.goods_push_detail_chat).performClick();
		assertEquals(ChatDetail.class, TestApp.next(detail).getClass());

		for (String answer : new String[] { "收藏成功", "您已收藏过该信息" }) {
			ShadowToast.reset();
			detail.findViewById(R.id.goods_push_detail_favorite).performClick();
			TestApp.until(() -> answer.equals(ShadowToast.getTextOfLatestToast()));
		}
		assertEquals("普通货源", TestApp.backend().table("favorite").where("uid", TestApp.app().getLoginUid()).get(0).get("favoriteName"));

		Screens.pullToRefresh(list);
		TestApp.until(() -> unread(1) == View.GONE);
		assertEquals(View.VISIBLE, unread(2));
	}

	@Test
	public void deletingNothingIsRefusedAndADriverWithoutPushesIsOfferedToPublish() throws Exception {
		tap(R.id.goods_push_btn_delete);
		tap(R.id.goods_push_btn_submit);
		assertEquals("没有要删除的数据！", ShadowToast.getTextOfLatestToast());
		assertEquals(2, pushes().size());

		Screens.logIn("40");
		Activity empty = Screens.fromHome(DriverMainActivity.class, R.string.home_item_goods_push);
		final TextView more = (TextView) empty.findViewById(R.id.listview_foot_more);
		TestApp.until(() -> "暂无推送的货源".equals(more.getText().toString()));
		assertEquals(View.VISIBLE, empty.findViewById(R.id.goods_push_btn_publishLine).getVisibility());
	}
}
