package com.raldevio.epz;

import android.content.Context;
import android.widget.Toast;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.commons.httpclient.HttpException;
import org.json.JSONException;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 应用程序异常：按类型区分网络、Socket、HTTP、解析、IO 与运行时错误，
 * makeToast 显示该类型对应的提示文字。
 */
public class AppException extends Exception {

	private static final long serialVersionUID = 1L;

	/** 网络未连接或主机不可达 */
	public final static byte TYPE_NETWORK = 0x01;
	public final static byte TYPE_SOCKET = 0x02;
	/** 服务器返回非 200 状态码，code 为状态码 */
	public final static byte TYPE_HTTP_CODE = 0x03;
	public final static byte TYPE_HTTP_ERROR = 0x04;
	public final static byte TYPE_XML = 0x05;
	public final static byte TYPE_IO = 0x06;
	public final static byte TYPE_RUN = 0x07;
	public final static byte TYPE_JSON = 0x08;

	private byte type;
	private int code;

	private AppException(byte type, int code, Exception excp) {
		super(excp);
		this.type = type;
		this.code = code;
	}

	/**
	 * 提示友好的错误信息
	 * @param ctx
	 */
	public void makeToast(Context ctx) {
		String msg;
		switch (type) {
		case TYPE_HTTP_CODE:
			msg = ctx.getString(R.string.http_status_code_error, code);
			break;
		case TYPE_HTTP_ERROR:
			msg = ctx.getString(R.string.http_exception_error);
			break;
		case TYPE_SOCKET:
			msg = ctx.getString(R.string.socket_exception_error);
			break;
		case TYPE_NETWORK:
			msg = ctx.getString(R.string.network_not_connected);
			break;
		case TYPE_XML:
			msg = ctx.getString(R.string.xml_parser_failed);
			break;
		case TYPE_JSON:
			msg = ctx.getString(R.string.json_parser_failed);
			break;
		case TYPE_IO:
			msg = ctx.getString(R.string.io_exception_error);
			break;
		default:
			msg = ctx.getString(R.string.app_run_code_error);
			break;
		}
		Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
	}

	/** 服务器返回的 HTTP 状态码不是 200 */
	public static AppException http(int code) {
		return new AppException(TYPE_HTTP_CODE, code, null);
	}

	/** HTTP 协议错误 */
	public static AppException http(Exception e) {
		return new AppException(TYPE_HTTP_ERROR, 0, e);
	}

	/**
	 * 请求或解析过程中的异常，按其种类归类：
	 * 主机不可达、连接被拒为网络错误，其余分别为 Socket、HTTP、JSON、XML、IO 或运行时错误。
	 */
	public static AppException network(Exception e) {
		if (e instanceof AppException) {
			return (AppException) e;
		} else if (e instanceof UnknownHostException || e instanceof ConnectException) {
			return new AppException(TYPE_NETWORK, 0, e);
		} else if (e instanceof HttpException) {
			return http(e);
		} else if (e instanceof SocketException || e instanceof SocketTimeoutException) {
			return new AppException(TYPE_SOCKET, 0, e);
		} else if (e instanceof JSONException) {
			return new AppException(TYPE_JSON, 0, e);
		} else if (e instanceof XmlPullParserException) {
			return new AppException(TYPE_XML, 0, e);
		} else if (e instanceof IOException) {
			return new AppException(TYPE_IO, 0, e);
		}
		return new AppException(TYPE_RUN, 0, e);
	}
}
