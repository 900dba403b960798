package com.raldevio.epz.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import com.raldevio.epz.R;
import com.raldevio.epz.TestApp;
import com.raldevio.epz.bean.User;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The chat list: talks with unread badges, pull to refresh, opening one; and the helpers the chat tests share. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

	/** Registers a member of that type and keeps its login as the app does. */
	static User logIn(String memType) throws Exception {
		String mobile = TestApp.register(memType, "secret6");
		User user = TestApp.app().loginVerify(mobile, "secret6", memType);
		user.setAccount(mobile);
		user.setPwd("secret6");
		user.setRememberMe(true);
		as(user);
		return TestApp.app().getLoginInfo();
	}

	/** Makes the member the logged-in one again (the app keeps one login). */
	static void as(User user) {
		TestApp.app().saveLoginInfo(user);
	}

	/** Sends a message as the logged-in member through the app's call. */
	static void send(String toChatId, String text) throws Exception {
		assertTrue(TestApp.app().submitChat(toChatId, URLEncoder.encode(text)).OK());
	}

	/** The contents of the backend's messages whose key (senderId, receiverId) is that chat id. */
	static List<String> stored(String key, String chatId) throws Exception {
		List<String> contents = new ArrayList<String>();
		for (Map<String, Object> msg : TestApp.backend().table("chatMessage").where(key, chatId)) {
			contents.add(String.valueOf(msg.get("content")));
		}
		return contents;
	}

	static String shown(Activity screen) {
		return TestApp.texts(screen.getWindow().getDecorView()).toString();
	}

	/** The home screen as the login opens it. */
	static Activity home(Class<? extends Activity> type) {
		return Robolectric.buildActivity(type, new Intent().putExtra("LOGIN", true)).setup().get();
	}

	/** Leaves the list by its back button, which stops its refresh timer. */
	static void leave(Activity chat) {
		chat.findViewById(R.id.chat_btn_header_back).performClick();
		assertTrue(chat.isFinishing());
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
		final Activity chat = TestApp.next(home);
		ListView list = (ListView) chat.findViewById(R.id.chat_listview);
		TestApp.until(() -> shown(chat).contains("请回电话"));
		assertEquals(Arrays.asList("2", "张先生", "刚刚", "请回电话"), TestApp.texts(list.getChildAt(1)));

		logIn("10");
		send(driver.getChatid(), "有车吗");
		as(driver);
		long t = SystemClock.uptimeMillis(); // 手指下拉过头部再松开
		int[][] pull = { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 40 },
				{ MotionEvent.ACTION_MOVE, 1000 }, { MotionEvent.ACTION_UP, 1000 } };
		for (int[] e : pull) {
			list.onTouchEvent(MotionEvent.obtain(t, t, e[0], 100, e[1], 0));
		}
		TestApp.until(() -> shown(chat).contains("有车吗"));
		assertEquals(Arrays.asList("1", "张先生", "刚刚", "有车吗"), TestApp.texts(list.getChildAt(1)));

		list.performItemClick(list.getChildAt(2), 2, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("张先生", "刚刚", "请回电话"), TestApp.texts(list.getChildAt(2)));
		final Activity detail = TestApp.next(chat);
		TestApp.until(() -> shown(detail).contains("请回电话"));
		assertTrue(shown(detail).contains("明天有货去成都吗"));
		assertTrue(shown(detail).contains("张先生(物流公司)"));
		for (Map<String, Object> msg : TestApp.backend().table("chatMessage").where("senderId", firm.getChatid())) {
			assertEquals("1", msg.get("is_read"));
		}
		leave(chat);
	}

	@Test
	public void aMemberWithNoTalksSeesTheEmptyListAndNoLoginLeadsToTheLogin() throws Exception {
		logIn("10");
		final Activity chat = Robolectric.buildActivity(Chat.class).setup().get();
		TestApp.until(() -> shown(chat).contains("暂无数据"));
		leave(chat);

		TestApp.app().Logout();
		Activity none = Robolectric.buildActivity(Chat.class).setup().get();
		assertEquals(LoginDialog.class, TestApp.next(none).getClass());
	}
}
