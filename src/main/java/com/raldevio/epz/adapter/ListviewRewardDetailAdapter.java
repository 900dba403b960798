/*
 * Supplies reward-history rows from a list of Reward records. Each row is inflated once and its
 * four text views are cached in a holder stored as the view's tag. Each bind writes the record's
 * type, total amount, remaining amount and record time into them.
 */
package com.raldevio.epz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.raldevio.epz.R;
import com.raldevio.epz.bean.Reward;

import java.util.List;

public class ListviewRewardDetailAdapter extends BaseAdapter {

	private Context context;					//运行上下文
	private List<Reward> listItems;		//数据集合
	private LayoutInflater listContainer;		//视图容器
	private int itemViewResource;				//自定义项视图源
	
	public ListviewRewardDetailAdapter(Context context, List<Reward> data, int resource){
		this.context = context;			
		this.listContainer = LayoutInflater.from(context);		//创建视图容器并设置上下文
		this.itemViewResource = resource;
		this.listItems = data;
	}
	
	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView  listItemView = null;
		//控件赋值
		if(convertView == null){
			// Row views come from the layout id given to the constructor, which must contain all
			// four ids looked up here.
			convertView = listContainer.inflate(this.itemViewResource, null);
			listItemView = new ListItemView();
			listItemView.type = (TextView)convertView.findViewById(R.id.reward_detail_listitem_type);
			listItemView.money = (TextView)convertView.findViewById(R.id.reward_detail_listitem_money);
			listItemView.leftMoney = (TextView)convertView.findViewById(R.id.reward_detail_listitem_leftMoney);
			listItemView.time = (TextView)convertView.findViewById(R.id.reward_detail_listitem_time);
			convertView.setTag(listItemView); //标记为唯一					
		}else{
			// A recycled view reuses its cached holder instead of repeating the lookups.
			listItemView = (ListItemView)convertView.getTag();
		}
		Reward reward = listItems.get(position);
		listItemView.type.setText(reward.getType());
		// Both amounts are turned into text with String.valueOf, so they appear in Java's default
		// number format.
		listItemView.money.setText(String.valueOf(reward.getTotalMoney()));
		listItemView.leftMoney.setText(String.valueOf(reward.getLeftMoney()));
		listItemView.time.setText(reward.getRecordTime());
		return convertView;
	}

	static class ListItemView{				// item自定义控件集合
		public TextView type;
		public TextView money;
		public TextView leftMoney;
		public TextView time;
	}
	
}
