package com.raldevio.epz.ui;

import static com.raldevio.epz.ui.TruckJobs.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.raldevio.epz.AppContext;
import com.raldevio.epz.R;
import com.raldevio.epz.TestApp;
import com.raldevio.epz.bean.User;
import com.raldevio.epz.common.UIHelper;

import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Searching cars with the car dialog, a car's detail, and the routes of its driver (CarPersonal). */
@RunWith(RobolectricTestRunner.class)
public class SearchCarTest {

	private static int car;

	@After
	public void clearTheConditions() {
		AppContext.search_car_dialog_departure = AppContext.search_car_dialog_arrival = AppContext.search_car_dialog_weight = "";
	}

	private static User publishTwoCars(String from) throws Exception {
		User driver = logIn("40");
		AppContext app = TestApp.app();
		app.uploadTruckSourcePicture(jpeg("car.jpg"));
		app.submitPublishTruckSource(car(from, "广州"), false);
		car = Integer.parseInt(app.submitPublishTruckSource(car(from, "深圳"), false).getErrorMessage());
		return driver;
	}

	@Test
	public void anOwnerFindsTheFilteredCarsAndCallsTextsChatsAndSavesOne() throws Exception {
		User driver = publishTwoCars("无锡");
		User owner = logIn("10");
		Activity home = Robolectric.buildActivity(OwnerMainActivity.class).setup().get();
		tap(home, R.id.home_gridview, "找车源");
		ActivityController<Search> search = Robolectric.buildActivity(Search.class, started(home)).setup();
		search.get().findViewById(R.id.search_dialog).performClick();
		Activity dialog = TestApp.next(search.get());
		set(dialog, R.id.search_car_dialog_departure, "无锡");
		set(dialog, R.id.search_car_dialog_arrival, "深圳");
		set(dialog, R.id.search_car_dialog_weight, "20");
		dialog.findViewById(R.id.search_car_dialog_search).performClick();
		bringBack(search, dialog);
		final ListView list = (ListView) search.get().findViewById(R.id.search_listview);
		TestApp.until(() -> items(list) == 1);
		assertTrue(texts(row(list, 0)).contains("无锡—深圳"));

		list.performItemClick(row(list, 0), 0, 0);
		final Activity detail = TestApp.next(search.get());
		TestApp.until(() -> "无锡—深圳".equals(text(detail, R.id.search_car_detail_title)));
		assertEquals("9.6米 箱式车 载重20吨", text(detail, R.id.search_car_detail_info));
		assertEquals("张先生", text(detail, R.id.search_car_detail_linkMan));
		ViewGroup pictures = (ViewGroup) detail.findViewById(R.id.ll_search_car_detail_picture);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_search_car_detail_pictures).getVisibility());
		assertEquals(1, pictures.getChildCount());
		pictures.getChildAt(0).performClick();
		assertTrue(started(detail).getStringExtra("img_url").contains("/uploadfile/"));

		detail.findViewById(R.id.search_car_detail_call).performClick();
		TestApp.until(() -> shadowOf(detail).peekNextStartedActivity() != null);
		assertEquals("tel:" + driver.getMobile(), started(detail).getDataString());
		detail.findViewById(R.id.search_car_detail_text).performClick();
		Intent sms = started(detail);
		assertEquals("smsto:" + driver.getMobile(), sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body").contains("无锡—深圳"));
		detail.findViewById(R.id.search_car_detail_chat).performClick();
		assertEquals(ChatDetail.class.getName(), started(detail).getComponent().getClassName());

		detail.findViewById(R.id.search_car_detail_favorite).performClick();
		TestApp.until(() -> "收藏成功".equals(toast()));
		Map<String, Object> favourite = rows("favorite", "uid", owner.getUid()).get(0);
		assertEquals(car + " 10033-40", favourite.get("infoId") + " " + favourite.get("infoType"));
		detail.findViewById(R.id.search_car_detail_favorite).performClick();
		TestApp.until(() -> "您已收藏过该信息".equals(toast()));

		// 查看发布者的其他信息：他的线路
		detail.findViewById(R.id.search_car_detail_btn_other).performClick();
		Activity routes = TestApp.next(detail);
		final ListView his = (ListView) routes.findViewById(R.id.frame_listview_car);
		loaded(his);
		assertEquals(2, items(his));
		assertTrue(texts(row(his, 1)).contains("无锡—广州"));
		his.performItemClick(row(his, 1), 2, 0);
		assertEquals(car - 1, started(routes).getIntExtra("car_id", 0));
	}

	@Test
	public void withoutALoginTheDetailHidesTheContact() throws Exception {
		publishTwoCars("江阴");
		TestApp.app().Logout();
		UIHelper.showSearchRedirect(TestApp.app(), car, "carsource");
		Intent open = shadowOf(TestApp.app()).getNextStartedActivity();
		final Activity detail = Robolectric.buildActivity(SearchCarDetail.class, open).setup().get();
		TestApp.until(() -> "江阴—深圳".equals(text(detail, R.id.search_car_detail_title)));
		assertEquals("登录后可查看！", text(detail, R.id.search_car_detail_linkMan));
		assertEquals("登录后可查看！", text(detail, R.id.search_car_detail_mobile));
	}
}
