package com.raldevio.epz.ui;

import android.app.Activity;
import android.os.Bundle;

import com.raldevio.epz.AppManager;

/**
 * 应用程序Activity的基类：创建时加入AppManager的堆栈，销毁时移出，以便退出应用时统一结束
 */
public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 添加Activity到堆栈
		AppManager.getAppManager().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 结束Activity并从堆栈中移除
		AppManager.getAppManager().finishActivity(this);
	}
}
