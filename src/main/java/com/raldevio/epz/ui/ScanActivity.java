package com.raldevio.epz.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.raldevio.epz.R;
import com.raldevio.epz.common.UIHelper;

/**
 * 扫一扫：交给手机上的条码扫描程序扫描二维码，显示扫描到的内容（网址可点击打开）
 */
public class ScanActivity extends BaseActivity {

	/** 条码扫描程序的通用调用动作及其结果 */
	private static final String ACTION_SCAN = "com.google.zxing.client.android.SCAN";
	private static final String EXTRA_SCAN_RESULT = "SCAN_RESULT";
	private static final int REQUEST_SCAN = 1;

	private TextView tvResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scan_activity);
		Button btnBack = (Button) findViewById(R.id.publish_truck_header_back);
		btnBack.setOnClickListener(UIHelper.finish(this));
		TextView tvTitle = (TextView) findViewById(R.id.publish_truck_header_title);
		tvTitle.setText(R.string.scan_title);
		tvResult = (TextView) findViewById(R.id.result);
		Button btnScan = (Button) findViewById(R.id.scan_start);
		btnScan.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startScan();
			}
		});
		if (savedInstanceState == null) {
			startScan();
		}
	}

	private void startScan() {
		Intent intent = new Intent(ACTION_SCAN);
		intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
		try {
			startActivityForResult(intent, REQUEST_SCAN);
		} catch (ActivityNotFoundException e) {
			tvResult.setText(R.string.scan_no_scanner);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_SCAN && resultCode == RESULT_OK && data != null) {
			tvResult.setText(data.getStringExtra(EXTRA_SCAN_RESULT));
		}
	}
}
