package com.raldevio.epz.ui;

import static com.raldevio.epz.ui.ChatTest.as;
import static com.raldevio.epz.ui.ChatTest.logIn;
import static com.raldevio.epz.ui.ChatTest.send;
import static com.raldevio.epz.ui.ChatTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import cn.jpush.android.api.JPushInterface;

import com.raldevio.epz.AppContext;
import com.raldevio.epz.R;
import com.raldevio.epz.TestApp;
import com.raldevio.epz.bean.User;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Pushes, delivered as the push service's broadcasts: each kind opens its screen or passes its news on. */
@RunWith(RobolectricTestRunner.class)
public class MyReceiverTest {

	private final AppContext app = TestApp.app();

	private void push(String action, JSONObject extra) {
		app.sendBroadcast(new Intent(action).addCategory(app.getPackageName())
				.putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 3).putExtra(JPushInterface.EXTRA_EXTRA, extra.toString()));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens a notification of that kind and returns the screen it starts. */
	private Intent open(String kind, String... keyValues) throws Exception {
		JSONObject extra = new JSONObject().put("push_type", kind);
		for (int i = 0; i < keyValues.length; i += 2) {
			extra.put(keyValues[i], keyValues[i + 1]);
		}
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, extra);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		return intent;
	}

	private static String screen(Intent intent) {
		return intent.getComponent().getShortClassName();
	}

	@Test
	public void eachKindOfNotificationOpensItsScreen() throws Exception {
		Intent forum = open("bbs", "thread_id", "12");
		assertEquals(".ui.ForumThreadDetail", screen(forum));
		assertEquals(12, forum.getIntExtra("thread_id", 0));
		assertTrue(forum.getBooleanExtra("isBackHome", false));
		assertEquals(".ui.GoodsPush", screen(open("goods")));
		assertEquals(".ui.DriverPush", screen(open("trucks")));
		Intent compare = open("compare", "compareId", "5");
		assertEquals(".ui.Enquiry", screen(compare));
		assertEquals("5", compare.getStringExtra("compareId"));
		assertEquals(".ui.LocationRequest", screen(open("locationRequest")));
		assertEquals(".ui.OwnerTruckPush", screen(open("replyLocationRequest")));

		push(JPushInterface.ACTION_NOTIFICATION_OPENED, new JSONObject().put("push_type", "other"));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void aChatNotificationOpensTheTalkWhichLeadsBackHome() throws Exception {
		User driver = logIn("40");
		User firm = logIn("30");
		send(driver.getChatid(), "到哪了");
		as(driver);
		app.Logout(); // 点通知时应用尚未登录：界面用记住的帐号自动登录
		Intent intent = open("chat", "anotherId", firm.getChatid(), "anotherName", "顺达物流");
		final Activity talk = Robolectric.buildActivity(ChatDetail.class, intent).setup().get();
		TestApp.until(() -> shown(talk).contains("到哪了"));
		talk.findViewById(R.id.chat_btn_detail_header_back).performClick();
		assertEquals(".ui.DriverMainActivity", screen(shadowOf(talk).getNextStartedActivity()));
	}

	@Test
	public void aReceivedLocationRequestRefreshesTheWidget() throws Exception {
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, new JSONObject().put("push_type", "locationRequest"));
		boolean refreshed = false;
		for (Intent sent : shadowOf(app).getBroadcastIntents()) {
			refreshed |= EpzAppWidgetProvider.BT_REFRESH_ACTION.equals(sent.getAction());
		}
		assertTrue(refreshed);
	}
}
