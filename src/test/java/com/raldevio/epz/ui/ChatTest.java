package com.raldevio.epz.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.raldevio.epz.AppContext;
import com.raldevio.epz.R;
import com.raldevio.epz.TestApp;
import com.raldevio.epz.bean.User;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The chat list: conversations with unread badges, pull to refresh, opening one. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

	/** Registers a member of that type and logs it in as the app keeps a login. */
	static User logIn(String memType) throws Exception {
		AppContext app = TestApp.app();
		String mobile = TestApp.register(memType, "secret6");
		User user = app.loginVerify(mobile, "secret6", memType);
		user.setAccount(mobile);
		user.setPwd("secret6");
		user.setRememberMe(true);
		app.saveLoginInfo(user);
		return app.getLoginInfo();
	}

	/** Sends a message as the logged-in member through the app's call. */
	static void send(String toChatId, String text) throws Exception {
		assertTrue(TestApp.app().submitChat(toChatId, URLEncoder.encode(text)).OK());
	}

	/** The texts shown in the list's rows. */
	static String shown(ListView list) {
		return TestApp.texts(list).toString();
	}

	/** Pulls the list down past its header and lets go, as a finger would. */
	static void pull(ListView list) {
		long t = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 40, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 1000, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, 1000, 0));
	}

	@Test
	public void theListShowsEachTalkWithItsUnreadCountRefreshesAndOpensOne() throws Exception {
		User driver = logIn("40");
		User firm = logIn("30");
		send(driver.getChatid(), "明天有货去成都吗");
		send(driver.getChatid(), "请回电话");
		as(driver);

		Activity home = home(DriverMainActivity.class);
		home.findViewById(R.id.home_page_chat).performClick();
		Activity chat = TestApp.next(home);
		final ListView list = (ListView) chat.findViewById(R.id.chat_listview);
		TestApp.until(() -> shown(list).contains("请回电话"));
		View row = list.getChildAt(1);
		assertEquals(Arrays.asList("2", "张先生", "刚刚", "请回电话"), TestApp.texts(row));

		User other = logIn("10");
		send(driver.getChatid(), "有车吗");
		as(driver);
		pull(list);
		TestApp.until(() -> shown(list).contains("有车吗"));
		assertEquals(Arrays.asList("1", "张先生", "刚刚", "有车吗"), TestApp.texts(list.getChildAt(1)));

		list.performItemClick(list.getChildAt(2), 2, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("张先生", "刚刚", "请回电话"), TestApp.texts(list.getChildAt(2)));
		Activity detail = TestApp.next(chat);
		assertEquals(ChatDetail.class, detail.getClass());
		final ListView talk = (ListView) detail.findViewById(R.id.chat_detail_listview);
		TestApp.until(() -> shown(talk).contains("请回电话"));
		assertTrue(shown(talk).contains("明天有货去成都吗"));
		assertEquals("张先生(物流公司)", ((TextView) detail.findViewById(R.id.chat_detail_header_title)).getText().toString());
		for (Map<String, Object> msg : TestApp.backend().table("chatMessage").where("senderId", firm.getChatid())) {
			assertEquals("1", msg.get("is_read"));
		}
		leave(chat);
	}

	@Test
	public void aMemberWithNoTalksSeesTheEmptyListAndNoLoginLeadsToTheLogin() throws Exception {
		logIn("10");
		Activity chat = Robolectric.buildActivity(Chat.class).setup().get();
		final ListView list = (ListView) chat.findViewById(R.id.chat_listview);
		TestApp.until(() -> shown(list).contains("暂无数据"));
		assertEquals(0, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		leave(chat);

		TestApp.app().Logout();
		chat = Robolectric.buildActivity(Chat.class).setup().get();
		assertEquals(LoginDialog.class, TestApp.next(chat).getClass());
	}

	/** Leaves the list by its back button, which stops its refresh timer and opens the member's home. */
	static void leave(Activity chat) {
		chat.findViewById(R.id.chat_btn_header_back).performClick();
		assertTrue(chat.isFinishing());
	}

	/** Logs the member in again (the app keeps one login). */
	static void as(User user) throws Exception {
		TestApp.app().saveLoginInfo(loginOf(user));
	}

	private static User loginOf(User user) throws Exception {
		User u = TestApp.app().loginVerify(user.getAccount(), "secret6", user.getMemType());
		u.setAccount(user.getAccount());
		u.setPwd("secret6");
		u.setRememberMe(true);
		return u;
	}

	/** The home screen as the login opens it. */
	static Activity home(Class<? extends Activity> type) {
		return Robolectric.buildActivity(type, new Intent().putExtra("LOGIN", true)).setup().get();
	}
}
