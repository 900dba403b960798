/*
 * Renders forum thread summaries as list rows: the subject, the reply count with a suffix, a
 * relative last-post time from StringUtils.friendly_time and the author's nickname. Two icons show
 * only when the thread's numeric displayorder or digest string is above zero. View holders cached
 * on the row tags let recycled rows skip the widget lookups.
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

public class ListViewForumUserAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater listContainer; // 视图容器
	private int itemViewResource; // 自定义项视图源
	private List<ForumThread> listItems;

	public ListViewForumUserAdapter(Context context, List<ForumThread> data, int resource) {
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
	 * Recycled rows reuse the holder from the tag, and every field and icon visibility is set
	 * again for the current thread.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {

		// 自定义视图
		ListItemView listItemView = null;

		if (convertView == null) {
			// 获取list_item布局文件的视图
			convertView = listContainer.inflate(this.itemViewResource, null);

			listItemView = new ListItemView();
			// 获取控件对象
			listItemView.title = (TextView) convertView.findViewById(R.id.forum_thread_listitem_title);
			listItemView.replies = (TextView) convertView.findViewById(R.id.forum_thread_listitem_replies);
			listItemView.date = (TextView) convertView.findViewById(R.id.forum_thread_listitem_date);
			listItemView.author = (TextView) convertView.findViewById(R.id.forum_thread_listitem_author);
			listItemView.displayorder = (ImageView)convertView.findViewById(R.id.forum_thread_listitem_displayorder);
			listItemView.digest = (ImageView)convertView.findViewById(R.id.forum_thread_listitem_digest);
			
			// 设置控件集到convertView
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		// 设置文字和图片
		ForumThread loginst = listItems.get(position);
		String strTitle = loginst.getSubject();	
				
		listItemView.title.setText(strTitle);
		// The ForumThread bean is stored on the title view.
		listItemView.title.setTag(loginst);   
		
		listItemView.replies.setText(loginst.getReplies() + "回");
		listItemView.date.setText(StringUtils.friendly_time(loginst.getLastpost()));
		listItemView.author.setText(loginst.getNickname());
		// displayorder and digest arrive as strings and are parsed as integers: "0" hides an icon
		// and "1" shows it. A value that isn't numeric throws NumberFormatException. GONE frees
		// the icon's space, and both branches are needed because recycled rows keep the previous
		// visibility.
		if(Integer.parseInt(loginst.getDisplayorder()) > 0)
			listItemView.displayorder.setVisibility(View.VISIBLE);
		else
			listItemView.displayorder.setVisibility(View.GONE);
		if(Integer.parseInt(loginst.getDigest()) > 0)
			listItemView.digest.setVisibility(View.VISIBLE);
		else
			listItemView.digest.setVisibility(View.GONE);

		return convertView;
	}

	static class ListItemView { // 自定义控件集合
		public TextView title;
		public TextView replies;
		public TextView count;
		public TextView date;
		public TextView author;
		public ImageView displayorder;
		public ImageView digest;
	}

}
