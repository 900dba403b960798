package com.raldevio.epz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.raldevio.epz.R;

import java.util.List;

/**
 * 分组（排序方式）弹出列表适配器，每行显示一个分组名称。
 */
public class GroupAdapter extends BaseAdapter {

	private Context context; // 运行上下文

	private List<String> list; // 分组名称集合

	private LayoutInflater listContainer; // 视图容器

	public GroupAdapter(Context context, List<String> list) {
		this.context = context;
		this.listContainer = LayoutInflater.from(context); // 创建视图容器
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView listItemView = null;
		if (convertView == null) {
			convertView = listContainer.inflate(R.layout.group_item, null);
			listItemView = new ListItemView();
			listItemView.groupItem = (TextView) convertView
					.findViewById(R.id.tv_group_item);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		listItemView.groupItem.setText(list.get(position));
		return convertView;
	}

	static class ListItemView { // 自定义控件集合
		public TextView groupItem;
	}

}
