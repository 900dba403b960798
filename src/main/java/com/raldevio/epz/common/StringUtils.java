package com.raldevio.epz.common;

import com.raldevio.epz.bean.URLs;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字符串操作工具包：判空、数字与日期的转换、友好时间、号码校验、论坛内容的UBB与图片地址处理。
 */
public class StringUtils {

	// 手机号码：1开头的11位数字
	private final static Pattern mobiler = Pattern.compile("^1[3-9]\\d{9}$");
	// 固定电话：可带区号、分机号，如 0571-88888888、88888888-123
	private final static Pattern teler = Pattern
			.compile("^(0\\d{2,3}-?)?[1-9]\\d{6,7}(-\\d{1,6})?$");
	// 整数或小数
	private final static Pattern numberer = Pattern.compile("^\\d+(\\.\\d+)?$");
	private final static Pattern chineser = Pattern.compile("^[\u4e00-\u9fa5]+$");
	private final static Pattern digitser = Pattern.compile("\\d+");
	private final static Pattern intser = Pattern.compile("-?\\d+");
	// img 标签的 src 属性，单双引号或不带引号
	private final static Pattern imgSrcer = Pattern.compile(
			"<img[^>]*?\\ssrc\\s*=\\s*[\"']?([^\"'\\s>]+)[\"']?[^>]*>",
			Pattern.CASE_INSENSITIVE);

	/** 日期时间格式，dateToString 与 toDate 互为逆运算 */
	private final static ThreadLocal<SimpleDateFormat> dateFormater = new ThreadLocal<SimpleDateFormat>() {
		@Override
		protected SimpleDateFormat initialValue() {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		}
	};

	private final static ThreadLocal<SimpleDateFormat> dateFormater2 = new ThreadLocal<SimpleDateFormat>() {
		@Override
		protected SimpleDateFormat initialValue() {
			return new SimpleDateFormat("yyyy-MM-dd");
		}
	};

	/**
	 * 将 yyyy-MM-dd HH:mm:ss 格式的字符串转为日期，无法解析时返回null
	 */
	public static Date toDate(String sdate) {
		if (sdate == null)
			return null;
		try {
			return dateFormater.get().parse(sdate.trim());
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * 将日期转为 yyyy-MM-dd HH:mm:ss 格式的字符串，可由 toDate 还原（精确到秒）
	 */
	public static String dateToString(Date date) {
		if (date == null)
			return "";
		return dateFormater.get().format(date);
	}

	/**
	 * 当前时间，格式 yyyy-MM-dd HH:mm:ss
	 */
	public static String getDatetimeNow() {
		return dateToString(new Date());
	}

	/**
	 * 两个 yyyy-MM-dd HH:mm:ss 时间相隔的天数（date2 减 date1，不足一天的部分舍去），
	 * 任一无法解析时返回0
	 */
	public static int getCompareDates(String date1, String date2) {
		Date d1 = toDate(date1);
		Date d2 = toDate(date2);
		if (d1 == null || d2 == null)
			return 0;
		return (int) ((d2.getTime() - d1.getTime()) / (24L * 60 * 60 * 1000));
	}

	/**
	 * 以友好的方式显示时间：刚刚、x分钟前、x小时前、昨天、前天、x天前，超过10天显示日期。
	 * 无法解析的时间原样返回。
	 */
	public static String friendly_time(String sdate) {
		if (sdate == null)
			return "";
		Date time = toDate(sdate);
		if (time == null) {
			return sdate;
		}
		String ftime = "";
		Calendar cal = Calendar.getInstance();

		// 判断是否是同一天
		String curDate = dateFormater2.get().format(cal.getTime());
		String paramDate = dateFormater2.get().format(time);
		if (curDate.equals(paramDate)) {
			long diff = cal.getTimeInMillis() - time.getTime();
			int hour = (int) (diff / 3600000);
			if (hour <= 0) {
				long minute = diff / 60000;
				if (minute < 1)
					ftime = "刚刚";
				else
					ftime = minute + "分钟前";
			} else
				ftime = hour + "小时前";
			return ftime;
		}

		// 按自然日相差的天数，四舍五入以免夏令时的一小时误差
		int days = (int) Math.round((startOfDay(cal.getTime()) - startOfDay(time)) / 86400000.0);
		if (days <= 0) {
			// 以后的日期
			ftime = dateFormater2.get().format(time);
		} else if (days == 1) {
			ftime = "昨天";
		} else if (days == 2) {
			ftime = "前天";
		} else if (days > 2 && days <= 10) {
			ftime = days + "天前";
		} else {
			ftime = dateFormater2.get().format(time);
		}
		return ftime;
	}

	private static long startOfDay(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTimeInMillis();
	}

	/**
	 * 判断给定的时间是否为今天，无法解析时返回false
	 */
	public static boolean isToday(String sdate) {
		Date time = toDate(sdate);
		if (time == null)
			return false;
		Date today = new Date();
		return dateFormater2.get().format(today).equals(dateFormater2.get().format(time));
	}

	/**
	 * 判断字符串是否为空：null、空串或只含空白字符（空格、制表符、回车、换行）都返回true
	 */
	public static boolean isEmpty(String input) {
		if (input == null || "".equals(input))
			return true;

		for (int i = 0; i < input.length(); i++) {
			char c = input.charAt(i);
			if (c != ' ' && c != '\t' && c != '\r' && c != '\n') {
				return false;
			}
		}
		return true;
	}

	/**
	 * null 或长度为0时返回true，空白字符不算空
	 */
	public static boolean isNullOrEmpty(String input) {
		return input == null || input.length() == 0;
	}

	/**
	 * 判断是不是手机号码（1开头的11位数字）
	 */
	public static boolean isMobile(String mobile) {
		if (mobile == null)
			return false;
		return mobiler.matcher(mobile.trim()).matches();
	}

	/**
	 * 判断是不是联系电话：手机号码或固定电话（可带区号、分机号）
	 */
	public static boolean validateTel(String tel) {
		if (tel == null)
			return false;
		String t = tel.trim();
		return mobiler.matcher(t).matches() || teler.matcher(t).matches();
	}

	/**
	 * 判断是不是数字（非负整数或小数），如 12、12.5
	 */
	public static boolean isNumber(String str) {
		if (str == null)
			return false;
		return numberer.matcher(str.trim()).matches();
	}

	/**
	 * 判断是否全部由汉字组成，空串返回false
	 */
	public static boolean isChinese(String str) {
		if (str == null)
			return false;
		return chineser.matcher(str.trim()).matches();
	}

	/**
	 * 取字符串中的第一串数字，如短信“您的验证码为123456”得到“123456”，没有数字时返回空串
	 */
	public static String getNumformStr(String str) {
		if (str == null)
			return "";
		Matcher m = digitser.matcher(str);
		if (m.find())
			return m.group();
		return "";
	}

	/**
	 * 字符串转整数
	 * 
	 * @param str
	 * @param defValue 转换失败时的返回值
	 */
	public static int toInt(String str, int defValue) {
		try {
			return Integer.parseInt(str.trim());
		} catch (Exception e) {
		}
		return defValue;
	}

	/**
	 * 对象转整数，null 或转换失败时返回0
	 */
	public static int toInt(Object obj) {
		if (obj == null)
			return 0;
		return toInt(obj.toString(), 0);
	}

	/**
	 * 从字符串中取出整数：取其中的第一个整数，如“12”、“No.12”得到12，没有数字时返回0
	 */
	public static int toIntwithString(String str) {
		if (str == null)
			return 0;
		Matcher m = intser.matcher(str);
		if (m.find())
			return toInt(m.group(), 0);
		return 0;
	}

	/**
	 * 字符串转双精度数，转换失败时返回0
	 */
	public static double toDouble(String str) {
		return toDouble(str, 0);
	}

	/**
	 * 字符串转双精度数
	 * 
	 * @param defValue 转换失败时的返回值
	 */
	public static double toDouble(String str, double defValue) {
		try {
			return Double.parseDouble(str.trim());
		} catch (Exception e) {
		}
		return defValue;
	}

	/**
	 * 按屏幕宽度得到合适的字体大小（像素）
	 */
	public static int adjustFontSize(int screenWidth, int screenHeight) {
		int width = Math.min(screenWidth, screenHeight);
		if (width <= 240) {
			return 10;
		} else if (width <= 320) {
			return 14;
		} else if (width <= 480) {
			return 24;
		} else if (width <= 540) {
			return 26;
		} else if (width <= 800) {
			return 30;
		} else {
			return 35;
		}
	}

	/**
	 * 论坛内容的UBB转HTML。换行总是转为&lt;br&gt;；bbcodeoff 为 "1" 时帖子关闭了UBB代码，
	 * 其余情况把 [b] [i] [u] [s] [color] [size] [url] [img] [quote] [code] 等标签转为HTML。
	 */
	public static String UbbDecode(String content, String bbcodeoff) {
		if (content == null)
			return "";
		String str = content.replaceAll("\r\n", "\n").replaceAll("\n", "<br/>");
		if ("1".equals(bbcodeoff))
			return str;

		str = str.replaceAll("(?i)\\[b\\]", "<b>").replaceAll("(?i)\\[/b\\]", "</b>");
		str = str.replaceAll("(?i)\\[i\\]", "<i>").replaceAll("(?i)\\[/i\\]", "</i>");
		str = str.replaceAll("(?i)\\[u\\]", "<u>").replaceAll("(?i)\\[/u\\]", "</u>");
		str = str.replaceAll("(?i)\\[s\\]", "<strike>").replaceAll("(?i)\\[/s\\]", "</strike>");
		str = str.replaceAll("(?i)\\[color=([^\\]]+)\\]", "<font color=\"$1\">")
				.replaceAll("(?i)\\[/color\\]", "</font>");
		str = str.replaceAll("(?i)\\[size=([^\\]]+)\\]", "<font size=\"$1\">")
				.replaceAll("(?i)\\[/size\\]", "</font>");
		str = str.replaceAll("(?i)\\[font=([^\\]]+)\\]", "<font face=\"$1\">")
				.replaceAll("(?i)\\[/font\\]", "</font>");
		str = str.replaceAll("(?i)\\[align=([^\\]]+)\\]", "<p align=\"$1\">")
				.replaceAll("(?i)\\[/align\\]", "</p>");
		str = str.replaceAll("(?i)\\[url=([^\\]]+)\\](.*?)\\[/url\\]", "<a href=\"$1\">$2</a>");
		str = str.replaceAll("(?i)\\[url\\](.*?)\\[/url\\]", "<a href=\"$1\">$1</a>");
		str = str.replaceAll("(?i)\\[email=([^\\]]+)\\](.*?)\\[/email\\]", "<a href=\"mailto:$1\">$2</a>");
		str = str.replaceAll("(?i)\\[email\\](.*?)\\[/email\\]", "<a href=\"mailto:$1\">$1</a>");
		str = str.replaceAll("(?i)\\[img(=[^\\]]*)?\\](.*?)\\[/img\\]", "<img src=\"$2\"/>");
		str = str.replaceAll("(?i)\\[quote\\]", "<blockquote>").replaceAll("(?i)\\[/quote\\]", "</blockquote>");
		str = str.replaceAll("(?i)\\[code\\]", "<tt>").replaceAll("(?i)\\[/code\\]", "</tt>");
		return str;
	}

	/**
	 * 取出HTML内容里所有 img 标签的 src 地址，按出现顺序
	 */
	public static List<String> getImageUrl(String htmlContent) {
		List<String> urls = new ArrayList<String>();
		if (htmlContent == null)
			return urls;
		Matcher m = imgSrcer.matcher(htmlContent);
		while (m.find()) {
			urls.add(m.group(1));
		}
		return urls;
	}

	/**
	 * 把内容里的相对图片地址换成论坛站点的完整地址，已是 http(s) 地址的不变
	 * 
	 * @param imageUrls 内容中的图片地址（getImageUrl 的结果）
	 * @param content
	 */
	public static String parseImageSrc(List<String> imageUrls, String content) {
		if (content == null || imageUrls == null)
			return content;
		String result = content;
		for (String src : imageUrls) {
			String lower = src.toLowerCase();
			if (lower.startsWith("http://") || lower.startsWith("https://"))
				continue;
			String fullUrl = URLs.HOSTBBS + (src.startsWith("/") ? "" : "/") + src;
			result = result.replace("\"" + src + "\"", "\"" + fullUrl + "\"")
					.replace("'" + src + "'", "'" + fullUrl + "'")
					.replace("=" + src + " ", "=" + fullUrl + " ")
					.replace("=" + src + ">", "=" + fullUrl + ">");
		}
		return result;
	}
}
