/*
 * Shows recent calls as rows, each pairing a name and a number taken from two parallel lists at
 * the same index. Rows are inflated from a fixed layout, and the found text views are kept in a
 * ListItemView holder in the row's tag so recycled rows skip the lookup.
 */
package com.raldevio.epz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.raldevio.epz.R;

import java.util.ArrayList;

/**
 *  最近通话记录列表适配器    
 */
public class ListViewRecentCallsAdapter extends BaseAdapter {

	private LayoutInflater listContainer;//视图容器
	private Context context;
	private ArrayList<String> mContactsName = new ArrayList<String>();
	private ArrayList<String> mContactsNumber = new ArrayList<String>();
	
	/**
	 * 实例化Adapter
	 * @param context
	 * @param mContactsName
	 * @param mContactsNumber
	 */
	public ListViewRecentCallsAdapter(Context context, ArrayList<String> mContactsName,ArrayList<String> mContactsNumber) {
		this.context = context;           
		// Both lists are held by reference and must stay the same length, because the row count
		// comes from the names alone; three names with two numbers make row 2 throw
		// IndexOutOfBoundsException.
		this.mContactsName = mContactsName;
		this.mContactsNumber = mContactsNumber;
		this.listContainer = LayoutInflater.from(context);	//创建视图容器并设置上下文
	}
	
	public int getCount() {
		return mContactsName.size();
	}
	
	public Object getItem(int arg0) {
		return null;
	}
	
	public long getItemId(int position) {
		return 0;
	}
	
	/**        
	 * ListView Item设置        
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		//自定义视图
		ListItemView  listItemView = null;
		// A layout is inflated only when no recycled row is offered, and a recycled row has both
		// texts overwritten below.
		if (convertView == null) {	
			//获取list_item布局文件的视图
			convertView = listContainer.inflate(R.layout.recent_calls_listitem, null);
			
			listItemView = new ListItemView();
			//获取控件对象		
			listItemView.cName = (TextView)convertView.findViewById(R.id.recent_calls_listitem_name);
			listItemView.cNumber = (TextView)convertView.findViewById(R.id.recent_calls_listitem_number);
			
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		listItemView.cName.setText(mContactsName.get(position));	
		listItemView.cNumber.setText(mContactsNumber.get(position));
		
		return convertView;
	}
	
	//自定义控件集合  
    static class ListItemView{
		
		/**
		 * Filled once per inflated row and reused for each position bound to it.
		 */
		public TextView cName;
		public TextView cNumber;

    }
}
