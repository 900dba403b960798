package com.raldevio.epz.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.raldevio.epz.AppContext;
import com.raldevio.epz.AppException;
import com.raldevio.epz.R;
import com.raldevio.epz.adapter.GridViewUserCertificateAdapter;
import com.raldevio.epz.api.ApiClient;
import com.raldevio.epz.bean.CertificateAlbumDetail;
import com.raldevio.epz.bean.CertificateDetail;
import com.raldevio.epz.bean.Result;
import com.raldevio.epz.common.ImageUtils;
import com.raldevio.epz.common.StringUtils;
import com.raldevio.epz.common.UIHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 证件详情（"certificateDetail"）：认证状态、未通过的原因与证件图片。
 * 点击图片看大图；末尾的空位选择相册图片上传到该证件，上传后重新加载。
 */
public class UserCertificate extends BaseActivity {

	private static final int REQUEST_PICK_IMAGE = 0;

	private AppContext appContext;
	private CertificateDetail certificateDetail;
	private TextView tvState;
	private TextView tvReason;
	private GridViewUserCertificateAdapter gridAdapter;
	private List<CertificateAlbumDetail> pictures = new ArrayList<CertificateAlbumDetail>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usercertificate_gridview);
		appContext = (AppContext) getApplication();
		certificateDetail = (CertificateDetail) getIntent().getSerializableExtra("certificateDetail");
		if (certificateDetail == null) {
			finish();
			return;
		}
		Button btnBack = (Button) findViewById(R.id.publish_truck_header_back);
		btnBack.setOnClickListener(UIHelper.finish(this));
		TextView tvTitle = (TextView) findViewById(R.id.publish_truck_header_title);
		tvTitle.setText(certificateDetail.getName());
		tvState = (TextView) findViewById(R.id.usercertificate_state_bar);
		showState(certificateDetail.getStatus());
		tvReason = (TextView) findViewById(R.id.usercertificate_reason);
		if (StringUtils.isEmpty(certificateDetail.getReason())) {
			tvReason.setVisibility(View.GONE);
		} else {
			tvReason.setText(getString(R.string.usercertificate_reason, certificateDetail.getReason()));
		}

		GridView gridView = (GridView) findViewById(R.id.usercertificate_gridview);
		gridAdapter = new GridViewUserCertificateAdapter(this, pictures);
		gridView.setAdapter(gridAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CertificateAlbumDetail picture = pictures.get(position);
				if (StringUtils.isEmpty(picture.getsUrl())) {
					Intent intent = new Intent(Intent.ACTION_PICK,
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(intent, REQUEST_PICK_IMAGE);
				} else {
					UIHelper.showImageZoomDialog(UserCertificate.this, picture.getbUrl());
				}
			}
		});
		loadPictures(false);
	}

	private void showState(String status) {
		tvState.setText(getString(R.string.usercertificate_state, StringUtils.isEmpty(status) ? "" : status));
	}

	/**
	 * 取证件的图片，末尾加一个空位用于上传；上传后重新加载时（withState）同时取会员证件列表里该证件现在的认证状态
	 */
	private void loadPictures(final boolean withState) {
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					pictures.clear();
					pictures.addAll(((CertificateAlbumDetail) msg.obj).getCertificateAlbumDetailList());
					pictures.add(new CertificateAlbumDetail());
					gridAdapter.notifyDataSetChanged();
					showState(certificateDetail.getStatus());
				} else {
					((AppException) msg.obj).makeToast(UserCertificate.this);
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					msg.obj = ApiClient.getCertificateAlbumDetailList(appContext,
							certificateDetail.getId());
					msg.what = 1;
					if (withState) {
						for (CertificateDetail detail : appContext.getCertificate().getCertificateDetailList()) {
							if (detail.getId() == certificateDetail.getId()) {
								certificateDetail.setStatus(detail.getStatus());
							}
						}
					}
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = AppException.network(e);
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_PICK_IMAGE || resultCode != RESULT_OK || data == null) {
			return;
		}
		Uri uri = data.getData();
		String path = ImageUtils.getAbsolutePathFromNoStandardUri(uri);
		if (StringUtils.isEmpty(path)) {
			path = ImageUtils.getAbsoluteImagePath(this, uri);
		}
		if (StringUtils.isEmpty(path) || !new File(path).isFile()) {
			UIHelper.ToastMessage(this, getString(R.string.choose_image));
			return;
		}
		upload(new File(path));
	}

	private void upload(final File picture) {
		UIHelper.ToastMessage(this, "正在上传图片...");
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					UIHelper.ToastMessage(UserCertificate.this, "上传成功");
					loadPictures(true);
				} else if (msg.what == 0) {
					UIHelper.ToastMessage(UserCertificate.this, "上传失败" + msg.obj);
				} else {
					((AppException) msg.obj).makeToast(UserCertificate.this);
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					Result res = ApiClient.uploadUserCertificate(appContext, picture,
							certificateDetail.getId(), 0, appContext.getLoginUid());
					msg.what = res.OK() ? 1 : 0;
					msg.obj = res.getErrorMessage();
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = AppException.network(e);
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
}
