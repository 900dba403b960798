package com.raldevio.epz.common;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 文件操作工具包：文件名、扩展名、目录大小。
 */
public class FileUtils {

	/**
	 * 取路径或网址中的文件名，如 /sdcard/DCIM/a.jpg 得到 a.jpg
	 */
	public static String getFileName(String filePath) {
		if (StringUtils.isEmpty(filePath))
			return "";
		return filePath.substring(filePath.lastIndexOf(File.separator) + 1);
	}

	/**
	 * 取文件的扩展名（不含点，小写），如 /sdcard/a.JPG 得到 jpg，没有扩展名时返回空串
	 */
	public static String getFileFormat(String fileName) {
		if (StringUtils.isEmpty(fileName))
			return "";
		String name = getFileName(fileName);
		int point = name.lastIndexOf('.');
		if (point < 0)
			return "";
		return name.substring(point + 1).toLowerCase();
	}

	/**
	 * 目录（含子目录）下所有文件的总字节数，目录不存在时为0
	 */
	public static long getDirSize(File dir) {
		if (dir == null || !dir.isDirectory()) {
			return 0;
		}
		long dirSize = 0;
		File[] files = dir.listFiles();
		if (files == null)
			return 0;
		for (File file : files) {
			if (file.isFile()) {
				dirSize += file.length();
			} else if (file.isDirectory()) {
				dirSize += getDirSize(file);
			}
		}
		return dirSize;
	}

	/**
	 * 把字节数转为 B、KB、MB、GB 表示，如 1536 得到 1.50KB
	 */
	public static String formatFileSize(long fileS) {
		DecimalFormat df = new DecimalFormat("0.00");
		String fileSizeString;
		if (fileS < 1024) {
			fileSizeString = fileS + "B";
		} else if (fileS < 1048576) {
			fileSizeString = df.format((double) fileS / 1024) + "KB";
		} else if (fileS < 1073741824) {
			fileSizeString = df.format((double) fileS / 1048576) + "MB";
		} else {
			fileSizeString = df.format((double) fileS / 1073741824) + "GB";
		}
		return fileSizeString;
	}
}
