package com.raldevio.epz.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.raldevio.epz.AppContext;
import com.raldevio.epz.R;
import com.raldevio.epz.TestApp;
import com.raldevio.epz.backend.Backend;
import com.raldevio.epz.common.UIHelper;

import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowToast;

/** Daily sign-in: the plain screen with its dialog, and the mood screen. */
@RunWith(RobolectricTestRunner.class)
public class SigninTest {

	/** Registers a member of that type and logs it in; returns its uid. */
	static int logIn(String memType) throws Exception {
		AppContext app = TestApp.app();
		String mobile = TestApp.register(memType, "secret6");
		app.saveLoginInfo(app.loginVerify(mobile, "secret6", memType));
		return app.getLoginUid();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The dialog showing that title, once it shows. */
	static Dialog dialog(final String title) throws Exception {
		TestApp.until(() -> ShadowDialog.getLatestDialog() != null
				&& TestApp.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(title));
		return ShadowDialog.getLatestDialog();
	}

	/** The page that the web view loaded last, as the backend serves it. */
	static String page(WebView web) throws Exception {
		Scanner in = new Scanner(new URL(shadowOf(web).getLastLoadedUrl()).openStream(), "UTF-8");
		return in.useDelimiter("\\A").next();
	}

	/**
	 * Taps the page's link of that label: its script calls the screen's interface "ad" with the
	 * link's arguments; then the page that is showing has finished loading.
	 */
	static void tap(WebView web, String label) throws Exception {
		ShadowWebView view = shadowOf(web);
		Matcher link = Pattern.compile("window\\.ad\\.(\\w+)\\(([^\"]*)\\)\">" + Pattern.quote(label) + "<").matcher(page(web));
		assertTrue(label, link.find());
		List<Object> args = new ArrayList<Object>();
		Matcher arg = Pattern.compile("'([^']*)'|location\\.href").matcher(link.group(2).replace("&amp;", "&"));
		while (arg.find()) {
			args.add(arg.group(1) != null ? arg.group(1) : view.getLastLoadedUrl());
		}
		Object ad = view.getJavascriptInterface("ad");
		for (Method m : ad.getClass().getMethods()) {
			if (m.getName().equals(link.group(1)) && m.getParameterTypes().length == args.size()) {
				m.setAccessible(true);
				m.invoke(ad, args.toArray());
			}
		}
		view.getWebViewClient().onPageFinished(web, view.getLastLoadedUrl());
	}

	@Test
	public void signingInRecordsTheDayAndTheScreenShowsItSigned() throws Exception {
		Backend backend = TestApp.backend();
		int uid = logIn("40");
		Activity home = Robolectric.buildActivity(DriverMainActivity.class).setup().get();
		UIHelper.showSignin(home);
		final Activity signin = TestApp.next(home);
		TestApp.until(() -> text(signin, R.id.signinState).length() > 0);
		assertEquals("签到", text(signin, R.id.signinState));
		assertEquals("0", text(signin, R.id.memberPoints));

		signin.findViewById(R.id.signinState).performClick();
		Dialog dialog = dialog("签到成功");
		assertTrue(TestApp.texts(dialog.getWindow().getDecorView()).contains("5"));
		List<Map<String, Object>> rows = backend.table("signin").where("uid", uid);
		assertEquals(1, rows.size());
		assertEquals(5, rows.get(0).get("point"));
		assertEquals(5, backend.member(uid).get("score"));

		dialog.findViewById(R.id.positiveButton).performClick();
		TestApp.until(() -> text(signin, R.id.signinState).equals("已签到"));
		assertEquals("5", text(signin, R.id.memberPoints));
		assertEquals("已连续签到1天", text(signin, R.id.signInDateCount));

		signin.findViewById(R.id.signinState).performClick();
		assertEquals(signin.getString(R.string.signined), ShadowToast.getTextOfLatestToast());
		assertEquals(1, backend.table("signin").where("uid", uid).size());
	}

	@Test
	public void aMoodSignInFromTheSigninPageRecordsTheMood() throws Exception {
		Backend backend = TestApp.backend();
		int uid = logIn("10");
		Activity home = Robolectric.buildActivity(OwnerMainActivity.class).setup().get();
		UIHelper.showRecord(home, "1", String.valueOf(uid));
		Activity web = TestApp.next(home);
		WebView view = (WebView) web.findViewById(R.id.signin_detail_webview);
		assertTrue(page(view).contains("暂无中奖记录"));
		tap(view, "签到记录");
		assertTrue(page(view).contains("今天还没有签到"));
		assertEquals("签到记录", text(web, R.id.publish_truck_header_title));

		tap(view, "心情签到");
		final Activity mood = TestApp.next(web);
		TestApp.until(() -> text(mood, R.id.signin_mood_signInStatus).length() > 0);
		assertEquals("今天还没有签到哦", text(mood, R.id.signin_mood_signInStatus));
		assertEquals(View.VISIBLE, mood.findViewById(R.id.signin_mood_moods_owner_ll).getVisibility());
		mood.findViewById(R.id.signin_mood_btn_owner_mood01).performClick();
		mood.findViewById(R.id.signin_mood_btn_owner_sign).performClick();
		Dialog dialog = dialog("签到成功");
		assertEquals("货到签收", backend.table("signin").where("uid", uid).get(0).get("mood"));
		dialog.findViewById(R.id.positiveButton).performClick();
		TestApp.until(() -> text(mood, R.id.signin_mood_signInStatus).equals("今日已签到：货到签收"));
		assertEquals(View.GONE, mood.findViewById(R.id.signin_mood_moods_owner_ll).getVisibility());
		assertEquals("5", text(mood, R.id.signin_mood_memberPoints));

		String signPage = page(view);
		assertTrue(signPage, signPage.contains("今天已签到") && signPage.contains("货到签收"));
		tap(view, "我的积分：5");
		Intent score = shadowOf(web).getNextStartedActivity();
		assertEquals(UserScore.class.getName(), score.getComponent().getClassName());
		assertEquals(5, score.getIntExtra("score", 0));
	}

	@Test
	public void aDaySignedElsewhereIsRefusedWithTheBackendsMessage() throws Exception {
		logIn("40");
		final Activity signin = Robolectric.buildActivity(SigninActivity.class).setup().get();
		TestApp.until(() -> text(signin, R.id.signinState).equals("签到"));
		TestApp.app().signinSubmit("0");
		signin.findViewById(R.id.signinState).performClick();
		TestApp.until(() -> ShadowToast.getLatestToast() != null);
		assertEquals("今天已经签到过了", ShadowToast.getTextOfLatestToast());
	}
}
