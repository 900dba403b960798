package com.raldevio.epz;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;

import com.raldevio.epz.bean.User;
import com.raldevio.epz.common.StringUtils;
import com.raldevio.epz.common.UIHelper;
import com.raldevio.epz.ui.LoginDialog;

/**
 * 应用程序启动类：显示欢迎界面并跳转到主界面
 */
public class AppStart extends Activity {

	/** 欢迎界面显示的时长（毫秒） */
	private static final int SHOW_TIME = 800;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final View view = View.inflate(this, R.layout.start, null);
		setContentView(view);

		// 渐变展示启动屏
		AlphaAnimation aa = new AlphaAnimation(0.3f, 1.0f);
		aa.setDuration(SHOW_TIME);
		view.startAnimation(aa);

		new Handler().postDelayed(new Runnable() {
			public void run() {
				redirectTo();
			}
		}, SHOW_TIME);
	}

	/**
	 * 跳转：记住登录的用户按会员类型进入主界面（40 司机，10/20 货主，30 物流公司），否则进入登录界面
	 */
	private void redirectTo() {
		AppContext appContext = (AppContext) getApplication();
		User user = appContext.getLoginInfo();
		String memType = user.getMemType();
		if (user.isRememberMe() && !StringUtils.isEmpty(user.getAccount())
				&& !StringUtils.isEmpty(user.getPwd()) && !StringUtils.isEmpty(memType)) {
			// 初始化登录信息，主界面再到服务器验证一次
			appContext.initLoginInfo();
			if (memType.equalsIgnoreCase("40")) {
				UIHelper.showDriverHome(this);
			} else if (memType.equalsIgnoreCase("30")) {
				UIHelper.showLogisticsHome(this);
			} else {
				UIHelper.showOwnerHome(this);
			}
		} else {
			Intent intent = new Intent(this, LoginDialog.class);
			intent.putExtra("LOGINTYPE", LoginDialog.LOGIN_APPSTART);
			intent.putExtra("LOGINTYPE2", LoginDialog.LOGIN_APPSTART);
			startActivity(intent);
		}
		finish();
	}
}
