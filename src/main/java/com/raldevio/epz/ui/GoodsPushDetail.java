/*
 * Shows the details of one goods-request posting, chosen by the "goods_id" intent extra, with
 * buttons to call, text, chat with and favourite the publisher. onCreate binds the views and then
 * calls initData, which makes a main-thread Handler and starts a worker thread; the worker fetches
 * the Goods through AppContext.getGoodsPush and posts a code (1 found, 0 empty, -1 exception). The
 * handler turns that code into text fields, contact-button visibility and a thumbnail strip.
 * goodsDetail is written by the worker and read by the handler and the click listeners, which
 * return early while it is null. headButtonSwitch swaps the progress bar and the refresh button
 * around each fetch and each favourite request.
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

import com.lidroid.xutils.BitmapUtils;
import com.raldevio.epz.AppContext;
import com.raldevio.epz.AppException;
import com.raldevio.epz.R;
import com.raldevio.epz.bean.Goods;
import com.raldevio.epz.bean.Result;
import com.raldevio.epz.common.StringUtils;
import com.raldevio.epz.common.UIHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** 
 * 求货信息详情 
 */  
public class GoodsPushDetail extends BaseActivity {
	
	/**
	 * Load states for headButtonSwitch; they are separate from the 1/0/-1 codes that the worker
	 * threads put in Message.what.
	 */
	private static final int DATA_LOAD_ING = 1; 
	private static final int DATA_LOAD_COMPLETE = 2;
	private static final int DATA_LOAD_FAIL = 3;
	
	private FrameLayout mHeader;
	private Button mHome;
	private ImageView mRefresh;
	private TextView mHeadTitle;
	private ImageView imgViewCall; //拨打电话
	private ImageView imgViewText; //发送免费短信
	private ImageView imgViewEval;//相互评价
	private ImageView imgViewChat; //在线聊天
	private ProgressBar mProgressbar;
	
	//行情基本信息
	private TextView mTitle;
    private TextView mCdesc;
    private TextView mCategory;
    private TextView mPackageSize;//箱型箱量
    private TextView mRemark;
    private TextView mDate;
    private TextView mLinkMan;
    private TextView mMobile;
	
	/**
	 * Created in initData before the first fetch starts, so the worker's sendMessage has a target;
	 * the refresh button can reach it only after onCreate has returned.
	 */
	private Handler mHandler;
	private int goodsId;
	/**
	 * Set by the worker thread and read on the main thread by the handler and the click listeners.
	 */
	private Goods goodsDetail;
	
	private LinearLayout mFooter;
	private WebView mWebView;
	
	private boolean isFullScreen;
	private GestureDetector gd;
	private LinearLayout llPictures;
	private LinearLayout llPicture;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_push_detail);
		initView();
		initData();	
	}
	
	private void initView(){
		// Falls back to 0 when the extra is absent; the value is passed unchanged to every fetch.
		goodsId = getIntent().getIntExtra("goods_id", 0);
		mHeader = (FrameLayout) findViewById(R.id.goods_push_detail_header);
		mHome = (Button) findViewById(R.id.goods_push_detail_home);
		mRefresh = (ImageView) findViewById(R.id.goods_push_detail_refresh);
		mHeadTitle = (TextView)findViewById(R.id.goods_push_detail_head_title);
		mProgressbar = (ProgressBar) findViewById(R.id.goods_push_detail_head_progress);
		
		mTitle = (TextView) findViewById(R.id.goods_push_detail_title);
        mCdesc = (TextView) findViewById(R.id.goods_push_detail_cdesc);
        mCategory = (TextView) findViewById(R.id.goods_push_detail_category);
        mPackageSize = (TextView) findViewById(R.id.goods_push_detail_packageSize);
        mRemark = (TextView) findViewById(R.id.goods_push_detail_remark);
        mDate = (TextView) findViewById(R.id.goods_push_detail_date);
        mLinkMan = (TextView) findViewById(R.id.goods_push_detail_linkMan);
        mMobile = (TextView) findViewById(R.id.goods_push_detail_mobile);
		
		mHome.setOnClickListener(homeClickListener); //主页
		mRefresh.setOnClickListener(refreshClickListener);//刷新重新加载
		
		/*联系方式*/
		imgViewCall = (ImageView) findViewById(R.id.goods_push_detail_call);
		imgViewText = (ImageView) findViewById(R.id.goods_push_detail_text);
		imgViewEval = (ImageView) findViewById(R.id.goods_push_detail_eval);
		imgViewChat = (ImageView) findViewById(R.id.goods_push_detail_chat);
		
		imgViewCall.setOnClickListener(CallClickListener); 
		imgViewText.setOnClickListener(TextClickListener); 
		imgViewChat.setOnClickListener(ChatClickListener); 
		findViewById(R.id.goods_push_detail_favorite).setOnClickListener(favoriteClickListener);
		
		llPictures = (LinearLayout) findViewById(R.id.ll_goods_push_pictures);
		llPicture = (LinearLayout) findViewById(R.id.ll_goods_push_picture);
	}
	
	private void initData(){	
		
		// A Handler built without a Looper argument binds to the creating thread, here the main
		// thread, so all view updates below run on the UI thread.
		mHandler = new Handler(){
        	public void handleMessage(Message msg) {
        		// Code 1 means the worker got a Goods whose id is positive.
        		if(msg.what == 1){
        			headButtonSwitch(DATA_LOAD_COMPLETE);
        			
        			 // For example, departure "A", arrival "B" and cdesc "X" give "A—B  X".
        			 String strTitle=goodsDetail.getDeparture()+"—"+goodsDetail.getArrival()+"  "+goodsDetail.getCdesc();
                        
                     mTitle.setText(strTitle);
                     mCdesc.setText(goodsDetail.getCdesc());
                     mCategory.setText(goodsDetail.getCategory());
                     mPackageSize.setText(goodsDetail.getPackageSize());
                     mRemark.setText(goodsDetail.getRemark());
                     // An empty pubDate shows blank; otherwise only the first ten characters are
                     // kept, so a non-empty value needs at least ten.
                     mDate.setText(goodsDetail.getPubDate().equalsIgnoreCase("")? "":goodsDetail.getPubDate().substring(0, 10));
                     mLinkMan.setText(goodsDetail.getAuthor());
                     
                     String strMobile=goodsDetail.getMobilePhone();
                     mMobile.setText(strMobile);
                     // Call shows for a number that matches either the landline or the mobile
                     // pattern; text shows only for a mobile. These lines only ever make the
                     // buttons visible, so a refresh keeps any button shown earlier.
                     if (!StringUtils.isNullOrEmpty(strMobile)) {
						if (validatePhone(strMobile) || validateMobile(strMobile)) {
							imgViewCall.setVisibility(View.VISIBLE);
						}
						
						if (validateMobile(strMobile)) {
							imgViewText.setVisibility(View.VISIBLE);
						}
					}  
                     
                     // A publisher id of "0" hides chat; every other value shows it.
                     if (goodsDetail.getPublishManId().equalsIgnoreCase("0")) {
                    	 imgViewChat.setVisibility(View.GONE);
   					} else {
   						imgViewChat.setVisibility(View.VISIBLE);
   					}
                     
                    boolean isImageExist = false;
                    // Clears the earlier thumbnails so that a refresh does not add them twice.
                    llPicture.removeAllViews();
                    
                    BitmapUtils bitmapUtils = new BitmapUtils(GoodsPushDetail.this);
                    if (!StringUtils.isNullOrEmpty(goodsDetail.getPictures())) {
                    	// 缩略图地址与原图地址成对出现
                    	String[] arrcontent = goodsDetail.getPictures().split(";");
						if (arrcontent != null && arrcontent.length > 0) {  
							// The i + 1 bound drops an unpaired tail: with five entries the pairs
							// are (0,1) and (2,3), and entry 4 is ignored.
							for (int i = 0; i + 1 < arrcontent.length; i += 2) {
								// An empty thumbnail address skips its whole pair, so the strip
								// shows nothing for it.
								if (!StringUtils.isNullOrEmpty(arrcontent[i])) {
									isImageExist = true;
									ImageView imageView = new ImageView(GoodsPushDetail.this);
									LinearLayout.LayoutParams rp = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.WRAP_CONTENT,
									LinearLayout.LayoutParams.WRAP_CONTENT);
										rp.rightMargin=10; 
										imageView.setLayoutParams(rp);
										bitmapUtils.display(imageView, arrcontent[i]);
										
										// The final copy is captured by the click listener, which
										// opens the full-size image in the zoom dialog.
										final String pictureUrl= arrcontent[i+1];
										imageView.setOnClickListener(new View.OnClickListener() {
											public void onClick(View arg0) {
												UIHelper.showImageZoomDialog(GoodsPushDetail.this, pictureUrl);
											}
										});	
										
										llPicture.addView(imageView);
								}
							}
						}
					}
                      	
                    // Hides the whole picture section when no thumbnail was added.
                    if (isImageExist) {
                    	llPictures.setVisibility(View.VISIBLE);
					}else{
						llPictures.setVisibility(View.GONE);	
					}
        		}
                else if(msg.what==0){
    				// Code 0 covers a null result or an id of zero or less.
    				headButtonSwitch(DATA_LOAD_FAIL);
    				UIHelper.ToastMessage(GoodsPushDetail.this, R.string.msg_load_is_null);
    			}else if(msg.what == -1 && msg.obj != null){
    				//有异常--显示加载出错 & 弹出错误消息
    				headButtonSwitch(DATA_LOAD_FAIL);
    				((AppException)msg.obj).makeToast(GoodsPushDetail.this);
    			}
        	}
        };
        // The first load asks for a refresh.
        this.initData(goodsId,true);
	}
	
	// 联系人-信息-手机号码判断-方法
	public static Boolean regex(String regexStr,String str) { 	  
		  Pattern regex=Pattern.compile(regexStr); 	
		  Matcher matcher=regex.matcher(str); 	
		  return matcher.matches(); 	
	}
	
	/** 验证手机号 **/
    public  static Boolean validateMobile(String mobile) {
    	// Every group may repeat, so the pattern accepts an all-digit string of eleven digits,
    	// such as 13812345678, and some longer all-digit strings, but no string of twelve or
    	// thirteen digits.
    	String regexStr="([0-9]{3})+([0-9]{4})+([0-9]{4})+"; 	
    	return regex(regexStr,mobile);
    }
	
	/** 验证电话号--固话 **/
    public static Boolean validatePhone(String phone) {
        // 验证带区号的	
        String regexStr="^((\\(\\d{2,3}\\))|(\\d{3}\\-))?(\\(0\\d{2,3}\\)|0\\d{2,3}-)?[1-9]\\d{6,7}(\\-\\d{1,4})?$";  	
        return regex(regexStr,phone);  
    }
    
    /**
     * Shows the progress bar, then fetches on a new thread and hands the result to mHandler, which
     * must already exist.
     */
    private void initData(int goods_id,boolean isRefresh) {
    	headButtonSwitch(DATA_LOAD_ING);    	

    	new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					goodsDetail = ((AppContext) getApplication()).getGoodsPush(goods_id,isRefresh);
					
					// A non-null result with a zero or negative id still counts as empty.
					msg.what= goodsDetail!=null && goodsDetail.getId()>0 ? 1 : 0;
					// The handler's branches for codes 1 and 0 never read obj.
					msg.obj = goodsDetail!=null ? goodsDetail.getNotice() : null;
				} catch (AppException e) {
					e.printStackTrace(); 
					// Code -1 carries the exception, and the handler shows it with makeToast.
					msg.what = -1;
					msg.obj = e; 
				}
				mHandler.sendMessage(msg);  
			}
		}.start();
    } 
    
    /**
     * COMPLETE and FAIL have the same effect; any other value changes nothing.
     */
    private void headButtonSwitch(int type) {
        switch (type) {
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
    
    /**
     * Each double tap flips isFullScreen, then either sets FLAG_FULLSCREEN and
     * FLAG_LAYOUT_NO_LIMITS and hides the header and footer, or undoes all of that.
     */
    private void regOnDoubleEvent() {
        //添加双击全屏事件  
        gd = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {  
            //双击  
            @Override public boolean onDoubleTap(MotionEvent e){  
            	isFullScreen=!isFullScreen;
				if (!isFullScreen) {  
                    WindowManager.LayoutParams params  = getWindow().getAttributes();   
                    params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);   
                    getWindow().setAttributes(params);   
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);   
                    	mHeader.setVisibility(View.VISIBLE);
    					mFooter.setVisibility(View.VISIBLE);
                } else {   
                    WindowManager.LayoutParams params  = getWindow().getAttributes();   
                    params.flags |= (WindowManager. LayoutParams.FLAG_FULLSCREEN);   
                    getWindow().setAttributes(params);   
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);   
                    	mHeader.setVisibility(View.GONE);
    					mFooter.setVisibility(View.GONE);
                }   
                return true;
            }               
        });
    }
    
    /**
     * Each call makes its own handler and worker thread; the caller has already shown the progress
     * bar, and every handler branch hides it again.
     */
    private  void addFavorite(final String infoId, final String infoType){
    	final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					headButtonSwitch(DATA_LOAD_COMPLETE);
					// On success the toast shows the server's message text taken from
					// getErrorMessage.
					Result res = (Result) msg.obj;					
					if(res.OK())
						UIHelper.ToastMessage(GoodsPushDetail.this, res.getErrorMessage());
				} else if (msg.what == 0) {
					headButtonSwitch(DATA_LOAD_FAIL);
					// For code 0 the worker put the server's error message string in obj.
					UIHelper.ToastMessage(GoodsPushDetail.this, msg.obj.toString());
				}else if(msg.what==-1){
					headButtonSwitch(DATA_LOAD_FAIL);
					((AppException)msg.obj).makeToast(GoodsPushDetail.this);
				}
			}
		};
		
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					AppContext ac = (AppContext)getApplication();
					Result res = ac.addFavorite(infoId, infoType);

					if(res.OK()){
						msg.what = 1;
						msg.obj = res;
					}
					else{						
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
    
	/**
	 * 主页
	 */
	private View.OnClickListener homeClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Closes this screen and returns to the previous activity.
			finish();
		}
	};
    
    /**
	 * 重新加载
	 */
	private View.OnClickListener refreshClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Runs the same fetch again, with refresh on.
			initData(goodsId,true);
		}
	};
	
	/* 打电话 */
	private View.OnClickListener CallClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Without loaded details the number is empty and the click does nothing.
			String strMobile = goodsDetail != null ? goodsDetail.getMobilePhone() : "";
			if (strMobile.length() == 0) {
				return;
			}

			try {
				// ACTION_CALL dials at once instead of opening the dialer; any exception from
				// starting it ends in a toast.
				Intent myIntentDial = new Intent("android.intent.action.CALL",
						Uri.parse("tel:" + strMobile));
				startActivity(myIntentDial);
			} catch (Exception ex) {
				UIHelper.ToastMessage(GoodsPushDetail.this, "您的机型暂不支持手机短信功能！");
			}
		}
	};
	
	/* 发短信 */
	private View.OnClickListener TextClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			
			String strMobile = goodsDetail != null ? goodsDetail.getMobilePhone() : "";
			if (strMobile.length() > 0) {
				try {
					// The smsto URI opens a messaging app for the number, and sms_body prefills a
					// message that names the departure—arrival route.
					Uri smsToUri = Uri.parse("smsto:" + strMobile);
					Intent myIntentSms = new Intent(Intent.ACTION_SENDTO,
							smsToUri);

					String strmsg = "我对您的货源"
							+ "\""+goodsDetail.getDeparture()+"—"+goodsDetail.getArrival()+"\""
							+ "感兴趣，请尽快与我联系！（示例货运平台www.freight-board.example网友）";
					myIntentSms.putExtra("sms_body", strmsg);

					startActivity(myIntentSms);
				} catch (Exception ex) {
					UIHelper.ToastMessage(GoodsPushDetail.this, "您的机型暂不支持手机短信功能！");
				}
			}

		}
	};
	
	/* 在线聊天 */
	private View.OnClickListener ChatClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (goodsDetail == null) {
				return;
			}
			// Passes the sender's chat id, the author, the URL, the departure and arrival joined
			// with no separator, and the goods id.
			UIHelper.showChat(GoodsPushDetail.this,goodsDetail.getSenderChatId(),
					goodsDetail.getAuthor(),goodsDetail.getUrl(),
					goodsDetail.getDeparture()+goodsDetail.getArrival(),String.valueOf(goodsDetail.getId()));
		}
	};
	
	/*收藏*/
	private View.OnClickListener favoriteClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (goodsDetail == null) {
				return;
			}
			// Shows the progress bar; the addFavorite handler hides it again.
			headButtonSwitch(DATA_LOAD_ING);
			// The goods id goes as a string along with a fixed type code string.
			addFavorite(String.valueOf(goodsDetail.getId()), "10033-10");
		}
	};

    /**
     * An empty override, so results from started activities are ignored.
     */
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	
	}
}
