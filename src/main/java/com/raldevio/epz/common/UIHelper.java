package com.raldevio.epz.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.lidroid.xutils.DbUtils;
import com.raldevio.epz.AppContext;
import com.raldevio.epz.AppException;
import com.raldevio.epz.AppManager;
import com.raldevio.epz.R;
import com.raldevio.epz.api.ApiClient;
import com.raldevio.epz.bean.AdvertList;
import com.raldevio.epz.bean.Car;
import com.raldevio.epz.bean.CertificateDetail;
import com.raldevio.epz.bean.ForumThread;
import com.raldevio.epz.bean.Goods;
import com.raldevio.epz.bean.Line;
import com.raldevio.epz.bean.Result;
import com.raldevio.epz.bean.Reward;
import com.raldevio.epz.bean.ShortTransport;
import com.raldevio.epz.bean.URLs;
import com.raldevio.epz.bean.User;
import com.raldevio.epz.bean.WidgetContent;
import com.raldevio.epz.bean.WidgetContentList;
import com.raldevio.epz.ui.About;
import com.raldevio.epz.ui.AdvertDetail;
import com.raldevio.epz.ui.ChatDetail;
import com.raldevio.epz.ui.ChatQuery;
import com.raldevio.epz.ui.CouponsActivity;
import com.raldevio.epz.ui.DriverMainActivity;
import com.raldevio.epz.ui.DriverPush;
import com.raldevio.epz.ui.EpzAppWidgetProvider;
import com.raldevio.epz.ui.ExpressActivity;
import com.raldevio.epz.ui.FavoriteActivity;
import com.raldevio.epz.ui.FeedBack;
import com.raldevio.epz.ui.Forum;
import com.raldevio.epz.ui.ForumThreadDetail;
import com.raldevio.epz.ui.GoodsPush;
import com.raldevio.epz.ui.GoodsPushDetail;
import com.raldevio.epz.ui.ImageZoomDialog;
import com.raldevio.epz.ui.LiveActionTruckSourceActivity;
import com.raldevio.epz.ui.LocationRequest;
import com.raldevio.epz.ui.LoginDialog;
import com.raldevio.epz.ui.LogisticsMainActivity;
import com.raldevio.epz.ui.LuckyDrawActivity;
import com.raldevio.epz.ui.MyBillActivity;
import com.raldevio.epz.ui.MyPublish;
import com.raldevio.epz.ui.NoticeGoodsOwner;
import com.raldevio.epz.ui.OnroadDetail;
import com.raldevio.epz.ui.OnroadInfo;
import com.raldevio.epz.ui.OwnerMainActivity;
import com.raldevio.epz.ui.OwnerSource;
import com.raldevio.epz.ui.OwnerTruckPush;
import com.raldevio.epz.ui.PoiSearch;
import com.raldevio.epz.ui.PublishGoodsSource;
import com.raldevio.epz.ui.PublishLine;
import com.raldevio.epz.ui.PublishLogisticsSource;
import com.raldevio.epz.ui.PublishOwnerSource;
import com.raldevio.epz.ui.PublishShortTransport;
import com.raldevio.epz.ui.PublishTruckSource;
import com.raldevio.epz.ui.RecommendFriendsNext;
import com.raldevio.epz.ui.RegionDialog;
import com.raldevio.epz.ui.ScanActivity;
import com.raldevio.epz.ui.Search;
import com.raldevio.epz.ui.SearchCarDetail;
import com.raldevio.epz.ui.SearchCarDetailLocation;
import com.raldevio.epz.ui.SearchLineDetail;
import com.raldevio.epz.ui.SearchShortTransport;
import com.raldevio.epz.ui.Setting;
import com.raldevio.epz.ui.ShortTransportBillDetail;
import com.raldevio.epz.ui.SigninActivity;
import com.raldevio.epz.ui.SigninWebview;
import com.raldevio.epz.ui.TransProjectActivity;
import com.raldevio.epz.ui.TruckSource;
import com.raldevio.epz.ui.UserCenter;
import com.raldevio.epz.ui.UserCertificate;
import com.raldevio.epz.ui.UserScore;
import com.raldevio.epz.ui.WaybillInfo;

import java.io.File;

/**
 * 应用程序UI工具包：打开各个界面、提示信息、对话框、分享，以及桌面小部件的数据刷新。
 */
public class UIHelper {

	/** 默认的分享内容 */
	private static final String SHARE_CONTENT = "我正在使用示例物流平台手机端进行配货，你也赶紧来试试吧！http://url.cn/UiME9W";

	/** 头像等小图片的加载器，所有调用共用缓存 */
	private static final BitmapManager faceBmpManager = new BitmapManager();

	/**
	 * 弹出Toast消息
	 */
	public static void ToastMessage(Context cont, String msg) {
		Toast.makeText(cont, msg, Toast.LENGTH_SHORT).show();
	}

	public static void ToastMessage(Context cont, int msg) {
		Toast.makeText(cont, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * @param time 显示时长，同 Toast.makeText 的 duration
	 */
	public static void ToastMessage(Context cont, String msg, int time) {
		Toast.makeText(cont, msg, time).show();
	}

	/**
	 * 不是从Activity打开界面时需要新任务标记（如桌面小部件）
	 */
	private static void startActivity(Context context, Intent intent) {
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * 显示登录页面
	 */
	public static void showLoginDialog(Context context) {
		showLoginDialog(context, "login");
	}

	/**
	 * 显示登录页面，登录后按 loginType 转到相应界面
	 * 
	 * @param loginType "location" 位置请求，"myBill" 我的运单，"searchBill" 运单查询，其他为一般登录
	 */
	public static void showLoginDialog(Context context, String loginType) {
		int curLoginType = LoginDialog.LOGIN_OTHER;
		if ("location".equals(loginType)) {
			curLoginType = LoginDialog.LOGIN_LOCATIONREQUEST;
		} else if ("myBill".equals(loginType)) {
			curLoginType = LoginDialog.LOGIN_MYBILL;
		} else if ("searchBill".equals(loginType)) {
			curLoginType = LoginDialog.LOGIN_SEARCHBILL;
		}
		Intent intent = new Intent(context, LoginDialog.class);
		intent.putExtra("LOGINTYPE", curLoginType);
		startActivity(context, intent);
	}

	/**
	 * 关闭当前界面的点击监听（用于返回按钮）
	 */
	public static View.OnClickListener finish(final Activity activity) {
		return new View.OnClickListener() {
			public void onClick(View v) {
				activity.finish();
			}
		};
	}

	/**
	 * 显示我的收藏
	 */
	public static void showFavorite(Context context) {
		startActivity(context, new Intent(context, FavoriteActivity.class));
	}

	/**
	 * 显示意见反馈
	 */
	public static void showFeedBack(Context context) {
		startActivity(context, new Intent(context, FeedBack.class));
	}

	/**
	 * 显示设置
	 */
	public static void showSetting(Context context) {
		startActivity(context, new Intent(context, Setting.class));
	}

	/**
	 * 显示抽奖
	 */
	public static void showLuckyDraw(Context context) {
		startActivity(context, new Intent(context, LuckyDrawActivity.class));
	}

	/**
	 * 显示签到
	 */
	public static void showSignin(Context context) {
		startActivity(context, new Intent(context, SigninActivity.class));
	}

	/**
	 * 显示我的积分
	 */
	public static void showUserScore(Context context, int score) {
		Intent intent = new Intent(context, UserScore.class);
		intent.putExtra("score", score);
		startActivity(context, intent);
	}

	/**
	 * 显示短途运单详情
	 */
	public static void showShortTransportBillDetail(Context context, int billId) {
		Intent intent = new Intent(context, ShortTransportBillDetail.class);
		intent.putExtra("billId", billId);
		startActivity(context, intent);
	}

	/**
	 * 显示推送货源详情
	 */
	public static void showGoodsPushDetail(Context context, int goodsId) {
		Intent intent = new Intent(context, GoodsPushDetail.class);
		intent.putExtra("goods_id", goodsId);
		startActivity(context, intent);
	}

	/**
	 * 显示论坛帖子
	 */
	public static void showForumThreadRedirect(Context context, ForumThread forumThread) {
		Intent intent = new Intent(context, ForumThreadDetail.class);
		intent.putExtra("thread_id", StringUtils.toInt(forumThread.getTid(), 0));
		startActivity(context, intent);
	}

	/**
	 * 显示与某人的聊天
	 * 
	 * @param anotherId 对方的聊天id
	 * @param anotherName 对方名称
	 */
	public static void showChatDetail(Context context, String anotherId, String anotherName) {
		Intent intent = new Intent(context, ChatDetail.class);
		intent.putExtra("anotherId", anotherId);
		intent.putExtra("anotherName", anotherName);
		startActivity(context, intent);
	}

	/**
	 * 就某条信息与发布人聊天
	 * 
	 * @param anotherId 发布人的聊天id
	 * @param anotherName 发布人名称
	 * @param messageUrl 信息的地址
	 * @param messageContent 信息内容（如线路）
	 * @param messageId 信息id
	 */
	public static void showChat(Context context, String anotherId, String anotherName,
			String messageUrl, String messageContent, String messageId) {
		Intent intent = new Intent(context, ChatDetail.class);
		intent.putExtra("anotherId", anotherId);
		intent.putExtra("anotherName", anotherName);
		intent.putExtra("messageUrl", messageUrl);
		intent.putExtra("messageContent", messageContent);
		intent.putExtra("messageId", messageId);
		startActivity(context, intent);
	}

	/**
	 * 显示查询
	 * 
	 * @param searchCatalog "goodssource"、"carsource" 或 "linesource"
	 */
	public static void showSearch(Context context, String searchCatalog) {
		Intent intent = new Intent(context, Search.class);
		intent.putExtra("searchCatalog", searchCatalog);
		startActivity(context, intent);
	}

	/**
	 * 发布专线
	 */
	public static void showPublishLine(Context context) {
		startActivity(context, new Intent(context, PublishLine.class));
	}

	/**
	 * 发布短途
	 */
	public static void showPublishShortTransport(Context context) {
		startActivity(context, new Intent(context, PublishShortTransport.class));
	}

	/**
	 * 发布物流车源
	 */
	public static void showPublishLogiticsSource(Context context) {
		startActivity(context, new Intent(context, PublishLogisticsSource.class));
	}

	/**
	 * 显示优惠券
	 */
	public static void showCoupon(Context context) {
		Intent intent = new Intent(context, CouponsActivity.class);
		startActivity(context, intent);
	}

	/**
	 * 显示运输项目
	 */
	public static void showTransProject(Context context) {
		Intent intent = new Intent(context, TransProjectActivity.class);
		startActivity(context, intent);
	}

	/**
	 * 显示快递线路
	 */
	public static void showExpress(Context context) {
		startActivity(context, new Intent(context, ExpressActivity.class));
	}

	/**
	 * 显示用户中心
	 */
	public static void showUserCenter(Context context) {
		Intent intent = new Intent(context, UserCenter.class);
		startActivity(context, intent);
	}

	/**
	 * 显示图片的大图
	 * 
	 * @param imgUrl 图片地址
	 */
	public static void showImageZoomDialog(Context context, String imgUrl) {
		Intent intent = new Intent(context, ImageZoomDialog.class);
		intent.putExtra("img_url", imgUrl);
		startActivity(context, intent);
	}

	/**
	 * 显示在途运单详情
	 * 
	 * @param onroadId 运单id
	 * @param billType 运单类型
	 * @param billStatus 运单状态
	 */
	public static void showOnroadRedirect(Context context, int onroadId, int billType, String billStatus) {
		Intent intent = new Intent(context, OnroadDetail.class);
		intent.putExtra("onroadId", onroadId);
		intent.putExtra("billType", billType);
		intent.putExtra("billStatus", billStatus);
		startActivity(context, intent);
	}

	/**
	 * 在地图上显示一个位置
	 */
	public static void showPoiSearch(Context context, Double longitude, Double latitude) {
		Intent intent = new Intent(context, PoiSearch.class);
		intent.putExtra("mutiple", false);
		if (longitude != null)
			intent.putExtra("longitude", longitude.doubleValue());
		if (latitude != null)
			intent.putExtra("latitude", latitude.doubleValue());
		startActivity(context, intent);
	}

	/**
	 * 选择地区（省、市）：结果以 "province"、"city" 返回给调用界面的 onActivityResult
	 * 
	 * @param requestCode 1 出发地，2 到达地（到达地可选"全国"）
	 */
	public static void showSearchDialog(Context context, int requestCode) {
		Intent intent = new Intent(context, RegionDialog.class);
		intent.putExtra("searchDialogCatalog", requestCode);
		((Activity) context).startActivityForResult(intent, requestCode);
	}

	/**
	 * 回到首页：按登录用户的会员类型（40 司机，30 物流公司，其余为货主）
	 */
	public static void showHome(Activity activity) {
		User user = ((AppContext) activity.getApplication()).getLoginInfo();
		String memType = user.getMemType();
		if ("40".equalsIgnoreCase(memType)) {
			showDriverHome(activity);
		} else if ("30".equalsIgnoreCase(memType)) {
			showLogisticsHome(activity);
		} else {
			showOwnerHome(activity);
		}
	}

	/**
	 * 回到司机首页，并关闭当前界面
	 */
	public static void showDriverHome(Activity activity) {
		showMain(activity, DriverMainActivity.class);
	}

	/**
	 * 回到货主首页，并关闭当前界面
	 */
	public static void showOwnerHome(Activity activity) {
		showMain(activity, OwnerMainActivity.class);
	}

	/**
	 * 回到物流公司首页，并关闭当前界面
	 */
	public static void showLogisticsHome(Activity activity) {
		showMain(activity, LogisticsMainActivity.class);
	}

	/**
	 * 首页已打开时回到它（关闭其上的界面），否则新开一个
	 */
	private static void showMain(Activity activity, Class<?> mainClass) {
		Intent intent = new Intent(activity, mainClass);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		activity.startActivity(intent);
		activity.finish();
	}

	/**
	 * 扫一扫
	 */
	public static void showScan(Activity activity) {
		activity.startActivity(new Intent(activity, ScanActivity.class));
	}

	/**
	 * 关于我们
	 */
	public static void showAbout(Context context) {
		startActivity(context, new Intent(context, About.class));
	}

	/**
	 * 设置中的登录或注销：已登录时注销，然后（或未登录时直接）打开登录页面
	 */
	public static void loginOrLogout(Activity activity) {
		AppContext ac = (AppContext) activity.getApplication();
		if (ac.isLogin()) {
			ac.Logout();
			// 主动注销后不再用记住的密码自动登录，帐号仍保留
			ac.removeProperty("user.pwd");
			ToastMessage(activity, "已退出登录");
		}
		Intent intent = new Intent(activity, LoginDialog.class);
		intent.putExtra("LOGINTYPE", LoginDialog.LOGIN_SETTING);
		activity.startActivity(intent);
	}

	/**
	 * 清除应用缓存：内部文件与缓存目录、外部缓存目录、网页缓存，在后台线程中删除
	 */
	public static void clearAppCache(Activity activity) {
		final Context appContext = activity.getApplicationContext();
		final Handler handler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					ToastMessage(appContext, "缓存清除成功");
				} else {
					ToastMessage(appContext, "缓存清除失败");
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					appContext.deleteDatabase("webview.db");
					appContext.deleteDatabase("webviewCache.db");
					clearDir(appContext.getFilesDir());
					clearDir(appContext.getCacheDir());
					clearDir(MethodsCompat.getExternalCacheDir(appContext));
					msg.what = 1;
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 删除目录下的所有文件与子目录，保留目录本身
	 */
	private static void clearDir(File dir) {
		if (dir == null || !dir.isDirectory()) {
			return;
		}
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				clearDir(file);
			}
			file.delete();
		}
	}

	/**
	 * 退出程序：确认后结束所有界面
	 */
	public static void Exit(final Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setTitle("确定要退出吗？");
		builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				AppManager.getAppManager().AppExit(activity);
			}
		});
		builder.setNegativeButton(R.string.cancle, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

	/**
	 * 车源详情（推送给司机的车源、他的线路）
	 * 
	 * @param carId 车源id
	 */
	public static void showDriverPushDetail(Context context, int carId) {
		Intent intent = new Intent(context, SearchCarDetail.class);
		intent.putExtra("car_id", carId);
		startActivity(context, intent);
	}

	/**
	 * 我的车源详情：在发布车源界面中修改
	 */
	public static void showTruckSourceDetail(Context context, Car car) {
		Intent intent = new Intent(context, PublishTruckSource.class);
		intent.putExtra("truckSourceDetail", car);
		startActivity(context, intent);
	}

	/**
	 * 我的专线详情：在发布专线界面中修改
	 * 
	 * @param isBackToMyPublish 提交后回到我的发布
	 */
	public static void showTruckLineDetail(Context context, Line line, boolean isBackToMyPublish) {
		Intent intent = new Intent(context, PublishLine.class);
		intent.putExtra("lineDetail", line);
		intent.putExtra("isBackToMyPublish", isBackToMyPublish);
		startActivity(context, intent);
	}

	/**
	 * 我的短途详情：在发布短途界面中修改
	 * 
	 * @param isBackToMyPublish 提交后回到我的发布
	 */
	public static void showShortTransportDetail(Context context, ShortTransport shortTransport,
			boolean isBackToMyPublish) {
		Intent intent = new Intent(context, PublishShortTransport.class);
		intent.putExtra("shortTransportDetail", shortTransport);
		intent.putExtra("isBackToMyPublish", isBackToMyPublish);
		startActivity(context, intent);
	}

	/**
	 * 修改物流车源
	 * 
	 * @param priceId 车源报价id
	 * @param isBackToMyPublish 提交后回到我的发布
	 */
	public static void showPublishLogiticsSource(Context context, int priceId,
			boolean isBackToMyPublish) {
		Intent intent = new Intent(context, PublishLogisticsSource.class);
		intent.putExtra("priceId", priceId);
		intent.putExtra("isBackToMyPublish", isBackToMyPublish);
		startActivity(context, intent);
	}

	/**
	 * 查询结果的详情：按信息类别打开货源、车源或专线详情
	 * 
	 * @param catalogType "goodssource"、"carsource" 或 "linesource"，其他类别不打开
	 */
	public static void showSearchRedirect(Context context, int objId, String catalogType) {
		Intent intent;
		if ("goodssource".equalsIgnoreCase(catalogType)) {
			intent = new Intent(context, GoodsPushDetail.class);
			intent.putExtra("goods_id", objId);
		} else if ("carsource".equalsIgnoreCase(catalogType)) {
			intent = new Intent(context, SearchCarDetail.class);
			intent.putExtra("car_id", objId);
		} else if ("linesource".equalsIgnoreCase(catalogType)) {
			intent = new Intent(context, SearchLineDetail.class);
			intent.putExtra("line_id", objId);
		} else {
			return;
		}
		startActivity(context, intent);
	}

	/**
	 * 实时动态中一条信息的详情，同查询结果的详情
	 */
	public static void showSearchDetail(Context context, int objId, String catalogType) {
		showSearchRedirect(context, objId, catalogType);
	}

	/**
	 * 我的货源详情：在发布货源界面中修改
	 */
	public static void showOwnerSourceDetail(Context context, Goods goods) {
		Intent intent = new Intent(context, PublishOwnerSource.class);
		intent.putExtra("ownerSourceDetail", goods);
		startActivity(context, intent);
	}

	/**
	 * 回到在途运单详情并重新加载（详情已打开时关闭其上的界面）
	 */
	public static void showOnroadDetail(Context context, int onroadId, int billType, String billStatus) {
		Intent intent = new Intent(context, OnroadDetail.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("onroadId", onroadId);
		intent.putExtra("billType", billType);
		intent.putExtra("billStatus", billStatus);
		startActivity(context, intent);
	}

	/**
	 * 通知货主：选择货主的手机号，下一步发送运单的查询短信
	 * 
	 * @param sendLot 发货批次
	 * @param transNo 运单号（无批次时使用）
	 */
	public static void showNoticeGoodsOwner(Context context, String sendLot, String transNo) {
		Intent intent = new Intent(context, NoticeGoodsOwner.class);
		intent.putExtra("sendLot", sendLot);
		intent.putExtra("transNo", transNo);
		startActivity(context, intent);
	}

	/**
	 * 车辆的位置记录
	 * 
	 * @param carId 车源id
	 * @param carNo 车牌号
	 * @param publishManId 发布人（司机）的会员id
	 */
	public static void showLocation(Context context, int carId, String carNo, String publishManId) {
		Intent intent = new Intent(context, SearchCarDetailLocation.class);
		intent.putExtra("car_id", carId);
		intent.putExtra("car_no", carNo);
		intent.putExtra("member_id", StringUtils.toInt(publishManId, 0));
		startActivity(context, intent);
	}

	/**
	 * 证件详情：认证状态与证件图片，可上传图片
	 */
	public static void showCertificateDetail(Context context, CertificateDetail certificateDetail) {
		Intent intent = new Intent(context, UserCertificate.class);
		intent.putExtra("certificateDetail", certificateDetail);
		startActivity(context, intent);
	}

	/**
	 * 没有链接地址的广告：显示广告的图片与内容
	 */
	public static void showAdvertDetail(Context context, AdvertList.Advert advert) {
		Intent intent = new Intent(context, AdvertDetail.class);
		intent.putExtra("advert", advert);
		startActivity(context, intent);
	}

	/**
	 * 我的中奖记录（网页）
	 * 
	 * @param prizeId 抽奖规则id
	 * @param uid 登录用户id；网页地址的 uid 由记录界面按登录用户附上
	 */
	public static void showRecord(Context context, String prizeId, String uid) {
		Intent intent = new Intent(context, SigninWebview.class);
		intent.putExtra("signin_url", URLs.RECORD_WEBVIEW + "prizeId=" + prizeId + "&");
		startActivity(context, intent);
	}

	/**
	 * 邀请一位尚未注册的好友：发送邀请短信或分享
	 */
	public static void showRecommendFriendsNext(Context context, Reward reward) {
		Intent intent = new Intent(context, RecommendFriendsNext.class);
		intent.putExtra("phoneNum", reward.getPhone());
		intent.putExtra("phoneName", "");
		startActivity(context, intent);
	}

	/**
	 * 发布信息（首页宫格按反射调用）：按类别与会员类型打开发布界面，须先登录
	 * 
	 * @param catalog "goodssource" 货源，"carsource" 车源，"linesource" 专线
	 */
	public static void showPublish(Context context, String catalog) {
		AppContext ac = (AppContext) context.getApplicationContext();
		if (!ac.isLogin()) {
			showLoginDialog(context);
			return;
		}
		Class<?> target;
		if ("goodssource".equalsIgnoreCase(catalog)) {
			target = PublishGoodsSource.class;
		} else if ("carsource".equalsIgnoreCase(catalog)) {
			if ("30".equalsIgnoreCase(ac.getLoginInfo().getMemType())) {
				target = PublishLogisticsSource.class;
			} else {
				target = PublishTruckSource.class;
			}
		} else if ("linesource".equalsIgnoreCase(catalog)) {
			target = PublishLine.class;
		} else {
			return;
		}
		startActivity(context, new Intent(context, target));
	}

	/*
	 * 以下各项由首页宫格（bean/HomeItem 按方法名反射调用）打开对应界面
	 */

	/** 找货源 */
	public static void showGoodsSearch(Context context) {
		showSearch(context, "goodssource");
	}

	/** 货源推送 */
	public static void showGoodsPush(Context context) {
		startActivity(context, new Intent(context, GoodsPush.class));
	}

	/** 车源推送 */
	public static void showDriverPush(Context context) {
		startActivity(context, new Intent(context, DriverPush.class));
	}

	/** 我的车源 */
	public static void showTruckSource(Context context) {
		startActivity(context, new Intent(context, TruckSource.class));
	}

	/** 空车上报 */
	public static void showChatQuery(Context context) {
		startActivity(context, new Intent(context, ChatQuery.class));
	}

	/** 我的运单（在途） */
	public static void showOnroadInfo(Context context) {
		startActivity(context, new Intent(context, OnroadInfo.class));
	}

	/** 我的账单 */
	public static void showMyBill(Context context) {
		startActivity(context, new Intent(context, MyBillActivity.class));
	}

	/** 位置请求 */
	public static void showLocationRequest(Context context) {
		startActivity(context, new Intent(context, LocationRequest.class));
	}

	/** 短途运输 */
	public static void showShortTransport(Context context) {
		startActivity(context, new Intent(context, SearchShortTransport.class));
	}

	/** 我的发布 */
	public static void showMyPublish(Context context) {
		startActivity(context, new Intent(context, MyPublish.class));
	}

	/** 运单查询 */
	public static void showWaybillInfo(Context context) {
		startActivity(context, new Intent(context, WaybillInfo.class));
	}

	/** 发布货源（货主） */
	public static void showPublishOwnerSource(Context context) {
		startActivity(context, new Intent(context, PublishOwnerSource.class));
	}

	/** 我的货源 */
	public static void showOwnerSource(Context context) {
		startActivity(context, new Intent(context, OwnerSource.class));
	}

	/** 快速发货 */
	public static void showPublishGoodsSource(Context context) {
		startActivity(context, new Intent(context, PublishGoodsSource.class));
	}

	/** 我的车辆 */
	public static void showOwnerTruckPush(Context context) {
		startActivity(context, new Intent(context, OwnerTruckPush.class));
	}

	/** 实景车源 */
	public static void showLiveActionTruckSource(Context context) {
		startActivity(context, new Intent(context, LiveActionTruckSourceActivity.class));
	}

	/**
	 * 加载头像（或其他网络小图片），地址为空时保留 ImageView 原来的图片
	 */
	public static void showUserFace(final ImageView imgFace, final String faceURL) {
		if (StringUtils.isEmpty(faceURL)) {
			return;
		}
		faceBmpManager.loadBitmap(faceURL, imgFace);
	}

	/**
	 * 分享应用（默认的分享内容）
	 */
	public static void showShareDialog(Activity context) {
		showShareDialog(context, context.getString(R.string.share), SHARE_CONTENT);
	}

	/**
	 * 分享类型选择对话框：短信分享或用其他应用分享
	 * 
	 * @param title 对话框标题
	 * @param shareContent 分享的文字
	 */
	public static void showShareDialog(final Activity context, final String title,
			final String shareContent) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setIcon(android.R.drawable.ic_menu_share);
		builder.setTitle(title);
		builder.setItems(R.array.app_share_items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				switch (arg1) {
				case 0:// 短信分享
					Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
					smsIntent.putExtra("sms_body", shareContent);
					context.startActivity(smsIntent);
					break;
				case 1:// 其他应用分享
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("text/plain");
					intent.putExtra(Intent.EXTRA_SUBJECT, title);
					intent.putExtra(Intent.EXTRA_TEXT, shareContent);
					context.startActivity(Intent.createChooser(intent,
							context.getString(R.string.sharing)));
					break;
				}
			}
		});
		builder.create().show();
	}

	/**
	 * 删除论坛的回帖（或主帖）：确认后在后台删除。删除的是回帖时重新打开该帖子，删除的是主帖时打开论坛。
	 * 
	 * @param author 发帖人账号
	 * @param pid 回帖id
	 * @param tid 主帖id
	 */
	public static void forumThreadDelete(final Activity activity, final Context context,
			final String author, final String pid, final String tid) {
		AlertDialog dialog = new AlertDialog.Builder(activity).create();
		dialog.setTitle("确定要删除信息吗？");
		dialog.setIcon(android.R.drawable.ic_dialog_info);
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				final Handler handler = new Handler(Looper.getMainLooper()) {
					public void handleMessage(Message msg) {
						if (msg.what == 1) {
							Result res = (Result) msg.obj;
							// 返回消息为"1"表示删除的是回帖
							if ("1".equalsIgnoreCase(res.getErrorMessage())) {
								ToastMessage(context, "成功删除回帖");
								Intent intent = new Intent(context, ForumThreadDetail.class);
								intent.putExtra("thread_id", StringUtils.toInt(tid, 0));
								startActivity(context, intent);
							} else {
								ToastMessage(context, "成功删除帖子");
								Intent intent = new Intent(context, Forum.class);
								startActivity(context, intent);
							}
						} else if (msg.what == 0) {
							ToastMessage(context, "删除失败" + msg.obj);
						} else if (msg.obj instanceof AppException) {
							((AppException) msg.obj).makeToast(context);
						} else {
							ToastMessage(context, "删除失败");
						}
					}
				};
				final AppContext appContext = (AppContext) activity.getApplication();
				new Thread() {
					public void run() {
						Message msg = new Message();
						try {
							Result res = appContext.deleteForumThreadReply(author, pid);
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
		});
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * 预订快递线路：填写联系人和手机号后提交订单，须先登录
	 * 
	 * @param lineId 快递线路id
	 */
	public static void showExpressOrder(final Context context, final int lineId) {
		final AppContext appContext = (AppContext) context.getApplicationContext();
		if (!appContext.isLogin()) {
			showLoginDialog(context);
			return;
		}
		final Dialog dialog = new Dialog(context);
		dialog.setTitle("预订快递");
		dialog.setContentView(R.layout.express_order);
		final EditText etContact = (EditText) dialog.findViewById(R.id.express_order_contact);
		final EditText etMobile = (EditText) dialog.findViewById(R.id.express_order_mobile);
		final Button btnSubmit = (Button) dialog.findViewById(R.id.express_order_positiveButton);
		Button btnCancel = (Button) dialog.findViewById(R.id.express_order_negativeButton);
		final User user = appContext.getLoginInfo();
		if (user != null && !StringUtils.isEmpty(user.getMobile())) {
			etMobile.setText(user.getMobile());
		}
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final String contact = etContact.getText().toString().trim();
				final String mobile = etMobile.getText().toString().trim();
				if (StringUtils.isEmpty(contact)) {
					ToastMessage(context, "请输入联系人");
					return;
				}
				if (!StringUtils.isMobile(mobile)) {
					ToastMessage(context, "请输入正确的手机号码");
					return;
				}
				btnSubmit.setEnabled(false);
				final Handler handler = new Handler(Looper.getMainLooper()) {
					public void handleMessage(Message msg) {
						btnSubmit.setEnabled(true);
						if (msg.what == 1) {
							dialog.dismiss();
							ToastMessage(context, "预订成功");
						} else if (msg.what == 0) {
							ToastMessage(context, "预订失败" + msg.obj);
						} else if (msg.obj instanceof AppException) {
							((AppException) msg.obj).makeToast(context);
						} else {
							ToastMessage(context, "预订失败");
						}
					}
				};
				new Thread() {
					public void run() {
						Message msg = new Message();
						try {
							Result res = ApiClient.expressOrderSubmit(appContext, lineId, contact,
									mobile, user.getUid());
							if (res.OK()) {
								msg.what = 1;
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
		});
		dialog.show();
	}

	/**
	 * 刷新桌面小部件的数据：取登录用户的小部件消息，存入本地数据库（连同登录用户，小部件按其会员类型
	 * 打开界面），成功后广播 UPDATEALLWIDGET_ACTION，失败或未登录时广播 UPDATEALLWIDGET_ERROR_ACTION。
	 */
	public static void initWidgetData(final Context context) {
		final AppContext appContext = (AppContext) context.getApplicationContext();
		new Thread() {
			public void run() {
				String action = EpzAppWidgetProvider.UPDATEALLWIDGET_ERROR_ACTION;
				try {
					User user = appContext.getLoginInfo();
					if (user != null && user.getUid() > 0) {
						WidgetContentList list = ApiClient.getWidgetContentList(appContext,
								user.getUid(), user.getMemType(), user.getMobile());
						DbUtils db = DbUtils.create(context, AppContext.FILE_SAVEPATH, "epz.db");
						db.deleteAll(WidgetContent.class);
						db.saveAll(list.getWidgetContentList());
						db.deleteAll(User.class);
						db.save(user);
						action = EpzAppWidgetProvider.UPDATEALLWIDGET_ACTION;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				Intent intent = new Intent(context, EpzAppWidgetProvider.class);
				intent.setAction(action);
				context.sendBroadcast(intent);
			}
		}.start();
	}

	/**
	 * 回复位置请求（桌面小部件上的接受、拒绝），失败时提示
	 * 
	 * @param billId 位置请求id
	 * @param status 1 接受，2 拒绝
	 */
	public static void replyLocationRequest(final Context context, final int billId, final int status) {
		final AppContext appContext = (AppContext) context.getApplicationContext();
		final Handler handler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					ToastMessage(context, "回复失败" + msg.obj);
				} else if (msg.what == -1) {
					((AppException) msg.obj).makeToast(context);
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					User user = appContext.getLoginInfo();
					Result res = appContext.replyLocationRequest(user.getUid(), billId, status);
					msg.what = res.OK() ? 1 : 0;
					msg.obj = res.getErrorMessage();
				} catch (Exception e) {
					e.printStackTrace();
					if (e instanceof AppException) {
						msg.what = -1;
						msg.obj = e;
					} else {
						msg.what = 0;
						msg.obj = "";
					}
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
}
