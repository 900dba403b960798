package com.raldevio.epz.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.raldevio.epz.R;
import com.raldevio.epz.TestApp;
import com.raldevio.epz.backend.Backend;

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

	private Backend backend;
	private String driver;
	private String owner;

	@Before
	public void publishToANewDriver() throws Exception {
		backend = TestApp.backend();
		driver = TestApp.register("40", "secret6");
		owner = Screens.logIn("10");
		Screens.publish("上海", "成都", "水泥");
		Screens.publish("北京", "成都", "钢材");
		Screens.logIn(driver, "40");
	}

	private static String departure(ListView list, int position) {
		return ((TextView) Screens.row(list, position).findViewById(R.id.goods_push_listitem_departure)).getText().toString();
	}

	private List<Map<String, Object>> pushes() throws Exception {
		return backend.table("goodsPush").where("uid", TestApp.app().getLoginUid());
	}

	@Test
	public void theDriverSortsRefreshesAndDeletesHisPushes() throws Exception {
		final Activity screen = Screens.fromHome(DriverMainActivity.class, R.string.home_item_goods_push);
		final ListView list = (ListView) screen.findViewById(R.id.goods_push_listview);
		TestApp.until(() -> list.getAdapter().getCount() == 4);
		assertEquals("北京", departure(list, 1));
		assertEquals(View.VISIBLE, Screens.row(list, 1).findViewById(R.id.goods_push_listitem_isread).getVisibility());

		screen.findViewById(R.id.goods_push_head_title).performClick();
		PopupWindow popup = shadowOf(screen.getApplication()).getLatestPopupWindow();
		ListView groups = (ListView) popup.getContentView().findViewById(R.id.lv_group);
		assertEquals(4, groups.getAdapter().getCount());
		assertEquals("[出发地]", TestApp.texts(Screens.row(groups, 2)).toString());
		Screens.click(groups, 2);
		TestApp.until(() -> "上海".equals(departure(list, 1)));
		assertEquals("出发地", ((TextView) screen.findViewById(R.id.goods_push_head_title)).getText().toString());

		Screens.logIn(owner, "10");
		Screens.publish("广州", "成都", "木材");
		Screens.logIn(driver, "40");
		Screens.pullToRefresh(list);
		TestApp.until(() -> list.getAdapter().getCount() == 5);
		assertEquals("[为您更新了1条数据]", TestApp.texts(ShadowToast.getLatestToast().getView()).toString());

		screen.findViewById(R.id.goods_push_btn_delete).performClick();
		Screens.click(list, 1);
		Screens.click(list, 2);
		assertEquals("选中了2条", ((TextView) screen.findViewById(R.id.goods_push_selected_count)).getText().toString());
		screen.findViewById(R.id.goods_push_btn_submit).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestApp.until(() -> list.getAdapter().getCount() == 3);
		assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(1, pushes().size());
		assertEquals("广州", departure(list, 1));
	}

	@Test
	public void theDetailCallsTextsChatsAndSavesAFavourite() throws Exception {
		final Activity screen = Screens.fromHome(DriverMainActivity.class, R.string.home_item_goods_push);
		final ListView list = (ListView) screen.findViewById(R.id.goods_push_listview);
		TestApp.until(() -> list.getAdapter().getCount() == 4);
		Screens.click(list, 1);
		final Activity detail = TestApp.next(screen);
		final TextView title = (TextView) detail.findViewById(R.id.goods_push_detail_title);
		TestApp.until(() -> title.getText().length() > 0);
		assertEquals("北京—成都  钢材", title.getText().toString());
		assertEquals("13800000000", ((TextView) detail.findViewById(R.id.goods_push_detail_mobile)).getText().toString());

		detail.findViewById(R.id.goods_push_detail_call).performClick();
		assertEquals("tel:13800000000", shadowOf(detail).getNextStartedActivity().getDataString());
		detail.findViewById(R.id.goods_push_detail_text).performClick();
		Intent sms = shadowOf(detail).getNextStartedActivity();
		assertEquals("smsto:13800000000", sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body").contains("\"北京—成都\""));
		detail.findViewById(R.id.goods_push_detail_chat).performClick();
		Intent chat = shadowOf(detail).getNextStartedActivity();
		assertEquals(ChatDetail.class.getName(), chat.getComponent().getClassName());
		assertEquals(String.valueOf(backend.table("member").first("mobile", owner).get("chat_id")), chat.getStringExtra("anotherId"));

		detail.findViewById(R.id.goods_push_detail_favorite).performClick();
		TestApp.until(() -> ShadowToast.getLatestToast() != null);
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		Map<String, Object> favorite = backend.table("favorite").where("uid", TestApp.app().getLoginUid()).get(0);
		assertEquals("普通货源", favorite.get("favoriteName"));

		Screens.pullToRefresh(list);
		TestApp.until(() -> Screens.row(list, 1).findViewById(R.id.goods_push_listitem_isread).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, Screens.row(list, 2).findViewById(R.id.goods_push_listitem_isread).getVisibility());
	}

	@Test
	public void deletingNothingOrSavingTwiceIsRefusedAndANewDriverHasNoPushes() throws Exception {
		final Activity screen = Screens.fromHome(DriverMainActivity.class, R.string.home_item_goods_push);
		final ListView list = (ListView) screen.findViewById(R.id.goods_push_listview);
		TestApp.until(() -> list.getAdapter().getCount() == 4);
		screen.findViewById(R.id.goods_push_btn_delete).performClick();
		screen.findViewById(R.id.goods_push_btn_submit).performClick();
		assertEquals("没有要删除的数据！", ShadowToast.getTextOfLatestToast());
		assertEquals(2, pushes().size());

		screen.findViewById(R.id.goods_push_btn_cancel).performClick();
		Screens.click(list, 1);
		final Activity detail = TestApp.next(screen);
		TestApp.until(() -> ((TextView) detail.findViewById(R.id.goods_push_detail_title)).getText().length() > 0);
		for (String answer : new String[] { "收藏成功", "您已收藏过该信息" }) {
			ShadowToast.reset();
			detail.findViewById(R.id.goods_push_detail_favorite).performClick();
			TestApp.until(() -> ShadowToast.getLatestToast() != null);
			assertEquals(answer, ShadowToast.getTextOfLatestToast());
		}

		Screens.logIn("40");
		final Activity empty = Screens.fromHome(DriverMainActivity.class, R.string.home_item_goods_push);
		final TextView more = (TextView) empty.findViewById(R.id.listview_foot_more);
		TestApp.until(() -> "暂无推送的货源".equals(more.getText().toString()));
		assertEquals(View.VISIBLE, empty.findViewById(R.id.goods_push_btn_publishLine).getVisibility());
	}
}
