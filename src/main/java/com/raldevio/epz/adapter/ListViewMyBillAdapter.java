/*
 * Binds a list of Onroad bills to recycled row views: bill number, freight price, departure and
 * arrival, date, state, a combined goods line and a company line. Each bind sets every field and
 * visibility, because a reused row would otherwise keep values from the bill it last showed.
 * Optional fields are hidden rather than shown empty. A price of "0", "0.0" or the text "null"
 * hides the price row, and empty goods or company text hides its line.
 */
package com.raldevio.epz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldevio.epz.R;
import com.raldevio.epz.bean.Onroad;
import com.raldevio.epz.common.StringUtils;

import java.util.List;

public class ListViewMyBillAdapter extends BaseAdapter {

	/**
	 * Held by reference, so changes to the caller's list appear after notifyDataSetChanged. It
	 * must be non-null for getCount.
	 */
	private List<Onroad> listItems;
	private LayoutInflater listContainer;
	private int itemViewResource;
	private Context context;

	public ListViewMyBillAdapter(Context context, List<Onroad> data,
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

	public View getView(final int position, View convertView, ViewGroup parent) {

		ListItemView listItemView = null;

		// The first use of a row inflates the layout and caches its child views in the tag;
		// recycled rows just read the tag back.
		if (convertView == null) {

			convertView = listContainer.inflate(this.itemViewResource, null);

			listItemView = new ListItemView();
			listItemView.sendLot = (TextView) convertView
					.findViewById(R.id.mybill_listitem_sendLot);
			listItemView.price = (TextView) convertView
					.findViewById(R.id.mybill_listitem_price);
			listItemView.pricell = (LinearLayout) convertView
					.findViewById(R.id.mybill_listitem_price_ll);
			listItemView.departure = (TextView) convertView
					.findViewById(R.id.mybill_listitem_departure);
			listItemView.arrival = (TextView) convertView
					.findViewById(R.id.mybill_listitem_arrival);
			listItemView.date = (TextView) convertView
					.findViewById(R.id.mybill_listitem_date);
			listItemView.billState = (TextView) convertView
					.findViewById(R.id.mybill_listitem_billstate);
			listItemView.goodsInfo = (TextView) convertView
					.findViewById(R.id.mybill_listitem_goodsInfo);
			listItemView.companyInfo = (TextView) convertView
					.findViewById(R.id.mybill_listitem_companyInfo);

			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		final Onroad onroad = listItems.get(position); // 获取数据

		listItemView.sendLot.setText(onroad.getSendLot()); // 发货单号
		// Tagging the bill number view keeps the row's Onroad reachable from the view, since
		// getItem returns null for every position.
		listItemView.sendLot.setTag(onroad);

		String priceStr = onroad.getPrice();
		// Only these three exact texts count as no price, with case ignored. Any other value, such
		// as "12.5", is shown as "12.5元".
		if (priceStr.equalsIgnoreCase("0") || priceStr.equalsIgnoreCase("0.0")
				|| priceStr.equalsIgnoreCase("null")) {
			listItemView.price.setText("");
			listItemView.pricell.setVisibility(View.GONE); // 运输费
		} else {
			listItemView.price.setText(priceStr + "元"); // 运输费
			listItemView.pricell.setVisibility(View.VISIBLE); // 运输费
		}

		listItemView.departure.setText(onroad.getDeparture()); // 启运地
		listItemView.arrival.setText(onroad.getDestination()); // 到达地

		String strDate = onroad.getLocationDate();
		// Values longer than 10 characters keep only their first 10; for example, a 19-character
		// timestamp shows characters 0 to 9. Shorter values show unchanged.
		if (strDate.length() > 10) {
			strDate = strDate.substring(0, 10);
		}
		listItemView.date.setText(strDate); // 日期
		listItemView.billState.setText(onroad.getBillState()); // 状态

		String weight = onroad.getWeight();
		// A null, empty or "0" weight or volume drops out of the goods line instead of showing a
		// bare unit.
		if (StringUtils.isNullOrEmpty(weight) || weight.equalsIgnoreCase("0")) {
			weight = "";
		} else {
			weight = weight + "吨"; // 货物重量
		}

		String volume = onroad.getVolume();
		if (StringUtils.isNullOrEmpty(volume) || volume.equalsIgnoreCase("0")) {
			volume = "";
		} else {
			volume = volume + "立方"; // 货物体积
		}

		String goodsName = StringUtils.isNullOrEmpty(onroad.getGoodsName()) ? "" : onroad.getGoodsName();
		// Parts are joined with two spaces even when empty, so name "" with weight "5" and volume
		// "0" gives "  5吨  ". Only when all three are empty does the trimmed text become empty and
		// the line get hidden.
		String strGoods = goodsName + "  " + weight + "  " + volume;
		if (StringUtils.isNullOrEmpty(strGoods.trim())) {
			listItemView.goodsInfo.setText("");
			listItemView.goodsInfo.setVisibility(View.GONE);
		} else {
			listItemView.goodsInfo.setText(strGoods); // 货物信息
			listItemView.goodsInfo.setVisibility(View.VISIBLE);
		}

		String companyName = onroad.getCompanyName();
		// The prefix is added only to a non-empty name, so a missing company hides the line
		// instead of showing the label alone.
		if (StringUtils.isNullOrEmpty(companyName)) {
			listItemView.companyInfo.setText("");
			listItemView.companyInfo.setVisibility(View.GONE);
		} else {
			listItemView.companyInfo.setText("委托人：" + companyName); // 委托人
			listItemView.companyInfo.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	static class ListItemView {
		public TextView sendLot;
		public LinearLayout pricell;
		public TextView price;
		public TextView departure;
		public TextView arrival;
		public TextView date;
		public TextView billState;
		public TextView goodsInfo;
		public TextView companyInfo;
	}

}
