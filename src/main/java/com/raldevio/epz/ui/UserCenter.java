package com.raldevio.epz.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.raldevio.epz.AppContext;
import com.raldevio.epz.AppException;
import com.raldevio.epz.R;
import com.raldevio.epz.adapter.ListViewUserCenterListAdapter;
import com.raldevio.epz.bean.Certificate;
import com.raldevio.epz.bean.CertificateDetail;
import com.raldevio.epz.common.StringUtils;
import com.raldevio.epz.common.UIHelper;
import com.raldevio.epz.widget.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人中心：会员资料（按会员类型显示司机、货主、个人货主或物流公司的资料）、积分、优惠券和证件列表。
 * 资料修改界面提交成功后带着修改后的值重新打开本界面（InfoBack、OwnerUserInfoModifyBack、
 * LogisticsUserInfoModifyBack），积分兑换后带 ScoreBack 打开。
 */
public class UserCenter extends BaseActivity {

	private Button mBack;
	private CircleImageView mFace;
	private TextView mUsername;
	private TextView mType;
	private TextView mIntegrity;
	private Button mScore;
	private Button mCoin;
	private LinearLayout mMyCoupon;
	private TextView mValidCoupon;
	private TextView mWillExpire;
	private Button mFavorites;
	private Button mEditer;

	// 司机资料
	private LinearLayout mDriverPage;
	private TextView mTruckNo;
	private TextView mTruckType;
	private TextView mTruckLength;
	private TextView mTruckWeight;
	private TextView mLinkman;
	// 货主资料
	private LinearLayout mOwnerPage;
	private TextView mOwnerLinkman;
	private TextView mOwnerCompany;
	// 个人货主资料
	private LinearLayout mOwnerPPage;
	private TextView mOwnerPLinkman;
	// 物流公司资料
	private LinearLayout mLogisticsPage;
	private TextView mLogisticsLinkman;
	private TextView mLogisticsCompany;
	private TextView mLogisticsCompanyType;

	private ListView mListView;
	private ListViewUserCenterListAdapter mListAdapter;
	private List<CertificateDetail> lvCertificateData = new ArrayList<CertificateDetail>();
	private List<String> lvTags = new ArrayList<String>();

	private AppContext appContext;
	private String memType;
	private int points;

	// 打开资料修改界面时带过去的当前值
	private String truckNo = "";
	private String truckType = "";
	private String truckTypeValue = "";
	private String truckLength = "";
	private String truckLengthValue = "";
	private String truckWeight = "";
	private String linkMan = "";
	private String company = "";
	private String companyType = "";
	private String companyTypeValue = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_center);
		appContext = (AppContext) getApplication();
		memType = appContext.getLoginInfo().getMemType();
		if (memType == null) {
			memType = "";
		}
		initView();
		showBackData(getIntent());
		loadUserData();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		showBackData(intent);
		loadUserData();
	}

	private void initView() {
		mBack = (Button) findViewById(R.id.user_center_back);
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mFace = (CircleImageView) findViewById(R.id.user_info_userface);
		mUsername = (TextView) findViewById(R.id.user_info_username);
		mType = (TextView) findViewById(R.id.user_info_type);
		mIntegrity = (TextView) findViewById(R.id.user_info_integrity);
		mScore = (Button) findViewById(R.id.user_info_score);
		mCoin = (Button) findViewById(R.id.user_info_coin);
		mMyCoupon = (LinearLayout) findViewById(R.id.user_info_mycoupon);
		mValidCoupon = (TextView) findViewById(R.id.user_info_valid_coupon);
		mWillExpire = (TextView) findViewById(R.id.user_info_will_expire);
		mFavorites = (Button) findViewById(R.id.user_info_favorites);
		mEditer = (Button) findViewById(R.id.user_info_editer);

		mDriverPage = (LinearLayout) findViewById(R.id.user_info_driver_page);
		mTruckNo = (TextView) findViewById(R.id.user_info_truck);
		mTruckType = (TextView) findViewById(R.id.user_info_driver_type);
		mTruckLength = (TextView) findViewById(R.id.user_info_driver_length);
		mTruckWeight = (TextView) findViewById(R.id.user_info_driver_weight);
		mLinkman = (TextView) findViewById(R.id.user_info_linkman);
		mOwnerPage = (LinearLayout) findViewById(R.id.user_info_owner_page);
		mOwnerLinkman = (TextView) findViewById(R.id.user_info_owner_page_linkman);
		mOwnerCompany = (TextView) findViewById(R.id.user_info_owner_page_company);
		mOwnerPPage = (LinearLayout) findViewById(R.id.user_info_owner_p_page);
		mOwnerPLinkman = (TextView) findViewById(R.id.user_info_owner_p_page_linkman);
		mLogisticsPage = (LinearLayout) findViewById(R.id.user_info_logistics_page);
		mLogisticsLinkman = (TextView) findViewById(R.id.user_info_logistics_page_linkman);
		mLogisticsCompany = (TextView) findViewById(R.id.user_info_logistics_page_company);
		mLogisticsCompanyType = (TextView) findViewById(R.id.user_info_logistics_page_company_type);

		// 按会员类型显示资料：40 司机，10 个人货主，20 企业货主，30 物流公司
		mDriverPage.setVisibility(memType.equals("40") ? View.VISIBLE : View.GONE);
		mOwnerPage.setVisibility(memType.equals("20") ? View.VISIBLE : View.GONE);
		mOwnerPPage.setVisibility(memType.equals("10") ? View.VISIBLE : View.GONE);
		mLogisticsPage.setVisibility(memType.equals("30") ? View.VISIBLE : View.GONE);
		if (memType.equals("40")) {
			mType.setText(R.string.user_center_type_driver);
		} else if (memType.equals("20")) {
			mType.setText(R.string.user_center_type_owner);
		} else if (memType.equals("10")) {
			mType.setText(R.string.user_center_type_owner_p);
		} else if (memType.equals("30")) {
			mType.setText(R.string.user_center_type_logistics);
		}

		mScore.setOnClickListener(scoreClickListener);
		mCoin.setOnClickListener(scoreClickListener);
		mMyCoupon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserCenter.this, MyCouponActivity.class);
				intent.putExtra("from_activity", "userCenter");
				startActivity(intent);
			}
		});
		mFavorites.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIHelper.showFavorite(UserCenter.this);
			}
		});
		mEditer.setOnClickListener(editClickListener);

		// 证件列表：分组标题行之后是该组的证件，点击证件查看和上传证件图片
		lvTags.add(getString(R.string.user_center_certificate_must));
		lvTags.add(getString(R.string.user_center_certificate_not_must));
		mListView = (ListView) findViewById(R.id.usercenter_listView);
		mListAdapter = new ListViewUserCenterListAdapter(this, lvCertificateData, lvTags);
		mListView.setAdapter(mListAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CertificateDetail detail = lvCertificateData.get(position);
				if (lvTags.contains(detail.getName())) {
					return;
				}
				UIHelper.showCertificateDetail(UserCenter.this, detail);
			}
		});
	}

	private View.OnClickListener scoreClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			UIHelper.showUserScore(UserCenter.this, points);
		}
	};

	/**
	 * 按会员类型打开资料修改界面，带上当前的资料
	 */
	private View.OnClickListener editClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = null;
			if (memType.equals("40")) {
				intent = new Intent(UserCenter.this, TruckInfoModify.class);
				intent.putExtra("truckNoStr", truckNo);
				intent.putExtra("truckTypeStr", truckType);
				intent.putExtra("truckLengthStr", truckLength);
				intent.putExtra("truckWeightStr", truckWeight);
				intent.putExtra("truckTypeValue", truckTypeValue);
				intent.putExtra("truckLengthValue", truckLengthValue);
				intent.putExtra("linkMan", linkMan);
			} else if (memType.equals("10") || memType.equals("20")) {
				intent = new Intent(UserCenter.this, OwnerUserInfoModify.class);
				intent.putExtra("userInfoOwnerPageLinkman", linkMan);
				intent.putExtra("userInfoOwnerPageCompany", company);
			} else if (memType.equals("30")) {
				intent = new Intent(UserCenter.this, LogisticsUserInfoModify.class);
				intent.putExtra("userInfoLogisticsPageLinkman", linkMan);
				intent.putExtra("userInfoLogisticsPageCompany", company);
				intent.putExtra("userInfoLogisticsPageCompanyType", companyType);
				intent.putExtra("userInfoLogisticsPageCompanyTypeValue", companyTypeValue);
			}
			if (intent != null) {
				startActivity(intent);
			}
		}
	};

	/**
	 * 显示资料修改界面带回的值
	 */
	private void showBackData(Intent intent) {
		if (intent.getBooleanExtra("InfoBack", false)) {
			truckNo = nonNull(intent.getStringExtra("truckNo"));
			truckType = nonNull(intent.getStringExtra("truckType"));
			truckTypeValue = nonNull(intent.getStringExtra("truckTypeValue"));
			truckLength = nonNull(intent.getStringExtra("truckLength"));
			truckLengthValue = nonNull(intent.getStringExtra("truckLengthValue"));
			truckWeight = nonNull(intent.getStringExtra("truckWeight"));
			linkMan = nonNull(intent.getStringExtra("linkMan"));
		} else if (intent.getBooleanExtra("OwnerUserInfoModifyBack", false)) {
			linkMan = nonNull(intent.getStringExtra("OwnerUserInfoModify"));
			company = nonNull(intent.getStringExtra("OwnerUserInfoCompanyModify"));
		} else if (intent.getBooleanExtra("LogisticsUserInfoModifyBack", false)) {
			linkMan = nonNull(intent.getStringExtra("LogisticsUserInfoModify"));
			company = nonNull(intent.getStringExtra("LogisticsUserInfoCompanyModify"));
			companyType = nonNull(intent.getStringExtra("LogisticsUserInfoCompanyTypeModify"));
		} else {
			return;
		}
		showInfo();
	}

	private static String nonNull(String s) {
		return s == null ? "" : s;
	}

	/**
	 * 把资料显示到当前会员类型的资料区
	 */
	private void showInfo() {
		mTruckNo.setText(truckNo);
		mTruckType.setText(truckType);
		mTruckLength.setText(truckLength);
		mTruckWeight.setText(truckWeight);
		mLinkman.setText(linkMan);
		mOwnerLinkman.setText(linkMan);
		mOwnerCompany.setText(company);
		mOwnerPLinkman.setText(linkMan);
		mLogisticsLinkman.setText(linkMan);
		mLogisticsCompany.setText(company);
		mLogisticsCompanyType.setText(companyType);
	}

	/**
	 * 加载会员资料和证件
	 */
	private void loadUserData() {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					showCertificate((Certificate) msg.obj);
				} else if (msg.obj instanceof AppException) {
					((AppException) msg.obj).makeToast(UserCenter.this);
				} else {
					UIHelper.ToastMessage(UserCenter.this, R.string.user_center_load_fail);
				}
			}
		};
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					msg.obj = appContext.getCertificate();
					msg.what = 1;
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	private void showCertificate(Certificate certificate) {
		UIHelper.showUserFace(mFace, certificate.getFace());
		String name = certificate.getMemberName();
		mUsername.setText(StringUtils.isEmpty(name) ? appContext.getLoginAccount() : name);
		points = certificate.getPoints();
		mScore.setText(getString(R.string.user_center_score, certificate.getPoints()));
		mCoin.setText(getString(R.string.user_center_coin, certificate.getCoins()));
		mIntegrity.setText(getString(R.string.user_center_integrity,
				certificate.getIsMustStatus(), certificate.getNotMustStatus()));
		mValidCoupon.setText(getString(R.string.user_center_valid_coupon,
				nonNull(certificate.getValidCoupon())));
		mWillExpire.setText(getString(R.string.user_center_will_expire,
				nonNull(certificate.getWillexpire())));

		truckNo = nonNull(certificate.getTruckNo());
		truckType = nonNull(certificate.getTruckType());
		truckTypeValue = nonNull(certificate.getTruckTypeValue());
		truckLength = nonNull(certificate.getTruckLength());
		truckLengthValue = nonNull(certificate.getTruckLengthValue());
		truckWeight = nonNull(certificate.getWeight());
		linkMan = nonNull(certificate.getUsername());
		company = nonNull(certificate.getCompany());
		companyType = nonNull(certificate.getCompanyType());
		companyTypeValue = nonNull(certificate.getCompanyTypeValue());
		showInfo();

		// 必填证件一组，选填证件一组
		lvCertificateData.clear();
		addCertificateGroup(certificate.getCertificateDetailList(), lvTags.get(0), 1);
		addCertificateGroup(certificate.getCertificateDetailList(), lvTags.get(1), 0);
		mListAdapter.notifyDataSetChanged();
	}

	private void addCertificateGroup(List<CertificateDetail> list, String tag, int isMust) {
		boolean tagAdded = false;
		for (CertificateDetail detail : list) {
			if ((detail.getIsMust() == 1) != (isMust == 1)) {
				continue;
			}
			if (!tagAdded) {
				CertificateDetail tagItem = new CertificateDetail();
				tagItem.setName(tag);
				lvCertificateData.add(tagItem);
				tagAdded = true;
			}
			lvCertificateData.add(detail);
		}
	}
}
