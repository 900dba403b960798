package com.raldevio.epz.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.raldevio.epz.R;
import com.raldevio.epz.common.BitmapManager;

/**
 * 帖子图片的全屏显示：图片地址来自 "certificateUrl"，点击关闭
 */
public class ImageShower extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imageshower);
		ImageView imageView = (ImageView) findViewById(R.id.shower_image);
		new BitmapManager().loadBitmap(getIntent().getStringExtra("certificateUrl"), imageView);
		imageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
