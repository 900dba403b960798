/*
 * Binds ForumThread records to rows of a latest-threads list, showing subject, reply count, a
 * friendly last-post time, author nickname and two icons. getView inflates the row layout once,
 * keeps its widgets in a ListItemView holder set as the row's tag, and reuses that holder on
 * recycled rows. The title is drawn as set by the layout; only text, tag and icon visibility
 * change per item.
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
import com.raldevio.epz.bean.ForumThread;
import com.raldevio.epz.common.StringUtils;

import java.util.List;

public class ListViewForumLatestAdapter extends BaseAdapter {

	static class ListItemView { // 自定义控件集合

		public TextView title;
		public TextView replies;
		public TextView count;
		public TextView date;
		public TextView author; 
		public ImageView displayorder;
		public ImageView digest;
	}

	private Context context;// 运行上下文
	private List<ForumThread> listItems;// 数据集合
	private LayoutInflater listContainer;// 视图容器
	private int itemViewResource;// 自定义项视图源

	/**
	 * 实例化Adapter
	 * 
	 * @param context
	 * @param data
	 * @param resource
	 */
	public ListViewForumLatestAdapter(Context context, List<ForumThread> data,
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
		ForumThread item = null;
		// 自定义视图
		ListItemView listItemView = null;

		// A null convertView means no recycled row exists, so the layout is inflated and its
		// widgets found once.
		if (convertView == null) {
			// 获取list_item布局文件的视图
			convertView = listContainer.inflate(this.itemViewResource, null);
			
			listItemView = new ListItemView();
			// 获取控件对象
			listItemView.title = (TextView) convertView
					.findViewById(R.id.forum_thread_listitem_title);
			listItemView.replies = (TextView) convertView
					.findViewById(R.id.forum_thread_listitem_replies);
			listItemView.date = (TextView) convertView
					.findViewById(R.id.forum_thread_listitem_date);
			listItemView.author = (TextView) convertView
					.findViewById(R.id.forum_thread_listitem_author);
			listItemView.displayorder = (ImageView) convertView
					.findViewById(R.id.forum_thread_listitem_displayorder);
			listItemView.digest = (ImageView) convertView
					.findViewById(R.id.forum_thread_listitem_digest);

			// 设置控件集到convertView
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		// 设置文字和图片
		item = listItems.get(position);
		String strTitle = item.getSubject();
		
		listItemView.title.setText(strTitle);
		// The thread rides on the title view's tag so code holding that view can get the row's
		// item back.
		listItemView.title.setTag(item);
		listItemView.replies.setText(item.getReplies() + "回");
		// The last-post value passes through StringUtils.friendly_time before display.
		listItemView.date.setText(StringUtils.friendly_time(item.getLastpost()));
		listItemView.author.setText(item.getNickname());

		// Both icons start hidden on every bind so a recycled row drops icons from its previous
		// item; each is shown only when its value parses above zero, e.g. digest "1" shows it, "0"
		// does not, and a non-integer string makes parseInt throw.
		listItemView.displayorder.setVisibility(android.view.View.GONE);
		listItemView.digest.setVisibility(android.view.View.GONE);
		if (Integer.parseInt(item.getDisplayorder()) > 0) {
			listItemView.displayorder.setVisibility(android.view.View.VISIBLE);
		}
		if (Integer.parseInt(item.getDigest()) > 0) {
			listItemView.digest.setVisibility(android.view.View.VISIBLE);
		} 
		return convertView;
	}
}
