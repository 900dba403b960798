/*
 * Drives a form screen for publishing a new goods-source listing or editing an existing one, with
 * a grid of picture slots whose number the server sets. onCreate wires the views. When the intent
 * carries a Goods, initData reloads it on a worker thread and fills the fields, and
 * initCertificateDetailList always loads the picture slots into certificateAlbumDetailList, the
 * list the grid adapter shows. Pictures picked from the album or camera come back through
 * onActivityResult, which builds a compressed upload file off the main thread and puts the picture
 * into a slot. Submitting validates the required fields, sends the Goods, and on success uploads
 * or relinks each locally picked picture against the id the server returns. Each network call runs
 * on a new Thread and reports through a Handler made on the main thread, with msg.what marking the
 * outcome and -1 always meaning a caught exception carried in msg.obj.
 */
package com.raldevio.epz.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.raldevio.epz.AppContext;
import com.raldevio.epz.AppException;
import com.raldevio.epz.R;
import com.raldevio.epz.adapter.GridViewUserCertificateAdapter;
import com.raldevio.epz.bean.CertificateAlbumDetail;
import com.raldevio.epz.bean.Goods;
import com.raldevio.epz.bean.Result;
import com.raldevio.epz.bean.SysCodeList;
import com.raldevio.epz.bean.User;
import com.raldevio.epz.common.EpzDatePickerUtils;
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

/**
 * goodsDetail, protraitBitmap, theLarge, theThumbnail and imgFile are also written from worker
 * threads, not only from the main thread.
 */
public class PublishOwnerSource extends BaseActivity {
	/**
	 * Static so the static scrollToBottom can reach it; initView sets it, so it points at the
	 * scroll view of the most recently created instance.
	 */
	private static ScrollView scrollView;

	/** 头部 **/
	private Button mHeadBack;
	private Button btn_submit;
	/** 表单数据 **/
	private EditText txt_departure;// 出发地
	private EditText txt_arrival;// 目的地
	private EditText txt_linkMan;// 联系人
	private EditText txt_mobilePhone;// 联系电话
	private EditText txt_cdesc;// 货物描述
	private EditText txt_category;// 货物种类
	private EditText txt_quantity;// 数量
	private EditText txt_weight;// 重量
	private EditText txt_volume;// 体积
	private EditText txt_packageSize;// 包装种类
	private EditText txt_truckType;// 车辆类型
	private EditText txt_truckLength;// 车长
	private EditText txt_expectedPrice;// 预期运价
	private EditText txt_priceUnit;// 运价单位
	private TextView txt_deliveryDate;// 送货日期
	private CheckBox cb_isInsure;// 是否保险
	private EditText txt_remark;// 备注
	private ViewSwitcher mViewSwitcher;
	private View regLoading;
	private AnimationDrawable loadingAnimation;
	private LoadingDialog loading;

	private TextView do_empty;
	private TableLayout publish_owner_source_trans;
	private TextView publish_owner_source_transHid;
	private FrameLayout publish_owner_source_trans_top;

	/**
	 * 0 marks a new listing; a nonzero value comes from the intent's Goods and is sent as the id
	 * on submit.
	 */
	private int goodsId = 0;
	/**
	 * Starts as the intent extra and is replaced by the server copy in initData's worker thread
	 * before the form is filled; its delivery date also seeds the date picker.
	 */
	private Goods goodsDetail;
	AppContext appContext;
	User user;
	GridViewUserCertificateAdapter userCertificateAdapter;
	/**
	 * Size of the slot list the server returned, blank entries included; onActivityResult uses it
	 * as the cap on how many tiles the grid may grow to.
	 */
	private int certificateAlbumDetailListCount;
	/**
	 * The same list object is handed to the grid adapter, so it is changed in place and followed
	 * by notifyDataSetChanged. An entry with id 0 is a blank slot or a locally picked picture not
	 * yet uploaded, and a picked one carries its image path in bitmap.
	 */
	List<CertificateAlbumDetail> certificateAlbumDetailList = new ArrayList<CertificateAlbumDetail>();
	/**
	 * Id of the last tapped tile; 0 sends the tap to the image chooser.
	 */
	int fileId = 0;
	/**
	 * Index of the tile that the next picked picture should fill; set by a tap on an id-0 tile and
	 * possibly moved in onActivityResult.
	 */
	int certificateAlbumDetailListLocation = 0;
	private Handler mHandler;
	private Handler pHandler;
	private EpzDatePickerUtils epzDatePickerUtils;
	/**
	 * Built-in choices for the pickers; initSysCode swaps each array for cached names when the
	 * cache holds a non-empty list.
	 */
	private String[] categorys = { "普通货物", "重货", "轻货", "大件货物", "危险品",
			"鲜活易腐", "冷藏品", "其他" };
	private String[] packageSizes = { "托盘", "箱", "袋", "桶", "散件", "捆包", "筐",
			"罐", "其他" };
	private String[] truckTypes = { "平板车", "高栏车", "半挂车", "箱式车", "海关监管车",
			"自卸车", "集装箱车", "加长挂车", "冷藏车", "保温车", "大件运输车辆", "危险品运输" };
	/**
	 * Kept as text because the picked entry is copied into the field and sent as a string.
	 */
	private String[] truckLengths = { "3.2", "4.2", "5", "6.3", "6.8", "7.2",
			"7.6", "8", "9.6", "12", "13", "12.5", "16", "17.5" };
	private String[] priceUnits = { "吨", "车", "趟", "立方" };
	/**
	 * Used only to hide the keyboard when submit is pressed.
	 */
	private InputMethodManager imm;

	/**
	 * Order matters here: appContext and user must be set before initView, which pre-fills
	 * departure, contact and phone from them. initView must also run before any listener is
	 * attached to the fields it looks up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publish_owner_source);

		appContext = (AppContext) getApplication();
		// 判断是否登陆
		if (!appContext.isLogin()) {
			UIHelper.showLoginDialog(PublishOwnerSource.this);
		}
		epzDatePickerUtils = new EpzDatePickerUtils(PublishOwnerSource.this);
		user = appContext.getLoginInfo();

		// Runs before any picker can open; the pickers read the arrays at touch time.
		initSysCode();

		imm = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));

		mHeadBack = (Button) findViewById(R.id.publish_owner_header_back);
		mViewSwitcher = (ViewSwitcher) findViewById(R.id.publish_owner_view_switcher);
		regLoading = findViewById(R.id.publish_owner_loading);

		initView();

		mHeadBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});

		// These fields open a wheel dialog on touch-down instead of taking typed text.
		txt_category.setOnTouchListener(mCategoryOnTouch);
		txt_packageSize.setOnTouchListener(mPackageSizeOnTouch);
		txt_truckType.setOnTouchListener(mTruckTypeOnTouch);
		txt_truckLength.setOnTouchListener(mTruckLengthOnTouch);
		txt_priceUnit.setOnTouchListener(mPriceUnitOnTouch);

		btn_submit = (Button) findViewById(R.id.publish_owner_header_submit);
		btn_submit.setOnClickListener(mSubmitClick);

		txt_departure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 1 and 2 mirror the request codes that onActivityResult treats as departure and
				// arrival.
				UIHelper.showSearchDialog(v.getContext(), 1);
			}
		});
		txt_arrival.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIHelper.showSearchDialog(v.getContext(), 2);
			}
		});
		// In edit mode initData replaces this listener with one that opens at the loaded date.
		txt_deliveryDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				epzDatePickerUtils.datePickerShow(txt_deliveryDate);
			}
		});

		// A Goods under "ownerSourceDetail" switches the screen to edit mode.
		goodsDetail = (Goods) getIntent().getSerializableExtra(
				"ownerSourceDetail");
		if (goodsDetail != null) {
			goodsId = goodsDetail.getId();
			initData(goodsId);// 获取货源详细信息
		}
		// Called even for a new listing, with goodsId 0, so the server still supplies the slot
		// list.
		initOwnerPictureGrid(goodsId);
	}

	private void initView() {
		scrollView = (ScrollView) findViewById(R.id.publish_owner_scrollview);
		txt_departure = (EditText) findViewById(R.id.publish_owner_departure);
		// Pre-fills departure with the cached city; in edit mode initData overwrites it with the
		// stored departure.
		if (appContext.getCity() != null) {
			txt_departure.setText(appContext.getCity());
		}
		txt_arrival = (EditText) findViewById(R.id.publish_owner_arrival);
		txt_linkMan = (EditText) findViewById(R.id.publish_owner_linkMan);
		txt_mobilePhone = (EditText) findViewById(R.id.publish_owner_mobilePhone);
		if (user != null) {
			txt_linkMan.setText(user.getContactName());
			txt_mobilePhone.setText(user.getMobile());
		}
		txt_cdesc = (EditText) findViewById(R.id.publish_owner_cdesc);
		txt_category = (EditText) findViewById(R.id.publish_owner_category);
		txt_quantity = (EditText) findViewById(R.id.publish_owner_quantity);
		txt_weight = (EditText) findViewById(R.id.publish_owner_weight);
		txt_volume = (EditText) findViewById(R.id.publish_owner_volume);
		txt_packageSize = (EditText) findViewById(R.id.publish_owner_packageSize);
		do_empty = (TextView) findViewById(R.id.do_empty);
		txt_truckType = (EditText) findViewById(R.id.publish_owner_truckType);
		txt_truckLength = (EditText) findViewById(R.id.publish_owner_truckLength);
		txt_expectedPrice = (EditText) findViewById(R.id.publish_owner_expectedPrice);
		txt_priceUnit = (EditText) findViewById(R.id.publish_owner_priceUnit);
		txt_deliveryDate = (TextView) findViewById(R.id.publish_owner_deliveryDate);
		cb_isInsure = (CheckBox) findViewById(R.id.publish_owner_isInsure);
		txt_remark = (EditText) findViewById(R.id.publish_owner_remark);
		
		// Tapping the label toggles the trans table between GONE and VISIBLE; do_empty is shown
		// only while the table is open.
		publish_owner_source_trans = (TableLayout) findViewById(R.id.publish_owner_source_trans);
		publish_owner_source_transHid = (TextView) findViewById(R.id.publish_owner_source_transHid);
		publish_owner_source_transHid.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (publish_owner_source_trans.getVisibility() == View.GONE) {
					// 展开
					publish_owner_source_trans.setVisibility(View.VISIBLE);
					publish_owner_source_transHid.setText("缩起");
					// Scrolls so the newly shown rows come into view.
					scrollToBottom();
					do_empty.setVisibility(View.VISIBLE);
				} else {
					// 折叠
					publish_owner_source_trans.setVisibility(View.GONE);
					do_empty.setVisibility(View.GONE);
					publish_owner_source_transHid.setText("点击展开");
				}
			}
		});
		// Clears only these six fields; the insurance checkbox and the required fields keep their
		// values.
		do_empty.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				txt_truckType.setText("");
				txt_truckLength.setText("");
				txt_expectedPrice.setText("");
				txt_priceUnit.setText("");
				txt_deliveryDate.setText("");
				txt_remark.setText("");
			}
		});
	}

	/**
	 * The adapter is built over certificateAlbumDetailList itself, so the list must never be
	 * reassigned, only changed in place.
	 */
	public void initOwnerPictureGrid(int goodsId) {
		GridView gridview = (GridView) findViewById(R.id.publish_owner_source_gridview);

		userCertificateAdapter = new GridViewUserCertificateAdapter(this,
				certificateAlbumDetailList);
		gridview.setAdapter(userCertificateAdapter);
		// Fills the list asynchronously; the grid shows nothing until pHandler calls
		// notifyDataSetChanged.
		initCertificateDetailList(goodsId);// 获取货物图片接口

		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int location, long id) {
				// An id of 0 means a blank tile or a local pick, so the tap opens the album/camera
				// chooser and remembers the tile; a server image opens full size from its bUrl.
				fileId = certificateAlbumDetailList.get(location).getId();
				if (fileId == 0) {
					certificateAlbumDetailListLocation = location;
					CharSequence[] items = {
							getString(R.string.img_from_album),
							getString(R.string.img_from_camera) };
					imageChooseItem(items);// 选择相册或相机
				} else {
					String certificateUrl = certificateAlbumDetailList.get(
							location).getbUrl();
					// 查看图片
					UIHelper.showImageZoomDialog(PublishOwnerSource.this,
							certificateUrl);
				}
			}
		});

		gridview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					final int location, long arg3) {

				// Read before the dialog so the confirm step knows whether a server delete is
				// needed; removal uses the position captured at the long press.
				final int delFileId = certificateAlbumDetailList.get(location).getId();

				AlertDialog dialog = new AlertDialog.Builder(
						PublishOwnerSource.this).create();
				dialog.setTitle("你确定要删除此图片吗？");
				dialog.setIcon(android.R.drawable.ic_dialog_info);
				dialog.setButton("确定", new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						// The picture is removed from the local list, and a picture already on the
						// server is deleted there too. A blank entry is added
						// at the end, so the number of tiles stays the same.
						certificateAlbumDetailList.remove(location);
						CertificateAlbumDetail nullCertificateAlbumDetail = new CertificateAlbumDetail();
						certificateAlbumDetailList
								.add(nullCertificateAlbumDetail);
						userCertificateAdapter.notifyDataSetChanged();
						// Local picks and blanks have id 0 and exist only in the list, so only
						// server images need a delete call.
						if (delFileId != 0) {
							deleteCertificatePic(delFileId);
						}
					}
				});
				dialog.setButton2("取消", new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				});
				dialog.show();
				return true;
			}
		});
	}

	/**
	 * 删除图片
	 * 
	 * @param dfileId
	 */
	@SuppressLint("HandlerLeak")
	private void deleteCertificatePic(int dfileId) {
		// On success the slot list is reloaded from the server, which clears
		// certificateAlbumDetailList and so drops local picks not yet uploaded. For a new listing
		// (goodsId 0) no reload happens and the local removal stands.
		Handler certificateHandler = new Handler() {
			public void handleMessage(Message msg) {
				// Only 1 and -1 are acted on; what 0 carries the server's error message.
				if (msg.what == 1) {
					// 重新加载货物图片
					if (PublishOwnerSource.this.goodsId != 0) {
						initCertificateDetailList(PublishOwnerSource.this.goodsId);
					}
				} else if (msg.what == -1 && msg.obj != null) {
					((AppException) msg.obj).makeToast(PublishOwnerSource.this);
				}
			}
		};
		// The delete runs off the main thread; sendMessage hands the outcome to the handler on the
		// main thread.
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					Result res = ((AppContext) getApplication())
							.deleteOwnerGoodsPic(dfileId);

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
	 * 初始获取货物图片信息
	 */
	@SuppressLint("HandlerLeak")
	private void initCertificateDetailList(final int goodsId) {
		// Replaced on every call; the worker reads the field when it sends, so the newest handler
		// gets the message.
		pHandler = new Handler() {
			public void handleMessage(Message msg) {
				// what holds the server's entry count, so an empty list lands in the what 0 branch
				// and shows a toast.
				if (msg.what >= 1) {
					CertificateAlbumDetail certificateAlbumDetail = (CertificateAlbumDetail) msg.obj;
					certificateAlbumDetailList.clear();
					// Keeps only entries with a non-empty sUrl, that is, slots with an image.
					for (int i = 0; i < certificateAlbumDetail
							.getCertificateAlbumDetailList().size(); i++) {
						if (!certificateAlbumDetail
								.getCertificateAlbumDetailList().get(i)
								.getsUrl().equals("")) {
							certificateAlbumDetailList
									.add(certificateAlbumDetail
											.getCertificateAlbumDetailList()
											.get(i));
						}
					}
					// One blank tile is added when any server slot lacks an image. For example, 6
					// entries with 2 images give 2 image tiles plus 1 blank, and the count stored
					// below is 6.
					if (certificateAlbumDetail.getCertificateAlbumDetailList()
							.size() > certificateAlbumDetailList.size()) {
						CertificateAlbumDetail nullCertificateAlbumDetail = new CertificateAlbumDetail();
						certificateAlbumDetailList.add(nullCertificateAlbumDetail);
					}
					// Stored as the tile cap used in onActivityResult.
					certificateAlbumDetailListCount = certificateAlbumDetail
							.getCertificateAlbumDetailList().size();
					userCertificateAdapter.notifyDataSetChanged();
				} else if (msg.what == 0) {
					UIHelper.ToastMessage(PublishOwnerSource.this,
							R.string.msg_load_is_null);
				} else if (msg.what == -1 && msg.obj != null) {
					((AppException) msg.obj).makeToast(PublishOwnerSource.this);
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {

					CertificateAlbumDetail certificateAlbumDetail = ((AppContext) getApplication())
							.getOwnerGoodsPicturesList(goodsId);
					// The count doubles as the status code read by pHandler.
					msg.what = certificateAlbumDetail
							.getCertificateAlbumDetailList().size();
					msg.obj = certificateAlbumDetail;

				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				pHandler.sendMessage(msg);
			}
		}.start();

	}

	/**
	 * Posting defers the scroll to a later message on the main thread, after the caller's
	 * visibility change.
	 */
	public static void scrollToBottom() {
		Handler mHandler = new Handler();
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				scrollView.fullScroll(ScrollView.FOCUS_DOWN);
			}
		});

	}

	/**
	 * For each of five cache keys, a non-empty cached list replaces the matching array with its
	 * names in order. The key ending 10005 feeds categorys, 10011 packageSizes, 10006 truckTypes,
	 * 10105 truckLengths and 10008 priceUnits. A null or empty list leaves the built-in array in
	 * place.
	 */
	public void initSysCode() {
		SysCodeList sysCodeList;
		SysCodeList.SysCode sysCode;
		if (appContext.getSysCodeListByKey("sysCode_10001-10005") != null) {
			sysCodeList = appContext
					.getSysCodeListByKey("sysCode_10001-10005");
			if (sysCodeList != null && sysCodeList.getCodeList() != null
					&& sysCodeList.getCodeList().size() > 0) {
				categorys = new String[sysCodeList.getCodeList().size()];
				for (int i = 0; i < sysCodeList.getCodeList().size(); i++) {
					sysCode = sysCodeList.getCodeList().get(i);
					categorys[i] = sysCode.getName();
				}
			}
		}
		if (appContext.getSysCodeListByKey("sysCode_10001-10011") != null) {
			sysCodeList = appContext
					.getSysCodeListByKey("sysCode_10001-10011");
			if (sysCodeList != null && sysCodeList.getCodeList() != null
					&& sysCodeList.getCodeList().size() > 0) {
				packageSizes = new String[sysCodeList.getCodeList().size()];
				for (int i = 0; i < sysCodeList.getCodeList().size(); i++) {
					sysCode = sysCodeList.getCodeList().get(i);
					packageSizes[i] = sysCode.getName();
				}
			}
		}
		if (appContext.getSysCodeListByKey("sysCode_10001-10006") != null) {
			sysCodeList = appContext
					.getSysCodeListByKey("sysCode_10001-10006");
			if (sysCodeList != null && sysCodeList.getCodeList() != null
					&& sysCodeList.getCodeList().size() > 0) {
				truckTypes = new String[sysCodeList.getCodeList().size()];
				for (int i = 0; i < sysCodeList.getCodeList().size(); i++) {
					sysCode = sysCodeList.getCodeList().get(i);
					truckTypes[i] = sysCode.getName();
				}
			}
		}
		if (appContext.getSysCodeListByKey("sysCode_10001-10105") != null) {
			sysCodeList = appContext
					.getSysCodeListByKey("sysCode_10001-10105");
			if (sysCodeList != null && sysCodeList.getCodeList() != null
					&& sysCodeList.getCodeList().size() > 0) {
				truckLengths = new String[sysCodeList.getCodeList().size()];
				for (int i = 0; i < sysCodeList.getCodeList().size(); i++) {
					sysCode = sysCodeList.getCodeList().get(i);
					truckLengths[i] = sysCode.getName();
				}
			}
		}
		if (appContext.getSysCodeListByKey("sysCode_10001-10008") != null) {
			sysCodeList = appContext
					.getSysCodeListByKey("sysCode_10001-10008");
			if (sysCodeList != null && sysCodeList.getCodeList() != null
					&& sysCodeList.getCodeList().size() > 0) {
				priceUnits = new String[sysCodeList.getCodeList().size()];
				for (int i = 0; i < sysCodeList.getCodeList().size(); i++) {
					sysCode = sysCodeList.getCodeList().get(i);
					priceUnits[i] = sysCode.getName();
				}
			}
		}
	}

	/**
	 * On touch-down, opens a dialog with a cyclic wheel over categorys and writes the chosen entry
	 * into the field on confirm; returning false leaves the event to the EditText. Every
	 * touch-down builds a new dialog, and wheel is passed to the WheelView constructor along with
	 * the font size.
	 */
	private View.OnTouchListener mCategoryOnTouch = new View.OnTouchListener() {
		private int wheel = 100;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				final WheelView catalogWheel;
				int width = getWindowManager().getDefaultDisplay().getWidth();// 用于设置弹出框大小
				int height = getWindowManager().getDefaultDisplay().getHeight();
				// Font size comes from StringUtils.adjustFontSize for the screen size, plus 4.
				int fontSize = StringUtils.adjustFontSize(width, height) + 4;
				EpzDialog.Builder dialog = new EpzDialog.Builder(
						PublishOwnerSource.this);
				dialog.setTitle("选择货物种类");

				catalogWheel = new WheelView(PublishOwnerSource.this, fontSize,
						wheel);

				dialog.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								// The index is read from the wheel at confirm time and indexes the
								// same array given to its adapter.
								txt_category.setText(categorys[catalogWheel
										.getCurrentItem()].toString());
							}
						});
				dialog.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});

				catalogWheel.setCyclic(true);
				catalogWheel.setAdapter(new ArrayWheelAdapter<String>(
						categorys));
				dialog.setContentView(catalogWheel);
				dialog.create().show();
			}
			return false;
		}
	};
	/**
	 * Same flow as mCategoryOnTouch, over packageSizes and writing txt_packageSize.
	 */
	private View.OnTouchListener mPackageSizeOnTouch = new View.OnTouchListener() {
		private int wheel = 100;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				final WheelView catalogWheel;
				int width = getWindowManager().getDefaultDisplay().getWidth();// 用于设置弹出框大小
				int height = getWindowManager().getDefaultDisplay().getHeight();
				int fontSize = StringUtils.adjustFontSize(width, height) + 4;
				EpzDialog.Builder dialog = new EpzDialog.Builder(
						PublishOwnerSource.this);
				dialog.setTitle("选择包装类型");

				catalogWheel = new WheelView(PublishOwnerSource.this, fontSize,
						wheel);

				dialog.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								txt_packageSize
										.setText(packageSizes[catalogWheel
												.getCurrentItem()].toString());
							}
						});
				dialog.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});

				catalogWheel.setCyclic(true);
				catalogWheel.setAdapter(new ArrayWheelAdapter<String>(
						packageSizes));
				dialog.setContentView(catalogWheel);
				dialog.create().show();
			}
			return false;
		}
	};
	/**
	 * Same flow over truckTypes, with a wheel value of 180 instead of 100.
	 */
	private View.OnTouchListener mTruckTypeOnTouch = new View.OnTouchListener() {
		private int wheel = 180;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				final WheelView catalogWheel;
				int width = getWindowManager().getDefaultDisplay().getWidth();// 用于设置弹出框大小
				int height = getWindowManager().getDefaultDisplay().getHeight();
				int fontSize = StringUtils.adjustFontSize(width, height) + 4;
				EpzDialog.Builder dialog = new EpzDialog.Builder(
						PublishOwnerSource.this);
				dialog.setTitle("选择车辆类型");

				catalogWheel = new WheelView(PublishOwnerSource.this, fontSize,
						wheel);

				dialog.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								txt_truckType.setText(truckTypes[catalogWheel
										.getCurrentItem()].toString());
							}
						});
				dialog.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});

				catalogWheel.setCyclic(true);
				catalogWheel.setAdapter(new ArrayWheelAdapter<String>(
						truckTypes));
				dialog.setContentView(catalogWheel);
				dialog.create().show();
			}
			return false;
		}
	};
	/**
	 * Same flow over truckLengths, with a wheel value of 80.
	 */
	private View.OnTouchListener mTruckLengthOnTouch = new View.OnTouchListener() {
		private int wheel = 80;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				final WheelView catalogWheel;
				int width = getWindowManager().getDefaultDisplay().getWidth();// 用于设置弹出框大小
				int height = getWindowManager().getDefaultDisplay().getHeight();
				int fontSize = StringUtils.adjustFontSize(width, height) + 4;
				EpzDialog.Builder dialog = new EpzDialog.Builder(
						PublishOwnerSource.this);
				dialog.setTitle("选择车辆长度");

				catalogWheel = new WheelView(PublishOwnerSource.this, fontSize,
						wheel);

				dialog.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								txt_truckLength.setText(truckLengths[catalogWheel
										.getCurrentItem()].toString());
							}
						});
				dialog.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});

				catalogWheel.setCyclic(true);
				catalogWheel.setAdapter(new ArrayWheelAdapter<String>(
						truckLengths));
				dialog.setContentView(catalogWheel);
				dialog.create().show();
			}
			return false;
		}
	};
	/**
	 * Same flow over priceUnits, with a wheel value of 80.
	 */
	private View.OnTouchListener mPriceUnitOnTouch = new View.OnTouchListener() {
		private int wheel = 80;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				final WheelView catalogWheel;
				int width = getWindowManager().getDefaultDisplay().getWidth();// 用于设置弹出框大小
				int height = getWindowManager().getDefaultDisplay().getHeight();
				int fontSize = StringUtils.adjustFontSize(width, height) + 4;
				EpzDialog.Builder dialog = new EpzDialog.Builder(
						PublishOwnerSource.this);
				dialog.setTitle("选择运价放单位");

				catalogWheel = new WheelView(PublishOwnerSource.this, fontSize,
						wheel);

				dialog.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								txt_priceUnit.setText(priceUnits[catalogWheel
										.getCurrentItem()].toString());
							}
						});
				dialog.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});

				catalogWheel.setCyclic(true);
				catalogWheel.setAdapter(new ArrayWheelAdapter<String>(
						priceUnits));
				dialog.setContentView(catalogWheel);
				dialog.create().show();
			}
			return false;
		}
	};

	/**
	 * Checks departure, arrival, contact, phone and description in that order; the first empty one
	 * shows its toast and stops the submit. Departure and contact are taken untrimmed, while the
	 * other fields are trimmed.
	 */
	private View.OnClickListener mSubmitClick = new View.OnClickListener() {
		public void onClick(View v) {
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

			/** 起运地 **/
			String departure = txt_departure.getText().toString();
			if (StringUtils.isNullOrEmpty(departure)) {
				UIHelper.ToastMessage(v.getContext(),
						getString(R.string.msg_publish_truck_departure_null));
				return;
			}
			String arrival = txt_arrival.getText().toString().trim();
			if (StringUtils.isNullOrEmpty(arrival)) {
				UIHelper.ToastMessage(v.getContext(),
						getString(R.string.msg_publish_truck_arrival_null));
				return;
			}
			String linkMan = txt_linkMan.getText().toString();
			if (StringUtils.isNullOrEmpty(linkMan)) {
				UIHelper.ToastMessage(v.getContext(),
						getString(R.string.msg_publish_owner_linkMan_null));
				return;
			}
			String mobilePhone = txt_mobilePhone.getText().toString().trim();
			if (StringUtils.isNullOrEmpty(mobilePhone)) {
				UIHelper.ToastMessage(v.getContext(),
						getString(R.string.msg_publish_owner_mobilePhone_null));
				return;
			}
			String cdesc = txt_cdesc.getText().toString().trim();
			if (StringUtils.isNullOrEmpty(cdesc)) {
				UIHelper.ToastMessage(v.getContext(),
						getString(R.string.msg_publish_owner_cdesc_null));
				return;
			}

			Goods goods = new Goods();
			// Without an id the server receives a new listing; with one it receives the edited
			// listing's id.
			if (goodsId != 0) {
				goods.setId(goodsId);// id
			}
			goods.setDeparture(departure);// 出发地
			goods.setArrival(arrival);// 目的地
			goods.setLinkMan(linkMan);// 联系人
			goods.setMobilePhone(mobilePhone);// 联系电话
			goods.setCdesc(cdesc);// 货物描述
			goods.setCategory(txt_category.getText().toString().trim());// 货物种类
			goods.setQuantity(txt_quantity.getText().toString().trim());// 数量
			goods.setWeight(txt_weight.getText().toString().trim());// 重量
			goods.setVolume(txt_volume.getText().toString().trim());// 体积
			goods.setPackageSize(txt_packageSize.getText().toString().trim());// 包装种类
			goods.setTruckType(txt_truckType.getText().toString().trim());
			goods.setTruckLength(txt_truckLength.getText().toString().trim());
			goods.setExpectedPrice(txt_expectedPrice.getText().toString()
					.trim());// 预期运价
			goods.setPriceUnit(txt_priceUnit.getText().toString().trim());// 运价单位
			goods.setDeliveryDate(txt_deliveryDate.getText().toString().trim());// 送货日期
			// Stored as "1" or "0", the coding initData reads back.
			goods.setIsInsure(cb_isInsure.isChecked() ? "1" : "0");
			goods.setRemark(txt_remark.getText().toString().trim());// 备注

			// The switcher flips to the loading view here; the response handler flips it back with
			// showPrevious on every outcome.
			loadingAnimation = (AnimationDrawable) regLoading.getBackground();
			loadingAnimation.start();
			mViewSwitcher.showNext();

			submitPublishOwnerSource(goods);
		}
	};

	/**
	 * 发布货源
	 * 
	 * @param goods
	 */
	@SuppressLint("HandlerLeak")
	private void submitPublishOwnerSource(final Goods goods) {
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				mViewSwitcher.showPrevious();
				if (msg.what == 1) {// 发布成功
					// On success the worker places the result message in obj, and it must be the
					// new goods id as an integer string. For example, "57" becomes 57, while
					// non-numeric text throws here on the main thread.
					Integer realGoodsId = Integer.parseInt(msg.obj.toString()
							.trim());
					if (realGoodsId != 0) {
						// Each entry carrying a local image path in bitmap gets its own upload
						// thread, and entries without a path are skipped. The entry's id then
						// chooses between relink and upload inside uploadNewPhoto.
						for (int i = 0; i < certificateAlbumDetailList.size(); i++) {
							CertificateAlbumDetail certificateAlbumDetail = certificateAlbumDetailList
									.get(i);
							if (certificateAlbumDetail.getBitmap() != null) {
								File protraitFile = certificateAlbumDetail
										.getImgFile();
								uploadNewPhoto(certificateAlbumDetail.getId(),
										protraitFile, realGoodsId);
							}
						}
					}

					// The listing screen opens at once, without waiting for the uploads started
					// above, and this activity is not finished.
					Intent intent = new Intent(PublishOwnerSource.this,
							OwnerSource.class);
					startActivity(intent);
				} else if (msg.what == 0) {
					UIHelper.ToastMessage(
							PublishOwnerSource.this,
							getString(R.string.msg_publish_truck_submit_fail)
									+ msg.obj);
				} else if (msg.what == -1) {
					((AppException) msg.obj).makeToast(PublishOwnerSource.this);
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					AppContext ac = (AppContext) getApplication();
					Result res = ac.submitOwnerGoodsSource(goods);

					if (res.OK()) {
						msg.what = 1;
						// The success message text carries the new goods id that the handler
						// parses.
						msg.obj = res.getErrorMessage();
					} else {
						msg.what = 0;
						msg.obj = res.getErrorMessage();
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * A nonzero fileId relinks an existing server file to realGoodsId. A fileId of 0 uploads the
	 * file, but only if the file exists and decodes to a 200×200 thumbnail; otherwise nothing is
	 * sent and no message arrives. Success shows nothing, and refusals toast the server text.
	 */
	@SuppressLint("HandlerLeak")
	private void uploadNewPhoto(final int fileId, File protraitFile,
			final int realGoodsId) {
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (loading != null) {
					loading.dismiss();
				}
				if (msg.what == 1 && msg.obj != null) {
				} else if (msg.what == 0) {
					UIHelper.ToastMessage(PublishOwnerSource.this,
							"图片保存失败：" + msg.obj);
				} else if (msg.what == -1 && msg.obj != null) {
					((AppException) msg.obj).makeToast(PublishOwnerSource.this);
				}
			}
		};
		// loading is only shown and dismissed when it has been set.
		if (loading != null) {
			loading.setLoadText("正在上传图片···");
			loading.show();
		}
		new Thread() {
			public void run() {
				// fileId不为0，更新已有图片与货源的关联
				if (fileId != 0) {
					Message msg = new Message();
					try {
						Result res = ((AppContext) getApplication())
								.uploadOwnerGoodsPictureChange(fileId,
										realGoodsId);

						// what is 0 when the server rejects the relink, and 1 otherwise.
						if (res != null && !res.OK()) {
							msg.what = 0;
							msg.obj = res.getErrorMessage();
						} else {
							msg.what = 1;
							msg.obj = res;
						}
					} catch (Exception e) {
						e.printStackTrace();
						msg.what = -1;
						msg.obj = e;
					}
					handler.sendMessage(msg);
				} else {
					// 如果图片路径存在，执行图片上传操作
					if (!StringUtils.isEmpty(protraitFile.getPath())
							&& protraitFile.exists()) {
						// The decoded thumbnail only serves as a check that the file is a readable
						// image before it is sent.
						protraitBitmap = ImageUtils.loadImgThumbnail(
								protraitFile.getPath(), 200, 200);

						if (protraitBitmap != null) {
							Message msg = new Message();
							try {
								Result res = ((AppContext) getApplication())
										.uploadOwnerGoodsPicture(protraitFile,
												realGoodsId);

								if (res != null && !res.OK()) {
									msg.what = 0;
									msg.obj = res.getErrorMessage();
								} else {
									msg.what = 1;
									msg.obj = res;
								}
							} catch (Exception e) {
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

	/**
	 * Fetches the full listing on a worker thread into goodsDetail. what is 1 for a detail with a
	 * positive id, 0 for none and -1 for an exception, and on 1 the handler copies every field
	 * into the form.
	 */
	@SuppressLint("HandlerLeak")
	private void initData(final int goodsId) {
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what >= 1) {
					txt_departure.setText(goodsDetail.getDeparture());
					txt_arrival.setText(goodsDetail.getArrival());
					txt_linkMan.setText(goodsDetail.getLinkMan());
					txt_mobilePhone.setText(goodsDetail.getMobilePhone());
					txt_cdesc.setText(goodsDetail.getCdesc());

					txt_category.setText(goodsDetail.getCategory());
					txt_quantity.setText(goodsDetail.getQuantity());
					txt_weight.setText(goodsDetail.getWeight());
					txt_volume.setText(goodsDetail.getVolume());

					txt_packageSize.setText(goodsDetail.getPackageSize());
					txt_truckType.setText(goodsDetail.getTruckType());
					txt_truckLength.setText(goodsDetail.getTruckLength());
					txt_expectedPrice.setText(goodsDetail.getExpectedPrice());
					txt_priceUnit.setText(goodsDetail.getPriceUnit());
					txt_deliveryDate.setText(goodsDetail.getDeliveryDate());
					// Replaces the listener set in onCreate so the picker opens at the loaded
					// delivery date. The date is split on "-" into year, month and day, which must
					// be three integer parts, and it is read from goodsDetail, not from the
					// field's current text.
					txt_deliveryDate.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if (!StringUtils.isNullOrEmpty(goodsDetail.getDeliveryDate())) {
								String[] deliveryDates = goodsDetail.getDeliveryDate().split("-");
								epzDatePickerUtils.datePickerShow(txt_deliveryDate,Integer.parseInt(deliveryDates[0]),Integer.parseInt(deliveryDates[1]),Integer.parseInt(deliveryDates[2]));
							}else {
								epzDatePickerUtils.datePickerShow(txt_deliveryDate);
							}
						}
					});
					// "1" in any letter case ticks the box; null or anything else clears it.
					if (goodsDetail.getIsInsure() != null
							&& goodsDetail.getIsInsure().equalsIgnoreCase("1")) {
						cb_isInsure.setChecked(true);
					} else {
						cb_isInsure.setChecked(false);
					}

					txt_remark.setText(goodsDetail.getRemark());

				} else if (msg.what == 0) {
					UIHelper.ToastMessage(PublishOwnerSource.this,
							R.string.msg_load_is_null);
				} else if (msg.what == -1 && msg.obj != null) {
					((AppException) msg.obj).makeToast(PublishOwnerSource.this);
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					goodsDetail = ((AppContext) getApplication())
							.getMyOwnerGoodsDetail(goodsId);
					msg.what = (goodsDetail != null && goodsDetail.getId() > 0) ? 1
							: 0;
					msg.obj = (goodsDetail != null) ? goodsDetail.getNotice()
							: null;
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				mHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Item 0 picks from the album and item 1 takes a photo; both need external storage mounted and
	 * create FILE_SAVEPATH first.
	 */
	public void imageChooseItem(CharSequence[] items) {
		AlertDialog imageDialog = new AlertDialog.Builder(this)
				.setTitle("上传图片")
				.setIcon(android.R.drawable.btn_star)
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						// 判断是否挂载了SD卡
						String storageState = Environment
								.getExternalStorageState();
						if (storageState.equals(Environment.MEDIA_MOUNTED)) {
							File savedir = new File(FILE_SAVEPATH);
							if (!savedir.exists()) {
								savedir.mkdirs();
							}
							if (item == 0) {
								startActionPickCrop(cropUri);// 相册选图
							} else if (item == 1) {
								startActionCamera(origUri);// 手机拍照
							}
						} else {
							UIHelper.ToastMessage(PublishOwnerSource.this,
									"无法保存上传的图片，请检查SD卡是否挂载");
						}
					}
				}).create();
		imageDialog.show();
	}

	private Uri cropUri;
	private Uri origUri;

	/**
	 * Opens a chooser for any openable image; the result returns with request code 0, which
	 * onActivityResult handles in its album branch.
	 */
	private void startActionPickCrop(Uri output) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		startActivityForResult(Intent.createChooser(intent, "选择图片"), 0);
	}

	/**
	 * Compressed file that gets uploaded, set by onActivityResult's worker thread.
	 */
	private File imgFile;
	private Bitmap protraitBitmap;
	private File protraitFile;
	/**
	 * Path of that compressed file.
	 */
	private String theThumbnail = null;
	/**
	 * Full-size image path, set by startActionCamera before the shot or by the album branch from
	 * the picked Uri.
	 */
	private String theLarge = null;
	/**
	 * Width and height in pixels of the square crop requested in startActionCrop.
	 */
	private static final int CROP = 400;
	/**
	 * Evaluated once when the class loads; camera shots and upload files share this directory.
	 */
	private static final String FILE_SAVEPATH = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/epz/Portrait/";

	/**
	 * Saves the shot to FILE_SAVEPATH as "epz_" plus a timestamp to the second, keeps that path in
	 * theLarge and starts the camera with request code 1.
	 */
	private void startActionCamera(Uri output) {
		String savePath = "";
		String storageState = Environment.getExternalStorageState();
		if (storageState.equals(Environment.MEDIA_MOUNTED)) {
			savePath = FILE_SAVEPATH;
			File savedir = new File(savePath);
			if (!savedir.exists()) {
				savedir.mkdirs();
			}
		}
		// 没有挂载SD卡，无法保存照片
		if (StringUtils.isEmpty(savePath)) {
			UIHelper.ToastMessage(PublishOwnerSource.this, "无法保存照片，请检查SD卡是否挂载");
			return;
		}
		// Two shots taken in the same second get the same file name.
		String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss")
				.format(new Date());
		String fileName = "epz_" + timeStamp + ".jpg";// 照片命名
		File out = new File(savePath, fileName);
		Uri uri = Uri.fromFile(out);
		// 该照片的绝对路径
		theLarge = savePath + fileName;
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		startActivityForResult(intent, 1);
	}

	/**
	 * Asks the system crop activity for a 1:1 crop of CROP by CROP pixels written to output, with
	 * request code 2.
	 */
	private void startActionCrop(Uri data, Uri output) {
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

	
	/**
	 * 处理城市选择结果以及相册、拍照返回的图片
	 */
	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {

		// Cancelled or failed results are ignored, so the tapped tile stays as it was.
		if (resultCode == RESULT_OK) {

			// 1为出发地，2为目的地
			if(data!=null){
				Bundle bundle = data.getExtras();
				// Request code 1 is also used by startActionCamera. An OK result with code 1
				// therefore reaches both this branch and the camera branch below, which skips
				// results that carry a city. The bundle must
				// hold both "province" and "city", and the province is used only when the city is
				// blank.
				if (requestCode == 1 && bundle != null) {// 出发地
					
	     			String strProvice = bundle.get("province").toString().trim();
					String strCity = bundle.get("city").toString().trim();
					if("".equals(strCity)){
						txt_departure.setText(strProvice);
					}else{
						txt_departure.setText(strCity);					
					}				
				}				
				// Same province-or-city choice, written into the arrival field.
				if (requestCode == 2 && bundle != null) {// 目的地
					
		     			String strProvice = bundle.get("province").toString().trim();
						String strCity = bundle.get("city").toString().trim();
						if("".equals(strCity)){
							txt_arrival.setText(strProvice);
						}else{
							txt_arrival.setText(strCity);					
						}				
					}
			}
			// A handler and a worker are made for every OK result, city results included; the
			// worker only sends a message when it built a thumbnail.
			@SuppressLint("HandlerLeak")
			Handler handler = new Handler() {
				public void handleMessage(Message msg) {
					if (loading != null) {
						loading.dismiss();
					}
					if (msg.what == 1 && msg.obj != null) {
						// Only imgFile is read from the map; the thumbnail stored under "bitmap"
						// is not used here.
						Map<String, Object> params = (Map<String, Object>) msg.obj;
						// arg1 carries goodsId at pick time, 0 for a new listing, and is stored on
						// the slot when it is refilled.
						int goodsId = msg.arg1;
						File imgFile = (File) params.get("imgFile");
						if (certificateAlbumDetailList != null
								&& certificateAlbumDetailList.size() > 0) {
							// Counts the filled entries: server images by their id, earlier picks
							// by their local path.
							int count = 0;
							for (int i = 0; i < certificateAlbumDetailList
									.size(); i++) {
								CertificateAlbumDetail d = certificateAlbumDetailList
										.get(i);
								if (d.getId() != 0 || !StringUtils.isNullOrEmpty(d.getBitmap())) {
									count++;
								}
							}
							// Filled entries are assumed to come first. With [server image,
							// blank], count is 1, which is less than 2, so the pick goes to index
							// 1; when every entry is filled, the tapped index stays.
							if (count < certificateAlbumDetailList.size()) {
								certificateAlbumDetailListLocation = count;
							}
						}

						// The new image goes into the first empty slot, or into the tapped slot
						// when every slot is filled. A slot is
						// only refilled while the server's slot count has not been passed.
						CertificateAlbumDetail certificateAlbumDetail = certificateAlbumDetailList
								.get(certificateAlbumDetailListLocation);
						// A slot is refilled only while the list is no longer than the server's
						// count. With a count of 6 and 3 tiles, the slot at the index is replaced;
						// if it was the last tile and 3 is not 6, a blank is appended, giving 4
						// tiles. Once the tiles reach 6, no blank is added.
						if (certificateAlbumDetailListCount >= certificateAlbumDetailList
								.size()) {
							// The same object is removed and reinserted at that index after its
							// URLs are cleared, so it now counts as a local pick while its id
							// stays unchanged.
							certificateAlbumDetailList
									.remove(certificateAlbumDetailListLocation);
							certificateAlbumDetail.setsUrl(null);
							certificateAlbumDetail.setbUrl(null);
							certificateAlbumDetail.setCertificateDetailId(goodsId);
							certificateAlbumDetail.setImgFile(imgFile);
							// bitmap stores the full-size path theLarge, while imgFile is the
							// compressed file that the submit loop uploads.
							certificateAlbumDetail.setBitmap(theLarge);
							certificateAlbumDetailList.add(
									certificateAlbumDetailListLocation,
									certificateAlbumDetail);
							if ((certificateAlbumDetailList.size() - 1 == certificateAlbumDetailListLocation)
									&& (certificateAlbumDetailList.size() != certificateAlbumDetailListCount)) {
								CertificateAlbumDetail nullCertificateAlbumDetail = new CertificateAlbumDetail();
								certificateAlbumDetailList
										.add(nullCertificateAlbumDetail);
							}
						}
						userCertificateAdapter.notifyDataSetChanged();
					} else if (msg.what == -1 && msg.obj != null) {
						((AppException) msg.obj)
								.makeToast(PublishOwnerSource.this);
					}
				}
			};
			new Thread() {
				public void run() {
					Bitmap bitmap = null;
					// The album branch resolves the file from a non-standard Uri first and from
					// the media store otherwise; a file whose extension is not a photo type shows
					// a toast and stops.
					if (requestCode == 0) {// 相册选图
						if (data == null) {
							return;
						}
						Uri thisUri = data.getData();
						String thePath = ImageUtils
								.getAbsolutePathFromNoStandardUri(thisUri);

						// 如果是标准Uri
						if (StringUtils.isEmpty(thePath)) {
							theLarge = ImageUtils.getAbsoluteImagePath(
									PublishOwnerSource.this, thisUri);
						} else {
							theLarge = thePath;
						}
						String end = FileUtils.getFileFormat(theLarge);
						if (!"photo".equals(MediaUtils.getContentType(end))) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(PublishOwnerSource.this,
											getString(R.string.choose_image),
											Toast.LENGTH_SHORT).show();
								}
							});
							return;
						}

						// From ECLAIR_MR1 on, the media store's micro thumbnail is tried first by
						// file name; a 200×200 decode of theLarge is the fallback.
						if (AppContext.isMethodsCompat(Build.VERSION_CODES.ECLAIR_MR1)) {
							String imgName = FileUtils.getFileName(theLarge);
							bitmap = ImageUtils.loadImgThumbnail(
									PublishOwnerSource.this, imgName,
									MediaStore.Images.Thumbnails.MICRO_KIND);
						}
						if (bitmap == null
								&& !StringUtils.isEmpty(theLarge)) {
							bitmap = ImageUtils.loadImgThumbnail(theLarge, 200,
									200);
						}
					} else if (requestCode == 1) {// 手机拍照
						// Request code 1 also returns city choices, so results carrying "city" are
						// skipped; theLarge here is the path that startActionCamera set.
						if (bitmap == null && !StringUtils.isEmpty(theLarge)
								&& (data == null || data.getExtras() == null
										|| !data.getExtras().containsKey("city"))) {
							bitmap = ImageUtils.loadImgThumbnail(theLarge, 200,
									200);
						}
					}

					// The upload file is chosen in order: an existing "epz_<timestamp>.jpg" in the
					// save directory, then an existing "epz_epz_<timestamp>.jpg", and otherwise a
					// compressed copy of theLarge written under the second name. An IOException
					// ends the work with no message.
					if (bitmap != null) {
						// 生成上传用的缩略图文件
						String savePath = FILE_SAVEPATH;
						File savedir = new File(savePath);
						if (!savedir.exists()) {
							savedir.mkdirs();
						}
						String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
						// 照片命名
						String largeFileName ="epz_"+timeStamp+".jpg"; 
						String largeFilePath = savePath + largeFileName;
						
						if (largeFileName.startsWith("epz_")&&(new File(largeFilePath)).exists()) {
							theThumbnail =largeFilePath;
							imgFile = new File(theThumbnail);
						}else{
							String thumbFileName ="epz_"+largeFileName; 
							theThumbnail = savePath + thumbFileName;
							if((new File(theThumbnail)).exists()){
								imgFile = new File(theThumbnail);
								
							}else{
								try {
									// 压缩上传的缩略图
									ImageUtils.createImageThumbnail(
											PublishOwnerSource.this, theLarge,
											theThumbnail, 600, 60);
									// 保存图片
									imgFile = new File(theThumbnail);
								} catch (IOException e) {
									e.printStackTrace();
									return;
								}
							}
						}

						// Hands the thumbnail, the upload file and the current goodsId to the
						// handler, which places the picture in a slot.
						Message msg = new Message();
						try {
							Result res = null;
							if (res != null) {
								res.OK();
							}
							Map<String, Object> params = new HashMap<String, Object>();
							params.put("bitmap", bitmap);
							params.put("imgFile", imgFile);
							msg.what = 1;
							msg.arg1 = goodsId;
							msg.obj = params;
							handler.sendMessage(msg);
						} catch (Exception e) {
							e.printStackTrace();
							msg.what = -1;
							msg.obj = e;
							handler.sendMessage(msg);
						}
					}
				}
			}.start();
		}
	}
}
