/*
 * Lays out one chat thread as message bubbles. Each row shows the message content with three HTML
 * entities decoded, plus the raw send time. Messages whose sender id equals anotherId get the
 * chat_back_1 background and left gravity. All others get chat_back_2 and right gravity. Rows are
 * recycled through a holder kept in the view's tag.
 */
package com.raldevio.epz.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldevio.epz.R;
import com.raldevio.epz.bean.ChatMessage;

import java.util.List;

public class ListViewChatDetailAdapter extends BaseAdapter {

	private Context context; // 运行上下文
	private List<ChatMessage> listItems; // 信息数据集合
	private LayoutInflater listContainer; // 视图容器
	private int itemViewResource; // 自定义项视图源
	/**
	 * The sender id compared against each message; a match places the message on the left.
	 */
	private int anotherId;

	static class ListItemView { // 自定义控件集合
		public TextView content;
		public TextView date;
	}

	/**
	 * 实例化Adapter
	 * 
	 * @param context
	 * @param data
	 * @param resource
	 */
	public ListViewChatDetailAdapter(Context context, List<ChatMessage> data,
			int resource, int anotherId) {
		this.context = context;
		this.listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
		this.itemViewResource = resource;
		this.listItems = data;
		this.anotherId = anotherId;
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
	 * ListView Item设置
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		// 自定义视图
		ListItemView listItemView = null;

		if (convertView == null) {
			// 获取list_item布局文件的视图
			convertView = listContainer.inflate(this.itemViewResource, null);
			listItemView = new ListItemView();
			// 获取控件对象
			listItemView.content = (TextView) convertView
					.findViewById(R.id.chat_detail_listitem_content);
			listItemView.date = (TextView) convertView
					.findViewById(R.id.chat_detail_listitem_date);
			// 设置控件集到convertView
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		// 设置文字和图片
		ChatMessage res = listItems.get(position);
		// Only &gt;, &lt; and &nbsp; are decoded. A null content throws here.
		listItemView.content.setText(res.getContent().replaceAll("&gt;", ">")
				.replaceAll("&lt;", "<").replaceAll("&nbsp;", " "));
		listItemView.date.setText(res.getSendTime());
		// 通过设置gravity,控制显示的位置
		LinearLayout.LayoutParams rp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		rp.gravity = Gravity.RIGHT;
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.LEFT;
		// parseInt throws on a null or non-numeric sender id. Both branches set the background and
		// the params because a recycled row keeps the previous message's side.
		if (Integer.parseInt(res.getSenderId()) == anotherId) {
			listItemView.content.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.chat_back_1));
			listItemView.date.setLayoutParams(lp);
			listItemView.content.setLayoutParams(lp);
		} else {
			listItemView.content.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.chat_back_2));
			listItemView.date.setLayoutParams(rp);
			listItemView.content.setLayoutParams(rp);
		}
		return convertView;
	}

}
