/*
 * Backs a home menu grid in which each cell shows an item's image with a badge for that item's
 * count. Cells are reused through a holder stored in the view tag. The badge is built once per new
 * cell and attached to the image view, then shown or hidden on every bind.
 */
package com.raldevio.epz.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.raldevio.epz.R;
import com.raldevio.epz.bean.HomeItem;
import com.raldevio.epz.widget.BadgeView;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页菜单列表内容适配器
 * */
public class GridViewHomeAdapter extends BaseAdapter {

	private Context context;// 运行上下文

	private List<HomeItem> listItems;// 数据集合

	private LayoutInflater listContainer;// 视图容器

	private static final int droidGreen = Color.parseColor("#A4C639");

	/**
	 * The raw list is assigned unchecked, so each element must be a HomeItem, or getView throws
	 * ClassCastException.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public GridViewHomeAdapter(Context context, ArrayList itemList) {
		this.context = context;
		listContainer = LayoutInflater.from(context); // 创建视图容器
		this.listItems = itemList;
	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int position) {
		return listItems;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/* 列表项 */
	static class ListItemView {
		public ImageView flag;
		BadgeView badge;
	}

	@Override
	public View getView(final int index, View convertView, ViewGroup parent) {
		final ListItemView listItemView;
		if (convertView == null) {
			// 获取list_item布局文件的视图
			convertView = listContainer.inflate(R.layout.home_grid_item, null);
			// 获取控件对象
			listItemView = new ListItemView();
			listItemView.flag = (ImageView) convertView
					.findViewById(R.id.ItemImage);
			// The badge wraps the image view, so it is created only with a new cell and reused
			// afterwards.
			listItemView.badge = new BadgeView(this.context, listItemView.flag);
			listItemView.badge
					.setBadgePosition(2);
			listItemView.badge.setTextColor(Color.WHITE);
			convertView.setTag(listItemView); // 设置控件集到convertView
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		HomeItem homeItem = listItems.get(index);
		listItemView.flag.setBackgroundResource(homeItem.itemImage);
		// Counts above 99 are capped, so 150 shows "99+" and 7 shows "7". Zero hides the badge, so
		// a reused cell does not keep an old count.
		if (homeItem.getItemcount() != 0) {
			if (homeItem.getItemcount() > 99)
				listItemView.badge.setText("99+");
			else
				listItemView.badge.setText(String.valueOf(homeItem
						.getItemcount()));
			listItemView.badge.show();
		} else {
			listItemView.badge.hide();
		}

		return convertView;
	}
}
