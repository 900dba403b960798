package com.raldevio.epz.ui;

import static com.raldevio.epz.ui.ChatTest.as;
import static com.raldevio.epz.ui.ChatTest.home;
import static com.raldevio.epz.ui.ChatTest.logIn;
import static com.raldevio.epz.ui.ChatTest.shown;
import static com.raldevio.epz.ui.ChatTest.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.baidu.location.LocationClientOption;
import com.raldevio.epz.AppContext;
import com.raldevio.epz.R;
import com.raldevio.epz.TestApp;
import com.raldevio.epz.bean.User;
import com.raldevio.epz.common.UIHelper;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Arrays;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The truck-available message a driver sends to the logistics firms of its city; the customer service
 * query, reached from the prize record page's link, with its saved phrases.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatQueryTest {

	private Activity query;
	private LinearLayout phrases;

	/** Logs a member in at that place (the location stand-in's fix) and reports it as the location service does. */
	private static User at(String memType, String address) throws Exception {
		User user = logIn(memType);
		AppContext app = TestApp.app();
		System.setProperty("epz.location.addr", address);
		LocationClientOption option = new LocationClientOption();
		option.setAddrType("all");
		app.mLocationClient.setLocOption(option);
		app.mLocationClient.start();
		app.mLocationClient.requestLocation();
		app.updateLocationByService(app.getLatitude(), app.getLongitude(), app.getAddrStr(), user.getAccount());
		return user;
	}

	@After
	public void backToTheDefaultPlace() {
		System.clearProperty("epz.location.addr");
	}

	/** Opens the driver's home and taps its "空车上报" item, as a finger does. */
	private static Activity open(User driver) throws Exception {
		as(driver);
		Activity home = home(DriverMainActivity.class);
		ViewGroup items = (ViewGroup) home.findViewById(R.id.driver_home_gridview);
		for (int i = 0; i < items.getChildCount(); i++) {
			View item = items.getChildAt(i);
			if (TestApp.texts(item).contains("空车上报")) {
				long t = SystemClock.uptimeMillis();
				item.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
				item.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
			}
		}
		final Activity query = TestApp.next(home);
		assertEquals(ChatQuery.class, query.getClass());
		TestApp.until(() -> ((EditText) query.findViewById(R.id.chat_query_send_text)).length() > 0);
		return query;
	}

	@Test
	public void theMessageGoesToTheFirmsInTheDriversCity() throws Exception {
		User here = at("30", "四川省成都市锦江区春熙路8号");
		User elsewhere = at("30", "上海市黄浦区人民大道200号");
		User driver = at("40", "四川省成都市武侯区人民南路四段1号");
		final Activity query = open(driver);
		assertTrue(shown(query).contains("您将发送以下信息至成都内各物流公司"));
		String text = ((EditText) query.findViewById(R.id.chat_query_send_text)).getText().toString();
		assertTrue(text, text.startsWith("你好,我有车,") && text.endsWith("联系电话:" + driver.getMobile()));

		query.findViewById(R.id.chat_query_btn_send).performClick();
		TestApp.until(query::isFinishing);
		assertEquals("信息发送成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList(text), stored("receiverId", here.getChatid()));
		assertTrue(stored("receiverId", elsewhere.getChatid()).isEmpty());
	}

	@Test
	public void withNoFirmInTheCityTheBackendsRefusalShowsAndTheScreenStays() throws Exception {
		final Activity query = open(at("40", "青海省玉树市结古镇"));
		query.findViewById(R.id.chat_query_btn_send).performClick();
		assertFalse(query.findViewById(R.id.chat_query_btn_send).isEnabled());
		TestApp.until(() -> query.findViewById(R.id.chat_query_btn_send).isEnabled());
		assertEquals("玉树暂时没有物流公司", ShadowToast.getTextOfLatestToast());
		assertFalse(query.isFinishing());
	}

	/**
	 * Opens the prize record page as the app does and follows its customer service link: the page
	 * calls its "ad" interface (the web view's JavaScript bridge, called here as the page would).
	 */
	private void openFromTheRecordPage(User user) throws Exception {
		UIHelper.showRecord(TestApp.app(), "1", String.valueOf(user.getUid()));
		Activity page = Robolectric.buildActivity(SigninWebview.class, shadowOf(TestApp.app()).getNextStartedActivity())
				.setup().get();
		WebView web = (WebView) page.findViewById(R.id.signin_detail_webview);
		String html;
		try (InputStream in = new URL(shadowOf(web).getLastLoadedUrl()).openStream()) {
			html = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		}
		Matcher link = Pattern.compile("ad\\.changeActivity\\('(\\w+)','([^']*)'\\)").matcher(html);
		assertTrue(html, link.find());
		Object ad = shadowOf(web).getJavascriptInterface("ad");
		Method change = ad.getClass().getMethod("changeActivity", String.class, String.class);
		change.setAccessible(true);
		change.invoke(ad, link.group(1), link.group(2));
		query = TestApp.next(page);
		assertEquals(ChatQueryCustomerService.class, query.getClass());
		phrases = (LinearLayout) query.findViewById(R.id.chat_query_customer_service_chooseAll_ll);
	}

	@Test
	public void tappedPhrasesAreJoinedSentToCustomerServiceAndSaved() throws Exception {
		User driver = logIn("40");
		openFromTheRecordPage(driver);
		TestApp.until(() -> phrases.getChildCount() > 0);
		EditText content = (EditText) query.findViewById(R.id.chat_query_customer_service_content);
		content.setText("你好");
		phrases.findViewWithTag("怎样获得配载币").performClick();
		phrases.findViewWithTag("怎样修改车辆信息").performClick();
		assertEquals("你好；怎样获得配载币；怎样修改车辆信息；", content.getText().toString());

		query.findViewById(R.id.chat_query_customer_service_confirm).performClick();
		TestApp.until(query::isFinishing);
		assertEquals("您的信息已发送给客服", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("你好；怎样获得配载币；怎样修改车辆信息；"), stored("senderId", driver.getChatid()));
		assertEquals("2474", TestApp.backend().table("chatMessage").first("senderId", driver.getChatid()).get("receiverId"));
		assertEquals(Arrays.asList("怎样修改车辆信息", "怎样获得配载币", "你好"), TestApp.app().getChatQueryContents().subList(0, 3));
	}

	@Test
	public void anEmptyQueryIsNotSentAndTenSavedPhrasesNeedNoTemplate() throws Exception {
		User driver = logIn("40");
		for (int i = 1; i <= 10; i++) {
			TestApp.app().addChatQueryContents("常用语" + i);
		}
		openFromTheRecordPage(driver);
		assertEquals(10, phrases.getChildCount()); // 五行，每行后一条分隔线
		assertTrue(TestApp.texts(phrases).contains("常用语10"));
		assertNull(phrases.findViewWithTag("怎样获得配载币"));

		query.findViewById(R.id.chat_query_customer_service_confirm).performClick();
		assertEquals("请填写信息", ShadowToast.getTextOfLatestToast());
		assertFalse(query.isFinishing());
		assertTrue(stored("senderId", driver.getChatid()).isEmpty());
	}
}
