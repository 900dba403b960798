/*
 * Binds a list of published search results to recycled row views whose three info lines and extra
 * rows change with the catalog type. Every row gets a title built from departure and arrival with
 * an optional status, a real-name badge, and a truck summary assembled from the optional truck
 * fields. Car-source, line-source and short-transport rows then fill the info lines in different
 * orders. Only short-transport rows replace the title with the author and can show a
 * current-address row.
 */
package com.raldevio.epz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldevio.epz.R;
import com.raldevio.epz.bean.SearchList;
import com.raldevio.epz.common.StringUtils;

import java.util.List;

public class ListViewMyPublishAdapter extends BaseAdapter {

	/**
	 * Held by reference, and must be non-null because getCount reads its size.
	 */
	private List<SearchList.Result> listItems;
	private LayoutInflater listContainer;
	private int itemViewResource;
	private Context context;

	public ListViewMyPublishAdapter(Context context, List<SearchList.Result> data,
			int resource) {
		this.context = context;
		listContainer = LayoutInflater.from(context);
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

	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView listItemView = null;

		// Inflates the row and caches its child views in the tag on first use. A recycled row
		// reuses them, so each bind must reset text and visibility.
		if (convertView == null) {

			convertView = listContainer.inflate(this.itemViewResource, null);

			listItemView = new ListItemView();
			listItemView.title = (TextView) convertView
					.findViewById(R.id.my_publish_listitem_title);
			listItemView.ivCheng = (ImageView) convertView
					.findViewById(R.id.my_publish_listitem_cheng);
			listItemView.tvInfo1 = (TextView) convertView
					.findViewById(R.id.my_publish_listitem_info1);
			listItemView.tvInfo2 = (TextView) convertView
					.findViewById(R.id.my_publish_listitem_info2);
			listItemView.tvInfo3 = (TextView) convertView
					.findViewById(R.id.my_publish_listitem_info3);
			listItemView.llInfo3 = (LinearLayout) convertView
					.findViewById(R.id.search_listitem_info3_ll);
			listItemView.llCurrentAddress = (LinearLayout) convertView
					.findViewById(R.id.my_publish_listitem_currentAddress_ll);
			listItemView.currentAddress = (TextView) convertView
					.findViewById(R.id.my_publish_listitem_currentAddress);

			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		SearchList.Result res = listItems.get(position); // 获取数据

		// The status is added in parentheses only when non-empty: departure "A", arrival "B" and
		// status "X" give "A—B(X)", and without a status the title is "A—B".
		String strTitle = res.getDeparture() + "—" + res.getArrival();
		if (!StringUtils.isNullOrEmpty(res.getStatus())) {
			strTitle = strTitle + "(" + res.getStatus() + ")";
		}
		listItemView.title.setText(strTitle); // 标题
		listItemView.title.setTag(res);

		// Only the exact text "1", with case ignored, shows the badge; null or anything else hides
		// it.
		if (res.getIsRealnameAuto() != null
				&& res.getIsRealnameAuto().equalsIgnoreCase("1")) {
			listItemView.ivCheng.setVisibility(View.VISIBLE); // 是否实名
		} else {
			listItemView.ivCheng.setVisibility(View.GONE); // 是否实名
		}

		// The truck number label is added unconditionally, even when the number is empty. Type,
		// length (with 米) and weight (with 吨) are appended only when non-empty; each is followed
		// by spacing except weight, which ends the string.
		String strInfo = "车牌号：" + res.getTruckNo() + "  ";
		if (!StringUtils.isNullOrEmpty(res.getTruckType())) {
			strInfo = strInfo + res.getTruckType() + "  ";
		}

		if (!StringUtils.isNullOrEmpty(res.getTruckLength())) {
			strInfo = strInfo + res.getTruckLength() + "米   ";
		}

		if (!StringUtils.isNullOrEmpty(res.getGoodsWeight())) {
			strInfo = strInfo + res.getGoodsWeight() + "吨";
		}

		// Catalog types match case-insensitively. A car-source row shows author and friendly
		// publish time first, then price and transit time, then the truck summary.
		if (res.getCatalogType().equalsIgnoreCase("carsource")) {
			listItemView.tvInfo1
					.setText(res.getAuthor()
							+ "  发布于 "
							+ StringUtils.friendly_time(res.getPubDate()));
			listItemView.tvInfo2.setText("运价：" + res.getPrice() + "元    运输时效："
					+ res.getTransTime());
			listItemView.tvInfo3.setText(strInfo);

			listItemView.llInfo3.setVisibility(View.VISIBLE);
			listItemView.llCurrentAddress.setVisibility(View.GONE); // 隐藏“当前位置”
		} else if (res.getCatalogType().equalsIgnoreCase("linesource")) {
			listItemView.tvInfo1.setText(res.getTransTime() + "到货");
			listItemView.tvInfo2.setText(res.getAuthor()
					+ "  发布于 "
					+ StringUtils.friendly_time(res.getPubDate()));
			listItemView.tvInfo3.setText("重货："
					+ res.getHeavyGoodsPrice() + "元/吨    轻货："
					+ res.getLightGoodsPrice() + "元/立方    最低一票："
					+ res.getLowestPrice() + "元");

			listItemView.llInfo3.setVisibility(View.VISIBLE);
			listItemView.llCurrentAddress.setVisibility(View.GONE); // 隐藏“当前位置”
		} else if (res.getCatalogType().equalsIgnoreCase(
				"shorttransportsource")) {
			// A short-transport row overwrites the title built above with the author, moves the
			// truck summary to line two and hides line three.
			listItemView.title.setText(res.getAuthor());
			listItemView.tvInfo1.setText("发布于 "
					+ StringUtils.friendly_time(res.getPubDate()));
			listItemView.tvInfo2.setText(strInfo);

			listItemView.llInfo3.setVisibility(View.GONE);

			// The current-address row appears only for short transport with a non-empty address;
			// the other two types hide it.
			if (!StringUtils.isNullOrEmpty(res.getCurrentAddress())) {
				listItemView.llCurrentAddress.setVisibility(View.VISIBLE); // 显示“当前位置”
				listItemView.currentAddress.setText(res.getCurrentAddress()); // 当前位置
			} else {
				listItemView.llCurrentAddress.setVisibility(View.GONE); // 隐藏“当前位置”
			}
		}

		return convertView;
	}

	static class ListItemView { // 自定义控件集合

		public TextView title;
		public ImageView ivCheng;
		public TextView tvInfo1;
		public TextView tvInfo2;
		public TextView tvInfo3;
		public LinearLayout llInfo3;
		public LinearLayout llCurrentAddress;
		public TextView currentAddress;
	}

}
