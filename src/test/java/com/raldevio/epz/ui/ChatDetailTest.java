package com.raldevio.epz.ui;

import static com.raldevio.epz.ui.ChatTest.as;
import static com.raldevio.epz.ui.ChatTest.logIn;
import static com.raldevio.epz.ui.ChatTest.send;
import static com.raldevio.epz.ui.ChatTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import cn.jpush.android.api.JPushInterface;

import com.raldevio.epz.AppContext;
import com.raldevio.epz.R;
import com.raldevio.epz.TestApp;
import com.raldevio.epz.bean.ChatMessage;
import com.raldevio.epz.bean.User;
import com.raldevio.epz.common.UIHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** A talk: messages from the backend and the local database, sending, deleting, a pushed message. */
@RunWith(RobolectricTestRunner.class)
public class ChatDetailTest {

	private AppContext app;
	private User driver;
	private User firm;
	private Activity detail;
	private ListView talk;

	@Before
	public void twoMembersTalk() throws Exception {
		app = TestApp.app();
		driver = logIn("40");
		firm = logIn("30");
		send(driver.getChatid(), "有货吗");
		as(driver);
	}

	/** Opens the talk with the firm as UIHelper does, and waits for the backend's messages. */
	private ActivityController<ChatDetail> open(String anotherId, boolean wait) throws Exception {
		UIHelper.showChatDetail(app, anotherId, "顺达物流");
		Intent intent = shadowOf(app).getNextStartedActivity();
		ActivityController<ChatDetail> controller = Robolectric.buildActivity(ChatDetail.class, intent).create();
		detail = controller.get();
		talk = (ListView) detail.findViewById(R.id.chat_detail_listview);
		if (wait) {
			controller.start().resume().visible();
			TestApp.until(() -> shown(talk).contains("有货吗"));
		}
		return controller;
	}

	private void type(String text) {
		((EditText) detail.findViewById(R.id.chat_detail_foot_editer)).setText(text);
		detail.findViewById(R.id.chat_detail_foot_pub).performClick();
	}

	private List<String> stored(String from) throws Exception {
		List<String> contents = new ArrayList<String>();
		for (Map<String, Object> msg : TestApp.backend().table("chatMessage").where("senderId", from)) {
			contents.add(String.valueOf(msg.get("content")));
		}
		return contents;
	}

	private List<String> local() throws Exception {
		List<String> contents = new ArrayList<String>();
		for (ChatMessage msg : app.getChatMessageDetailListLocalDb(0, 20, Integer.parseInt(firm.getChatid()))
				.getChatMessagelist()) {
			contents.add(msg.getContent());
		}
		return contents;
	}

	@Test
	public void aSentMessageIsShownStoredAndKeptInTheLocalDatabase() throws Exception {
		open(firm.getChatid(), true);
		assertTrue(TestApp.texts(detail.getWindow().getDecorView()).contains("顺达物流(物流公司)"));

		type("好的，马上到");
		TestApp.until(() -> stored(driver.getChatid()).contains("好的，马上到"));
		assertTrue(shown(talk).contains("好的，马上到"));
		assertEquals(2, local().size());
		assertTrue(local().contains("有货吗"));
		assertTrue(local().contains("好的，马上到"));
	}

	@Test
	public void aPushedMessageShowsInTheOpenTalkAndIsKeptLocallyForNextTime() throws Exception {
		open(firm.getChatid(), true);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(7, new Notification());
		JSONObject extra = new JSONObject().put("push_type", "chat").put("anotherId", firm.getChatid())
				.put("anotherName", "顺达物流").put("msgContent", "货已装好").put("sendTime", "2026-12-01 10:00:00");
		app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED)
				.putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 7).putExtra(JPushInterface.EXTRA_EXTRA, extra.toString()));
		TestApp.until(() -> shown(talk).contains("货已装好"));
		assertNull(shadowOf(nm).getNotification(7));
		assertTrue(local().contains("货已装好"));

		// 再次打开：先显示本地库里的记录，服务器的记录随后到达
		open(firm.getChatid(), false);
		assertEquals(2, talk.getAdapter().getCount() - talk.getHeaderViewsCount());
	}

	@Test
	public void deletingClearsTheTalkOnThisSideOnly() throws Exception {
		open(firm.getChatid(), true);
		detail.findViewById(R.id.chat_btn_detail_header_delete).performClick();
		TestApp.until(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(shown(talk).contains("有货吗"));
		assertTrue(local().isEmpty());
		for (Map<String, Object> msg : TestApp.backend().table("chatMessage").where("senderId", firm.getChatid())) {
			assertEquals("1", msg.get("receiverDeleted"));
			assertEquals("0", msg.get("senderDeleted"));
		}
	}

	@Test
	public void anEmptyMessageIsNotSentAndARefusalShowsTheBackendsMessage() throws Exception {
		open(firm.getChatid(), true);
		type("  ");
		assertEquals("请输入消息内容", ShadowToast.getTextOfLatestToast());
		assertTrue(stored(driver.getChatid()).isEmpty());

		open("99999", false);
		type("在吗");
		TestApp.until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("发送失败"));
		assertEquals("发送失败：对方用户不存在", ShadowToast.getTextOfLatestToast());
	}
}
