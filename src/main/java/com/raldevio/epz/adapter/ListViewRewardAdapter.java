/*
 * Binds a list of Reward records to rows showing a phone number and an operation text. The row
 * layout is passed in by the caller, while the two text views are looked up by fixed ids, so that
 * layout must contain both. A ListItemView holder in each row's tag lets recycled rows skip the
 * lookup.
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

/**
 * 赠送记录列表adapter
 */
public class ListViewRewardAdapter extends BaseAdapter {

	private LayoutInflater listContainer;//视图容器
	private int itemViewResource;
	private Context context;
	
	
	private List<Reward> listItems;

	/**
	 * 实例化Adapter
	 * @param context
	 * @param data
	 * @param resource
	 */
	public ListViewRewardAdapter(Context context, List<Reward> data,
			int resource) {
		this.context = context;           
		this.listContainer = LayoutInflater.from(context);	//创建视图容器并设置上下文
		this.itemViewResource = resource;
		// The caller's list is kept by reference, and its size sets the row count in getCount.
		listItems = data;
	}

	//自定义控件集合  
    static class ListItemView{					
		public TextView phoneNo;
		public TextView operation;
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
	public long getItemId(int position) {
		return 0;
	}

	
	/**        
	 * ListView Item设置        
	 */  
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		//自定义视图
		ListItemView  listItemView = null;
		// Inflation and view lookup happen only for new rows; recycled rows reuse the holder from
		// their tag.
		if (convertView == null) {	
			//获取list_item布局文件的视图
			convertView = listContainer.inflate(itemViewResource, null);
			
			listItemView = new ListItemView();
			//获取控件对象		
	        listItemView.phoneNo = (TextView)convertView.findViewById(R.id.reward_phoneNo);
	        listItemView.operation = (TextView)convertView.findViewById(R.id.operation_title);
	        
	        convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		
		//根据设置相应字段		
		Reward reward = listItems.get(position);
		listItemView.phoneNo.setText(reward.getPhone());//手机号码
		
		listItemView.operation.setText(reward.getOperation());//赠送操作
		
		// Each row's Reward is attached to both text views, though nothing in this file reads
		// those tags.
		listItemView.operation.setTag(reward);
		listItemView.phoneNo.setTag(reward);
		return convertView;
	}
}
