package com.raldevio.epz.backend;

import static com.raldevio.epz.backend.OnroadApi.chatId;
import static com.raldevio.epz.backend.OnroadApi.decode;
import static com.raldevio.epz.backend.OnroadApi.intOf;
import static com.raldevio.epz.backend.OnroadApi.joined;
import static com.raldevio.epz.backend.OnroadApi.lastAddress;
import static com.raldevio.epz.backend.OnroadApi.memberByMobile;
import static com.raldevio.epz.backend.OnroadApi.name;
import static com.raldevio.epz.backend.OnroadApi.now;
import static com.raldevio.epz.backend.OnroadApi.paged;
import static com.raldevio.epz.backend.OnroadApi.pick;
import static com.raldevio.epz.backend.OnroadApi.portrait;
import static com.raldevio.epz.backend.OnroadApi.row;
import static com.raldevio.epz.backend.OnroadApi.rows;
import static com.raldevio.epz.backend.OnroadApi.text;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stub backend: chat answers. Members chat under their chat id (member key "chat_id"); the
 * customer service staff that the app writes to (chat id 2474) are reference rows of
 * "chatStaff". Table "chatMessage": senderId, receiverId (chat ids), content, send_time,
 * is_read, app_key, senderDeleted / receiverDeleted (the side that cleared the talk). Table
 * "chatFriend": chatId, friendChatId. Detail pages are 0-based from the newest messages, each in
 * time order. The prize record page (SigninWebview) carries the customer service link, which the
 * page's "ad" interface opens as the ChatQueryCustomerService screen.
 */
final class ChatApi {

	static void register(Backend b) {
		// ChatDetail 已把内容编码一次，再经 ApiClient 编码一次
		b.on("chat_message_publish_push", r -> send(b, r.get("uid"), r.get("anotherId"),
				decode(decode(r.get("messageContent")))));
		b.on("chat_message_publish", r -> send(b, r.get("chatId"), r.get("receiverId"), decode(r.get("content"))));
		b.on("chat_message_truck_info_publish", r -> {
			String city = decode(r.get("cityName"));
			String content = decode(r.get("sendText"));
			if (content.trim().isEmpty()) {
				return Backend.refuse("请填写信息");
			}
			int sent = 0;
			for (Map<String, Object> m : rows(b, "member")) {
				if ("30".equals(text(m, "mem_type")) && !city.isEmpty() && lastAddress(b, m).contains(city)) {
					store(b, r.get("chatId"), chatId(m), content);
					sent++;
				}
			}
			return sent == 0 ? Backend.refuse(city + "暂时没有物流公司")
					: Backend.ok("信息已发送给" + sent + "家物流公司");
		});
		b.on("chat_message_delete", r -> {
			String me = r.get("chatId");
			String other = r.get("receiverId");
			String until = r.get("deleteTime");
			for (Map<String, Object> msg : talk(b, me, other)) {
				if (until.isEmpty() || text(msg, "send_time").compareTo(until) <= 0) {
					msg.put(me.equals(text(msg, "senderId")) ? "senderDeleted" : "receiverDeleted", "1");
				}
			}
			return Backend.ok("删除成功");
		});
		b.on("chat_message_new_count", r -> {
			int count = 0;
			for (Map<String, Object> msg : rows(b, "chatMessage")) {
				if (r.get("chatId").equals(text(msg, "receiverId")) && unread(msg)) {
					count++;
				}
			}
			return Backend.ok(String.valueOf(count));
		});
		b.on("user_by_tel", r -> {
			Map<String, Object> m = memberByMobile(b, r.get("tel"));
			if (m == null) {
				return new JSONObject().put("err_code", "0").put("err_msg", "该手机号尚未注册").toString();
			}
			return new JSONObject().put("err_code", "1").put("uid", text(m, "id")).put("chatId", chatId(m))
					.put("nickName", name(m)).toString();
		});
		b.on("add_friend", r -> {
			Map<String, Object> friend = b.member(r.getInt("uid", 0));
			String me = r.get("mchatid");
			if (friend == null || me.isEmpty() || me.equals(chatId(friend))) {
				return new JSONObject().toString();
			}
			befriend(b, me, chatId(friend));
			befriend(b, chatId(friend), me);
			return new JSONObject().put("id", chatId(friend)).put("nickName", name(friend)).toString();
		});
		b.on("chat_message_list", r -> {
			String me = r.get("chatId");
			Map<String, Map<String, Object>> last = new LinkedHashMap<String, Map<String, Object>>();
			Map<String, Integer> unread = new LinkedHashMap<String, Integer>();
			for (Map<String, Object> f : b.table("chatFriend").where("chatId", me)) {
				last.put(text(f, "friendChatId"), row("id", "0", "content", "", "send_time", text(f, "time"),
						"is_read", "1", "app_key", "1"));
			}
			for (Map<String, Object> msg : rows(b, "chatMessage")) {
				String other = me.equals(text(msg, "senderId")) ? text(msg, "receiverId") : text(msg, "senderId");
				if (shown(msg, me) && (me.equals(text(msg, "senderId")) || me.equals(text(msg, "receiverId")))) {
					last.put(other, msg);
					if (me.equals(text(msg, "receiverId")) && unread(msg)) {
						unread.put(other, (unread.containsKey(other) ? unread.get(other) : 0) + 1);
					}
				}
			}
			List<Map.Entry<String, Map<String, Object>>> talks = new ArrayList<Map.Entry<String, Map<String, Object>>>(
					last.entrySet());
			// 最新的在前；同一秒的按消息先后
			Collections.sort(talks, (x, y) -> {
				int c = text(y.getValue(), "send_time").compareTo(text(x.getValue(), "send_time"));
				return c != 0 ? c : Integer.compare(intOf(y.getValue().get("id")), intOf(x.getValue().get("id")));
			});
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (Map.Entry<String, Map<String, Object>> talk : talks) {
				Map<String, Object> other = user(b, talk.getKey());
				// 列表里的 sender 是对方：点开即与他的聊天
				list.add(pick(talk.getValue(), "id", "content", "is_read", "send_time", "app_key")
						.put("receiverId", me).put("receiverName", name(user(b, me)))
						.put("senderId", talk.getKey()).put("senderName", name(other))
						.put("unreadcount", String.valueOf(unread.containsKey(talk.getKey()) ? unread.get(talk.getKey()) : 0))
						.put("imageUrl", portrait(other)));
			}
			return paged("chatlist", list, r, "chatlistCount").toString();
		});
		b.on("chat_message_detail_list", r -> {
			String me = r.get("chatId");
			String other = r.get("senderId");
			List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> msg : talk(b, me, other)) {
				if (shown(msg, me)) {
					all.add(msg);
				}
			}
			int size = r.getInt("pageSize", 20) > 0 ? r.getInt("pageSize", 20) : 20;
			int end = Math.max(0, all.size() - Math.max(0, r.getInt("pageIndex", 0)) * size);
			List<JSONObject> page = new ArrayList<JSONObject>();
			for (Map<String, Object> msg : all.subList(Math.max(0, end - size), end)) {
				page.add(message(b, msg));
				if (me.equals(text(msg, "receiverId"))) {
					msg.put("is_read", "1");
				}
			}
			return new JSONObject().put("chatlist", new JSONArray(page)).put("pageSize", String.valueOf(page.size()))
					.put("chatlistCount", String.valueOf(all.size())).toString();
		});
		b.on("chat_user_info", r -> {
			Map<String, Object> u = user(b, r.get("chatId"));
			if (u == null) {
				return Backend.refuse("用户不存在");
			}
			JSONObject o = new JSONObject(Backend.ok("")).put("mobile", text(u, "mobile"))
					.put("truckNo", text(u, "truckNo", "truck_no")).put("truckType", text(u, "truckType"))
					.put("truckLength", text(u, "truckLength")).put("truckWeight", text(u, "truckWeight"))
					.put("companyName", text(u, "companyName", "company_name")).put("mem_type", text(u, "mem_type"));
			return o.put("userId", u.containsKey("account") ? text(u, "id") : "0").toString();
		});
		b.on("getChatQueryContentsTemplate", r -> Backend.ok(joined(b, "chatQueryTemplate", "content")));
	}

	private static String send(Backend b, String from, String to, String content) {
		if (from.isEmpty() || user(b, from) == null) {
			return Backend.result(0, "请先登录");
		}
		if (user(b, to) == null) {
			return Backend.refuse("对方用户不存在");
		}
		if (content.trim().isEmpty()) {
			return Backend.refuse("消息内容不能为空");
		}
		store(b, from, to, content);
		return Backend.ok("发送成功");
	}

	private static void store(Backend b, String from, String to, String content) {
		b.table("chatMessage").insert(row("senderId", from, "receiverId", to, "content", content, "send_time", now(),
				"is_read", "0", "app_key", "1", "senderDeleted", "0", "receiverDeleted", "0"));
	}

	private static void befriend(Backend b, String chatId, String friendChatId) {
		for (Map<String, Object> f : b.table("chatFriend").where("chatId", chatId)) {
			if (friendChatId.equals(text(f, "friendChatId"))) {
				return;
			}
		}
		b.table("chatFriend").insert(row("chatId", chatId, "friendChatId", friendChatId, "time", now()));
	}

	/** The messages between the two chat ids, oldest first. */
	private static List<Map<String, Object>> talk(Backend b, String me, String other) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> msg : rows(b, "chatMessage")) {
			String from = text(msg, "senderId");
			String to = text(msg, "receiverId");
			if (me.equals(from) && other.equals(to) || me.equals(to) && other.equals(from)) {
				list.add(msg);
			}
		}
		return list;
	}

	/** Whether the message is still in the talk of this side (not cleared by it). */
	private static boolean shown(Map<String, Object> msg, String me) {
		return !(me.equals(text(msg, "senderId")) && "1".equals(text(msg, "senderDeleted"))
				|| me.equals(text(msg, "receiverId")) && "1".equals(text(msg, "receiverDeleted")));
	}

	private static boolean unread(Map<String, Object> msg) {
		return "0".equals(text(msg, "is_read")) && !"1".equals(text(msg, "receiverDeleted"));
	}

	private static JSONObject message(Backend b, Map<String, Object> msg) throws JSONException {
		Map<String, Object> sender = user(b, text(msg, "senderId"));
		return pick(msg, "id", "content", "is_read", "send_time", "app_key", "receiverId", "senderId")
				.put("receiverName", name(user(b, text(msg, "receiverId")))).put("senderName", name(sender))
				.put("unreadcount", "0").put("imageUrl", portrait(sender));
	}

	/** The member or customer service staff with that chat id, or null. */
	static Map<String, Object> user(Backend b, String chatId) {
		if (chatId.isEmpty()) {
			return null;
		}
		for (Map<String, Object> m : rows(b, "member")) {
			if (chatId.equals(chatId(m))) {
				return m;
			}
		}
		return b.table("chatStaff").first("chat_id", chatId);
	}
}
