package com.raldevio.epz.backend;

import static com.raldevio.epz.backend.OnroadApi.intOf;
import static com.raldevio.epz.backend.OnroadApi.lastAddress;
import static com.raldevio.epz.backend.OnroadApi.memberByAccount;
import static com.raldevio.epz.backend.OnroadApi.newestFirst;
import static com.raldevio.epz.backend.OnroadApi.now;
import static com.raldevio.epz.backend.OnroadApi.paged;
import static com.raldevio.epz.backend.OnroadApi.pick;
import static com.raldevio.epz.backend.OnroadApi.portrait;
import static com.raldevio.epz.backend.OnroadApi.row;
import static com.raldevio.epz.backend.OnroadApi.rows;
import static com.raldevio.epz.backend.OnroadApi.text;
import static com.raldevio.epz.backend.OnroadApi.time;

import com.raldevio.epz.backend.Backend.Request;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stub backend: forum answers (the bbs host's /phpserviceDirect/*.php paths and the forum names).
 * Table "forumThread": tid, fid, author (account), authorid, subject, views, replies, lastpost,
 * lastposter, dateline, displayorder, digest, isbubble. Table "forumPost": pid, tid, fid, author,
 * authorid, subject, content, dateline, position (1 is the thread's own text), bbcodeoff. Subject
 * and content are kept URL-encoded as the app sends them (the parsers decode them). Table
 * "bbsUser": username, nickname. Forum names are reference rows of "forum" (fid, name).
 */
final class ForumApi {

	static void register(Backend b) {
		b.on("/phpserviceDirect/getForumThreadList.php", r -> {
			int catalog = r.getInt("catalog", 0);
			String account = r.get("uaccount");
			List<Map<String, Object>> threads = newestFirst(rows(b, "forumThread"));
			List<JSONObject> list = new ArrayList<JSONObject>();
			if (catalog == 0 || catalog == 1) { // 首页与各版块：置顶在前，按最后回复时间
				Collections.sort(threads, (x, y) -> intOf(y.get("displayorder")) != intOf(x.get("displayorder"))
						? intOf(y.get("displayorder")) - intOf(x.get("displayorder"))
						: text(y, "lastpost").compareTo(text(x, "lastpost")));
			}
			for (Map<String, Object> t : threads) {
				boolean shown = catalog == 1 ? text(t, "fid").equals(r.get("fid")) // 版块
						: catalog == 2 ? account.equals(text(t, "author")) // 我的主题
						: catalog == 3 ? repliedBy(b, t, account) // 我的回帖
						: true; // 0 首页、4 最新
				if (shown) {
					list.add(pick(t, "tid", "subject", "views", "replies", "lastpost", "lastposter", "isbubble", "author",
							"dateline", "displayorder", "digest").put("content", text(first(b, t), "content"))
							.put("nickname", nickname(b, text(t, "author"))));
				}
			}
			return paged("forumthreadList", list, r, "forumthreadCount").put("catalog", String.valueOf(catalog))
					.toString();
		});
		b.on("/phpserviceDirect/getForumThreadDetail.php", r -> {
			Map<String, Object> t = b.table("forumThread").find(r.getInt("threadId", 0));
			JSONArray list = new JSONArray();
			if (t != null) {
				if (r.getInt("addViewCount", 0) == 1) {
					t.put("views", intOf(t.get("views")) + 1);
				}
				List<Map<String, Object>> posts = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> p : posts(b, t)) {
					// 只看楼主
					if (r.getInt("isAll", 1) == 1 || text(t, "author").equals(text(p, "author"))) {
						posts.add(p);
					}
				}
				int from = Math.min(posts.size(), Math.max(0, r.getInt("limit0", 0)));
				int to = Math.min(posts.size(), from + Math.max(1, r.getInt("limit1", 20)));
				String fidname = text(b.table("forum").first("fid", t.get("fid")), "name");
				for (Map<String, Object> p : posts.subList(from, to)) {
					list.put(pick(p, "pid", "tid", "fid", "author", "authorid", "subject", "dateline", "content",
							"position", "bbcodeoff")
							.put("lastpost", text(t, "lastpost")).put("lastposter", text(t, "lastposter"))
							.put("views", text(t, "views")).put("replies", text(t, "replies"))
							.put("displayorder", text(t, "displayorder")).put("digest", text(t, "digest"))
							.put("count", String.valueOf(posts.size())).put("fidname", fidname)
							.put("nickname", nickname(b, text(p, "author")))
							.put("authorimage", portrait(memberByAccount(b, text(p, "author")))));
				}
			}
			return new JSONObject().put("forumThreadDetailList", list).toString();
		});
		b.on("forum_thread_submit", r -> {
			if (r.get("subject").trim().isEmpty()) {
				return Backend.refuse("请填写标题");
			}
			if (r.get("content").trim().isEmpty() && !hasPicture(r)) {
				return Backend.refuse("请填写内容");
			}
			String time = dateline(r.get("dateline"));
			Map<String, Object> t = b.table("forumThread").insert(row("fid", r.get("fid"), "author", r.get("author"),
					"authorid", r.get("authorid"), "subject", r.get("subject"), "views", 0, "replies", 0,
					"lastpost", time, "lastposter", r.get("author"), "dateline", time, "displayorder", "0", "digest", "0",
					"isbubble", "0"));
			t.put("tid", t.get("id"));
			post(b, t, r, time, 1);
			return Backend.ok(String.valueOf(t.get("tid")));
		});
		b.on("forum_thread_submit_comment", r -> {
			Map<String, Object> t = b.table("forumThread").find(r.getInt("tid", 0));
			if (t == null) {
				return Backend.refuse("帖子不存在或已被删除");
			}
			if (r.get("content").trim().isEmpty() && !hasPicture(r)) {
				return Backend.refuse("请填写内容");
			}
			String time = dateline(r.get("dateline"));
			int position = 1;
			for (Map<String, Object> p : posts(b, t)) {
				position = Math.max(position, intOf(p.get("position")) + 1);
			}
			Map<String, Object> p = post(b, t, r, time, position);
			t.put("replies", intOf(t.get("replies")) + 1);
			t.put("lastpost", time);
			t.put("lastposter", r.get("author"));
			return Backend.ok(String.valueOf(p.get("pid")));
		});
		b.on("/phpserviceDirect/getForumThreadCount.php", r -> {
			String since = dateline(r.get("lastdatetime").isEmpty() ? "0" : r.get("lastdatetime"));
			int count = 0;
			for (Map<String, Object> t : rows(b, "forumThread")) {
				if (!text(t, "author").equals(r.get("author")) && text(t, "dateline").compareTo(since) > 0) {
					count++;
				}
			}
			return Backend.ok(String.valueOf(count));
		});
		b.on("/phpserviceDirect/deleteForumThreadPost.php", r -> {
			Map<String, Object> p = b.table("forumPost").find(r.getInt("pid", 0));
			if (p == null) {
				return Backend.refuse("回帖不存在或已被删除");
			}
			if (!own(b, r, p)) {
				return Backend.refuse("只能删除自己的帖子");
			}
			Map<String, Object> t = b.table("forumThread").find(intOf(p.get("tid")));
			if (intOf(p.get("position")) == 1 && t != null) { // 删楼主即删整个主题
				removeThread(b, t);
				return Backend.ok("2");
			}
			b.table("forumPost").remove(intOf(p.get("pid")));
			if (t != null) {
				t.put("replies", Math.max(0, intOf(t.get("replies")) - 1));
			}
			return Backend.ok("1");
		});
		b.on("/phpserviceDirect/deleteForumThread.php", r -> {
			Map<String, Object> t = b.table("forumThread").find(r.getInt("tid", 0));
			if (t == null) {
				return Backend.refuse("帖子不存在或已被删除");
			}
			if (!own(b, r, t)) {
				return Backend.refuse("只能删除自己的帖子");
			}
			removeThread(b, t);
			return Backend.ok("删除成功");
		});
		b.on("/phpserviceDirect/changeNickname.php", r -> {
			String username = r.get("username");
			String nickname = r.get("nickname").trim();
			if (username.isEmpty()) {
				return Backend.refuse("请先登录");
			}
			if (nickname.isEmpty()) {
				return Backend.refuse("请填写昵称");
			}
			Map<String, Object> taken = b.table("bbsUser").first("nickname", nickname);
			if (taken != null && !username.equals(text(taken, "username"))) {
				return Backend.refuse("该昵称已被使用");
			}
			Map<String, Object> u = b.table("bbsUser").first("username", username);
			if (u == null) {
				b.table("bbsUser").insert(row("username", username, "nickname", nickname));
			} else {
				u.put("nickname", nickname);
			}
			return Backend.ok("昵称设置成功");
		});
		b.on("/phpserviceDirect/getNickname.php", r -> {
			Map<String, Object> m = memberByAccount(b, r.get("username"));
			if (m != null && !text(m, "pwd").isEmpty() && !text(m, "pwd").equals(r.get("pwd"))) {
				return Backend.refuse("用户名或密码错误");
			}
			return Backend.ok(URLEncoder.encode(nickname(b, r.get("username")), "UTF-8"));
		});
		b.on("TaUser", r -> {
			Map<String, Object> m = memberByAccount(b, r.get("epzUid"));
			if (m == null) {
				return Backend.refuse("用户不存在");
			}
			return new JSONObject(Backend.ok("")).put("mobile", text(m, "mobile"))
					.put("truckNo", text(m, "truck_no", "truckNo")).put("truckType", text(m, "truckType"))
					.put("truckLength", text(m, "truckLength")).put("truckWeight", text(m, "truckWeight"))
					.put("chatid", OnroadApi.chatId(m)).put("chatName", OnroadApi.name(m))
					.put("regTime", text(m, "regTime")).put("currentAddress", lastAddress(b, m)).toString();
		});
		b.on("forum_thread_author_image", r -> Backend.ok(portrait(memberByAccount(b, r.get("author")))));
	}

	private static Map<String, Object> post(Backend b, Map<String, Object> t, Request r, String time, int position)
			throws Exception {
		String content = r.get("content");
		if (hasPicture(r)) { // 图片以 [img] 标签附在内容后面
			content += URLEncoder.encode("\n[img]" + b.saveUpload(r.files.get("picture"), "jpg") + "[/img]", "UTF-8");
		}
		Map<String, Object> p = b.table("forumPost").insert(row("tid", t.get("tid"), "fid", t.get("fid"),
				"author", r.get("author"), "authorid", r.get("authorid"),
				"subject", r.get("subject").isEmpty() ? t.get("subject") : r.get("subject"),
				"content", content, "dateline", time, "position", position, "bbcodeoff", "0"));
		p.put("pid", p.get("id"));
		return p;
	}

	/** The thread's posts by position. */
	private static List<Map<String, Object>> posts(Backend b, Map<String, Object> t) {
		List<Map<String, Object>> posts = b.table("forumPost").where("tid", t.get("tid"));
		Collections.sort(posts, (x, y) -> intOf(x.get("position")) - intOf(y.get("position")));
		return posts;
	}

	private static Map<String, Object> first(Backend b, Map<String, Object> t) {
		List<Map<String, Object>> posts = posts(b, t);
		return posts.isEmpty() ? null : posts.get(0);
	}

	private static boolean repliedBy(Backend b, Map<String, Object> t, String account) {
		for (Map<String, Object> p : posts(b, t)) {
			if (intOf(p.get("position")) > 1 && account.equals(text(p, "author"))) {
				return true;
			}
		}
		return false;
	}

	private static void removeThread(Backend b, Map<String, Object> t) {
		for (Map<String, Object> p : posts(b, t)) {
			b.table("forumPost").remove(intOf(p.get("id")));
		}
		b.table("forumThread").remove(intOf(t.get("id")));
	}

	/** Whether the logged-in member (uid) wrote the post or thread. */
	private static boolean own(Backend b, Request r, Map<String, Object> entry) {
		Map<String, Object> m = b.member(r.getInt("uid", 0));
		return m != null && text(m, "account").equals(text(entry, "author"));
	}

	private static boolean hasPicture(Request r) {
		return r.files.get("picture") != null && r.files.get("picture").length > 0;
	}

	private static String nickname(Backend b, String username) {
		return text(b.table("bbsUser").first("username", username), "nickname");
	}

	/** A time the app sends as epoch seconds, as yyyy-MM-dd HH:mm:ss (now when it sends none). */
	private static String dateline(String seconds) {
		try {
			return time(new Date(Long.parseLong(seconds.trim()) * 1000));
		} catch (NumberFormatException e) {
			return seconds.trim().isEmpty() ? now() : seconds.trim();
		}
	}
}
