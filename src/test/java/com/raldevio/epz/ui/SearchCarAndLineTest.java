package com.raldevio.epz.ui;

import static com.raldevio.epz.ui.TruckJobs.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.raldevio.epz.AppContext;
import com.raldevio.epz.R;
import com.raldevio.epz.TestApp;
import com.raldevio.epz.bean.User;
import com.raldevio.epz.common.UIHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** An owner finds cars and lines with the search dialogs and calls, texts, chats with and saves one. */
@RunWith(RobolectricTestRunner.class)
public class SearchCarAndLineTest {

	private final AppContext app = TestApp.app();
	private ActivityController<Search> search;

	@After
	public void clearTheConditions() {
		AppContext.search_car_dialog_departure = AppContext.search_car_dialog_arrival = AppContext.search_car_dialog_weight = "";
		AppContext.search_line_dialog_departure = AppContext.search_line_dialog_arrival = "";
	}

	/** From the owner's home item, through the search dialog's conditions, to the first result's detail. */
	private Activity findAndOpen(String homeItem, int searchButton, int[] fields, String... values) throws Exception {
		Activity home = Robolectric.buildActivity(OwnerMainActivity.class).setup().get();
		tap(home, homeItem);
		search = Robolectric.buildActivity(Search.class, started(home)).setup();
		search.get().findViewById(R.id.search_dialog).performClick();
		Activity dialog = TestApp.next(search.get());
		for (int i = 0; i < fields.length; i++) {
			set(dialog, fields[i], values[i]);
		}
		dialog.findViewById(searchButton).performClick();
		bringBack(search, dialog);
		final ListView list = (ListView) search.get().findViewById(R.id.search_listview);
		TestApp.until(() -> items(list) == 1);
		list.performItemClick(row(list, 0), 0, 0);
		return TestApp.next(search.get());
	}

	/** The detail's call, SMS, chat and favourite buttons, in that order. */
	private static void callTextChatAndSave(final Activity detail, int[] buttons, String mobile, String route) throws Exception {
		detail.findViewById(buttons[0]).performClick();
		TestApp.until(() -> shadowOf(detail).peekNextStartedActivity() != null);
		assertEquals("tel:" + mobile, started(detail).getDataString());
		detail.findViewById(buttons[1]).performClick();
		Intent sms = started(detail);
		assertEquals("smsto:" + mobile, sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body").contains(route));
		detail.findViewById(buttons[2]).performClick();
		assertEquals(ChatDetail.class.getName(), started(detail).getComponent().getClassName());
		detail.findViewById(buttons[3]).performClick();
		TestApp.until(() -> "收藏成功".equals(toast()));
	}

	@Test
	public void theFilteredCarOpensWithItsPicturesContactsAndTheDriversRoutes() throws Exception {
		User driver = logIn("40");
		app.uploadTruckSourcePicture(jpeg("car.jpg"));
		String other = app.submitPublishTruckSource(car("无锡", "广州"), false).getErrorMessage();
		app.submitPublishTruckSource(car("无锡", "深圳"), false);
		User owner = logIn("10");
		final Activity detail = findAndOpen("找车源", R.id.search_car_dialog_search, new int[] { R.id.search_car_dialog_departure,
				R.id.search_car_dialog_arrival, R.id.search_car_dialog_weight }, "无锡", "深圳", "20");
		TestApp.until(() -> "无锡—深圳".equals(text(detail, R.id.search_car_detail_title)));
		assertEquals("9.6米 箱式车 载重20吨", text(detail, R.id.search_car_detail_info));
		ViewGroup pictures = (ViewGroup) detail.findViewById(R.id.ll_search_car_detail_picture);
		assertEquals(1, pictures.getChildCount());
		pictures.getChildAt(0).performClick();
		assertTrue(started(detail).getStringExtra("img_url").contains("/uploadfile/"));
		callTextChatAndSave(detail, new int[] { R.id.search_car_detail_call, R.id.search_car_detail_text,
				R.id.search_car_detail_chat, R.id.search_car_detail_favorite }, driver.getMobile(), "无锡—深圳");
		assertEquals("10033-40", first("favorite", owner.getUid(), "infoType"));

		// 查看发布者的其他信息：他的线路（CarPersonal）
		detail.findViewById(R.id.search_car_detail_btn_other).performClick();
		Activity routes = TestApp.next(detail);
		ListView his = (ListView) routes.findViewById(R.id.frame_listview_car);
		loaded(his);
		assertEquals(2, items(his));
		assertTrue(texts(row(his, 1)).contains("无锡—广州"));
		his.performItemClick(row(his, 1), 2, 0);
		assertEquals(other, String.valueOf(started(routes).getIntExtra("car_id", 0)));
	}

	@Test
	public void aPublishedLineIsFoundAndOpenedWithItsContacts() throws Exception {
		User company = logIn("30");
		Activity home = Robolectric.buildActivity(LogisticsMainActivity.class).setup().get();
		tap(home, home.getString(R.string.home_item_publish_line));
		final Activity publish = TestApp.next(home);
		int[] fields = { R.id.publish_line_departure, R.id.publish_line_arrival, R.id.publish_line_heavyGoodsPrice,
				R.id.publish_line_lightGoodsPrice, R.id.publish_line_lowestPrice, R.id.publish_line_age, R.id.publish_line_limit };
		String[] values = { "嘉兴", "重庆", "300", "120", "50", "3", "48" };
		for (int i = 0; i < fields.length; i++) {
			set(publish, fields[i], values[i]);
		}
		publish.findViewById(R.id.publish_line_btn_submit).performClick();
		TestApp.until(() -> publish.isFinishing());
		assertEquals("嘉兴 重庆 48 1440", first("line", company.getUid(), "departure", "arrival", "limit", "frequence"));

		User owner = logIn("10");
		final Activity detail = findAndOpen("找专线", R.id.search_line_dialog_search,
				new int[] { R.id.search_line_dialog_departure, R.id.search_line_dialog_arrival }, "嘉兴", "重庆");
		TestApp.until(() -> "嘉兴—重庆".equals(text(detail, R.id.search_line_detail_title)));
		assertEquals("300元/吨 120元/立方 50元 顺达物流", text(detail, R.id.search_line_detail_heavyGoodsPrice) + " "
				+ text(detail, R.id.search_line_detail_lightGoodsPrice) + " " + text(detail, R.id.search_line_detail_lowestPrice)
				+ " " + text(detail, R.id.search_line_detail_companyName));
		callTextChatAndSave(detail, new int[] { R.id.search_line_detail_call, R.id.search_line_detail_text,
				R.id.search_line_detail_chat, R.id.search_line_detail_favorite }, company.getMobile(), "嘉兴—重庆");
		assertEquals("10033-30", first("favorite", owner.getUid(), "infoType"));
	}

	@Test
	public void aCarSavedTwiceIsRefusedAndWithoutALoginItsContactIsHidden() throws Exception {
		logIn("40");
		int car = Integer.parseInt(app.submitPublishTruckSource(car("江阴", "深圳"), false).getErrorMessage());
		logIn("10");
		UIHelper.showSearchRedirect(app, car, "carsource");
		final Activity detail = Robolectric.buildActivity(SearchCarDetail.class, shadowOf(app).getNextStartedActivity()).setup().get();
		TestApp.until(() -> "张先生".equals(text(detail, R.id.search_car_detail_linkMan)));
		for (String answer : new String[] { "收藏成功", "您已收藏过该信息" }) {
			detail.findViewById(R.id.search_car_detail_favorite).performClick();
			TestApp.until(() -> answer.equals(toast()));
		}
		app.Logout();
		detail.findViewById(R.id.search_car_detail_refresh).performClick();
		TestApp.until(() -> "登录后可查看！".equals(text(detail, R.id.search_car_detail_linkMan)));
		assertEquals("登录后可查看！", text(detail, R.id.search_car_detail_mobile));
	}

	@Test
	public void aVisitorOpensTheCarSearchFromTheOwnerHome() throws Exception {
		app.cleanLoginInfo();
		assertEquals(Search.class, Screens.fromHome(OwnerMainActivity.class, R.string.home_item_search_car).getClass());
	}
}
