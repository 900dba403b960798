/*
 * Holds the client's fixed server addresses and a small value object for links that point back at
 * the site. Each endpoint is a static final String built from scheme, host and path constants, so
 * it is a compile-time constant and is inlined into the classes that read it; changing a host
 * means rebuilding those classes. Most endpoints share one servlet path per host and choose the
 * operation with a name query parameter, and callers add their own arguments after it. parseURL
 * normalises a raw string, checks its host against HOST and returns an instance, while two private
 * helpers cut an id or a key out of path text.
 */
package com.raldevio.epz.bean;

import com.raldevio.epz.common.StringUtils;

import java.io.Serializable;
import java.net.URL;
import java.net.URLDecoder;

/**
 * Serialization covers only the three instance fields; the static constants belong to the class
 * and are not written with an instance.
 */
public class URLs implements Serializable {

	/**
	 * Ends each host prefix below, and parseObjId uses it to stop an id at the next path segment.
	 */
	private final static String URL_SPLITTER = "/";
	private final static String URL_UNDERLINE = "_";
	/**
	 * Of the endpoints here, only LOGIN_VALIDATE_HTTPS is built with this constant; the prefixes,
	 * HOSTBBS, IMAGEHOST and formatURL all use plain http.
	 */
	public static final String HTTPS = "https://";
	public static final String HTTP = "http://";
	/**
	 * Same text as HOST but a separate constant; the prefixes and the parseURL host check read
	 * HOST, so editing only this value changes neither.
	 */
	private final static String URL_HOST = "web.freightapp.example";

	/**
	 * Bare host name with no scheme or slash; the prefixes add both, and parseURL tests a parsed
	 * host for this text as a substring.
	 */
	public static final String HOST = "web.freightapp.example";

	/**
	 * Bare host name like HOST; URL_API_HOST_MEM turns it into a prefix for the epz_member
	 * endpoints.
	 */
	public static final String HOSTMEMBER = "member.freightapp.example";

	public static final String HOSTPHONE = "m.freightapp.example";

	/**
	 * Unlike the bare hosts above, this already carries the http scheme and has no trailing slash,
	 * so the forum paths joined to it begin with their own slash.
	 */
	public static final String HOSTBBS = "http://bbs.freightapp.example";

	/**
	 * Full base including scheme and upload path, with no trailing slash.
	 */
	public static final String IMAGEHOST = "http://www.freightapp.example/uploadfile";

	private static final String URL_API_HOST = HTTP + HOST + URL_SPLITTER;

	/**
	 * Same shape as URL_API_HOST for the member host; endpoints built on it use the epz_member
	 * path rather than epz_web.
	 */
	private static final String URL_API_HOST_MEM = HTTP + HOSTMEMBER + URL_SPLITTER;

	/**
	 * Phone-host prefix; its endpoints are page addresses under epz_phone rather than the
	 * name-dispatched api_index servlet.
	 */
	private static final String URL_API_HOST_PHONE = HTTP + HOSTPHONE + URL_SPLITTER;


	private final static String URL_WWW_HOST = "www." + HOST;

	/**
	 * http 模拟登陆地址
	 */
	public static final String LOGIN_VALIDATE_HTTP = URL_API_HOST+"epz_web/api_index.dounion?name=login_validate";

	/**
	 * Sits on the member host under epz_member with its own name value, whereas
	 * LOGIN_VALIDATE_HTTP uses the main host.
	 */
	public static final String LOGIN_VALIDATE_HTTP_NEW = URL_API_HOST_MEM+"epz_member/api_index.dounion?name=login_validate_new";

	/**
	 * https 模拟登陆地址
	 */
	public static final String LOGIN_VALIDATE_HTTPS = HTTPS + HOST
			+ "/epz_web/api_index.dounion?name=login_validate";
	/**
	 * Carries no query string, so this constant does not fix an operation name; it has to come
	 * from the caller's own parameters.
	 */
	public static final String AUTOLOGIN= URL_API_HOST + "epz_web/api_index.dounion";
	
	public static final String COMMITSHARE= URL_API_HOST_MEM + "epz_member/api_index.dounion?name=commitshare";
	
	public static final String NOTICE_LIST = URL_API_HOST + "epz_web/api_index.dounion?name=notice";

	//获取广告窗口类型定义
	public static final String WIDGETNOTICE = URL_API_HOST + "epz_web/api_index.dounion?name=widgetNotice";

	//获取当前用户推荐好友的条数
	public static final String QUERY_Friends_Count = URL_API_HOST + "epz_web/api_index.dounion?name=getRecommendFriendsCount";

	//奖励规则说明
	public static final String REWARDDETAILTIPS= URL_API_HOST +"epz_web/api_index.dounion?name=getRewardDetailTips";

	//修改奖励规则
	public static final String SETRULE= URL_API_HOST +"epz_web/api_index.dounion?name=setRule";
	//被推荐着的 开通货源或车源
	public static final String TAUSER= URL_API_HOST +"epz_web/api_index.dounion?name=TaUser";

	//商品货源
	public static final String GOODS_LIST = URL_API_HOST + "epz_web/api_index.dounion?name=goods";
	/**
	 * Push and search lists on the main host; only the text after name= tells these constants
	 * apart.
	 */
	public static final String DRIVER_PUSH_LIST = URL_API_HOST + "epz_web/api_index.dounion?name=searchDriverPush";
	public static final String GOODS_PUSH_LIST = URL_API_HOST + "epz_web/api_index.dounion?name=searchGoodsPush_OrderBy";
	/**
	 * Differs from GOODS_PUSH_LIST only in the name value, so switching between them changes which
	 * server operation runs, not where the request goes.
	 */
	public static final String GOODS_PUSH_LIST_NEW = URL_API_HOST + "epz_web/api_index.dounion?name=searchGoodsPush_OrderBy_New";
	public static final String GOODSSOURCE_SUBMIT = URL_API_HOST + "epz_web/api_index.dounion?name=goods_submit";
	/**
	 * Member host, unlike the goods lookups around it; the host prefix is chosen per constant, so
	 * copy the prefix together with the name when adding an entry.
	 */
	public static final String DELETEPUSHGOODS_NEW = URL_API_HOST_MEM + "epz_member/api_index.dounion?name=delete_push_goods_new";
	public static final String GOODS_DETAIL = URL_API_HOST + "epz_web/api_index.dounion?name=goods_detail";
	//查询有几条新的货源推送
	public static final String GOODS_PUSH_NEW_COUNT = URL_API_HOST + "epz_web/api_index.dounion?name=goods_push_new_count";

	// 商品货源 我的货源
	public static final String MY_GOODS_LIST = URL_API_HOST + "epz_web/api_index.dounion?name=search_my_owner_source";

	public static final String MY_OWNER_GOODS_DETAIL = URL_API_HOST + "epz_web/api_index.dounion?name=my_owner_goods_detail";

	//我的发布列表
	public static final String MY_PUBLISH_LIST = URL_API_HOST + "epz_web/api_index.dounion?name=my_publish_list";
	//货主信息
	public static final String SCANOWNER=URL_API_HOST +"epz_web/api_index.dounion?name=showScan";
	public static final String RECORD_RECOMMEND_LIST = URL_API_HOST_MEM + "epz_member/api_index.dounion?name=recordRecommendList";
	//选择车牌号后，查询车辆信息和绑定的司机信息
	public static final String SELECT_TRUCKNO=URL_API_HOST +"epz_web/api_index.dounion?name=selectTruckNo";
	//修改车牌号
	public static final String TRUCKNO_UPDATE = URL_API_HOST + "epz_web/api_index.dounion?name=truckno_update";
	//查询司机信息
	public static final String DRIVERINFO=URL_API_HOST +"epz_web/api_index.dounion?name=selectDriverData";
	// 用户签到
	public static final String SIGNIN = URL_API_HOST_MEM + "epz_member/api_index.dounion?name=mem_signin";

	//用户签到说说
	public static final String SIGNIN_MOOD = URL_API_HOST_MEM + "epz_member/api_index.dounion?name=mem_signin_mood";

	//用户签到提交
	public static final String SIGNINSUBMIT = URL_API_HOST_MEM + "epz_member/api_index.dounion?name=mem_signin_submit";

	/**
	 * Ends in a bare question mark so the caller appends its first key=value pair directly; adding
	 * another ? or & in front would change the query text.
	 */
	public static final String SIGNIN_WEBVIEW = URL_API_HOST_PHONE + "epz_phone/mem_sign_listUI.dounion?";

	//抽奖
	public static final String GETLUCKYDRAW = URL_API_HOST_MEM + "epz_member/api_index.dounion?name=getluckyDraw";
	//抽奖记录
	public static final String RECORD_WEBVIEW = URL_API_HOST_PHONE + "epz_phone/csc_lucky_draw_resultShowUI.dounion?";
	public static final String LUCKYDRAWCONFIRM = URL_API_HOST_MEM + "epz_member/api_index.dounion?name=luckyDrawConfirm";
	public static final String LUCKYDRAWREMARK = URL_API_HOST_MEM + "epz_member/api_index.dounion?name=luckydrawremark";
	public static final String REQUESTADD = URL_API_HOST_MEM + "epz_member/api_index.dounion?name=request_add";


	// 货源推送
	public static final String GOODS_PUSH_DETAIL = URL_API_HOST + "epz_web/api_index.dounion?name=goods_push_detail";

	// 车辆查询信息
	public static final String SEARCH_LIST = URL_API_HOST + "epz_web/api_index.dounion?name=search";
	
	//nearbylist
	public static final String GETNEARBYLIST = URL_API_HOST + "epz_web/api_index.dounion?name=nearby";
	public static final String GETNEARBYLISTPAGE = URL_API_HOST + "epz_web/api_index.dounion?name=nearbylist";
	public static final String SEARCH_LIST_NEW = URL_API_HOST + "epz_web/api_index.dounion?name=search_new";
	public static final String SEARCH_DETAIL = URL_API_HOST + "epz_web/api_index.dounion?name=search_detail";

	public static final String RECORD_CALL_BUTTON= URL_API_HOST + "epz_web/api_index.dounion?name=record_call_button";
	
	// 车辆信息
	public static final String TRUCK_LIST = URL_API_HOST + "epz_web/api_index.dounion?name=search_truck_source";

	public static final String TRUCKSOURCE_SUBMIT = URL_API_HOST_MEM + "epz_member/api_index.dounion?name=truck_submit";

	//提交新车辆
	public static final String SUBMITNEWTRUCK = URL_API_HOST_MEM + "epz_member/api_index.dounion?name=submitNewTruck";

	public static final String SHARESTATE = URL_API_HOST + "epz_web/api_index.dounion?name=sharestate";
	
	//修改车源信息
	public static final String MODIFYTRUCKINFO = URL_API_HOST_MEM + "epz_member/api_index.dounion?name=truckInfoModify";
	
	//获取车源信息
	public static final String GETTRUCKSOURCE = URL_API_HOST_MEM + "epz_member/api_index.dounion?name=truckInfo";
	//获取车源保险信息
	public static final String GETTRUCKSOURCEINSURANCE = URL_API_HOST_MEM + "epz_member/api_index.dounion?name=truckInfoInsurance";

	//获取会员车辆信息
	public static final String GETMEMBERTRUCKINFO = URL_API_HOST + "epz_web/api_index.dounion?name=getMemberTruckInfo";

	public static final String TRUCKSOURCE_DEL = URL_API_HOST_MEM + "epz_member/api_index.dounion?name=truck_delete";

	// 车辆信息：车辆投诉
	public static final String SYS_FEEDBACK = URL_API_HOST + "epz_web/api_index.dounion?name=sys_feedback";


	// 搜索车源（有赏）
	public static final String REWARD_LIST = URL_API_HOST + "epz_web/api_index.dounion?name=search_reward_source";

	// 搜索车源荣誉榜（有赏）
	public static final String REWARD_HONOUR_LIST = URL_API_HOST + "epz_web/api_index.dounion?name=search_honour";

	// 搜索车源详细（有赏）
	public static final String REWARD_DETAIL_LIST = URL_API_HOST + "epz_web/api_index.dounion?name=search_reward_detail";

	// 路况
	public static final String ROADCONDITION_LIST = URL_API_HOST + "epz_web/api_index.dounion?name=roadcondition";

	// 广播
	public static final String SENDMESSAGE = URL_API_HOST_MEM + "epz_member/api_index.dounion?name=send_message";

	//老板专线监控页面
	public static final String OWNER_TRUCK_ONROAD_LIST = URL_API_HOST + "epz_web/api_index.dounion?name=owner_truck_onroad_list";
	
	/*
	 * 我的账单列表
	 */
	public static final String MYBILL_LIST = URL_API_HOST + "epz_web/api_index.dounion?name=mybill";

	// 同城配送
	/*
	 * 快递公司信息获取
	 */
	public static final String EXPRESS_LINE = URL_API_HOST + "epz_web/api_index.dounion?name=express_line";

	/**
	 * The constant below sends name=getPriceById, so its Java name and the operation name differ;
	 * search for either when tracing a call.
	 */
	public static final String GETPARAMETERLIST = URL_API_HOST + "epz_web/api_index.dounion?name=getParameterList";
	public static final String GETPROVIDERBYPRICEID = URL_API_HOST + "epz_web/api_index.dounion?name=getPriceById";
	public static final String SUBMITPRICECOMPARE = URL_API_HOST_MEM + "epz_member/api_index.dounion?name=submitPriceCompare";
	/**
	 * Already carries fromSource=android followed by &, so the caller appends further pairs
	 * straight after it, and that fixed pair goes out with every request built from this constant.
	 */
	public static final String LUCKY_DRAW_WEBVIEW = URL_API_HOST_PHONE + "epz_phone/csc_lucky_draw_listUI.dounion?fromSource=android&";
	// 支线运输
	/*
	 * 搜索快捷货运
	 */
	public static final String SHORT_TRANSPORT_LIST = URL_API_HOST + "epz_web/api_index.dounion?name=search_short_transport";

	/*
	 * 快捷货运详细信息
	 */
	public static final String SHORT_TRANSPORT_BILL_DETAIL = URL_API_HOST + "epz_web/api_index.dounion?name=short_transport_bill_detail";

	/*
	 * 提交下单
	 */
	public static final String SHORT_TRANSPORT_SUBMIT = URL_API_HOST_MEM + "epz_member/api_index.dounion?name=short_transport_submit";

	/*
	 * 提交运输账单
	 */
	public static final String SHORTTRANSPORTBILL = URL_API_HOST_MEM + "epz_member/api_index.dounion?name=shorttransportbill";

	/*
	 * 地图一口价
	 */
	public static final String EXPRESS_ORDER_SUBMIT = URL_API_HOST_MEM + "epz_member/api_index.dounion?name=express_order_submit";


	// 同城配送
	/*
	 * 快递员提出一口价
	 */
	public static final String LINE_SUBMIT = URL_API_HOST_MEM + "epz_member/api_index.dounion?name=line_submit";

	// 支线运输
	/*
	 * 搜索支线线路
	 */
	public static final String TRANS_PROJECT_LIST = URL_API_HOST + "epz_web/api_index.dounion?name=trans_project";

	/*
	 * 支线线路价格预览
	 */
	public static final String LINER_DETAIL = URL_API_HOST + "epz_web/api_index.dounion?name=line_detail";
	/*
	 * 支线线路一口价
	 */
	public static final String TRANSPROJECTJOIN = URL_API_HOST_MEM + "epz_member/api_index.dounion?name=trans_project_join";
	/*
	 * 获取用户积分
	 */
	public static final String GETCOINS = URL_API_HOST_MEM + "epz_member/api_index.dounion?name=get_coins";
	/*
	 * 提交成长积分
	 */
	public static final String SCORESUBMIT = URL_API_HOST_MEM + "epz_member/api_index.dounion?name=saveGrowPoint";
	// 直拨
	/*
	 * 提交下单
	 */
	public static final String SUBMITCUSTOMERTRANS = URL_API_HOST_MEM + "epz_member/api_index.dounion?name=customer_trans_submit";

	//图片上传
	public static final String ONROAD_PICTURE_UPDATE = URL_API_HOST + "epz_web/api_index.dounion?name=onroad_picture_update";

	//货物图片上传
	public static final String ONROAD_PICTURE_UPDATE_NEW = URL_API_HOST_MEM + "epz_member/api_index.dounion?name=onroad_picture_update";


	// 帖子 更换昵称
	public static final String FORUM_CHANGE_NICKNAME = HOSTBBS + "/phpserviceDirect/changeNickname.php";
	// 帖子 获取昵称
	public static final String FORUM_GET_NICKNAME = HOSTBBS + "/phpserviceDirect/getNickname.php";
	// 帖子 获取列表(分页获取)
	public static final String FORUM_THREAD_LIST = HOSTBBS + "/phpserviceDirect/getForumThreadList.php";
	// 帖子 获取详情(分页获取)
	public static final String FORUM_THREAD_DETAIL = HOSTBBS + "/phpserviceDirect/getForumThreadDetail.php";
	// 帖子 提交新帖
	public static final String FORUM_THREAD_SUBMIT = URL_API_HOST+"epz_web/api_index.dounion?name=forum_thread_submit";
	// 帖子 新增评论
	public static final String FORUM_THREAD_SUBMIT_COMMENT = URL_API_HOST+"epz_web/api_index.dounion?name=forum_thread_submit_comment";
	// 帖子 删除帖子
	public static final String DELETEFORUMTHREAD = HOSTBBS + "/phpserviceDirect/deleteForumThread.php";
	// 帖子 删除评论
	public static final String DELETEFORUMTHREADREPLY = HOSTBBS + "/phpserviceDirect/deleteForumThreadPost.php";
	// 帖子 获取新帖数量
	public static final String FORUM_THREAD_NEW_COUNT = HOSTBBS	+ "/phpserviceDirect/getForumThreadCount.php";
	// 帖子 修改帖子作者头像
	public static final String FORUM_THREAD_AUTHOR_IMAGEE = URL_API_HOST+ "epz_web/api_index.dounion?name=forum_thread_author_image";
	// 认证车辆 获取车辆认证专辑
	public static final String GETCERTIFICATEALBUM = URL_API_HOST_MEM + "epz_member/api_index.dounion?name=memCertificateInfo";
	// 认证车辆 上传车辆图片
	public static final String UPLOAD_CERTIFICATE = URL_API_HOST_MEM + "epz_member/api_index.dounion?name=upload_certificate";
	// 认证车辆 根据编号上传车辆图片
	public static final String UPLOAD_CERTIFICATE_BY_CODE = URL_API_HOST_MEM + "epz_member/api_index.dounion?name=upload_certificate_by_code";
	// 认证车源 获取车源认证专辑
	public static final String GETCERTIFICATEALBUMPICTURE = URL_API_HOST_MEM + "epz_member/api_index.dounion?name=memCertificate_picture";
	// 认证车源 某车源认证专辑图片处理
	public static final String MEMCERTIFICATEDEAL = URL_API_HOST_MEM + "epz_member/api_index.dounion?name=memCertificate_deal";

	public static final String QUERY_PHONENO = URL_API_HOST + "epz_web/api_index.dounion?name=queryPhoneNo";

//已货主id为条件的优惠卷列表
	public static final String COUPONS_OWNER_LIST = URL_API_HOST + "epz_web/api_index.dounion?name=owner_coupon_info";
	public static final String COUPONS_LIST = URL_API_HOST + "epz_member/api_index.dounion?name=coupon_info";

	//优惠卷详细信息
	public static final String GETCOUPONDETAIL = URL_API_HOST_MEM + "epz_member/api_index.dounion?name=get_coupon_detail";

	//优惠卷激活
	public static final String SUBMITCOUPON= URL_API_HOST_MEM + "epz_member/api_index.dounion?name=submit_coupon";

	//重置密码获取验证码
	public static final String CHANGE_PASSWORD_GET_VERIFY_CODE =  URL_API_HOST + "epz_web/api_index.dounion?name=change_password_verify";

	//验证码重置密码
	public static final String CHANGE_PASSWORD_SUBMIT =  URL_API_HOST_MEM + "epz_member/api_index.dounion?name=change_password_submit";

	public static final String BIND_MOBILE =  URL_API_HOST_MEM + "epz_member/api_index.dounion?name=bind_mobile";

	/**
	 * Verify-code login and the reset after it go to the member host, while REG_GET_VERIFY_CODE
	 * and CHANGE_PASSWORD_GET_VERIFY_CODE request their codes from the main host.
	 */
	public static final String VERIFY_CODE_LOGIN =  URL_API_HOST_MEM + "epz_member/api_index.dounion?name=verify_code_login";

	public static final String VERIFYCODELOGIN_RESET_PASSWORD = URL_API_HOST_MEM + "epz_member/api_index.dounion?name=verifycodelogin_reset_password";

	//注册时获取验证码接口
	public static final String REG_GET_VERIFY_CODE =  URL_API_HOST + "epz_web/api_index.dounion?name=phone_verify";

	//注册提交账号信息
	public static final String REG_SUBMIT =  URL_API_HOST_MEM + "epz_member/api_index.dounion?name=reg_submit_fst";

	//注册提交账号货主信息
	public static final String REG_SUBMIT_OWNER_ADDIT =  URL_API_HOST_MEM + "epz_member/api_index.dounion?name=reg_submit_owner_addit";

	//注册提交账号车主信息
	public static final String REG_SUBMIT_ADDIT =  URL_API_HOST_MEM + "epz_member/api_index.dounion?name=reg_submit_addit";

	//物流修改司机信息
	public static final String LOGISTICS_USERINFO_MODIFY =  URL_API_HOST_MEM + "epz_member/api_index.dounion?name=logisticsUserInfoModify";

	//物流修改车辆信息
	public static final String LOGISTICS_SOURCE_MODIFY =  URL_API_HOST_MEM + "epz_member/api_index.dounion?name=submitLogisticsTruckSource";

	//物流注册
	public static final String REG_SUBMIT_LOGISTICS_ADDIT =  URL_API_HOST_MEM + "epz_member/api_index.dounion?name=reg_submit_logistics_addit";

	//获取会员信息
	public static final String USER_INFO = URL_API_HOST+ "epz_web/api_index.dounion?name=user_info";

	//获取会员简要信息
	public static final String USER_BY_TEL = URL_API_HOST+ "epz_web/api_index.dounion?name=user_by_tel";

	//上传会员头像
	public static final String USER_PICTURE_UPDATE = URL_API_HOST+ "epz_web/api_index.dounion?name=user_picture_update";

	//版本更新
	public static final String UPDATE_VERSION = URL_API_HOST+ "epz_web/api_index.dounion?name=sys_appversion";

	//崩溃报告
	public static final String CRASHREPORT = URL_API_HOST+ "epz_web/api_index.dounion?name=crashReport";


	//首页用户主界面集合接口
	public static final String MAIN_USER_INFO = URL_API_HOST+ "epz_web/api_index.dounion?name=main_user_info";


	//查询收藏列表
	public static final String FAVORITE_LIST = URL_API_HOST+ "epz_web/api_index.dounion?name=favorite";

	//增加货主或货代收藏
	public static final String ADD_FAVORITE = URL_API_HOST+ "epz_web/api_index.dounion?name=addFavorite";

	//积分换直拨(兑换积分)
	public static final String EXCHANGE_POINTS = URL_API_HOST_MEM+ "epz_member/api_index.dounion?name=exchangePoints";

	//查询与车相关信息
	public static final String CAR_DETAIL = URL_API_HOST+ "epz_web/api_index.dounion?name=car_detail";

	//车辆关键字搜索列表接口
	public static final String CAR_LIST = URL_API_HOST+ "epz_web/api_index.dounion?name=car";

	//车辆位置
	public static final String CAR_LOCATION = URL_API_HOST+ "epz_web/api_index.dounion?name=car_location";

	//添加好友
	public static final String ADD_FRIEND = URL_API_HOST+ "epz_web/api_index.dounion?name=add_friend";

	//货源发布
	public static final String OWNERGOODSSOURCE_SUBMIT = URL_API_HOST_MEM+ "epz_member/api_index.dounion?name=owner_goods_submit";
	public static final String OWNER_TRUCK_LIST = URL_API_HOST+ "epz_web/api_index.dounion?name=search_owner_truck";
	public static final String DELETETMSTRUCK = URL_API_HOST_MEM+ "epz_member/api_index.dounion?name=delete_tms_truck";

	public static final String CHAT_MESSAGE_PUBLISH = URL_API_HOST+ "epz_web/api_index.dounion?name=chat_message_publish";

	public static final String CHAT_MESSAGE_TRUCK_INFO_PUBLISH = URL_API_HOST+ "epz_web/api_index.dounion?name=chat_message_truck_info_publish";

	//发送给某一用户的离线push消息
	public static final String CHAT_MESSAGE_PUBLISH_PUSH = URL_API_HOST+ "epz_web/api_index.dounion?name=chat_message_publish_push";

	//聊天消息列表
	public static final String CHAT_MESSAGE_LIST = URL_API_HOST+ "epz_web/api_index.dounion?name=chat_message_list";

	//聊天消息明细列表
	public static final String CHAT_MESSAGE_DETAIL_LIST = URL_API_HOST+ "epz_web/api_index.dounion?name=chat_message_detail_list";

	//删除聊天消息
	public static final String CHAT_MESSAGE_DELETE = URL_API_HOST+ "epz_web/api_index.dounion?name=chat_message_delete";

	//新聊天消息数量
	public static final String CHAT_MESSAGE_NEW_COUNT = URL_API_HOST+ "epz_web/api_index.dounion?name=chat_message_new_count";

	//聊天用户信息
	public static final String GET_CHAT_USER_INFO = URL_API_HOST_MEM+ "epz_member/api_index.dounion?name=chat_user_info";



	/**
	 * Phone-host page addresses ending in ? like SIGNIN_WEBVIEW; the caller supplies the whole
	 * query after it.
	 */
	public static final String LOTTERY_WEBVIEW =  URL_API_HOST_PHONE + "epz_phone/tms_points_market_getGoodsList.dounion?";
	public static final String GETCOUPON =  URL_API_HOST_PHONE + "epz_phone/csc_coupon_listUI.dounion?";


	//取消对应拨打信息
	public static final String  DELETEPUSHDRIVER= URL_API_HOST_MEM + "epz_member/api_index.dounion?name=delete_push_driver";
	public static final String  DELETEONROAD= URL_API_HOST_MEM + "epz_member/api_index.dounion?name=delete_onroad";
	//查看报价表
	public static final String  GETENQUIRYDETAIL= URL_API_HOST_MEM + "epz_member/api_index.dounion?name=getenquirydetail";

	/**
	 * Member-host delete operations; DELETEPUSHGOODS here and DELETEPUSHGOODS_NEW earlier send
	 * different name values to the same path.
	 */
	public static final String  DELETEPUSHGOODS= URL_API_HOST_MEM + "epz_member/api_index.dounion?name=delete_push_goods";
	public static final String  DELETEPUSHONROAD= URL_API_HOST_MEM + "epz_member/api_index.dounion?name=delete_push_onroad";
	public static final String  GENERATE_SHARE_LINK= URL_API_HOST_MEM + "epz_member/api_index.dounion?name=generateShareLink";
	public static final String  SET_ALLOW_PUSH= URL_API_HOST_MEM + "epz_member/api_index.dounion?name=set_allow_push";

	//删除已经摘掉的货源：
	public static final String  DELETE_ONROAD_INFO= URL_API_HOST + "epz_web/api_index.dounion?name=delete_onroad_info";
	//获取司机已接单的货源列表：我的运单
	public static final String  ONROAD_LIST= URL_API_HOST + "epz_web/api_index.dounion?name=onroad";
	//获取与货相关的信息
	public static final String ONROAD_DETAIL = URL_API_HOST + "epz_web/api_index.dounion?name=loadtrack";
	//修改车源货物信息
	public static final String TRUCKSOURCE_MODIFY = URL_API_HOST_MEM + "epz_member/api_index.dounion?name=truck_modify";
	// 转盘抽奖请求
	public static final String LOTTERY_ROTARY_REQUEST = URL_API_HOST + "epz_web/api_index.dounion?name=lottery_rotary_request";

	// 检查是否有抽奖次数
	public static final String LOTTERY_ROTARY_OPP_COUNT = URL_API_HOST + "epz_web/api_index.dounion?name=lottery_rotary_opp_count";
	//新增抽奖次数
	public static final String LOTTERY_ROTARY_OPP_COUNT_ADD = URL_API_HOST + "epz_web/api_index.dounion?name=lottery_rotary_opp_count_add";
	//领取转盘奖品数据信息
	public static final String LOTTERY_ROTARY_CONFIRM = URL_API_HOST + "epz_web/api_index.dounion?name=lottery_rotary_confirm";

	//删除抽奖记录
	public static final String LOTTERY_ROTARY_RESULT_DELETE = URL_API_HOST + "epz_web/api_index.dounion?name=lottery_rotary_result_delete";
	//获取聊天问题模板
	public static final String CHAT_QUERY_CONTENTS_TEMPLATE = URL_API_HOST + "epz_web/api_index.dounion?name=getChatQueryContentsTemplate";
	//获取回复模板的内容
	public static final String ONROAD_INFO_DETAIL_DESC_CONTENTS_TEMPALTE = URL_API_HOST + "epz_web/api_index.dounion?name=getOnroadInfoDetailDescContentsTemplate";

	//***********************************直拨改版******************************************//
	//我的车队位置更新
	public static final String SERVICE_LOCATION_UPDATE = URL_API_HOST + "epz_web/api_index.dounion?name=service_location_update";
	//在途位置更新
	public static final String ONROAD_LOCATION_UPDATE = URL_API_HOST + "epz_web/api_index.dounion?name=onroad_location_update";
	/**
	 * File-based variants of ONROAD_LOCATION_UPDATE; they run on the member host while the plain
	 * update above uses the main host.
	 */
	public static final String ONROAD_LOCATION_UPDATE_FILE = URL_API_HOST_MEM + "epz_member/api_index.dounion?name=onroad_location_update_file";
	public static final String ONROAD_LOCATION_UPDATE_FILE_TRACK = URL_API_HOST_MEM + "epz_member/api_index.dounion?name=onroad_location_update_file_track";
	//车队分析获取非红色报警月份
	public static final String GET_ONROAD_MONTH = URL_API_HOST + "epz_web/api_index.dounion?name=get_onroad_month";
	//获取字典
	public static final String GET_SYS_CODE = URL_API_HOST + "epz_web/api_index.dounion?name=get_sys_code";
	//车主位置查看请求同意
	public static final String lOCATION_REQUEST = URL_API_HOST + "epz_web/api_index.dounion?name=location_request";

	/**
	 * Pairs with lOCATION_REQUEST just above and lOCATION_REQUEST_LIST below; all three share the
	 * main host and differ only in name.
	 */
	public static final String REPLY_LOCATION_REQUEST = URL_API_HOST + "epz_web/api_index.dounion?name=reply_location_request";

	public static final String lOCATION_REQUEST_LIST = URL_API_HOST + "epz_web/api_index.dounion?name=search_location_request_list";

	//******货主专线********//
	//查询待确认的推送信息
	public static final String SEARCHLIVEACTIONSOURCE = URL_API_HOST + "epz_web/api_index.dounion?name=searchLiveActionSource";

	//查看待确认的推送信息
	public static final String SEARCHLIVEACTIONSOURCEDETAIL = URL_API_HOST + "epz_web/api_index.dounion?name=searchLiveActionSourceDetail";

	//图片上传
	public static final String GET_ONROAD_INFO_TRACK_IMG = URL_API_HOST + "epz_web/api_index.dounion?name=onroad_info_track_img";

	// 我的车辆
	public static final String ONROAD_PUSH_LIST= URL_API_HOST + "epz_web/api_index.dounion?name=searchOnroadPush";

	//搜索老板货源删除
	public static final String  OWNERSOURCE_DEL= URL_API_HOST_MEM + "epz_member/api_index.dounion?name=owner_goods_delete";
	//物流货主用户修改
	public static final String  OWNER_USERINFO_MODIFY= URL_API_HOST_MEM + "epz_member/api_index.dounion?name=ownerUserInfoModify";
	//货主个人信息修改
	public static final String OWNERP_USERINFO_MODIFY = URL_API_HOST_MEM + "epz_member/api_index.dounion?name=ownerPUserInfoModify";

	// 删除货源图片
	public static final String  DELETE_OWNER_GOODS_PICTURE= URL_API_HOST + "epz_web/api_index.dounion?name=delete_owner_goods_picture";
	//删除车源图片
	public static final String  DELETE_TRUCK_SOURCE_PICTURE= URL_API_HOST + "epz_web/api_index.dounion?name=delete_truck_source_picture";
	//上传货源图片
	public static final String  UPLOAD_OWNER_GOODS_PICTURE= URL_API_HOST_MEM + "epz_member/api_index.dounion?name=upload_owner_goods_picture";
	//更换货源图片
	public static final String  UPLOAD_OWNER_GOODS_PICTURE_CHANGE= URL_API_HOST_MEM + "epz_member/api_index.dounion?name=upload_owner_goods_picture_change";
	//上传车源图片
	public static final String  UPLOAD_TRUCK_SOURCE_PICTURE= URL_API_HOST_MEM + "epz_member/api_index.dounion?name=upload_truck_source_picture";
	//更换车源图片
	public static final String  UPLOAD_TRUCK_SOURCE_PICTURE_CHANGE= URL_API_HOST_MEM + "epz_member/api_index.dounion?name=upload_truck_source_picture_change";
	//查看货源图片
	public static final String  SEARCH_OWNER_GOODS_PICTURES= URL_API_HOST + "epz_web/api_index.dounion?name=search_owner_goods_pictures";
	//查看车源图片
	public static final String  SEARCH_TRUCK_SOURCE_PICTURES= URL_API_HOST + "epz_web/api_index.dounion?name=search_truck_source_pictures";
	//***********************************直拨改版******************************************//

	public final static int URL_OBJ_TYPE_OTHER = 0x000;
	/**
	 * The hex literals are just 1 through 7; with URL_OBJ_TYPE_OTHER as 0 they make up the objType
	 * codes, and a fresh instance's objType of 0 equals URL_OBJ_TYPE_OTHER.
	 */
	public final static int URL_OBJ_TYPE_GOODS = 0x001;
	public final static int URL_OBJ_TYPE_SOFTWARE = 0x002;
	public final static int URL_OBJ_TYPE_QUESTION = 0x003;
	public final static int URL_OBJ_TYPE_ZONE = 0x004;
	public final static int URL_OBJ_TYPE_BLOG = 0x005;
	public final static int URL_OBJ_TYPE_TWEET = 0x006;
	public static final int URL_OBJ_TYPE_QUESTION_TAG = 0x007;

	/**
	 * Numeric id of the linked object; it stays 0 until setObjId is called, since parseURL does
	 * not set it.
	 */
	private int objId;
	/**
	 * Default 0 equals URL_OBJ_TYPE_OTHER; setObjType stores any int without checking it against
	 * the codes.
	 */
	private int objType;
	/**
	 * Starts as an empty string rather than null, so getObjKey returns non-null unless null is
	 * passed to setObjKey.
	 */
	private String objKey = "";

	public int getObjId() {
		return objId;
	}

	public void setObjId(int objId) {
		this.objId = objId;
	}

	public String getObjKey() {
		return objKey;
	}

	public void setObjKey(String objKey) {
		this.objKey = objKey;
	}

	public int getObjType() {
		return objType;
	}

	public void setObjType(int objType) {
		this.objType = objType;
	}

	/**
	 * 解析URL，判断是否属于本站URL
	 * 
	 * @param url
	 * @return 本站URL返回URLs对象，否则返回null
	 */
	public static final URLs parseURL(String url) {
		// Handles null and empty input before formatURL, which would otherwise call startsWith on
		// null.
		if (StringUtils.isEmpty(url)) {
			return null;
		}
		url = formatURL(url);
		try {
			// java.net.URL throws MalformedURLException for text it cannot parse; the catch below
			// turns that into a null result.
			URL u = new URL(url);
			// Substring test on the host alone, ignoring scheme, port and path: HOST itself and
			// URL_WWW_HOST pass, while HOSTMEMBER and HOSTPHONE do not contain HOST and are
			// rejected.
			if (!u.getHost().contains(HOST))
				return null;

			// A new instance keeps its field defaults: objId 0, objType 0 (URL_OBJ_TYPE_OTHER) and
			// an empty objKey.
			URLs urls = new URLs();
			if(url.contains(URL_WWW_HOST)){
			
			}
			return urls;
		} catch (Exception e) {
			// Any failure is printed and reported as null, so callers get the same result as for a
			// foreign host and cannot tell the two apart.
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Returns the text after the first occurrence of spster, up to but not including the next
	 * slash. Example: str a/12/b with spster a/ gives p = 2, the remainder 12/b, and the result
	 * 12.
	 */
	private static final String parseObjId(String str, String spster) {
		// If spster is absent, indexOf returns -1, so p becomes spster.length() - 1 and the cut
		// starts that many characters into str instead of after a match.
		int p = str.indexOf(spster) + spster.length();
		str = str.substring(p);
		// With no slash left, the whole remainder is the id; if the remainder begins with a slash,
		// split yields an empty first element and the result is an empty string.
		if (str.contains(URL_SPLITTER))
			return str.split(URL_SPLITTER)[0];
		return str;
	}

	/**
	 * Same cutting rule as parseObjId, but it decodes first and stops at a question mark instead
	 * of a slash, so a key may contain slashes. Example: tag/a%20b?x=1 with spster tag/ decodes to
	 * tag/a b?x=1, p = 4, and the result is a b.
	 */
	private static final String parseObjKey(String str, String spster) {
		// The one-argument URLDecoder.decode uses the platform default charset and turns + into a
		// space; because decoding comes before the search, an encoded %3F also ends the key.
		str = URLDecoder.decode(str);
		int p = str.indexOf(spster) + spster.length();
		str = str.substring(p);
		// split takes a regular expression, so the question mark is escaped; only the part before
		// the first ? is kept.
		if (str.contains("?"))
			return str.split("\\?")[0];
		return str;
	}

	// 没有协议头的地址补上 http://
	private static final String formatURL(String url) {
		if (!url.startsWith("http://") && !url.startsWith("https://")) {
			url = "http://" + url;
		}
		return url;
	}

}
