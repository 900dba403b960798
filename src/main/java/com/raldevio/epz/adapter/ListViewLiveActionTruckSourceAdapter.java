package com.raldevio.epz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.raldevio.epz.R;
import com.raldevio.epz.bean.LiveActionTruckSource;
import com.raldevio.epz.common.StringUtils;

import java.util.List;

/**
 * 实时车源详情中发布人的信息列表适配器。type为1是货源，2是车源，3是专线，每行按类型显示线路、内容、价格和发布时间。
 */
public class ListViewLiveActionTruckSourceAdapter extends BaseAdapter {

	private Context context; // 运行上下文
	private List<LiveActionTruckSource> listItems; // 数据集合
	private LayoutInflater listContainer; // 视图容器
	private int itemViewResource; // 自定义项视图源

	static class ListItemView { // 自定义控件集合
		public TextView type;
		public TextView departure;
		public TextView arrival;
		public TextView info;
		public TextView price;
		public TextView date;
	}

	public ListViewLiveActionTruckSourceAdapter(Context context,
			List<LiveActionTruckSource> data, int resource) {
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView listItemView = null;
		if (convertView == null) {
			// 获取list_item布局文件的视图
			convertView = listContainer.inflate(this.itemViewResource, null);

			listItemView = new ListItemView();
			// 获取控件对象
			listItemView.type = (TextView) convertView
					.findViewById(R.id.liveAction_truckSource_detail_listView_type);
			listItemView.departure = (TextView) convertView
					.findViewById(R.id.liveAction_truckSource_detail_listView_departure);
			listItemView.arrival = (TextView) convertView
					.findViewById(R.id.liveAction_truckSource_detail_listView_arrival);
			listItemView.info = (TextView) convertView
					.findViewById(R.id.liveAction_truckSource_detail_listView_info);
			listItemView.price = (TextView) convertView
					.findViewById(R.id.liveAction_truckSource_detail_listView_price);
			listItemView.date = (TextView) convertView
					.findViewById(R.id.liveAction_truckSource_detail_listView_date);
			// 设置控件集到convertView
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		LiveActionTruckSource source = listItems.get(position);
		listItemView.departure.setText(source.getDeparture());
		// 点击事件从出发地控件的tag取回实体
		listItemView.departure.setTag(source);
		listItemView.arrival.setText(source.getArrival());
		listItemView.date.setText(StringUtils.friendly_time(source.getPubDate()));

		String info = "";
		String price = "";
		if (source.getType() == 1) {
			listItemView.type.setText("货源");
			info = "货物名称：" + source.getGoodsCdesc() + "  货物类型："
					+ source.getCategoryName();
			if (!StringUtils.isNullOrEmpty(source.getGoodsWeight())) {
				info += "  " + source.getGoodsWeight() + "吨";
			}
			price = getPriceText(source.getPrice());
		} else if (source.getType() == 2) {
			listItemView.type.setText("车源");
			// 车牌号超过5位只保留前4位，例如"AB12345"显示为"AB12***"
			String truckNo = source.getTruckNo();
			if (!StringUtils.isNullOrEmpty(truckNo) && truckNo.length() > 5) {
				truckNo = truckNo.substring(0, 4) + "***";
			}
			// 车源行中goodsCdesc为车型，goodsWeight为车长，categoryName为载重
			info = (StringUtils.isNullOrEmpty(truckNo) ? "" : truckNo + "  ")
					+ source.getGoodsCdesc();
			if (!StringUtils.isNullOrEmpty(source.getGoodsWeight())
					&& !source.getGoodsWeight().equalsIgnoreCase("0")) {
				info += "  " + source.getGoodsWeight() + "米";
			}
			if (!StringUtils.isNullOrEmpty(source.getCategoryName())) {
				info += "  " + source.getCategoryName() + "吨";
			}
			price = getPriceText(source.getPrice());
		} else if (source.getType() == 3) {
			listItemView.type.setText("专线");
			info = source.getTransDays() + "到货";
			price = "重货：" + source.getHeavyGoodPrice() + "元/吨  轻货："
					+ source.getLightGoodsPrice() + "元/立方  最低一票："
					+ source.getLowestPrice() + "元";
		} else {
			listItemView.type.setText("");
		}
		listItemView.info.setText(info);
		listItemView.price.setText(price);

		return convertView;
	}

	/**
	 * 运价文字：空、"0"和"0.0"显示面议，例如"1200"显示"运价：1200元"。
	 */
	private String getPriceText(String price) {
		if (StringUtils.isNullOrEmpty(price) || price.equals("0")
				|| price.equals("0.0")) {
			return "运价：面议";
		}
		return "运价：" + price + "元";
	}

}
