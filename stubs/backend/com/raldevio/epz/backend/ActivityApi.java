package com.raldevio.epz.backend;

import static com.raldevio.epz.backend.OnroadApi.intOf;
import static com.raldevio.epz.backend.OnroadApi.memberByMobile;
import static com.raldevio.epz.backend.OnroadApi.name;
import static com.raldevio.epz.backend.OnroadApi.newestFirst;
import static com.raldevio.epz.backend.OnroadApi.now;
import static com.raldevio.epz.backend.OnroadApi.paged;
import static com.raldevio.epz.backend.OnroadApi.pick;
import static com.raldevio.epz.backend.OnroadApi.portrait;
import static com.raldevio.epz.backend.OnroadApi.row;
import static com.raldevio.epz.backend.OnroadApi.rows;
import static com.raldevio.epz.backend.OnroadApi.text;
import static com.raldevio.epz.backend.OnroadApi.time;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stub backend: activity answers: the rotary lottery and the lucky draw, daily sign-in, coupons,
 * friend recommendation with its rewards and honour list, and sharing; and the pages shown for
 * them (draw record, sign-in record, draw page). Reference data (prizes,
 * draw settings, sign-in points, coupons on offer, reward settings) comes from data.json. Member
 * keys used: "score" (sign-in adds, the lucky draw costs), "coins" (coin prizes add), "mobile",
 * "face", "contact_name". Tables kept: lotteryChance (uid, count), lotteryRotaryResult (guid, uid,
 * index, name, confirmed), luckyDrawResult (uid, drawId, prizeItemId, name, state 0 drawn / 1
 * taken), signin (uid, date, point, mood), share (uid, date), memberCoupon (uid, couponId,
 * memCouponCode, used), recommend (loginUid, phoneNum, recordType, recordTime).
 */
final class ActivityApi {

	static void register(Backend b) {
		// ---------------------------------------------------------------- 幸运转盘
		b.on("lottery_rotary_opp_count", r -> {
			StringBuilder awards = new StringBuilder();
			for (Map<String, Object> res : b.table("lotteryRotaryResult").where("uid", r.getInt("uid", r.uid()))) {
				if ("1".equals(text(res, "confirmed")) && intOf(res.get("index")) != 0) {
					awards.append(text(res, "name")).append(',');
				}
			}
			return Backend.ok(chances(b, r.getInt("uid", r.uid())) + "|" + awards);
		});
		b.on("lottery_rotary_opp_count_add", r -> {
			int uid = r.getInt("uid", r.uid());
			int times = r.getInt("times", 0);
			if (b.member(uid) == null) {
				return Backend.result(0, "请先登录");
			}
			if (times < 1) {
				return Backend.refuse("抽奖次数不正确");
			}
			addChances(b, uid, times);
			return Backend.ok("获得" + times + "次抽奖机会");
		});
		b.on("lottery_rotary_request", r -> {
			int uid = r.getInt("uid", r.uid());
			String guid = r.get("guid");
			if (guid.isEmpty()) {
				return Backend.refuse("抽奖序列号不能为空");
			}
			Map<String, Object> done = b.table("lotteryRotaryResult").first("guid", guid);
			if (done != null) {
				return Backend.ok(text(done, "index"));
			}
			if (chances(b, uid) < 1) {
				return Backend.refuse("您已经没有抽奖机会了");
			}
			addChances(b, uid, -1);
			Map<String, Object> prize = draw(b, rows(b, "lotteryRotaryPrize"));
			b.table("lotteryRotaryResult").insert(row("guid", guid, "uid", uid, "index", prize.get("index"),
					"name", text(prize, "name"), "confirmed", "0", "time", now()));
			return Backend.ok(text(prize, "index"));
		});
		b.on("lottery_rotary_confirm", r -> {
			int uid = r.getInt("uid", r.uid());
			Map<String, Object> res = b.table("lotteryRotaryResult").first("guid", r.get("guid"));
			if (res == null || intOf(res.get("uid")) != uid) {
				return Backend.refuse("抽奖记录不存在");
			}
			if (!"1".equals(text(res, "confirmed"))) {
				res.put("confirmed", "1");
				Map<String, Object> prize = b.table("lotteryRotaryPrize").first("index", res.get("index"));
				if (intOf(res.get("index")) == 0) {
					addChances(b, uid, 1);
				}
				addCoins(b.member(uid), intOf(prize == null ? 0 : prize.get("coins")));
			}
			return Backend.ok(intOf(res.get("index")) == 0 ? "再来一次，已返还一次抽奖机会"
					: "恭喜您抽中" + text(res, "name") + "！");
		});
		b.on("lottery_rotary_result_delete", r -> {
			Map<String, Object> res = b.table("lotteryRotaryResult").first("guid", r.get("guid"));
			if (res == null || "1".equals(text(res, "confirmed"))) {
				return Backend.refuse("抽奖记录不存在");
			}
			// 转盘没有等到结果，这次抽奖作废，机会还给会员
			b.table("lotteryRotaryResult").remove(intOf(res.get("id")));
			addChances(b, intOf(res.get("uid")), 1);
			return Backend.ok("删除成功");
		});

		// ---------------------------------------------------------------- 摇一摇抽奖（花积分）
		b.on("getluckyDraw", r -> {
			int uid = r.getInt("uid", r.uid());
			Map<String, Object> m = b.member(uid);
			Map<String, Object> game = luckyDraw(b);
			String refusal = luckyRefusal(b, m, game);
			Map<String, Object> res = null;
			if (refusal == null) {
				for (Map<String, Object> x : b.table("luckyDrawResult").where("uid", uid)) {
					if ("0".equals(text(x, "state"))) {
						res = x;
					}
				}
				if (res == null) {
					Map<String, Object> prize = draw(b, b.table("luckyDrawPrize").where("drawId", game.get("id")));
					res = b.table("luckyDrawResult").insert(row("uid", uid, "drawId", game.get("id"),
							"prizeItemId", prize.get("id"), "name", text(prize, "name"), "state", "0", "time", now()));
				}
			}
			JSONArray prizes = new JSONArray();
			for (Map<String, Object> p : b.table("luckyDrawPrize").where("drawId", game.get("id"))) {
				prizes.put(new JSONObject().put("basPrizeDetailId", text(p, "id")).put("basPrizeDetailName", text(p, "name"))
						.put("basPrizeDetailPic", text(p, "pic")).put("basPrizeDetailWinDesc", text(p, "winDesc")));
			}
			int left = luckyTimes(b, uid) - luckyUsedToday(b, uid);
			return new JSONObject().put("prizeDetailList", prizes).put("id", text(game, "id"))
					.put("userName", name(m)).put("userScore", String.valueOf(intOf(text(m, "score"))))
					.put("userUrl", portrait(m)).put("prizeUrl", text(game, "prizeUrl")).put("prizeRule", text(game, "rule"))
					.put("prizeChanceFlag", String.valueOf(refusal == null))
					.put("prizeChanceStr", refusal == null ? "今天还可以抽" + left + "次" : refusal)
					.put("prizeGetPrizeOfDay", String.valueOf(luckyUsedToday(b, uid)))
					.put("prizeNeedCostScore", text(game, "costScore"))
					.put("lotteryResultsId", text(res, "id")).put("prizeItemId", text(res, "prizeItemId"))
					.put("prizeItemName", text(res, "name")).toString();
		});
		b.on("luckyDrawConfirm", r -> {
			int uid = r.getInt("uid", r.uid());
			Map<String, Object> m = b.member(uid);
			Map<String, Object> res = b.table("luckyDrawResult").find(r.getInt("lotteryResultsId", 0));
			if (res == null || intOf(res.get("uid")) != uid || !"0".equals(text(res, "state"))
					|| !text(res, "prizeItemId").equals(r.get("prizeItemId"))) {
				return Backend.refuse("抽奖记录无效");
			}
			Map<String, Object> game = b.table("luckyDraw").find(intOf(res.get("drawId")));
			String refusal = luckyRefusal(b, m, game);
			if (refusal != null) {
				return Backend.refuse(refusal);
			}
			synchronized (m) {
				m.put("score", intOf(text(m, "score")) - intOf(game.get("costScore")));
			}
			res.put("state", "1");
			res.put("time", now());
			res.put("fromSource", r.get("fromSource"));
			Map<String, Object> prize = b.table("luckyDrawPrize").find(intOf(res.get("prizeItemId")));
			addCoins(m, intOf(prize == null ? 0 : prize.get("coins")));
			return Backend.ok("恭喜您抽中" + text(res, "name"));
		});
		b.on("luckydrawremark", r -> {
			StringBuilder s = new StringBuilder();
			int n = 0;
			for (Map<String, Object> res : newestFirst(rows(b, "luckyDrawResult"))) {
				if ("1".equals(text(res, "state")) && n++ < 10) {
					s.append(masked(text(b.member(intOf(res.get("uid"))), "mobile"))).append("抽中了")
							.append(text(res, "name")).append(';');
				}
			}
			return Backend.ok(s.length() == 0 ? "暂无中奖记录" : s.toString());
		});
		b.on("sharestate", r -> Backend.ok(b.member(r.uid()) != null && !sharedToday(b, r.uid()) ? "1" : "0"));
		b.on("commitshare", r -> {
			int uid = r.getInt("uid", r.uid());
			if (b.member(uid) == null) {
				return Backend.result(0, "请先登录");
			}
			if (sharedToday(b, uid)) {
				return Backend.ok("分享成功");
			}
			b.table("share").insert(row("uid", uid, "date", today()));
			return Backend.ok("分享成功，今天多一次抽奖机会");
		});

		// ---------------------------------------------------------------- 签到
		b.on("mem_signin", r -> signin(b, r.getInt("uid", r.uid()), false));
		b.on("mem_signin_mood", r -> signin(b, r.getInt("uid", r.uid()), true));
		b.on("mem_signin_submit", r -> {
			int uid = r.getInt("uid", r.uid());
			Map<String, Object> m = b.member(uid);
			if (m == null) {
				return Backend.result(0, "请先登录");
			}
			Set<String> days = signedDays(b, uid);
			if (days.contains(today())) {
				return Backend.refuse("今天已经签到过了");
			}
			int point = point(b, streak(days, 1) + 1);
			b.table("signin").insert(row("uid", uid, "date", today(), "point", point, "mood", r.get("signinState"),
					"fromSource", r.get("fromSource"), "time", now()));
			synchronized (m) {
				m.put("score", intOf(text(m, "score")) + point);
			}
			return Backend.ok("签到成功，获得" + point + "积分_nodata");
		});

		// ---------------------------------------------------------------- 优惠券
		b.on("coupon_info", r -> {
			int uid = r.getInt("uid", r.uid());
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (Map<String, Object> c : rows(b, "coupon")) {
				if (text(c, "endDate").compareTo(today()) >= 0) {
					list.add(coupon(c, held(b, uid, intOf(c.get("id")))));
				}
			}
			return new JSONObject().put("couponsList", new JSONArray(list)).toString();
		});
		b.on("owner_coupon_info", r -> {
			String state = r.get("useState").isEmpty() ? "1" : r.get("useState");
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (Map<String, Object> mc : newestFirst(b.table("memberCoupon").where("uid", r.getInt("uid", r.uid())))) {
				Map<String, Object> c = b.table("coupon").find(intOf(mc.get("couponId")));
				if (c != null && state.equals(useState(c, mc))) {
					list.add(coupon(c, mc));
				}
			}
			return paged("couponsList", list, r, "couponsCount").toString();
		});
		b.on("submit_coupon", r -> {
			int uid = r.getInt("uid", r.uid());
			Map<String, Object> c = b.table("coupon").find(r.getInt("couponId", 0));
			if (b.member(uid) == null) {
				return Backend.result(0, "请先登录");
			}
			if (c == null) {
				return Backend.refuse("优惠券不存在");
			}
			if (text(c, "endDate").compareTo(today()) < 0) {
				return Backend.refuse("优惠券已过期");
			}
			if (held(b, uid, intOf(c.get("id"))) != null) {
				return Backend.refuse("您已经领取过该优惠券");
			}
			String code = String.valueOf(10000000 + b.random().nextInt(90000000));
			b.table("memberCoupon").insert(row("uid", uid, "couponId", c.get("id"), "memCouponCode", code, "used", "0",
					"time", now()));
			return Backend.ok("领取成功，优惠码" + code);
		});
		b.on("get_coupon_detail", r -> {
			Map<String, Object> c = b.table("coupon").find(r.getInt("couponId", 0));
			return c == null ? Backend.refuse("优惠券不存在") : Backend.ok(text(c, "couponDetail"));
		});

		// ---------------------------------------------------------------- 推荐好友与奖励
		b.on("queryPhoneNo", r -> memberByMobile(b, r.get("phoneNo")) != null ? Backend.refuse("该好友已经注册")
				: Backend.ok("该号码尚未注册"));
		b.on("recordRecommendList", r -> {
			int uid = r.getInt("loginUid", r.uid());
			String phone = r.get("phoneNo");
			if (b.member(uid) == null) {
				return Backend.result(0, "请先登录");
			}
			if (phone.isEmpty()) {
				return Backend.refuse("请填写好友手机号");
			}
			if (memberByMobile(b, phone) != null) {
				return Backend.refuse("该好友已经注册");
			}
			String type = r.getInt("type", 0) == 1 ? "分享邀请" : "短信邀请";
			for (Map<String, Object> rec : b.table("recommend").where("loginUid", uid)) {
				if (phone.equals(text(rec, "phoneNum"))) {
					rec.put("recordType", type);
					rec.put("recordTime", now());
					return Backend.ok("已再次邀请");
				}
			}
			b.table("recommend").insert(row("loginUid", uid, "phoneNum", phone, "recordType", type, "recordTime", now(),
					"mobile", r.get("mobile")));
			return Backend.ok("邀请已记录");
		});
		b.on("getRecommendFriendsCount", r -> {
			int uid = r.getInt("loginUid", r.uid());
			int all = b.table("recommend").where("loginUid", uid).size();
			int registered = registered(b, uid).size();
			return Backend.ok("您已推荐<font color=\"#ff6600\">" + all + "</font>位好友，其中" + registered
					+ "位已注册，共获得" + registered * perFriend(b) + "元奖励-" + registered);
		});
		b.on("getRewardDetailTips", r -> Backend.ok(text(reward(b), "tips")));
		b.on("search_reward_source", r -> {
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (Map<String, Object> rec : newestFirst(b.table("recommend").where("loginUid", r.getInt("loginUid", r.uid())))) {
				boolean in = memberByMobile(b, text(rec, "phoneNum")) != null;
				list.add(rewardRow(rec, in ? "已注册" : "再次邀请", in ? perFriend(b) : 0, 0));
			}
			return paged("rewardlist", list, r, "rewardCount").put("catalog", r.get("catalog")).toString();
		});
		b.on("search_reward_detail", r -> {
			List<JSONObject> list = new ArrayList<JSONObject>();
			int balance = 0;
			for (Map<String, Object> rec : registered(b, r.getInt("loginUid", r.uid()))) {
				balance += perFriend(b);
				list.add(rewardRow(rec, "已注册", perFriend(b), balance).put("recordType", "推荐好友注册奖励"));
			}
			Collections.reverse(list);
			return new JSONObject().put("rewardlist", new JSONArray(list)).put("catalog", "0")
					.put("pageSize", String.valueOf(list.size())).put("rewardCount", String.valueOf(list.size())).toString();
		});
		b.on("search_honour", r -> {
			Map<Integer, Integer> counts = new LinkedHashMap<Integer, Integer>();
			for (Map<String, Object> rec : rows(b, "recommend")) {
				int uid = intOf(rec.get("loginUid"));
				if (memberByMobile(b, text(rec, "phoneNum")) != null) {
					counts.put(uid, (counts.containsKey(uid) ? counts.get(uid) : 0) + 1);
				}
			}
			List<Map.Entry<Integer, Integer>> ranking = new ArrayList<Map.Entry<Integer, Integer>>(counts.entrySet());
			Collections.sort(ranking, (x, y) -> y.getValue() - x.getValue());
			JSONArray list = new JSONArray();
			for (int i = 0; i < Math.min(10, ranking.size()); i++) {
				list.put(new JSONObject().put("number", String.valueOf(i + 1))
						.put("mobile", masked(text(b.member(ranking.get(i).getKey()), "mobile")))
						.put("reward", ranking.get(i).getValue() * perFriend(b) + "元"));
			}
			return new JSONObject().put("honourList", list).put("rewardTitle", text(reward(b), "honourTitle"))
					.put("rewardDetail", text(reward(b), "honourDetail")).toString();
		});

		// ---------------------------------------------------------------- 网页（页面脚本调用界面的 window.ad）
		// 我的中奖记录：会员在该抽奖里领取的奖品，并可转到签到记录
		b.on("/epz_phone/csc_lucky_draw_resultShowUI.dounion", r -> {
			int uid = r.getInt("uid", 0);
			StringBuilder s = new StringBuilder("<h3>我的中奖记录</h3><table>");
			int n = 0;
			for (Map<String, Object> res : newestFirst(b.table("luckyDrawResult").where("uid", uid))) {
				if ("1".equals(text(res, "state")) && text(res, "drawId").equals(r.get("prizeId"))) {
					s.append("<tr><td>").append(escape(text(res, "name"))).append("</td><td>").append(text(res, "time"))
							.append("</td></tr>");
					n++;
				}
			}
			String signUrl = PHONE + "mem_sign_listUI.dounion?uid=" + uid + "&fromSource=" + r.get("fromSource");
			return html("我的中奖记录", s.append("</table>").append(n == 0 ? "<p>暂无中奖记录</p>" : "")
					.append(script("loadUrl('" + signUrl + "','签到记录',location.href)", "签到记录"))
					.append(script("changeActivity('ChatQueryCustomerService','')", "对奖品有疑问？联系客服")).toString());
		});
		// 签到记录：签到的日子、积分与心情；可去心情签到、看我的积分
		b.on("/epz_phone/mem_sign_listUI.dounion", r -> {
			int uid = r.getInt("uid", 0);
			Map<String, Object> m = b.member(uid);
			StringBuilder s = new StringBuilder("<h3>签到记录</h3><p>");
			s.append(signedDays(b, uid).contains(today()) ? "今天已签到" : "今天还没有签到").append("</p><table>");
			for (Map<String, Object> day : newestFirst(b.table("signin").where("uid", uid))) {
				s.append("<tr><td>").append(text(day, "date")).append("</td><td>+").append(text(day, "point"))
						.append("积分</td><td>").append(escape(text(day, "mood"))).append("</td></tr>");
			}
			int score = intOf(text(m, "score"));
			return html("签到记录", s.append("</table>").append(script("changeActivity('SigninMoodActivity','')", "心情签到"))
					.append(script("changeActivity('UserScore','" + score + "')", "我的积分：" + score)).toString());
		});
		// 抽奖活动页（积分商城）：会员积分、抽奖规则与奖品
		b.on("/epz_phone/tms_points_market_getGoodsList.dounion", r -> {
			Map<String, Object> game = luckyDraw(b);
			StringBuilder s = new StringBuilder("<h3>").append(escape(text(game, "name")))
					.append("</h3><p>我的积分：").append(intOf(text(b.member(r.getInt("uid", 0)), "score")))
					.append("</p><p>").append(escape(text(game, "rule"))).append("</p><ul>");
			for (Map<String, Object> p : b.table("luckyDrawPrize").where("drawId", game.get("id"))) {
				s.append("<li>").append(escape(text(p, "name"))).append("</li>");
			}
			return html("积分商城", s.append("</ul>").toString());
		});
	}

	// ---------------------------------------------------------------- 网页

	private static final String PHONE = "http://m.freightapp.example/epz_phone/";

	private static String html(String title, String body) {
		return "<html><head><meta charset=\"UTF-8\"><title>" + title + "</title></head><body>" + body + "</body></html>";
	}

	/** A button whose click calls the screen's script interface "ad". */
	private static String script(String call, String label) {
		return "<p><a href=\"javascript:window.ad." + escape(call) + "\">" + escape(label) + "</a></p>";
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	}

	// ---------------------------------------------------------------- 抽奖

	/** Picks one prize at random, each as likely as its "weight" (1 when it names none). */
	private static Map<String, Object> draw(Backend b, List<Map<String, Object>> prizes) {
		int total = 0;
		for (Map<String, Object> p : prizes) {
			total += weight(p);
		}
		int n = b.random().nextInt(Math.max(1, total));
		for (Map<String, Object> p : prizes) {
			n -= weight(p);
			if (n < 0) {
				return p;
			}
		}
		return prizes.get(b.random().nextInt(prizes.size()));
	}

	private static int weight(Map<String, Object> prize) {
		return prize.containsKey("weight") ? Math.max(0, intOf(prize.get("weight"))) : 1;
	}

	private static int chances(Backend b, int uid) {
		return intOf(text(b.table("lotteryChance").first("uid", uid), "count"));
	}

	private static synchronized void addChances(Backend b, int uid, int n) {
		Map<String, Object> c = b.table("lotteryChance").first("uid", uid);
		if (c == null) {
			c = b.table("lotteryChance").insert(row("uid", uid, "count", 0));
		}
		c.put("count", Math.max(0, intOf(c.get("count")) + n));
	}

	private static void addCoins(Map<String, Object> m, int coins) {
		if (m != null && coins > 0) {
			synchronized (m) {
				m.put("coins", intOf(text(m, "coins")) + coins);
			}
		}
	}

	private static Map<String, Object> luckyDraw(Backend b) {
		return b.table("luckyDraw").rows.get(0);
	}

	/** Why the member can't draw now, or null when he can: a draw costs score, a day gives so many draws. */
	private static String luckyRefusal(Backend b, Map<String, Object> m, Map<String, Object> game) {
		if (m == null) {
			return "请先登录";
		}
		if (intOf(text(m, "score")) < intOf(game.get("costScore"))) {
			return "您的积分不足" + text(game, "costScore") + "分，暂时不能抽奖";
		}
		if (luckyUsedToday(b, intOf(m.get("id"))) >= luckyTimes(b, intOf(m.get("id")))) {
			return "今天的抽奖机会已用完，明天再来吧";
		}
		return null;
	}

	/** Draws a day allows: the setting, one more after sharing that day. */
	private static int luckyTimes(Backend b, int uid) {
		return intOf(luckyDraw(b).get("timesPerDay")) + (sharedToday(b, uid) ? 1 : 0);
	}

	private static int luckyUsedToday(Backend b, int uid) {
		int n = 0;
		for (Map<String, Object> res : b.table("luckyDrawResult").where("uid", uid)) {
			if ("1".equals(text(res, "state")) && text(res, "time").startsWith(today())) {
				n++;
			}
		}
		return n;
	}

	private static boolean sharedToday(Backend b, int uid) {
		for (Map<String, Object> s : b.table("share").where("uid", uid)) {
			if (today().equals(text(s, "date"))) {
				return true;
			}
		}
		return false;
	}

	// ---------------------------------------------------------------- 签到

	/** The sign-in page: mood form shows "0" while today is not signed, else what was signed. */
	private static String signin(Backend b, int uid, boolean mood) throws JSONException {
		Map<String, Object> m = b.member(uid);
		Set<String> days = signedDays(b, uid);
		boolean signed = days.contains(today());
		int streak = streak(days, signed ? 0 : 1);
		Map<String, Object> todays = null;
		for (Map<String, Object> s : b.table("signin").where("uid", uid)) {
			if (today().equals(text(s, "date"))) {
				todays = s;
			}
		}
		String state = m == null ? "签到异常" : !signed ? (mood ? "0" : "签到")
				: mood && !text(todays, "mood").isEmpty() ? "今日已签到：" + text(todays, "mood") : "已签到";
		JSONArray tips = new JSONArray();
		Calendar day = Calendar.getInstance();
		for (int i = 0; i < 3; i++) { // 今天、明天、后天
			boolean done = i == 0 && signed;
			tips.put(new JSONObject().put("day", (day.get(Calendar.MONTH) + 1) + "月" + day.get(Calendar.DAY_OF_MONTH) + "日")
					.put("week", "星期" + "日一二三四五六".charAt(day.get(Calendar.DAY_OF_WEEK) - 1))
					.put("point", String.valueOf(done ? intOf(todays.get("point")) : point(b, streak + (signed ? i : i + 1))))
					.put("state", done ? "已签到" : "未签到"));
			day.add(Calendar.DAY_OF_MONTH, 1);
		}
		StringBuilder rule = new StringBuilder("每天签到可获得积分，连续签到积分更多：<br/>");
		for (Map<String, Object> p : rows(b, "signinRule")) {
			rule.append("连续第").append(text(p, "days")).append("天起每天").append(text(p, "point"))
					.append("积分<br/>");
		}
		return new JSONObject().put("signinDateList", tips).put("logoUrl", portrait(m).isEmpty() ? "空" : portrait(m))
				.put("memberName", name(m)).put("points", String.valueOf(intOf(text(m, "score")))).put("signState", state)
				.put("signInDateCount", String.valueOf(streak)).put("rule", rule.toString()).toString();
	}

	private static Set<String> signedDays(Backend b, int uid) {
		Set<String> days = new HashSet<String>();
		for (Map<String, Object> s : b.table("signin").where("uid", uid)) {
			days.add(text(s, "date"));
		}
		return days;
	}

	/** Signed days in a row that end the given number of days before today. */
	private static int streak(Set<String> days, int daysBack) {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, -daysBack);
		int n = 0;
		while (days.contains(time(day.getTime()).substring(0, 10))) {
			n++;
			day.add(Calendar.DAY_OF_MONTH, -1);
		}
		return n;
	}

	/** Points for the n-th day in a row: the rule with the most days not above n. */
	private static int point(Backend b, int n) {
		int point = 0;
		int best = 0;
		for (Map<String, Object> p : rows(b, "signinRule")) {
			int days = intOf(p.get("days"));
			if (days <= n && days >= best) {
				best = days;
				point = intOf(p.get("point"));
			}
		}
		return point;
	}

	private static String today() {
		return now().substring(0, 10);
	}

	// ---------------------------------------------------------------- 优惠券与奖励

	private static Map<String, Object> held(Backend b, int uid, int couponId) {
		for (Map<String, Object> mc : b.table("memberCoupon").where("uid", uid)) {
			if (intOf(mc.get("couponId")) == couponId) {
				return mc;
			}
		}
		return null;
	}

	/** 1 未使用, 2 已使用, 3 已过期. */
	private static String useState(Map<String, Object> c, Map<String, Object> mc) {
		return "1".equals(text(mc, "used")) ? "2" : text(c, "endDate").compareTo(today()) < 0 ? "3" : "1";
	}

	private static JSONObject coupon(Map<String, Object> c, Map<String, Object> mc) throws JSONException {
		return pick(c, "id", "couponName", "couponContent", "couponDetail", "couponUrl", "couponScope", "couponRule",
				"couponType", "beginDate", "endDate", "validDays").put("memCouponId", text(mc, "id"))
				.put("memCouponCode", text(mc, "memCouponCode")).put("memCouponUseState", mc == null ? "" : useState(c, mc));
	}

	private static Map<String, Object> reward(Backend b) {
		return b.table("recommendReward").rows.get(0);
	}

	private static int perFriend(Backend b) {
		return intOf(reward(b).get("perFriend"));
	}

	/** The member's recommendations whose friend has registered since, oldest first. */
	private static List<Map<String, Object>> registered(Backend b, int uid) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> rec : b.table("recommend").where("loginUid", uid)) {
			if (memberByMobile(b, text(rec, "phoneNum")) != null) {
				list.add(rec);
			}
		}
		return list;
	}

	private static JSONObject rewardRow(Map<String, Object> rec, String operation, int money, int left)
			throws JSONException {
		return pick(rec, "id", "phoneNum", "recordTime", "recordType", "loginUid").put("operation", operation)
				.put("isDelete", "0").put("isRegister", "已注册".equals(operation) ? "1" : "0")
				.put("totalMoney", String.valueOf(money)).put("leftMoney", String.valueOf(left));
	}

	/** A mobile with its middle hidden, e.g. 138****8000. */
	private static String masked(String mobile) {
		return mobile.length() == 11 ? mobile.substring(0, 3) + "****" + mobile.substring(7) : mobile;
	}
}
