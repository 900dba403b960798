/*
 * Supplies waybill rows for a list of Onroad records and shares delete-mode and selection state
 * through static fields. The constructor replaces the static selection map, fills it with
 * unchecked entries, and turns delete mode off. getView binds lot number, route, bill state, goods
 * text and overdue text. It also shows the checkbox only while delete mode is on. The checked
 * state comes from each record's own select flag, not from the static map. Because the two static
 * fields are shared, creating a new adapter resets the state seen by every caller of the static
 * accessors.
 */
package com.raldevio.epz.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.raldevio.epz.R;
import com.raldevio.epz.bean.Onroad;
import com.raldevio.epz.common.StringUtils;

import java.util.HashMap;
import java.util.List;

public class ListViewWaybillInfoAdapter extends BaseAdapter{
	
	private Context context;					//运行上下文
	private List<Onroad> listItems;				//数据集合
	private LayoutInflater listContainer;		//视图容器
	private int itemViewResource;				//自定义项视图源
	/**
	 * Static delete-mode flag: when true every bound row shows its checkbox, when false the
	 * checkbox is hidden; it is reset to false by each constructor.
	 */
	private static Boolean deletestate;						//改变cb弹出状态
	/**
	 * Static map from row position to checked state, shared by all instances and replaced whole by
	 * each constructor.
	 */
	private static HashMap<Integer, Boolean> isSelected;	//用来控制checkbox的选中状况
	
	
	public ListViewWaybillInfoAdapter(Context context, List<Onroad> data,int resource) {
		this.context = context;			
		this.listContainer = LayoutInflater.from(context);		//创建视图容器并设置上下文
		this.itemViewResource = resource;
		this.listItems = data;
		isSelected = new HashMap<Integer, Boolean>();
		// Must run after the map is created above, since it writes into it through getIsSelected.
		initDate();
		setDeletestate(false);
	}
	  // 初始化 设置所有checkbox都为未选择
	private void initDate(){
		// An empty list still gets one entry, key 0 set to false, so the map is never empty after
		// construction; otherwise keys run 0 to size-1, e.g. three rows give {0:false, 1:false,
		// 2:false}.
		if(listItems.size() == 0){
			getIsSelected().put(0,false);
		}else{			
			for (int i = 0; i <listItems.size(); i++) {
				getIsSelected().put(i, false);
			}
		}
		
	}

	@Override
	public int getCount() {
		return listItems.size();		//返回显示内容的长度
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// 装载视图
		ListItemView  listItemView = null;
		//控件赋值
		if(convertView == null){
			convertView = listContainer.inflate(this.itemViewResource, null);
			listItemView = new ListItemView();
			listItemView.title = (TextView)convertView.findViewById(R.id.waybill_listitem_title);	
			listItemView.departure = (TextView)convertView.findViewById(R.id.waybill_listitem_departure);
			listItemView.destination = (TextView)convertView.findViewById(R.id.waybill_listitem_arrival);
			listItemView.billState = (TextView)convertView.findViewById(R.id.waybill_listitem_billstate);
			// The layout's original background is captured before any change so a recycled row can
			// be restored after it was painted gray.
			listItemView.billStateBackground = listItemView.billState.getBackground();
			listItemView.info = (TextView)convertView.findViewById(R.id.waybill_listitem_info);
			listItemView.overdue = (TextView)convertView.findViewById(R.id.waybill_listitem_overdue);
			listItemView.cb = (CheckBox)convertView.findViewById(R.id. waybill_listitem__cb);
			convertView.setTag(listItemView); //标记为唯一					
		}else{
			listItemView = (ListItemView)convertView.getTag();
		}
		
		//设置文字和图片
		Onroad onroad = listItems.get(position);
		String strTitle = onroad.getSendLot();
		listItemView.title.setText(strTitle);
		listItemView.title.setTag(onroad);

		listItemView.departure.setText(onroad.getDeparture());
		listItemView.destination.setText(onroad.getDestination());
		// Only an exact match of this status text gets the gray background; every other state
		// restores the saved original, which matters because recycled rows may carry the gray one.
		if (onroad.getBillState().equals("签单返回")) {
			listItemView.billState.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.gray)));
		}else{
			listItemView.billState.setBackgroundDrawable(listItemView.billStateBackground);
		}
		listItemView.billState.setText(onroad.getBillState());
		
		// A null select flag counts as unchecked; the checked state is set on every bind so
		// recycled rows do not keep an old tick.
		if(onroad.getSelectState()!=null && onroad.getSelectState() ){
			listItemView.cb.setChecked(true);
		}else{
			listItemView.cb.setChecked(false);
		}
		if(!deletestate){
			listItemView.cb.setVisibility(View.GONE);
		}else{
			listItemView.cb.setVisibility(View.VISIBLE);
		}
		
		String strWeight = onroad.getWeight();
		// A missing, "0" or "0.0" weight becomes empty; any other value gets the tonne unit
		// appended, e.g. "12" becomes "12吨". Volume below follows the same rule with the
		// cubic-metre unit.
		if (StringUtils.isNullOrEmpty(strWeight) || strWeight.equalsIgnoreCase("0") || strWeight.equalsIgnoreCase("0.0")) {
			strWeight = "";
		}else{
			strWeight += "吨";
		}
		String strVolume = onroad.getVolume();
		if (StringUtils.isNullOrEmpty(strVolume) || strVolume.equalsIgnoreCase("0") || strVolume.equalsIgnoreCase("0.0")) {
			strVolume = "";
		}else{
			strVolume += "立方";
		}
		
		// Parts are joined with two spaces each even when empty, e.g. weight "12" and volume "0"
		// give the goods name, two spaces, "12吨", then two trailing spaces.
		listItemView.info.setText(onroad.getGoodsName() + "  " + strWeight + "  " + strVolume);
		
		//超期
		String overdue = onroad.getOverdue();
		// A missing or "0" overdue value clears and hides the label; any other value is shown with
		// the overdue prefix, e.g. "3" shows as "超期3".
		if (StringUtils.isNullOrEmpty(overdue) || overdue.equalsIgnoreCase("0")) {
			listItemView.overdue.setText("");
			listItemView.overdue.setVisibility(View.GONE);
		}else{
			listItemView.overdue.setText("超期" +overdue);	
			listItemView.overdue.setVisibility(View.VISIBLE);
		}
		
		return convertView;
	}
	
	/**
	 * Returns the shared map itself, so callers' changes are seen by every instance.
	 */
	public static HashMap<Integer, Boolean> getIsSelected() {
		return isSelected;
	}


	public static void setIsSelected(HashMap<Integer, Boolean> isSelected) {
		ListViewWaybillInfoAdapter.isSelected = isSelected;
	}
	
	/**
	 * Returns the flag last set by a constructor or setDeletestate.
	 */
	public static boolean getDeletedstate(){
		return deletestate;
	}

	public static void setDeletestate(Boolean deletestate) {
		ListViewWaybillInfoAdapter.deletestate = deletestate;
	}

	public static class ListItemView{				//自定义控件集合
		public TextView title;
		public TextView count;		//评论数
		public TextView date;
		public TextView author;		//作者
		public TextView departure;	//出发地
		public TextView destination;//目的地
		public TextView billState;		//签单状态
		/**
		 * Original background of billState, saved at inflate time for restoring after the gray
		 * state.
		 */
		public Drawable billStateBackground;
		public TextView info;		//货物信息
		public TextView overdue;	//超期
		public CheckBox cb;	
	}

}
