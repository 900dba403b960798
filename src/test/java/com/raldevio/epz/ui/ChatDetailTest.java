package com.raldevio.epz.ui;

import static com.raldevio.epz.ui.ChatTest.as;
import static com.raldevio.epz.ui.ChatTest.logIn;
import static com.raldevio.epz.ui.ChatTest.send;
import static com.raldevio.epz.ui.ChatTest.shown;
import static com.raldevio.epz.ui.ChatTest.stored;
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

	private final AppContext app = TestApp.app();
	private User driver;
	private User firm;
	private Activity detail;

	@Before
	public void aFirmWritesToADriver() throws Exception {
		driver = logIn("40");
		firm = logIn("30");
		send(driver.getChatid(), "有货吗");
		as(driver);
	}

	/** Opens the talk as UIHelper does; when asked, lets it show the backend's messages. */
	private void open(String anotherId, boolean show) throws Exception {
		UIHelper.showChatDetail(app, anotherId, "顺达物流");
		Intent intent = shadowOf(app).getNextStartedActivity();
		detail = show ? Robolectric.buildActivity(ChatDetail.class, intent).setup().get()
				: Robolectric.buildActivity(ChatDetail.class, intent).create().get();
		if (show) {
			TestApp.until(() -> shown(detail).contains("有货吗"));
		}
	}

	private void type(String text) {
		((EditText) detail.findViewById(R.id.chat_detail_foot_editer)).setText(text);
		detail.findViewById(R.id.chat_detail_foot_pub).performClick();
	}

	/** The talk kept in the local database. */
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
		assertTrue(shown(detail).contains("顺达物流(物流公司)"));
		type("好的，马上到");
		TestApp.until(() -> stored("senderId", driver.getChatid()).contains("好的，马上到")
				&& shown(detail).contains("好的，马上到"));
		assertEquals("[有货吗, 好的，马上到]", local().toString());
	}

	@Test
	public void aPushedMessageShowsInTheOpenTalkAndIsKeptLocallyForNextTime() throws Exception {
		open(firm.getChatid(), true);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(7, new Notification()); // 推送服务显示的通知
		JSONObject extra = new JSONObject().put("push_type", "chat").put("anotherId", firm.getChatid())
				.put("anotherName", "顺达物流").put("msgContent", "货已装好").put("sendTime", "2026-12-01 10:00:00");
		app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED)
				.putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 7).putExtra(JPushInterface.EXTRA_EXTRA, extra.toString()));
		TestApp.until(() -> shown(detail).contains("货已装好"));
		assertNull(shadowOf(nm).getNotification(7));
		assertEquals("[有货吗, 货已装好]", local().toString());

		// 再次打开：先显示本地库里的记录（服务器没有推送的那条）
		open(firm.getChatid(), false);
		ListView talk = (ListView) detail.findViewById(R.id.chat_detail_listview);
		assertEquals(2, talk.getAdapter().getCount() - talk.getHeaderViewsCount());
	}

	@Test
	public void aClosedTalkStopsListeningForPushedMessages() throws Exception {
		UIHelper.showChatDetail(app, firm.getChatid(), "顺达物流");
		ActivityController<ChatDetail> talk = Robolectric.buildActivity(ChatDetail.class,
				shadowOf(app).getNextStartedActivity()).setup();
		talk.destroy();
		assertTrue(shadowOf(app).getRegisteredReceivers().stream()
				.noneMatch(w -> w.broadcastReceiver instanceof ChatDetail.MessageReceiver));
	}

	@Test
	public void deletingClearsTheTalkOnThisSideOnly() throws Exception {
		open(firm.getChatid(), true);
		detail.findViewById(R.id.chat_btn_detail_header_delete).performClick();
		TestApp.until(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(shown(detail).contains("有货吗"));
		assertTrue(local().isEmpty());
		Map<String, Object> msg = TestApp.backend().table("chatMessage").first("senderId", firm.getChatid());
		assertEquals("1", msg.get("receiverDeleted"));
		assertEquals("0", msg.get("senderDeleted"));
	}

	@Test
	public void anEmptyMessageIsNotSentAndARefusalShowsTheBackendsMessage() throws Exception {
		open(firm.getChatid(), true);
		type("  ");
		assertEquals("请输入消息内容", ShadowToast.getTextOfLatestToast());
		assertTrue(stored("senderId", driver.getChatid()).isEmpty());

		open("99999", false);
		type("在吗");
		TestApp.until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("发送失败"));
		assertEquals("发送失败：对方用户不存在", ShadowToast.getTextOfLatestToast());
	}
}
