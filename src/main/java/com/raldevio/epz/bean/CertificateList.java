/*
 * Parses a certificate profile response and returns a Certificate, not a CertificateList. The
 * top-level keys fill the user, truck, company and status fields of the Certificate. Each
 * "certificateList" element becomes a CertificateDetail, collected in a local CertificateList.
 * That list is then handed to the Certificate, which is what the caller receives.
 */
package com.raldevio.epz.bean;

import com.raldevio.epz.AppException;
import com.raldevio.epz.common.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CertificateList extends Entity {

	private static final long serialVersionUID = 1L;

	/**
	 * Filled only inside parse on a local instance; callers of parse never get this
	 * CertificateList itself.
	 */
	private List<CertificateDetail> certificateDetaillist = new ArrayList<CertificateDetail>();

	public List<CertificateDetail> getCertificateDetaillist() {
		return certificateDetaillist;
	}

	public static Certificate parse(String inputString) throws IOException,
			AppException, JSONException {
		CertificateList certificateList = new CertificateList();
		JSONObject jsonObject = new JSONObject(inputString);
		// The array is fetched before any field is read, so a missing "certificateList" is the
		// first failure reported.
		JSONArray jsonArray = jsonObject.getJSONArray("certificateList");
		Certificate certificate = new Certificate();
		certificate.setUsername(jsonObject.getString("username")); // 姓名
		certificate.setTruckNo(jsonObject.getString("truckNo")); // 车牌号
		// The keys "TruckType" and "TruckTypeValue" start with a capital letter, unlike the keys
		// around them; JSON key lookup is case-sensitive, so the response must match them exactly.
		certificate.setTruckType(jsonObject.getString("TruckType")); // 车辆类型
		certificate.setTruckTypeValue(jsonObject.getString("TruckTypeValue")); // 车辆类型数值
		certificate.setTruckLength(jsonObject.getString("truckLength")); // 车长
		certificate.setTruckLengthValue(jsonObject
				.getString("truckLengthValue")); // 车长数值
		certificate.setFace(jsonObject.getString("smallFaceUrl")); // 小头像
		certificate.setGender(jsonObject.getString("sex")); // 性别
		// coins and points use Integer.parseInt, so non-numeric text throws NumberFormatException
		// rather than JSONException.
		certificate.setCoins(Integer.parseInt(jsonObject.getString("coins")));
		certificate.setPoints(Integer.parseInt(jsonObject.getString("points")));
		certificate.setWeight(jsonObject.getString("weight")); // 载重
		certificate.setNotMustStatus(jsonObject.getString("notMustStatus")); // 非必填认证状态
		certificate.setIsMustStatus(jsonObject.getString("isMustStatus")); // 必填认证状态
		certificate.setMemberName(jsonObject.getString("memberName")); // 姓名
		certificate.setWillexpire(jsonObject.getString("willexpire")); // 到期
		certificate.setValidCoupon(jsonObject.getString("validCoupon")); // 优惠券
		certificate.setCompany(jsonObject.getString("company")); // 公司
		certificate.setCompanyType(jsonObject.getString("companyType")); // 公司类型
		certificate.setCompanyTypeValue(jsonObject
				.getString("companyTypeValue")); // 公司类型数值
		JSONObject jsonObjectCertificate;
		for (int i = 0; i < jsonArray.length(); i++) {
			jsonObjectCertificate = (JSONObject) jsonArray.opt(i);
			CertificateDetail certificateDetail = new CertificateDetail();
			// The detail id comes from "mId", not "id", with 0 as the StringUtils.toInt fallback
			// argument. mIsMust just below uses Integer.parseInt and throws on non-numeric text.
			certificateDetail.id = StringUtils.toInt(
					jsonObjectCertificate.getString("mId"), 0);
			certificateDetail.setName(jsonObjectCertificate.getString("mName")); // 证书名称
			certificateDetail.setIsMust(Integer
					.parseInt(jsonObjectCertificate.getString("mIsMust"))); // 是否必填
			certificateDetail.setsUrl(jsonObjectCertificate.getString("sUrl")); // 证书小图链接
			certificateDetail.setStatus(jsonObjectCertificate.getString("status")); // 证书状态
			certificateDetail.setReason(jsonObjectCertificate.getString("reason")); // 失败原因
			certificateList.getCertificateDetaillist().add(certificateDetail);
		}
		// The Certificate receives the same list object that the local CertificateList built; no
		// copy is made here.
		certificate.setCertificateDetailList(certificateList
				.getCertificateDetaillist());
		return certificate;
	}
}
