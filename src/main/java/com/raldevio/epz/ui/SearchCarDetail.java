/*
 * Shows one vehicle listing on a detail screen, loaded by id from the launching intent, and lets
 * the user call, text, chat with, favorite or locate its publisher. Each network call runs on a
 * plain background thread and posts a Message to a Handler created on the UI thread, and only that
 * Handler touches views. The listing is kept in carDetail, which the loader thread writes and
 * which the handlers and click listeners then read. onCreate must find the views before the first
 * load starts, because the load's handler and headButtonSwitch write to them.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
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
import com.raldevio.epz.bean.Car;
import com.raldevio.epz.bean.Result;
import com.raldevio.epz.common.StringUtils;
import com.raldevio.epz.common.UIHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 查找配载车源详情
 */
public class SearchCarDetail extends BaseActivity {	
	/**
	 * Header states passed to headButtonSwitch; they are separate from the message codes 1, 0 and
	 * -1 that the worker threads post.
	 */
	private static final int DATA_LOAD_ING = 1;
	private static final int DATA_LOAD_COMPLETE = 2;
	private static final int DATA_LOAD_FAIL = 3;
	
	/**
	 * Null until a load finishes; a refresh overwrites it from the loader thread, and the UI
	 * handlers read it afterwards.
	 */
	private Car carDetail;
	private AppContext appContext;	
	/**
	 * Created in initData on the UI thread, so the results posted by the loader thread are handled
	 * on the main thread.
	 */
	private Handler mHandler;
	/**
	 * Taken from the "car_id" intent extra, defaulting to 0; it is reused by the refresh button.
	 */
	private int carId;
	
	// 屏幕管理
	private GestureDetector gd;
	/**
	 * Flipped by each double tap in regOnDoubleEvent to switch between full-screen and normal
	 * mode.
	 */
	private boolean isFullScreen;
	private FrameLayout mHeader;
	private LinearLayout mFooter;
	
	// 控件
	private Button mHome, btnOther;
	private ImageView mRefresh;
	private TextView mHeadTitle;
	private ProgressBar mProgressbar;
	
	private TextView mTitle, mCarno, mCarInfo,mAge, mGoodsType, mDate, mLinkMan, mMobile, mCurrentAddress;
	private ImageView imgViewCall, imgViewText, imgViewEval, imgViewChat, imgViewFavorite, imgViewLocation;
	
    private LinearLayout llPictures, llPicture;
    
	private WebView mWebView;
	
	/**
	 * Closes the screen and returns to whatever activity started it.
	 */
	private OnClickListener homeClickListener = new OnClickListener() {
		public void onClick(View v) {
			finish();
		}
	};

	/**
	 * Loads the same car again through the shared load path, which shows the progress bar while it
	 * runs.
	 */
	private OnClickListener refreshClickListener = new OnClickListener() {
		public void onClick(View v) {
			
			initData(carId, true);
		}
	};
	
	/**
	 * Records the call press on a worker thread, prefixing the number with "C". The handler then
	 * dials whether or not that succeeded, because the AppException is caught and the message is
	 * still sent. The handler is built inside onClick so the dial runs on the UI thread.
	 */
	private OnClickListener CallClickListener = new OnClickListener() {
		public void onClick(View v) {

			// 匿名内部类处理消息
			final Handler handler = new Handler() {
				public void handleMessage(Message msg) {
					String mobile = "";
					
					if (carDetail != null) {
						mobile = carDetail.getMobilePhone();
					}
					
					// Nothing is dialed while the car has not loaded, since the number stays
					// empty.
					if(mobile.length() != 0){
					  try  
					  {  
					     Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:" + mobile));  
					     startActivity(intent);  
					  }  
					  catch(Exception e)  
					  {  
					     UIHelper.ToastMessage(SearchCarDetail.this, "您的机型暂不支持手机短信功能！");  
					  }
					}
				}
			};			
			new Thread(){
				public void run() {
					Message msg = new Message();
					try {
						AppContext ac = (AppContext) getApplication();
						ac.recordCallButton("C" + (carDetail == null ? "" : carDetail.getMobilePhone()));
					} catch (AppException e) {
						e.printStackTrace();
					}
					handler.sendMessage(msg);
				}
			}.start();						
		}
	};
	
	/**
	 * Opens the messaging app through an smsto: URI. The body names the route as
	 * departure—arrival; an empty number or a car that has not loaded does nothing.
	 */
	private OnClickListener TextClickListener = new OnClickListener() {
		public void onClick(View v) {
			String mobile = "";
			if (carDetail != null) {
				mobile = carDetail.getMobilePhone();
			}
			
			if (mobile.length() > 0) {
				try {
					Uri smsToUrl = Uri.parse("smsto:" + mobile);
					Intent intent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUrl);
					
					String message = "我对您的车源\"" + carDetail.getDeparture() + "—" + carDetail.getArrival() + "\"感兴趣，请尽快与我联系！（示例货运网www.freight-portal.example网友）";

					intent.putExtra("sms_body", message);
					startActivity(intent);
				} catch (Exception e) {
					UIHelper.ToastMessage(SearchCarDetail.this, "您的机型暂不支持手机短信功能！");
				}				
			}
		}
	};
	
	/**
	 * Passes the sender's chat id, the author, the listing URL, the departure and arrival joined
	 * with no separator, and the car id as text.
	 */
	private OnClickListener ChatClickListener = new OnClickListener() {
		public void onClick(View v) {			
			UIHelper.showChat(SearchCarDetail.this, carDetail.getSenderChatId(), carDetail.getAuthor(), carDetail.getUrl(),
					carDetail.getDeparture() + carDetail.getArrival(), String.valueOf(carDetail.getId()));
		}
	};

	/**
	 * Does nothing until a car has loaded; otherwise it shows the progress state and saves the car
	 * under the fixed info-type string.
	 */
	private OnClickListener favoriteClickListener = new OnClickListener() {
		public void onClick(View v) {
			if (carDetail == null) {
				return;
			}
			headButtonSwitch(DATA_LOAD_ING);
			
			addFavorite(String.valueOf(carDetail.getId()), "10033-40");
		}
	};
	
	/**
	 * Opens the location view with the car id, plate number and publisher id.
	 */
	private OnClickListener LocationClickListener = new OnClickListener() {
		public void onClick(View v) {
			
			UIHelper.showLocation(SearchCarDetail.this, carDetail.getId(), carDetail.getCarNo(), carDetail.getPublishManId());	
		}
	};
		
	/**
	 * Sets appContext before initData because the loader thread calls appContext.getCar.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_car_detail);
		appContext = (AppContext) getApplication();	
		
		initView();
		initData();
	}
	
	/**
	 * Binds the header, the detail fields and the action icons, and attaches the listeners; call,
	 * text, chat and location start with the visibility the layout gives them, and the load
	 * handler may later show them.
	 */
	private void initView() {
		//获取查找配载车辆id
		carId = getIntent().getIntExtra("car_id", 0);

		// 获取控件
		mHeader = (FrameLayout) findViewById(R.id.search_car_detail_header);
		mHome = (Button) findViewById(R.id.search_car_detail_home);
		mRefresh = (ImageView) findViewById(R.id.search_car_detail_refresh);
		mHeadTitle = (TextView) findViewById(R.id.search_car_detail_head_title);
		mProgressbar = (ProgressBar) findViewById(R.id.search_car_detail_head_progress);
		
		mTitle = (TextView) findViewById(R.id.search_car_detail_title);
		mCarno = (TextView) findViewById(R.id.search_car_detail_carno);
		mCarInfo = (TextView) findViewById(R.id.search_car_detail_info);
		mAge = (TextView) findViewById(R.id.search_car_detail_age);
		mGoodsType = (TextView) findViewById(R.id.search_car_detail_goods_type);
		mDate = (TextView) findViewById(R.id.search_car_detail_date);
		mLinkMan = (TextView) findViewById(R.id.search_car_detail_linkMan);
		mMobile = (TextView) findViewById(R.id.search_car_detail_mobile);
		mCurrentAddress = (TextView) findViewById(R.id.search_car_detail_currentAddress);
		
		mHome.setOnClickListener(homeClickListener);
		mRefresh.setOnClickListener(refreshClickListener);
		
		imgViewCall = (ImageView) findViewById(R.id.search_car_detail_call);
		imgViewText = (ImageView) findViewById(R.id.search_car_detail_text);
		imgViewEval = (ImageView) findViewById(R.id.search_car_detail_eval);
		imgViewChat = (ImageView) findViewById(R.id.search_car_detail_chat);
		imgViewFavorite = (ImageView) findViewById(R.id.search_car_detail_favorite);
		imgViewLocation = (ImageView) findViewById(R.id.search_car_detail_location);
		
		imgViewCall.setOnClickListener(CallClickListener);
		imgViewText.setOnClickListener(TextClickListener);
		imgViewChat.setOnClickListener(ChatClickListener);
		imgViewFavorite.setOnClickListener(favoriteClickListener);
		imgViewLocation.setOnClickListener(LocationClickListener);
		
		llPictures = (LinearLayout) findViewById(R.id.ll_search_car_detail_pictures);
		llPicture = (LinearLayout) findViewById(R.id.ll_search_car_detail_picture);
		btnOther = (Button) findViewById(R.id.search_car_detail_btn_other);
	}
		
	/**
	 * Builds the result handler for the load and then starts the first load. On code 1 it fills
	 * every field; the age text appends 天 for unit "d" and 小时 for any other unit, e.g. "3" with
	 * "d" gives "3天", and the publish date keeps its first ten characters.
	 */
	private void initData() {
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					headButtonSwitch(DATA_LOAD_COMPLETE);
										
					// 标题
					String strTitle = carDetail.getDeparture() + "—" + carDetail.getArrival();	
					mTitle.setText(strTitle);
					
					// 车牌号码
					String truckNo = carDetail.getCarNo();
					if (!StringUtils.isNullOrEmpty(truckNo)) {
						// Masks plates longer than five characters down to the first four plus
						// "***", e.g. "AB12345" becomes "AB12***"; plates of five characters or
						// fewer are shown as is.
						if (truckNo.length() > 5) {
							truckNo = truckNo.substring(0, 4) + "***";
						}
					}
					mCarno.setText(truckNo);
					
					// 车辆信息
					String strCarInfo = "";
					//长度
					if (!"".equals(carDetail.getCarLength()) && !"0".equals(carDetail.getCarLength())) {
						// A length of "" or "0" is left out, so the text might read only "平板
						// 载重10吨".
						strCarInfo += carDetail.getCarLength() + "米 ";
					}
					//车型
					if (!"".equals(carDetail.getCarTypeName())) {
						strCarInfo += carDetail.getCarTypeName() + " ";
					}
					//载重
					if (!"".equals(carDetail.getWeight()) && !"0".equals(carDetail.getWeight())) {
						strCarInfo += "载重" + carDetail.getWeight() + "吨";
					}
					mCarInfo.setText(strCarInfo);
					
					// 用车时间
					mAge.setText((carDetail.getAge() == null ? "" : carDetail.getAge()) + 
							(carDetail.getAgeUnit() == null ? "" : carDetail.getAgeUnit().equalsIgnoreCase("d") ? "天" : "小时"));
					
					// 货物类型
					mGoodsType.setText(carDetail.getGoodsTypeName());
					
					// 发布时间
					mDate.setText(carDetail.getPubDate().equalsIgnoreCase("") ? "" : carDetail.getPubDate().substring(0, 10));

					// 联系人
					if (!appContext.isLogin()) {
						// Guests see a prompt in place of the contact name and number; the dial
						// and text icons further down still depend only on the number.
						mLinkMan.setText("登录后可查看！");
						mMobile.setText("登录后可查看！");
					} else {
						mLinkMan.setText(carDetail.getAuthor());
					
						// 手机号码
						String mobile = carDetail.getMobilePhone();
						if (!StringUtils.isNullOrEmpty(mobile)) {
							// For 11 or more characters this keeps characters 0–3, adds four stars
							// and resumes at index 8, e.g. "12345678901" becomes "1234****901".
							if (mobile.length() >= 11) {
								mobile = mobile.substring(0, 4) + "****" + mobile.substring(8, mobile.length());
							}
						}
						mMobile.setText(mobile);
					}
					
					// 当前位置
					mCurrentAddress.setText(StringUtils.isNullOrEmpty(carDetail.getCurrentAddress()) ? "" : carDetail.getCurrentAddress());
					
					// A landline such as "0123-4567890" passes only validatePhone, so it shows the
					// call icon but not the text icon, while an 11-digit number shows both.
					if (!StringUtils.isNullOrEmpty(carDetail.getMobilePhone())) {
						if (validatePhone(carDetail.getMobilePhone()) || validateMobile(carDetail.getMobilePhone())) {
							imgViewCall.setVisibility(View.VISIBLE);
						}
						if (validateMobile(carDetail.getMobilePhone())) {
							imgViewText.setVisibility(View.VISIBLE);
						}
					}					
					
					// 聊天图标
					if (carDetail.getPublishManId().equalsIgnoreCase("0")) {
						// A publisher id of "0" means there is no chat partner.
						imgViewChat.setVisibility(View.GONE);
					} else {
						imgViewChat.setVisibility(View.VISIBLE);
					}
					
					imgViewLocation.setVisibility(View.VISIBLE);
								
					// Set once any thumbnail is added; it decides whether the picture strip is
					// shown.
					boolean isImageExist = false;
					BitmapUtils bitmapUtils = new BitmapUtils(SearchCarDetail.this);
					// 刷新时先清除已添加的图片
					llPicture.removeAllViews();
					// pictures is a ';'-separated list of pairs, a thumbnail URL followed by a
					// full-size URL. llPicture is cleared first so that a refresh does not add the
					// images twice.
					if (!StringUtils.isNullOrEmpty(carDetail.getPictures())) {
						String[] pictures = carDetail.getPictures().split(";");
						if (pictures != null && pictures.length > 0) {		
							
							// Steps two at a time and stops when no partner is left, e.g.
							// "t1;f1;t2;f2;t3" adds two images and skips t3. A pair with an empty
							// thumbnail is skipped entirely.
							for (int i = 0; i + 1 < pictures.length; i += 2) {
								if (!StringUtils.isNullOrEmpty(pictures[i])) {
									isImageExist = true;

									// 创建显示图片的Imageview
									ImageView imageView = new ImageView(SearchCarDetail.this);
									
									// 设置布局
									LinearLayout.LayoutParams rp = new LinearLayout.LayoutParams(
											ViewGroup.LayoutParams.WRAP_CONTENT,
											ViewGroup.LayoutParams.WRAP_CONTENT);
									rp.rightMargin = 10;
									imageView.setLayoutParams(rp);
									
									// 加载图片
									bitmapUtils.display(imageView, pictures[i]);
									
									// 将URL传递到事件
									final String pictureUrl = pictures[i + 1];
									// The full-size URL, not the thumbnail, is opened in the zoom
									// dialog.
									imageView.setOnClickListener(new View.OnClickListener() {
										public void onClick(View arg0) {
											UIHelper.showImageZoomDialog(SearchCarDetail.this, pictureUrl);
										}
									});
									
									// 添加到线性组件
									llPicture.addView(imageView);
								}
							}
						}
					}
					
					// The strip stays hidden when every pair lacks a thumbnail or there are no
					// pictures.
					if(isImageExist) {
						llPictures.setVisibility(View.VISIBLE);
					}
					else {
						llPictures.setVisibility(View.GONE);
					}
					
					// The button to view the publisher's other listings is set up only for a
					// non-null, non-empty id other than "0", so the parseInt below always gets
					// such an id.
					if (carDetail.getPublishManId() != null && !carDetail.getPublishManId().equalsIgnoreCase("0") 
							&& !StringUtils.isNullOrEmpty(carDetail.getPublishManId())) {
						
						//查看发布者
						btnOther.setOnClickListener(new OnClickListener() {
							public void onClick(View arg0) {
								Intent intent = new Intent(SearchCarDetail.this, CarPersonal.class);
								intent.putExtra("publishManId", Integer.parseInt(carDetail.getPublishManId()));
								startActivity(intent);						
							}
						});	
						btnOther.setVisibility(View.VISIBLE);
					}
				} 
				else if (msg.what == 0) {
					// Code 0 means no car came back or its id was not positive.
					headButtonSwitch(DATA_LOAD_FAIL);
					UIHelper.ToastMessage(SearchCarDetail.this, R.string.msg_load_is_null);
				} 
				else if (msg.what == -1 && msg.obj != null){
					// Code -1 carries the AppException, which shows its own toast.
					headButtonSwitch(DATA_LOAD_FAIL);
					((AppException)msg.obj).makeToast(SearchCarDetail.this);
				}
			}
		};
		
		initData(carId, true);
	}
	
	/**
	 * Runs the fetch off the UI thread and posts 1 for a car with a positive id, 0 for none, or -1
	 * with the exception. getCar always receives true, whatever refresh holds.
	 */
	private void initData(final int carId, final boolean refresh){
		headButtonSwitch(DATA_LOAD_ING);
		new Thread(){
			public void run() {
				Message msg = new Message();
				try {
					carDetail = appContext.getCar(carId, true);
					msg.what = (carDetail != null && carDetail.getId() > 0) ? 1 : 0;
					// The notice is attached to the message, but the handler ignores obj for codes
					// 1 and 0.
					msg.obj = (carDetail != null) ? carDetail.getNotice() : null;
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
	 * Every returned result is ignored; super is not called.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}
	
	/**
	* 判断输入的字符串是否满足正则表达式
	* 
	* @param regexStr
	*            正则表达式
	* @param str
	*            要判断的字符串
	* @return Boolean
	*/
	public static Boolean regex(String regexStr, String str) {
		// Compiles the pattern on each call. matches() requires the whole string to match, not
		// just part of it.
		Pattern regex = Pattern.compile(regexStr);
		Matcher matcher = regex.matcher(str);
		return matcher.matches();
	}
	
	/**
	* 验证是否是手机号码格式
	* 
	* @param mobile
	* @return boolean
	*/
	public static Boolean validateMobile(String mobile) {
		// 手机号码验证正则表达式
		String regexStr = "([0-9]{3})+([0-9]{4})+([0-9]{4})+";

		// Accepts digit-only strings built from repeated 3-digit, 4-digit and 4-digit groups, so
		// any 11-digit string passes but anything with a dash fails.
		return regex(regexStr, mobile);
	}
	
	/**
	* 验证是否是电话号码格式
	* 
	* @param phone
	* @return boolean
	*/
	public static Boolean validatePhone(String phone) {
		// 电话号码验证正则表达式
		String regexStr = "((\\d{11})|^((\\d{7,8})|(\\d{4}|\\d{3})-(\\d{7,8})|(\\d{4}|\\d{3})-(\\d{7,8})-(\\d{4}|\\d{3}|\\d{2}|\\d{1})|(\\d{7,8})-(\\d{4}|\\d{3}|\\d{2}|\\d{1}))$)";
		// Accepts 11 digits, 7–8 digits, a 3–4 digit area code and a dash before 7–8 digits, and
		// such numbers followed by a 1–4 digit extension after a dash.
		return regex(regexStr, phone);
	}
	
	/**
	 * Loading hides refresh behind the progress bar; completion and failure both restore refresh
	 * so the user can retry.
	 */
	private void headButtonSwitch(int what) {
		switch (what) {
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
	 * Posts 1 with the Result, 0 with its error message, or -1 with the exception, so that the
	 * handler runs on the UI thread.
	 */
	private void addFavorite(final String infoId, final String infoType) {
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					headButtonSwitch(DATA_LOAD_COMPLETE);
					
					Result res = (Result)msg.obj;
					// Shows the server's message text even on success; when the result is not OK
					// nothing is shown at this point.
					if (res.OK()) {
						UIHelper.ToastMessage(SearchCarDetail.this, res.getErrorMessage());
					}
				} else if (msg.what == 0) {
					headButtonSwitch(DATA_LOAD_FAIL);					
					// obj holds the failure message string that the worker thread set.
					UIHelper.ToastMessage(SearchCarDetail.this, msg.obj.toString());
				} else if (msg.what == -1) {
					headButtonSwitch(DATA_LOAD_FAIL);
					((AppException)msg.obj).makeToast(SearchCarDetail.this);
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
	
	/**
	 * Sets up a detector whose double tap switches between full-screen and normal mode. Leaving
	 * full screen clears both window flags and shows the header and footer, and entering it sets
	 * the flags and hides them.
	 */
	private void regOnDoubleEvent() {
		gd = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				isFullScreen = !isFullScreen;
				
				if (!isFullScreen) {
					WindowManager.LayoutParams params = getWindow().getAttributes();
					// Clears only the full-screen bit and keeps the other window flags.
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
