/*
 * Binds a list of Goods to rows inflated from the layout resource passed in, reusing rows through
 * a holder kept as the view's tag. Each row shows the route as departure-arrival plus a status
 * suffix for three status codes, then the author, a formatted publish time and the bracketed
 * category. It also shows a comma-separated summary of description, weight and package size, and a
 * flag that appears only when the publish date is today.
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

public class ListViewOwnerAdapter extends BaseAdapter {
	private LayoutInflater listContainer;
	private int itemViewResource;
	private List<Goods> listItems;
	private Context context;

	public ListViewOwnerAdapter(Context context, List<Goods> data, int resource) {
		this.context = context;
		this.listContainer = LayoutInflater.from(context);
		this.itemViewResource = resource;
		this.listItems = data;
	}

	public int getCount() {
		return listItems.size();
	}

	/**
	 * Always returns null. The Goods for a row is reachable through the title view's tag, set in
	 * getView.
	 */
	public Object getItem(int arg0) {
		return null;
	}

	public long getItemId(int arg0) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView listItemView = null;
		if (convertView == null) {
			convertView = listContainer.inflate(this.itemViewResource, null);
			listItemView = new ListItemView();
			listItemView.title = (TextView) convertView.findViewById(R.id.owner_listitem_title);

			listItemView.author = (TextView) convertView.findViewById(R.id.owner_listitem_author);

			listItemView.date = (TextView) convertView.findViewById(R.id.owner_listitem_date);

			listItemView.flag = (ImageView) convertView.findViewById(R.id.owner_listitem_flag);
			
			listItemView.category = (TextView) convertView.findViewById(R.id.owner_listitem_category);
			listItemView.cdesc = (TextView) convertView.findViewById(R.id.owner_listitem_cdesc);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		// 设置文字和图片
		Goods goods = listItems.get(position);
		String strTitle = goods.getDeparture() + "-" + goods.getArrival();
		// getStatus must be non-null. "10026-20", "10026-40" and "10026-50" each add their own
		// bracketed label. Any other status leaves just the route, for example "A-B".
		if (goods.getStatus().equalsIgnoreCase("10026-20")) {
			strTitle += "  (审核中)";
		} else if (goods.getStatus().equalsIgnoreCase("10026-40")) {
			strTitle += "  (审核未通过)";
		} else if (goods.getStatus().equalsIgnoreCase("10026-50")) {
			strTitle += "  (已过期)";
		}
		listItemView.title.setText(strTitle);
		listItemView.title.setTag(goods);
		listItemView.author.setText(goods.getAuthor());
		listItemView.date.setText(StringUtils.friendly_time(goods.getPubDate()));
		listItemView.category.setText("【" + goods.getCategory() + "】");

		// Each non-empty part adds a trailing ", ". For example, cdesc "钢材" and weight "5" build
		// "钢材, 重量5吨, ".
		String goodsStr = "";
		if (!StringUtils.isNullOrEmpty(goods.getCdesc())) {
			goodsStr += goods.getCdesc() + ", ";
		}
		if (!StringUtils.isNullOrEmpty(goods.getWeight())) {
			goodsStr += "重量" + goods.getWeight() + "吨, ";
		}
		if (!StringUtils.isNullOrEmpty(goods.getPackageSize())) {
			goodsStr += goods.getPackageSize() + ", ";
		}
		// Cuts the final ", ". Any added part adds at least two characters, so this runs whenever
		// something was added. With no parts the text stays "".
		if (goodsStr.length() > 1) {
			goodsStr = goodsStr.substring(0, goodsStr.length() - 2);
		}
		listItemView.cdesc.setText(goodsStr);

		// The flag view's visibility is set on every bind, so recycled rows never keep a stale
		// flag.
		if (StringUtils.isToday(goods.getPubDate())) {
			listItemView.flag.setVisibility(View.VISIBLE);
		} else {
			listItemView.flag.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Holds the child views of one inflated row.
	 */
	static class ListItemView {
		public TextView title;
		public TextView category;
		public TextView cdesc;
		public TextView date;
		public TextView author;
		public ImageView flag;
	}

}
