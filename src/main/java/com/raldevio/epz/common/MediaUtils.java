package com.raldevio.epz.common;

import java.util.HashMap;
import java.util.Map;

/**
 * 按文件扩展名判断媒体类型。
 */
public class MediaUtils {

	private static final Map<String, String> contentTypes = new HashMap<String, String>();

	static {
		String[] photos = { "jpg", "jpeg", "png", "gif", "bmp", "webp" };
		String[] audios = { "mp3", "amr", "wav", "aac", "ogg", "m4a", "mid", "wma" };
		String[] videos = { "mp4", "3gp", "avi", "rmvb", "rm", "wmv", "mkv", "flv", "mov" };
		for (String ext : photos)
			contentTypes.put(ext, "photo");
		for (String ext : audios)
			contentTypes.put(ext, "audio");
		for (String ext : videos)
			contentTypes.put(ext, "video");
	}

	/**
	 * 扩展名（不含点，不分大小写）对应的类型："photo"、"audio"、"video"，其他为 "file"
	 */
	public static String getContentType(String attFormat) {
		if (attFormat == null)
			return "file";
		String type = contentTypes.get(attFormat.toLowerCase());
		return type == null ? "file" : type;
	}
}
