package com.raldevio.epz.ui;

import android.os.Bundle;
import android.text.Html;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldevio.epz.R;
import com.raldevio.epz.bean.AdvertList;
import com.raldevio.epz.common.BitmapManager;
import com.raldevio.epz.common.UIHelper;

/**
 * 广告详情：没有链接地址的广告在这里显示标题、图片与内容
 */
public class AdvertDetail extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.advert_detail);
		Button btnBack = (Button) findViewById(R.id.advert_detail_back);
		btnBack.setOnClickListener(UIHelper.finish(this));
		TextView tvHeadTitle = (TextView) findViewById(R.id.advert_detail_head_title);
		TextView tvTitle = (TextView) findViewById(R.id.advert_detail_title);
		ImageView imgAdvert = (ImageView) findViewById(R.id.advert_detail_image);
		TextView tvContent = (TextView) findViewById(R.id.advert_detail_content);

		AdvertList.Advert advert = (AdvertList.Advert) getIntent().getSerializableExtra("advert");
		if (advert == null) {
			finish();
			return;
		}
		tvHeadTitle.setText(R.string.advert_detail_head_title);
		tvTitle.setText(advert.getTitle());
		new BitmapManager().loadBitmap(advert.getImageUrl(), imgAdvert);
		tvContent.setText(advert.getContent() == null ? "" : Html.fromHtml(advert.getContent()));
	}
}
