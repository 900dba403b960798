package com.raldevio.epz.bean;

import com.raldevio.epz.AppException;
import com.raldevio.epz.common.StringUtils;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接口的操作结果。errorCode 为 1 表示成功；0 表示失败，errorMessage 带服务端的说明。
 * 不少接口在成功时也把返回的数据（数量、短链接、模板文字等）放在 errorMessage 里。
 * 注意 ApiClient 对已登录用户收到的任何 errorCode 为 0 的回复都按“未登录”处理并注销。
 */
public class Result extends Base {

	private static final long serialVersionUID = 1L;

	private int errorCode;
	private String errorMessage;

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public boolean OK() {
		return errorCode == 1;
	}

	/**
	 * 解析 {"result":{"errorCode":"1","errorMessage":"..."}}，同一回复里的其他键不读（User 的各个
	 * parse 方法再从同一文本里取用户字段）。"result" 与 "errorCode" 必须有，缺了抛 JSONException；
	 * errorCode 不是整数时记为 -1；errorMessage 可缺，缺时为 ""。
	 */
	public static Result parse(String inputString) throws IOException, AppException, JSONException {
		Result res = new Result();
		JSONObject jsonObject = new JSONObject(inputString);
		JSONObject jsonObjectResult = jsonObject.getJSONObject("result");
		res.errorCode = StringUtils.toInt(jsonObjectResult.getString("errorCode"), -1);
		res.errorMessage = jsonObjectResult.optString("errorMessage", "");
		return res;
	}

	/**
	 * 字典表：解析 {"parameterList":["...","..."]}，按数组顺序返回各项文字。缺 "parameterList"
	 * 抛 JSONException，空数组得到长度为 0 的数组。
	 */
	public static String[] GetArrayList(String inputString) throws IOException, AppException, JSONException {
		JSONObject jsonObject = new JSONObject(inputString);
		JSONArray jsonArray = jsonObject.getJSONArray("parameterList");
		String[] list = new String[jsonArray.length()];
		for (int i = 0; i < jsonArray.length(); i++) {
			list[i] = jsonArray.getString(i);
		}
		return list;
	}
}
