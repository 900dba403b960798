/*
 * Lists vehicles pushed to a driver. Each row shows the route, a masked plate, the truck type and
 * length, a rounded weight, the author, a relative time, an optional latest location, and a
 * checkbox that is visible only in delete mode. The selection map and the delete flag are static,
 * so every instance and any caller of the static accessors share them. Constructing an adapter
 * replaces the map, setting every position to false, and turns delete mode off. The checkbox's
 * checked state in getView comes from Car.getSelectState, not from the map.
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
import com.raldevio.epz.bean.Car;
import com.raldevio.epz.common.StringUtils;

import java.util.HashMap;
import java.util.List;

public class ListViewDriverPushAdapter extends BaseAdapter {
	private Context context; // 运行上下文
	private List<Car> listItems; // 车源数据集合
	private LayoutInflater listContainer; // 视图容器
	private int itemViewResource; // 自定义项视图源

	/**
	 * ListItemView 自定义控件集合
	 * 
	 */
	public static class ListItemView {
		/**
		 * 出发地
		 */
		public TextView departure;
		/**
		 * 目的地
		 */
		public TextView arrival;
		/**
		 * 车牌号
		 */
		public TextView carNo;
		/**
		 * 车型长度
		 */
		public TextView truckInfo;
		/**
		 * 单次可运货物体积或者重量
		 */
		public TextView weight;

		/**
		 * 操作者
		 */
		public TextView author;
		/**
		 * 日期
		 */
		public TextView date;

		/**
		 * 最新位置布局
		 */
		public LinearLayout currentAddressll;
		/**
		 * 最新位置
		 */
		public TextView currentAddress;

		/**
		 * 状态
		 */
		public CheckBox cb;

	}

	/**
	 * 控制CheckBox选中状态
	 */
	private static HashMap<Integer, Boolean> isSelected;

	/**
	 * 根据外边传过来的listItems来进行初始化isSelected
	 */
	private void initDate() {
		// An empty list still gets key 0 set to false. A list of n cars gets keys 0 to n-1, so 3
		// cars give {0, 1, 2}, all false.
		if (listItems.size() == 0) {
			getIsSelected().put(0, false);
		} else {
			for (int i = 0; i < listItems.size(); i++) {
				getIsSelected().put(i, false);
			}
		}
	}

	/**
	 * Returns the single static map. It is replaced whenever a new adapter is constructed or
	 * setIsSelected is called.
	 */
	public static HashMap<Integer, Boolean> getIsSelected() {
		return ListViewDriverPushAdapter.isSelected;
	}

	public static void setIsSelected(HashMap<Integer, Boolean> isSelected) {
		ListViewDriverPushAdapter.isSelected = isSelected;
	}

	/**
	 * Read with auto-unboxing in getView, so it must not be null when rows are bound.
	 */
	private static Boolean deletestate;

	public static Boolean getDeletestate() {
		return deletestate;
	}

	public static void setDeletestate(Boolean deletestate) {
		ListViewDriverPushAdapter.deletestate = deletestate;
	}

	/**
	 * 实例化Adapter
	 * 
	 * @param context
	 * @param data
	 * @param resource
	 */
	public ListViewDriverPushAdapter(Context context,
			List<Car> data, int resource) {
		this.context = context;
		this.listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
		this.itemViewResource = resource;
		this.listItems = data;
		// The map must exist before initDate, which writes into it through getIsSelected.
		isSelected = new HashMap<Integer, Boolean>();
		// 初始化数据
		initDate();
		ListViewDriverPushAdapter.setDeletestate(false);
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
	public View getView(int position, View convertView, ViewGroup parent) {
		// 自定义视图
		ListItemView listItemView = null;
		if (convertView == null) {
			// 获取list_item布局文件的视图
			convertView = listContainer.inflate(this.itemViewResource, null);

			listItemView = new ListItemView();
			// 获取控件对象
			listItemView.departure = (TextView) convertView
					.findViewById(R.id.driver_push_listitem_departure);
			listItemView.arrival = (TextView) convertView
					.findViewById(R.id.driver_push_listitem_arrival);
			listItemView.carNo = (TextView) convertView
					.findViewById(R.id.driver_push_listitem_carNo);
			listItemView.truckInfo = (TextView) convertView
					.findViewById(R.id.driver_push_listitem_truckInfo);
			listItemView.weight = (TextView) convertView
					.findViewById(R.id.driver_push_listitem_weight);
			listItemView.author = (TextView) convertView
					.findViewById(R.id.driver_push_listitem_author);
			listItemView.date = (TextView) convertView
					.findViewById(R.id.driver_push_listitem_date);
			listItemView.currentAddressll = (LinearLayout) convertView
					.findViewById(R.id.driver_push_listitem_currentAddress_ll);
			listItemView.currentAddress = (TextView) convertView
					.findViewById(R.id.driver_push_listitem_currentAddress);
			listItemView.cb = (CheckBox) convertView.findViewById(R.id.item_cb);
			// 设置控件集到convertView
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		// 设置文字和图片
		Car car = listItems.get(position);
		listItemView.departure.setText(car.getDeparture());
		listItemView.arrival.setText(car.getArrival());
		String carNo = car.getCarNo();
		// Plates longer than 5 characters keep their first 4 followed by "***". A 7-character
		// plate shows 7 characters, and a 5-character plate is shown whole.
		if (!StringUtils.isNullOrEmpty(carNo) && carNo.length() > 5) {
			carNo = carNo.substring(0, 4) + "***";
		}
		listItemView.carNo.setText(carNo);
		// The length and "米" are appended only when the length is non-empty. A null type name
		// prints as "null".
		listItemView.truckInfo.setText(car.getCarTypeName()
				+ (StringUtils.isNullOrEmpty(car.getCarLength()) ? "" : car
						.getCarLength() + "米"));

		// 装载货物的重量
		String goodsWeight = "";
		// The weight is parsed and rounded half up, so "12.5" shows "13吨" and "12.4" shows "12吨".
		// A null or non-numeric weight throws.
		if (!car.getWeight().isEmpty()) {
			goodsWeight = Math.round(Double.parseDouble(car.getWeight()))
					+ "吨";
		}
		listItemView.weight.setText(goodsWeight);

		listItemView.author.setText(car.getAuthor());
		// The author view is hidden when the author is null or empty and shown again otherwise,
		// since rows are recycled.
		if (StringUtils.isNullOrEmpty(car.getAuthor())) {
			listItemView.author.setVisibility(View.GONE);
		} else {
			listItemView.author.setVisibility(View.VISIBLE);
		}
		listItemView.date.setText(StringUtils.friendly_time(car.getPubDate()));
		// 最新位置
		if (!StringUtils.isNullOrEmpty(car.getCurrentAddress())) {
			listItemView.currentAddressll.setVisibility(View.VISIBLE);
			listItemView.currentAddress.setText(car.getCurrentAddress());
		} else {
			listItemView.currentAddressll.setVisibility(View.GONE);
		}

		// A null select state counts as unchecked.
		if (car.getSelectState() != null && car.getSelectState()) {
			listItemView.cb.setChecked(true);
		} else {
			listItemView.cb.setChecked(false);
		}

		// The checkbox shows only while the shared delete flag is true.
		if (!ListViewDriverPushAdapter.deletestate) {
			listItemView.cb.setVisibility(View.GONE);
		} else {
			listItemView.cb.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

}
