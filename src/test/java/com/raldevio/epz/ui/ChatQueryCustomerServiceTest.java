package com.raldevio.epz.ui;

import static com.raldevio.epz.ui.ChatTest.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.raldevio.epz.AppContext;
import com.raldevio.epz.R;
import com.raldevio.epz.TestApp;
import com.raldevio.epz.bean.User;
import com.raldevio.epz.common.UIHelper;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The customer service query, reached from the prize record page, with its saved phrases. */
@RunWith(RobolectricTestRunner.class)
public class ChatQueryCustomerServiceTest {

	private AppContext app;
	private User driver;
	private Activity query;
	private LinearLayout phrases;
	private EditText content;

	@Before
	public void logInAsDriver() throws Exception {
		app = TestApp.app();
		driver = logIn("40");
	}

	/**
	 * Opens the prize record page as the app does and follows its customer service link: the
	 * page calls its "ad" interface (the web view's JavaScript bridge, called here directly).
	 */
	private void openFromTheRecordPage() throws Exception {
		UIHelper.showRecord(app, "1", String.valueOf(driver.getUid()));
		Activity page = Robolectric.buildActivity(SigninWebview.class, shadowOf(app).getNextStartedActivity())
				.setup().get();
		WebView web = (WebView) page.findViewById(R.id.signin_detail_webview);
		String html;
		try (InputStream in = new URL(shadowOf(web).getLastLoadedUrl()).openStream()) {
			html = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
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
		content = (EditText) query.findViewById(R.id.chat_query_customer_service_content);
	}

	private List<String> sentToCustomerService() throws Exception {
		List<String> contents = new ArrayList<String>();
		for (Map<String, Object> msg : TestApp.backend().table("chatMessage").where("senderId", driver.getChatid())) {
			if ("2474".equals(msg.get("receiverId"))) {
				contents.add(String.valueOf(msg.get("content")));
			}
		}
		return contents;
	}

	@Test
	public void tappedPhrasesAreJoinedSentToCustomerServiceAndSaved() throws Exception {
		openFromTheRecordPage();
		TestApp.until(() -> phrases.getChildCount() > 0);
		content.setText("你好");
		phrases.findViewWithTag("怎样获得配载币").performClick();
		phrases.findViewWithTag("怎样修改车辆信息").performClick();
		assertEquals("你好；怎样获得配载币；怎样修改车辆信息；", content.getText().toString());

		query.findViewById(R.id.chat_query_customer_service_confirm).performClick();
		TestApp.until(query::isFinishing);
		assertEquals("您的信息已发送给客服", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("你好；怎样获得配载币；怎样修改车辆信息；"), sentToCustomerService());
		assertEquals(Arrays.asList("怎样修改车辆信息", "怎样获得配载币", "你好"), app.getChatQueryContents().subList(0, 3));
	}

	@Test
	public void anEmptyQueryIsNotSentAndTenSavedPhrasesNeedNoTemplate() throws Exception {
		for (int i = 1; i <= 10; i++) {
			app.addChatQueryContents("常用语" + i);
		}
		openFromTheRecordPage();
		assertEquals(10, phrases.getChildCount());
		assertTrue(TestApp.texts(phrases).contains("常用语10"));
		assertNull(phrases.findViewWithTag("怎样获得配载币"));

		query.findViewById(R.id.chat_query_customer_service_confirm).performClick();
		assertEquals("请填写信息", ShadowToast.getTextOfLatestToast());
		assertFalse(query.isFinishing());
		assertTrue(sentToCustomerService().isEmpty());
	}
}
