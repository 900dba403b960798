/*
 * Form for publishing a goods source: departure, arrival, goods name, optional weight and volume,
 * contact person and phone. onCreate looks up the views, refills them from the goods object
 * AppContext holds temporarily, and takes the phone from the login info. The submit listener
 * validates the fields in order, builds a Goods, stores it back in AppContext, shows the login
 * dialog if the user is not logged in, and otherwise swaps the ViewSwitcher to its loading child
 * and calls submitPublishGoodsSource. That method runs the upload on a worker thread and reports
 * through a Handler whose what code decides between finishing the screen and showing an error.
 */
package com.raldevio.epz.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.raldevio.epz.AppContext;
import com.raldevio.epz.AppException;
import com.raldevio.epz.R;
import com.raldevio.epz.bean.Goods;
import com.raldevio.epz.bean.Result;
import com.raldevio.epz.bean.User;
import com.raldevio.epz.common.StringUtils;
import com.raldevio.epz.common.UIHelper;

@SuppressLint("HandlerLeak")
public class PublishGoodsSource extends BaseActivity {

	private EditText txt_departure;
	private EditText txt_arrival;
	private EditText txt_goodsName;
	private EditText txt_weight;
	private EditText txt_volume;
	private EditText txt_linkMan;
	private EditText txt_mobilePhone;
	
	private Button btn_submit;
	private InputMethodManager imm;
	private AnimationDrawable loadingAnimation;

	private ImageView mHeadBack;
	private ViewSwitcher mViewSwitcher;
	private View regLoading;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publish_goods_source);
		AppContext appContext = (AppContext) getApplication();
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mHeadBack = (ImageView) findViewById(R.id.publish_goods_header_back);
		mViewSwitcher = (ViewSwitcher) findViewById(R.id.publish_goods_view_switcher);
		regLoading = findViewById(R.id.publish_goods_loading);

		mHeadBack.setOnClickListener(UIHelper.finish(this));
		txt_departure = (EditText) findViewById(R.id.publish_goods_departure);
		txt_arrival = (EditText) findViewById(R.id.publish_goods_arrival);
		txt_goodsName = (EditText) findViewById(R.id.publish_goods_goodsname);
		txt_weight = (EditText) findViewById(R.id.publish_goods_weight);
		txt_volume = (EditText) findViewById(R.id.publish_goods_volume);
		txt_linkMan = (EditText) findViewById(R.id.publish_goods_contact_name);
		txt_mobilePhone = (EditText) findViewById(R.id.publish_goods_phone);
		
		// The temporary goods is the one the submit listener saves, so a form submitted before
		// login is refilled when this screen is created again; only departure and arrival are
		// trimmed on the way in.
		Goods goods = appContext.getTemporaryGoods();
		if(goods != null) {			
			txt_departure.setText(goods.getDeparture().trim());
			txt_arrival.setText(goods.getArrival().trim());
			txt_goodsName.setText(goods.getCdesc());
			txt_weight.setText(goods.getWeight());
			txt_volume.setText(goods.getVolume());
			txt_linkMan.setText(goods.getLinkMan());
		}
		
		// The phone always comes from the current login info, not from the saved goods.
		User user = appContext.getLoginInfo();
		txt_mobilePhone.setText(user.getMobile());
		
		btn_submit = (Button) findViewById(R.id.publish_goods_btn_submit);
		btn_submit.setOnClickListener(mSubmitClick);
	}

	private String[] names = { " 浙江 ", " 江苏 ", " 山东 ", " 江西 ", " 湖南 ", " 广东 " };

	private View.OnClickListener mSubmitClick = new View.OnClickListener() {
		public void onClick(View v) {
			// The keyboard is hidden before any check, so it closes whether or not validation
			// passes.
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0); // 强制隐藏键盘

			String departure = txt_departure.getText().toString();
			if(StringUtils.isEmpty(departure)) {
				UIHelper.ToastMessage(v.getContext(),getString(R.string.msg_publish_goods_departure_null));
				return;
			}
			
			String arrival = txt_arrival.getText().toString().trim();
			if(StringUtils.isEmpty(arrival)) {
				UIHelper.ToastMessage(v.getContext(),getString(R.string.msg_publish_goods_arrival_null));
				return;
			}
			
			String goodsName = txt_goodsName.getText().toString().trim();
			if(StringUtils.isEmpty(goodsName)){
				UIHelper.ToastMessage(v.getContext(),getString(R.string.msg_publish_goods_goodsname_null));
				return;
			}
			
			// Weight and volume are optional: a blank value is accepted and stored as it is, while
			// any non-blank text must pass StringUtils.isNumber.
			String weight = txt_weight.getText().toString().trim();
			if (!StringUtils.isNullOrEmpty(weight)) {
				if (!StringUtils.isNumber(weight)) {
					UIHelper.ToastMessage(v.getContext(),getString(R.string.msg_publish_goods_weight));
					return;
				}
			}
			
			String volume = txt_volume.getText().toString().trim();
			if (!StringUtils.isNullOrEmpty(volume)) {
				if (!StringUtils.isNumber(volume)) {
					UIHelper.ToastMessage(v.getContext(),getString(R.string.msg_publish_goods_volume));
					return;
				}
			}
			
			String linkMan = txt_linkMan.getText().toString().trim();
			if(StringUtils.isEmpty(linkMan)){
				UIHelper.ToastMessage(v.getContext(),getString(R.string.msg_publish_goods_linkman_null));
				return;
			}
			
			String phone = txt_mobilePhone.getText().toString().trim();
			if(StringUtils.isEmpty(phone)){
				UIHelper.ToastMessage(v.getContext(),getString(R.string.msg_publish_goods_phone_null));
				return;
			}
			
			// A non-empty phone must also pass validateTel; the empty check comes first, so each
			// case gets its own message.
			if(!StringUtils.validateTel(phone)){
				UIHelper.ToastMessage(v.getContext(),getString(R.string.msg_publish_goods_phone));
				return;
			}
			
			Goods goods = new Goods();
			goods.setDeparture(departure);
			goods.setArrival(arrival);
			goods.setCdesc(goodsName);
			goods.setWeight(weight);
			goods.setVolume(volume);
			goods.setLinkMan(linkMan);
			goods.setMobilePhone(phone);
			
			AppContext appContext = (AppContext) getApplication();
			// Saved before the login check so the entered values outlive the login dialog and can
			// be read back in onCreate.
			appContext.setTemporaryGoods(goods);
			
			boolean isLogin = appContext.isLogin();
			if (!isLogin) {
				UIHelper.showLoginDialog(PublishGoodsSource.this);
				return;
			}

			// The loading child's background is an AnimationDrawable started here; showNext swaps
			// the form out for it, and the handler's showPrevious swaps it back whatever the
			// result.
			loadingAnimation = (AnimationDrawable) regLoading.getBackground();
			loadingAnimation.start();
			mViewSwitcher.showNext();// 转到下一个子视图

			submitPublishGoodsSource(goods);
		}
	};

	private void submitPublishGoodsSource(final Goods goods) {
		// The Handler is built on the UI thread, so handleMessage runs there and may touch the
		// ViewSwitcher.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				mViewSwitcher.showPrevious();// 转到上一个子视图
				if (msg.what == 1) {
					UIHelper.ToastMessage(PublishGoodsSource.this,R.string.msg_publish_goods_submit_successful);
					
					// Only success closes the screen; on failure the form stays with its input for
					// another try.
					finish();
					
				} else if (msg.what == 0) {
					UIHelper.ToastMessage(PublishGoodsSource.this,getString(R.string.msg_publish_goods_submit_fail) + msg.obj);
				} else if (msg.what == -1) {
					((AppException) msg.obj).makeToast(PublishGoodsSource.this);
				}
			}
		};

		// The worker sets what to 1 for an OK result, 0 for a rejected one carrying its error
		// message, and -1 for a thrown exception, which the handler shows through
		// AppException.makeToast.
		new Thread() {
			public void run() {
				Message msg = new Message();

				try {
					AppContext ac = (AppContext) getApplication();
					Result res = ac.submitPublishGoodsSource(goods);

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

				handler.sendMessage(msg);
			}
		}.start();
	}
}
