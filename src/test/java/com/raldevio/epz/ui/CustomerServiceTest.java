package com.raldevio.epz.ui;

import static com.raldevio.epz.ui.ChatTest.home;
import static com.raldevio.epz.ui.ChatTest.logIn;
import static com.raldevio.epz.ui.ChatTest.shown;
import static com.raldevio.epz.ui.ChatTest.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.raldevio.epz.R;
import com.raldevio.epz.TestApp;
import com.raldevio.epz.bean.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Customer service: call, mail, share, chat, and back. */
@RunWith(RobolectricTestRunner.class)
public class CustomerServiceTest {

	private static Intent next(Activity from) {
		return shadowOf(from).getNextStartedActivity();
	}

	@Test
	public void callMailShareAndChatReachCustomerService() throws Exception {
		final User driver = logIn("40");
		Activity home = home(DriverMainActivity.class);
		home.findViewById(R.id.home_page_service).performClick();
		Activity service = TestApp.next(home);
		service.findViewById(R.id.customer_service_btn_call).performClick();
		Intent call = next(service);
		assertEquals(Intent.ACTION_CALL + " tel:400-000-0000", call.getAction() + " " + call.getDataString());
		service.findViewById(R.id.customer_service_btn_mail).performClick();
		Intent mail = next(service);
		assertEquals("mailto:service@freight.example 客户咨询", mail.getDataString() + " " + mail.getStringExtra(Intent.EXTRA_SUBJECT));

		service.findViewById(R.id.customer_service_share).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 短信分享
		assertTrue(next(service).getStringExtra("sms_body").contains("示例物流平台"));
		TestApp.until(() -> "恭喜您获得一次抽奖机会".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, TestApp.backend().table("lotteryChance").first("uid", driver.getUid()).get("count"));

		service.findViewById(R.id.customer_service_btn_chat).performClick();
		final Activity chat = TestApp.next(service);
		assertTrue(shown(chat).contains("客服专员"));
		((EditText) chat.findViewById(R.id.chat_detail_foot_editer)).setText("运单查不到");
		chat.findViewById(R.id.chat_detail_foot_pub).performClick();
		TestApp.until(() -> !stored("senderId", driver.getChatid()).isEmpty());
		assertEquals("2474", TestApp.backend().table("chatMessage").first("senderId", driver.getChatid()).get("receiverId"));
		chat.findViewById(R.id.chat_btn_detail_header_back).performClick();
		assertEquals(DriverMainActivity.class.getName(), next(chat).getComponent().getClassName());

		service.findViewById(R.id.publish_truck_header_back).performClick();
		assertTrue(service.isFinishing());
	}

	@Test
	public void openedWithoutTheFinishFlagBackLeadsToTheHomeOfTheMemberType() throws Exception {
		logIn("30");
		Activity service = Robolectric.buildActivity(CustomerService.class).setup().get();
		service.findViewById(R.id.publish_truck_header_back).performClick();
		assertEquals(LogisticsMainActivity.class.getName(), next(service).getComponent().getClassName());
		assertTrue(service.isFinishing());
	}
}
