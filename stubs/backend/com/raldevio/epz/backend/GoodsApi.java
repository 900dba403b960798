package com.raldevio.epz.backend;

import static com.raldevio.epz.backend.AccountApi.name;
import static com.raldevio.epz.backend.AccountApi.now;
import static com.raldevio.epz.backend.AccountApi.row;
import static com.raldevio.epz.backend.AccountApi.str;

import com.raldevio.epz.backend.Backend.Request;
import com.raldevio.epz.backend.Backend.Table;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stub backend: goods sources. Answers publishing goods (each new goods is pushed to the drivers
 * who allow pushes, and offered for a quote to the logistics companies serving its route), goods
 * lists and details, the goods pushes of a driver, my goods with their pictures, the search of
 * goods, cars and lines with the search-dialog conditions, my published sources, and favorites.
 * Goods live in table "goods" (keys as Goods.parse reads, plus uid), pushes in "goodsPush".
 */
final class GoodsApi {

	/** Days a goods source stays valid. */
	static final int GOODS_DAYS = 7;

	static final String PUSH_GOODS = "10117-10";
	static final String PUSH_BILL = "10117-80";

	static void register(Backend b) {
		Table goods = b.table("goods");

		b.on("goods_submit", r -> submit(b, r, r.getInt("loginUid", 0), 0));
		b.on("owner_goods_submit", r -> submit(b, r, r.getInt("loginUid", 0), r.getInt("goodsId", 0)));

		b.on("goods", r -> {
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (Map<String, Object> g : newest(goods.rows)) {
				if (!expired(g) && (r.getInt("catalog", 1) != 2 || r.get("address").contains(str(g.get("departrue"))))) {
					list.add(goods(b, g, false));
				}
			}
			return AccountApi.page(r, list, "goodslist", "goodsCount").put("catalog", r.get("catalog")).toString();
		});
		b.on("goods_detail", r -> {
			Map<String, Object> g = goods.find(r.getInt("goodsId", 0));
			return g == null ? Backend.refuse("该货源不存在") : goods(b, g, true).toString();
		});
		b.on("goods_push_detail", r -> {
			Map<String, Object> g = goods.find(r.getInt("goodsId", 0));
			for (Map<String, Object> p : b.table("goodsPush").where("uid", r.getInt("uid", 0))) {
				if (PUSH_GOODS.equals(p.get("pushType")) && p.get("pushGoodsId").equals(r.getInt("goodsId", 0))) {
					p.put("isRead", "1");
				}
			}
			return g == null ? Backend.refuse("该货源不存在") : goods(b, g, true).toString();
		});
		b.on("my_owner_goods_detail", r -> {
			Map<String, Object> g = goods.find(r.getInt("goodsId", 0));
			return g == null || !g.get("uid").equals(r.uid()) ? Backend.refuse("该货源不存在") : goods(b, g, false).toString();
		});
		b.on("search_my_owner_source", r -> {
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (Map<String, Object> g : newest(goods.where("uid", r.getInt("loginUid", 0)))) {
				list.add(goods(b, g, false));
			}
			return AccountApi.page(r, list, "goodslist", "goodsCount").put("catalog", "0").toString();
		});
		b.on("owner_goods_delete", r -> {
			Map<String, Object> g = goods.find(r.getInt("goodsId", 0));
			if (g == null || !g.get("uid").equals(r.uid())) {
				return Backend.refuse("该货源不存在");
			}
			goods.remove((Integer) g.get("id"));
			b.table("goodsPush").rows.removeIf(p -> PUSH_GOODS.equals(p.get("pushType")) && p.get("pushGoodsId").equals(g.get("id")));
			b.table("goodsPicture").rows.removeIf(p -> p.get("goodsId").equals(g.get("id")));
			return Backend.ok("删除成功");
		});

		// 推货：司机收到的货源与班车需求
		b.on("searchGoodsPush_OrderBy_New", r -> {
			List<Map<String, Object>> pushes = newest(b.table("goodsPush").where("uid", r.getInt("uid", 0)));
			String order = r.get("orderByStr");
			if ("MATCHED_DEGREE".equals(order)) {
				Collections.sort(pushes, Comparator.comparing((Map<String, Object> p) -> -(Integer) p.get("matchedDegree")));
			} else if ("DEPARTURE".equals(order) || "ARRIVAL".equals(order)) {
				String key = "DEPARTURE".equals(order) ? "departrue" : "arrival";
				Collections.sort(pushes, Comparator.comparing((Map<String, Object> p) -> str(pushed(b, p).get(key))));
			}
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (Map<String, Object> p : pushes) {
				list.add(Backend.json(pushed(b, p)).put("id", String.valueOf(p.get("id"))).put("isRead", p.get("isRead"))
						.put("isRecommend", (Integer) p.get("matchedDegree") >= 2 ? "1" : "0").put("pushType", p.get("pushType"))
						.put("pushGoodsId", String.valueOf(p.get("pushGoodsId"))));
			}
			return AccountApi.page(r, list, "goodslist", "goodsCount").put("catalog", "0").toString();
		});
		b.on("goods_push_new_count", r -> {
			int n = 0;
			for (Map<String, Object> p : b.table("goodsPush").where("uid", r.getInt("uid", 0))) {
				n += "0".equals(p.get("isRead")) ? 1 : 0;
			}
			return Backend.ok(String.valueOf(n));
		});
		b.on("delete_push_goods_new", r -> {
			List<Integer> ids = AccountApi.ids(r.get("pushIdList"));
			int uid = r.getInt("uid", 0);
			return b.table("goodsPush").rows.removeIf(p -> p.get("uid").equals(uid) && ids.contains(p.get("id")))
					? Backend.ok("删除成功") : Backend.refuse("没有可删除的推送");
		});

		// 货源图片
		b.on("search_owner_goods_pictures", r -> AccountApi.album(b.table("goodsPicture").where("goodsId", r.getInt("goodsId", 0))));
		b.on("upload_owner_goods_picture", r -> {
			Map<String, Object> g = goods.find(r.getInt("goodsId", 0));
			byte[] picture = r.files.get("picture");
			if (g == null || !g.get("uid").equals(r.getInt("uid", 0))) {
				return Backend.refuse("该货源不存在");
			}
			if (picture == null || b.table("goodsPicture").where("goodsId", g.get("id")).size() >= AccountApi.ALBUM_SLOTS) {
				return Backend.refuse(picture == null ? "请选择图片" : "最多上传" + AccountApi.ALBUM_SLOTS + "张图片");
			}
			String url = b.saveUpload(picture, "jpg");
			b.table("goodsPicture").insert(row("goodsId", g.get("id"), "uid", g.get("uid"), "sUrl", url, "bUrl", url));
			return Backend.ok("上传成功");
		});
		b.on("upload_owner_goods_picture_change", r -> {
			Map<String, Object> p = b.table("goodsPicture").find(r.getInt("fileId", 0));
			Map<String, Object> g = goods.find(r.getInt("goodsId", 0));
			if (p == null || g == null || !p.get("uid").equals(r.getInt("uid", 0)) || !g.get("uid").equals(p.get("uid"))) {
				return Backend.refuse("图片不存在");
			}
			p.put("goodsId", g.get("id"));
			return Backend.ok("修改成功");
		});
		b.on("delete_owner_goods_picture", r -> {
			Map<String, Object> p = b.table("goodsPicture").find(r.getInt("cfcid", 0));
			if (p == null || !p.get("uid").equals(r.uid())) {
				return Backend.refuse("图片不存在");
			}
			b.table("goodsPicture").remove(r.getInt("cfcid", 0));
			return Backend.ok("删除成功");
		});

		// 查货、查车、查专线
		b.on("search_new", r -> {
			String catalog = r.get("catalog");
			List<JSONObject> list = new ArrayList<JSONObject>();
			if ("goodssource".equalsIgnoreCase(catalog)) {
				for (Map<String, Object> g : newest(goods.rows)) {
					Map<String, Object> m = b.member((Integer) g.get("uid"));
					if (!expired(g) && route(r, g.get("departrue"), g.get("arrival")) && member(b, r, m)
							&& AccountApi.like(g.get("truckType"), r.get("truckType")) && AccountApi.like(g.get("category"), r.get("category"))
							&& AccountApi.atMost(g.get("weight"), r.get("weight"))) {
						list.add(searchRow(b, "goodssource", g));
					}
				}
			} else if ("carsource".equalsIgnoreCase(catalog)) {
				for (Map<String, Object> c : newest(b.table("truck").rows)) {
					Map<String, Object> m = b.member((Integer) c.get("uid"));
					boolean single = "1".equals(r.get("isSingle")), team = "1".equals(r.get("isTeam"));
					if (!expired(c) && route(r, c.get("departure"), c.get("arrival")) && member(b, r, m)
							&& AccountApi.like(c.get("carTypeName"), r.get("truckType")) && AccountApi.atLeast(c.get("carLength"), r.get("truckLength"))
							&& AccountApi.atLeast(c.get("weight"), r.get("weight"))
							&& (single == team || single && AccountApi.DRIVER.equals(m.get("mem_type")) || team && AccountApi.LOGISTICS.equals(m.get("mem_type")))
							&& (!"1".equals(r.get("isPic")) || !b.table("truckPicture").where("uid", m.get("id")).isEmpty())) {
						list.add(searchRow(b, "carsource", c));
					}
				}
			} else if ("linesource".equalsIgnoreCase(catalog)) {
				for (Map<String, Object> l : newest(b.table("line").rows)) {
					if (!expired(l) && route(r, l.get("departure"), l.get("arrival")) && member(b, r, b.member((Integer) l.get("uid")))
							&& AccountApi.atMost(l.get("heavyGoodsPrice"), r.get("heavyGoodsPrice"))
							&& AccountApi.atMost(l.get("lightGoodsPrice"), r.get("lightGoodsPrice"))
							&& ("0".equals(r.get("transTime")) || AccountApi.atMost(l.get("limit"), r.get("transTime")))) {
						list.add(searchRow(b, "linesource", l));
					}
				}
			}
			return AccountApi.page(r, list, "searchlist", "count").toString();
		});
		b.on("my_publish_list", r -> {
			String catalog = r.get("catalog");
			String table = "carsource".equalsIgnoreCase(catalog) ? "truck" : "linesource".equalsIgnoreCase(catalog) ? "line"
					: "shorttransportsource".equalsIgnoreCase(catalog) ? "shortTransport" : "goods";
			List<JSONObject> list = new ArrayList<JSONObject>();
			// 我的发布按吨数读 goodsWeight：车源在这里带车辆载重（查询列表里是车长）
			for (Map<String, Object> s : newest(b.table(table).where("uid", r.getInt("uid", 0)))) {
				JSONObject o = searchRow(b, catalog.toLowerCase(), s);
				list.add("truck".equals(table) ? o.put("goodsWeight", str(s.get("weight"))) : o);
			}
			return AccountApi.page(r, list, "searchlist", "count").toString();
		});

		// 收藏夹
		b.on("addFavorite", r -> {
			int uid = r.getInt("memberId", 0);
			String type = r.get("infoType");
			Map<String, Object> info = b.table("10033-10".equals(type) ? "goods" : "10033-40".equals(type) ? "truck" : "line")
					.find(r.getInt("infoId", 0));
			if (b.member(uid) == null) {
				return Backend.result(0, "请先登录");
			}
			if (info == null) {
				return Backend.refuse("信息不存在");
			}
			for (Map<String, Object> f : b.table("favorite").where("uid", uid)) {
				if (f.get("infoId").equals(info.get("id")) && type.equals(f.get("infoType"))) {
					return Backend.refuse("您已收藏过该信息");
				}
			}
			String departure = str(info.containsKey("departrue") ? info.get("departrue") : info.get("departure"));
			b.table("favorite").insert(row("uid", uid, "infoId", info.get("id"), "infoType", type,
					"title", departure + "—" + info.get("arrival"), "favoriteName", AccountApi.codeName(b, type),
					"url", info.get("url"), "collectiondate", now()));
			return Backend.ok("收藏成功");
		});
		b.on("favorite", r -> {
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (Map<String, Object> f : newest(b.table("favorite").where("uid", r.getInt("uid", 0)))) {
				list.add(Backend.json(f).put("id", String.valueOf(f.get("id"))).put("infoId", String.valueOf(f.get("infoId"))));
			}
			return AccountApi.page(r, list, "memCollectionList", "favoriteCount").toString();
		});

		// 拨打电话：按号码记在被叫会员名下
		b.on("record_call_button", r -> {
			String call = r.get("CallNum");
			String mobile = call.length() > 1 ? call.substring(1) : "";
			Map<String, Object> m = b.table("member").first("mobile", mobile);
			b.table("callRecord").insert(row("uid", r.uid(), "type", call.isEmpty() ? "" : call.substring(0, 1),
					"mobile", mobile, "time", now()));
			if (m != null) {
				m.put("callCount", AccountApi.intOf(m.get("callCount")) + 1);
			}
			return Backend.ok("已记录");
		});
	}

	/** Publishes (goodsId 0) or changes a goods source; answers its id. */
	private static String submit(Backend b, Request r, int uid, int goodsId) throws JSONException {
		Map<String, Object> m = b.member(uid);
		Map<String, Object> g = goodsId == 0 ? null : b.table("goods").find(goodsId);
		if (m == null) {
			return Backend.result(0, "请先登录");
		}
		if (r.get("departure").trim().isEmpty() || r.get("arrival").trim().isEmpty()) {
			return Backend.refuse("请填写出发地和目的地");
		}
		if (goodsId != 0 && (g == null || !g.get("uid").equals(uid))) {
			return Backend.refuse("该货源不存在");
		}
		boolean isNew = g == null;
		if (isNew) {
			g = b.table("goods").insert(row("uid", uid, "publishmanid", String.valueOf(uid), "publishman", name(m),
					"senderChatId", m.get("chat_id"), "isRead", "0", "isRecommend", "0"));
			g.put("url", "http://www.freightapp.example/goods/" + g.get("id") + ".html");
		}
		String mobile = r.params.containsKey("mobilePhone") ? r.get("mobilePhone") : r.get("phone");
		String cdesc = r.params.containsKey("cdesc") ? r.get("cdesc") : r.get("goodsname");
		Object[] values = { "departrue", r.get("departure"), "arrival", r.get("arrival"), "cdesc", cdesc,
				"weight", r.get("weight"), "volume", r.get("volume"), "linkman", r.get("linkman"), "phone", mobile,
				"mobilePhone", mobile, "category", r.get("category"), "quantity", r.get("quantity"),
				"packageSize", r.get("packageSize"), "truckType", r.get("truckType"), "truckLength", r.get("truckLength"),
				"expectedPrice", r.get("expectedPrice"), "priceUnit", r.get("priceUnit"), "deliveryDate", r.get("deliveryDate"),
				"isInsure", r.get("isInsure").isEmpty() ? "0" : r.get("isInsure"), "remark", r.get("remark"),
				"publishDate", now(), "endDate", AccountApi.date(System.currentTimeMillis() + GOODS_DAYS * 86400000L),
				"status", "10026-30" };
		for (int i = 0; i < values.length; i += 2) {
			g.put((String) values[i], str(values[i + 1]).trim());
		}
		if (isNew) {
			push(b, g);
		}
		return Backend.ok(String.valueOf(g.get("id")));
	}

	/**
	 * A new goods goes to every driver who allows pushes (the more of its route matches one of the
	 * driver's truck sources, the higher its degree). It goes as a push too to the logistics companies
	 * whose truck sources or lines serve its route, and to those of their truck sources as an enquiry
	 * for a quote.
	 */
	private static void push(Backend b, Map<String, Object> g) {
		for (Map<String, Object> m : b.table("member").where("mem_type", AccountApi.DRIVER)) {
			if ("true".equals(m.get("allowPush")) && !m.get("id").equals(g.get("uid"))) {
				int degree = 0;
				for (Map<String, Object> c : b.table("truck").where("uid", m.get("id"))) {
					degree = Math.max(degree, (AccountApi.like(g.get("departrue"), str(c.get("departure"))) ? 1 : 0)
							+ (AccountApi.like(g.get("arrival"), str(c.get("arrival"))) ? 1 : 0));
				}
				b.table("goodsPush").insert(row("uid", m.get("id"), "pushGoodsId", g.get("id"), "pushType", PUSH_GOODS,
						"isRead", "0", "matchedDegree", degree, "pushDate", now()));
			}
		}
		Set<Object> companies = new LinkedHashSet<Object>();
		for (Map<String, Object> l : b.table("line").rows) {
			Map<String, Object> m = b.member((Integer) l.get("uid"));
			if (serves(m, l, g)) {
				companies.add(m.get("id"));
			}
		}
		for (Map<String, Object> c : b.table("truck").rows) {
			Map<String, Object> m = b.member((Integer) c.get("uid"));
			if (serves(m, c, g)) {
				companies.add(m.get("id"));
				b.table("priceCompare").insert(row("uid", m.get("id"), "goodsId", g.get("id"), "sourceId", c.get("id"),
						"departure", g.get("departrue"), "arrival", g.get("arrival"), "memberName", g.get("publishman"),
						"goodsDesc", g.get("cdesc") + (str(g.get("weight")).isEmpty() ? "" : " " + g.get("weight") + "吨"),
						"price", c.get("price"), "transLimit", g.get("deliveryDate"), "publishDate", now(), "state", 0, "replyPrice", ""));
			}
		}
		// 线路两端都对得上：匹配度 2
		for (Object uid : companies) {
			b.table("goodsPush").insert(row("uid", uid, "pushGoodsId", g.get("id"), "pushType", PUSH_GOODS,
					"isRead", "0", "matchedDegree", 2, "pushDate", now()));
		}
	}

	/** Whether a logistics company's current truck source or line serves the goods' route. */
	private static boolean serves(Map<String, Object> m, Map<String, Object> source, Map<String, Object> g) {
		return m != null && AccountApi.LOGISTICS.equals(m.get("mem_type")) && !expired(source)
				&& AccountApi.like(g.get("departrue"), str(source.get("departure"))) && AccountApi.like(g.get("arrival"), str(source.get("arrival")));
	}

	/** What a push shows: the goods, or the short transport bill as a goods. */
	private static Map<String, Object> pushed(Backend b, Map<String, Object> p) {
		if (PUSH_BILL.equals(p.get("pushType"))) {
			Map<String, Object> s = b.table("shortTransportBill").find((Integer) p.get("pushGoodsId"));
			return s == null ? row() : row("id", s.get("id"), "url", "", "publishDate", s.get("publishDate"),
					"cdesc", s.get("goodsInfo"), "departrue", s.get("departure"), "arrival", s.get("arrival"),
					"weight", str(s.get("amount")), "publishman", s.get("contactName"), "linkman", s.get("contactName"),
					"category", "班车货", "packageSize", "", "remark", s.get("remark"), "publishmanid", String.valueOf(s.get("uid")),
					"endDate", s.get("endDate"), "status", "10026-30");
		}
		Map<String, Object> g = b.table("goods").find((Integer) p.get("pushGoodsId"));
		return g == null ? row() : g;
	}

	/** A goods as Goods.parse and GoodsList.parse read it; with its pictures for the detail. */
	static JSONObject goods(Backend b, Map<String, Object> g, boolean withPictures) throws JSONException {
		JSONObject o = Backend.json(g).put("id", String.valueOf(g.get("id"))).put("status", expired(g) ? "10026-50" : g.get("status"));
		return withPictures ? o.put("pictures", AccountApi.pictures(b.table("goodsPicture").where("goodsId", g.get("id")))) : o;
	}

	/**
	 * One source as SearchList reads it (both parse and parse_my), for catalog goodssource,
	 * carsource, linesource or shorttransportsource.
	 */
	static JSONObject searchRow(Backend b, String catalog, Map<String, Object> s) throws JSONException {
		Map<String, Object> m = b.member((Integer) s.get("uid"));
		boolean goods = "goodssource".equals(catalog), car = "carsource".equals(catalog), line = "linesource".equals(catalog);
		JSONObject o = new JSONObject().put("id", String.valueOf(s.get("id"))).put("catalogType", catalog)
				.put("publishDate", str(s.get(line ? "pubDate" : "publishDate"))).put("publishman", name(m))
				.put("departrue", str(s.get(goods ? "departrue" : "departure"))).put("arrival", str(s.get("arrival")))
				.put("goodsCdesc", str(s.get(goods ? "cdesc" : "carTypeName"))).put("categoryName", str(s.get(goods ? "category" : "weight")))
				.put("goodsWeight", str(s.get(goods ? "weight" : car ? "carLength" : "truckWeight")))
				.put("truckNo", str(s.get(car ? "carNo" : "truckNo"))).put("truckType", str(s.get(car ? "carTypeName" : "truckType")))
				.put("truckLength", str(s.get(car ? "carLength" : "truckLength")))
				.put("heavyGoodsPrice", str(s.get("heavyGoodsPrice"))).put("lightGoodsPrice", str(s.get("lightGoodsPrice")))
				.put("lowestPrice", str(s.get("lowestPrice"))).put("price", str(s.get(goods ? "expectedPrice" : "price")))
				.put("limit", str(s.get("limit"))).put("transTime", str(s.get("limit")).isEmpty() ? "" : s.get("limit") + "小时")
				.put("age", str(s.get("age"))).put("ageUnit", str(s.get("ageUnit"))).put("frequence", str(s.get("frequence")))
				.put("status", expired(s) ? "已过期" : "").put("remark", str(s.get("remark")))
				.put("isRealnameAuto", AccountApi.realname(b, m)).put("isHonesty", m == null ? "0" : str(m.get("isHonesty")))
				.put("isPerson", m != null && AccountApi.DRIVER.equals(m.get("mem_type")) ? "1" : "0")
				.put("isHavePic", (goods ? b.table("goodsPicture").where("goodsId", s.get("id")) : b.table("truckPicture").where("uid", s.get("uid"))).isEmpty() ? "0" : "1");
		if (m != null && !str(m.get("latitude")).isEmpty() && !goods) {
			o.put("longitude", m.get("longitude")).put("latitude", m.get("latitude")).put("currentAddress", m.get("currentAddress"));
		}
		return o;
	}

	/** Whether a source is past its end date (text "yyyy-MM-dd HH:mm:ss" compares in order). */
	static boolean expired(Map<String, Object> s) {
		return !str(s.get("endDate")).isEmpty() && str(s.get("endDate")).compareTo(now()) < 0;
	}

	/** The rows newest first. */
	static List<Map<String, Object>> newest(List<Map<String, Object>> rows) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>(rows);
		Collections.reverse(list);
		return list;
	}

	private static boolean route(Request r, Object departure, Object arrival) {
		return AccountApi.like(departure, r.get("departure")) && AccountApi.like(arrival, r.get("arrival"));
	}

	/** The publisher conditions of the search dialogs: honesty and real name. */
	private static boolean member(Backend b, Request r, Map<String, Object> m) {
		return m != null && (!"1".equals(r.get("isHonesty")) || "1".equals(m.get("isHonesty")))
				&& (!"1".equals(r.get("isReal")) || "1".equals(AccountApi.realname(b, m)));
	}
}
