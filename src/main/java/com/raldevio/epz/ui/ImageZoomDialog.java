package com.raldevio.epz.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.raldevio.epz.AppException;
import com.raldevio.epz.R;
import com.raldevio.epz.api.ApiClient;
import com.raldevio.epz.common.StringUtils;
import com.raldevio.epz.common.UIHelper;

/**
 * 图片大图对话框：下载时显示进度，下载完成后显示图片，点击图片关闭
 */
public class ImageZoomDialog extends BaseActivity {

	private ViewSwitcher mViewSwitcher;
	private ImageView imgView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_zoom_dialog);
		mViewSwitcher = (ViewSwitcher) findViewById(R.id.imagezoomdialog_view_switcher);
		imgView = (ImageView) findViewById(R.id.imagezoomdialog_image);
		imgView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		loadImage(getIntent().getStringExtra("img_url"));
	}

	private void loadImage(final String imgUrl) {
		if (StringUtils.isEmpty(imgUrl)) {
			UIHelper.ToastMessage(this, "图片地址为空");
			finish();
			return;
		}
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1 && msg.obj != null) {
					imgView.setImageBitmap((Bitmap) msg.obj);
					mViewSwitcher.showNext();
				} else {
					if (msg.obj instanceof AppException) {
						((AppException) msg.obj).makeToast(ImageZoomDialog.this);
					} else {
						UIHelper.ToastMessage(ImageZoomDialog.this, "图片加载失败");
					}
					finish();
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					Bitmap bmp = ApiClient.getNetBitmap(imgUrl);
					msg.what = bmp != null ? 1 : 0;
					msg.obj = bmp;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
}
