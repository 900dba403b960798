/*
 * Binds ForumThread records to thread rows showing subject, reply count, a friendly last-post
 * time, author nickname and two icons. getView inflates the row layout once, stores its widgets in
 * a ListItemView holder as the row's tag, and reads the holder back on recycled rows. Because rows
 * are recycled, every state that depends on the thread, the bold title and both icons, is set
 * again on each bind.
 */
package com.raldevio.epz.adapter;

import android.content.Context;
import android.text.TextPaint;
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

public class ListViewForumHomeAdapter extends BaseAdapter {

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

	public ListViewForumHomeAdapter(Context context, List<ForumThread> data,
			int resource) {
		this.context = context;
		this.listContainer = LayoutInflater.from(context); // 初始化视图容器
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
	 * ListView Item设置
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		// 自定义视图
		ListItemView listItemView = null;

		// convertView is null only when no recycled row is offered; only then are the layout
		// inflated and its widgets looked up.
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
		ForumThread thread = listItems.get(position);

		String strTitle = thread.getSubject();

		listItemView.title.setText(strTitle);
		// isbubble must parse as an integer; "1" draws the title in fake bold, any other number
		// clears it, so a recycled bold row is not left bold.
		int isbubble = Integer.parseInt(thread.getIsbubble());
		if (isbubble == 1) {
			TextPaint tp = listItemView.title.getPaint();
			tp.setFakeBoldText(true);
		} else {
			listItemView.title.getPaint().setFakeBoldText(false);
		}

		// The thread is kept on the title view's tag so code holding that view can get the row's
		// thread back.
		listItemView.title.setTag(thread);
		// The reply count gets 回 appended, e.g. 12 shows as 12回.
		listItemView.replies.setText(thread.getReplies() + "回");
		listItemView.date.setText(StringUtils.friendly_time(thread.getLastpost()));
		listItemView.author.setText(thread.getNickname());

		// Both icons are hidden first and shown only when their value parses above zero, e.g.
		// displayorder "2" shows its icon while "0" leaves it hidden; either field failing to
		// parse as an integer makes parseInt throw.
		listItemView.displayorder.setVisibility(android.view.View.GONE);
		listItemView.digest.setVisibility(android.view.View.GONE);
		if (Integer.parseInt(thread.getDisplayorder()) > 0) {
			listItemView.displayorder.setVisibility(android.view.View.VISIBLE);
		}
		if (Integer.parseInt(thread.getDigest()) > 0) {
			listItemView.digest.setVisibility(android.view.View.VISIBLE);
		}
		return convertView;
	}
}
