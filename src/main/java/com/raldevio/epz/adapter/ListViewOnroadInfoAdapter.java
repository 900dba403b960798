/*
 * Shows one row per Onroad.TrackInfo entry, inflated from the layout resource passed in. Inflated
 * rows are reused through a holder kept as the view's tag. On each bind the content text is set to
 * the same fixed literal string, whatever the position.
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
import com.raldevio.epz.bean.Onroad;

import java.util.List;

public class ListViewOnroadInfoAdapter extends BaseAdapter {
	private LayoutInflater listContainer;
	private int itemViewResource;
	private List<Onroad.TrackInfo> listItems;
	private Context context;

	public ListViewOnroadInfoAdapter(Context context, List<Onroad.TrackInfo> data, int resource) {
		this.context = context;
		this.listContainer = LayoutInflater.from(context);
		this.itemViewResource = resource;
		this.listItems = data;
	}

	/**
	 * The row count is the size of the list passed to the constructor, so that list must not be
	 * null.
	 */
	public int getCount() {
		return listItems.size();
	}

	/**
	 * Always returns null, and getItemId always returns 0.
	 */
	public Object getItem(int arg0) {
		return null;
	}

	public long getItemId(int arg0) {
		return 0;
	}

	/**
	 * The four child views are looked up only when a new row is inflated; a recycled row returns
	 * its cached holder from the tag.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView listItemView = null;
		if (convertView == null) {
			convertView = listContainer.inflate(this.itemViewResource, null);
			listItemView = new ListItemView();
			listItemView.points = (ImageView) convertView.findViewById(R.id.onroad_info_listitem_point);
			listItemView.line = (ImageView) convertView.findViewById(R.id.onroad_info_listitem_line);
			listItemView.content = (TextView) convertView.findViewById(R.id.onroad_info_listitem_content);
			listItemView.pic = (ImageView) convertView.findViewById(R.id.onroad_info_listitem_pic);
			
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		Onroad.TrackInfo info = listItems.get(position);
		
		listItemView.content.setText("啊景色啊景色啊景色啊景色啊景色啊景色啊景色啊景色啊景色"
				+ "啊景色啊景色啊景色啊景色啊景色啊景色啊景色啊景色啊景色"
				+ "啊景色啊景色啊景色啊景色啊景色啊景色啊景色啊景色啊景色"
				+ "啊景色啊景色啊景色啊景色啊景色啊景色啊景色啊景色啊景色");
		
		return convertView;
	}

	/**
	 * Holds the child views of one inflated row.
	 */
	static class ListItemView {
		public ImageView points;
		public ImageView line;
		public TextView content;
		public ImageView pic;
	}

}
