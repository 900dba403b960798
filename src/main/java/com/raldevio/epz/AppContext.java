package com.raldevio.epz;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.raldevio.epz.api.ApiClient;
import com.raldevio.epz.bean.AdvertList;
import com.raldevio.epz.bean.Car;
import com.raldevio.epz.bean.CarList;
import com.raldevio.epz.bean.Certificate;
import com.raldevio.epz.bean.CertificateAlbumDetail;
import com.raldevio.epz.bean.ChatMessage;
import com.raldevio.epz.bean.ChatMessageList;
import com.raldevio.epz.bean.CouponsList;
import com.raldevio.epz.bean.FavoriteList;
import com.raldevio.epz.bean.ForumThread;
import com.raldevio.epz.bean.ForumThreadList;
import com.raldevio.epz.bean.Goods;
import com.raldevio.epz.bean.GoodsList;
import com.raldevio.epz.bean.Line;
import com.raldevio.epz.bean.LineList;
import com.raldevio.epz.bean.LiveActionTruckSourceList;
import com.raldevio.epz.bean.LocationRequestMessageList;
import com.raldevio.epz.bean.OnroadList;
import com.raldevio.epz.bean.OnroadMonthList;
import com.raldevio.epz.bean.Prize;
import com.raldevio.epz.bean.ProviderSourcePriceCompare;
import com.raldevio.epz.bean.Result;
import com.raldevio.epz.bean.RewardList;
import com.raldevio.epz.bean.RoadconditionList;
import com.raldevio.epz.bean.SearchList;
import com.raldevio.epz.bean.ShortTransport;
import com.raldevio.epz.bean.ShortTransportBill;
import com.raldevio.epz.bean.ShortTransportList;
import com.raldevio.epz.bean.SigninDateList;
import com.raldevio.epz.bean.SysCodeList;
import com.raldevio.epz.bean.TmsTruck;
import com.raldevio.epz.bean.TmsTruckList;
import com.raldevio.epz.bean.TransProjectList;
import com.raldevio.epz.bean.Update;
import com.raldevio.epz.bean.User;
import com.raldevio.epz.bean.UserInfo;
import com.raldevio.epz.common.UIHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 全局应用程序类：保存配置与登录信息、定位结果、查询条件和缓存，
 * 并把界面的数据请求交给 ApiClient。
 */
public class AppContext extends Application {

	/** 外部存储中的应用目录，本地数据库 epz.db 也在这里 */
	public static final String FILE_SAVEPATH = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/epz/";

	/** 列表默认分页大小 */
	private static final int PAGE_SIZE = 20;

	private static final String APP_CONFIG = "config";
	private static final String CONF_APP_UNIQUEID = "APP_UNIQUEID";
	private static final String CONF_COOKIE = "cookie";
	private static final String CONF_ALLOW_PUSH = "perf_allowpush";
	private static final String CONF_VOICE = "perf_voice";
	private static final String CONF_AUTO_SUBMIT = "perf_autosubmit";
	private static final String CONF_CHAT_QUERY_CONTENTS = "chat.query.contents";
	private static final String SYS_CODE_KEY_PREFIX = "sysCode_";
	private static final String DB_NAME = "epz.db";

	// 登录用户信息在配置文件中的键
	private static final String USER_UID = "user.uid";
	private static final String USER_ACCOUNT = "user.account";
	private static final String USER_PWD = "user.pwd";
	private static final String USER_MOBILE = "user.mobile";
	private static final String USER_MEMTYPE = "user.memType";
	private static final String USER_CHATID = "user.chatid";
	private static final String USER_CONTACTNAME = "user.contactName";
	private static final String USER_COMPANYNAME = "user.companyName";
	private static final String USER_COMPANYTYPE = "user.companyType";
	private static final String USER_TRUCKNO = "user.truckNo";
	private static final String USER_TRUCKTYPE = "user.truckType";
	private static final String USER_TRUCKLENGTH = "user.truckLength";
	private static final String USER_TRUCKWEIGHT = "user.truckWeight";
	private static final String USER_SHARELINK = "user.shareLink";
	private static final String USER_REMEMBERME = "user.isRememberMe";
	private static final String[] USER_KEYS = { USER_UID, USER_ACCOUNT, USER_PWD, USER_MOBILE,
			USER_MEMTYPE, USER_CHATID, USER_CONTACTNAME, USER_COMPANYNAME, USER_COMPANYTYPE,
			USER_TRUCKNO, USER_TRUCKTYPE, USER_TRUCKLENGTH, USER_TRUCKWEIGHT, USER_SHARELINK,
			USER_REMEMBERME };

	// 货源查询条件
	public static String search_goods_dialog_departure = "";
	public static String search_goods_dialog_arrival = "";
	public static String search_goods_dialog_truckType = "";
	public static String search_goods_dialog_category = "";
	public static String search_goods_dialog_weight = "";
	public static String search_goods_dialog_isHonesty = "";
	public static String search_goods_dialog_isReal = "";
	public static String search_goods_dialog_quickSearch = "";

	// 车源查询条件
	public static String search_car_dialog_departure = "";
	public static String search_car_dialog_arrival = "";
	public static String search_car_dialog_truckType = "";
	public static String search_car_dialog_truckLength = "";
	public static String search_car_dialog_weight = "";
	public static String search_car_dialog_isHonesty = "";
	public static String search_car_dialog_isReal = "";
	public static String search_car_dialog_quickSearch = "";
	public static String search_car_dialog_isSingle = "";
	public static String search_car_dialog_isTeam = "";
	public static String search_car_dialog_isPic = "";

	// 专线查询条件
	public static String search_line_dialog_departure = "";
	public static String search_line_dialog_arrival = "";
	public static String search_line_dialog_heavyGoodsPrice = "";
	public static String search_line_dialog_lightGoodsPrice = "";
	public static String search_line_dialog_transTime = "";
	public static String search_line_dialog_transTimeUnit = "";
	public static String search_line_dialog_isHonesty = "";
	public static String search_line_dialog_isReal = "";
	public static String search_line_dialog_quickSearch = "";

	// 常用车辆查询条件
	public static String search_truck_dialog_truckType = "";
	public static String search_truck_dialog_truckNo = "";
	public static String search_truck_dialog_type = "";
	public static String search_truck_dialog_driver = "";
	public static String search_truck_dialog_truckLength = "";
	public static String search_truck_dialog_truckWeight = "";

	/** 定位客户端，onCreate 中创建并登记监听 */
	public LocationClient mLocationClient;
	/** 地图管理器，由用到地图搜索的界面创建 */
	public BMapManager mBMapManager;
	/** 周期上报位置的 OnroadService 定时器 */
	public PendingIntent mAlarmSender;

	private final BDLocationListener myListener = new EpzLocationListener();
	// 最近一次定位结果；尚未定位时为 null
	private volatile String latitude;
	private volatile String longitude;
	private volatile String addrStr;
	private volatile String province;
	private volatile String city;

	private boolean login = false; // 登录状态
	private int loginUid = 0; // 登录用户的id

	private Properties properties;
	private final Hashtable<String, Object> memCacheRegion = new Hashtable<String, Object>();
	private final Set<String> sysCodeLoading = new HashSet<String>();
	private ArrayList<String> chatQueryContents;
	private final ArrayList<String> onroadInfoDetailDescContents = new ArrayList<String>();

	// 发布界面暂存的数据
	private Goods temporaryGoods;
	private Car temporaryCar;
	private List<AdvertList.Advert> temporaryAdvertList;

	/** 未登录或登录失效时提示并打开登录界面 */
	private final Handler unLoginHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				UIHelper.ToastMessage(AppContext.this, R.string.msg_login_error);
				UIHelper.showLoginDialog(AppContext.this);
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		// 定位
		mLocationClient = new LocationClient(getApplicationContext());
		mLocationClient.registerLocationListener(myListener);
		// 推送
		ApiClient.initJPush(this);
	}

	/**
	 * 定位结果监听：记录经纬度，有地址时一并记录地址、省份和城市
	 */
	private class EpzLocationListener implements BDLocationListener {
		public void onReceiveLocation(BDLocation location) {
			if (location == null) {
				return;
			}
			if (location.getLocType() != BDLocation.TypeGpsLocation
					&& location.getLocType() != BDLocation.TypeNetWorkLocation) {
				return;
			}
			latitude = String.valueOf(location.getLatitude());
			longitude = String.valueOf(location.getLongitude());
			if (location.getAddrStr() != null) {
				addrStr = location.getAddrStr();
				province = location.getProvince();
				city = location.getCity();
			}
		}
	}

	/**
	 * 地图引擎的网络和授权错误
	 */
	public static class MyGeneralListener implements MKGeneralListener {
		public void onGetNetworkState(int iError) {
			Log.w("AppContext", "map network error: " + iError);
		}

		public void onGetPermissionState(int iError) {
			Log.w("AppContext", "map key permission error: " + iError);
		}
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public String getAddrStr() {
		return addrStr;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	/**
	 * 检测网络是否可用
	 */
	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm == null ? null : cm.getActiveNetworkInfo();
		return ni != null && ni.isConnectedOrConnecting();
	}

	/**
	 * 判断当前系统版本是否不低于给定的版本号
	 */
	public static boolean isMethodsCompat(int VersionCode) {
		return Build.VERSION.SDK_INT >= VersionCode;
	}

	/**
	 * 获取App安装包信息
	 */
	public PackageInfo getPackageInfo() {
		PackageInfo info = null;
		try {
			info = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace(System.err);
		}
		if (info == null) {
			info = new PackageInfo();
		}
		return info;
	}

	/**
	 * 获取App唯一标识：首次调用时生成并保存
	 */
	public synchronized String getAppId() {
		String uniqueID = getProperty(CONF_APP_UNIQUEID);
		if (uniqueID == null || uniqueID.length() == 0) {
			uniqueID = UUID.randomUUID().toString();
			setProperty(CONF_APP_UNIQUEID, uniqueID);
		}
		return uniqueID;
	}

	// ---------------------------------------------------------------- 登录

	/**
	 * 用户是否登录
	 */
	public boolean isLogin() {
		return login;
	}

	/**
	 * 获取登录用户id
	 */
	public int getLoginUid() {
		return loginUid;
	}

	/**
	 * 获取登录帐号
	 */
	public String getLoginAccount() {
		return getProperty(USER_ACCOUNT);
	}

	/**
	 * 用户注销：清除 cookie 与登录状态，保留记住的帐号信息
	 */
	public void Logout() {
		ApiClient.cleanCookie();
		removeProperty(CONF_COOKIE);
		this.login = false;
		this.loginUid = 0;
	}

	/**
	 * 未登录或者修改密码后的处理
	 */
	public Handler getUnLoginHandler() {
		return unLoginHandler;
	}

	/**
	 * 初始化用户登录信息：记住登录的用户视为已登录
	 */
	public void initLoginInfo() {
		User loginUser = getLoginInfo();
		if (loginUser != null && loginUser.getUid() > 0 && loginUser.isRememberMe()) {
			this.loginUid = loginUser.getUid();
			this.login = true;
		} else {
			this.Logout();
		}
	}

	/**
	 * 登录验证
	 */
	public User loginVerify(String account, String pwd, String memType) throws AppException {
		return ApiClient.login(this, account, pwd, memType);
	}

	/**
	 * 保存登录信息，并置为已登录
	 */
	public void saveLoginInfo(final User user) {
		this.loginUid = user.getUid();
		this.login = true;
		Properties props = new Properties();
		props.setProperty(USER_UID, String.valueOf(user.getUid()));
		props.setProperty(USER_REMEMBERME, String.valueOf(user.isRememberMe()));
		putIfNotNull(props, USER_ACCOUNT, user.getAccount());
		// 只有记住密码时才保存密码，其余时候清掉旧的
		if (user.isRememberMe()) {
			putIfNotNull(props, USER_PWD, user.getPwd());
		}
		putIfNotNull(props, USER_MOBILE, user.getMobile());
		putIfNotNull(props, USER_MEMTYPE, user.getMemType());
		putIfNotNull(props, USER_CHATID, user.getChatid());
		putIfNotNull(props, USER_CONTACTNAME, user.getContactName());
		putIfNotNull(props, USER_COMPANYNAME, user.getCompanyName());
		putIfNotNull(props, USER_COMPANYTYPE, user.getCompanyType());
		putIfNotNull(props, USER_TRUCKNO, user.getTruckNo());
		putIfNotNull(props, USER_TRUCKTYPE, user.getTruckType());
		putIfNotNull(props, USER_TRUCKLENGTH, user.getTruckLength());
		putIfNotNull(props, USER_TRUCKWEIGHT, user.getTruckWeight());
		putIfNotNull(props, USER_SHARELINK, user.getShareLink());
		synchronized (this) {
			// 上一个用户留下而本次没有的字段一并清掉
			for (String key : USER_KEYS) {
				if (!props.containsKey(key)) {
					loadProperties().remove(key);
				}
			}
			setProperties(props);
		}
	}

	private static void putIfNotNull(Properties props, String key, String value) {
		if (value != null) {
			props.setProperty(key, value);
		}
	}

	/**
	 * 清除登录信息
	 */
	public void cleanLoginInfo() {
		this.loginUid = 0;
		this.login = false;
		removeProperty(USER_KEYS);
	}

	/**
	 * 获取保存的登录信息；从未登录时各字段为空，uid 为 0
	 */
	public User getLoginInfo() {
		User lu = new User();
		lu.setUid(toInt(getProperty(USER_UID)));
		lu.setAccount(getProperty(USER_ACCOUNT));
		lu.setPwd(getProperty(USER_PWD));
		lu.setMobile(getProperty(USER_MOBILE));
		lu.setMemType(getProperty(USER_MEMTYPE));
		lu.setChatid(getProperty(USER_CHATID));
		lu.setContactName(getProperty(USER_CONTACTNAME));
		lu.setCompanyName(getProperty(USER_COMPANYNAME));
		lu.setCompanyType(getProperty(USER_COMPANYTYPE));
		lu.setTruckNo(getProperty(USER_TRUCKNO));
		lu.setTruckType(getProperty(USER_TRUCKTYPE));
		lu.setTruckLength(getProperty(USER_TRUCKLENGTH));
		lu.setTruckWeight(getProperty(USER_TRUCKWEIGHT));
		lu.setShareLink(getProperty(USER_SHARELINK));
		lu.setRememberMe("true".equals(getProperty(USER_REMEMBERME)));
		return lu;
	}

	private static int toInt(String s) {
		try {
			return s == null ? 0 : Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	// ---------------------------------------------------------------- 设置

	/**
	 * 是否接收推送，默认接收
	 */
	public boolean isAllowPush() {
		return getBooleanProperty(CONF_ALLOW_PUSH, true);
	}

	public void setAllowPush(boolean b) {
		setProperty(CONF_ALLOW_PUSH, String.valueOf(b));
	}

	/**
	 * 把是否接收推送告知服务器
	 */
	public void setAutoPush(boolean b) throws AppException {
		ApiClient.setAutoPush(this, b);
	}

	/**
	 * 是否开启提示声音，默认开启
	 */
	public boolean isVoice() {
		return getBooleanProperty(CONF_VOICE, true);
	}

	public void setConfigVoice(boolean b) {
		setProperty(CONF_VOICE, String.valueOf(b));
	}

	/**
	 * 是否发出提示音：开启了声音且手机处于正常响铃模式
	 */
	public boolean isAppSound() {
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		boolean normal = audioManager == null
				|| audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
		return normal && isVoice();
	}

	/**
	 * 是否自动提交在途信息，默认提交
	 */
	public boolean isAutoSubmit() {
		return getBooleanProperty(CONF_AUTO_SUBMIT, true);
	}

	public void setAutoSubmit(boolean b) {
		setProperty(CONF_AUTO_SUBMIT, String.valueOf(b));
	}

	private boolean getBooleanProperty(String key, boolean defValue) {
		String value = getProperty(key);
		if (value == null || value.length() == 0) {
			return defValue;
		}
		return Boolean.parseBoolean(value);
	}

	/**
	 * 读取保存的查询条件
	 */
	public String getSearchContent(String configStr) {
		return getProperty(configStr);
	}

	/**
	 * 保存查询条件，供下次进入时自动填入
	 */
	public void setSearchContent(String content, String configStr) {
		setProperty(configStr, content);
	}

	// ---------------------------------------------------------------- 配置文件

	private Properties loadProperties() {
		if (properties == null) {
			properties = new Properties();
			File file = configFile();
			if (file.exists()) {
				FileInputStream fis = null;
				try {
					fis = new FileInputStream(file);
					properties.load(fis);
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					try {
						if (fis != null) fis.close();
					} catch (IOException e) {
					}
				}
			}
		}
		return properties;
	}

	private File configFile() {
		File dirConf = getDir(APP_CONFIG, Context.MODE_PRIVATE);
		return new File(dirConf, APP_CONFIG);
	}

	private void storeProperties() {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(configFile());
			loadProperties().store(fos, null);
			fos.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (fos != null) fos.close();
			} catch (IOException e) {
			}
		}
	}

	public synchronized boolean containsProperty(String key) {
		return loadProperties().containsKey(key);
	}

	public synchronized String getProperty(String key) {
		return loadProperties().getProperty(key);
	}

	/**
	 * 保存一个配置项；值为 null 时删除该项
	 */
	public synchronized void setProperty(String key, String value) {
		if (value == null) {
			loadProperties().remove(key);
		} else {
			loadProperties().setProperty(key, value);
		}
		storeProperties();
	}

	public synchronized void setProperties(Properties ps) {
		loadProperties().putAll(ps);
		storeProperties();
	}

	public synchronized void removeProperty(String... keys) {
		Properties props = loadProperties();
		for (String key : keys) {
			props.remove(key);
		}
		storeProperties();
	}

	// ---------------------------------------------------------------- 缓存

	/**
	 * 放入内存缓存
	 */
	public void setMemCache(String key, Object value) {
		memCacheRegion.put(key, value);
	}

	/**
	 * 取内存缓存，没有时为 null
	 */
	public Object getMemCache(String key) {
		return memCacheRegion.get(key);
	}

	private static String cacheFileName(String key) {
		return "cache_" + key.replace(File.separatorChar, '_');
	}

	/**
	 * 判断缓存是否存在
	 */
	public boolean isExistDataCache(String cachefile) {
		return getFileStreamPath(cacheFileName(cachefile)).exists();
	}

	/**
	 * 判断缓存是否可读
	 */
	public boolean isReadDataCache(String cachefile) {
		return readObject(cachefile) != null;
	}

	/**
	 * 保存对象到缓存文件
	 */
	public boolean saveObject(Serializable ser, String file) {
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		try {
			fos = openFileOutput(cacheFileName(file), MODE_PRIVATE);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(ser);
			oos.flush();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			deleteFile(cacheFileName(file));
			return false;
		} finally {
			try {
				if (oos != null) oos.close();
			} catch (Exception e) {
			}
			try {
				if (fos != null) fos.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 读取缓存对象；没有或无法读取时为 null
	 */
	public Serializable readObject(String file) {
		if (!isExistDataCache(file))
			return null;
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		try {
			fis = openFileInput(cacheFileName(file));
			ois = new ObjectInputStream(fis);
			return (Serializable) ois.readObject();
		} catch (Exception e) {
			e.printStackTrace();
			// 反序列化失败时删除缓存文件
			deleteFile(cacheFileName(file));
		} finally {
			try {
				if (ois != null) ois.close();
			} catch (Exception e) {
			}
			try {
				if (fis != null) fis.close();
			} catch (Exception e) {
			}
		}
		return null;
	}

	/** 一次网络读取 */
	private interface Loader<T> {
		T load() throws AppException;
	}

	/**
	 * 有网络且要求刷新或没有缓存时从网络读取并写入缓存，否则读缓存。
	 * 网络读取失败时退回到缓存，也没有缓存时抛出异常。
	 */
	@SuppressWarnings("unchecked")
	private <T extends Serializable> T loadCached(String key, boolean isRefresh, Loader<T> loader)
			throws AppException {
		T cached = null;
		if (!isRefresh || !isNetworkConnected()) {
			cached = (T) readObject(key);
			if (cached != null) {
				return cached;
			}
		}
		try {
			T data = loader.load();
			if (data != null) {
				saveObject(data, key);
			}
			return data;
		} catch (AppException e) {
			cached = (T) readObject(key);
			if (cached == null) {
				throw e;
			}
			return cached;
		}
	}

	// ---------------------------------------------------------------- 暂存数据

	public Goods getTemporaryGoods() {
		return temporaryGoods;
	}

	public void setTemporaryGoods(Goods goods) {
		this.temporaryGoods = goods;
	}

	public void setTemporaryCar(Car car) {
		this.temporaryCar = car;
	}

	public void setTemporaryAdvertList(List<AdvertList.Advert> advertList) {
		this.temporaryAdvertList = advertList;
	}

	/**
	 * 客服快捷短语：本地保存的短语，界面可把服务器模板并入同一列表
	 */
	public synchronized ArrayList<String> getChatQueryContents() {
		if (chatQueryContents == null) {
			chatQueryContents = new ArrayList<String>();
			String saved = getProperty(CONF_CHAT_QUERY_CONTENTS);
			if (saved != null) {
				for (String s : saved.split(";")) {
					if (s.length() > 0 && !chatQueryContents.contains(s)) {
						chatQueryContents.add(s);
					}
				}
			}
		}
		return chatQueryContents;
	}

	/**
	 * 保存一条发送过的短语，最近的排在最前
	 */
	public synchronized void addChatQueryContents(String content) {
		ArrayList<String> list = getChatQueryContents();
		list.remove(content);
		list.add(0, content);
		StringBuilder sb = new StringBuilder();
		for (String s : list) {
			if (sb.length() > 0) sb.append(';');
			sb.append(s);
		}
		setProperty(CONF_CHAT_QUERY_CONTENTS, sb.toString());
	}

	/**
	 * 在途描述模板：界面把服务器模板并入这一列表，本次运行内保留
	 */
	public ArrayList<String> getOnroadInfoDetailDescContents() {
		return onroadInfoDetailDescContents;
	}

	/**
	 * 按键取系统代码（如 sysCode_10001-10006）：先取内存和文件缓存；
	 * 都没有时在后台从服务器读取并缓存，本次返回 null，界面沿用内置的选项。
	 */
	public SysCodeList getSysCodeListByKey(final String key) {
		SysCodeList list = (SysCodeList) memCacheRegion.get(key);
		if (list == null) {
			list = (SysCodeList) readObject(key);
			if (list != null) {
				memCacheRegion.put(key, list);
			}
		}
		if (list == null && isNetworkConnected()) {
			synchronized (sysCodeLoading) {
				if (!sysCodeLoading.add(key)) {
					return null;
				}
			}
			final String type = key.startsWith(SYS_CODE_KEY_PREFIX)
					? key.substring(SYS_CODE_KEY_PREFIX.length()) : key;
			new Thread() {
				public void run() {
					try {
						SysCodeList codes = ApiClient.getSysCode(AppContext.this, type);
						if (codes != null && codes.getCodeList() != null
								&& codes.getCodeList().size() > 0) {
							memCacheRegion.put(key, codes);
							saveObject(codes, key);
						}
					} catch (AppException e) {
						e.printStackTrace();
					} finally {
						synchronized (sysCodeLoading) {
							sysCodeLoading.remove(key);
						}
					}
				}
			}.start();
		}
		return list;
	}

	// ---------------------------------------------------------------- 聊天记录

	/**
	 * 把与对方的聊天记录写入缓存文件
	 */
	public void saveChatMessageDetailListCache(List<ChatMessage> list, String anotherId) {
		saveObject(new ArrayList<ChatMessage>(list), "chatmessagedetaillist_" + anotherId);
	}

	private DbUtils chatDb() {
		return DbUtils.create(this, FILE_SAVEPATH, DB_NAME);
	}

	private static WhereBuilder chatWith(String anotherId) {
		return WhereBuilder.b("senderId", "=", anotherId).or("receiverId", "=", anotherId);
	}

	/**
	 * 用给定的记录替换本地数据库中与对方的聊天记录
	 */
	public void saveChatMessageDetailListLocalDb(List<ChatMessage> list, String anotherId)
			throws DbException {
		DbUtils db = chatDb();
		db.delete(ChatMessage.class, chatWith(anotherId));
		if (list != null && !list.isEmpty()) {
			db.saveOrUpdateAll(new ArrayList<ChatMessage>(list));
		}
	}

	/**
	 * 从本地数据库按页读取与对方的聊天记录，第 0 页为最近的 pageSize 条，按时间先后排列
	 */
	public ChatMessageList getChatMessageDetailListLocalDb(int pageIndex, int pageSize, int sender)
			throws AppException, DbException {
		List<ChatMessage> all = chatDb().findAll(
				Selector.from(ChatMessage.class).where(chatWith(String.valueOf(sender))).orderBy("id"));
		int end = Math.max(all.size() - pageIndex * pageSize, 0);
		int start = Math.max(end - pageSize, 0);
		ChatMessageList chatMessageList = new ChatMessageList();
		chatMessageList.setChatMessageList(new ArrayList<ChatMessage>(all.subList(start, end)));
		return chatMessageList;
	}

	/**
	 * 删除本地数据库中与对方的聊天记录
	 */
	public void deleteChatMessageDetailListLocalDb(String anotherId) throws DbException {
		chatDb().delete(ChatMessage.class, chatWith(anotherId));
	}

	// ---------------------------------------------------------------- 在途与定位

	/**
	 * 后台服务上报当前位置；state 为是否自动提交在途信息（1 是，0 否）
	 */
	public Update updateLocationByService(String latitude, String longitude, String address,
			String account) throws AppException {
		return ApiClient.updateLocationByService(this, latitude, longitude, address, account,
				isAutoSubmit() ? 1 : 0);
	}

	public Result updateCurrentLocation(String remark, int loadId, String longitude,
			String latitude, String address) throws AppException {
		return ApiClient.updateCurrentLocation(this, loadId, remark, longitude, latitude, address,
				getLoginAccount());
	}

	public Result updateCurrentLocationNew(int billType, String remark, int loadId,
			String longitude, String latitude, String address) throws AppException {
		return ApiClient.updateCurrentLocationNew(this, billType, loadId, remark, longitude,
				latitude, address, getLoginAccount());
	}

	public Result updateCurrentLocationFile(File portrait, int trackId) throws AppException {
		return ApiClient.updateCurrentLocationFile(this, portrait, trackId, getLoginUid());
	}

	public OnroadList getOnroadList(final int catalog, final int pageIndex, boolean isRefresh)
			throws AppException {
		String key = "onroadlist_" + getLoginUid() + "_" + catalog + "_" + pageIndex;
		return loadCached(key, isRefresh, new Loader<OnroadList>() {
			public OnroadList load() throws AppException {
				return ApiClient.getOnroadList(AppContext.this, catalog, pageIndex, PAGE_SIZE,
						getLoginUid());
			}
		});
	}

	public OnroadList getOnroadPushList(final int pageIndex, boolean isRefresh, final String billNo)
			throws AppException {
		String key = "onroadpushlist_" + getLoginUid() + "_" + billNo + "_" + pageIndex;
		return loadCached(key, isRefresh, new Loader<OnroadList>() {
			public OnroadList load() throws AppException {
				return ApiClient.getOnroadPushList(AppContext.this, pageIndex, PAGE_SIZE,
						getLoginUid(), getLoginInfo().getMobile(), billNo);
			}
		});
	}

	public OnroadList getOwnerTruckOnroadList(int tmsTruckId) throws AppException {
		return ApiClient.getOwnerTruckOnroadList(this, tmsTruckId);
	}

	public OnroadMonthList getOnroadMonthList() throws AppException {
		return ApiClient.getOnroadMonth(this, getLoginUid());
	}

	public OnroadList getMyBillList(final String month, final int pageIndex, boolean isRefresh)
			throws AppException {
		String key = "mybilllist_" + getLoginUid() + "_" + month + "_" + pageIndex;
		return loadCached(key, isRefresh, new Loader<OnroadList>() {
			public OnroadList load() throws AppException {
				return ApiClient.getMyBillList(AppContext.this, month, pageIndex, PAGE_SIZE,
						getLoginUid());
			}
		});
	}

	public Result submitDeleteOnroadInfo(List<String> cbList) throws Exception {
		return ApiClient.submitDeleteOnroadInfo(this, cbList, getLoginUid());
	}

	public Result submitDeletePushOnroad(List<String> cbList) throws Exception {
		return ApiClient.submitDeletePushOnroad(this, cbList, getLoginUid());
	}

	public Result submitCustomerTrans(String transNo, String departure, String arrival,
			String goodsName, String consignee, String consigneeMobile, String price,
			String address, File protraitFile, String longitude, String latitude, String addrStr)
			throws AppException {
		User user = getLoginInfo();
		return ApiClient.submitCustomerTrans(this, transNo, departure, arrival, goodsName,
				getLoginUid(), user.getContactName(), user.getMobile(), consignee, consigneeMobile,
				price, address, protraitFile, longitude, latitude, addrStr);
	}

	public CertificateAlbumDetail getTrackImgs(int trackId) throws AppException {
		return ApiClient.getTrackImgs(this, trackId);
	}

	public Result getOnroadInfoDetailDescContentsTemplate() throws AppException {
		return ApiClient.getOnroadInfoDetailDescContentsTemplate(this, getLoginUid());
	}

	public Result locationRequest(int memberId) throws Exception {
		return ApiClient.locationRequest(this, memberId);
	}

	public LocationRequestMessageList getLocationRequestList(int pageIndex) throws AppException {
		return ApiClient.getLocationRequestList(this, pageIndex, PAGE_SIZE, getLoginUid());
	}

	public Result replyLocationRequest(int userId, int id, int status) throws AppException {
		return ApiClient.replyLocationRequest(this, userId, id, status);
	}

	// ---------------------------------------------------------------- 帐号

	public Result getVerifyCode(String mobile) throws AppException {
		return ApiClient.getVerifyCode(this, mobile);
	}

	public Result getRegVerifyCode(String mobile) throws AppException {
		return ApiClient.getRegVerifyCode(this, mobile);
	}

	public User verifyCodeLogin(User user) throws AppException {
		return ApiClient.verifyCodeLogin(this, user);
	}

	public User submitRegister(User user) throws AppException {
		return ApiClient.submitRegister(this, user);
	}

	public User submitRegisterAddit(User user) throws AppException {
		return ApiClient.submitRegisterAddit(this, user);
	}

	public User submitRegisterOwner(User user) throws AppException {
		return ApiClient.submitRegisterOwnerAddit(this, user);
	}

	public User submitRegisterLogistics(User user) throws AppException {
		return ApiClient.submitRegisterLogisticsAddit(this, user);
	}

	public Result submitBindMobile(User user, String code) throws AppException {
		return ApiClient.submitBindMobile(this, user, code);
	}

	public User submitPassword(User user) throws AppException {
		return ApiClient.submitPassword(this, user);
	}

	public Result resetPassword(User user) throws AppException {
		return ApiClient.resetPassword(this, user);
	}

	public UserInfo getMainUserInfo(int uid) throws AppException {
		return ApiClient.getMainUserInfo(this, uid);
	}

	public User getTaUser(String authorAccount) throws AppException {
		return ApiClient.getTaUser(this, authorAccount);
	}

	public Result submitOwnerUserInfoModify(String strLinkMan, String strCompany)
			throws AppException {
		return ApiClient.submitOwnerUserInfoModify(this, getLoginUid(), strLinkMan, strCompany);
	}

	public Result submitLogisticsUserInfoModify(String strLinkMan, String strCompany,
			String strCompanyType) throws AppException {
		return ApiClient.submitLogisticsUserInfoModify(this, getLoginUid(), strLinkMan,
				strCompany, strCompanyType);
	}

	public Certificate getCertificate() throws Exception {
		return ApiClient.getCertificate(this, getLoginUid());
	}

	public Result updateFeedBack(String content) throws AppException {
		return ApiClient.updateFeedBack(this, content);
	}

	public Result showScan() throws AppException {
		return ApiClient.showScan(this, getLoginUid());
	}

	public Result getCoins(String uaccount) throws AppException {
		return ApiClient.getCoins(this, uaccount);
	}

	public Result scoreSubmit(int coins) throws Exception {
		return ApiClient.scoreSubmit(this, coins, getLoginUid());
	}

	public Result sendMsg(String mobile, String msgContent) throws AppException {
		return ApiClient.sendMsg(this, mobile, msgContent);
	}

	public Result generateShareLink(String longUrl) throws AppException {
		return ApiClient.generateShareLink(this, longUrl);
	}

	public AdvertList getAdvertList() throws AppException {
		return ApiClient.getAdvertList(this);
	}

	// ---------------------------------------------------------------- 货源

	public Result submitPublishGoodsSource(Goods goods) throws AppException {
		return ApiClient.submitPublishGoodsSource(this, goods, getLoginUid());
	}

	public Result submitOwnerGoodsSource(Goods goods) throws AppException {
		return ApiClient.submitOwnerGoodsSource(this, goods, getLoginUid());
	}

	public GoodsList getGoodsPushList(final int pageIndex, boolean isRefresh,
			final String orderByStr) throws AppException {
		String key = "goodspushlist_" + getLoginUid() + "_" + orderByStr + "_" + pageIndex;
		return loadCached(key, isRefresh, new Loader<GoodsList>() {
			public GoodsList load() throws AppException {
				return ApiClient.getGoodsPushList(AppContext.this, pageIndex, PAGE_SIZE,
						getLoginUid(), orderByStr);
			}
		});
	}

	public Goods getGoodsPush(final int goodsId, boolean isRefresh) throws AppException {
		String key = "goodspush_" + getLoginUid() + "_" + goodsId;
		return loadCached(key, isRefresh, new Loader<Goods>() {
			public Goods load() throws AppException {
				return ApiClient.getGoodsPushDetail(AppContext.this, goodsId, getLoginUid());
			}
		});
	}

	public Result submitDeletePushGoods(List<String> cbList) throws Exception {
		return ApiClient.submitDeletePushGoods(this, cbList, getLoginUid());
	}

	public GoodsList getMyGoodsList(final int pageIndex, boolean isRefresh) throws AppException {
		String key = "mygoodslist_" + getLoginUid() + "_" + pageIndex;
		return loadCached(key, isRefresh, new Loader<GoodsList>() {
			public GoodsList load() throws AppException {
				return ApiClient.getMyOwnerGoodsList(AppContext.this, pageIndex, PAGE_SIZE,
						getLoginUid());
			}
		});
	}

	public Goods getMyOwnerGoodsDetail(int goodsId) throws AppException {
		return ApiClient.getMyOwnerGoodsDetail(this, goodsId);
	}

	public Result delOwnerSource(int goodsId) throws AppException {
		return ApiClient.delOwnerSource(this, goodsId);
	}

	public CertificateAlbumDetail getOwnerGoodsPicturesList(int goodsId) throws Exception {
		return ApiClient.getOwnerGoodsPicturesList(this, goodsId);
	}

	public Result uploadOwnerGoodsPicture(File protraitFile, int goodsId) throws Exception {
		return ApiClient.uploadOwnerGoodsPicture(this, protraitFile, goodsId, getLoginUid());
	}

	public Result uploadOwnerGoodsPictureChange(int fileId, int goodsId) throws Exception {
		return ApiClient.uploadOwnerGoodsPictureChange(this, fileId, goodsId, getLoginUid());
	}

	public Result deleteOwnerGoodsPic(int fileId) throws AppException {
		return ApiClient.deleteOwnerGoodsPic(this, fileId);
	}

	public ProviderSourcePriceCompare getEnquiryDetail(String compareId) throws AppException {
		return ApiClient.getEnquiryDetail(this, compareId);
	}

	public Result submitPriceCompare(String compareId, String price, int state)
			throws AppException {
		return ApiClient.submitPriceCompare(this, compareId, price, state, getLoginUid());
	}

	// ---------------------------------------------------------------- 车源与车辆

	public Result submitPublishTruckSource(Car car, boolean isPushNow) throws AppException {
		return ApiClient.submitPublishTruckSource(this, car, getLoginUid(), isPushNow);
	}

	public Result submitModifyTruckSource(int carId, Car car, boolean isPushNow)
			throws AppException {
		return ApiClient.submitModifyTruckSource(this, carId, car, getLoginUid(), isPushNow);
	}

	public Result submitModifyLogisticSource(Car car, int i, int priceId) throws AppException {
		return ApiClient.submitModifyLogisticSource(this, car, i, priceId, getLoginUid());
	}

	public CarList getProviderSourceAndPriceByPriceId(int priceId) throws AppException {
		return ApiClient.getProviderSourceAndPriceById(this, priceId);
	}

	public CarList getTruckList(int catalog, int pageIndex, boolean isRefresh, String cityName)
			throws AppException {
		return getTruckList(catalog, pageIndex, isRefresh, cityName, getLoginUid());
	}

	/**
	 * 某一会员发布的车源
	 */
	public CarList getTruckList(final int catalog, final int pageIndex, boolean isRefresh,
			final String cityName, final int memberId) throws AppException {
		String key = "trucklist_" + memberId + "_" + catalog + "_" + cityName + "_" + pageIndex;
		return loadCached(key, isRefresh, new Loader<CarList>() {
			public CarList load() throws AppException {
				return ApiClient.getTruckList(AppContext.this, catalog, pageIndex, PAGE_SIZE,
						cityName, memberId);
			}
		});
	}

	public Car getCar(final int carId, boolean isRefresh) throws AppException {
		return loadCached("car_" + carId, isRefresh, new Loader<Car>() {
			public Car load() throws AppException {
				return ApiClient.getCarDetail(AppContext.this, carId);
			}
		});
	}

	public Result delTruckSource(int carId) throws AppException {
		return ApiClient.delTruckSource(this, carId);
	}

	public CarList getDriverPushList(final int pageIndex, boolean isRefresh) throws AppException {
		String key = "driverpushlist_" + getLoginUid() + "_" + pageIndex;
		return loadCached(key, isRefresh, new Loader<CarList>() {
			public CarList load() throws AppException {
				return ApiClient.getDriverPushList(AppContext.this, pageIndex, PAGE_SIZE,
						getLoginUid());
			}
		});
	}

	public Result submitDeletePushDriver(List<String> cbList) throws Exception {
		return ApiClient.submitDeletePushDriver(this, cbList, getLoginUid());
	}

	public CertificateAlbumDetail getTruckSourcePicturesList() throws Exception {
		return ApiClient.getTruckSourcePicturesList(this, getLoginUid());
	}

	public Result uploadTruckSourcePicture(File protraitFile) throws Exception {
		return ApiClient.uploadTruckSourcePicture(this, protraitFile, getLoginUid());
	}

	public Result uploadTruckSourcePictureChange(int fileId) throws Exception {
		return ApiClient.uploadTruckSourcePictureChange(this, fileId, getLoginUid());
	}

	public Result deleteTruckSourcePic(int fileId) throws AppException {
		return ApiClient.deleteTruckSourcePic(this, fileId);
	}

	public Result modifyTruckInfo(String truckNo, String truckType, String truckLength,
			String truckWeight, String linkMan) throws Exception {
		return ApiClient.modifyTruckInfo(this, truckNo, truckType, truckLength, truckWeight,
				linkMan, getLoginUid());
	}

	public Result selectTruckNo() throws AppException {
		return ApiClient.selectTruckNo(this, getLoginUid());
	}

	public Result selectDriverInfo(String truckNo) throws AppException {
		return ApiClient.selectDriverInfo(this, getLoginUid(), truckNo);
	}

	public Result submitNewTruck(TmsTruck tmsTruck) throws AppException {
		return ApiClient.submitNewTruck(this, getLoginUid(), tmsTruck);
	}

	public TmsTruckList getTruckInfoByLinkMan(String mobile) throws AppException {
		return ApiClient.getTruckInfoByLinkMan(this, mobile);
	}

	/**
	 * 常用车辆列表，按常用车辆查询条件筛选
	 */
	public TmsTruckList getOwnerTruckList(final int pageIndex, final int pageSize,
			boolean isRefresh) throws AppException {
		String key = "ownertrucklist_" + getLoginUid() + "_" + search_truck_dialog_truckType
				+ "_" + search_truck_dialog_truckNo + "_" + search_truck_dialog_type + "_"
				+ search_truck_dialog_driver + "_" + search_truck_dialog_truckLength + "_"
				+ search_truck_dialog_truckWeight + "_" + pageIndex + "_" + pageSize;
		return loadCached(key, isRefresh, new Loader<TmsTruckList>() {
			public TmsTruckList load() throws AppException {
				return ApiClient.getOwnerTruckList(AppContext.this, pageIndex, pageSize,
						getLoginUid());
			}
		});
	}

	public Result submitDeleteTmsTruck(String truckId) throws Exception {
		return ApiClient.submitDeleteTmsTruck(this, truckId, getLoginUid());
	}

	public LiveActionTruckSourceList getLiveActionTruckSourceList(String catalog,
			String startContent, String endContent, int pageIndex, int pageSize)
			throws AppException {
		return ApiClient.getLiveActionTruckSourceList(this, catalog, startContent, endContent,
				pageIndex, pageSize);
	}

	public LiveActionTruckSourceList getLiveActionTruckSourceList(int pageIndex,
			String publishMemberId) throws AppException {
		return ApiClient.getLiveActionTruckSourceList(this, pageIndex, PAGE_SIZE, publishMemberId);
	}

	// ---------------------------------------------------------------- 专线与短驳

	public Result submitPublishLine(Line line) throws AppException {
		return ApiClient.submitPublishLine(this, line, getLoginUid());
	}

	public Line getLine(final int lineId, boolean isRefresh) throws AppException {
		return loadCached("line_" + lineId, isRefresh, new Loader<Line>() {
			public Line load() throws AppException {
				return ApiClient.getLineDetail(AppContext.this, lineId);
			}
		});
	}

	public Result submitPublishShortTransport(ShortTransport shortTransport) throws AppException {
		return ApiClient.submitPublishShortTransport(this, shortTransport, getLoginInfo());
	}

	public ShortTransportList getShortTransportList(int pageIndex) throws AppException {
		return ApiClient.getShortTransportList(this, pageIndex, PAGE_SIZE, getLoginUid());
	}

	public ShortTransportBill getShortTransportBill(final int billId, boolean isRefresh)
			throws AppException {
		String key = "shorttransportbill_" + getLoginUid() + "_" + billId;
		return loadCached(key, isRefresh, new Loader<ShortTransportBill>() {
			public ShortTransportBill load() throws AppException {
				return ApiClient.getShortTransportBillDetail(AppContext.this, billId,
						getLoginUid());
			}
		});
	}

	public Result shortTransportBill(ShortTransportBill shortTransportBill) throws AppException {
		return ApiClient.shortTransportBill(this, getLoginUid(), shortTransportBill);
	}

	// ---------------------------------------------------------------- 查询

	/**
	 * 按当前查询条件查货源、车源或专线
	 */
	public SearchList getSearchList(final String catalog, final int pageIndex, final int pageSize,
			boolean isRefresh) throws AppException {
		String key = "searchlist_" + getLoginUid() + "_" + catalog + "_" + searchCondition(catalog)
				+ "_" + pageIndex + "_" + pageSize;
		return loadCached(key, isRefresh, new Loader<SearchList>() {
			public SearchList load() throws AppException {
				return ApiClient.getSearchList(AppContext.this, catalog, pageIndex, pageSize);
			}
		});
	}

	/** 查询条件，作为缓存键的一部分 */
	private static String searchCondition(String catalog) {
		if ("goodssource".equalsIgnoreCase(catalog)) {
			return search_goods_dialog_departure + ";" + search_goods_dialog_arrival + ";"
					+ search_goods_dialog_truckType + ";" + search_goods_dialog_category + ";"
					+ search_goods_dialog_weight + ";" + search_goods_dialog_isHonesty + ";"
					+ search_goods_dialog_isReal;
		} else if ("carsource".equalsIgnoreCase(catalog)) {
			return search_car_dialog_departure + ";" + search_car_dialog_arrival + ";"
					+ search_car_dialog_truckType + ";" + search_car_dialog_truckLength + ";"
					+ search_car_dialog_weight + ";" + search_car_dialog_isHonesty + ";"
					+ search_car_dialog_isReal + ";" + search_car_dialog_isSingle + ";"
					+ search_car_dialog_isTeam + ";" + search_car_dialog_isPic;
		} else if ("linesource".equalsIgnoreCase(catalog)) {
			return search_line_dialog_departure + ";" + search_line_dialog_arrival + ";"
					+ search_line_dialog_heavyGoodsPrice + ";" + search_line_dialog_lightGoodsPrice
					+ ";" + search_line_dialog_transTime + ";" + search_line_dialog_transTimeUnit
					+ ";" + search_line_dialog_isHonesty + ";" + search_line_dialog_isReal;
		}
		return "";
	}

	public SearchList getMyPublishList(String catalog, int pageIndex, int pageSize)
			throws AppException {
		return ApiClient.getMyPublishList(this, catalog, pageIndex, pageSize);
	}

	public Result addFavorite(String infoId, String infoType) throws AppException {
		return ApiClient.addFavorite(this, infoId, infoType);
	}

	public FavoriteList getFavoriteList(final int catalog, final int pageIndex,
			final boolean isRefresh) throws AppException {
		String key = "favoritelist_" + getLoginUid() + "_" + catalog + "_" + pageIndex;
		return loadCached(key, isRefresh, new Loader<FavoriteList>() {
			public FavoriteList load() throws AppException {
				return ApiClient.getFavoriteList(AppContext.this, catalog, pageIndex, PAGE_SIZE,
						isRefresh, getLoginUid());
			}
		});
	}

	public Result recordCallButton(String memberId) throws AppException {
		return ApiClient.recordCallButton(this, memberId);
	}

	public RoadconditionList getRoadconditionList(String titleLike) throws AppException {
		return ApiClient.getRoadconditionList(this, getLoginUid(), titleLike);
	}

	// ---------------------------------------------------------------- 论坛

	public ForumThreadList getForumThreadList(final int catalog, final int pageIndex,
			boolean isRefresh, final int fid, final String uaccount) throws AppException {
		String key = "forumthreadlist_" + catalog + "_" + fid + "_" + uaccount + "_" + pageIndex;
		return loadCached(key, isRefresh, new Loader<ForumThreadList>() {
			public ForumThreadList load() throws AppException {
				return ApiClient.getForumThreadList(AppContext.this, catalog, pageIndex,
						PAGE_SIZE, fid, uaccount, "");
			}
		});
	}

	/**
	 * 帖子详情的一页：pageIndex 页、每页 pageSize 条
	 */
	public ForumThreadList getForumThread(final int threadId, boolean isRefresh, final int isAll,
			final int addViewCount, final int pageIndex, final int pageSize) throws AppException {
		String key = "forumthread_" + threadId + "_" + isAll + "_" + pageIndex + "_" + pageSize;
		return loadCached(key, isRefresh, new Loader<ForumThreadList>() {
			public ForumThreadList load() throws AppException {
				return ApiClient.getForumThreadDetail(AppContext.this, threadId, isAll,
						addViewCount, pageIndex * pageSize, pageSize);
			}
		});
	}

	public Result submitForumThread(ForumThread thread, File protraitFile) throws AppException {
		return ApiClient.submitForumThread(this, thread, protraitFile);
	}

	public Result deleteForumThread(String author, String tid) throws AppException {
		return ApiClient.deleteForumThread(this, author, tid, getLoginUid());
	}

	public Result deleteForumThreadReply(String author, String pid) throws Exception {
		return ApiClient.deleteForumThreadReply(this, author, pid, getLoginUid());
	}

	public Result getAuthorImage(final String author, boolean isRefresh) throws AppException {
		return loadCached("authorimage_" + author, isRefresh, new Loader<Result>() {
			public Result load() throws AppException {
				return ApiClient.getAuthorImage(AppContext.this, author);
			}
		});
	}

	public Result getBbsNickname() throws Exception {
		return ApiClient.getBbsNickname(this);
	}

	public Result nicknameSubmit(String nickname) throws Exception {
		return ApiClient.nicknameSubmit(this, nickname);
	}

	// ---------------------------------------------------------------- 聊天

	public ChatMessageList getChatMessageList(int pageIndex, int pageSize) throws AppException {
		return ApiClient.getChatMessageList(this, pageIndex, pageSize);
	}

	public ChatMessageList getChatMessageDetailList(int pageIndex, int pageSize, int senderId)
			throws AppException {
		return ApiClient.getChatMessageDetailList(this, pageIndex, pageSize, senderId);
	}

	public Result submitChat(String chatUserOtherId, String messageContent) throws AppException {
		return ApiClient.submitChat(this, chatUserOtherId, messageContent);
	}

	public Result submitChatTruckInfo(String sendText, String cityName) throws AppException {
		return ApiClient.submitChatTruckInfo(this, sendText, cityName);
	}

	public Result deleteChat(String receiverId, String deleteTime) throws AppException {
		return ApiClient.deleteChat(this, receiverId, deleteTime);
	}

	public User getChatUserInfo(int chatId) throws AppException {
		return ApiClient.getChatUserInfo(this, chatId);
	}

	public Result getChatQueryContentsTemplate() throws AppException {
		return ApiClient.getChatQueryContentsTemplate(this, getLoginUid());
	}

	public JSONObject getUserByTel(String tel) throws AppException {
		return ApiClient.getUserByTel(this, tel);
	}

	public JSONObject addFriend(String uid, String mchatid) throws AppException {
		return ApiClient.addFriend(this, uid, mchatid);
	}

	// ---------------------------------------------------------------- 优惠券、计划与推荐

	public CouponsList getCouponsList(int uid) throws AppException {
		return ApiClient.getCouponsList(this, uid);
	}

	public CouponsList getOwnerCouponList(final int catalog, final int pageIndex,
			final boolean isRefresh, final String useState) throws AppException {
		String key = "ownercouponlist_" + getLoginUid() + "_" + catalog + "_" + useState + "_"
				+ pageIndex;
		return loadCached(key, isRefresh, new Loader<CouponsList>() {
			public CouponsList load() throws AppException {
				return ApiClient.getCouponsList(AppContext.this, catalog, pageIndex, isRefresh,
						getLoginUid(), useState);
			}
		});
	}

	public Result getCouponDetailUrl(int couponId) throws AppException {
		return ApiClient.getCouponDetailUrl(this, getLoginUid(), couponId);
	}

	public Result submitCoupon(String couponId) throws AppException {
		return ApiClient.submitCoupon(this, couponId, getLoginUid());
	}

	public TransProjectList getTransProjectList(final int catalog, final int pageIndex,
			final boolean isRefresh, final String useState) throws AppException {
		String key = "transprojectlist_" + getLoginUid() + "_" + catalog + "_" + useState + "_"
				+ pageIndex;
		return loadCached(key, isRefresh, new Loader<TransProjectList>() {
			public TransProjectList load() throws AppException {
				return ApiClient.getTransProjectList(AppContext.this, catalog, pageIndex,
						PAGE_SIZE, isRefresh, getLoginUid(), useState);
			}
		});
	}

	public LineList getExpressList(final int pageIndex, final boolean isRefresh)
			throws AppException {
		return loadCached("expresslist_" + pageIndex, isRefresh, new Loader<LineList>() {
			public LineList load() throws AppException {
				return ApiClient.getExpressList(AppContext.this, pageIndex, PAGE_SIZE, isRefresh,
						getLoginUid());
			}
		});
	}

	public Result transProjectJoin(Context context, int pId) throws AppException {
		return ApiClient.transProjectJoin(this, pId, getLoginUid());
	}

	public Result setRule() throws AppException {
		return ApiClient.setRule(this);
	}

	public Result queryPhoneNo(String phoneNo) throws AppException {
		return ApiClient.queryEpzPhoneNo(this, phoneNo);
	}

	public Result getRecommendFriendsCount() throws AppException {
		return ApiClient.getRecommendFriendsCount(this, getLoginUid());
	}

	public Result recordRecommendFriends(String phoneNo, int type, String mobile)
			throws AppException {
		return ApiClient.recordRecommendFriends(this, phoneNo, getLoginUid(), type, mobile);
	}

	public RewardList getRewardList(final int catalog, final int pageIndex, boolean isRefresh)
			throws AppException {
		String key = "rewardlist_" + getLoginUid() + "_" + catalog + "_" + pageIndex;
		return loadCached(key, isRefresh, new Loader<RewardList>() {
			public RewardList load() throws AppException {
				return ApiClient.getRewardList(AppContext.this, catalog, pageIndex, PAGE_SIZE,
						getLoginUid());
			}
		});
	}

	// ---------------------------------------------------------------- 签到与抽奖

	public SigninDateList signin() throws Exception {
		return ApiClient.signin(this, getLoginUid(), "android");
	}

	public SigninDateList getSigninMood() throws Exception {
		return ApiClient.getSigninMood(this, getLoginUid(), "android");
	}

	public Result signinSubmit(String signinDate) throws AppException {
		return ApiClient.signinSubmit(this, getLoginUid(), "android", signinDate);
	}

	public Result signinSubmit(String signinDate, String signinState) throws AppException {
		return ApiClient.signinSubmit(this, getLoginUid(), "android", signinDate, signinState);
	}

	public Prize getluckyDraw() throws AppException {
		return ApiClient.getluckyDraw(this, getLoginUid());
	}

	public Result luckyDrawConfirm(String prizeId, String lotteryResultsId, String prizeItemId,
			String fromSource) throws AppException {
		return ApiClient.luckyDrawConfirm(this, getLoginUid(), prizeId, lotteryResultsId,
				prizeItemId, fromSource);
	}

	public Result requestLottery(String guid) throws Exception {
		return ApiClient.requestLottery(this, guid);
	}

	public Result confirmLottery(String guid) throws Exception {
		return ApiClient.confirmLottery(this, guid);
	}

	public Result getLotteryOppCount() throws Exception {
		return ApiClient.getLotteryOppCount(this);
	}

	/**
	 * 完成某一行为后增加抽奖机会
	 */
	public Result addLotteryRotaryOpp(String behaviorType, int times) throws Exception {
		return ApiClient.addLotteryOppCount(this, behaviorType, times);
	}

	public Result deleteLotteryRotaryResult(String guid) throws Exception {
		return ApiClient.deleteLotteryRotary(this, guid);
	}
}
