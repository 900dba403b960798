/*
 * Binds a list of Onroad records to rows inflated from the layout resource passed in. Inflated
 * rows are reused through a ListItemView holder kept as the view's tag. Each bind fills the lot,
 * route, contact, a date cut to ten characters, the bill state, and a price and goods summary with
 * units added. A static deletestate flag, shared by every instance, decides whether the row
 * checkbox shows. Building an adapter resets that flag to false, so turning it on has to happen
 * after construction.
 */
package com.raldevio.epz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldevio.epz.R;
import com.raldevio.epz.bean.Onroad;
import com.raldevio.epz.common.StringUtils;

import java.util.List;

public class ListViewOnroadAdapter extends BaseAdapter {
	/**
	 * Static, so every instance of this adapter shares it. getView unboxes it on each bind, so it
	 * must hold a non-null value before rows are drawn.
	 */
	private static Boolean deletestate;
	private Context context;
	private LayoutInflater listContainer;
	private int itemViewResource;
	private List<Onroad> listItems;

	public ListViewOnroadAdapter(Context context, List<Onroad> data, int resource) {
		this.context = context;
		this.listContainer = LayoutInflater.from(context);
		this.itemViewResource = resource;
		this.listItems = data;
		// Resets the shared flag, so creating any adapter of this class also hides checkboxes in
		// rows that other instances bind afterwards.
		setDeletestate(false);
	}

	public int getCount() {
		return listItems.size();
	}

	/**
	 * Always returns null. The Onroad for a row is reachable through the title view's tag, which
	 * getView sets.
	 */
	public Object getItem(int arg0) {
		return null;
	}

	public long getItemId(int arg0) {
		return 0;
	}

	/**
	 * Child views are looked up only when no recycled row is passed in. A recycled row brings back
	 * its holder, so every view below must be set on each bind or it keeps an earlier row's value.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView listItemView = null;
		if (convertView == null) {
			convertView = listContainer.inflate(this.itemViewResource, null);
			listItemView = new ListItemView();
			
			listItemView.title = (TextView) convertView.findViewById(R.id.onroad_listitem_title);
			listItemView.departure = (TextView) convertView.findViewById(R.id.onroad_listitem_departure);
			listItemView.destination = (TextView) convertView.findViewById(R.id.onroad_listitem_arrival);
			listItemView.contact = (TextView) convertView.findViewById(R.id.onroad_listitem_contact);
			listItemView.contactPhone = (TextView) convertView.findViewById(R.id.onroad_listitem_contactPhone);
			listItemView.locationDate = (TextView) convertView.findViewById(R.id.onroad_listitem_date);
			
			listItemView.location = (TextView) convertView.findViewById(R.id.onroad_listitem_location);
			listItemView.locationll = (LinearLayout) convertView.findViewById(R.id.onroad_listitem_location_ll);
			listItemView.billState = (TextView) convertView.findViewById(R.id.onroad_listitem_billstate);
			listItemView.price = (TextView) convertView.findViewById(R.id.onroad_listitem_price);
			listItemView.cb = (CheckBox) convertView.findViewById(R.id.item_cb);
			listItemView.info = (TextView) convertView.findViewById(R.id.onroad_listitem_info);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		Onroad news = listItems.get(position);
		String strTitle = news.getSendLot();
		listItemView.title.setText(strTitle);
		listItemView.title.setTag(news);
		listItemView.departure.setText(news.getDeparture());
		listItemView.destination.setText(news.getDestination());
		listItemView.contact.setText(news.getContact());
		listItemView.contactPhone.setText(news.getContactPhone());
		String locationDate = news.getLocationDate();
		// A longer value keeps only its first ten characters; for example, a 19-character
		// timestamp is cut to its leading 10.
		if(!StringUtils.isNullOrEmpty(locationDate) && locationDate.length() > 10) {
			locationDate = locationDate.substring(0, 10);
		}
		listItemView.locationDate.setText(locationDate);
		// A null or empty date hides the date view entirely rather than leaving a blank line.
		if (!StringUtils.isNullOrEmpty(locationDate)) {
			listItemView.locationDate.setVisibility(View.VISIBLE);
		} else {
			listItemView.locationDate.setVisibility(TextView.GONE);
		}
		
		listItemView.billState.setText(news.getBillState());
		
		// getSelectState returns a Boolean, so null counts as unchecked.
		if (news.getSelectState() != null && news.getSelectState()) {
			listItemView.cb.setChecked(true);
		} else {
			listItemView.cb.setChecked(false);
		}

		// The checkbox shows only in delete mode, and even then not for bill type "1". In delete
		// mode getBillType must therefore be non-null.
		if (!deletestate)  {
			listItemView.cb.setVisibility(View.GONE);
		} else {
			if(news.getBillType().equals("1")) {
				listItemView.cb.setVisibility(View.GONE);
			} else {
				listItemView.cb.setVisibility(View.VISIBLE);
			}
		}
		
		String price = news.getPrice(); 
		// A null, empty or "0" price shows "无". Any other value gets 元 appended, so "350" shows as
		// "350元".
		if(!StringUtils.isNullOrEmpty(price) && !price.equalsIgnoreCase("0")) {
			price += "元";
		} else {
			price = "无";
		}
		listItemView.price.setText(price);
		
		String goodsName = news.getGoodsName();
		String weight = news.getWeight();
		// "0" and "0.0" count as no weight and become empty text. For example, "12" shows as
		// "12吨"; volume below follows the same rule with 立方.
		if(!StringUtils.isNullOrEmpty(weight) && !weight.equalsIgnoreCase("0") && !weight.equalsIgnoreCase("0.0")) {
			weight += "吨";
		} else {
			weight = "";
		}
		String volume = news.getVolume();
		if(!StringUtils.isNullOrEmpty(volume) && !volume.equalsIgnoreCase("0") && !volume.equalsIgnoreCase("0.0")) {
			volume += "立方";
		} else {
			volume = "";
		}
		// The parts are joined with two spaces each, so an empty weight or volume still leaves its
		// spaces. A null goodsName appears as "null" through string concatenation.
		listItemView.info.setText(goodsName + "  " + weight + "  " + volume);

		return convertView;
	}

	/**
	 * Holder that each inflated row keeps as its tag, so findViewById runs once per inflated row
	 * instead of on every bind.
	 */
	static class ListItemView {
		public TextView author;
		public TextView billState;
		public TextView count;
		public TextView date;
		public LinearLayout locationll;
		public TextView location;
		public TextView locationDate;
		public TextView title;
		public TextView contact;
		public TextView contactPhone;
		public TextView destination;
		public TextView departure;
		public TextView price;
		public CheckBox cb;
		public TextView info;
	}

	public static Boolean getDeletestate() {
		return deletestate;
	}

	/**
	 * Changes the flag for every instance. Rows already on screen show the change only when they
	 * are bound again.
	 */
	public static void setDeletestate(Boolean deletestate) {
		ListViewOnroadAdapter.deletestate = deletestate;
	}
}
