/*
 * Backs a home menu grid built from an array of drawable resource ids, one cell per id. A holder
 * caches child views, and the image view's tag carries the position. One shared touch listener
 * walks each cell's view tree to read that position. On release the background is restored and the
 * position picks an action: cells 0, 1 and 2 call UIHelper.showTransProject, showCoupon and
 * showShareDialog, and other cells do nothing.
 */
package com.raldevio.epz.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldevio.epz.R;
import com.raldevio.epz.common.UIHelper;

import java.util.Random;

/**
 * 首页菜单:Grid;
 * */
public class GridViewHomeNewAdapter extends BaseAdapter {

	private Context context;// 运行上下文
	private Activity activity;
	private int[] images;// 数据集合
	
	private int[] colors = { Color.rgb(189, 202, 188), Color.rgb(255, 255, 255),
			Color.rgb(211, 213, 220) };

	public GridViewHomeNewAdapter(Context context, int[] images) {
		this.images = images;
		this.context = context;
	}
	
	/**
	 * Only this constructor sets activity, which changeBg passes to UIHelper.showShareDialog for
	 * cell 2.
	 */
	public GridViewHomeNewAdapter(Context context, int[] images, Activity activity) {
		this.images = images;
		this.context = context;
		this.activity = activity;
	}


	@Override
	public int getCount() {
		return images.length;
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HotGridViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.home_grid_item1, null);
			holder = new HotGridViewHolder(convertView);
			new Random();
			// 改变背景颜色
			holder.getBG().setBackgroundColor(colors[1]);
			convertView.setTag(holder);
		} else {
			holder = (HotGridViewHolder) convertView.getTag();
		}
		// A recycled cell gets this position's image and tag too.
		holder.getImageView().setBackgroundResource(images[position]);
		// The touch listener parses this tag to know which action to run, so a recycled cell must
		// get its new position here.
		holder.getImageView().setTag(position);

		holder.view.setOnTouchListener(onTouchListener);
		return convertView;
	}

	/**
	 * 设置图片亮度
	 * 
	 * @param imageview
	 * @param brightness
	 */
	private void changeLight(ImageView imageview, int brightness) {
		ColorMatrix matrix = new ColorMatrix();
		matrix.set(new float[] { 1, 0, 0, 0, brightness, 0, 1, 0, 0,
				brightness, 0, 0, 1, 0, brightness, 0, 0, 0, 1, 0 });
		imageview.setColorFilter(new ColorMatrixColorFilter(matrix));
	}

	/**
	 * 设置单元格背景颜色
	 * 
	 * @param relativeLayout
	 * @param color : 1.单元格;2.边框
	 */
	private void changeBg(RelativeLayout relativeLayout, int color, int index) {
		// 改变背景颜色
		relativeLayout.setBackgroundColor(colors[color]);
		// Only UP passes a real position; DOWN and CANCEL pass -1, which falls to default, so they
		// change colour without opening anything. Example: releasing on cell 1 sets colour index 1
		// (white) and calls showCoupon.
		switch (index) {
		case 0:
			UIHelper.showTransProject(context);
			break;
		case 1:
			UIHelper.showCoupon(context);
			break;
		case 2:
			UIHelper.showShareDialog(activity);
			break;
		default:
			break;
		}
	}

	public View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {

			// Assumes the cell root is a LinearLayout whose first child is a RelativeLayout whose
			// first child is the tagged ImageView.
			LinearLayout linearLayout = (LinearLayout) v;
			RelativeLayout relativeLayout = (RelativeLayout) linearLayout
					.getChildAt(0);
			ImageView imageView = (ImageView) relativeLayout.getChildAt(0);
			int position = Integer.parseInt(imageView.getTag().toString());

			switch (event.getAction()) {
			// Moves are ignored, so the pressed colour stays until UP or CANCEL.
			case MotionEvent.ACTION_MOVE:
				break;
			case MotionEvent.ACTION_UP:
				changeBg(relativeLayout, 1, position);
				break;
			case MotionEvent.ACTION_DOWN:
				changeBg(relativeLayout, 2, -1);
				break;
			case MotionEvent.ACTION_CANCEL:
				changeBg(relativeLayout, 1, -1);
				break;
			}
			
			// Consuming every event keeps the whole gesture on this cell, so UP and CANCEL reach
			// it after DOWN.
			return true;
		}
	};

	/**
	 * Finds child views lazily on first access and keeps them for reuse.
	 */
	private class HotGridViewHolder {
		private RelativeLayout bg;
		private View view;
		private ImageView imageview;
		private TextView text;
		private TextView shopname;

		private HotGridViewHolder(View view) {
			this.view = view;
		}

		ImageView getImageView() {
			if (imageview == null) {
				imageview = ((ImageView) view.findViewById(R.id.name));
			}
			return imageview;
		}

		RelativeLayout getBG() {
			if (bg == null) {
				bg = ((RelativeLayout) view.findViewById(R.id.bg));
			}
			return bg;
		}

	}

}
