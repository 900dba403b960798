/*
 * Binds a list of Roadcondition records to rows showing a title and a second line of text. The
 * caller supplies the row layout, which must contain the title and link ids looked up here. A
 * ListItemView holder stored in each row's tag lets recycled rows skip the lookup, and both texts
 * are overwritten on every bind.
 */
package com.raldevio.epz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.raldevio.epz.R;
import com.raldevio.epz.bean.Roadcondition;

import java.util.List;

/**
 * 路况列表的文章集合adapter
 */
public class ListViewRoadconditionAdapter extends BaseAdapter {

	private LayoutInflater listContainer;//视图容器
	private int itemViewResource;
	private Context context;
	
	
	private List<Roadcondition> listItems;

	/**
	 * 实例化Adapter
	 * @param context
	 * @param data
	 * @param resource
	 */
	public ListViewRoadconditionAdapter(Context context, List<Roadcondition> data,
			int resource) {
		this.context = context;           
		this.listContainer = LayoutInflater.from(context);	//创建视图容器并设置上下文
		this.itemViewResource = resource;
		// The list is kept by reference, so its size at each getCount call sets how many rows the
		// list view builds.
		listItems = data;
	}

	//自定义控件集合  
    static class ListItemView{					
		public TextView roadconditionTitle;
		public TextView roadconditionDescription;
		public TextView roadconditionLink;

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
		if (convertView == null) {	
			//获取list_item布局文件的视图
			convertView = listContainer.inflate(itemViewResource, null);
			
			listItemView = new ListItemView();
			//获取控件对象		
			listItemView.roadconditionTitle = (TextView)convertView.findViewById(R.id.roadcondition_title);
			// Only the title and link views are looked up, so the description field of the holder
			// stays null.
			listItemView.roadconditionLink = (TextView)convertView.findViewById(R.id.roadcondition_link);
	        
	        convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		
		//根据设置相应字段
		Roadcondition roadcondition = listItems.get(position);
		
        listItemView.roadconditionTitle.setText(roadcondition.getTitle());
        // The view found under the link id receives the record's description text, not a link.
        listItemView.roadconditionLink.setText(roadcondition.getDescription());
		return convertView;
	}
}
