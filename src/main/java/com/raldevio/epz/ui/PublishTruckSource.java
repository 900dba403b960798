/*
 * Lets the user publish a new truck source or edit an existing one, optionally attaching pictures
 * through a grid of picture slots. The form's text fields and the frequency wheel build a Car,
 * which a worker thread sends to the publish or modify call on AppContext. A Handler created on
 * the UI thread then uploads the locally picked pictures, shows a toast and leaves the screen.
 * Picture slots live in certificateAlbumDetailList, which is shared by the grid adapter, the
 * server list loader, the image-picking result handler and the delete dialog. Each network call
 * runs on its own Thread and posts a Message whose what field is 1, 0 or -1 (or a list size) for
 * its Handler.
 */
package com.raldevio.epz.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.raldevio.epz.AppContext;
import com.raldevio.epz.AppException;
import com.raldevio.epz.R;
import com.raldevio.epz.adapter.GridViewUserCertificateAdapter;
import com.raldevio.epz.bean.Car;
import com.raldevio.epz.bean.Certificate;
import com.raldevio.epz.bean.CertificateAlbumDetail;
import com.raldevio.epz.bean.CertificateDetail;
import com.raldevio.epz.bean.Result;
import com.raldevio.epz.bean.User;
import com.raldevio.epz.common.FileUtils;
import com.raldevio.epz.common.ImageUtils;
import com.raldevio.epz.common.MediaUtils;
import com.raldevio.epz.common.StringUtils;
import com.raldevio.epz.common.UIHelper;
import com.raldevio.epz.widget.ArrayWheelAdapter;
import com.raldevio.epz.widget.EpzDialog;
import com.raldevio.epz.widget.LoadingDialog;
import com.raldevio.epz.widget.WheelView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PublishTruckSource extends BaseActivity{
	/**
	 * Edge length in pixels used for both outputX and outputY by startActionCrop, with a 1:1
	 * aspect ratio.
	 */
	private static final int CROP = 400;
	/**
	 * Directory on external storage where camera shots and generated upload copies are written;
	 * the chooser, the camera action and the result thread each create it with mkdirs when it is
	 * absent.
	 */
	private static final String FILE_SAVEPATH = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/epz/"
			+ "Portrait" + "/";
	
	AppContext appContext;

	private	Button btn_submit, mHeadBack;
	private CheckBox btnPush;
	private	EditText txt_departure, txt_arrival, txt_price, txt_age, txt_limit, txt_frequence;
	private RadioButton rdo_day, rdo_hour;
	private	Car carDetail;
	private int carId;
	private Certificate certificate;
	private CertificateDetail certificateDetail;
	private boolean isBackHome;
	private ViewSwitcher mViewSwitcher;
	private View regLoading;
	private AnimationDrawable loadingAnimation;
	private InputMethodManager imm;
	private String	frequenceValue, frequenceTime;
	private User user;
	private Uri origUri, cropUri;
	private Bitmap protraitBitmap;
	private String protraitPath;
	private File protraitFile;
	private LoadingDialog loading;
	private String theLarge, theThumbnail;
	private File imgFile;
	
	/**
	 * truckType, truckTypeTime and truckTypeValue are parallel arrays indexed by wheel position.
	 * Index 3, for example, gives the one-hour label, the time "60" (minutes, as the labels show)
	 * sent as the car's frequence, and "5" sent as its frequenceValue. Index 0 ("1440", value "0")
	 * is the default set in initView.
	 */
	private String[] truckType = new String[] {
			"1天(免费)","15分钟(需10配载币/天)","30分钟(需8配载币/天)", "1小时(需5配载币/天)","3小时(需3配载币/天)",
			"5小时(需2配载币/天)"
	};
	private String[] truckTypeTime = new String[] {
			"1440", "15" , "30", "60", "180",
			"300"
	};
	private String[]   truckTypeValue = new String[] {
			"0" , "10" , "8", "5", "3", "2",
	};
	/******************gridview and image update ************************/
	
	List<CertificateAlbumDetail> certificateAlbumDetailList = new ArrayList<CertificateAlbumDetail>();
	GridViewUserCertificateAdapter userCertificateAdapter;
	/**
	 * Id of the grid entry last tapped; 0 means the slot holds no stored picture, which opens the
	 * image chooser.
	 */
	int fileId = 0;
	/**
	 * Index where the next picked image goes; it is set from the tapped slot and recomputed in
	 * onActivityResult as the number of entries that already have a bitmap.
	 */
	int certificateAlbumDetailListLocation = 0;
	/**
	 * Number of entries the server returned, including those dropped for an empty small URL;
	 * onActivityResult compares it with the list size to decide whether a slot may be filled or a
	 * placeholder appended.
	 */
	private int certificateAlbumDetailListCount;
	private Handler mHandler;
	
	private View.OnTouchListener mTruckTypeOnTouch = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Only ACTION_DOWN opens the wheel. Returning false leaves the event unconsumed, so
			// the EditText still receives the rest of the gesture.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				Display mDisplay = getWindowManager().getDefaultDisplay(); 
				int mDisplayWidth = mDisplay.getWidth(); 
				int mDisplayHeight = mDisplay.getHeight(); 
				int mTextSize=StringUtils.adjustFontSize(mDisplayWidth, mDisplayHeight);
				// The wheel text size is the screen-derived font size plus 4.
				final int c_WheelTextSize = mTextSize + 4;
				EpzDialog.Builder dialog = new EpzDialog.Builder(PublishTruckSource.this);
				dialog.setTitle("选择分类");
				final WheelView carType = new WheelView(PublishTruckSource.this, c_WheelTextSize, 80);
				dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();
						// The one wheel position indexes all three parallel arrays, so the label
						// shown, the time and the value always belong to the same option.
						txt_frequence.setText(truckType[carType.getCurrentItem()].toString());
						frequenceValue =  truckTypeValue[carType.getCurrentItem()].toString();
						frequenceTime =  truckTypeTime[carType.getCurrentItem()].toString();
					}
				});
				dialog.setNegativeButton("取消",
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}

						});
				// A cyclic wheel wraps from the last option back to the first.
				carType.setCyclic(true);
		    	carType.setAdapter(new ArrayWheelAdapter<String>(truckType));
		    	dialog.setContentView(carType);
		    	dialog.create().show();
			}

			return false;
		}
	};

	/**
	 * click publish truck
	 */
	private View.OnClickListener mSubmitClick = new View.OnClickListener() {
		public void onClick(View v) {
			// Hides the soft keyboard first, so validation toasts are not covered by it.
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			
			// get publish info 	
			String departure = txt_departure.getText().toString();
			// Departure, arrival, price and age are required and are checked in that order; the
			// first empty one shows its message and stops the submit.
			if(StringUtils.isEmpty(departure)){
				UIHelper.ToastMessage(v.getContext(),getString(R.string.msg_publish_truck_departure_null));
				return;
			}
			String arrival = txt_arrival.getText().toString().trim();
			if(StringUtils.isEmpty(arrival)){
				UIHelper.ToastMessage(v.getContext(),getString(R.string.msg_publish_truck_arrival_null));
				return;
			}
			String truckPrice = txt_price.getText().toString().trim();
			if(StringUtils.isEmpty(truckPrice)){
				UIHelper.ToastMessage(v.getContext(),getString(R.string.msg_publish_truckprice_null));
				return;
			}
			String truckAge = txt_age.getText().toString().trim();
			if(StringUtils.isEmpty(truckAge)){
				UIHelper.ToastMessage(v.getContext(),getString(R.string.msg_publish_truckage_null));
				return;
			}
			String trucklimit = txt_limit.getText().toString() ;
			// The frequency sent is taken from frequenceTime and frequenceValue, which the wheel
			// or initData set, and not from this label text.
			String truckfrequence = txt_frequence.getText().toString() ;

			Car car = new Car();
			car.setDeparture(departure);
			car.setArrival(arrival);
			car.setPrice(truckPrice);
			car.setAge(truckAge);
			// The age unit is "d" when the day radio is checked and "h" otherwise.
			car.setAgeUnit( rdo_day.isChecked() ? "d" : "h");
			car.setLimit(trucklimit);
			car.setFrequence(frequenceTime) ;
			car.setFrequenceValue(frequenceValue);
			
			AppContext appContext = (AppContext)getApplication();
			// The car is stored on the application context before the login check, so it is stored
			// whether or not the user is logged in.
			appContext.setTemporaryCar(car);

			// When logged in, the loading animation starts and the switcher moves to the loading
			// view; the submit handler always calls showPrevious to flip back. When not logged in,
			// only the login dialog appears and nothing is sent.
			if(appContext.isLogin()){
				loadingAnimation = (AnimationDrawable) regLoading.getBackground();
				loadingAnimation.start();
				
				mViewSwitcher.showNext();
				submitPublishTruckSource(car);
			}else{
				UIHelper.showLoginDialog(PublishTruckSource.this);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publish_truck_source);
		// A Car passed under truckSourceDetail puts the screen in edit mode: initView fills the
		// fields from it, and the submit thread calls the modify method with its id.
		carDetail = (Car) getIntent().getSerializableExtra("truckSourceDetail");
		Bundle bundle = getIntent().getExtras();
		// With no extras at all, the screen behaves as if isBackHome were false.
		isBackHome = bundle == null ? false : bundle.getBoolean("isBackHome",false);
		appContext = (AppContext)getApplication();
		user = appContext.getLoginInfo();
		imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

		// control for controls
		mHeadBack = (Button) findViewById(R.id.publish_truck_header_back);
		mViewSwitcher = (ViewSwitcher) findViewById(R.id.publish_truck_view_switcher);
		regLoading = (View) findViewById(R.id.publish_truck_loading);
		
		// initView must run after appContext is assigned, because it reads the city from it. It
		// must also run before the listeners below are attached, because it assigns txt_frequence.
		initView();
		
		mHeadBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With isBackHome set, leaving goes through UIHelper.finish; otherwise this
				// activity just finishes.
				if(isBackHome){
					UIHelper.finish(PublishTruckSource.this).onClick(v);
				}
				else{
					PublishTruckSource.this.finish();
				}

			}
		});

		appContext.getLoginInfo();
		
		txt_frequence.setOnTouchListener(mTruckTypeOnTouch);
		btn_submit = (Button) findViewById(R.id.publish_truck_btn_submit);
		btn_submit.setOnClickListener(mSubmitClick);
		btnPush = (CheckBox)findViewById(R.id.publish_truck_source_btn_push);
        // Attaches the adapter to the grid and starts the background load of the picture list.
        initTruckPictureGrid(carId);
	}

	private void initView() {
		txt_departure = (EditText) findViewById(R.id.publish_truck_departure);
		// Departure is prefilled with the current city when one is known; initData may still
		// overwrite it.
		if(appContext.getCity() != null){
			txt_departure.setText(appContext.getCity());
		}
		
		txt_arrival = (EditText) findViewById(R.id.publish_truck_arrival);

		txt_price = (EditText) findViewById(R.id.publish_price);
		txt_age = (EditText) findViewById(R.id.publish_age);
		rdo_day = (RadioButton) findViewById(R.id.publish_age_day);
		rdo_hour = (RadioButton) findViewById(R.id.publish_age_hour);
		txt_limit = (EditText) findViewById(R.id.publish_limit);
		// Defaults are a limit of "5" and frequency option 0, so an untouched form still submits a
		// valid frequency.
		txt_limit.setText("5");
		txt_frequence = (EditText) findViewById(R.id.publish_frequence);
		txt_frequence.setText(truckType[0]);
		frequenceValue = truckTypeValue[0];
		frequenceTime = truckTypeTime[0];
		
		if(carDetail != null)
			initData(carDetail);
		
		txt_departure.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Request codes 1 and 2 match the departure and arrival branches of
				// onActivityResult.
				UIHelper.showSearchDialog(v.getContext(), 1);
				
			}	
		});
		txt_arrival.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				UIHelper.showSearchDialog(v.getContext(), 2);				
			}	
		});
	}
	
	private void submitPublishTruckSource(final Car car){
		// The Handler is created on the UI thread, so handleMessage can change views even though
		// the result comes from the worker thread below.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				mViewSwitcher.showPrevious();
				if (msg.what == 1) {
					// On success the result's message text is parsed as the id of the saved car,
					// so it must be a decimal integer; for example " 57 " trims and parses to 57.
					String strCarId = msg.obj.toString().trim();
					int realCarId = Integer.parseInt(strCarId);
					
					// Pictures are uploaded only when the id is nonzero, and only for entries with
					// a non-null bitmap, which onActivityResult sets for images picked on this
					// screen.
					if(realCarId != 0){
						//上传已选择的图片
						for (int i = 0; i < certificateAlbumDetailList.size(); i++) {
							CertificateAlbumDetail certificateAlbumDetail = certificateAlbumDetailList.get(i);
							if(certificateAlbumDetail.getBitmap()!=null){
								File protraitFile = certificateAlbumDetail.getImgFile();
								// protraitPath is a field because the upload thread checks this
								// path before sending the file.
								protraitPath = protraitFile.getPath();
								uploadNewPhoto(certificateAlbumDetail.getId(), protraitFile, realCarId);
							}
						}
					}
					UIHelper.ToastMessage(PublishTruckSource.this,R.string.msg_publish_truck_submit_successful);
					// After a successful save, the screen either returns through UIHelper.finish
					// or opens TruckSource with submit=true, and then finishes.
					if (isBackHome) {
						UIHelper.finish(PublishTruckSource.this).onClick(null);
					} else {
						Intent intent = new Intent(PublishTruckSource.this,TruckSource.class);
						intent.putExtra("submit", true);
						startActivity(intent);
						PublishTruckSource.this.finish();
					}
					//更新抽奖机会
					clientActivityOpp("publish_truck_source",1);
				}
				else if(msg.what == 0) {
					// On failure, the server's message is appended to the generic failure text.
					UIHelper.ToastMessage(PublishTruckSource.this,getString(R.string.msg_publish_truck_submit_fail) + msg.obj);
				}
				else if(msg.what == -1) {
					((AppException)msg.obj).makeToast(PublishTruckSource.this);
				}
			}
		};
		
		new Thread(){
			public void run() {
				Message msg = new Message();
				try{
					AppContext ac = (AppContext) getApplication();	
					// The push checkbox is read on the worker thread, when the thread runs rather
					// than when the button was clicked.
					boolean isPushNow = btnPush.isChecked();
					Result res ;
					// An existing carDetail selects the modify call with its id; otherwise a new
					// truck source is published.
					if(carDetail != null){
						res = ac.submitModifyTruckSource(carDetail.getId(), car, isPushNow);
					}else{
						res = ac.submitPublishTruckSource(car, isPushNow);
					}
					if (res.OK()) {
						msg.what = 1;
						msg.obj = res.getErrorMessage();
					} else {
						msg.what = 0;
						msg.obj = res.getErrorMessage();
					}						
				}catch(Exception e){
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
				
			}
		}.start();
	}
	
	/**
	 * Shows the loading dialog when one exists, then on a worker thread reports a picture change
	 * for a nonzero fileId or uploads the file. The handler only dismisses the dialog and toasts
	 * an AppException; results that are not exceptions produce no message to the user.
	 */
	private void uploadNewPhoto(final int fileId,final File protraitFile,final int realGoodsId) {
		//上传图片
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if(loading != null)loading.dismiss();
				
				if(msg.what == -1 && msg.obj != null) {
					((AppException)msg.obj).makeToast(PublishTruckSource.this);
				}
			}
		};
		
		if(loading != null){
			loading.setLoadText("正在上传图片···");
			loading.show();
		}
		
		new Thread(){
			public void run() {
				
				if(fileId != 0){
					Message msg = new Message();
					try{ 
						//更新修改车源上传图片
						AppContext ac = (AppContext) getApplication();
						Result res = ac.uploadTruckSourcePictureChange(fileId);						
						if(res != null && res.OK()){
						}
						msg.what = 1;
						msg.obj = res;
					}catch(Exception e){
						e.printStackTrace();
						msg.what = -1;
						msg.obj = e;
					}
					handler.sendMessage(msg);
				}else{
					// A new file is sent only when protraitPath is non-empty, the file exists and
					// a 200x200 thumbnail decodes from it; otherwise no Message is posted.
					if(!StringUtils.isEmpty(protraitPath) && protraitFile.exists()){
						protraitBitmap = ImageUtils.loadImgThumbnail(protraitPath, 200, 200);
						if(protraitBitmap != null){
							Message msg = new Message();
							try{ 
								//上传图片
								AppContext ac = (AppContext) getApplication();
								Result res = ac.uploadTruckSourcePicture(protraitFile);						
								if(res != null && res.OK()){
								}
								msg.what = 1;
								msg.obj = res;
							}catch(Exception e){
								e.printStackTrace();
								msg.what = -1;
								msg.obj = e;
							}
							handler.sendMessage(msg);
						}
					}
				}
			}
		}.start();
	}
	

	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		// A cancelled or failed activity result is ignored for every request code.
		if (resultCode != RESULT_OK)
			return;
		if (data != null) {
			Bundle bundle = data.getExtras();
			String strProvice;
			String strCity;
			// Codes 1 and 2 return province and city extras. The city fills the field unless it is
			// empty, in which case the province is used.
			if(requestCode == 1 && bundle != null){
				strProvice = bundle.get("province").toString().trim();
				strCity = bundle.get("city").toString().trim();
				
				if("".equals(strCity)){
					txt_departure.setText(strProvice);
				}
				else{
					txt_departure.setText(strCity);
				}
			}
			if(requestCode == 2 && bundle != null){
				strProvice = bundle.get("province").toString().trim();
				strCity = bundle.get("city").toString().trim();				
				if("".equals(strCity)){
					txt_arrival.setText(strProvice);
				}
				else{
					txt_arrival.setText(strCity);
				}
			}		


		}
		
		// Runs on the UI thread with the result of the image thread below. It places the picked
		// image into a grid slot and refreshes the adapter.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if(loading != null)loading.dismiss();
				if(msg.what == 1 && msg.obj != null) {
					Map<String, Object> params = (Map)msg.obj;
					int goodsId = msg.arg1;
					File imgFile = (File) params.get("imgFile");
				// get imgfile and bitmap and id
					
					// 新图片放在已有图片之后的第一个位置
					if(certificateAlbumDetailList!=null&&certificateAlbumDetailList.size()>0){
						int count = 0;
						for (int i = 0; i < certificateAlbumDetailList.size(); i++) {
							CertificateAlbumDetail d = certificateAlbumDetailList.get(i);
							if(!StringUtils.isNullOrEmpty(d.getBitmap())){
								count++;
							}
						}
						certificateAlbumDetailListLocation = count;
					}
					
					CertificateAlbumDetail certificateAlbumDetail = certificateAlbumDetailList.get(certificateAlbumDetailListLocation);
					// The slot is overwritten only while the server's total count is at least the
					// list size. Server URLs are cleared, and the local file and source path are
					// stored, so the submit handler treats this entry as a new upload.
					if(certificateAlbumDetailListCount >= certificateAlbumDetailList.size()){
						//当前栏位是有这张图片
						certificateAlbumDetailList.remove(certificateAlbumDetailListLocation);
						certificateAlbumDetail.setsUrl(null);
						certificateAlbumDetail.setbUrl(null);
						certificateAlbumDetail.setCertificateDetailId(goodsId);
						certificateAlbumDetail.setImgFile(imgFile);
						certificateAlbumDetail.setBitmap(theLarge);
						certificateAlbumDetailList.add(certificateAlbumDetailListLocation,certificateAlbumDetail);
						// Filling the last slot appends a new empty placeholder unless the list
						// has already reached the server's count. Example: a count of 6 and a list
						// of 3 with index 2 filled gives 4 entries.
						if((certificateAlbumDetailList.size()-1)==certificateAlbumDetailListLocation){
							//添加了后面空位
							if(certificateAlbumDetailList.size()!=certificateAlbumDetailListCount){
								CertificateAlbumDetail nullCertificateAlbumDetail = new CertificateAlbumDetail();
								//设置空位图片
								certificateAlbumDetailList.add(nullCertificateAlbumDetail);
							}
						}
					}
					userCertificateAdapter.notifyDataSetChanged();
				}
				else if(msg.what == -1 && msg.obj != null) {
					((AppException)msg.obj).makeToast(PublishTruckSource.this);
				}
			}
		};

		// Decodes the picked image off the UI thread. For request codes other than 3 and 4, bitmap
		// stays null and no Message is posted.
		new Thread(){
			@Override
			public void run() {
				Bitmap bitmap=null;
				
				Message msg = new Message();
				// Code 3 is the gallery pick. Its URI is resolved to a file path, first through
				// the non-standard resolver and then through the media query, and the path is kept
				// in theLarge.
				if(requestCode == 3){ 
					
					if (data == null)
							return;
					Uri thisUri = data.getData();
					String thePath = ImageUtils.getAbsolutePathFromNoStandardUri(thisUri);
			
					
					if(StringUtils.isEmpty(thePath)){
						theLarge = ImageUtils.getAbsoluteImagePath(PublishTruckSource.this,thisUri);  
					}else{ 
						theLarge = thePath;
					}
					String end =  FileUtils.getFileFormat(theLarge);
					// Files whose extension is not classed as a photo are rejected with a toast
					// shown on the UI thread.
					if(!"photo".equals(MediaUtils.getContentType(end))){
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(PublishTruckSource.this, getString(R.string.choose_image), Toast.LENGTH_SHORT).show();
							}
						});
						return;
					}

	 
					// On API levels from ECLAIR_MR1 the MediaStore micro thumbnail is tried by
					// file name; if that yields nothing, a 200x200 thumbnail is decoded from the
					// file.
					if(AppContext.isMethodsCompat(android.os.Build.VERSION_CODES.ECLAIR_MR1)){
						String imgName = FileUtils.getFileName(theLarge);
						bitmap = ImageUtils.loadImgThumbnail(PublishTruckSource.this, imgName,MediaStore.Images.Thumbnails.MICRO_KIND);
					}
					
					if(bitmap==null&&!StringUtils.isEmpty(theLarge))
					{
						 bitmap = ImageUtils.loadImgThumbnail(theLarge, 200, 200);
					}
					

				}
				else if(requestCode == 4 && !StringUtils.isEmpty(theLarge)){
					bitmap = ImageUtils.loadImgThumbnail(theLarge, 200, 200);
				}

				if (bitmap != null){
					
					File savedir = new File(FILE_SAVEPATH);
					if (!savedir.exists()) {
						savedir.mkdirs();
					}			
							
					// Names follow epz_yyyyMMddHHmmss.jpg, for example epz_20200101120000.jpg at
					// 12:00:00 on that day.
					String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
					String largeFileName = "epz_" + timeStamp + ".jpg";
					String largeFilePath = FILE_SAVEPATH + largeFileName;
		            // A file with this exact name in the save directory, such as a camera shot
		            // taken in the same second, is used as the upload file. Otherwise the copy is
		            // named epz_epz_<timestamp>.jpg; it is reused if it exists or created with
		            // createImageThumbnail at width 600.
		            if(largeFileName.startsWith("epz_") && new File(largeFilePath).exists()){
		            	theThumbnail = largeFilePath;
		            	imgFile = new File(theThumbnail );
		            }else{
		            	
		            	String thumbFileName = "epz_" + largeFileName;
		            	theThumbnail = FILE_SAVEPATH + thumbFileName;
		            	if(new File(theThumbnail).exists()){
		            		imgFile = new File(theThumbnail );
		            	}
		            	else {
		                    //生成上传的600宽度缩略图
		            		try {
		            			ImageUtils.createImageThumbnail(PublishTruckSource.this, theLarge, theThumbnail, 600, 60);
								imgFile = new File(theThumbnail );
							} catch (IOException e) {
								e.printStackTrace();
							}
		            	}  	   	   	
		            }
		            
					try {
						Result res = null;
						if(res != null && !res.OK()){
						}
						// The map carries the bitmap and the upload file to the UI handler, and
						// arg1 carries carId.
						Map<String ,Object> params = new HashMap<String, Object>();
						
						params.put("bitmap", bitmap);
						params.put("imgFile", imgFile);
						msg.what = 1;
						msg.arg1 = carId;
						msg.obj = params;
					} catch(Exception e){
						e.printStackTrace();
						msg.what = -1;
						msg.obj = e;
					
					}
					handler.sendMessage(msg);
					
				}
				
				
			}}.start();
	}
	/**
	 * initData
	 * @param car object
	 */
	private void initData(Car car){
		// Copies the edited car into the form. Departure, arrival, limit and price are always
		// overwritten; the other fields are set only when the car has values for them.
		txt_departure.setText(car.getDeparture());			
		txt_arrival.setText(car.getArrival());			
		txt_limit.setText(car.getLimit());
		txt_price.setText(car.getPrice());
		// An age unit of "d" in any case checks the day radio; any other non-null unit checks
		// hour. A null unit leaves the radios unchanged.
		if (car.getAgeUnit() != null)
			if(car.getAgeUnit().equalsIgnoreCase("d")){
				rdo_day.setChecked(true);
				rdo_hour.setChecked(false);
			}
			else{
				rdo_day.setChecked(false);
				rdo_hour.setChecked(true);
			}
		if(car.getAge() != null)
			txt_age.setText(car.getAge());	
		if(car.getFrequenceValue() != null)
		{
			
			// The stored frequence value is matched against the time array, not the value array.
			// For example "60" finds index 3, which sets the one-hour label and the value "5".
			// When nothing matches, the initView defaults remain.
			for (int index = 0; index < truckTypeTime.length; index++) 
			{
				if (car.getFrequenceValue().equals(truckTypeTime[index]))
				{
					txt_frequence.setText(truckType[index].toString());
					frequenceValue =  truckTypeValue[index].toString();
					
					frequenceTime =  truckTypeTime[index].toString();
					
					break;
				}
			}
		}
		else
			txt_frequence.setText("");
	
	}
	/**
	 * Adds lottery chances for the given behavior on a worker thread; only a successful result
	 * shows a toast, and failures and exceptions stay silent.
	 */
	private void clientActivityOpp(final String behaviorType,final int times) {
		//增加抽奖机会
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					UIHelper.ToastMessage(PublishTruckSource.this,R.string.msg_lottery_rotary_opp_successful);
				}
			}
		};
		
		new Thread(){
			public void run() {
				Message msg = new Message();
				try{
					AppContext ac = (AppContext) getApplication();	
					Result res = ac.addLotteryRotaryOpp(behaviorType,times);
					if (res.OK()) {
						msg.what = 1;
						msg.obj = res.getErrorMessage();
					} else {
						msg.what = 0;
						msg.obj = res.getErrorMessage();
					}						
				}catch(Exception e){
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
				
			}
		}.start();
	}
	
	/**
	 * initGrid
	 * @param carId car id
	 */
	public void initTruckPictureGrid(int carId) {
		// Binds the adapter to the shared list before loading, so the notifyDataSetChanged calls
		// in the handlers refresh this grid.
		GridView gridview = (GridView) findViewById(R.id.publish_truck_source_gridview);
		userCertificateAdapter = new GridViewUserCertificateAdapter(this,
				certificateAlbumDetailList);
		gridview.setAdapter(userCertificateAdapter);

		initCertificateDetailList(carId);

		// add grid click event
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int location, long id) {
				// An entry id of 0 marks an empty slot, which opens the album/camera chooser and
				// records where the image goes. Any other id opens the large-image URL in a zoom
				// dialog.
				fileId = certificateAlbumDetailList.get(location).getId();

				if (fileId == 0) {
					certificateAlbumDetailListLocation = location;
					CharSequence[] items = { getString(R.string.img_from_album),
							getString(R.string.img_from_camera) };
					imageChooseItem(items);
				} else {// 跳转到查看图片
					String certificateUrl = certificateAlbumDetailList.get(location).getbUrl();
					UIHelper.showImageZoomDialog(PublishTruckSource.this,certificateUrl);
				}
			}
		});

		// add grid long click event
		gridview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int location, long id) {
				// The id is captured when the long press happens, before the entry is removed.
				final int dfileId = certificateAlbumDetailList.get(location).getId();

				AlertDialog dialog = new AlertDialog.Builder(PublishTruckSource.this).create();

				dialog.setTitle("你确定要删除此图片吗？");
				dialog.setIcon(android.R.drawable.ic_dialog_info);
				dialog.setButton("确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {

								dialog.dismiss();
								
								// The removed entry is replaced by an empty placeholder at the
								// end, so the grid keeps the same number of slots.
								certificateAlbumDetailList.remove(location);							
								CertificateAlbumDetail nullCertificateAlbumDetail = new CertificateAlbumDetail();							
								certificateAlbumDetailList.add(nullCertificateAlbumDetail);						
								userCertificateAdapter.notifyDataSetChanged();
								// Only entries with a server id are deleted remotely; local-only
								// slots are just cleared.
								if (dfileId == 0) return;
								else// 删除图片
									deleteCertificatePic(dfileId);
							}
						});
				dialog.setButton2("取消", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,	int which) {
								dialog.dismiss();
							}
						});
				dialog.show();
				return true;
			}
		});

	}
	private void deleteCertificatePic(final int dfileId){
		// After a successful delete, the list is reloaded from the server when carId is nonzero;
		// failures other than exceptions are not shown.
		final Handler certificateHandler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {						
					if (carId != 0) {
						initCertificateDetailList(carId);
					}
				} else if (msg.what == -1 && msg.obj != null) {
					((AppException) msg.obj).makeToast(PublishTruckSource.this);
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					AppContext appContext = (AppContext) getApplication();
					Result res = appContext.deleteTruckSourcePic(dfileId);
					if (res.OK()) {
						msg.what = 1;
						msg.obj = res;
					} else {
						msg.what = 0;
						msg.obj = res.getErrorMessage();
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				certificateHandler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * 消息处理
	 */
	private void initCertificateDetailList(final int carId) 
	{

		// Each call replaces mHandler, and the worker posts to whichever Handler is current when
		// it finishes.
		mHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{

				// what carries the number of entries returned, so any positive count rebuilds the
				// list.
				if (msg.what >= 1)
				{
					CertificateAlbumDetail certificateAlbumDetail = (CertificateAlbumDetail) msg.obj;
					
					certificateAlbumDetailList.clear();
					for (int i = 0; i< certificateAlbumDetail.getCertificateAlbumDetailList().size(); i++) {
						// Entries with an empty small URL are dropped; getsUrl must not return
						// null here.
						if(!((CertificateAlbumDetail) certificateAlbumDetail.getCertificateAlbumDetailList().get(i)).getsUrl().equals("")){
							certificateAlbumDetailList.add((CertificateAlbumDetail) certificateAlbumDetail.getCertificateAlbumDetailList().get(i));
						}
					}
					
					// If any entries were dropped, one empty placeholder is appended so the user
					// can add a picture.
					if(certificateAlbumDetail.getCertificateAlbumDetailList().size()>certificateAlbumDetailList.size()){
						CertificateAlbumDetail nullCertificateAlbumDetail = new CertificateAlbumDetail();
						certificateAlbumDetailList.add(nullCertificateAlbumDetail);
					}
					// The server's full count is kept. For example, 6 returned with 2 URLs gives a
					// list of 3 and a count of 6.
					certificateAlbumDetailListCount = certificateAlbumDetail.getCertificateAlbumDetailList().size();

					userCertificateAdapter.notifyDataSetChanged();

				} else if (msg.what == 0)
				{
					UIHelper.ToastMessage(PublishTruckSource.this, R.string.msg_load_is_null);
				} else if (msg.what == -1 && msg.obj != null)
				{
					((AppException) msg.obj).makeToast(PublishTruckSource.this);
				}
			}
		};

		new Thread()
		{
			public void run()
			{
				Message msg = new Message();

				try
				{

					AppContext ac = (AppContext) getApplication();
					//获取所有车源图片,存放到CertificateAlbumDetailList列表中
					CertificateAlbumDetail certificateAlbumDetail = ac.getTruckSourcePicturesList();

					// An empty server list yields what 0, which shows the empty-list toast.
					msg.what = certificateAlbumDetail.getCertificateAlbumDetailList().size();
					msg.obj = certificateAlbumDetail;
				} catch (Exception e)
				{
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}

				mHandler.sendMessage(msg);
			}
		}.start();


	}

	public void imageChooseItem(CharSequence[] items) {
		AlertDialog imageDialog = new AlertDialog.Builder(this).setTitle("上传图片")
				.setIcon(android.R.drawable.btn_star)
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						// 判断存储卡是否可以用，可用进行存储
						String storageState = Environment.getExternalStorageState();
						// Picking is refused with a toast unless external storage is mounted,
						// since the images are saved under FILE_SAVEPATH.
						if (storageState.equals(Environment.MEDIA_MOUNTED)) {
							File savedir = new File(FILE_SAVEPATH);
							if (!savedir.exists()) {
								savedir.mkdirs();
							}
						}else{
							UIHelper.ToastMessage(PublishTruckSource.this,"无法保存上传的图片，请检查SD卡是否挂载");
							return;
						}
						
						// Item 0 is the gallery (request code 3) and item 1 the camera (request
						// code 4).
						switch (item) {
						case 0:
							startActionPickCrop(cropUri);// 去相册图片
							break;
						case 1:			
							startActionCamera(origUri);// 拍照
							break;
						}
					}

					
				}).create();
		imageDialog.show();
	}

	private void startActionPickCrop(Uri output) {
		// The picked image comes back to onActivityResult with request code 3.
		Intent i = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(i, 3);
		
	}

	private void startActionCamera(Uri output) {
		//判断存储卡是否可以用，可用进行存储		
		String storageState = Environment.getExternalStorageState();
		// savePath stays empty when storage is not mounted, which triggers the toast below.
		String savePath = "";
		
		if(storageState.equals(Environment.MEDIA_MOUNTED)){			
			savePath = FILE_SAVEPATH;
			File savedir = new File(savePath);
			if (!savedir.exists()) {
				savedir.mkdirs();
			}			
		}
		if(StringUtils.isEmpty(savePath)){
			UIHelper.ToastMessage(PublishTruckSource.this,"无法保存照片，请检查SD卡是否挂载");
			return;
		}
		String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		String fileName = "epz_" + timeStamp + ".jpg";
		File out = new File(savePath,fileName);
		Uri uri = Uri.fromFile(out);
		

		// theLarge is set to the target path before launching, so the request-code-4 branch can
		// decode the photo once the camera returns.
		theLarge = savePath  + fileName;
		
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		startActivityForResult(intent, 4);
	}

	private void startActionCrop(Uri data, Uri output) {
		// Asks the system crop activity for a square 400x400 crop written to output, with the
		// result delivered as request code 2.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(data, "image/*");
		intent.putExtra("output", output);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);// 裁剪框比例
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", CROP);// 输出图片大小
		intent.putExtra("outputY", CROP);
		startActivityForResult(intent, 2);
	}

}
