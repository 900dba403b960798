package com.raldevio.epz.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.raldevio.epz.R;
import com.raldevio.epz.bean.CertificateAlbumDetail;
import com.raldevio.epz.common.BitmapManager;
import com.raldevio.epz.common.ImageUtils;
import com.raldevio.epz.common.StringUtils;

import java.util.List;

/**
 * 图片（证件、车辆、在途）宫格适配器。调用方与适配器共用同一个列表，修改列表后通知适配器刷新。
 * 有小图链接的格子加载网络图片；没有链接但有本地图片路径的格子显示本地缩略图；两者都没有的是空位，显示默认图片，点击后选择图片。
 */
public class GridViewUserCertificateAdapter extends BaseAdapter {

	private Context context; // 运行上下文

	private List<CertificateAlbumDetail> listItems; // 图片数据集合

	private BitmapManager bmpManager;

	public GridViewUserCertificateAdapter(Context context,
			List<CertificateAlbumDetail> data) {
		this.context = context;
		this.listItems = data;
		// 网络图片加载完成前显示默认图片
		this.bmpManager = new BitmapManager(BitmapFactory.decodeResource(
				context.getResources(), R.drawable.certificate));
	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int position) {
		return listItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if (convertView == null) {
			imageView = new ImageView(context);
			int size = (int) context.getResources().getDimension(
					R.dimen.certificate_image_size);
			imageView.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.FILL_PARENT, size));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		} else {
			imageView = (ImageView) convertView;
		}

		CertificateAlbumDetail detail = listItems.get(position);
		if (!StringUtils.isNullOrEmpty(detail.getsUrl())) {
			// 服务器上的图片
			bmpManager.loadBitmap(detail.getsUrl(), imageView);
		} else if (!StringUtils.isNullOrEmpty(detail.getBitmap())) {
			// 刚选择的本地图片，按约200×200解码缩略图
			Bitmap bitmap = ImageUtils.loadImgThumbnail(detail.getBitmap(), 200, 200);
			imageView.setImageBitmap(bitmap);
		} else {
			// 空位
			imageView.setImageResource(R.drawable.certificate);
		}
		return imageView;
	}

}
