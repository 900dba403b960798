package com.raldevio.epz.ui;

import static com.raldevio.epz.ui.AccountSteps.next;
import static com.raldevio.epz.ui.AccountSteps.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.widget.ListAdapter;

import com.raldevio.epz.AppContext;
import com.raldevio.epz.R;
import com.raldevio.epz.TestApp;
import com.raldevio.epz.common.UIHelper;

import java.util.Arrays;
import java.util.Map;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Settings: log out and in, the toggles kept in the app, the cache, the update check and About. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {

	private AppContext app = TestApp.app();

	/** Opens the settings from a driver's home, as its menu does. */
	private Setting setting() throws Exception {
		TestApp.backend();
		Activity home = Robolectric.buildActivity(DriverMainActivity.class, new Intent().putExtra("LOGIN", true)).get();
		UIHelper.showSetting(home);
		return (Setting) TestApp.next(home);
	}

	/** Clicks the preference's row in the settings list. */
	private static void click(Setting setting, String key) {
		ListAdapter rows = setting.getPreferenceScreen().getRootAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			if (rows.getItem(i) == setting.findPreference(key)) {
				setting.getListView().performItemClick(null, i, rows.getItemId(i));
				return;
			}
		}
		throw new AssertionError(key);
	}

	/** Waits for the dialog that follows the "checking" progress dialog. */
	private static AlertDialog answer() throws Exception {
		TestApp.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ShadowAlertDialog.reset();
		return dialog;
	}

	private static boolean checked(Setting setting, String key) {
		return ((CheckBoxPreference) setting.findPreference(key)).isChecked();
	}

	@Test
	public void theTogglesAreKeptInTheAppAndThePushChoiceReachesTheBackend() throws Exception {
		final Map<String, Object> member = TestApp.backend().member(AccountSteps.logIn("40").getUid());
		Setting setting = setting();
		assertTrue(checked(setting, "push") && checked(setting, "voice") && checked(setting, "autoSubmitOnroad"));
		click(setting, "push");
		click(setting, "voice");
		click(setting, "autoSubmitOnroad");
		TestApp.until(() -> "false".equals(member.get("allowPush")));
		assertFalse(app.isAllowPush() || app.isVoice() || app.isAutoSubmit());
		assertEquals("已关闭信息推送", setting.findPreference("push").getSummary());
		assertEquals("[0, 0, 23, 59]", Arrays.toString(JPushInterface.getSilenceTime()));

		setting = setting();
		assertFalse(checked(setting, "push") || checked(setting, "voice") || checked(setting, "autoSubmitOnroad"));
		click(setting, "voice");
		assertTrue(app.isVoice());
		assertEquals("已开启推送声音", setting.findPreference("voice").getSummary());
	}

	@Test
	public void loggingOutLeadsToTheLoginWhereTheMemberLogsInAgain() throws Exception {
		String mobile = AccountSteps.logIn("30").getMobile();
		Setting setting = setting();
		assertEquals(setting.getString(R.string.main_menu_logout), setting.findPreference("account").getTitle());
		click(setting, "account");
		assertEquals("已退出登录", toast());
		assertFalse(app.isLogin());
		assertTrue(setting.isFinishing());
		LoginDialog login = (LoginDialog) TestApp.next(setting);
		assertEquals(mobile, AccountSteps.text(login, R.id.login_account));
		assertNull(shadowOf(login).getNextStartedActivity());

		assertEquals(setting.getString(R.string.main_menu_login), setting().findPreference("account").getTitle());
		AccountSteps.type(login, R.id.login_password, "secret6");
		AccountSteps.click(login, R.id.login_btn_login);
		assertEquals(LogisticsMainActivity.class, next(login).getClass());
		assertTrue(app.isLogin());
	}

	@Test
	public void clearingTheCacheDeletesTheCachedFiles() throws Exception {
		AccountSteps.logIn("10");
		app.saveObject("缓存的数据", "cached_test");
		Setting setting = setting();
		assertFalse("0KB".equals(setting.findPreference("cache").getSummary()));
		click(setting, "cache");
		assertEquals("缓存清除成功", toast());
		assertEquals("0KB", setting.findPreference("cache").getSummary());
		assertEquals(0, app.getFilesDir().list().length);
		assertTrue(app.isLogin());
	}

	@Test
	public void aboutShowsTheVersionThatTheUpdateCheckComparesWithTheBackends() throws Exception {
		Setting setting = setting();
		click(setting, "about");
		assertEquals("版本：1.0", AccountSteps.text(TestApp.next(setting), R.id.about_version));
		click(setting, "update");
		assertEquals("您当前已经是最新版本", shadowOf(answer()).getMessage());

		Map<String, Object> version = TestApp.backend().table("appversion").rows.get(0);
		AlertDialog notice;
		try {
			version.put("versionCode", "2");
			version.put("versionName", "2.0");
			click(setting, "update");
			notice = answer();
		} finally {
			version.put("versionCode", "1");
			version.put("versionName", "1.0");
		}
		assertEquals("软件版本更新", shadowOf(notice).getTitle());
		assertEquals("当前版本：1.0\n最新版本：2.0\n\n首个版本", shadowOf(notice).getMessage());
	}
}
