/*
 * Binds a list of Favorite records to ListView rows that show each item's title and name. getView
 * inflates the row layout once, keeps its text views in a ListItemView holder set as the row's
 * tag, and reuses that holder when the ListView hands back a recycled row.
 */
package com.raldevio.epz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.raldevio.epz.R;
import com.raldevio.epz.bean.Favorite;

import java.util.List;

public class ListViewFavoriteAdapter extends BaseAdapter {

	static class ListItemView { // 自定义控件集合

		public TextView favoriteTitle;
		public TextView favoriteType;
		public TextView favoriteName;

	}

	private Context context;// 运行上下文
	private List<Favorite> listItems;// 数据集合
	private LayoutInflater listContainer;// 视图容器
	private int itemViewResource;// 自定义项视图源

	/**
	 * 实例化Adapter
	 * 
	 * @param context
	 * @param data
	 * @param resource
	 */
	public ListViewFavoriteAdapter(Context context, List<Favorite> data,
			int resource) {
		this.context = context;
		this.listContainer = LayoutInflater.from(context); // 初始化视图容器
		this.itemViewResource = resource;
		this.listItems = data;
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
		return 0;
	}

	/**
	 * ListView Item设置
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 自定义视图
		ListItemView listItemView = null;

		// A null convertView means no recycled row is available, so the layout is inflated and its
		// views looked up once.
		if (convertView == null) {
			// 获取list_item布局文件的视图
			convertView = listContainer.inflate(this.itemViewResource, null);

			listItemView = new ListItemView();
			// 获取控件对象
			listItemView.favoriteTitle = (TextView) convertView
					.findViewById(R.id.favorite_title);
			listItemView.favoriteType = (TextView) convertView
					.findViewById(R.id.favorite_type);

			// 设置控件集到convertView
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		// 设置文字和图片
		Favorite favorite = listItems.get(position);

		// The name goes into the view found as favorite_type.
		listItemView.favoriteType.setText(favorite.getName());
		listItemView.favoriteTitle.setText(favorite.getTitle());
		// 存放 Favorite 实体
		listItemView.favoriteTitle.setTag(favorite);

		return convertView;
	}
}
