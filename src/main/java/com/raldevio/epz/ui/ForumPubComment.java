package com.raldevio.epz.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Html;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.raldevio.epz.AppContext;
import com.raldevio.epz.AppException;
import com.raldevio.epz.R;
import com.raldevio.epz.api.ApiClient;
import com.raldevio.epz.bean.ForumThread;
import com.raldevio.epz.bean.Result;
import com.raldevio.epz.bean.User;
import com.raldevio.epz.common.ImageUtils;
import com.raldevio.epz.common.StringUtils;
import com.raldevio.epz.common.UIHelper;

import java.io.File;
import java.net.URLEncoder;

/**
 * 回复论坛帖子。commenttype "1" 回复主题；"2" 回复某一楼（以 [quote] 引用该楼的原文）。
 * 原帖信息来自 ori* 附加数据；可附一张相册图片。发表成功后回到该主题并刷新。
 */
public class ForumPubComment extends BaseActivity {

	private static final int REQUEST_PICK_IMAGE = 0;

	private Button btnPublish;
	private ProgressBar mProgress;
	private EditText etContent;
	private ImageView imgPicture;

	private String orifid, oritid, commentType, orinickname, oriposition, oriContent;
	private File pictureFile;
	private InputMethodManager imm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forum_pub_comment);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		Intent intent = getIntent();
		orifid = intent.getStringExtra("orifid");
		oritid = intent.getStringExtra("oritid");
		commentType = intent.getStringExtra("commenttype");
		orinickname = intent.getStringExtra("orinickname");
		oriposition = intent.getStringExtra("oriposition");

		Button btnBack = (Button) findViewById(R.id.forum_pub_comment_header_home);
		btnBack.setOnClickListener(UIHelper.finish(this));
		mProgress = (ProgressBar) findViewById(R.id.forum_pub_comment_progress);
		btnPublish = (Button) findViewById(R.id.forum_btn_pub_comment_publish);
		btnPublish.setOnClickListener(publishClickListener);

		TextView tvFidName = (TextView) findViewById(R.id.forum_pub_comment_fid_name);
		TextView tvSubject = (TextView) findViewById(R.id.forum_pub_comment_subject);
		TextView tvOriContent = (TextView) findViewById(R.id.forum_pub_comment_oricontent);
		String fidName = intent.getStringExtra("orifidname");
		tvFidName.setText(StringUtils.isEmpty(fidName) ? "" : fidName);
		tvSubject.setText(getString(R.string.forum_pub_comment_subject,
				StringUtils.isEmpty(intent.getStringExtra("orisubject")) ? "" : intent.getStringExtra("orisubject")));
		oriContent = intent.getStringExtra("oricontent");
		if ("2".equals(commentType) && !StringUtils.isEmpty(oriContent)) {
			tvOriContent.setText(Html.fromHtml(getString(R.string.forum_pub_comment_quote,
					replyTarget()) + "<br/>" + oriContent));
		} else {
			tvOriContent.setVisibility(View.GONE);
		}

		etContent = (EditText) findViewById(R.id.forum_pub_comment_content);
		imgPicture = (ImageView) findViewById(R.id.forum_btn_comment_imageView);
		ImageView btnCamera = (ImageView) findViewById(R.id.forum_btn_pub_comment_camera);
		btnCamera.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(pick, REQUEST_PICK_IMAGE);
			}
		});
	}

	/** 被回复的楼层与昵称，如 "3#张三" */
	private String replyTarget() {
		String target = StringUtils.isEmpty(orinickname) ? "" : orinickname;
		if (!StringUtils.isEmpty(oriposition)) {
			target = oriposition + "#" + target;
		}
		return target;
	}

	private View.OnClickListener publishClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			AppContext ac = (AppContext) getApplication();
			if (!ac.isLogin()) {
				UIHelper.showLoginDialog(ForumPubComment.this);
				return;
			}
			String content = etContent.getText().toString().trim();
			if (StringUtils.isEmpty(content) && pictureFile == null) {
				UIHelper.ToastMessage(v.getContext(), getString(R.string.msg_forum_pub_content_null));
				return;
			}
			if ("2".equals(commentType) && !StringUtils.isEmpty(oriContent)) {
				// 引用该楼：原文（去掉标签与图片）放进 [quote]，帖子详情里显示为引用块
				content = "[quote]" + getString(R.string.forum_pub_comment_quote, replyTarget()) + "\n"
						+ Html.fromHtml(oriContent).toString().replace("\uFFFC", "").trim() + "[/quote]" + content;
			}
			User user = ac.getLoginInfo();
			ForumThread thread = new ForumThread();
			thread.setFid(orifid);
			thread.setTid(oritid);
			thread.setAuthor(user.getAccount());
			thread.setAuthorid(String.valueOf(user.getUid()));
			// 回帖不单独设标题，沿用主题的标题
			thread.setSubject("");
			thread.setDateline(String.valueOf(System.currentTimeMillis() / 1000));
			thread.setContent(URLEncoder.encode(content));
			publish(thread);
		}
	};

	private void publish(final ForumThread thread) {
		mProgress.setVisibility(View.VISIBLE);
		btnPublish.setEnabled(false);
		final File picture = pictureFile;
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				mProgress.setVisibility(View.GONE);
				btnPublish.setEnabled(true);
				if (msg.what == 1) {
					UIHelper.ToastMessage(ForumPubComment.this, R.string.msg_forum_pub_publish_success);
					// 回到该主题（已打开时刷新它）
					Intent intent = new Intent(ForumPubComment.this, ForumThreadDetail.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.putExtra("thread_id", StringUtils.toInt(oritid, 0));
					startActivity(intent);
					finish();
				} else if (msg.what == 0) {
					UIHelper.ToastMessage(ForumPubComment.this,
							getString(R.string.msg_forum_pub_publish_fail) + msg.obj);
				} else {
					((AppException) msg.obj).makeToast(ForumPubComment.this);
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					Result res = ApiClient.submitForumThreadComment(
							(AppContext) getApplication(), thread, picture);
					msg.what = res.OK() ? 1 : 0;
					msg.obj = res.getErrorMessage();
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
		pictureFile = new File(path);
		Bitmap thumbnail = ImageUtils.loadImgThumbnail(path, 200, 200);
		imgPicture.setImageBitmap(thumbnail);
	}
}
