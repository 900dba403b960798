package com.raldevio.epz.backend;

import com.raldevio.epz.backend.Backend.Request;
import com.raldevio.epz.backend.Backend.Table;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stub backend: member accounts. Answers registration, login, verification codes (sent through the
 * SMS stand-in), passwords, profiles, certificates, points and coins, and the location report of
 * OnroadService. Members live in table "member" (keys as the User bean's login JSON reads, plus pwd,
 * score, coins and the profile fields); memType "40" driver, "10" owner, "20" owner company, "30"
 * logistics company. Also holds the small helpers the other domain classes of this backend share.
 */
final class AccountApi {

	static final String DRIVER = "40";
	static final String OWNER = "10";
	static final String OWNER_COMPANY = "20";
	static final String LOGISTICS = "30";

	/** Pictures one album (certificate, goods, truck) holds. */
	static final int ALBUM_SLOTS = 5;

	static void register(Backend b) {
		Table members = b.table("member");

		b.on("sys_appversion", r -> Backend.json(b.table("appversion").rows.get(0)).toString());
		b.on("autoLogin", r -> b.member(r.getInt("memberid", 0)) == null
				? Backend.result(0, "会员不存在") : Backend.ok("自动登录成功"));

		b.on("phone_verify", r -> {
			Map<String, Object> m = members.first("mobile", r.get("mobile"));
			if (m != null && !str(m.get("mem_type")).isEmpty()) {
				return Backend.refuse("该手机号已注册");
			}
			return sms(b, r.get("mobile"));
		});
		// 找回密码、验证码登录和单页注册都取这个验证码：未注册的手机也发，提交时再核对
		b.on("change_password_verify", r -> sms(b, r.get("mobile")));

		b.on("login_validate_new", r -> {
			Map<String, Object> m = account(b, r.get("account"));
			if (m == null || !r.get("pwd").equals(m.get("pwd"))) {
				return Backend.refuse("用户名或密码错误");
			}
			if (str(m.get("mem_type")).isEmpty()) {
				return Backend.refuse("请先完善注册资料");
			}
			if (!r.get("memType").isEmpty() && !owner(r.get("memType")).equals(owner(str(m.get("mem_type"))))) {
				return Backend.refuse("会员类型不符，请选择正确的会员类型登录");
			}
			return user(m, "登录成功", false);
		});
		b.on("verify_code_login", r -> {
			Map<String, Object> m = members.first("mobile", r.get("mobile"));
			if (!codeOk(b, r)) {
				return Backend.refuse("验证码不正确");
			}
			return m == null || str(m.get("mem_type")).isEmpty() ? Backend.refuse("该手机号尚未注册")
					: user(m, "登录成功", true);
		});

		// 注册第一步：验证手机，建立帐号；第二步按会员类型补充资料
		b.on("reg_submit_fst", r -> {
			Map<String, Object> m = members.first("mobile", r.get("mobile"));
			if (!codeOk(b, r)) {
				return Backend.refuse("验证码不正确");
			}
			if (m != null && !str(m.get("mem_type")).isEmpty()) {
				return Backend.refuse("该手机号已注册");
			}
			if (r.get("pwd").length() < 6) {
				return Backend.refuse("密码至少6位");
			}
			if (m == null) {
				m = newMember(b, r.get("mobile"));
			}
			m.put("pwd", r.get("pwd"));
			return user(m, "注册成功", false);
		});
		b.on("reg_submit_addit", r -> registerAddit(b, r, DRIVER));
		b.on("reg_submit_owner_addit", r -> registerAddit(b, r, OWNER.equals(r.get("memType")) ? OWNER : OWNER_COMPANY));
		b.on("reg_submit_logistics_addit", r -> registerAddit(b, r, LOGISTICS));

		b.on("bind_mobile", r -> {
			Map<String, Object> m = b.member(r.getInt("uid", 0));
			Map<String, Object> other = members.first("mobile", r.get("mobile"));
			if (m == null) {
				return Backend.refuse("会员不存在");
			}
			if (!codeOk(b, r)) {
				return Backend.refuse("验证码不正确");
			}
			if (other != null && other != m) {
				return Backend.refuse("该手机号已被其他帐号绑定");
			}
			m.put("mobile", r.get("mobile"));
			return Backend.ok("绑定成功");
		});
		b.on("change_password_submit", r -> {
			Map<String, Object> m = members.first("mobile", r.get("mobile"));
			if (m == null) {
				return Backend.refuse("该手机号尚未注册");
			}
			if (!codeOk(b, r)) {
				return Backend.refuse("验证码不正确");
			}
			m.put("pwd", r.get("pwd"));
			return user(m, "密码修改成功", false);
		});
		b.on("verifycodelogin_reset_password", r -> {
			Map<String, Object> m = b.member(r.getInt("memberId", 0));
			if (m == null || !r.get("mobile").equals(m.get("mobile"))) {
				return Backend.refuse("会员不存在");
			}
			m.put("pwd", r.get("pwd"));
			return Backend.ok("密码设置成功");
		});

		// 定位上报：记录位置，回答上报间隔（有在途运单时更频繁）
		b.on("service_location_update", r -> {
			Map<String, Object> m = account(b, r.get("account"));
			String time = now();
			b.table("location").insert(row("account", r.get("account"), "latitude", r.get("latitude"),
					"longitude", r.get("longitude"), "address", r.get("address"), "state", r.get("state"), "time", time));
			if (m != null) {
				locate(m, r.get("latitude"), r.get("longitude"), r.get("address"), time);
			}
			Map<String, Object> setting = b.table("setting").rows.get(0);
			return new JSONObject().put("noLoadElapsed", setting.get("noLoadElapsed")).put("loadElapsed", setting.get("loadElapsed"))
					.put("distanceToUpdate", setting.get("distanceToUpdate")).put("hasLoad", String.valueOf(m != null && hasLoad(b, m))).toString();
		});

		b.on("user_info", r -> {
			Map<String, Object> m = b.member(r.getInt("uid", 0));
			if (m == null) {
				return Backend.result(0, "请先登录");
			}
			JSONObject o = new JSONObject().put("id", m.get("uid")).put("truckNo", m.get("truck_no"))
					.put("face", m.get("face")).put("gender", m.get("gender"));
			for (Map<String, Object> type : b.table("certificateType").rows) {
				String code = str(type.get("code"));
				Map<String, Object> c = certificate(b, m, code);
				List<Map<String, Object>> files = b.table("certificateFile").where("memCertificateId", c.get("id"));
				o.put(code + "Url", files.isEmpty() ? "" : files.get(0).get("bUrl"))
						.put(code + "UrlId", String.valueOf(c.get("id"))).put(code + "State", c.get("status"));
			}
			return o.toString();
		});
		b.on("main_user_info", r -> {
			Map<String, Object> m = b.member(r.getInt("uid", 0));
			return m == null ? Backend.result(0, "请先登录")
					: new JSONObject().put("id", m.get("uid")).put("face", m.get("face")).put("score", m.get("score"))
							.put("coins", m.get("coins")).put("isRealname", "1".equals(realname(b, m)) ? 1 : 0).toString();
		});
		b.on("user_picture_update", r -> {
			Map<String, Object> m = b.member(r.getInt("uid", 0));
			byte[] picture = r.files.get("portrait");
			if (m == null || picture == null) {
				return Backend.refuse(m == null ? "会员不存在" : "请选择图片");
			}
			String url = b.saveUpload(picture, "jpg");
			if (r.getInt("certificateId", 0) == 0) {
				m.put("face", url);
			} else {
				Map<String, Object> c = b.table("memCertificate").find(r.getInt("certificateId", 0));
				if (c == null || !c.get("uid").equals(m.get("id"))) {
					return Backend.refuse("证件不存在");
				}
				addCertificateFile(b, c, url);
			}
			return Backend.ok(url);
		});

		// 证件
		b.on("truckInfoInsurance", r -> {
			Map<String, Object> m = b.member(r.getInt("memberId", 0));
			if (m == null) {
				return Backend.result(0, "请先登录");
			}
			JSONArray list = new JSONArray();
			boolean must = true;
			boolean notMust = true;
			int[] coupons = coupons(b, m);
			for (Map<String, Object> type : certificateTypes(b, m)) {
				Map<String, Object> c = certificate(b, m, str(type.get("code")));
				List<Map<String, Object>> files = b.table("certificateFile").where("memCertificateId", c.get("id"));
				if (files.isEmpty() && "1".equals(str(type.get("isMust")))) {
					must = false;
				} else if (files.isEmpty()) {
					notMust = false;
				}
				list.put(new JSONObject().put("mId", String.valueOf(c.get("id"))).put("mName", type.get("name"))
						.put("mIsMust", type.get("isMust")).put("sUrl", files.isEmpty() ? "" : files.get(0).get("sUrl"))
						.put("status", c.get("status")).put("reason", c.get("reason")));
			}
			return new JSONObject().put("certificateList", list).put("username", m.get("contact_name"))
					.put("memberName", m.get("contact_name")).put("truckNo", m.get("truck_no"))
					.put("TruckType", m.get("truckType")).put("TruckTypeValue", valueOf(b, str(m.get("truckType"))))
					.put("truckLength", m.get("truckLength")).put("truckLengthValue", valueOf(b, str(m.get("truckLength"))))
					.put("weight", m.get("truckWeight")).put("smallFaceUrl", m.get("face")).put("sex", m.get("gender"))
					.put("coins", String.valueOf(m.get("coins"))).put("points", String.valueOf(m.get("score")))
					.put("isMustStatus", must ? "已完善" : "未完善").put("notMustStatus", notMust ? "已完善" : "未完善")
					.put("willexpire", String.valueOf(coupons[1])).put("validCoupon", String.valueOf(coupons[0]))
					.put("company", m.get("companyName")).put("companyType", codeName(b, str(m.get("companyType"))))
					.put("companyTypeValue", m.get("companyType")).toString();
		});
		b.on("memCertificateInfo", r -> {
			Map<String, Object> c = b.table("memCertificate").find(r.getInt("certificateId", 0));
			return album(c == null ? new ArrayList<Map<String, Object>>()
					: b.table("certificateFile").where("memCertificateId", c.get("id")));
		});
		b.on("memCertificate_picture", r -> {
			Map<String, Object> m = b.member(r.getInt("uid", 0));
			return album(m == null ? new ArrayList<Map<String, Object>>()
					: b.table("certificateFile").where("memCertificateId", certificate(b, m, r.get("certCode")).get("id")));
		});
		b.on("upload_certificate", r -> {
			Map<String, Object> c = b.table("memCertificate").find(r.getInt("certificateId", 0));
			return c == null || !c.get("uid").equals(r.getInt("uid", 0)) ? Backend.refuse("证件不存在")
					: uploadCertificate(b, r, c, r.getInt("fileId", 0));
		});
		b.on("upload_certificate_by_code", r -> {
			Map<String, Object> m = b.member(r.getInt("uid", 0));
			return m == null ? Backend.result(0, "请先登录")
					: uploadCertificate(b, r, certificate(b, m, r.get("certCode")), r.getInt("sysCmsFileId", 0));
		});
		b.on("memCertificate_deal", r -> {
			Table files = b.table("certificateFile");
			Map<String, Object> f = files.find(r.getInt("cfcid", 0));
			if (f == null || !f.get("uid").equals(r.getInt("uid", 0))) {
				return Backend.refuse("图片不存在");
			}
			files.remove(r.getInt("cfcid", 0));
			Map<String, Object> c = b.table("memCertificate").find(r.getInt("memCertificateId", 0));
			if (c != null && files.where("memCertificateId", c.get("id")).isEmpty()) {
				c.put("status", "未上传");
			}
			return Backend.ok("删除成功");
		});

		// 资料修改
		b.on("truckno_update", r -> profile(b, r.getInt("uid", 0), "truck_no", r.get("fcontent")));
		// 车型、车长以代码值提交，会员资料里与注册时一样存名称
		b.on("truckInfoModify", r -> profile(b, r.getInt("memberId", 0), "truck_no", r.get("truckNo"),
				"truckLength", nameOf(b, r.get("truckLength")), "truckType", nameOf(b, r.get("TruckType")), "truckWeight", r.get("weight"),
				"contact_name", r.get("linkMan")));
		b.on("ownerPUserInfoModify", r -> profile(b, r.getInt("uid", 0), "contact_name", r.get("linkMan")));
		b.on("ownerUserInfoModify", r -> profile(b, r.getInt("uid", 0), "contact_name", r.get("linkMan"),
				"companyName", r.get("company"), "mem_type", r.get("company").trim().isEmpty() ? OWNER : OWNER_COMPANY));
		b.on("logisticsUserInfoModify", r -> profile(b, r.getInt("uid", 0), "contact_name", r.get("linkMan"),
				"companyName", r.get("company"), "companyType", r.get("companyType")));
		b.on("set_allow_push", r -> {
			Map<String, Object> m = b.member(r.uid());
			if (m == null) {
				return Backend.result(0, "请先登录");
			}
			m.put("allowPush", String.valueOf(Boolean.parseBoolean(r.get("allowpush"))));
			return Backend.ok("设置成功");
		});

		// 积分与配载币：10积分兑换1配载币
		b.on("get_coins", r -> {
			Map<String, Object> m = members.first("account", r.get("uaccount"));
			return m == null ? Backend.refuse("会员不存在") : Backend.ok(String.valueOf(m.get("coins")));
		});
		b.on("saveGrowPoint", r -> {
			Map<String, Object> m = b.member(r.getInt("memberId", 0));
			int coins = r.getInt("coins", 0);
			if (m == null) {
				return Backend.result(0, "请先登录");
			}
			if (coins <= 0) {
				return Backend.refuse("请输入要兑换的配载币");
			}
			if (intOf(m.get("score")) < coins * 10) {
				return Backend.refuse("可兑换的积分不足");
			}
			m.put("score", intOf(m.get("score")) - coins * 10);
			m.put("coins", intOf(m.get("coins")) + coins);
			return Backend.ok("兑换成功，获得" + coins + "个配载币");
		});
		b.on("exchangePoints", r -> {
			Map<String, Object> m = b.member(r.getInt("uid", 0));
			if (m == null) {
				return Backend.result(0, "请先登录");
			}
			int score = intOf(m.get("score"));
			if (score <= 0) {
				return Backend.refuse("暂无可兑换的积分");
			}
			b.table("pointExchange").insert(row("uid", m.get("id"), "mobile", r.get("mobile"), "points", score, "time", now()));
			m.put("score", 0);
			return Backend.ok("已提交兑换" + score + "积分");
		});

		// 车辆
		b.on("selectTruckNo", r -> {
			List<String> plates = new ArrayList<String>();
			for (Map<String, Object> t : b.table("tmsTruck").where("uid", r.getInt("uid", 0))) {
				plates.add(str(t.get("truckNo")));
			}
			return plates.isEmpty() ? Backend.refuse("暂无车辆") : Backend.ok(String.join(",", plates));
		});
		b.on("selectDriverData", r -> {
			String truckNo = dec(r.get("truckNo"));
			for (Map<String, Object> t : b.table("tmsTruck").where("uid", r.getInt("uid", 0))) {
				if (truckNo.equals(t.get("truckNo"))) {
					return Backend.ok(t.get("linkman") + "," + t.get("mobilePhone"));
				}
			}
			Map<String, Object> d = members.first("truck_no", truckNo);
			return d == null ? Backend.refuse("没有该车辆的司机信息") : Backend.ok(d.get("contact_name") + "," + d.get("mobile"));
		});
		b.on("getMemberTruckInfo", r -> {
			JSONArray list = new JSONArray();
			for (Map<String, Object> t : b.table("tmsTruck").where("uid", r.uid())) {
				if (r.get("mobile").equals(t.get("mobilePhone"))) {
					list.put(TruckApi.tmsTruck(b, t));
				}
			}
			Map<String, Object> d = members.first("mobile", r.get("mobile"));
			if (list.length() == 0 && d != null && DRIVER.equals(d.get("mem_type"))) {
				list.put(TruckApi.tmsTruck(b, row("id", 0, "uid", r.uid(), "truckNo", d.get("truck_no"),
						"linkman", d.get("contact_name"), "mobilePhone", d.get("mobile"), "truckTypeName", d.get("truckType"),
						"truckLength", d.get("truckLength"), "weight", d.get("truckWeight"), "goodsTypeName", "",
						"publishDate", d.get("regTime"), "locationStatus", 0)));
			}
			return new JSONObject().put("tmsTruckList", list).put("pageSize", String.valueOf(list.length()))
					.put("truckCount", String.valueOf(list.length())).toString();
		});
	}

	/** Sends a verification code through the SMS stand-in. */
	private static String sms(Backend b, String mobile) throws JSONException {
		if (!mobile.matches("1\\d{10}")) {
			return Backend.refuse("手机号码格式不正确");
		}
		b.sendSms(mobile);
		return Backend.ok("验证码已发送");
	}

	private static boolean codeOk(Backend b, Request r) {
		return !r.get("code").isEmpty() && r.get("code").equals(b.smsCode(r.get("mobile")));
	}

	/** The member with that account or mobile. */
	static Map<String, Object> account(Backend b, String account) {
		Map<String, Object> m = b.table("member").first("account", account);
		return m != null || account.isEmpty() ? m : b.table("member").first("mobile", account);
	}

	/** Owner and owner company sign in alike. */
	private static String owner(String memType) {
		return OWNER_COMPANY.equals(memType) ? OWNER : memType;
	}

	private static Map<String, Object> newMember(Backend b, String mobile) {
		Map<String, Object> m = b.table("member").insert(row("account", mobile, "mobile", mobile, "pwd", "",
				"mem_type", "", "contact_name", "", "truck_no", "", "truckType", "", "truckLength", "", "truckWeight", "",
				"companyName", "", "companyType", "", "recommendMan", "", "regTime", now(), "face", "", "gender", "",
				"score", 0, "coins", 0, "allowPush", "true", "isHonesty", "0", "latitude", "", "longitude", "",
				"currentAddress", "", "locationTime", "", "callCount", 0));
		m.put("uid", String.valueOf(m.get("id")));
		m.put("chat_id", String.valueOf(m.get("id")));
		m.put("share_link", InfoApi.shortLink(b, "http://m.freightapp.example/epz_phone/register.dounion?recommend=" + mobile));
		return m;
	}

	/** Second step of registration: the member's profile for its type. */
	private static String registerAddit(Backend b, Request r, String memType) throws JSONException, UnsupportedEncodingException {
		Map<String, Object> m = b.table("member").first("mobile", r.get("mobile"));
		if (m == null || !r.get("pwd").equals(m.get("pwd"))) {
			return Backend.refuse("请先验证手机号");
		}
		if (!str(m.get("mem_type")).isEmpty()) {
			return Backend.refuse("该手机号已注册");
		}
		if (r.get("contactMan").trim().isEmpty()) {
			return Backend.refuse("请填写联系人");
		}
		if (DRIVER.equals(memType) && r.get("truckNo").trim().isEmpty()) {
			return Backend.refuse("请填写车牌号");
		}
		m.put("mem_type", memType);
		m.put("contact_name", r.get("contactMan").trim());
		m.put("recommendMan", r.get("recommendMan").trim());
		for (String key : new String[] { "truckType", "truckLength", "truckWeight", "companyName", "companyType" }) {
			m.put(key, r.get(key).trim());
		}
		m.put("truck_no", r.get("truckNo").trim());
		return user(m, "注册成功", false);
	}

	/**
	 * A member as the User parsers read it, with the result: the row without pwd (unless asked),
	 * contact_name URL-encoded, and the other spellings the parsers use (truckNo, chatId).
	 */
	static String user(Map<String, Object> m, String message, boolean withPwd) throws UnsupportedEncodingException, JSONException {
		JSONObject o = new JSONObject(Backend.ok(message));
		for (Map.Entry<String, Object> e : m.entrySet()) {
			if (withPwd || !"pwd".equals(e.getKey())) {
				o.put(e.getKey(), e.getValue());
			}
		}
		return o.put("contact_name", URLEncoder.encode(str(m.get("contact_name")), "UTF-8"))
				.put("truckNo", m.get("truck_no")).put("chatId", m.get("chat_id")).toString();
	}

	/** Sets profile fields given as key, value pairs. */
	private static String profile(Backend b, int uid, Object... keyValues) throws JSONException {
		Map<String, Object> m = b.member(uid);
		if (m == null) {
			return Backend.result(0, "请先登录");
		}
		for (int i = 0; i < keyValues.length; i += 2) {
			m.put((String) keyValues[i], str(keyValues[i + 1]).trim());
		}
		return Backend.ok("修改成功");
	}

	/** Records where the member is now. */
	static void locate(Map<String, Object> m, String latitude, String longitude, String address, String time) {
		if (!latitude.isEmpty() && !longitude.isEmpty()) {
			m.put("latitude", latitude);
			m.put("longitude", longitude);
			m.put("currentAddress", address);
			m.put("locationTime", time);
		}
	}

	/** Whether the member drives a waybill on the road (table "onroad" of OnroadApi: uid or driverMobile, billStatus). */
	static boolean hasLoad(Backend b, Map<String, Object> m) {
		for (Map<String, Object> o : b.table("onroad").rows) {
			if ((m.get("id").equals(o.get("uid")) || !str(m.get("mobile")).isEmpty() && m.get("mobile").equals(o.get("driverMobile")))
					&& OnroadApi.ON_ROAD.equals(o.get("billStatus"))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The member's coupon figures (table "memberCoupon" of ActivityApi, end dates in "coupon"): [valid, will
	 * expire]. Valid are the unused coupons not past their end date; will expire are the valid ones that end
	 * within the next 7 days.
	 */
	private static int[] coupons(Backend b, Map<String, Object> m) {
		String today = now().substring(0, 10);
		String week = date(System.currentTimeMillis() + 7 * 24 * 3600 * 1000L).substring(0, 10);
		int[] n = new int[2];
		for (Map<String, Object> mc : b.table("memberCoupon").where("uid", m.get("id"))) {
			Map<String, Object> c = b.table("coupon").find(intOf(mc.get("couponId")));
			String end = c == null ? "" : str(c.get("endDate"));
			if (!"1".equals(str(mc.get("used"))) && end.compareTo(today) >= 0) {
				n[0]++;
				n[1] += end.compareTo(week) <= 0 ? 1 : 0;
			}
		}
		return n;
	}

	// ---------------------------------------------------------------- 证件

	private static List<Map<String, Object>> certificateTypes(Backend b, Map<String, Object> m) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> type : b.table("certificateType").rows) {
			if (("," + type.get("memTypes") + ",").contains("," + owner(str(m.get("mem_type"))) + ",")) {
				list.add(type);
			}
		}
		return list;
	}

	/** The member's certificate of that code, made on first use. */
	private static Map<String, Object> certificate(Backend b, Map<String, Object> m, String code) {
		for (Map<String, Object> c : b.table("memCertificate").where("uid", m.get("id"))) {
			if (code.equals(c.get("code"))) {
				return c;
			}
		}
		return b.table("memCertificate").insert(row("uid", m.get("id"), "code", code, "status", "未上传", "reason", ""));
	}

	private static String uploadCertificate(Backend b, Request r, Map<String, Object> c, int fileId) throws JSONException {
		byte[] picture = r.files.get("picture");
		if (picture == null) {
			return Backend.refuse("请选择图片");
		}
		String url = b.saveUpload(picture, "jpg");
		Map<String, Object> f = b.table("certificateFile").find(fileId);
		if (f != null && f.get("memCertificateId").equals(c.get("id"))) {
			f.put("sUrl", url);
			f.put("bUrl", url);
		} else if (b.table("certificateFile").where("memCertificateId", c.get("id")).size() >= ALBUM_SLOTS) {
			return Backend.refuse("最多上传" + ALBUM_SLOTS + "张图片");
		} else {
			addCertificateFile(b, c, url);
		}
		c.put("status", "已上传");
		return Backend.ok("上传成功");
	}

	private static void addCertificateFile(Backend b, Map<String, Object> c, String url) {
		b.table("certificateFile").insert(row("memCertificateId", c.get("id"), "uid", c.get("uid"), "sUrl", url, "bUrl", url));
		c.put("status", "已上传");
	}

	/** "1" when the member has uploaded every certificate its type must have. */
	static String realname(Backend b, Map<String, Object> m) {
		if (m == null || str(m.get("mem_type")).isEmpty()) {
			return "0";
		}
		for (Map<String, Object> type : certificateTypes(b, m)) {
			if ("1".equals(str(type.get("isMust")))
					&& b.table("certificateFile").where("memCertificateId", certificate(b, m, str(type.get("code"))).get("id")).isEmpty()) {
				return "0";
			}
		}
		return "1";
	}

	/** The system code value ("类别-代码") of a code name, or "". */
	static String codeValue(Backend b, String name) {
		Map<String, Object> c = b.table("sysCode").first("name", name);
		return c == null ? "" : str(c.get("value"));
	}

	/** The name of a system code value, or "". */
	static String codeName(Backend b, String value) {
		Map<String, Object> c = b.table("sysCode").first("value", value);
		return c == null ? "" : str(c.get("name"));
	}

	/**
	 * The name of a system code value, or the value itself when no code has it; with valueOf, a
	 * truck type or length that is no system code survives the round trip through TruckInfoModify.
	 */
	private static String nameOf(Backend b, String value) {
		String name = codeName(b, value);
		return name.isEmpty() ? value : name;
	}

	/** The system code value of a name, or the name itself when no code has it. */
	private static String valueOf(Backend b, String name) {
		String value = codeValue(b, name);
		return value.isEmpty() ? name : value;
	}

	// ---------------------------------------------------------------- shared helpers

	/**
	 * An album as CertificateAlbumDetail reads it: the pictures, then empty slots up to
	 * {@link #ALBUM_SLOTS}, so the app knows how many it may add.
	 */
	static String album(List<Map<String, Object>> pictures) throws JSONException {
		JSONArray list = new JSONArray();
		for (Map<String, Object> p : pictures) {
			list.put(new JSONObject().put("id", String.valueOf(p.get("id"))).put("sUrl", p.get("sUrl")).put("bUrl", p.get("bUrl")));
		}
		while (list.length() < ALBUM_SLOTS) {
			list.put(new JSONObject().put("id", "0").put("sUrl", "").put("bUrl", ""));
		}
		return new JSONObject().put("sysCmsFileList", list).toString();
	}

	/** Pictures as the detail beans read them: small and big URL in pairs, joined by ";". */
	static String pictures(List<Map<String, Object>> pictures) {
		List<String> list = new ArrayList<String>();
		for (Map<String, Object> p : pictures) {
			list.add(str(p.get("sUrl")));
			list.add(str(p.get("bUrl")));
		}
		return String.join(";", list);
	}

	/**
	 * One page of items (pageIndex from 0, pageSize as sent): {listKey:[...], "pageSize": items on
	 * this page, countKey: all items}.
	 */
	static JSONObject page(Request r, List<JSONObject> items, String listKey, String countKey) throws JSONException {
		int size = Math.max(1, r.getInt("pageSize", 20));
		int from = Math.max(0, r.getInt("pageIndex", 0)) * size;
		JSONArray list = new JSONArray();
		for (int i = from; i < Math.min(items.size(), from + size); i++) {
			list.put(items.get(i));
		}
		return new JSONObject().put(listKey, list).put("pageSize", String.valueOf(list.length()))
				.put(countKey, String.valueOf(items.size()));
	}

	/** Whether a search condition matches: an empty, "全国" or "不限" condition matches all. */
	static boolean like(Object value, String condition) {
		String c = condition == null ? "" : condition.trim();
		return c.isEmpty() || c.equals("全国") || c.equals("不限") || str(value).contains(c);
	}

	/** A number condition; an empty or unreadable condition matches all. */
	static boolean atMost(Object value, String condition) {
		return number(condition) == null || number(str(value)) != null && number(str(value)) <= number(condition);
	}

	static boolean atLeast(Object value, String condition) {
		return number(condition) == null || number(str(value)) != null && number(str(value)) >= number(condition);
	}

	static Double number(String s) {
		try {
			return s == null || s.trim().isEmpty() ? null : Double.valueOf(s.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** Distance in km between two points given as text, or -1 when one is unknown. */
	static double distance(Object lat1, Object lng1, Object lat2, Object lng2) {
		Double a = number(str(lat1)), b = number(str(lng1)), c = number(str(lat2)), d = number(str(lng2));
		if (a == null || b == null || c == null || d == null) {
			return -1;
		}
		double dLat = Math.toRadians(c - a), dLng = Math.toRadians(d - b);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(a)) * Math.cos(Math.toRadians(c)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
	}

	/** Values the app URL-encodes before ApiClient encodes them again arrive encoded once more. */
	static String dec(String s) {
		try {
			return s.contains("%") ? URLDecoder.decode(s, "UTF-8") : s;
		} catch (Exception e) {
			return s;
		}
	}

	/** The ids in a list sent as List.toString(), e.g. "[3, 5]". */
	static List<Integer> ids(String list) {
		List<Integer> ids = new ArrayList<Integer>();
		for (String s : list.replace("[", "").replace("]", "").split(",")) {
			if (number(s) != null) {
				ids.add(number(s).intValue());
			}
		}
		return ids;
	}

	static String now() {
		return date(System.currentTimeMillis());
	}

	static String date(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
	}

	/** A counter of a row (an int, or text written by others), 0 when none. */
	static int intOf(Object o) {
		Double d = number(str(o));
		return d == null ? 0 : d.intValue();
	}

	static String str(Object o) {
		return o == null ? "" : String.valueOf(o);
	}

	static Map<String, Object> row(Object... keyValues) {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		for (int i = 0; i < keyValues.length; i += 2) {
			row.put((String) keyValues[i], keyValues[i + 1]);
		}
		return row;
	}

	/** A member's display name: contact name, else company, else account. */
	static String name(Map<String, Object> m) {
		if (m == null) {
			return "";
		}
		String name = str(m.get("contact_name"));
		return !name.isEmpty() ? name : !str(m.get("companyName")).isEmpty() ? str(m.get("companyName")) : str(m.get("account"));
	}
}
