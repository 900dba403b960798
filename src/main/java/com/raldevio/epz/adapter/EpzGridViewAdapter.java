/*
 * Backs a grid of home items, with each cell inflated from a layout and showing the item's image
 * and text. A holder caches each cell's child views and is stored in the cell's tag, while the
 * image view's tag holds the position. One shared touch listener reads that position back through
 * the fixed view tree: LinearLayout, then RelativeLayout, then ImageView. It swaps the cell
 * background on press and release, and on release runs the item's own onClick.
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
import com.raldevio.epz.bean.HomeItem;

import java.util.ArrayList;
import java.util.List;

public class EpzGridViewAdapter extends BaseAdapter {

	private List<HomeItem> listItems;// 数据集合

	private Context context;// 运行上下文

	private Activity activity;

	/**
	 * Palette indexed by changeBg: index 1 is the normal white cell and index 2 the pressed
	 * colour; index 0 is not used in this class.
	 */
	private int[] colors = { Color.rgb(189, 202, 188), Color.rgb(255, 255, 255),
			Color.rgb(211, 213, 220) };

	/**
	 * getCount and getView read listItems, which only the three-argument constructor sets.
	 */
	public EpzGridViewAdapter(Context context) {
		this.context = context;
	}

	public EpzGridViewAdapter(Context context, Activity activity) {
		this.context = context;
		this.activity = activity;
	}

	public EpzGridViewAdapter(Context context, ArrayList<HomeItem> itemList,
			Activity activity) {
		this.context = context;
		this.activity = activity;
		this.listItems = itemList;
	}

	@Override
	public int getCount() {
		return listItems.size();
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
					R.layout.epz_grid_item, null);
			holder = new HotGridViewHolder(convertView);

			// 改变背景颜色
			holder.getBG().setBackgroundColor(colors[1]);
			convertView.setTag(holder);
		} else {
			holder = (HotGridViewHolder) convertView.getTag();
		}
		// A recycled cell gets this position's image, tag and name too.
		HomeItem item = listItems.get(position);
		holder.getImageView()
				.setBackgroundResource(item.getItemImage());
		// onTouchListener parses this position tag back to find the item, so it must be reset on
		// every bind.
		holder.getImageView().setTag(position);
		// btnname
		holder.getBtnName().setText(item.getItemText());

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
	}

	public View.OnTouchListener onTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// These casts assume the cell root is a LinearLayout, its first child a
			// RelativeLayout, and that child's first child the tagged ImageView; a layout change
			// breaks them.
			LinearLayout linearLayout = (LinearLayout) v;
			RelativeLayout relativeLayout = (RelativeLayout) linearLayout
					.getChildAt(0);
			ImageView imageView = (ImageView) relativeLayout.getChildAt(0);
			int position = Integer.parseInt(imageView.getTag().toString());
			switch (event.getAction()) {
			// Release restores the normal colour and fires the item's action. DOWN shows the
			// pressed colour, and CANCEL restores it without firing any click.
			case MotionEvent.ACTION_UP:
				changeBg(relativeLayout, 1, position);
				HomeItem item = listItems.get(position);
				item.onClick();
				break;
			case MotionEvent.ACTION_DOWN:
				changeBg(relativeLayout, 2, -1);
				break;
			case MotionEvent.ACTION_CANCEL:
				changeBg(relativeLayout, 1, -1);
				break;
			}

			// Returning true consumes every event, so this cell keeps receiving the gesture
			// through UP or CANCEL.
			return true;
		}
	};

	/**
	 * Looks each child view up once on first use and keeps it, so recycled cells skip repeated
	 * findViewById calls.
	 */
	private class HotGridViewHolder {
		private RelativeLayout bg;
		private View view;
		private ImageView imageview;
		private TextView text;
		private TextView btnname;

		private HotGridViewHolder(View view) {
			this.view = view;
		}

		ImageView getImageView() {
			if (imageview == null) {
				imageview = ((ImageView) view.findViewById(R.id.name));
			}
			return imageview;
		}

		TextView getBtnName() {
			if (btnname == null) {
				btnname = ((TextView) view.findViewById(R.id.btnname));
			}
			return btnname;
		}

		RelativeLayout getBG() {
			if (bg == null) {
				bg = ((RelativeLayout) view.findViewById(R.id.bg));
			}
			return bg;
		}

	}

}
