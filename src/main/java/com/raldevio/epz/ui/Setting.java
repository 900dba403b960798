/*
 * A settings screen built on PreferenceActivity. Its preference list is moved into a custom
 * layout, and each preference is wired to AppContext, UIHelper, ApiClient or UpdateManager. Two
 * tasks run on background threads: checking whether the scan entry should be shown, and applying
 * the push setting. Each task reports back through a Handler created on the UI thread, so the
 * resulting preference changes happen there. The activity registers with AppManager when created
 * and is removed from it when destroyed.
 */
package com.raldevio.epz.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.raldevio.epz.AppContext;
import com.raldevio.epz.AppManager;
import com.raldevio.epz.R;
import com.raldevio.epz.api.ApiClient;
import com.raldevio.epz.bean.Result;
import com.raldevio.epz.common.FileUtils;
import com.raldevio.epz.common.MethodsCompat;
import com.raldevio.epz.common.UIHelper;
import com.raldevio.epz.common.UpdateManager;

import java.io.File;

public class Setting extends PreferenceActivity {
	SharedPreferences mPreferences;
	CheckBoxPreference loadimage;
	CheckBoxPreference scroll;
	Preference about;// 关于
	CheckBoxPreference push;// 推送
	CheckBoxPreference voice;// 声音
	CheckBoxPreference autoSubmitOnroad;// 自动提交在途信息
	Preference update;// 应用更新
	Preference feedback;// 反馈
	Preference account;// 登录/注销
	Preference myinfo;
	Preference cache;
	Preference scan; // 扫一扫

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		// The preference XML must be loaded before any findPreference call below, because those
		// lookups need the inflated preferences.
		this.addPreferencesFromResource(R.xml.preference);
		mPreferences = PreferenceManager.getDefaultSharedPreferences(this);// 得到Preference的实例

		// The list view is taken out of its current parent before it is added to setting_content,
		// since a view that already has a parent cannot be added to another. The -1, -1 size
		// arguments mean match_parent for both width and height.
		ListView localListView = getListView();
		localListView.setBackgroundColor(0x00000000);// 透明色
		localListView.setCacheColorHint(0x00000000);
		((ViewGroup) localListView.getParent()).removeView(localListView);

		ViewGroup localViewGroup = (ViewGroup) getLayoutInflater().inflate(
				R.layout.setting, null);
		((ViewGroup) localViewGroup.findViewById(R.id.setting_content))
				.addView(localListView, -1, -1);
		setContentView(localViewGroup);

		final AppContext ac = (AppContext) getApplication();
		// The scan check is started before the scan preference is wired up. If the check does not
		// succeed, its category is removed later, when the worker thread answers.
		setShowScan();
		account = (Preference) findPreference("account");
		if (ac.isLogin()) {
			account.setTitle(R.string.main_menu_logout);
		} else {
			account.setTitle(R.string.main_menu_login);
		}

		// 登录或注销帐号
		account.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				// After loginOrLogout, the title is set to the login text and the screen closes,
				// whichever action was taken.
				UIHelper.loginOrLogout(Setting.this);
				account.setTitle(R.string.main_menu_login);
				Setting.this.finish();
				return true;
			}
		});
		scan = (Preference) findPreference("scan");
		scan.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				UIHelper.showScan(Setting.this);
				return true;
			}

		});

		autoSubmitOnroad = (CheckBoxPreference) findPreference("autoSubmitOnroad");
		// 从全局获得是否自动提交在途
		autoSubmitOnroad.setChecked(ac.isAutoSubmit());
		if (ac.isAutoSubmit()) {
			autoSubmitOnroad.setSummary("已启用更新在途信息");
		} else {
			autoSubmitOnroad.setSummary("已关闭更新在途信息");
		}
		autoSubmitOnroad
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					public boolean onPreferenceClick(Preference preference) {
						// A CheckBoxPreference toggles itself before its click listener runs, so
						// isChecked already holds the new value that is saved here.
						ac.setAutoSubmit(autoSubmitOnroad.isChecked());
						if (autoSubmitOnroad.isChecked()) {
							autoSubmitOnroad.setSummary("已启用更新在途信息");
						} else {
							autoSubmitOnroad.setSummary("已关闭更新在途信息");
						}
						return true;
					}
				});

		push = (CheckBoxPreference) findPreference("push");
		// 从全局获得是否允许接收推送
		push.setChecked(ac.isAllowPush());
		if (ac.isAllowPush()) {
			push.setSummary("已启用信息推送");
		}
		else
		{
			push.setSummary("已关闭信息推送");
		}
		push.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// When offline, a toast is shown and the check box is set back. AppContext and the
				// summary keep their previous values.
				if (!ac.isNetworkConnected()) {
					push.setChecked(ac.isAllowPush());
					UIHelper.ToastMessage(ac.getBaseContext(), "网络连接失败，请检查网络连接");
				} else {
					ac.setAllowPush(push.isChecked());
					if (push.isChecked()) {
						push.setSummary("已启用信息推送");
					}
					else
					{
						push.setSummary("已关闭信息推送");
					}
					// Applies the change on a worker thread. On failure, AppContext's flag, the
					// check box and the summary are set back to the opposite of b.
					setAllowPush(push.isChecked());
				}
				return true;
			}
		});
		
		voice = (CheckBoxPreference) findPreference("voice");
		voice.setChecked(ac.isVoice());
		if (ac.isVoice()) {
			voice.setSummary("已开启推送声音");
		} else {
			voice.setSummary("已关闭推送声音");
		}
		voice.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
					// The voice choice is saved to AppContext first and then passed to
					// ApiClient.setPushSound, which always keeps the two in step after a click.
					ac.setConfigVoice(voice.isChecked());
					if(voice.isChecked()){
						voice.setSummary("已开启推送声音");
						ApiClient.setPushSound(Setting.this, true);
					}else{
						voice.setSummary("已关闭推送声音");
						ApiClient.setPushSound(Setting.this, false);
					}
					return true;
			}
		});

		// The total size adds up the internal files directory and the cache directory, plus the
		// external cache directory on API 8 and above. The summary stays "0KB" unless that total
		// is positive.
		long fileSize = 0;
		String cacheSize = "0KB";
		File filesDir = getFilesDir();
		File cacheDir = getCacheDir();
		fileSize += FileUtils.getDirSize(filesDir);
		fileSize += FileUtils.getDirSize(cacheDir);
		// 外部缓存目录需 API 8 及以上
		if (AppContext.isMethodsCompat(Build.VERSION_CODES.FROYO)) {
			File externalCacheDir = MethodsCompat
					.getExternalCacheDir(this);
			fileSize += FileUtils.getDirSize(externalCacheDir);
		}
		if (fileSize > 0)
			cacheSize = FileUtils.formatFileSize(fileSize);
		cache = (Preference) findPreference("cache");
		cache.setSummary(cacheSize);
		cache.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				UIHelper.clearAppCache(Setting.this);
				// The summary is reset to "0KB" as soon as clearAppCache is called, without
				// measuring the directories again.
				cache.setSummary("0KB");
				return true;
			}
		});

		// 意见反馈
		feedback = (Preference) findPreference("feedback");
		feedback.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				UIHelper.showFeedBack(Setting.this);
				return true;
			}
		});

		// 版本更新
		update = (Preference) findPreference("update");
		update.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				UpdateManager.getUpdateManager().checkAppUpdate(
						Setting.this, true);
				return true;
			}
		});

		// 关于我们
		about = (Preference) findPreference("about");
		about.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				UIHelper.showAbout(Setting.this);
				return true;
			}
		});

	}

	/**
	 * This method is public and takes a View, the form Android requires for a click handler named
	 * in a layout.
	 */
	public void back(View paramView) {
		finish();
	}

	/**
	 * The Handler is created on the calling UI thread, so reverting the check box runs there. Only
	 * a failure (what == -1) has any effect, and a result of 1 is ignored.
	 */
	private void setAllowPush(final boolean b) {
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {

				if (msg.what == -1) {
					AppContext ac = (AppContext) Setting.this.getApplication();
					// 设置失败，恢复原来的推送设置
					ac.setAllowPush(!b);
					push.setChecked(!b);
					// The restored summary follows !b. For example, a failed attempt to turn push
					// on (b true) sets the summary back to "已关闭信息推送".
					push.setSummary(!b ? "已启用信息推送" : "已关闭信息推送");
					UIHelper.ToastMessage(Setting.this.getBaseContext(), "设置失败");
				}

			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					AppContext ac = (AppContext) Setting.this.getApplication();
					// Any exception from setAutoPush is turned into what == -1, which makes the
					// handler restore the opposite of b.
					ac.setAutoPush(b);
					msg.what = 1;
					msg.obj = "OK";
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * The scan category is kept only when ac.showScan() returns an OK result. A result that is not
	 * OK leaves msg.what at the default 0 of a new Message. A thrown exception, such as a null
	 * result, sets msg.what to -1.
	 */
	private void setShowScan() {
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				// Any value other than 1 removes the category, which covers both 0 and -1.
				if (msg.what != 1) {
					PreferenceCategory pc = (PreferenceCategory) findPreference("preference_scan");
					getPreferenceScreen().removePreference(pc);
				}

				if (msg.what == -1) {
					AppContext application = (AppContext) getApplication();
					PreferenceCategory pc = (PreferenceCategory) findPreference("preference_scan");
					// 上面已移除时不再重复移除
					if (pc != null) {
						getPreferenceScreen().removePreference(pc);
					}
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					AppContext ac = (AppContext) Setting.this.getApplication();
					Result res = ac.showScan();
					if (res.OK()) {
						msg.what = 1;
						msg.obj = "OK";
					}

				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only a LOGIN extra set to true changes the title, here to the logout text.
		if (intent.getBooleanExtra("LOGIN", false)) {
			account.setTitle(R.string.main_menu_logout);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This pairs with addActivity in onCreate, so AppManager no longer tracks this instance.
		AppManager.getAppManager().finishActivity(this);
	}

}
