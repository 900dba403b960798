package com.raldevio.epz.ui;

import static com.raldevio.epz.ui.ChatTest.home;
import static com.raldevio.epz.ui.ChatTest.logIn;
import static com.raldevio.epz.ui.ChatTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.raldevio.epz.R;
import com.raldevio.epz.TestApp;
import com.raldevio.epz.bean.User;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Customer service: call, mail, chat, share, and back. */
@RunWith(RobolectricTestRunner.class)
public class CustomerServiceTest {

	@Test
	public void callMailChatAndShareReachCustomerService() throws Exception {
		final User driver = logIn("40");
		Activity home = home(DriverMainActivity.class);
		home.findViewById(R.id.home_page_service).performClick();
		Activity service = TestApp.next(home);
		assertEquals(CustomerService.class, service.getClass());

		service.findViewById(R.id.customer_service_btn_call).performClick();
		Intent call = shadowOf(service).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:400-000-0000", call.getDataString());
		service.findViewById(R.id.customer_service_btn_mail).performClick();
		Intent mail = shadowOf(service).getNextStartedActivity();
		assertEquals("mailto:service@freight.example", mail.getDataString());
		assertEquals("客户咨询", mail.getStringExtra(Intent.EXTRA_SUBJECT));

		service.findViewById(R.id.customer_service_share).performClick();
		AlertDialog share = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(share).clickOnItem(0);
		assertTrue(shadowOf(service).getNextStartedActivity().getStringExtra("sms_body").contains("示例物流平台"));
		TestApp.until(() -> "恭喜您获得一次抽奖机会".equals(ShadowToast.getTextOfLatestToast()));
		Map<String, Object> chances = TestApp.backend().table("lotteryChance").first("uid", driver.getUid());
		assertEquals(1, chances.get("count"));

		service.findViewById(R.id.customer_service_btn_chat).performClick();
		Activity chat = TestApp.next(service);
		final ListView talk = (ListView) chat.findViewById(R.id.chat_detail_listview);
		((EditText) chat.findViewById(R.id.chat_detail_foot_editer)).setText("运单查不到");
		chat.findViewById(R.id.chat_detail_foot_pub).performClick();
		TestApp.until(() -> shown(talk).contains("运单查不到")
				&& !TestApp.backend().table("chatMessage").where("senderId", driver.getChatid()).isEmpty());
		assertEquals("2474", TestApp.backend().table("chatMessage").first("senderId", driver.getChatid()).get("receiverId"));
		assertTrue(TestApp.texts(chat.getWindow().getDecorView()).contains("客服专员"));
		chat.findViewById(R.id.chat_btn_detail_header_back).performClick();
		assertEquals(DriverMainActivity.class, TestApp.next(chat).getClass());

		service.findViewById(R.id.publish_truck_header_back).performClick();
		assertTrue(service.isFinishing());
	}

	@Test
	public void openedWithoutTheFinishFlagBackLeadsToTheHomeOfTheMemberType() throws Exception {
		assertBackLeadsTo("30", LogisticsMainActivity.class);
		assertBackLeadsTo("20", OwnerMainActivity.class);
	}

	private void assertBackLeadsTo(String memType, Class<?> home) throws Exception {
		logIn(memType);
		Activity service = Robolectric.buildActivity(CustomerService.class).setup().get();
		service.findViewById(R.id.publish_truck_header_back).performClick();
		assertEquals(home.getName(), shadowOf(service).getNextStartedActivity().getComponent().getClassName());
		assertTrue(service.isFinishing());
	}
}
