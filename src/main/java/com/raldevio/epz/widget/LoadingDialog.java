package com.raldevio.epz.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.raldevio.epz.R;

/**
 * 加载中对话框：转动的进度圈和一行提示文字，如“正在处理请稍后···”
 */
public class LoadingDialog extends Dialog {

	private TextView loadText;

	public LoadingDialog(Context context) {
		super(context, R.style.EpzDialog);
		setContentView(R.layout.loadingdialog);
		loadText = (TextView) findViewById(android.R.id.message);
		// 点对话框外面不关闭，等任务完成后由调用者dismiss()
		setCanceledOnTouchOutside(false);
	}

	/**
	 * 设置提示文字
	 */
	public void setLoadText(String text) {
		loadText.setText(text);
	}
}
