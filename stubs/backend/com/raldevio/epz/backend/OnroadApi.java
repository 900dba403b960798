package com.raldevio.epz.backend;

import com.raldevio.epz.backend.Backend.Request;
import com.raldevio.epz.backend.Backend.Table;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stub backend: waybills on the road ("onroad"), their location tracks and track pictures, the
 * location requests between members, the monthly bills, the desktop widget list and the paid
 * SMS to a goods owner answers. Also holds the small helpers (time, paging, row picking, member
 * look-ups) that ChatApi, ForumApi and ActivityApi share.
 * <p>
 * Table "onroad": one waybill a row, keys as OnroadList/Onroad read them (sendLot, transNo,
 * departure, departureDate, destination, transferStation, contact, contactPhone, consignee,
 * consigneePhone, address, goodsName, quantity, weight, volume, price, billType "1" system bill /
 * "2" own bill, billStatus 在途/已到达/签单返回, location and create = last reported place and
 * time, loadId, overdue, companyName) plus uid (the driver's member id) and driverMobile (a
 * system bill reaches its driver by mobile). Tables kept besides: onroadTrack (onroadId, address,
 * create, trackdate, trackstate, url, larurl, longitudel, latitude, account), onroadTrackImg
 * (trackId, sUrl, bUrl), onroadPushDeleted (onroadId, uid), locationRequest (requester,
 * requesterPhone, accepter, requestStatus 0 open / 1 agreed / 2 refused, requestTime) and sms
 * (the paid messages). Reference rows: widgetNotice, onroadDescTemplate. Pages are 0-based.
 */
final class OnroadApi {

	/** The waybill state of a load that is on the road. */
	static final String ON_ROAD = "在途";

	static void register(Backend b) {
		b.on("onroad_location_update", r -> locationUpdate(b, r));
		b.on("onroad_picture_update", r -> {
			Map<String, Object> bill = bill(b, r.getInt("loadId", 0));
			if (bill == null) {
				return Backend.refuse("运单不存在");
			}
			if (!r.files.containsKey("picture")) {
				return Backend.refuse("请选择图片");
			}
			track(b, bill, r, decode(r.get("address")), "上传照片", r.files.get("picture"));
			return Backend.ok("图片上传成功");
		});
		b.on("onroad_location_update_file", r -> {
			Map<String, Object> bill = bill(b, r.getInt("loadId", 0));
			if (bill == null) {
				return Backend.refuse("运单不存在");
			}
			track(b, bill, r, decode(r.get("address")), r.get("context"), r.files.get("picture"));
			return Backend.ok("提交成功");
		});
		b.on("onroad_location_update_file_track", r -> {
			Map<String, Object> track = b.table("onroadTrack").find(r.getInt("trackId", 0));
			byte[] picture = r.files.get("picture");
			if (track == null) {
				return Backend.refuse("动态不存在");
			}
			if (picture == null || picture.length == 0) {
				return Backend.refuse("请选择图片");
			}
			String url = picture(b, track, picture);
			if (text(track, "url").isEmpty()) {
				track.put("url", url);
				track.put("larurl", url);
			}
			return Backend.ok("图片上传成功");
		});
		b.on("onroad", r -> {
			Map<String, Object> m = b.member(r.getInt("uid", r.uid()));
			int catalog = r.getInt("catalog", 1);
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> bill : bills(b, m)) {
				// 1 私有运单：自己发起的运单；2 公有运单：系统派给自己的运单
				if ("1".equals(text(bill, "billType")) == (catalog == 2)) {
					list.add(bill);
				}
			}
			return onroadList(list, catalog, r).toString();
		});
		b.on("searchOnroadPush", r -> {
			int uid = r.getInt("uid", r.uid());
			Map<String, Object> m = b.member(uid);
			String mobile = r.get("mobile").isEmpty() ? text(m, "mobile") : r.get("mobile");
			String billNo = r.get("billNo");
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> bill : newestFirst(rows(b, "onroad"))) {
				boolean mine = !mobile.isEmpty()
						&& (mobile.equals(text(bill, "contactPhone")) || mobile.equals(text(bill, "consigneePhone")));
				boolean found = billNo.isEmpty() || text(bill, "sendLot").contains(billNo)
						|| text(bill, "transNo").contains(billNo);
				if (mine && found && !pushDeleted(b, bill, uid)) {
					list.add(bill);
				}
			}
			return onroadList(list, 0, r).toString();
		});
		b.on("owner_truck_onroad_list", r -> {
			Map<String, Object> truck = b.table("tmsTruck").find(r.getInt("tmsTruckId", 0));
			Map<String, Object> driver = truck == null ? null : b.member(intOf(truck.get("memberId")));
			if (driver == null && truck != null) {
				driver = memberByMobile(b, text(truck, "mobilePhone"));
			}
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> bill : bills(b, driver)) {
				if (ON_ROAD.equals(text(bill, "billStatus"))) {
					list.add(bill);
				}
			}
			return onroadList(list, 0, r).toString();
		});
		b.on("mybill", r -> {
			String month = r.get("month");
			String year = month.length() >= 4 ? month.substring(0, 4) : month;
			BigDecimal monthSum = BigDecimal.ZERO;
			BigDecimal yearSum = BigDecimal.ZERO;
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (Map<String, Object> bill : bills(b, b.member(r.getInt("uid", r.uid())))) {
				String date = text(bill, "departureDate");
				if (!year.isEmpty() && date.startsWith(year)) {
					yearSum = yearSum.add(money(bill));
				}
				if (!month.isEmpty() && date.startsWith(month)) {
					monthSum = monthSum.add(money(bill));
					JSONObject o = pick(bill, "id", "sendLot", "price", "billType", "departureDate", "departure",
							"destination", "goodsName", "weight", "volume", "companyName");
					list.add(o.put("billStatus", text(bill, "billStatus")));
				}
			}
			return paged("onroadlist", list, r, "onroadCount").put("month", month)
					.put("monthSum", monthSum.stripTrailingZeros().toPlainString())
					.put("yearSum", yearSum.stripTrailingZeros().toPlainString()).toString();
		});
		b.on("get_onroad_month", r -> {
			TreeSet<String> months = new TreeSet<String>(Collections.reverseOrder());
			for (Map<String, Object> bill : bills(b, b.member(r.getInt("uid", r.uid())))) {
				String date = text(bill, "departureDate");
				if (date.length() >= 7) {
					months.add(date.substring(0, 4) + date.substring(5, 7));
				}
			}
			JSONArray list = new JSONArray();
			for (String month : months) {
				list.put(new JSONObject().put("month", month));
			}
			return new JSONObject().put("onroadMonthList", list).toString();
		});
		b.on("loadtrack", r -> {
			Map<String, Object> bill = bill(b, r.getInt("onroadId", 0));
			JSONArray details = new JSONArray();
			JSONArray tracks = new JSONArray();
			if (bill != null) {
				details.put(pick(bill, "id", "transNo", "departure", "destination", "transferStation", "consignee",
						"goodsName", "quantity", "weight", "volume", "sendLot", "price", "consigneePhone", "address")
						.put("loadId", text(bill, "loadId", "id")).put("billState", text(bill, "billStatus")));
				for (Map<String, Object> t : newestFirst(b.table("onroadTrack").where("onroadId", bill.get("id")))) {
					tracks.put(pick(t, "id", "address", "create", "trackdate", "trackstate", "url", "larurl",
							"longitudel", "latitude"));
				}
			}
			return new JSONObject().put("onroadDetaillist", details).put("onroadTracklist", tracks).toString();
		});
		b.on("onroad_info_track_img", r -> {
			JSONArray list = new JSONArray();
			for (Map<String, Object> img : b.table("onroadTrackImg").where("trackId", r.getInt("trackId", 0))) {
				list.put(pick(img, "id", "sUrl", "bUrl"));
			}
			return new JSONObject().put("sysCmsFileList", list).toString();
		});
		b.on("delete_onroad", r -> {
			Map<String, Object> bill = bill(b, r.getInt("onroadId", 0));
			if (bill == null) {
				return Backend.refuse("运单不存在");
			}
			if (intOf(bill.get("uid")) != r.getInt("createBy", r.uid())) {
				return Backend.refuse("只能删除自己的运单");
			}
			removeBill(b, bill);
			return Backend.ok("删除成功");
		});
		b.on("delete_onroad_info", r -> {
			Map<String, Object> m = b.member(r.getInt("uid", r.uid()));
			List<Map<String, Object>> selected = new ArrayList<Map<String, Object>>();
			for (int id : ids(r.get("pushIdList"))) {
				Map<String, Object> bill = bill(b, id);
				if (bill == null || !visible(bill, m)) {
					return Backend.refuse("运单不存在");
				}
				if ("1".equals(text(bill, "billType"))) {
					return Backend.refuse("系统单据不能删除");
				}
				selected.add(bill);
			}
			for (Map<String, Object> bill : selected) {
				removeBill(b, bill);
			}
			return Backend.ok("删除成功");
		});
		b.on("delete_push_onroad", r -> {
			int uid = r.getInt("uid", r.uid());
			for (int id : ids(r.get("pushIdList"))) {
				Map<String, Object> bill = bill(b, id);
				if (bill != null && !pushDeleted(b, bill, uid)) {
					b.table("onroadPushDeleted").insert(row("onroadId", id, "uid", uid));
				}
			}
			return Backend.ok("删除成功");
		});
		b.on("location_request", r -> {
			Map<String, Object> accepter = b.member(r.getInt("accepter", 0));
			int requester = r.getInt("requester", r.uid());
			if (accepter == null) {
				return Backend.result(0, "该司机尚未注册");
			}
			Map<String, Object> last = null;
			for (Map<String, Object> q : b.table("locationRequest").where("accepter", accepter.get("id"))) {
				if (intOf(q.get("requester")) == requester) {
					last = q;
				}
			}
			if (last != null && "1".equals(text(last, "requestStatus"))) {
				return Backend.result(2, "对方已接受请求");
			}
			if (last != null && "0".equals(text(last, "requestStatus"))) {
				last.put("requestTime", now());
			} else {
				b.table("locationRequest").insert(row("requester", requester, "requesterPhone", r.get("requester_phone"),
						"accepter", accepter.get("id"), "requestStatus", "0", "requestTime", now()));
			}
			return Backend.ok("请求发送成功");
		});
		b.on("search_location_request_list", r -> {
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (Map<String, Object> q : newestFirst(b.table("locationRequest").where("accepter", r.getInt("uid", r.uid())))) {
				Map<String, Object> requester = b.member(intOf(q.get("requester")));
				String phone = text(q, "requesterPhone").isEmpty() ? text(requester, "mobile") : text(q, "requesterPhone");
				list.add(pick(q, "id", "requestStatus", "requestTime").put("requestPhone", phone)
						.put("companyName", text(requester, "companyName", "company_name", "contact_name", "account"))
						.put("chatId", chatId(requester)).put("chatName", name(requester)));
			}
			return paged("locationRequestList", list, r, "count").toString();
		});
		b.on("reply_location_request", r -> {
			int accepter = r.getInt("accepterId", r.uid());
			int status = r.getInt("requestStatus", 0);
			Table requests = b.table("locationRequest");
			if (status == 4) { // 全部拒绝：已同意的也改为拒绝
				for (Map<String, Object> q : requests.where("accepter", accepter)) {
					q.put("requestStatus", "2");
				}
				return Backend.ok("已经全部拒绝");
			}
			Map<String, Object> q = requests.find(r.getInt("locationRequestId", 0));
			// 回复失败用 0：列表的接受、拒绝按钮只认 1 成功、0 失败
			if (q == null || intOf(q.get("accepter")) != accepter) {
				return Backend.result(0, "该请求不存在");
			}
			if (status == 3) { // 删除
				requests.remove(intOf(q.get("id")));
				return Backend.ok("删除成功");
			}
			if (status != 1 && status != 2) {
				return Backend.result(0, "回复类型不正确");
			}
			q.put("requestStatus", String.valueOf(status));
			return Backend.ok(status == 1 ? "已同意对方查看您的位置" : "已拒绝对方的位置请求");
		});
		b.on("car_location", r -> {
			Map<String, Object> m = b.member(r.getInt("memberId", 0));
			List<Map<String, Object>> places = new ArrayList<Map<String, Object>>();
			if (m != null) {
				for (Map<String, Object> l : rows(b, "location")) {
					if (text(m, "account").equals(text(l, "account"))) {
						places.add(row("address", text(l, "address"), "date", text(l, "time")));
					}
				}
				for (Map<String, Object> t : rows(b, "onroadTrack")) {
					if (text(m, "account").equals(text(t, "account"))) {
						places.add(row("address", text(t, "address"), "date", text(t, "create")));
					}
				}
			}
			Collections.sort(places, (x, y) -> text(y, "date").compareTo(text(x, "date")));
			JSONArray list = new JSONArray();
			for (Map<String, Object> p : places.subList(0, Math.min(10, places.size()))) {
				list.put(pick(p, "address", "date"));
			}
			return new JSONObject().put("year", now().substring(0, 4)).put("carLocationInfolist", list).toString();
		});
		b.on("getOnroadInfoDetailDescContentsTemplate", r -> Backend.ok(joined(b, "onroadDescTemplate", "content")));
		b.on("widgetNotice", r -> {
			int uid = r.getInt("uid", r.uid());
			JSONArray list = new JSONArray();
			for (Map<String, Object> n : rows(b, "widgetNotice")) {
				list.put(pick(n, "id", "title", "content", "contentSupplement", "date").put("type", "1"));
			}
			for (Map<String, Object> q : newestFirst(b.table("locationRequest").where("accepter", uid))) {
				if ("0".equals(text(q, "requestStatus"))) {
					Map<String, Object> requester = b.member(intOf(q.get("requester")));
					list.put(pick(q, "id").put("type", "2").put("title", "位置请求")
							.put("content", name(requester) + "请求查看您的位置")
							.put("contentSupplement", text(q, "requesterPhone")).put("date", text(q, "requestTime")));
				}
			}
			for (Map<String, Object> bill : bills(b, b.member(uid))) {
				if (ON_ROAD.equals(text(bill, "billStatus"))) {
					list.put(pick(bill, "id").put("type", "3").put("title", "运单" + text(bill, "sendLot"))
							.put("content", text(bill, "departure") + "-" + text(bill, "destination"))
							.put("contentSupplement", text(bill, "location"))
							.put("date", text(bill, "create", "departureDate")));
				}
			}
			return new JSONObject().put("widgetList", list).toString();
		});
		b.on("send_message", r -> {
			Map<String, Object> m = b.table("member").first("account", r.get("createBy"));
			if (m == null) {
				m = b.member(r.uid());
			}
			if (m == null) {
				return Backend.result(0, "请先登录");
			}
			if (r.get("mobile").isEmpty()) {
				return Backend.refuse("手机号码不能为空");
			}
			String content = decode(r.get("msgContent"));
			synchronized (m) {
				int coins = intOf(m.get("coins"));
				if (coins < 1) {
					return Backend.refuse("配载币不足，无法发送短信");
				}
				m.put("coins", coins - 1);
			}
			b.table("sms").insert(row("mobile", r.get("mobile"), "content", content, "createBy", text(m, "account"),
					"time", now()));
			System.out.println("[backend SMS] " + r.get("mobile") + ": " + content);
			return Backend.ok("短信发送成功");
		});
	}

	/**
	 * onroad_location_update: the GET forms (with billType the app encodes address and remark once
	 * more) and the picture form.
	 */
	private static String locationUpdate(Backend b, Request r) throws JSONException {
		Map<String, Object> bill = bill(b, r.getInt("loadId", 0));
		if (bill == null) {
			return Backend.refuse("运单不存在");
		}
		boolean encoded = r.params.containsKey("billType");
		String address = encoded ? decode(r.get("address")) : r.get("address");
		String remark = encoded ? decode(r.get("remark")) : r.get("remark");
		Map<String, Object> t = track(b, bill, r, address, remark.isEmpty() ? "位置更新" : remark,
				r.files.get("picture"));
		// 详单页面把成功回复里的内容当作新动态的id，再按它上传图片
		return Backend.ok(encoded ? String.valueOf(t.get("id")) : "位置更新成功");
	}

	/** Records one track of the waybill and makes its place the waybill's last location. */
	private static Map<String, Object> track(Backend b, Map<String, Object> bill, Request r, String address,
			String state, byte[] picture) {
		String time = now();
		Map<String, Object> t = b.table("onroadTrack").insert(row("onroadId", bill.get("id"), "address", address,
				"create", time, "trackdate", time.substring(0, 16), "trackstate", state, "url", "", "larurl", "",
				"longitudel", r.get("longitude"), "latitude", r.get("latitude"), "account", r.get("account")));
		if (picture != null && picture.length > 0) {
			String url = picture(b, t, picture);
			t.put("url", url);
			t.put("larurl", url);
		}
		bill.put("location", address);
		bill.put("create", time);
		return t;
	}

	private static String picture(Backend b, Map<String, Object> track, byte[] data) {
		String url = b.saveUpload(data, "jpg");
		b.table("onroadTrackImg").insert(row("trackId", track.get("id"), "sUrl", url, "bUrl", url));
		return url;
	}

	/** The waybill by id or by its loadId (资源锁ID, the id unless the bill names another). */
	private static Map<String, Object> bill(Backend b, int id) {
		Map<String, Object> bill = b.table("onroad").find(id);
		return bill != null ? bill : b.table("onroad").first("loadId", id);
	}

	private static void removeBill(Backend b, Map<String, Object> bill) {
		b.table("onroad").remove(intOf(bill.get("id")));
		for (Map<String, Object> t : b.table("onroadTrack").where("onroadId", bill.get("id"))) {
			b.table("onroadTrack").remove(intOf(t.get("id")));
		}
	}

	/** The member's waybills, newest first: those he drives (uid) and the system bills sent to his mobile. */
	private static List<Map<String, Object>> bills(Backend b, Map<String, Object> m) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> bill : newestFirst(rows(b, "onroad"))) {
			if (visible(bill, m)) {
				list.add(bill);
			}
		}
		return list;
	}

	private static boolean visible(Map<String, Object> bill, Map<String, Object> m) {
		return m != null && (intOf(bill.get("uid")) == intOf(m.get("id"))
				|| !text(m, "mobile").isEmpty() && text(m, "mobile").equals(text(bill, "driverMobile")));
	}

	private static boolean pushDeleted(Backend b, Map<String, Object> bill, int uid) {
		for (Map<String, Object> d : b.table("onroadPushDeleted").where("onroadId", bill.get("id"))) {
			if (intOf(d.get("uid")) == uid) {
				return true;
			}
		}
		return false;
	}

	/** A page of waybills as OnroadList.parse reads it. */
	private static JSONObject onroadList(List<Map<String, Object>> bills, int catalog, Request r)
			throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Map<String, Object> bill : bills) {
			list.add(pick(bill, "id", "sendLot", "departure", "departureDate", "destination", "contact", "contactPhone",
					"billType", "location", "create", "billStatus", "price", "goodsName", "weight", "volume", "overdue")
					.put("loadId", text(bill, "loadId", "id")));
		}
		return paged("onroadlist", list, r, "onroadCount").put("catalog", String.valueOf(catalog));
	}

	private static BigDecimal money(Map<String, Object> bill) {
		try {
			return new BigDecimal(text(bill, "price"));
		} catch (NumberFormatException e) {
			return BigDecimal.ZERO;
		}
	}

	/** The ids of a list the app sends as List.toString(), e.g. "[3, 5]". */
	static List<Integer> ids(String list) {
		List<Integer> ids = new ArrayList<Integer>();
		for (String id : list.replace("[", "").replace("]", "").split(",")) {
			if (!id.trim().isEmpty()) {
				ids.add(intOf(id.trim()));
			}
		}
		return ids;
	}

	// ---------------------------------------------------------------- 各接口共用

	private static final ThreadLocal<SimpleDateFormat> TIME = ThreadLocal.withInitial(
			() -> new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));

	/** The time now as yyyy-MM-dd HH:mm:ss. */
	static String now() {
		return TIME.get().format(new Date());
	}

	/** A time as yyyy-MM-dd HH:mm:ss. */
	static String time(Date date) {
		return TIME.get().format(date);
	}

	/** The first of the keys that the row holds a non-empty value for, as text; "" when none (or no row). */
	static String text(Map<String, Object> row, String... keys) {
		if (row != null) {
			for (String key : keys) {
				Object v = row.get(key);
				if (v != null && v != JSONObject.NULL && !String.valueOf(v).isEmpty()) {
					return String.valueOf(v);
				}
			}
		}
		return "";
	}

	static int intOf(Object v) {
		if (v instanceof Number) {
			return ((Number) v).intValue();
		}
		try {
			return v == null ? 0 : Integer.parseInt(String.valueOf(v).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** The row's keys as a JSON object of strings, "" for a key it lacks. */
	static JSONObject pick(Map<String, Object> row, String... keys) throws JSONException {
		JSONObject o = new JSONObject();
		for (String key : keys) {
			o.put(key, text(row, key));
		}
		return o;
	}

	/** A row of key, value pairs. */
	static Map<String, Object> row(Object... pairs) {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		for (int i = 0; i < pairs.length; i += 2) {
			row.put((String) pairs[i], pairs[i + 1]);
		}
		return row;
	}

	/** A copy of the table's rows, safe to walk while others write. */
	static List<Map<String, Object>> rows(Backend b, String table) {
		Table t = b.table(table);
		synchronized (t) {
			return new ArrayList<Map<String, Object>>(t.rows);
		}
	}

	static List<Map<String, Object>> newestFirst(List<Map<String, Object>> rows) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>(rows);
		Collections.reverse(list);
		return list;
	}

	/**
	 * One page (pageIndex from 0, pageSize 20 unless sent) of the items under key; "pageSize" is
	 * the number of items on this page (the lists load more while it is a full page), countKey
	 * the number of all items.
	 */
	static JSONObject paged(String key, List<JSONObject> all, Request r, String countKey)
			throws JSONException {
		int size = r.getInt("pageSize", 20);
		size = size > 0 ? size : 20;
		int from = Math.min(all.size(), Math.max(0, r.getInt("pageIndex", 0)) * size);
		List<JSONObject> page = all.subList(from, Math.min(all.size(), from + size));
		return new JSONObject().put(key, new JSONArray(page)).put("pageSize", String.valueOf(page.size()))
				.put(countKey, String.valueOf(all.size()));
	}

	/** Decodes a value that the app URL-encoded once more than the transport does. */
	static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
			return s;
		}
	}

	/** The texts of a reference table joined by ";" as the template lists arrive. */
	static String joined(Backend b, String table, String key) {
		StringBuilder s = new StringBuilder();
		for (Map<String, Object> row : rows(b, table)) {
			s.append(text(row, key)).append(';');
		}
		return s.toString();
	}

	static Map<String, Object> memberByAccount(Backend b, String account) {
		return account.isEmpty() ? null : b.table("member").first("account", account);
	}

	static Map<String, Object> memberByMobile(Backend b, String mobile) {
		return mobile.isEmpty() ? null : b.table("member").first("mobile", mobile);
	}

	/** The member's chat id (its id when AccountApi gave none). */
	static String chatId(Map<String, Object> m) {
		return m == null ? "" : text(m, "chat_id", "chatId", "id");
	}

	/** The name a member shows to others. */
	static String name(Map<String, Object> m) {
		return text(m, "contact_name", "companyName", "account");
	}

	/** The member's portrait URL, "" when none. */
	static String portrait(Map<String, Object> m) {
		return text(m, "face");
	}

	/** The member's last reported place (member "currentAddress", else table "location"), "" when none. */
	static String lastAddress(Backend b, Map<String, Object> m) {
		String address = text(m, "currentAddress");
		if (address.isEmpty() && m != null) {
			for (Map<String, Object> l : rows(b, "location")) {
				if (text(m, "account").equals(text(l, "account"))) {
					address = text(l, "address");
				}
			}
		}
		return address;
	}
}
