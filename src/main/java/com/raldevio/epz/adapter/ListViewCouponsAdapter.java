/*
 * Shows coupon rows in one of two forms. When a coupon has a usable image URL, the row hides its
 * left and right text panels, shows only the picture panel, and hands the URL to a BitmapManager
 * that starts with a placeholder bitmap. Otherwise the text panels show the name, content, scope
 * and validity range, and the picture panel is hidden. Rows are recycled through a holder kept in
 * the view's tag, and each bind sets all three panel visibilities.
 */
package com.raldevio.epz.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldevio.epz.R;
import com.raldevio.epz.bean.Coupons;
import com.raldevio.epz.common.BitmapManager;

import java.util.List;

public class ListViewCouponsAdapter extends BaseAdapter{

	/** 运行上下文 */
	private Context context;
	/** 信息数据集合 */
	private List<Coupons> listItems;
	/** 视图容器 */
	private LayoutInflater listContainer;
	/** 自定义项视图源 */
	private int itemViewResource;

	/**
	 * listItemView的细节视图内容
	 */
	static class ListItemView {
		/** 优惠券名称 */
		public TextView couponName;
		/** 优惠券内容 */
		public TextView couponContent;
		/** 有效期 */
		public TextView couponValidDate;
		/** 适用范围 */
		public TextView couponScope;
		/** RelativeLayout */
		public RelativeLayout rlLeft;
		/** LinearLayout */
		public LinearLayout llRight;
		/** LinearLayout */
		public LinearLayout llPic;
		/** 优惠券图片 */
		public ImageView couponImage;
	}

	/**
	 * 实例化Adapter
	 * 
	 * @param context
	 * @param data
	 * @param resource
	 */
	public ListViewCouponsAdapter(Context context, List<Coupons> data,
			int resource) {
		this.context = context;
		this.listContainer = LayoutInflater.from(context);
		this.itemViewResource = resource;
		this.listItems = data;
	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * ListView Item设置
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		// 自定义视图
		ListItemView listItemView = null;

		// Inflation and every findViewById lookup happen only here. A recycled row reuses the
		// holder taken from its tag.
		if (convertView == null) {
			// 获取list_item布局文件的视图
			convertView = listContainer.inflate(this.itemViewResource, null);

			listItemView = new ListItemView();
			// 获取控件对象
			listItemView.couponName = (TextView) convertView
					.findViewById(R.id.coupon_name);
			listItemView.couponContent = (TextView) convertView
					.findViewById(R.id.coupon_content);
			listItemView.couponValidDate = (TextView) convertView
					.findViewById(R.id.coupon_date);
			listItemView.couponScope = (TextView) convertView
					.findViewById(R.id.coupon_scope);
			listItemView.rlLeft = (RelativeLayout) convertView
					.findViewById(R.id.coupon_list_left);
			listItemView.llRight = (LinearLayout) convertView
					.findViewById(R.id.coupon_list_right);
			listItemView.llPic = (LinearLayout) convertView
					.findViewById(R.id.coupon_list_pic);
			listItemView.couponImage = (ImageView) convertView
					.findViewById(R.id.coupon_image);
			// 设置控件集到convertView
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		Coupons coupon = listItems.get(position);
		// A URL is usable only when it is non-null, non-empty and not the text "null" in any
		// letter case.
		if (coupon.getCouponUrl() != null && !coupon.getCouponUrl().equals("")
				&& !coupon.getCouponUrl().equalsIgnoreCase("null")) {
			// Every panel's visibility is set in both branches because a recycled row may come
			// from the other form.
			listItemView.rlLeft.setVisibility(View.GONE);
			listItemView.llRight.setVisibility(View.GONE);
			listItemView.llPic.setVisibility(View.VISIBLE);
			// The name and the Coupons tag are set in both forms, so the name view always points
			// at the current coupon.
			listItemView.couponName.setText(coupon.getCouponName());
			listItemView.couponName.setTag(coupon);

			// A new BitmapManager is built on every bind, decoding temp_coupon from resources each
			// time. It is then asked to load the coupon URL into couponImage.
			BitmapManager bmpManager = new BitmapManager(
					BitmapFactory.decodeResource(context.getResources(),
							R.drawable.temp_coupon));
			bmpManager.loadBitmap(coupon.getCouponUrl(),
					listItemView.couponImage);
		} else {
			listItemView.rlLeft.setVisibility(View.VISIBLE);
			listItemView.llRight.setVisibility(View.VISIBLE);
			listItemView.llPic.setVisibility(View.GONE);

			listItemView.couponName.setText(coupon.getCouponName());
			listItemView.couponName.setTag(coupon);
			// The text fields are filled only in this branch. In picture form they keep stale
			// values, but their panels are hidden.
			listItemView.couponContent
					.setText("内容详情:" + coupon.getCouponContent());
			listItemView.couponScope
					.setText("使用范围:" + coupon.getCouponScope());
			// Shows the range as the begin date, "至", then the end date.
			listItemView.couponValidDate.setText("有效期：" + coupon.getBeginDate()
					+ "至" + coupon.getEndDate());
		}

		return convertView;
	}

}
