/*
 * Binds nearby users to recycled row views showing name, truck details, address, portrait and a
 * distance label. Each item's distance string is read as meters and shortened to whole meters or
 * whole kilometers. Each bind attaches a new click listener to the third row area, which passes
 * that row's longitude and latitude to UIHelper.showPoiSearch.
 */
package com.raldevio.epz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldevio.epz.R;
import com.raldevio.epz.bean.NearBy;
import com.raldevio.epz.common.UIHelper;

import java.util.List;

public class ListViewNearByAdapter extends BaseAdapter {

	/**
	 * Held by reference, and must be non-null because getCount reads its size.
	 */
	private List<NearBy> listItems;
	private LayoutInflater listContainer;
	private int itemViewResource;
	private Context context;

	public ListViewNearByAdapter(Context context, List<NearBy> data,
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

		// The first use of a row inflates it and caches its child views in the tag; recycled rows
		// read them back.
		if (convertView == null) {

			convertView = listContainer.inflate(this.itemViewResource, null);

			listItemView = new ListItemView();
			listItemView.name = (TextView) convertView
					.findViewById(R.id.nearby_listitem_name);
			listItemView.content = (TextView) convertView
					.findViewById(R.id.nearby_listitem_content);
			listItemView.address = (TextView) convertView
					.findViewById(R.id.nearby_listitem_address);
			listItemView.userFace = (ImageView) convertView
					.findViewById(R.id.nearby_listitem_userimage);
			listItemView.distance = (TextView) convertView
					.findViewById(R.id.nearby_listitem_distance);
			listItemView.nearbyListitemThird = (RelativeLayout) convertView
					.findViewById(R.id.nearby_listitem_third);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		final NearBy nearBy = listItems.get(position); // 获取数据
		listItemView.name.setText(nearBy.getChatName());

		// The label stays empty when the distance cannot be parsed, because the exception is
		// caught and dropped.
		String strDistance = "";
		try {
			if (nearBy.getDistance() != "") {
				double distance = Double.parseDouble(nearBy.getDistance());
				// Values of 1000 and above are divided by 1000 and floored, so 1500 gives "1km"
				// and 2999 gives "2km". Smaller values are floored as meters, so 999.9 gives
				// "999m".
				if(distance >= 1000){
					distance = distance / 1000;
					String strDis = String.valueOf((int)Math.floor(distance));
					strDistance = strDis + "km";
				}else{
					String strDis = String.valueOf((int)Math.floor(distance));
					strDistance = strDis + "m";
				}
			}
		} catch (Exception e) {
		}
		listItemView.distance.setText(strDistance);
		listItemView.content.setText(nearBy.getCarNO() + " "
				+ nearBy.getTruckType() + " " + nearBy.getTrucklength());
		listItemView.address.setText(nearBy.getAddress().toString());

		String curr_URL = nearBy.getUserPortrait();
		// Tagging the content view keeps this row's NearBy reachable from the view, since getItem
		// returns null.
		listItemView.content.setTag(nearBy);
		UIHelper.showUserFace(listItemView.userFace, curr_URL);

		// A new listener is set on each bind and captures this row's final nearBy. A recycled row
		// therefore opens the coordinates of the item it now shows, not those of its previous
		// item.
		listItemView.nearbyListitemThird
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						UIHelper.showPoiSearch(context, nearBy.getLongitude(),
								nearBy.getLatitude());
					}
				});

		return convertView;
	}

	public static class ListItemView { // 自定义控件集合
		public TextView name;
		public TextView distance;
		public TextView content;
		public TextView address;
		public ImageView userFace;
		public RelativeLayout nearbyListitemThird;
	}

}
