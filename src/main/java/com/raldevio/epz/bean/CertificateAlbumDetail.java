/*
 * Parses a "sysCmsFileList" response into a wrapper CertificateAlbumDetail. Its list holds one
 * CertificateAlbumDetail per array element, so the same class serves as both the container and its
 * items. Each item takes its id and its small and large image URLs, and derives imgFile and bitmap
 * from the large URL. The wrapper's own single-image fields stay at their defaults.
 */
package com.raldevio.epz.bean;

import com.raldevio.epz.AppException;
import com.raldevio.epz.common.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CertificateAlbumDetail extends Entity {

	private static final long serialVersionUID = 1L;

	private int certificateDetailId;
	private String sUrl; // 小图链接
	private String bUrl; // 大图链接
	private File imgFile; // 图片文件
	private String bitmap; // 大图bitmap
	/**
	 * parse fills this list only on the wrapper it returns; the items created inside parse keep
	 * their own lists empty.
	 */
	private List<CertificateAlbumDetail> certificateAlbumDetailList = new ArrayList<CertificateAlbumDetail>();

	public String getsUrl() {
		return sUrl;
	}

	public void setsUrl(String sUrl) {
		this.sUrl = sUrl;
	}

	public String getbUrl() {
		return bUrl;
	}

	public void setbUrl(String bUrl) {
		this.bUrl = bUrl;
	}

	public File getImgFile() {
		return imgFile;
	}

	public void setImgFile(File imgFile) {
		this.imgFile = imgFile;
	}

	public String getBitmap() {
		return bitmap;
	}

	public void setBitmap(String bitmap) {
		this.bitmap = bitmap;
	}

	public int getCertificateDetailId() {
		return certificateDetailId;
	}

	public void setCertificateDetailId(int certificateDetailId) {
		this.certificateDetailId = certificateDetailId;
	}

	public List<CertificateAlbumDetail> getCertificateAlbumDetailList() {
		return certificateAlbumDetailList;
	}

	public static CertificateAlbumDetail parse(String inputString)
			throws IOException, AppException, JSONException {
		CertificateAlbumDetail certificateAlbumDetail = new CertificateAlbumDetail();
		JSONObject jsonObject = new JSONObject(inputString);
		JSONArray jsonArray = jsonObject.getJSONArray("sysCmsFileList");
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObjectCar = (JSONObject) jsonArray.opt(i);
			CertificateAlbumDetail CertificateAlbumDetails = new CertificateAlbumDetail();
			// id is inherited from Entity; the "id" string goes through StringUtils.toInt with 0
			// as the fallback argument.
			CertificateAlbumDetails.id = StringUtils.toInt(
					jsonObjectCar.getString("id"), 0);
			CertificateAlbumDetails.setsUrl(jsonObjectCar.getString("sUrl")); // 小图链接
			CertificateAlbumDetails.setbUrl(jsonObjectCar.getString("bUrl")); // 大图链接
			// imgFile is a File that treats the bUrl string as a path. Building a File does not
			// touch the filesystem, so this step succeeds for any non-null text.
			CertificateAlbumDetails.setImgFile(new File(CertificateAlbumDetails.getbUrl()));
			// bitmap receives the same bUrl string, not decoded image data.
			CertificateAlbumDetails.setBitmap(CertificateAlbumDetails.getbUrl()); // 大图bitmap
			certificateAlbumDetail.getCertificateAlbumDetailList().add(
					CertificateAlbumDetails);
		}
		return certificateAlbumDetail;
	}
}
