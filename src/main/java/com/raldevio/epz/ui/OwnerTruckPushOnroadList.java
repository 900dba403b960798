/*
 * Shows a read-only list of in-transit waybills passed in through the intent extra "onroad_list"
 * as an OnroadList; nothing is fetched here. onCreate takes the list from that extra before
 * building the header and the list. Tapping a row hands the row's Onroad to
 * UIHelper.showOnroadRedirect. The back button and the Back key both close the page.
 */
package com.raldevio.epz.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.raldevio.epz.AppContext;
import com.raldevio.epz.R;
import com.raldevio.epz.adapter.ListViewOnroadAdapter;
import com.raldevio.epz.bean.Onroad;
import com.raldevio.epz.bean.OnroadList;
import com.raldevio.epz.bean.User;
import com.raldevio.epz.common.UIHelper;

import java.util.ArrayList;
import java.util.List;

/**
 *	在途运单列表页面
 *
 */
public class OwnerTruckPushOnroadList extends BaseActivity{
	
	private Button  btnBack,btntruckDelete;
	private ImageView mHeadLogo;
	private TextView  mHeadTitle;
	private ProgressBar mHeadProgress;
	
	private ListViewOnroadAdapter lvOnroadAdapter;//适配器
	
	//创建列表数据
	private List<Onroad> lvOnroadData=new ArrayList<Onroad>();
	
	private ListView lvOnroad;
	
	private AppContext appContext;
	private User user;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.owner_truck_push_onroad_info);
		 this.appContext = (AppContext)getApplication();
		 this.user = appContext.getLoginInfo();
		
		// The extra must be present and must hold an OnroadList; its list becomes the adapter's
		// data as it is.
		OnroadList onroadList  = (OnroadList) this.getIntent().getSerializableExtra("onroad_list");
		//单独的车辆在途车辆信息数据 ---
		this.lvOnroadData = onroadList.getOnroadlist();
		
		initHeadView();
		initOnroadListView();
	}
	
	private void initHeadView(){
	  	mHeadLogo = (ImageView) this.findViewById(R.id.car_detail_home); 	  	
       	mHeadTitle = (TextView) this.findViewById(R.id.car_detail_head_title);
       	mHeadProgress = (ProgressBar) this.findViewById(R.id.car_detail_head_progress);
       	btnBack = (Button)findViewById(R.id.car_detail_back);
       	
       	btntruckDelete = (Button)findViewById(R.id.truck_delete);
      	
      	btntruckDelete.setText("");
      	btntruckDelete.setVisibility(View.GONE);//查看时，坚决不能允许用户删除
      	
      	mHeadTitle.setText("在途运单");
      	
       	
		//监听器
       	btnBack.setOnClickListener(new View.OnClickListener() {
					@Override
			public void onClick(View v) {
				OwnerTruckPushOnroadList.this.finish();
			}
		});
	}
	
	 
	
    private void initOnroadListView()
    {
       	// 运单状态---在途
       	 
       	 //在途汽运单 adapter
       	lvOnroadAdapter=new ListViewOnroadAdapter(this,lvOnroadData,R.layout.onroad_listitem);
       	// Rows use onroad_listitem and show lvOnroadData in the order it arrived in the extra.
       	lvOnroad=(ListView)this.findViewById(R.id.frame_listview_onroad);
       	lvOnroad.setAdapter(lvOnroadAdapter);  
       	lvOnroad.setOnItemClickListener(new AdapterView.OnItemClickListener() {
  
 @Override
		public void onItemClick (AdapterView<?> parent, View view, int position, long id) { 
        		 Onroad onroad = null;
           		// The Onroad is read from a tag: from the row itself when it is a TextView,
           		// otherwise from the title TextView inside it.
           		if(view instanceof TextView)
           		{
           			onroad = (Onroad) view.getTag();
           		}
           		else{
           			TextView tv = (TextView)view.findViewById(R.id.onroad_listitem_title);
               		onroad = (Onroad) tv.getTag();
           		}
           		 
           		if(onroad!=null)
           		{
           			// getBillType must hold a decimal integer, because Integer.parseInt throws
           			// NumberFormatException for anything else and the click would end with that
           			// exception.
           			UIHelper.showOnroadRedirect(view.getContext(), onroad.getId(), Integer.parseInt(onroad.getBillType()), onroad.getBillState());
           		}
        		 
        	 }     
         });	
             
    } 
    
    /**
     * Back closes the page. Other keys get the default handling.
     */
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
   	 if(keyCode==KeyEvent.KEYCODE_BACK)
   	 {
   		 finish();
   		 return true;
   	 }
		return super.onKeyDown(keyCode, event);
   }
	   
}
