/*
 * Shows one freight line's details. onCreate reads the line id from the launching intent, wires
 * the views and listeners, then starts a background thread that fetches the line through
 * AppContext. That thread posts the outcome to a main-thread Handler, which fills the text views
 * and decides which contact buttons appear. The fetched Line is kept in a shared field that the
 * call, text, chat and favorite listeners read later, so those actions depend on a load having
 * finished. Call recording and favoriting also run on worker threads and report back through their
 * own Handlers, while headButtonSwitch swaps the header progress bar and refresh icon around each
 * request.
 */
package com.raldevio.epz.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.raldevio.epz.AppContext;
import com.raldevio.epz.AppException;
import com.raldevio.epz.R;
import com.raldevio.epz.bean.Line;
import com.raldevio.epz.bean.Result;
import com.raldevio.epz.common.StringUtils;
import com.raldevio.epz.common.UIHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchLineDetail extends BaseActivity {
	
	/**
	 * These serve both as header states for headButtonSwitch and as message codes. DATA_LOAD_ING
	 * also marks a successful load in the message sent to mHandler, while 0 and -1 mark a missing
	 * line and an exception.
	 */
	private static final int DATA_LOAD_ING = 1;
	private static final int DATA_LOAD_COMPLETE = 2;
	private static final int DATA_LOAD_FAIL = 3;

	private AppContext appContext;
	
	private FrameLayout mHeader;
	private Button mHome;
	private ImageView mRefresh;
	private TextView mHeadTitle;
	private ProgressBar mProgressbar;
	
	private TextView mTitle;
	private TextView mAge;
	private TextView mLightGoodsPrice;
	private TextView mHeavyGoodsPrice;
	private TextView mLowestPrice;
	private TextView mTransType;
	private TextView mLimit;
	private TextView mCompanyName;
	private TextView mLinkMan;
	private TextView mMobile;
	private ImageView imgViewCall;
	private ImageView imgViewText;
	private ImageView imgViewEval;
	private ImageView imgViewChat;
	private ImageView imgViewFavorite;

	private WebView mWebView;
	private LinearLayout mFooter;
	private GestureDetector gd;
	private Handler mHandler;
	
	//线路信息
	private Line lineDetail;
	//线路ID
	private int lineId;
	//是否全屏显示，默认显示导航栏
	private boolean isFullScreen;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_line_detail);
		
		appContext = (AppContext) getApplication();
		// initView must run first, because it sets lineId and the views that initData's request
		// and handler use.
		this.initView();
		this.initData();
	}
	
	private void initView(){
		// A missing extra gives 0, which is passed unchanged to the fetch.
		lineId = getIntent().getIntExtra("line_id", 0);

		mHeader = (FrameLayout) this.findViewById(R.id.search_line_detail_header);
		mHome = (Button) this.findViewById(R.id.search_line_detail_home);
		mRefresh = (ImageView) this.findViewById(R.id.search_line_detail_refresh);
		mHeadTitle = (TextView) this.findViewById(R.id.search_line_detail_head_title);
		mProgressbar = (ProgressBar) this.findViewById(R.id.search_line_detail_head_progress);

		mTitle = (TextView) this.findViewById(R.id.search_line_detail_title);
		mAge = (TextView) this.findViewById(R.id.search_line_detail_age);
		mLightGoodsPrice = (TextView) this.findViewById(R.id.search_line_detail_lightGoodsPrice);
		mHeavyGoodsPrice = (TextView) this.findViewById(R.id.search_line_detail_heavyGoodsPrice);
		mLowestPrice = (TextView) this.findViewById(R.id.search_line_detail_lowestPrice);
		mTransType = (TextView) this.findViewById(R.id.search_line_detail_transType);
		mLimit = (TextView) this.findViewById(R.id.search_line_detail_limit);
		mCompanyName = (TextView) this.findViewById(R.id.search_line_detail_companyName);
		mLinkMan = (TextView) this.findViewById(R.id.search_line_detail_linkMan);
		mMobile = (TextView) this.findViewById(R.id.search_line_detail_mobile);

		mHome.setOnClickListener(homeClickListener);
		mRefresh.setOnClickListener(refreshClickListener);
		
		imgViewCall = (ImageView) this.findViewById(R.id.search_line_detail_call);
		imgViewText = (ImageView) this.findViewById(R.id.search_line_detail_text);
		imgViewEval = (ImageView) this.findViewById(R.id.search_line_detail_eval);
		imgViewChat = (ImageView) this.findViewById(R.id.search_line_detail_chat);
		imgViewFavorite = (ImageView) this.findViewById(R.id.search_line_detail_favorite);

		imgViewCall.setOnClickListener(CallClickListener);
		imgViewText.setOnClickListener(TextClickListener);
		imgViewChat.setOnClickListener(ChatClickListener);
		imgViewFavorite.setOnClickListener(favoriteClickListener);
		
	}

	private void initData(){
		// The Handler is built on the main thread, since initData is called from onCreate, so
		// handleMessage runs there and may touch views. The worker posts what 1 on success, 0 when
		// no line with a positive id came back, and -1 with the AppException.
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(msg.what == DATA_LOAD_ING){
					headButtonSwitch(DATA_LOAD_COMPLETE);
					
					// The worker assigned lineDetail before sending this message, and it only
					// sends code 1 for a non-null line, so it is set here.
					String strTitle = lineDetail.getDeparture() + "—" + lineDetail.getArrival();
					mTitle.setText(strTitle);
					mAge.setText(lineDetail.getAge() + lineDetail.getAgeUnit());
					// A price arriving as the text "null" (in any case) is shown as negotiable.
					// Otherwise a unit is appended: per cubic metre for light goods, per ton for
					// heavy goods, or plain yuan for the minimum.
					mLightGoodsPrice.setText(lineDetail.getLightGoodsPrice().equalsIgnoreCase("null") ? "面议" : lineDetail.getLightGoodsPrice() + "元/立方");
					mHeavyGoodsPrice.setText(lineDetail.getHeavyGoodsPrice().equalsIgnoreCase("null") ? "面议" : lineDetail.getHeavyGoodsPrice() + "元/吨");
					mLowestPrice.setText(lineDetail.getLowestPrice().equalsIgnoreCase("null") ? "面议" : lineDetail.getLowestPrice() + "元");
					mTransType.setText(lineDetail.getTransType());
					mLimit.setText(lineDetail.getLimit());
					mCompanyName.setText(lineDetail.getCompanyName());
					mLinkMan.setText(lineDetail.getLinkMan());
					String mobile = lineDetail.getMobilePhone();
					String mobileDisplay = mobile;
					// Only the displayed copy is masked, so the full number in mobile stays
					// available for validation and dialing. With 11 characters, 13812345678
					// becomes 1381****678; longer strings keep everything from index 8 on.
					if(!StringUtils.isNullOrEmpty(mobileDisplay)){
						//仅保留前4位与后3位
						if(mobileDisplay.length() >= 11)
							mobileDisplay = mobileDisplay.substring(0, 4) + "****" + mobileDisplay.substring(8, mobileDisplay.length());
					}
					mMobile.setText(mobileDisplay);
					// Call is shown for a landline or mobile pattern, text only for a mobile
					// pattern. Neither button is hidden again here, so a refresh can only add
					// buttons.
					if(!StringUtils.isNullOrEmpty(mobile)){
						if(validatePhone(mobile) || validateMobile(mobile))
							imgViewCall.setVisibility(View.VISIBLE);
						if(validateMobile(mobile))
							imgViewText.setVisibility(View.VISIBLE);
					}
					// A publisher id of "0" hides chat; any other id shows it.
					if(lineDetail.getPublishManId().equalsIgnoreCase("0"))
						imgViewChat.setVisibility(View.GONE);
					else
						imgViewChat.setVisibility(View.VISIBLE);

				}
				else if(msg.what == 0){
					headButtonSwitch(DATA_LOAD_FAIL);
					UIHelper.ToastMessage(SearchLineDetail.this, R.string.msg_load_is_null);
				}
				else if(msg.what == -1 && msg.obj != null){
					headButtonSwitch(DATA_LOAD_FAIL);
					((AppException)msg.obj).makeToast(SearchLineDetail.this);
				}
			}
		};

		this.initData(lineId, true);
	}
	
	private void initData(final int lineId, final boolean isRefresh){
		// The spinner is shown before the thread starts, and each outcome the handler receives
		// switches it back to the refresh icon.
		headButtonSwitch(DATA_LOAD_ING);
		new Thread(){
			public void run() {
				Message msg = new Message();
				try {
					// This runs on the worker thread, and the result goes into the shared field
					// that the handler and the click listeners read.
					lineDetail = appContext.getLine(lineId, true);
					msg.what = (lineDetail != null && lineDetail.getId() > 0) ? DATA_LOAD_ING : 0;
					msg.obj = (lineDetail != null) ? lineDetail.getNotice() : null;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				mHandler.sendMessage(msg);
			}
		}.start();
	}

    /**
     * Uses matches(), so the whole string must fit the pattern, not just part of it. Callers check
     * that the number is non-empty before calling.
     */
    public static Boolean regex(String regexStr, String str)
    {
        
        Pattern regex = Pattern.compile(regexStr);
        Matcher matcher = regex.matcher(str);

        return matcher.matches();
    }

    /**判断手机格式是否正确 */
    public static Boolean validateMobile(String mobile) {

        // Accepts only digit strings made of one or more 3-digit groups followed by 4-digit
        // groups. An 11-digit number such as 13812345678 matches, while 12 or 13 digits, spaces or
        // dashes do not.
        String regexStr = "([0-9]{3})+([0-9]{4})+([0-9]{4})+";

        return regex(regexStr, mobile);
    }
    
	/**判断固定格式是否正确 */
    public static Boolean validatePhone(String phone) {
        //匹配电话号码 ，包括小灵通，手机号码均可。
        String regexStr = "((\\d{11})|^((\\d{7,8})|(\\d{4}|\\d{3})-(\\d{7,8})|(\\d{4}|\\d{3})-(\\d{7,8})-(\\d{4}|\\d{3}|\\d{2}|\\d{1})|(\\d{7,8})-(\\d{4}|\\d{3}|\\d{2}|\\d{1}))$)";

        // Matches 11 bare digits, or a 7 or 8 digit local number, or a 3 or 4 digit area code with
        // a dash and 7 or 8 digits. Either of the last two forms may end with a dash and a 1 to 4
        // digit extension, so 010-12345678 and 12345678-123 both pass.
        return regex(regexStr, phone);

    }

	/**
	 * Loading shows the spinner and hides refresh. Complete and fail look identical, since both
	 * restore refresh so the user can retry.
	 */
	private void headButtonSwitch(int index){
		switch (index) {
		case DATA_LOAD_ING:
			mProgressbar.setVisibility(View.VISIBLE);
			mRefresh.setVisibility(View.GONE);
			break;
		case DATA_LOAD_COMPLETE:
			mProgressbar.setVisibility(View.GONE);
			mRefresh.setVisibility(View.VISIBLE);
			break;
		case DATA_LOAD_FAIL:
			mProgressbar.setVisibility(View.GONE);
			mRefresh.setVisibility(View.VISIBLE);
			break;
		}
	}
	
	private View.OnClickListener homeClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			finish();
		}
	};
	private View.OnClickListener refreshClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Re-runs the fetch with the current lineId, and the result is delivered to the
			// handler built in initData.
			initData(lineId, true);
		}
	};	
	private View.OnClickListener CallClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			
			//拨打电话
			final Handler handler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					String mobile = (lineDetail != null) ? lineDetail.getMobilePhone() : "";
					// Nothing happens when there is no number. ACTION_CALL dials directly without
					// a confirmation screen, and any exception from starting it only shows a
					// toast.
					if (mobile.length() != 0) {
						try {
	                        //快捷拨号，直接拨出电话
	                        Intent myIntentDial = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+mobile));
							startActivity(myIntentDial);
						} catch (Exception e) {
							UIHelper.ToastMessage(SearchLineDetail.this, "您的机型暂不支持手机短信功能！");
						}
					}

				}
			};
			//记录拨号操作后再拨打电话
			new Thread() {
				public void run() {
					// The message carries no data; it only signals that recording has finished.
					Message msg = new Message();
					
					try {
						AppContext ac = (AppContext) getApplication();
						// The dial is logged with an "L" prefix ahead of the number. An
						// AppException here is only printed, so the call still proceeds when
						// logging fails.
						ac.recordCallButton("L" + (lineDetail != null ? lineDetail.getMobilePhone() : ""));
					} catch (AppException e) {
						e.printStackTrace();
					}

					handler.sendMessage(msg);
				}
			}.start();
			
		}
	};	
	private View.OnClickListener TextClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			String mobile = (lineDetail != null) ? lineDetail.getMobilePhone() : "";
			// 发送短信
			if (mobile.length() > 0) {
				try {
					Uri smsToUri = Uri.parse("smsto:" + mobile);
					Intent mIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
					
					String message = "我对您的车源\"" + lineDetail.getDeparture() + "—" + lineDetail.getArrival() + "\"感兴趣，请尽快与我联系！（示例物流平台www.freight-board.example网友）";
					mIntent.putExtra("sms_body", message);
					startActivity(mIntent);
				} catch (Exception e) {
					UIHelper.ToastMessage(SearchLineDetail.this, "您的机型暂不支持手机短信功能！");
				}
			}

		}
	};
	private View.OnClickListener ChatClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Departure and arrival are joined without a separator for the chat context, and the
			// line id is passed as the last argument.
			String lineInfo = String.valueOf(lineDetail.getDeparture()) + String.valueOf(lineDetail.getArrival());
			String senderId = String.valueOf(lineDetail.getId());
			UIHelper.showChat(SearchLineDetail.this
						,lineDetail.getSenderChatId()
						,lineDetail.getAuthor()
						,lineDetail.getUrl()
						,lineInfo
						,senderId);
		}
	};	
	private View.OnClickListener favoriteClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Without a loaded line there is no id to save, so the click is ignored.
			if (lineDetail == null)
				return;
			headButtonSwitch(DATA_LOAD_ING);
			addFavorite(String.valueOf(lineDetail.getId()), "10033-30");
		}
	};

	private void addFavorite(final String infoId, final String infoType) {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// what 1 carries the Result, and only then is its message toasted. what 0 carries
				// the error text and -1 carries the AppException; both restore the header through
				// the fail state.
				if (msg.what == 1) {
					headButtonSwitch(DATA_LOAD_COMPLETE);
					Result res = (Result) msg.obj;
					if (res.OK()) {
						UIHelper.ToastMessage(SearchLineDetail.this, res.getErrorMessage());
					}
				} else if (msg.what == 0) {
					headButtonSwitch(DATA_LOAD_FAIL);
					UIHelper.ToastMessage(SearchLineDetail.this, msg.obj.toString());
				} else if (msg.what == -1) {
					headButtonSwitch(DATA_LOAD_FAIL);
					((AppException) msg.obj).makeToast(SearchLineDetail.this);
				}
			}
		};

		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					AppContext ac = (AppContext) getApplication();
					Result res = ac.addFavorite(infoId, infoType);

					if (res.OK()) {
						msg.what = 1;
						msg.obj = res;
					} else {
						msg.what = 0;
						msg.obj = res.getErrorMessage();
					}
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	
	}
	
	private void regOnDoubleEvent(){  	
    	// Each double tap toggles fullscreen. Entering sets FLAG_FULLSCREEN and
    	// FLAG_LAYOUT_NO_LIMITS and hides the header and footer; leaving clears both flags and
    	// shows them again. Returning true consumes the tap.
    	gd = new GestureDetector(this, new GestureDetector. SimpleOnGestureListener(){  
    		@Override  
    		public boolean onDoubleTap(MotionEvent e) {  
    			//切换状态
    			isFullScreen =!isFullScreen;
    			
    			if (!isFullScreen) {  
       				WindowManager.LayoutParams params = getWindow().getAttributes();    				
    				params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);    				
    				getWindow().setAttributes(params);    				
    				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    				
    				mHeader.setVisibility(View.VISIBLE);
    				mFooter.setVisibility(View.VISIBLE);
    			} else {    				
    				WindowManager.LayoutParams params = getWindow().getAttributes();    				
    				params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;    				
    				getWindow().setAttributes(params);    				
    				getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

    				mHeader.setVisibility(View.GONE);
    				mFooter.setVisibility(View.GONE);
    			}
				return true;  
			}  
   		});  
    }
}
