package com.raldevio.epz.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.raldevio.epz.AppContext;
import com.raldevio.epz.R;
import com.raldevio.epz.api.ApiClient;
import com.raldevio.epz.bean.Update;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.Arrays;

/**
 * 应用程序更新：向服务器查询最新版本，有新版本时提示更新，确认后下载安装包并打开安装。
 */
public class UpdateManager {

	private static final int DOWN_NOSDCARD = 0;
	private static final int DOWN_UPDATE = 1;
	private static final int DOWN_OVER = 2;
	private static final int DOWN_FAIL = 3;

	private static final int DIALOG_TYPE_LATEST = 0;
	private static final int DIALOG_TYPE_FAIL = 1;

	private static UpdateManager updateManager;

	private Context mContext;
	// 下载对话框
	private Dialog downloadDialog;
	// '已经是最新' 或者 '无法获取最新版本' 的对话框
	private Dialog latestOrFailDialog;
	// 查询动画
	private ProgressDialog mProDialog;
	// 进度条
	private ProgressBar mProgress;
	// 显示下载数值
	private TextView mProgressText;
	// 进度值
	private int progress;
	// 终止标记
	private volatile boolean interceptFlag;
	// 提示语
	private String updateMsg = "";
	// 返回的安装包url
	private String apkUrl = "";
	// 下载包安装路径
	private String apkFilePath = "";
	// 下载文件大小
	private String apkFileSize;
	// 已下载文件大小
	private String tmpFileSize;

	private int curVersionCode;
	private String curVersionName = "";

	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWN_UPDATE:
				mProgress.setProgress(progress);
				mProgressText.setText(tmpFileSize + "/" + apkFileSize);
				break;
			case DOWN_OVER:
				downloadDialog.dismiss();
				installApk();
				break;
			case DOWN_NOSDCARD:
				downloadDialog.dismiss();
				UIHelper.ToastMessage(mContext, "无法下载安装文件，请检查SD卡是否挂载");
				break;
			case DOWN_FAIL:
				downloadDialog.dismiss();
				UIHelper.ToastMessage(mContext, "下载失败，请稍后再试");
				break;
			}
		}
	};

	public static UpdateManager getUpdateManager() {
		if (updateManager == null) {
			updateManager = new UpdateManager();
		}
		return updateManager;
	}

	/**
	 * 检查App更新
	 * 
	 * @param context
	 * @param isShowMsg 是否显示“正在检测”、“已经是最新版本”和“无法获取版本信息”的提示
	 */
	public void checkAppUpdate(Context context, final boolean isShowMsg) {
		this.mContext = context;
		getCurrentVersion();
		if (isShowMsg) {
			// 上一次检测还在进行
			if (mProDialog != null && mProDialog.isShowing())
				return;
			mProDialog = ProgressDialog.show(mContext, null, "正在检测，请稍后...", true, true);
		}
		final ProgressDialog proDialog = isShowMsg ? mProDialog : null;
		final Handler handler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				if (isShowMsg) {
					// 检测中途关闭了进度框，则不显示检测结果
					if (!proDialog.isShowing())
						return;
					proDialog.dismiss();
					if (mProDialog == proDialog)
						mProDialog = null;
				}
				// 显示检测结果
				if (msg.what == 1 && msg.obj != null) {
					Update update = (Update) msg.obj;
					if (curVersionCode < update.getVersionCode()) {
						apkUrl = update.getDownloadUrl();
						updateMsg = update.getUpdateLog();
						showNoticeDialog(update.getVersionName());
					} else if (isShowMsg) {
						showLatestOrFailDialog(DIALOG_TYPE_LATEST);
					}
				} else if (isShowMsg) {
					showLatestOrFailDialog(DIALOG_TYPE_FAIL);
				}
			}
		};
		final AppContext appContext = (AppContext) mContext.getApplicationContext();
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					Update update = ApiClient.checkVersion(appContext);
					msg.what = 1;
					msg.obj = update;
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 显示'已经是最新'或者'无法获取版本信息'对话框
	 */
	private void showLatestOrFailDialog(int dialogType) {
		if (latestOrFailDialog != null) {
			// 关闭并释放之前的对话框
			latestOrFailDialog.dismiss();
			latestOrFailDialog = null;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("系统提示");
		if (dialogType == DIALOG_TYPE_LATEST) {
			builder.setMessage("您当前已经是最新版本");
		} else if (dialogType == DIALOG_TYPE_FAIL) {
			builder.setMessage("无法获取版本更新信息");
		}
		builder.setPositiveButton("确定", null);
		latestOrFailDialog = builder.create();
		latestOrFailDialog.show();
	}

	/**
	 * 获取当前客户端版本信息
	 */
	private void getCurrentVersion() {
		try {
			android.content.pm.PackageInfo info = mContext.getPackageManager()
					.getPackageInfo(mContext.getPackageName(), 0);
			curVersionCode = info.versionCode;
			curVersionName = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace(System.err);
		}
	}

	/**
	 * 显示版本更新通知对话框
	 */
	private void showNoticeDialog(String newVersionName) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("软件版本更新");
		String msg = "当前版本：" + curVersionName;
		if (!StringUtils.isEmpty(newVersionName))
			msg += "\n最新版本：" + newVersionName;
		if (!StringUtils.isEmpty(updateMsg))
			msg += "\n\n" + updateMsg;
		builder.setMessage(msg);
		builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				showDownloadDialog();
			}
		});
		builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * 显示下载对话框
	 */
	private void showDownloadDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("正在下载新版本");

		final LayoutInflater inflater = LayoutInflater.from(mContext);
		View v = inflater.inflate(R.layout.update_progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
		mProgressText = (TextView) v.findViewById(R.id.update_progress_text);

		builder.setView(v);
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				interceptFlag = true;
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				interceptFlag = true;
			}
		});
		downloadDialog = builder.create();
		downloadDialog.setCanceledOnTouchOutside(false);
		downloadDialog.show();

		downloadApk();
	}

	private Runnable mdownApkRunnable = new Runnable() {
		@Override
		public void run() {
			HttpURLConnection conn = null;
			try {
				String apkName = "epz_" + curVersionCode + "_update.apk";
				String tmpApk = "epz_" + curVersionCode + "_update.tmp";
				// 判断是否挂载了SD卡
				String storageState = Environment.getExternalStorageState();
				if (!storageState.equals(Environment.MEDIA_MOUNTED)) {
					mHandler.sendEmptyMessage(DOWN_NOSDCARD);
					return;
				}
				String savePath = mContext.getFilesDir().getAbsolutePath() + "/";
				File file = new File(savePath);
				if (!file.exists()) {
					file.mkdirs();
				}
				apkFilePath = savePath + apkName;
				String tmpFilePath = savePath + tmpApk;

				File apkFile = new File(apkFilePath);
				File tmpFile = new File(tmpFilePath);

				URL url = new URL(apkUrl);
				conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(20000);
				conn.setReadTimeout(20000);
				conn.connect();
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					mHandler.sendEmptyMessage(DOWN_FAIL);
					return;
				}
				int length = conn.getContentLength();
				InputStream is = conn.getInputStream();
				FileOutputStream fos = new FileOutputStream(tmpFile);

				// 显示文件大小格式：2个小数点显示
				DecimalFormat df = new DecimalFormat("0.00");
				// 进度条下面显示的总文件大小
				apkFileSize = length > 0 ? df.format((float) length / 1024 / 1024) + "MB" : "--";

				int count = 0;
				byte[] buf = new byte[1024];
				boolean finished = false;
				try {
					do {
						int numread = is.read(buf);
						if (numread <= 0) {
							finished = true;
							break;
						}
						fos.write(buf, 0, numread);
						count += numread;
						// 进度条下面显示的当前下载文件大小
						tmpFileSize = df.format((float) count / 1024 / 1024) + "MB";
						// 当前进度值
						progress = length > 0 ? (int) (((float) count / length) * 100) : 0;
						// 更新进度
						mHandler.sendEmptyMessage(DOWN_UPDATE);
					} while (!interceptFlag);// 点击取消就停止下载
				} finally {
					fos.close();
					is.close();
				}
				if (finished) {
					// 下载完成 - 将临时下载文件转成APK文件
					if (apkFile.exists())
						apkFile.delete();
					if (tmpFile.renameTo(apkFile) && isSignedBySelf(apkFilePath)) {
						apkFile.setReadable(true, false);
						mHandler.sendEmptyMessage(DOWN_OVER);
					} else {
						mHandler.sendEmptyMessage(DOWN_FAIL);
					}
				} else {
					// 取消下载，删除临时文件
					tmpFile.delete();
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (!interceptFlag)
					mHandler.sendEmptyMessage(DOWN_FAIL);
			} finally {
				if (conn != null)
					conn.disconnect();
			}
		}
	};

	/**
	 * 下载apk
	 */
	private void downloadApk() {
		interceptFlag = false;
		new Thread(mdownApkRunnable).start();
	}

	private boolean isSignedBySelf(String path) {
		PackageManager pm = mContext.getPackageManager();
		android.content.pm.PackageInfo archive = pm.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0)
			return false;
		try {
			android.content.pm.PackageInfo own = pm.getPackageInfo(mContext.getPackageName(),
					PackageManager.GET_SIGNATURES);
			return mContext.getPackageName().equals(archive.packageName)
					&& Arrays.equals(own.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 安装apk
	 */
	private void installApk() {
		File apkfile = new File(apkFilePath);
		if (!apkfile.exists()) {
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
				"application/vnd.android.package-archive");
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(i);
	}
}
