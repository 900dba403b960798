/*
 * Binds a list of Car records to rows inflated from a caller-chosen layout, which must contain the
 * car_listitem views looked up here. A holder of child views is stored in each row's tag for
 * reuse. Each bind fills departure, arrival, author, a friendly publish time and a price label. It
 * also builds a line that combines plate, type, length and weight, and picks one of two
 * backgrounds from the real-name flag.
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
import com.raldevio.epz.bean.Car;
import com.raldevio.epz.common.StringUtils;

import java.util.List;

/**
 * 车源信息公告列表适配器
 * */
public class ListViewCarAdapter extends BaseAdapter {

	private List<Car> listItems;// 数据集合

	private LayoutInflater listContainer;// 视图容器

	private int itemViewResource;// 自定义项视图源

	private Context context;

	public ListViewCarAdapter(Context context, List<Car> data, int resource) {
		this.context = context;
		this.listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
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

	static class ListItemView { // 自定义控件集合
		public LinearLayout llCheng;
		public TextView departure;
		public TextView arrival;
		public TextView author;
		public TextView carno; // 车牌
		public TextView date;
		public TextView price;
		public TextView count;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView listItemView = null;
		if (convertView == null) {
			// 获取list_item布局文件的视图
			convertView = listContainer.inflate(this.itemViewResource, null);

			// 获取控件对象
			listItemView = new ListItemView();
			listItemView.departure = (TextView) convertView
					.findViewById(R.id.car_listitem_departure);
			listItemView.arrival = (TextView) convertView
					.findViewById(R.id.car_listitem_arrival);
			listItemView.author = (TextView) convertView
					.findViewById(R.id.car_listitem_author);
			listItemView.date = (TextView) convertView
					.findViewById(R.id.car_listitem_date);
			listItemView.carno = (TextView) convertView
					.findViewById(R.id.car_listitem_carno);
			listItemView.price = (TextView) convertView
					.findViewById(R.id.car_listitem_price);
			listItemView.llCheng = (LinearLayout) convertView
					.findViewById(R.id.car_listitem_cheng_ll);

			// 设置控件集到convertView
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		// 设置文字和图片
		Car car = listItems.get(position);

		String startProvince = car.getDeparture();
		listItemView.departure.setText(startProvince);
		// The departure view's tag carries the whole Car, the only place the row keeps its record.
		listItemView.departure.setTag(car);

		String destination = car.getArrival();
		listItemView.arrival.setText(destination);

		String author = car.getAuthor();
		listItemView.author.setText(author);

		String time = car.getPubDate();
		listItemView.date.setText(StringUtils.friendly_time(time));

		String price = "运价：";
		// A null price or the exact string "0.0" shows as 面议. Example: "350" gives "运价：350元".
		if (car.getPrice() != null && !car.getPrice().equals("0.0"))
			price += car.getPrice() + "元";
		else
			price += "面议";

		listItemView.price.setText(price);

		// 车型、车长、载重
		String strCarNo = car.getCarTypeName();
		// Builds a spec line where each present part ends in a space. Example: type "X", length
		// "9.6" and weight "20" give "X 9.6米 20吨 ". An empty length, or a weight that is empty or
		// "0", is left out.
		if(strCarNo == null || strCarNo.equalsIgnoreCase(""))
		{
			strCarNo = "";
		}else {
			strCarNo += " ";//间隔符
		}
		
		if (car.getCarLength() != null
				&& !car.getCarLength().equalsIgnoreCase("")) 
		{
			strCarNo += car.getCarLength() + "米 ";
		}
		
		if (car.getWeight() != null
				&& !car.getWeight().equalsIgnoreCase("")&& !car.getWeight().equalsIgnoreCase("0")) 
		{
			strCarNo += car.getWeight() + "吨 ";
		}
		
		// Plate number first, then the spec line; a null plate prints as "null" through string
		// concatenation.
		listItemView.carno.setText(car.getCarNo() + " " + strCarNo);

		// Only the flag "1" selects departure_bg_cheng; null or any other value uses departure_bg,
		// and both branches set it so recycled rows never keep the old background.
		if (car.getIsRealnameAuto() != null
				&& car.getIsRealnameAuto().equalsIgnoreCase("1")) {
			listItemView.llCheng.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.departure_bg_cheng));
		} else {
			listItemView.llCheng.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.departure_bg));
		}

		return convertView;
	}
}
