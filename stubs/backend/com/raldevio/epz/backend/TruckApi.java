package com.raldevio.epz.backend;

import static com.raldevio.epz.backend.AccountApi.dec;
import static com.raldevio.epz.backend.AccountApi.like;
import static com.raldevio.epz.backend.AccountApi.name;
import static com.raldevio.epz.backend.AccountApi.now;
import static com.raldevio.epz.backend.AccountApi.row;
import static com.raldevio.epz.backend.AccountApi.str;
import static com.raldevio.epz.backend.GoodsApi.expired;
import static com.raldevio.epz.backend.GoodsApi.newest;

import com.raldevio.epz.backend.Backend.Request;
import com.raldevio.epz.backend.Backend.Table;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stub backend: trucks and lines. Answers truck sources of drivers and logistics companies (a
 * source pushed at once goes to the owners who allow pushes), lines, short transport (班车) offers
 * and the bills looking for them, the truck garage of an owner or logistics company, truck
 * pictures, members nearby, enquiries for a quote, express lines and orders, transport projects,
 * the live sources, and the waybills drivers start themselves (into OnroadApi's "onroad"). Tables:
 * "truck" (keys as Car.parse reads, plus uid), "line" (as Line.parse reads), "shortTransport",
 * "shortTransportBill", "tmsTruck" (garage, as TmsTruckList reads), "driverPush", "truckPicture",
 * "priceCompare", "expressOrder", "transProjectJoin", "addRequest".
 */
final class TruckApi {

	static void register(Backend b) {
		Table trucks = b.table("truck");

		// 车源
		b.on("truck_submit", r -> {
			Map<String, Object> m = b.member(r.getInt("loginUid", 0));
			return m == null ? Backend.result(0, "请先登录") : saveTruck(b, r, m, null, m.get("truck_no"), m.get("contact_name"),
					m.get("mobile"), m.get("truckType"), m.get("truckLength"), m.get("truckWeight"));
		});
		b.on("truck_modify", r -> {
			Map<String, Object> m = b.member(r.getInt("loginUid", 0));
			Map<String, Object> c = trucks.find(r.getInt("sourceId", 0));
			if (m == null) {
				return Backend.result(0, "请先登录");
			}
			return c == null || !c.get("uid").equals(m.get("id")) ? Backend.refuse("该车源不存在") : saveTruck(b, r, m, c,
					m.get("truck_no"), m.get("contact_name"), m.get("mobile"), m.get("truckType"), m.get("truckLength"), m.get("truckWeight"));
		});
		// 物流公司车源：i 为 3 新发布，2 修改 priceId 那条，1 修改同一车牌的那条
		b.on("submitLogisticsTruckSource", r -> {
			Map<String, Object> m = b.member(r.getInt("loginUid", 0));
			if (m == null) {
				return Backend.result(0, "请先登录");
			}
			String carNo = dec(r.get("number"));
			Map<String, Object> c = null;
			if (r.getInt("i", 3) == 2) {
				c = trucks.find(r.getInt("priceId", 0));
				if (c == null || !c.get("uid").equals(m.get("id"))) {
					return Backend.refuse("该车源不存在");
				}
			} else if (r.getInt("i", 3) == 1) {
				for (Map<String, Object> t : trucks.where("uid", m.get("id"))) {
					c = carNo.equals(t.get("carNo")) ? t : c;
				}
			}
			r.params.put("departure", dec(r.get("departure")));
			r.params.put("arrival", dec(r.get("arrival")));
			return saveTruck(b, r, m, c, carNo, dec(r.get("linkMan")), r.get("mobile"), dec(r.get("type")), r.get("length"), r.get("weight"));
		});
		b.on("truck_delete", r -> {
			Map<String, Object> c = trucks.find(r.getInt("carId", 0));
			if (c == null || !c.get("uid").equals(r.uid())) {
				return Backend.refuse("该车源不存在");
			}
			trucks.remove(r.getInt("carId", 0));
			b.table("driverPush").rows.removeIf(p -> p.get("carId").equals(c.get("id")));
			return Backend.ok("删除成功");
		});
		b.on("car", r -> {
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (Map<String, Object> c : newest(trucks.rows)) {
				if (!expired(c) && (r.get("address").isEmpty() || r.get("address").contains(str(c.get("departure"))))) {
					list.add(car(b, c, false));
				}
			}
			return carList(r, list);
		});
		b.on("search_truck_source", r -> {
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (Map<String, Object> c : newest(trucks.where("uid", r.getInt("loginUid", 0)))) {
				list.add(car(b, c, false));
			}
			return carList(r, list);
		});
		b.on("getPriceById", r -> {
			List<JSONObject> list = new ArrayList<JSONObject>();
			Map<String, Object> c = trucks.find(r.getInt("priceId", 0));
			if (c != null) {
				list.add(car(b, c, false));
			}
			return carList(r, list);
		});
		b.on("car_detail", r -> {
			Map<String, Object> c = trucks.find(r.getInt("carId", 0));
			if (c == null) {
				return Backend.refuse("该车源不存在");
			}
			if (!c.get("uid").equals(r.getInt("uid", 0))) {
				c.put("viewCount", (Integer) c.get("viewCount") + 1);
			}
			return car(b, c, true).toString();
		});
		b.on("searchDriverPush", r -> {
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (Map<String, Object> p : newest(b.table("driverPush").where("uid", r.getInt("uid", 0)))) {
				Map<String, Object> c = trucks.find((Integer) p.get("carId"));
				if (c != null) {
					list.add(car(b, c, false));
				}
			}
			return carList(r, list);
		});
		b.on("delete_push_driver", r -> {
			List<Integer> ids = AccountApi.ids(r.get("pushIdList"));
			int uid = r.getInt("uid", 0);
			return b.table("driverPush").rows.removeIf(p -> p.get("uid").equals(uid) && ids.contains(p.get("carId")))
					? Backend.ok("删除成功") : Backend.refuse("没有可删除的推送");
		});

		// 车辆图片（会员的车源图片）
		b.on("search_truck_source_pictures", r -> AccountApi.album(b.table("truckPicture").where("uid", r.getInt("memberId", 0))));
		b.on("upload_truck_source_picture", r -> {
			int uid = r.getInt("uid", 0);
			byte[] picture = r.files.get("picture");
			if (b.member(uid) == null) {
				return Backend.result(0, "请先登录");
			}
			if (picture == null || b.table("truckPicture").where("uid", uid).size() >= AccountApi.ALBUM_SLOTS) {
				return Backend.refuse(picture == null ? "请选择图片" : "最多上传" + AccountApi.ALBUM_SLOTS + "张图片");
			}
			String url = b.saveUpload(picture, "jpg");
			b.table("truckPicture").insert(row("uid", uid, "sUrl", url, "bUrl", url));
			return Backend.ok("上传成功");
		});
		// 把会员已上传的证件图片（如“车辆图片”）用作车源图片
		b.on("upload_truck_source_picture_change", r -> {
			int uid = r.getInt("uid", 0);
			Map<String, Object> f = b.table("certificateFile").find(r.getInt("fileId", 0));
			if (f == null || !f.get("uid").equals(uid)) {
				return Backend.refuse("图片不存在");
			}
			for (Map<String, Object> p : b.table("truckPicture").where("uid", uid)) {
				if (p.get("bUrl").equals(f.get("bUrl"))) {
					return Backend.ok("修改成功");
				}
			}
			if (b.table("truckPicture").where("uid", uid).size() >= AccountApi.ALBUM_SLOTS) {
				return Backend.refuse("最多上传" + AccountApi.ALBUM_SLOTS + "张图片");
			}
			b.table("truckPicture").insert(row("uid", uid, "sUrl", f.get("sUrl"), "bUrl", f.get("bUrl")));
			return Backend.ok("修改成功");
		});
		b.on("delete_truck_source_picture", r -> {
			Map<String, Object> p = b.table("truckPicture").find(r.getInt("cfcid", 0));
			if (p == null || !p.get("uid").equals(r.uid())) {
				return Backend.refuse("图片不存在");
			}
			b.table("truckPicture").remove(r.getInt("cfcid", 0));
			return Backend.ok("删除成功");
		});

		// 专线
		b.on("line_submit", r -> {
			Map<String, Object> m = b.member(r.getInt("loginUid", 0));
			Map<String, Object> l = r.getInt("lineId", 0) == 0 ? null : b.table("line").find(r.getInt("lineId", 0));
			if (m == null) {
				return Backend.result(0, "请先登录");
			}
			if (r.getInt("lineId", 0) != 0 && (l == null || !l.get("uid").equals(m.get("id")))) {
				return Backend.refuse("该专线不存在");
			}
			String refused = check(r, m, l);
			if (refused != null) {
				return refused;
			}
			if (l == null) {
				l = b.table("line").insert(row("uid", m.get("id"), "publishManId", String.valueOf(m.get("id")),
						"author", name(m), "companyName", str(m.get("companyName")), "linkMan", name(m),
						"mobilePhone", m.get("mobile"), "senderChatId", m.get("chat_id"), "transType", "零担专线", "isExpress", "0",
						"deliveryDeadline", "", "departureTime", "", "deliveryCosts", "", "sendCosts", ""));
				l.put("url", "http://www.freightapp.example/line/" + l.get("id") + ".html");
			}
			for (String key : new String[] { "departure", "arrival", "heavyGoodsPrice", "lightGoodsPrice", "lowestPrice",
					"frequence", "frequenceValue", "age", "ageUnit" }) {
				l.put(key, r.get(key).trim());
			}
			l.put("title", l.get("departure") + "—" + l.get("arrival") + "专线");
			l.put("limit", r.get("limitday").trim());
			l.put("transTime", r.get("limitday").trim() + "小时");
			l.put("pubDate", now());
			l.put("endDate", until(r));
			return Backend.ok(String.valueOf(l.get("id")));
		});
		b.on("line_detail", r -> {
			Map<String, Object> l = b.table("line").find(r.getInt("lineId", 0));
			return l == null ? Backend.refuse("该专线不存在") : Backend.json(l).put("id", String.valueOf(l.get("id"))).toString();
		});
		b.on("express_line", r -> {
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (Map<String, Object> l : b.table("expressLine").rows) {
				list.add(Backend.json(l).put("id", String.valueOf(l.get("id"))));
			}
			return AccountApi.page(r, list, "linelist", "lineCount").toString();
		});
		b.on("express_order_submit", r -> {
			Map<String, Object> l = b.table("expressLine").find(r.getInt("lineId", 0));
			if (b.member(r.getInt("memberId", 0)) == null) {
				return Backend.result(0, "请先登录");
			}
			if (l == null || r.get("contact").trim().isEmpty() || !r.get("mobile").matches("1\\d{10}")) {
				return Backend.refuse(l == null ? "该快递线路不存在" : "请填写联系人和正确的手机号码");
			}
			b.table("expressOrder").insert(row("uid", r.getInt("memberId", 0), "lineId", l.get("id"), "contact", r.get("contact").trim(),
					"mobile", r.get("mobile"), "time", now()));
			return Backend.ok("下单成功，快递公司将尽快与您联系");
		});

		// 班车
		b.on("short_transport_submit", r -> {
			Map<String, Object> m = b.member(r.getInt("loginUid", 0));
			Table table = b.table("shortTransport");
			Map<String, Object> s = r.getInt("shortTransportId", 0) == 0 ? null : table.find(r.getInt("shortTransportId", 0));
			if (m == null) {
				return Backend.result(0, "请先登录");
			}
			if (r.getInt("shortTransportId", 0) != 0 && (s == null || !s.get("uid").equals(m.get("id")))) {
				return Backend.refuse("该班车信息不存在");
			}
			if (r.get("truckNo").trim().isEmpty()) {
				return Backend.refuse("请填写车牌号");
			}
			if (s == null) {
				s = table.insert(row("uid", m.get("id")));
			}
			for (String key : new String[] { "truckNo", "truckLength", "truckType", "remark", "contactName", "contactMobile" }) {
				s.put(key, r.get(key).trim());
			}
			s.put("truckWeight", AccountApi.number(r.get("truckWeight")) == null ? "0" : r.get("truckWeight").trim());
			s.put("beginPrice", AccountApi.number(r.get("beginPrice")) == null ? "0" : r.get("beginPrice").trim());
			s.put("publishDate", now());
			return Backend.ok(String.valueOf(s.get("id")));
		});
		b.on("search_short_transport", r -> {
			List<Map<String, Object>> rows = newest(b.table("shortTransport").rows);
			String lat = r.get("latitude"), lng = r.get("longitudel");
			Collections.sort(rows, Comparator.comparing((Map<String, Object> s) -> {
				Map<String, Object> m = b.member((Integer) s.get("uid"));
				double d = m == null ? -1 : AccountApi.distance(lat, lng, m.get("latitude"), m.get("longitude"));
				return d < 0 ? Double.MAX_VALUE : d;
			}));
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (Map<String, Object> s : rows) {
				Map<String, Object> m = b.member((Integer) s.get("uid"));
				double d = m == null ? -1 : AccountApi.distance(lat, lng, m.get("latitude"), m.get("longitude"));
				list.add(Backend.json(s).put("id", String.valueOf(s.get("id"))).put("isRealnameAuto", AccountApi.realname(b, m))
						.put("distance", d < 0 ? "" : String.format("%.1f公里", d)).put("currentAddress", m == null ? "" : str(m.get("currentAddress")))
						.put("chatId", m == null ? "" : str(m.get("chat_id")))
						.put("isTeam", m != null && AccountApi.LOGISTICS.equals(m.get("mem_type")) ? "1" : "0"));
			}
			return AccountApi.page(r, list, "shorttransportlist", "count").toString();
		});
		// 货主发布找班车的货，推给发布过班车的司机
		b.on("shorttransportbill", r -> {
			Map<String, Object> m = b.member(r.getInt("uid", 0));
			if (m == null) {
				return Backend.result(0, "请先登录");
			}
			if (r.get("departure").trim().isEmpty() || r.get("arrival").trim().isEmpty() || AccountApi.number(r.get("amount")) == null) {
				return Backend.refuse("请填写出发地、目的地和总吨数");
			}
			// 发货单不带联系人时（叫车界面不填），联系人即发布的会员；立即叫车没有班车日期，一天内有效
			String bookDate = given(r, "bookDate");
			Map<String, Object> s = b.table("shortTransportBill").insert(row("uid", m.get("id"), "city", given(r, "city"),
					"departure", r.get("departure").trim(), "arrival", r.get("arrival").trim(), "goodsInfo", r.get("goodsInfo").trim(),
					"amount", r.get("amount").trim(), "contactName", given(r, "contactName").isEmpty() ? name(m) : given(r, "contactName"),
					"contactMobile", given(r, "contactMobile").isEmpty() ? m.get("mobile") : given(r, "contactMobile"),
					"remark", given(r, "remark"), "bookDate", bookDate, "isBook", r.get("isBook"), "publishDate", now(),
					"endDate", bookDate.isEmpty() ? AccountApi.date(System.currentTimeMillis() + 86400000L) : bookDate,
					"senderChatId", m.get("chat_id")));
			Set<Object> drivers = new HashSet<Object>();
			for (Map<String, Object> t : b.table("shortTransport").rows) {
				if (!t.get("uid").equals(m.get("id")) && drivers.add(t.get("uid"))) {
					b.table("goodsPush").insert(row("uid", t.get("uid"), "pushGoodsId", s.get("id"), "pushType", GoodsApi.PUSH_BILL,
							"isRead", "0", "matchedDegree", 0, "pushDate", now()));
				}
			}
			return Backend.ok(String.valueOf(s.get("id")));
		});
		b.on("short_transport_bill_detail", r -> {
			Map<String, Object> s = b.table("shortTransportBill").find(r.getInt("billId", 0));
			for (Map<String, Object> p : b.table("goodsPush").where("uid", r.getInt("uid", 0))) {
				if (GoodsApi.PUSH_BILL.equals(p.get("pushType")) && p.get("pushGoodsId").equals(r.getInt("billId", 0))) {
					p.put("isRead", "1");
				}
			}
			if (s == null) { // 不存在的单答 id 为 0 的空单，详情界面据此提示没有找到相关数据
				JSONObject none = new JSONObject().put("id", "0").put("amount", 0);
				for (String key : new String[] { "departure", "arrival", "goodsInfo", "publishDate", "contactName",
						"contactMobile", "remark", "endDate", "senderChatId" }) {
					none.put(key, "");
				}
				return none.toString();
			}
			return Backend.json(s).put("id", String.valueOf(s.get("id"))).toString();
		});

		// 车库
		b.on("submitNewTruck", r -> {
			int uid = r.getInt("uid", 0);
			Table garage = b.table("tmsTruck");
			Map<String, Object> t = r.getInt("truckId", 0) == 0 ? null : garage.find(r.getInt("truckId", 0));
			String truckNo = dec(r.get("truckNo")).trim();
			if (b.member(uid) == null) {
				return Backend.result(0, "请先登录");
			}
			if (r.getInt("truckId", 0) != 0 && (t == null || !t.get("uid").equals(uid))) {
				return Backend.refuse("该车辆不存在");
			}
			if (truckNo.isEmpty() || !r.get("truckMobile").matches("1\\d{10}")) {
				return Backend.refuse("请填写车牌号和正确的手机号码");
			}
			for (Map<String, Object> o : garage.where("uid", uid)) {
				if (o != t && truckNo.equals(o.get("truckNo"))) {
					return Backend.refuse("该车辆已在车库中");
				}
			}
			if (t == null) {
				t = garage.insert(row("uid", uid, "publishDate", now(), "locationSource", 1));
			}
			t.put("truckNo", truckNo);
			t.put("linkman", dec(r.get("truckDriver")).trim());
			t.put("mobilePhone", r.get("truckMobile"));
			t.put("truckTypeName", dec(r.get("truckType")).trim());
			t.put("truckLength", r.get("truckLength").trim());
			t.put("weight", r.get("truckWeight").trim());
			t.put("goodsTypeName", dec(r.get("truckKind")).trim());
			Map<String, Object> d = b.table("member").first("mobile", r.get("truckMobile"));
			t.put("memberId", d == null ? 0 : d.get("id"));
			return Backend.ok(String.valueOf(t.get("id")));
		});
		b.on("search_owner_truck", r -> {
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (Map<String, Object> t : newest(b.table("tmsTruck").where("uid", r.getInt("uid", 0)))) {
				if (like(t.get("truckTypeName"), r.get("truckType")) && like(t.get("truckNo"), r.get("truckNo"))
						&& like(t.get("goodsTypeName"), r.get("type")) && like(t.get("linkman"), r.get("driver"))
						&& like(t.get("truckLength"), r.get("truckLength")) && AccountApi.atLeast(t.get("weight"), r.get("weight"))) {
					list.add(tmsTruck(b, t));
				}
			}
			return AccountApi.page(r, list, "tmsTruckList", "truckCount").toString();
		});
		b.on("delete_tms_truck", r -> {
			Map<String, Object> t = b.table("tmsTruck").find(r.getInt("truckId", 0));
			if (t == null || !t.get("uid").equals(r.getInt("uid", 0))) {
				return Backend.refuse("该车辆不存在");
			}
			b.table("tmsTruck").remove(r.getInt("truckId", 0));
			return Backend.ok("删除成功");
		});
		b.on("request_add", r -> {
			Map<String, Object> t = b.table("tmsTruck").find(r.getInt("truckId", 0));
			if (t == null || !t.get("uid").equals(r.getInt("uid", 0))) {
				return Backend.refuse("该车辆不存在");
			}
			Map<String, Object> d = b.table("member").first("mobile", t.get("mobilePhone"));
			if (d == null) {
				return Backend.refuse("该司机尚未注册");
			}
			t.put("memberId", d.get("id"));
			b.table("addRequest").insert(row("requester", t.get("uid"), "accepter", d.get("id"), "truckId", t.get("id"), "time", now()));
			return Backend.ok("请求已发送");
		});

		// 附近的车
		b.on("nearbylist", r -> {
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (Map<String, Object> m : nearby(b, r, "")) {
				list.add(nearBy(b, r, m).put("address", m.get("currentAddress")).put("userportrait", m.get("face"))
						.put("truckType", m.get("truckType")).put("trucklength", m.get("truckLength")).put("memberId", m.get("uid")));
			}
			return AccountApi.page(r, list, "nearByList", "NearByCount").toString();
		});
		b.on("nearby", r -> {
			JSONArray list = new JSONArray();
			for (Map<String, Object> m : nearby(b, r, dec(r.get("myAddress")))) {
				list.put(nearBy(b, r, m));
			}
			return new JSONObject().put("nearByList", list).toString();
		});

		// 询价
		b.on("getenquirydetail", r -> {
			Map<String, Object> p = b.table("priceCompare").find(r.getInt("compareid", 0));
			return p == null ? Backend.refuse("询价信息不存在") : Backend.json(p).put("id", String.valueOf(p.get("id"))).toString();
		});
		b.on("submitPriceCompare", r -> {
			Map<String, Object> p = b.table("priceCompare").find(r.getInt("compareid", 0));
			if (p == null || !p.get("uid").equals(r.getInt("uid", 0))) {
				return Backend.refuse("询价信息不存在");
			}
			if (r.getInt("state", 0) < 1 || r.getInt("state", 0) > 3) {
				return Backend.refuse("处理类型不正确");
			}
			p.put("state", r.getInt("state", 0));
			p.put("replyPrice", given(r, "price"));
			return Backend.ok("提交已处理");
		});

		// 司机自己发起的运单：记入 OnroadApi 的 "onroad"（billType "2"），照片作为第一条动态
		b.on("customer_trans_submit", r -> {
			Map<String, Object> m = b.member(r.getInt("uid", 0));
			if (m == null) {
				return Backend.result(0, "请先登录");
			}
			if (r.get("departure").trim().isEmpty() || r.get("arrival").trim().isEmpty()) {
				return Backend.refuse("请填写出发地和目的地");
			}
			for (Map<String, Object> o : b.table("onroad").where("transNo", r.get("transNo").trim())) {
				if (!r.get("transNo").trim().isEmpty() && m.get("id").equals(o.get("uid"))) {
					return Backend.refuse("该运单号已存在");
				}
			}
			String time = now(), address = dec(r.get("address"));
			// 运单号取界面上的（默认 DYPZ-K + 时间）；为空时平台按 DYPZ-K + 时间 + 序号编号，也作为发车批次号显示
			String transNo = r.get("transNo").trim().isEmpty()
					? "DYPZ-K" + time.replaceAll("\\D", "").substring(2) + (b.table("onroad").rows.size() + 1) : r.get("transNo").trim();
			Map<String, Object> bill = b.table("onroad").insert(row("sendLot", transNo, "transNo", transNo,
					"departure", r.get("departure").trim(), "departureDate", time.substring(0, 10), "destination", r.get("arrival").trim(),
					"transferStation", "", "contact", r.get("contact").trim(), "contactPhone", r.get("mobile").trim(),
					"consignee", r.get("consignee").trim(), "consigneePhone", r.get("consigneeMobile").trim(),
					"address", r.get("consigneeAddress").trim(), "goodsName", r.get("goodsDesc").trim(), "quantity", "", "weight", "",
					"volume", "", "price", r.get("price").trim(), "billType", "2", "billStatus", OnroadApi.ON_ROAD, "location", address,
					"create", time, "overdue", "0", "companyName", str(m.get("companyName")), "uid", m.get("id"), "driverMobile", m.get("mobile")));
			Map<String, Object> track = b.table("onroadTrack").insert(row("onroadId", bill.get("id"), "address", address,
					"create", time, "trackdate", time.substring(0, 16), "trackstate", "发起运单", "url", "", "larurl", "",
					"longitudel", r.get("longitude"), "latitude", r.get("latitude"), "account", m.get("account")));
			byte[] picture = r.files.get("picture");
			if ("1".equals(r.get("fileExist")) && picture != null && picture.length > 0) {
				String url = b.saveUpload(picture, "jpg");
				b.table("onroadTrackImg").insert(row("trackId", track.get("id"), "sUrl", url, "bUrl", url));
				track.put("url", url);
				track.put("larurl", url);
			}
			return Backend.ok("提交成功");
		});

		// 运输项目
		b.on("trans_project", r -> {
			Map<String, Object> m = b.member(r.getInt("uid", 0));
			Table joins = b.table("transProjectJoin");
			Set<Object> drivers = new HashSet<Object>();
			for (Map<String, Object> j : joins.rows) {
				drivers.add(j.get("uid"));
			}
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (Map<String, Object> p : b.table("transProject").rows) {
				boolean joined = false;
				for (Map<String, Object> j : joins.where("pid", p.get("id"))) {
					joined |= m != null && j.get("uid").equals(m.get("id"));
				}
				list.add(Backend.json(p).put("id", String.valueOf(p.get("id"))).put("joinState", String.valueOf(joined)));
			}
			return AccountApi.page(r, list, "transProjectList", "transProjectCount")
					.put("authentication", "1".equals(AccountApi.realname(b, m)) ? "已认证" : "未认证")
					.put("projectAllUrl", str(b.table("setting").rows.get(0).get("projectAllUrl")))
					.put("joinDriverCount", String.valueOf(joins.rows.size())).put("getDriverCount", String.valueOf(drivers.size())).toString();
		});
		b.on("trans_project_join", r -> {
			Map<String, Object> m = b.member(r.getInt("uid", 0));
			Map<String, Object> p = b.table("transProject").find(r.getInt("pid", 0));
			if (m == null) {
				return Backend.result(0, "请先登录");
			}
			if (p == null) {
				return Backend.refuse("该运输项目不存在");
			}
			if (!"1".equals(AccountApi.realname(b, m))) {
				return Backend.refuse("请先完善认证信息");
			}
			for (Map<String, Object> j : b.table("transProjectJoin").where("pid", p.get("id"))) {
				if (j.get("uid").equals(m.get("id"))) {
					return Backend.refuse("您已加入该项目");
				}
			}
			b.table("transProjectJoin").insert(row("pid", p.get("id"), "uid", m.get("id"), "time", now()));
			return Backend.ok("加入成功");
		});

		// 实时货源
		b.on("searchLiveActionSource", r -> {
			boolean goods = "goodssource".equalsIgnoreCase(r.get("catalog"));
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (Map<String, Object> s : newest(b.table(goods ? "goods" : "truck").rows)) {
				// 实景：只列出发布者上传过车辆图片的信息（界面按图片加载每一条）
				if (!expired(s) && like(s.get(goods ? "departrue" : "departure"), r.get("startContent")) && like(s.get("arrival"), r.get("endContent"))
						&& !b.table("truckPicture").where("uid", s.get("uid")).isEmpty()) {
					list.add(live(b, goods ? "goodssource" : "carsource", s));
				}
			}
			return AccountApi.page(r, list, "searchlist", "count").toString();
		});
		b.on("searchLiveActionSourceDetail", r -> {
			Map<String, Object> m = b.member(r.getInt("uid", 0));
			if (m == null) {
				return Backend.refuse("会员不存在");
			}
			List<JSONObject> list = new ArrayList<JSONObject>();
			String[][] kinds = { { "goods", "goodssource", "1" }, { "truck", "carsource", "2" }, { "line", "linesource", "3" } };
			for (String[] kind : kinds) {
				for (Map<String, Object> s : newest(b.table(kind[0]).where("uid", m.get("id")))) {
					if (!expired(s)) {
						list.add(live(b, kind[1], s).put("sourceType", kind[2]).put("transDays", str(s.get("limit")))
								.put("memType", m.get("mem_type")));
					}
				}
			}
			JSONArray pictures = new JSONArray();
			for (Map<String, Object> p : b.table("truckPicture").where("uid", m.get("id"))) {
				pictures.put(new JSONObject().put("id", String.valueOf(p.get("id"))).put("name", "车辆图片").put("sUrl", p.get("sUrl")).put("bUrl", p.get("bUrl")));
			}
			return AccountApi.page(r, list, "searchlist", "count").put("picList", pictures).put("chatId", m.get("chat_id"))
					.put("chatName", name(m)).put("contactMobile", m.get("mobile")).put("signinStr", signinMood(b, m))
					.put("memType", m.get("mem_type")).put("isRealnameAuto", AccountApi.realname(b, m)).put("authorImg", m.get("face"))
					.put("author", name(m)).put("truckNo", m.get("truck_no")).put("truckType", m.get("truckType"))
					.put("truckLength", m.get("truckLength")).put("truckWeight", m.get("truckWeight")).toString();
		});
	}

	/**
	 * Publishes (c null) or changes a truck source with the truck given; a paid refresh costs its
	 * coins; a source pushed at once goes to the owners who allow pushes. Answers its id.
	 */
	private static String saveTruck(Backend b, Request r, Map<String, Object> m, Map<String, Object> c, Object carNo,
			Object linkman, Object mobile, Object type, Object length, Object weight) throws JSONException {
		String refused = check(r, m, c);
		if (refused != null) {
			return refused;
		}
		if (c == null) {
			c = b.table("truck").insert(row("uid", m.get("id"), "publishmanid", String.valueOf(m.get("id")),
					"senderChatId", m.get("chat_id"), "goodsTypeName", "", "status", "", "viewCount", 0));
			c.put("url", "http://www.freightapp.example/truck/" + c.get("id") + ".html");
		}
		for (String key : new String[] { "departure", "arrival", "price", "frequence", "frequenceValue", "age", "ageUnit" }) {
			c.put(key, r.get(key).trim());
		}
		Object[] truck = { "carNo", carNo, "linkman", linkman, "mobilePhone", mobile, "carTypeName", type, "carLength", length, "weight", weight };
		for (int i = 0; i < truck.length; i += 2) {
			c.put((String) truck[i], str(truck[i + 1]).trim());
		}
		c.put("limit", r.get("limitday").trim());
		c.put("publishDate", now());
		c.put("endDate", until(r));
		if (Boolean.parseBoolean(r.get("isPushNow"))) {
			for (Map<String, Object> o : b.table("member").rows) {
				if ((AccountApi.OWNER.equals(o.get("mem_type")) || AccountApi.OWNER_COMPANY.equals(o.get("mem_type")))
						&& "true".equals(o.get("allowPush"))) {
					b.table("driverPush").insert(row("uid", o.get("id"), "carId", c.get("id"), "pushDate", now()));
				}
			}
		}
		return Backend.ok(String.valueOf(c.get("id")));
	}

	/** Checks a truck source or line form and charges the coins of a paid refresh; null when fine. */
	private static String check(Request r, Map<String, Object> m, Map<String, Object> old) throws JSONException {
		if (r.get("departure").trim().isEmpty() || r.get("arrival").trim().isEmpty()) {
			return Backend.refuse("请填写出发地和目的地");
		}
		if (AccountApi.number(r.get("age")) == null) {
			return Backend.refuse("请填写正确的有效期");
		}
		int cost = AccountApi.number(r.get("frequenceValue")) == null ? 0 : AccountApi.number(r.get("frequenceValue")).intValue();
		if (old != null && r.get("frequenceValue").trim().equals(old.get("frequenceValue"))) {
			cost = 0;
		}
		synchronized (m) {
			if (AccountApi.intOf(m.get("coins")) < cost) {
				return Backend.refuse("配载币不足，请选择其他刷新时间");
			}
			m.put("coins", AccountApi.intOf(m.get("coins")) - cost);
		}
		return null;
	}

	/** A form field as given, trimmed; "" for one the app left unset (it sends null as "null"). */
	private static String given(Request r, String key) {
		String v = r.get(key).trim();
		return "null".equals(v) ? "" : v;
	}

	/** The end of the validity period the form gives (age in d days or h hours). */
	private static String until(Request r) {
		long hours = AccountApi.number(r.get("age")).longValue() * ("d".equalsIgnoreCase(r.get("ageUnit")) ? 24 : 1);
		return AccountApi.date(System.currentTimeMillis() + hours * 3600000L);
	}

	private static String carList(Request r, List<JSONObject> list) throws JSONException {
		return AccountApi.page(r, list, "carlist", "carCount").put("catalog", r.get("catalog").isEmpty() ? "0" : r.get("catalog")).toString();
	}

	/** A truck source as Car.parse and CarList.parse read it; with the truck pictures for the detail. */
	static JSONObject car(Backend b, Map<String, Object> c, boolean withPictures) throws JSONException {
		Map<String, Object> m = b.member((Integer) c.get("uid"));
		JSONObject o = Backend.json(c).put("id", String.valueOf(c.get("id"))).put("status", expired(c) ? "已过期" : "")
				.put("isRealnameAuto", AccountApi.realname(b, m)).put("viewCount", String.valueOf(c.get("viewCount")));
		if (m != null && !str(m.get("currentAddress")).isEmpty()) {
			o.put("currentAddress", m.get("currentAddress"));
		}
		return withPictures ? o.put("pictures", AccountApi.pictures(b.table("truckPicture").where("uid", c.get("uid")))) : o;
	}

	/**
	 * A garage truck as TmsTruckList reads it: where its driver (the member with its mobile) is,
	 * whether he has a load on the road, and how the owner's location request stands (0 none, 1
	 * waiting, 2 accepted, 3 refused; table "locationRequest" of OnroadApi).
	 */
	static JSONObject tmsTruck(Backend b, Map<String, Object> t) throws JSONException {
		Map<String, Object> d = b.table("member").first("mobile", t.get("mobilePhone"));
		int status = 0;
		for (Map<String, Object> q : b.table("locationRequest").where("requester", t.get("uid"))) {
			if (d != null && d.get("id").equals(q.get("accepter"))) {
				status = AccountApi.number(str(q.get("requestStatus"))).intValue() + 1;
			}
		}
		return Backend.json(t).put("id", String.valueOf(t.get("id"))).put("memberId", d == null ? "0" : String.valueOf(d.get("id")))
				.put("onroadLoad", d != null && AccountApi.hasLoad(b, d) ? "1" : "0").put("locationStatus", String.valueOf(status))
				.put("locationSource", "1").put("currentAddress", d == null ? "" : str(d.get("currentAddress")))
				.put("latitude", d == null ? "" : str(d.get("latitude"))).put("longitude", d == null ? "" : str(d.get("longitude")))
				.put("currentTime", d == null ? "" : str(d.get("locationTime"))).put("chatId", d == null ? "" : str(d.get("chat_id")))
				.put("chatName", d == null ? str(t.get("linkman")) : name(d));
	}

	/** Drivers with a known place, other than the asker, nearest first; only those at the address when one is given. */
	private static List<Map<String, Object>> nearby(Backend b, Request r, String address) {
		Map<String, Object> me = b.member(r.getInt("uid", r.uid()));
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> m : b.table("member").where("mem_type", AccountApi.DRIVER)) {
			if (m != me && !str(m.get("latitude")).isEmpty() && (address.isEmpty() || str(m.get("currentAddress")).contains(address))) {
				list.add(m);
			}
		}
		Collections.sort(list, Comparator.comparing((Map<String, Object> m) -> distance(r, me, m)));
		return list;
	}

	private static double distance(Request r, Map<String, Object> me, Map<String, Object> m) {
		boolean mine = me != null && !str(me.get("latitude")).isEmpty();
		double d = AccountApi.distance(mine ? me.get("latitude") : r.get("latitude"), mine ? me.get("longitude") : r.get("longitude"),
				m.get("latitude"), m.get("longitude"));
		return d < 0 ? Double.MAX_VALUE : d;
	}

	/** A member nearby as NearByList reads it; the distance in metres, as ListViewNearByAdapter shows it. */
	private static JSONObject nearBy(Backend b, Request r, Map<String, Object> m) throws JSONException {
		double d = distance(r, b.member(r.getInt("uid", r.uid())), m);
		return new JSONObject().put("chatId", m.get("chat_id")).put("chatName", name(m)).put("latitude", m.get("latitude"))
				.put("longitude", m.get("longitude")).put("carNo", m.get("truck_no"))
				.put("distance", d == Double.MAX_VALUE ? "" : String.valueOf(Math.round(d * 1000)));
	}

	/** The member's last sign-in mood (table "signin" of ActivityApi), "" when none. */
	private static String signinMood(Backend b, Map<String, Object> m) {
		String mood = "";
		for (Map<String, Object> s : b.table("signin").where("uid", m.get("id"))) {
			mood = str(s.get("mood"));
		}
		return mood;
	}

	/** A source as LiveActionTruckSourceList reads it: the search row plus its publisher. */
	private static JSONObject live(Backend b, String catalog, Map<String, Object> s) throws JSONException {
		Map<String, Object> m = b.member((Integer) s.get("uid"));
		List<Map<String, Object>> pictures = b.table("truckPicture").where("uid", s.get("uid"));
		return GoodsApi.searchRow(b, catalog, s).put("publishMemId", String.valueOf(s.get("uid")))
				.put("sUrl", pictures.isEmpty() ? "" : pictures.get(0).get("sUrl")).put("bUrl", pictures.isEmpty() ? "" : pictures.get(0).get("bUrl"))
				.put("chatId", m == null ? "" : str(m.get("chat_id"))).put("chatName", name(m))
				.put("contactMobile", m == null ? "" : str(m.get("mobile")));
	}
}
