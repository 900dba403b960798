package com.raldevio.epz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.raldevio.epz.R;
import com.raldevio.epz.bean.Goods;
import com.raldevio.epz.common.StringUtils;

import java.util.List;

/**
 * 推送货源列表适配器。每行带一个复选框，只在共用的删除状态为true时显示，勾选状态取自Goods自身的选择状态。
 */
public class ListViewGoodsPushAdapter extends BaseAdapter {
	private Context context; // 运行上下文
	private List<Goods> listItems; // 货源数据集合
	private LayoutInflater listContainer; // 视图容器
	private int itemViewResource; // 自定义项视图源

	/**
	 * ListItemView 自定义控件集合
	 */
	public static class ListItemView {
		/** 推荐标识 */
		public TextView recommend;
		/** 运单标识 */
		public TextView pre;
		/** 出发地 */
		public TextView departure;
		/** 目的地 */
		public TextView arrival;
		/** 未读标识 */
		public TextView isread;
		/** 货物描述 */
		public TextView cdesc;
		/** 货物类别 */
		public TextView category;
		/** 发布人 */
		public TextView author;
		/** 发布日期 */
		public TextView date;
		/** 有效期 */
		public TextView enddate;
		/** 备注 */
		public TextView remark;
		/** 选择状态 */
		public CheckBox cb;
	}

	/**
	 * 删除状态，所有实例共用，每次构造都重置为false。
	 */
	private static Boolean deletestate;

	public static Boolean getDeletestate() {
		return deletestate;
	}

	public static void setDeletestate(Boolean deletestate) {
		ListViewGoodsPushAdapter.deletestate = deletestate;
	}

	/**
	 * 实例化Adapter
	 * 
	 * @param context
	 * @param data
	 * @param resource
	 */
	public ListViewGoodsPushAdapter(Context context, List<Goods> data, int resource) {
		this.context = context;
		this.listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
		this.itemViewResource = resource;
		this.listItems = data;
		ListViewGoodsPushAdapter.setDeletestate(false);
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
			listItemView.recommend = (TextView) convertView
					.findViewById(R.id.goods_push_listitem_recommend);
			listItemView.pre = (TextView) convertView
					.findViewById(R.id.goods_push_listitem_pre);
			listItemView.departure = (TextView) convertView
					.findViewById(R.id.goods_push_listitem_departure);
			listItemView.arrival = (TextView) convertView
					.findViewById(R.id.goods_push_listitem_arrival);
			listItemView.isread = (TextView) convertView
					.findViewById(R.id.goods_push_listitem_isread);
			listItemView.cdesc = (TextView) convertView
					.findViewById(R.id.goods_push_listitem_cdesc);
			listItemView.category = (TextView) convertView
					.findViewById(R.id.goods_push_listitem_category);
			listItemView.author = (TextView) convertView
					.findViewById(R.id.goods_push_listitem_author);
			listItemView.date = (TextView) convertView
					.findViewById(R.id.goods_push_listitem_date);
			listItemView.enddate = (TextView) convertView
					.findViewById(R.id.goods_push_listitem_enddate);
			listItemView.remark = (TextView) convertView
					.findViewById(R.id.goods_push_listitem_remark);
			listItemView.cb = (CheckBox) convertView.findViewById(R.id.item_cb);
			// 设置控件集到convertView
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		// 设置文字和图片
		Goods goods = listItems.get(position);
		listItemView.departure.setText(goods.getDeparture());
		// getItem返回null，货源实体存放在出发地控件的tag中
		listItemView.departure.setTag(goods);
		listItemView.arrival.setText(goods.getArrival());

		// 推送类型10117-80为运单
		if (goods.getPushType() != null && goods.getPushType().equalsIgnoreCase("10117-80")) {
			listItemView.pre.setVisibility(View.VISIBLE);
		} else {
			listItemView.pre.setVisibility(View.GONE);
		}

		// 推荐标识：只有"1"显示
		if (goods.getIsRecommend() != null && goods.getIsRecommend().equalsIgnoreCase("1")) {
			listItemView.recommend.setVisibility(View.VISIBLE);
		} else {
			listItemView.recommend.setVisibility(View.GONE);
		}

		// 已读为"1"，其他值显示未读标识
		if (goods.getIsRead() != null && goods.getIsRead().equalsIgnoreCase("1")) {
			listItemView.isread.setVisibility(View.GONE);
		} else {
			listItemView.isread.setVisibility(View.VISIBLE);
		}

		// 货物描述和重量，非空的部分以", "相连，例如"钢材, 重量20吨"
		String goodsStr = "";
		if (!StringUtils.isNullOrEmpty(goods.getCdesc())) {
			goodsStr += goods.getCdesc() + ", ";
		}
		if (!StringUtils.isNullOrEmpty(goods.getWeight())) {
			goodsStr += "重量" + goods.getWeight() + "吨, ";
		}
		if (goodsStr.length() > 1) {
			goodsStr = goodsStr.substring(0, goodsStr.length() - 2);
		}
		listItemView.cdesc.setText(goodsStr);

		if (!StringUtils.isNullOrEmpty(goods.getCategory())) {
			listItemView.category.setText("【" + goods.getCategory() + "】");
		} else {
			listItemView.category.setText("");
		}

		listItemView.author.setText(goods.getAuthor());
		listItemView.date.setText(StringUtils.friendly_time(goods.getPubDate()));

		// 每次都设置显示状态，避免复用的行保留上一行的状态
		if (!StringUtils.isNullOrEmpty(goods.getEndDate())) {
			listItemView.enddate.setText("有效期至：" + goods.getEndDate());
			listItemView.enddate.setVisibility(View.VISIBLE);
		} else {
			listItemView.enddate.setText("");
			listItemView.enddate.setVisibility(View.GONE);
		}
		if (!StringUtils.isNullOrEmpty(goods.getRemark())) {
			listItemView.remark.setText("备注：" + goods.getRemark());
			listItemView.remark.setVisibility(View.VISIBLE);
		} else {
			listItemView.remark.setText("");
			listItemView.remark.setVisibility(View.GONE);
		}

		// 复选框跟随Goods的选择状态，null视为未选中
		if (goods.getSelectState() != null && goods.getSelectState()) {
			listItemView.cb.setChecked(true);
		} else {
			listItemView.cb.setChecked(false);
		}

		// 只有删除状态下才显示复选框
		if (!ListViewGoodsPushAdapter.deletestate) {
			listItemView.cb.setVisibility(View.GONE);
		} else {
			listItemView.cb.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

}
