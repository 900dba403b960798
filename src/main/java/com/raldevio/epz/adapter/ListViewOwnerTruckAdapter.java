/*
 * Binds a list of TmsTruck records to ListView rows, reusing inflated rows through a ListItemView
 * holder stored in each row's tag. Each row shows contact, plate, length, load and type. Its call,
 * edit and onroad buttons carry the row's TmsTruck in their tag, so one shared listener per button
 * can read it: call dials the number, edit opens the publish screen, and onroad loads the truck's
 * in-transit bills on a worker thread and hands them to a Handler for navigation. The location
 * badge depends on getLocationStatus. Tapping it may run locationRequest, which on success changes
 * the shared TmsTruck in place and calls notifyDataSetChanged, so getView redraws the row with the
 * new status.
 */
package com.raldevio.epz.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldevio.epz.AppContext;
import com.raldevio.epz.AppException;
import com.raldevio.epz.R;
import com.raldevio.epz.bean.Onroad;
import com.raldevio.epz.bean.OnroadList;
import com.raldevio.epz.bean.Result;
import com.raldevio.epz.bean.TmsTruck;
import com.raldevio.epz.common.StringUtils;
import com.raldevio.epz.common.UIHelper;
import com.raldevio.epz.ui.OwnerTruckPushOnroadList;
import com.raldevio.epz.ui.PoiSearch;
import com.raldevio.epz.ui.PublishNewTruckActivity;

import java.util.List;

public class ListViewOwnerTruckAdapter extends BaseAdapter{
	private LayoutInflater listContainer;//视图容器
	private int itemViewResource;
	private Context context;
	/**
	 * The caller's list is held by reference, so rows reflect its current contents whenever the
	 * list view asks the adapter again.
	 */
	private List<TmsTruck> listItems;
	
	public ListViewOwnerTruckAdapter(Context context, List<TmsTruck> data,
			int resource) {
		this.context = context;           
		this.listContainer = LayoutInflater.from(context);	//创建视图容器并设置上下文
		this.itemViewResource = resource;
		listItems = data;
	}
	
	//自定义控件集合  
    public static class ListItemView{			  	
		/**
		 * Views are looked up once per inflated row and reused for every truck later bound to that
		 * row.
		 */
		private TextView tv_contactName;
		private TextView tv_contactMobile;
		private TextView tv_truckNo;
		private TextView tv_truckLength;
		private TextView tv_truckWeight;
		private TextView tv_truckType;
		private TextView tv_ownerType;
		private TextView tv_onroad;
		
		private TextView tv_currentAddress;
		
		private LinearLayout ll_requiredAdd;
		private LinearLayout ll_contact;
		private LinearLayout ll_currentAddress;

		private Button btn_call;
		private Button btn_onroad;
		private Button btn_edit;
		
		private TextView tv_requiredAdd_status;
    }

	@Override
	public int getCount() {
		// The list size is the row count, so listItems must be non-null before the list view first
		// asks for it.
		return  listItems.size();
	}

	@Override
	public Object getItem(int arg0) {
		// No row object is exposed here; listeners read the truck from view tags instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	
	/**
	 * Linear scan that stops at the first match, for example 3 in {1, 3, 5} gives true, and an
	 * empty array gives false.
	 */
	public boolean inNumbers(int num,int[] iArray){
		boolean flag = false;
		for (int i : iArray) {
			if(num == i){
				flag = true;
				break;
			}
		}
		
		return flag;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		//自定义视图
		ListItemView  listItemView = null;
		// A row is inflated only when the list view has no recycled one to offer, and the holder
		// is kept in its tag for later reuse.
		if(convertView == null){	
			convertView = listContainer.inflate(this.itemViewResource, null);
			listItemView = new ListItemView();

			listItemView.tv_contactName = (TextView)convertView.findViewById(R.id.owner_truck_listitem_contactName);
			listItemView.tv_contactMobile = (TextView)convertView.findViewById(R.id.owner_truck_listitem_contactMobile);
			listItemView.ll_contact = (LinearLayout)convertView.findViewById(R.id.owner_truck_listitem_contact_ll);
			listItemView.tv_truckNo = (TextView)convertView.findViewById(R.id.owner_truck_listitem_truckNo);
			listItemView.tv_truckLength = (TextView)convertView.findViewById(R.id.owner_truck_listitem_truckLength);
			listItemView.tv_truckWeight = (TextView)convertView.findViewById(R.id.owner_truck_listitem_truckWeight);
			listItemView.tv_truckType = (TextView)convertView.findViewById(R.id.owner_truck_listitem_truckType);
			listItemView.btn_call = (Button)convertView.findViewById(R.id.owner_truck_listitem_call);
			listItemView.btn_onroad = (Button)convertView.findViewById(R.id.owner_truck_listitem_onroadNo);
			listItemView.btn_edit = (Button)convertView.findViewById(R.id.owner_truck_listitem_edit);
			listItemView.tv_onroad = (TextView)convertView.findViewById(R.id.owner_truck_listitem_onroad);
			listItemView.tv_ownerType = (TextView)convertView.findViewById(R.id.owner_truck_listitem_type);
			
			listItemView.ll_currentAddress = (LinearLayout)convertView.findViewById(R.id.owner_truck_listitem_currentAddress_ll);
			listItemView.tv_currentAddress = (TextView)convertView.findViewById(R.id.owner_truck_listitem_currentAddress);
			
			listItemView.ll_requiredAdd = (LinearLayout)convertView.findViewById(R.id.owner_truck_required_add);
			listItemView.tv_requiredAdd_status = (TextView)convertView.findViewById(R.id.owner_truck_required_add_2);

			convertView.setTag(listItemView);
		}else{
			// A recycled row still shows the previous truck, so every field below must be set or
			// cleared on each call.
			listItemView = (ListItemView) convertView.getTag();
		}
		final TmsTruck mTmsTruck = listItems.get(position);		
		//联系人姓名、电话
		listItemView.tv_contactName.setText(mTmsTruck.getLinkMan());
		listItemView.tv_contactName.setTag(mTmsTruck);
		
		
		listItemView.tv_contactMobile.setText(mTmsTruck.getMobilePhone());

		//车牌
		listItemView.tv_truckNo.setText(mTmsTruck.getTruckNo());
		//车长 如果为空就不显示
		if(!StringUtils.isNullOrEmpty(mTmsTruck.getTruckLength())){
			// For example a length of "12.5" is shown as "12.5米".
			listItemView.tv_truckLength.setText(mTmsTruck.getTruckLength() + "米");
			listItemView.tv_truckLength.setVisibility(View.VISIBLE);
		}else{
			// Clearing the text as well as hiding it keeps a recycled row from showing the
			// previous truck's length.
			listItemView.tv_truckLength.setText("");
			listItemView.tv_truckLength.setVisibility(View.GONE);
		}
		
		//如果载重为空就不显示
		if(!StringUtils.isNullOrEmpty(mTmsTruck.getWeight())){
			listItemView.tv_truckWeight.setText(mTmsTruck.getWeight() + "吨");
			listItemView.tv_truckWeight.setVisibility(View.VISIBLE);
		}else{
			listItemView.tv_truckWeight.setText("");
			listItemView.tv_truckWeight.setVisibility(View.GONE);
		}
		listItemView.tv_truckType.setText(mTmsTruck.getTruckTypeName());
		// Only null is checked here, so an empty type name still shows "车辆" alone.
		if(mTmsTruck.getGoodsTypeName()!=null){
			listItemView.tv_ownerType.setText(mTmsTruck.getGoodsTypeName() + "车辆");
		}else{
			listItemView.tv_ownerType.setText("");
		}
		
		//联系人
		if(!StringUtils.isNullOrEmpty(listItemView.tv_contactMobile.getText().toString())){
			listItemView.btn_call.setTag(mTmsTruck);
			listItemView.btn_call.setOnClickListener(mobileOnClickListener);
		}else{
			//复用的视图不能保留上一条车辆的拨号
			listItemView.btn_call.setTag(null);
			listItemView.btn_call.setOnClickListener(null);
		}
        
		//在途跟踪---最新运单详细
		listItemView.btn_onroad.setTag(mTmsTruck);
		listItemView.btn_onroad.setOnClickListener(onroadOnClickListener);
		
		listItemView.btn_edit.setTag(mTmsTruck);
		listItemView.btn_edit.setOnClickListener(editOnClickListener);
		
		// The onroad label is hidden for every row.
		listItemView.tv_onroad.setVisibility(View.GONE);

		//定位
		if(mTmsTruck.getLocationSource()==2){
			listItemView.tv_requiredAdd_status.setTextColor(context.getResources().getColor(R.color.truck_location_basStation));
		}else{
			listItemView.tv_requiredAdd_status.setTextColor(context.getResources().getColor(R.color.truck_location_android));
		}
		
		// Status 0 offers a request, 1 is waiting, 2 is located, 3 is refused, and any other value
		// means location is impossible. Each case installs a new listener, because a recycled row
		// would otherwise keep the previous truck's behaviour.
		switch(mTmsTruck.getLocationStatus()){
		case 0://请求定位
			listItemView.tv_requiredAdd_status.setText("请求\n定位");
			
			listItemView.ll_currentAddress.setVisibility(View.GONE);
			// The truck goes in the tag because the listener reads it from the clicked view, not
			// from this call.
			listItemView.ll_requiredAdd.setTag(mTmsTruck);
			listItemView.ll_requiredAdd.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					final TmsTruck tt = (TmsTruck) v.getTag();
					
					UIHelper.ToastMessage(context, "定位请求已发送，等待对方接受，时长不定，您可以电话催促。", 2000);
					// The toast is shown before the server answers, and locationRequest reports
					// the real outcome with a second toast.
					locationRequest(tt.getMemberId(), tt);
				}
				
			});
			break;
		case 1://等待回复（需要等待对方回复是否接受定位）
			
			listItemView.tv_requiredAdd_status.setText("等待\n答复");
			
			listItemView.ll_currentAddress.setVisibility(View.GONE);
			listItemView.ll_requiredAdd.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					UIHelper.ToastMessage(context, "定位请求已发送，等待对方接受，时长不定，您可以电话催促。", 2000);
				}
				
			});
			break;
		case 2://已定位
			
			listItemView.tv_requiredAdd_status.setText("已\n定位");
			
			// Only a located truck shows its address row; every other case hides it.
			listItemView.tv_currentAddress.setText(mTmsTruck.getCurrentAddress());
			listItemView.ll_currentAddress.setVisibility(View.VISIBLE);
			listItemView.ll_requiredAdd.setTag(mTmsTruck);
			listItemView.ll_requiredAdd.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					final TmsTruck tt = (TmsTruck) v.getTag();
					
					// The truck is passed whole as a serializable extra under "tmsTruck", with
					// "mutiple" set to false.
					Intent intent = new Intent(context,PoiSearch.class);
					intent.putExtra("mutiple", false);
					Bundle mBundle = new Bundle();
					mBundle.putSerializable("tmsTruck", tt);
					intent.putExtras(mBundle);
					context.startActivity(intent);
				}
				
			});
        	break;
		case 3://拒绝请求
			listItemView.tv_requiredAdd_status.setText("拒绝\n定位");
			listItemView.ll_currentAddress.setVisibility(View.GONE);
			listItemView.ll_requiredAdd.setTag(mTmsTruck);
			listItemView.ll_requiredAdd.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					final TmsTruck tt = (TmsTruck) v.getTag();
					
					UIHelper.ToastMessage(context, "该用户拒绝定位，您可电话联系其接受您的定位请求。已重新发送定位请求。！", 2000);
					locationRequest(tt.getMemberId(), tt);
				}
				
			});
			break;
		default://无法定位
			listItemView.tv_requiredAdd_status.setText("无法\n定位");
			// Red replaces whichever colour was chosen from the location source above.
			listItemView.tv_requiredAdd_status.setTextColor(Color.RED);
			listItemView.ll_currentAddress.setVisibility(View.GONE);
			listItemView.ll_requiredAdd.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					UIHelper.ToastMessage(context, "该用户无法定位，您可以联系客服。", 2000);
				}
				
			});
        	break;
		}
		
		return convertView;
	}
    
	//编辑按钮
    private View.OnClickListener editOnClickListener = new View.OnClickListener() {  
        public void onClick(View v) { 

        	 // The truck was attached to this button in getView.
        	 TmsTruck tmsTruck = (TmsTruck)v.getTag();
        	
        	try{
        		Intent intent = new Intent(context, PublishNewTruckActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putSerializable("truckDetail", tmsTruck);
				intent.putExtras(mBundle);
				intent.putExtra("isBackToMyPublish", true);
				context.startActivity(intent);
			}catch(Exception e){}
        }  
    }; 
    
    //电话按钮
    private View.OnClickListener mobileOnClickListener = new View.OnClickListener() {  
        public void onClick(View v) { 

        	 TmsTruck tmsTruck = (TmsTruck)v.getTag();
        	
        	try{
        		// ACTION_CALL places the call directly rather than opening the dialer, so the app
        		// needs the CALL_PHONE permission.
        		Intent intent = new Intent("android.intent.action.CALL",Uri.parse("tel:"+tmsTruck.getMobilePhone()));//用intent启动拨打电话   
           	 	context.startActivity(intent);
			}catch(Exception e){}
        }  
    }; 
    

	public void doSomeThing() {
	}
	
	//在途按钮
    private View.OnClickListener onroadOnClickListener = new View.OnClickListener() {
    	
        public void onClick(View v) { 

            final TmsTruck tmsTruck = (TmsTruck)v.getTag();
            
            // The local flag is checked first, so a truck without in-transit load gets a toast and
            // no network request.
            if(tmsTruck.getOnroadLoad()==false){
            	UIHelper.ToastMessage(context, "该车辆没有在途运单！");
            	return;
            }
     
            // Created inside onClick on the UI thread, so handleMessage runs there and may start
            // activities and show toasts.
            final Handler onroadHandler = new Handler(){
    	        public void handleMessage(Message msg) {
	        		// msg.what is the bill count from the worker thread, or -1 on failure: 1 opens
	        		// that bill, 2 or more open the list screen, 0 shows a toast.
	        		if(msg.what == 1) {
    	        		OnroadList onroadList = (OnroadList)msg.obj;
    	        		//直接跳转到唯一的onroad详细界面
        	        	Onroad onroadDetail = onroadList.getOnroadlist().get(0);
        	        	// getBillType must hold an integer string, or parseInt throws here on the
        	        	// UI thread.
        	        	UIHelper.showOnroadRedirect(context, onroadDetail.getId(), Integer.parseInt(onroadDetail.getBillType()), onroadDetail.getBillState());
        	        }
	        		else if(msg.what>1)
        	        {
        	        	//跳转到运单列表界面
	        			OnroadList onroadList = (OnroadList)msg.obj;
	    	        	Intent intent = new Intent(context,OwnerTruckPushOnroadList.class);
	    	        	Bundle mBundle = new Bundle();
        	    		mBundle.putSerializable("onroad_list", onroadList);
        	    		intent.putExtras(mBundle);
	    	        	context.startActivity(intent);
        	        }
        	        else 
        	        {
        	        	if(msg.what ==0){//没有运单
        	        		UIHelper.ToastMessage(context, "该车辆没有在途运单！");
        	        	}else if(msg.what == -1) {
	        	        	((AppException)msg.obj).makeToast(context);
        	        	}
        	        }
    	        }
            };
            new Thread() {
    	    	public void run() {
    	        	Message msg = new Message();
    	        	try {
    	        		// The adapter must be built with an Activity context, otherwise this cast
    	        		// throws, and that exception is not an AppException so this catch does not
    	        		// handle it.
    	        		AppContext ac = (AppContext)((Activity)context).getApplication();
    	    			OnroadList onroadList = ac.getOwnerTruckOnroadList(tmsTruck.getId());
    	    			// For example three bills give what = 3, and the handler then opens the
    	    			// list screen.
    	    			msg.what = onroadList.getOnroadCount();//告知Handler当前有多少条在途运单 
    	    			msg.obj = onroadList;
    	        	} catch (AppException e) {
    	        		e.printStackTrace();
    	        		msg.what = -1;
    	        		msg.obj = e;
    	        	}
    	        	onroadHandler.sendMessage(msg);
    	    	}
            }.start();
        }  
    }; 
    
	
	/*
	 * 定位请求
	 */
	private void locationRequest(final int memberId,final TmsTruck tmsTruck){
    	
        // Result codes are 1 sent, 0 failed with the server message, 2 already accepted and -1
        // an exception or a refusal with its message; other codes are ignored. Success changes the shared TmsTruck in place and
        // redraws, so the row shows the new status without a reload.
        final Handler mHandler = new Handler(){
	        public void handleMessage(Message msg) {
	        	
	        	if(msg.what == 1) {							

		        	UIHelper.ToastMessage(context, "请求发送成功！");
		        	//设置tmstruck
		        	tmsTruck.setLocationStatus(1);
		        	
		        	//更新状态
		        	ListViewOwnerTruckAdapter.this.notifyDataSetChanged();
		        } else if(msg.what == 0) {
		        	UIHelper.ToastMessage(context, "请求发送失败" + msg.obj);
		        } else if(msg.what == 2) {
		        	UIHelper.ToastMessage(context, "已接受请求！请刷新列表查看定位信息！");
		        	// Only the status is changed locally; the address is not fetched here, which
		        	// is why the toast asks for a list refresh.
		        	tmsTruck.setLocationStatus(2);
		        	ListViewOwnerTruckAdapter.this.notifyDataSetChanged();
		        }
		        else if(msg.what == -1) {
		        	// The worker catches every Exception, so -1 may carry a non-AppException,
		        	// which is then shown through its string form.
		        	if(msg.obj instanceof AppException)
		        		((AppException)msg.obj).makeToast(context);
		        	else
		        		UIHelper.ToastMessage(context, "请求发送失败" + msg.obj);
		        }
	        }
        };
        
        new Thread() {
        	public void run() {
	        	Message msg = new Message();
	        	try {
		        	// As in the onroad worker, the context must be an Activity for this cast to
		        	// work.
		        	AppContext ac = (AppContext)((Activity)context).getApplication();
		        	Result res = ac.locationRequest(memberId);
		        	// The server's error code becomes msg.what, and the handler above acts only on
		        	// 1, 0, 2 and -1.
		        	msg.what = res.getErrorCode();
		        	msg.obj = res.getErrorMessage();
	        	} catch (Exception e) {
	        		e.printStackTrace();
	        		msg.what = -1;
	        		msg.obj = e;
	        	}
	        	mHandler.sendMessage(msg);
        	}
        }
        .start();
	}

	
}
