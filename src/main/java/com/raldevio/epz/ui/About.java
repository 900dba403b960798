package com.raldevio.epz.ui;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.raldevio.epz.AppContext;
import com.raldevio.epz.R;
import com.raldevio.epz.common.UIHelper;

/**
 * 关于我们：应用名称、版本与简介
 */
public class About extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		Button btnBack = (Button) findViewById(R.id.about_back);
		btnBack.setOnClickListener(UIHelper.finish(this));
		TextView tvVersion = (TextView) findViewById(R.id.about_version);
		String versionName = ((AppContext) getApplication()).getPackageInfo().versionName;
		tvVersion.setText(getString(R.string.about_version, versionName == null ? "" : versionName));
	}
}
