package com.raldevio.epz.backend;

import static com.raldevio.epz.backend.AccountApi.now;
import static com.raldevio.epz.backend.AccountApi.row;
import static com.raldevio.epz.backend.AccountApi.str;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stub backend: site information. Answers the adverts, road conditions, system codes, parameter
 * lists and rule text (reference data from data.json) and the pages their links open, feedback and
 * crash reports (kept in tables "feedback" and "crashReport"), whether a member may view its
 * trucks, and short links: each short link is kept in table "shortLink" and answered on its own
 * path of the short-link host.
 */
final class InfoApi {

	/** The short-link host (stubs/hosts maps it here). */
	static final String SHORT_HOST = "http://url.cn/";

	static void register(Backend b) {
		b.on("notice", r -> {
			JSONArray list = new JSONArray();
			for (Map<String, Object> n : b.table("notice").rows) {
				list.put(Backend.json(n).put("id", String.valueOf(n.get("id"))));
			}
			return new JSONObject().put("noticeList", list).toString();
		});
		b.on("roadcondition", r -> {
			JSONArray list = new JSONArray();
			for (Map<String, Object> c : b.table("roadcondition").rows) {
				if (AccountApi.like(c.get("title"), r.get("titleLike"))) {
					list.put(Backend.json(c).put("id", String.valueOf(c.get("id"))));
				}
			}
			return new JSONObject().put("roadconditionList", list).toString();
		});
		// 广告、路况、运输项目的详情页（链接在 data.json 里）
		b.on("/epz_phone/notice_detail.dounion", r -> page(b.table("notice").find(r.getInt("id", 0)), "title", "content"));
		b.on("/epz_phone/road.dounion", r -> page(b.table("roadcondition").find(r.getInt("id", 0)), "title", "description"));
		b.on("/epz_phone/trans_project.dounion", r -> page(b.table("transProject").find(r.getInt("id", 0)), "projectName", "projectIntroduce"));
		b.on("/epz_phone/register.dounion", r -> html("<h3>欢迎注册</h3><p>推荐人：" + escape(r.get("recommend")) + "</p>"));
		b.on("get_sys_code", r -> {
			JSONArray list = new JSONArray();
			for (Map<String, Object> c : b.table("sysCode").where("type", r.get("type"))) {
				list.put(new JSONObject().put("name", c.get("name")).put("value", c.get("value")));
			}
			return new JSONObject().put("codeList", list).toString();
		});
		b.on("getParameterList", r -> {
			JSONArray list = new JSONArray();
			for (Map<String, Object> c : b.table("sysCode").where("type", r.get("parameter"))) {
				list.put(c.get("name"));
			}
			return new JSONObject().put("parameterList", list).toString();
		});
		b.on("setRule", r -> Backend.ok(str(b.table("setting").rows.get(0).get(r.get("rule")))));

		b.on("sys_feedback", r -> {
			if (r.get("fcontent").trim().isEmpty()) {
				return Backend.refuse("请填写反馈内容");
			}
			b.table("feedback").insert(row("uid", r.uid(), "content", r.get("fcontent").trim(), "time", now()));
			return Backend.ok("感谢您的反馈，我们会尽快处理");
		});
		b.on("crashReport", r -> {
			b.table("crashReport").insert(row("uid", r.uid(), "report", r.get("crashReport"), "time", now()));
			return Backend.ok("已收到");
		});

		// “查看车辆”：车库里有车的会员可用
		b.on("showScan", r -> b.table("tmsTruck").where("uid", r.getInt("uid", 0)).isEmpty()
				? Backend.refuse("车库中还没有车辆") : Backend.ok("可以查看车辆"));
		b.on("generateShareLink", r -> r.get("longUrl").trim().isEmpty() ? Backend.refuse("没有要分享的内容")
				: Backend.ok(shortLink(b, r.get("longUrl").trim())));
	}

	/**
	 * A short link for the text (a URL, or a waybill or dispatch number to track), the same one
	 * each time. Its page links to the URL or names the number to track.
	 */
	static synchronized String shortLink(Backend b, String target) {
		Map<String, Object> link = b.table("shortLink").first("target", target);
		if (link == null) {
			link = b.table("shortLink").insert(row("target", target));
			link.put("code", Integer.toString(100000 + (Integer) link.get("id") * 7919, 36));
			String text = escape(target);
			String body = target.startsWith("http") ? "<a href=\"" + text + "\">" + text + "</a>" : "货物跟踪：" + text;
			b.on("/" + link.get("code"), r -> html(body));
		}
		return SHORT_HOST + link.get("code");
	}

	/** A page showing a row's title and text. */
	private static String page(Map<String, Object> row, String title, String text) {
		return row == null ? html("页面不存在")
				: html("<h3>" + escape(str(row.get(title))) + "</h3><p>" + escape(str(row.get(text))) + "</p>");
	}

	private static String html(String body) {
		return "<html><head><meta charset=\"UTF-8\"></head><body>" + body + "</body></html>";
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	}
}
