/*
 * Shows Goods entries as list rows. The title joins departure, arrival and description, followed
 * by the author and a relative publish time. A flag icon appears only when StringUtils.isToday
 * says the publish date is today. View holders on the row tags spare recycled rows the widget
 * lookups.
 */
package com.raldevio.epz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldevio.epz.R;
import com.raldevio.epz.bean.Goods;
import com.raldevio.epz.common.StringUtils;

import java.util.List;

public class ListViewGoodsAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater listContainer; // 视图容器
	private int itemViewResource; // 自定义项视图源
	private List<Goods> listItems;

	public ListViewGoodsAdapter(Context context, List<Goods> data, int resource) {
		this.context = context;		
		this.listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
		this.itemViewResource = resource;
		this.listItems = data;
	}

	public int getCount() {
		return listItems.size();
	}

	public Object getItem(int arg0) {
		return null;
	}

	public long getItemId(int arg0) {
		return 0;
	}

	/**
	 * Inflates the row and its holder only when there is no view to recycle. Otherwise it takes
	 * the holder from the tag and rebinds every field.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {

		// 自定义视图
		ListItemView listItemView = null;

		if (convertView == null) {
			// 获取list_item布局文件的视图
			convertView = listContainer.inflate(this.itemViewResource, null);

			listItemView = new ListItemView();
			// 获取控件对象
			listItemView.title = (TextView) convertView.findViewById(R.id.goods_listitem_title);
			listItemView.author = (TextView) convertView.findViewById(R.id.goods_listitem_author);
			listItemView.date = (TextView) convertView.findViewById(R.id.goods_listitem_date);
			listItemView.flag = (ImageView) convertView.findViewById(R.id.goods_listitem_flag);
			// 设置控件集到convertView
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		// 设置文字和图片
		Goods loginst = listItems.get(position);
		// Builds the title as departure, a dash, arrival, two spaces, then the description. For
		// example "A", "B" and "desc" give "A—B  desc". A null part is appended as the text
		// "null".
		String strTitle = new StringBuilder(String.valueOf(loginst.getDeparture())).append("—").append(loginst.getArrival()).append("  ").append(loginst.getCdesc()).toString();	
				
		listItemView.title.setText(strTitle);
		listItemView.title.setTag(loginst);   
		
		listItemView.author.setText(loginst.getAuthor());
		listItemView.date.setText(StringUtils.friendly_time(loginst.getPubDate()));
		
		// Both branches set the flag's visibility because a recycled row would otherwise keep the
		// previous entry's flag.
		if(StringUtils.isToday(loginst.getPubDate())){
			listItemView.flag.setVisibility(View.VISIBLE);
		}else{
			listItemView.flag.setVisibility(View.GONE);
		}

		return convertView;
	}

	static class ListItemView { // 自定义控件集合
		public TextView title;
		public TextView author;
		public TextView count;
		public TextView date;
		public ImageView flag;
	}

}
