/*
 * Lets a logged-in user add a friend by mobile number, either typed in or picked from the phone's
 * contacts. A confirmed number is checked against a regex resource and the user's own mobile, then
 * looked up on a worker thread. A main-thread Handler gets the result: an unregistered number
 * opens an SMS invite, and a registered one goes to addFriend, which sends the friend request the
 * same way and opens the chat page. Contact picks come back in onActivityResult, which reads a
 * list from getPhoneContacts: the display name first, then the contact's mobile numbers.
 */
package com.raldevio.epz.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.PhoneLookup;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.raldevio.epz.AppContext;
import com.raldevio.epz.AppException;
import com.raldevio.epz.R;
import com.raldevio.epz.bean.User;
import com.raldevio.epz.common.StringUtils;
import com.raldevio.epz.common.UIHelper;
import com.raldevio.epz.widget.EpzDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AddFriend extends BaseActivity {
	private AppContext appContext;
	private Button btnBack;
	private Button btnConfirm;
	private Button btnContacts;
	private EditText telNoText;
	/**
	 * The logged-in user, set only when the login check passes; the confirm handler reads its
	 * mobile and chatid.
	 */
	private User user;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_friend);
		
		appContext = (AppContext) getApplication();		
		
		// When not logged in, only the login dialog is shown: initView is skipped, so no button
		// gets a listener and user stays null.
		if (!appContext.isLogin()) {
			UIHelper.showLoginDialog(AddFriend.this);
		} else {
			initView();
			
			user = appContext.getLoginInfo();
		}
	}
	
	private void initView() {
		telNoText = (EditText) findViewById(R.id.add_friend_telno);
		btnConfirm = (Button) findViewById(R.id.add_friend_btn_confirm);		
		//键入手机号后，点击“确定”按钮
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final String telStr = telNoText.getText().toString();
				boolean isTelNo = telStr.matches(getString(R.string.telno_regex));
				// The own-number check runs only after the regex passes, so an invalid entry
				// always gets the format warning.
				if (!isTelNo) 
					UIHelper.ToastMessage(AddFriend.this, R.string.add_friend_telno_warning);
				else if (telStr.equals(user.getMobile()))
					UIHelper.ToastMessage(AddFriend.this, "不能输入自己的手机号！");
				else {
					// Built inside onClick, so the Handler is bound to the main thread's Looper
					// and handleMessage may touch views and start activities.
					final Handler handler = new Handler() {
						@Override
						public void handleMessage(Message msg) {
							if (msg.what == 1) {
								JSONObject json = (JSONObject)msg.obj;
		
								try {
									// "err_code" is parsed with 0 as the fallback. Only 1 counts
									// as a registered user; any other value sends the SMS invite.
									int errcode = StringUtils.toInt(json.getString("err_code"), 0);
									//如果手机号对应的用户未注册，则发送消息，告诉对方加我为好友
									if (errcode != 1) {
										// The mms-sms type opens the SMS composer with the typed
										// number and invite text filled in, and the user sends it.
										Intent mIntent = new Intent(Intent.ACTION_VIEW);
										mIntent.putExtra("address", telStr);
										mIntent.putExtra("sms_body", getString(R.string.add_friend_message));
										mIntent.setType("vnd.android-dir/mms-sms");
										startActivity(mIntent);
									} else {
										//根据用户uid，添加好友
										addFriend(json.getString("uid"), user.getChatid());										
									}
								} catch (JSONException e) {
									// A missing key is only printed, so the user sees no message.
									e.printStackTrace();
								}
							} else if(msg.what == -1){
				    			((AppException)msg.obj).makeToast(AddFriend.this);
				    		}
						}
					};
					
					//根据输入的手机号请求后台用户信息
					new Thread() {
						public void run() {
							// Protocol shared with addFriend's handler: what 1 carries the
							// JSONObject, what -1 carries the AppException, which is shown as a
							// toast.
							Message msg = new Message();  
							try {  
								JSONObject json = appContext.getUserByTel(telStr);
								msg.what = 1;
								msg.obj = json;
							} catch (AppException e) {  
				    			e.printStackTrace();  
				    			msg.what = -1;  
				    			msg.obj = e;  
				    		}  
				    		handler.sendMessage(msg); 
						};
					}.start();
					
				}
			}
		});
		//点击“手机通讯录”按钮
		btnContacts = (Button) findViewById(R.id.add_friend_head_contacts);
		btnContacts.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Opens the contact picker; the chosen contact comes back to onActivityResult,
				// which does not check the request code 0.
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setType("vnd.android.cursor.dir/contact");
				startActivityForResult(intent, 0);
			}
		});		
		//点击“返回”按钮
		btnBack = (Button) findViewById(R.id.add_friend_head_back);
		btnBack.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	//加好友后，打开与该好友的聊天页
	protected void addFriend(final String uid, final String mchatid) {
		// The same what 1 / what -1 protocol as the lookup handler in initView.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					JSONObject json = (JSONObject)msg.obj;
					try {
						// An empty JSON object opens nothing. Otherwise its "id" and "nickName"
						// open the chat page with the new friend.
						if (json.length() > 0) {
							UIHelper.showChatDetail(AddFriend.this, json.getString("id"), json.getString("nickName"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if(msg.what == -1){
	    			((AppException)msg.obj).makeToast(AddFriend.this);
	    		}
			}
		};
		
		//加为好友请求
		new Thread() {
			public void run() {
				Message msg = new Message();  
				try { 
					// Sends the found user's uid together with the current user's chatid.
					JSONObject json = appContext.addFriend(uid, mchatid);
					msg.what = 1;
					msg.obj = json;
				} catch (AppException e) {  
	    			e.printStackTrace();  
	    			msg.what = -1;  
	    			msg.obj = e;  
	    		}  
	    		handler.sendMessage(msg); 
			};
		}.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// A cancelled pick is ignored and the field keeps its text.
		if(resultCode==RESULT_OK){
            Uri contactData = data.getData();
            // moveToFirst puts the cursor on the picked contact's row, which getPhoneContacts then
            // reads without moving.
            Cursor c = managedQuery(contactData, null, null, null, null);
            c.moveToFirst();
            // Index 0 is the name and the rest are mobiles. Two mobiles give size 3 and open the
            // chooser; one gives size 2 and fills it in; none gives size 1 and a toast with the
            // name.
            List<String> phoneNumber = getPhoneContacts(c);
            // Cleared first so a number from an earlier pick does not stay when this contact has
            // none.
            telNoText.setText("");
            if (phoneNumber.size() > 2)
            	//如果手机号个数超过1个，则弹出对话框，让用户自己选哪一个
            	showDialogForSelectTel(phoneNumber);
            else if (phoneNumber.size() == 2)
            	//如果手机号个数为1个，则直接显示在输入框中
            	telNoText.setText(phoneNumber.get(1));
            else if (phoneNumber.size() == 1)
            	//手机号个数为0，表示当前联系人没有可用的手机号
            	 UIHelper.ToastMessage(AddFriend.this, "联系人\"" + phoneNumber.get(0) + "\"没有可用的手机号");
            else
            	//联系人信息获取错误
            	UIHelper.ToastMessage(AddFriend.this, "联系人信息获取错误！");
		}
	}
	
	//弹出手机号选择对话框
	private void showDialogForSelectTel(List<String> phoneNumber) {
		EpzDialog.Builder builder = new EpzDialog.Builder(AddFriend.this);
		// The name at index 0 becomes the title and is then removed, so the list shows only
		// numbers. This changes the caller's list.
		builder.setTitle("\"" + phoneNumber.get(0) + "\"手机号");

		int width = this.getWindowManager().getDefaultDisplay().getWidth();
		int height = this.getWindowManager().getDefaultDisplay().getHeight();
		int i = StringUtils.adjustFontSize(width, height) + 4;
		phoneNumber.remove(0);
		View view = View.inflate(AddFriend.this, R.layout.add_friend_tel_list, null);		
		ListView lv = (ListView) view.findViewById(R.id.add_friend_tel_lv);
		lv.setAdapter(new TelAdapter(AddFriend.this, R.layout.add_friend_tel_listitem, phoneNumber));
		// Caps the list at five rows of height; more numbers scroll.
		setListViewHeightBasedOnChildren(lv, 5);
		
		builder.setContentView(view);
	
		final EpzDialog dialog = builder.create();
		dialog.show();
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Reads the number back from the row's TextView that TelAdapter filled.
				TextView tv = (TextView)arg1.findViewById(R.id.add_friend_tel_text);
				telNoText.setText(tv.getText().toString());
				dialog.dismiss();
			}			
		});
	}

	/** 
     * 设置ListView的高度 
     */  
    public void setListViewHeightBasedOnChildren(ListView listView, int maxLine) {  
        // 获取ListView对应的Adapter  
        ListAdapter listAdapter = listView.getAdapter();  
        // Sizes the list from the first row only: row height times min(count, maxLine), plus one
        // divider between each pair of rows. With 60px rows, 3 items, maxLine 5 and a 1px divider,
        // that is 3×60 + 2×1 = 182.
        if (listAdapter != null) {   
            int totalHeight = 0;  
            
            View listItem = listAdapter.getView(0, null, listView);  
            // Passing 0 for both specs means UNSPECIFIED, so the row measures at its natural size.
            listItem.measure(0, 0);  // 计算子项View 的宽高  
            
            if (listAdapter.getCount() <= maxLine)
            	maxLine = listAdapter.getCount();
            
            totalHeight += listItem.getMeasuredHeight() * maxLine;
  
            ViewGroup.LayoutParams params = listView.getLayoutParams();  
            params.height = totalHeight + listView.getDividerHeight() * (maxLine - 1);  
            //listView.getDividerHeight()获取子项间分隔符占用的高度  
            //params.height最后得到整个ListView完整显示需要的高度 
            ((ViewGroup.MarginLayoutParams) params).setMargins(10, 10, 10, 10); //设置边距
            
            listView.setLayoutParams(params);  
        }  
    }
	
	//根据联系人id，获取电话号码
	private List<String> getPhoneContacts(Cursor phoneCursor) {
		List<String> phoneResult = new ArrayList<String>();
		// Reads the name and id from the picked-contact cursor using PhoneLookup column names.
		String name = phoneCursor.getString(phoneCursor.getColumnIndex(PhoneLookup.DISPLAY_NAME));
		phoneResult.add(name);
		
        int idColumn = phoneCursor.getColumnIndex(PhoneLookup._ID); 
        String contactId = phoneCursor.getString(idColumn); 
        // Queries that contact's phone data rows by putting the contact id into the selection.
        Cursor phones = getContentResolver().query(Phone.CONTENT_URI, null, 
                Phone.CONTACT_ID + " = " + contactId, null, null); 
        
        int phoneColumn = phoneCursor.getColumnIndex(PhoneLookup.HAS_PHONE_NUMBER); 
        int phoneNum = phoneCursor.getInt(phoneColumn); 
        // When HAS_PHONE_NUMBER is 0 the rows are never read, and only the name is returned.
        if (phoneNum > 0) { 
            // 获得联系人的电话号码的cursor; 
            if (phones.moveToFirst()) 
            { 
            	for (; !phones.isAfterLast(); phones.moveToNext()) { 
                     int index = phones.getColumnIndex(Phone.NUMBER);
                     int typeindex = phones.getColumnIndex(Phone.TYPE);
                     int phone_type = phones.getInt(typeindex);
                     String phoneNumber = phones.getString(index);
                     // Only TYPE_MOBILE rows are kept, with all whitespace removed ("123 456"
                     // becomes "123456"). Home, work and other types are dropped.
                     switch(phone_type){
		                case Phone.TYPE_MOBILE:
		                	phoneResult.add(phoneNumber.replaceAll("\\s*", ""));
		                  break;
		                default:
		                	break;
                     }
                } 
            	// The early return closes the phones cursor here; every other path closes it
            	// below.
            	if(!phones.isClosed()) 
                { 
                	phones.close(); 
                } 
            	return phoneResult;
            } 
           
        } 
        if (phones != null) {
        	phones.close();
        }
        return phoneResult; 
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen and consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Inflates a new row for each position, ignoring convertView, and puts the number in
	 * add_friend_tel_text, where the item click listener reads it.
	 */
	public class TelAdapter extends ArrayAdapter<String> {
		private int resourceId;

		public TelAdapter(Context context,
				int textViewResourceId, List<String> objects) {
			super(context, textViewResourceId, objects);
			resourceId = textViewResourceId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			String tel = getItem(position);

			View view = LayoutInflater.from(getContext()).inflate(resourceId,
					null);

			TextView telText = (TextView) view.findViewById(R.id.add_friend_tel_text);			
			telText.setText(tel);
			
			return view;
		}
	}
}
