package com.raldevio.epz.bean;

import com.raldevio.epz.AppException;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一类系统代码（车型、车长、货物类别、包装、价格单位、公司类型等），按服务端给出的顺序排列。
 */
public class SysCodeList extends Entity {

	private static final long serialVersionUID = 1L;

	private List<SysCode> codeList = new ArrayList<SysCode>();

	public List<SysCode> getCodeList() {
		return codeList;
	}

	/**
	 * 解析 {"codeList":[{"name":"4.2","value":"10105-10"}, ...]}。"codeList" 以及每项的 name、value
	 * 都必须有，缺了抛 JSONException；空数组得到空列表。
	 */
	public static SysCodeList parse(String inputString) throws IOException, AppException, JSONException {
		SysCodeList sysCodeList = new SysCodeList();
		JSONObject jsonObject = new JSONObject(inputString);
		JSONArray jsonArray = jsonObject.getJSONArray("codeList");
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObjectCode = (JSONObject) jsonArray.opt(i);
			SysCode sysCode = new SysCode();
			sysCode.setName(jsonObjectCode.getString("name"));
			sysCode.setValue(jsonObjectCode.getString("value"));
			sysCodeList.getCodeList().add(sysCode);
		}
		return sysCodeList;
	}

	/**
	 * 一个代码：name 是显示的文字，value 是提交给服务端的代码，写作 "类别-代码"，如 "10037-10"。
	 */
	public static class SysCode implements Serializable {

		private static final long serialVersionUID = 1L;

		private String name; // 名称
		private String value; // 代码

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}
	}
}
