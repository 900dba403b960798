package com.raldevio.epz.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.raldevio.epz.AppContext;
import com.raldevio.epz.AppException;
import com.raldevio.epz.bean.AdvertList;
import com.raldevio.epz.bean.Car;
import com.raldevio.epz.bean.CarList;
import com.raldevio.epz.bean.CarLocation;
import com.raldevio.epz.bean.Certificate;
import com.raldevio.epz.bean.CertificateAlbumDetail;
import com.raldevio.epz.bean.CertificateList;
import com.raldevio.epz.bean.ChatMessageList;
import com.raldevio.epz.bean.CouponsList;
import com.raldevio.epz.bean.FavoriteList;
import com.raldevio.epz.bean.ForumThread;
import com.raldevio.epz.bean.ForumThreadList;
import com.raldevio.epz.bean.Goods;
import com.raldevio.epz.bean.GoodsList;
import com.raldevio.epz.bean.HonourList;
import com.raldevio.epz.bean.Line;
import com.raldevio.epz.bean.LineList;
import com.raldevio.epz.bean.LiveActionTruckSourceList;
import com.raldevio.epz.bean.LocationRequestMessageList;
import com.raldevio.epz.bean.NearByList;
import com.raldevio.epz.bean.Onroad;
import com.raldevio.epz.bean.OnroadList;
import com.raldevio.epz.bean.OnroadMonthList;
import com.raldevio.epz.bean.Prize;
import com.raldevio.epz.bean.ProviderSourcePriceCompare;
import com.raldevio.epz.bean.RegionList;
import com.raldevio.epz.bean.Result;
import com.raldevio.epz.bean.RewardList;
import com.raldevio.epz.bean.RoadconditionList;
import com.raldevio.epz.bean.SearchDetails;
import com.raldevio.epz.bean.SearchList;
import com.raldevio.epz.bean.ShortTransport;
import com.raldevio.epz.bean.ShortTransportBill;
import com.raldevio.epz.bean.ShortTransportList;
import com.raldevio.epz.bean.SigninDateList;
import com.raldevio.epz.bean.SysCodeList;
import com.raldevio.epz.bean.TmsTruck;
import com.raldevio.epz.bean.TmsTruckList;
import com.raldevio.epz.bean.TransProjectList;
import com.raldevio.epz.bean.Update;
import com.raldevio.epz.bean.User;
import com.raldevio.epz.bean.UserInfo;
import com.raldevio.epz.bean.WidgetContentList;
import com.raldevio.epz.common.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.DefaultHttpMethodRetryHandler;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.cookie.CookiePolicy;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.apache.commons.httpclient.params.HttpMethodParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static, so appCookie and appUserAgent are a single copy shared by every request
 * the app makes through this class.
 */
public class ApiClient {
	
	/**
	 * Charset name for multipart string parts and for the client's content charset;
	 * _MakeURLEncoder passes the same name as a literal rather than through this constant.
	 */
	public final static String UTF_8 = "UTF-8";
	
	public final static String ASC = "ascend";
	
	public final static String DESC = "descend";
	
	/**
	 * Connection-establishment limit in milliseconds: 20000 ms gives executeMethod 20 seconds to
	 * connect before it fails.
	 */
	private final static int TIMEOUT_CONNECTION = 20000;
	
	/**
	 * Socket read limit in milliseconds, set on the connection manager and again on each GET and
	 * POST method, so a response that stalls fails after 20 seconds of silence.
	 */
	private final static int TIMEOUT_SOCKET = 20000;
	
	/**
	 * Number of attempts each request loop allows. At 1, the first HttpException or IOException
	 * raises time to 1, the check time < 1 fails, and the exception is thrown at once, so the
	 * sleep calls in the loops are not reached.
	 */
	private final static int RETRY_TIME = 1;
	
	/**
	 * Cookie header value sent with every API request. It starts null, is filled lazily from the
	 * saved "cookie" property by getCookie, is replaced after each successful POST in
	 * _post_string, and is emptied by cleanCookie.
	 */
	private static String appCookie;
	
	/**
	 * User-Agent header value, built once by getUserAgent and reused for the life of the process,
	 * so a version change shows only after a restart.
	 */
	private static String appUserAgent;
	
	/**
	 * Empties the in-memory cookie only. The next getCookie sees the empty value and reloads
	 * whatever is still saved under the "cookie" property, so a later request still sends the
	 * stored cookie unless that property was changed too.
	 */
	public static void cleanCookie() {
		appCookie = "";
	}
	
	private static String getCookie(AppContext appContext) {
		// Reloads from the property when nothing is cached. The == "" test compares references,
		// which matches the "" literal that cleanCookie stores.
		if(appCookie == null || appCookie == "") {
			appCookie = appContext.getProperty("cookie");
		}
		return appCookie;
	}
	
	private static String getUserAgent(AppContext appContext) {
		// Built from the package's versionName and versionCode, the OS release, the device model
		// and the app id, joined by slashes. For versionName 2.0 and versionCode 15 the string
		// begins epz/2.0_15/Android/ and then adds release, model and app id.
		if(appUserAgent == null || appUserAgent == "") {
			StringBuilder ua = new StringBuilder("epz");
			ua.append('/'+appContext.getPackageInfo().versionName+'_'+appContext.getPackageInfo().versionCode);//版本名_版本号
			ua.append("/Android");//手机系统平台
			ua.append("/"+Build.VERSION.RELEASE);//手机系统版本
			ua.append("/"+Build.MODEL); //手机型号
			ua.append("/"+appContext.getAppId());//客户端唯一标识
			appUserAgent = ua.toString();
		}
		return appUserAgent;
	}
	
	/**
	 * Creates a fresh HttpClient for each request, so no connection or cookie state survives
	 * between calls; session continuity rests on the Cookie header taken from appCookie. Cookies
	 * are accepted with the browser-compatible policy, the library's default retry handler is
	 * installed, both timeouts are 20 seconds, and UTF-8 is the content charset.
	 */
	private static HttpClient getHttpClient() {        
        HttpClient httpClient = new HttpClient();
        // 设置 HttpClient 接收 Cookie,用与浏览器一样的策略
        httpClient.getParams().setCookiePolicy(CookiePolicy.BROWSER_COMPATIBILITY);
		// 设置 默认的超时重试处理策略
        httpClient.getParams().setParameter(HttpMethodParams.RETRY_HANDLER, new  DefaultHttpMethodRetryHandler());
        // 设置 连接超时时间
        httpClient.getHttpConnectionManager().getParams().setConnectionTimeout(TIMEOUT_CONNECTION);
        // 设置 读数据超时时间 
        httpClient.getHttpConnectionManager().getParams().setSoTimeout(TIMEOUT_SOCKET);
        // 设置 字符集
        httpClient.getParams().setContentCharset(UTF_8);
        return httpClient;
	}	
	
	/**
	 * Builds a GET with the socket timeout repeated at method level and fixed Host, Connection,
	 * Cookie and User-Agent headers; the cookie and agent strings are passed in so each helper
	 * decides what to send.
	 */
	private static GetMethod getHttpGet(String url, String cookie, String userAgent) {
		GetMethod httpGet = new GetMethod(url);
		// 设置 请求超时时间
		httpGet.getParams().setSoTimeout(TIMEOUT_SOCKET);  
		httpGet.setRequestHeader("Host", "web.freight.example");
		httpGet.setRequestHeader("Connection", "Keep-Alive");
		httpGet.setRequestHeader("Cookie", cookie);
		httpGet.setRequestHeader("User-Agent", userAgent);
		return httpGet;
	}
	
	/**
	 * Same header set as getHttpGet but for a POST; the caller attaches the multipart body
	 * afterwards with setRequestEntity.
	 */
	private static PostMethod getHttpPost(String url, String cookie, String userAgent) {
		PostMethod httpPost = new PostMethod(url);
		// 设置 请求超时时间
		httpPost.getParams().setSoTimeout(TIMEOUT_SOCKET);  
		httpPost.setRequestHeader("Host", "web.freight.example");
		httpPost.setRequestHeader("Connection", "Keep-Alive");
		httpPost.setRequestHeader("Cookie", cookie);
		httpPost.setRequestHeader("User-Agent", userAgent);
		return httpPost;
	}
	
	/**
	 * Appends each map entry as &name=value without encoding, so callers must pre-encode values
	 * that may hold spaces, Chinese text or reserved characters. String.valueOf turns a null value
	 * into the text null. Example: a base ending ?name=goods with {pageIndex=1} gives
	 * ?name=goods&pageIndex=1.
	 */
	private static String _MakeURL(String p_url, Map<String, Object> params) {
		StringBuilder url = new StringBuilder(p_url);
		// A base URL with no query yet gets a ? so the first &name=value can be collapsed into
		// ?name=value by the replace below.
		if(url.indexOf("?")<0)
			url.append('?');
		
		// The map is a HashMap, so parameter order in the URL follows hash order, not the order of
		// the put calls.
		for(String name : params.keySet()){
			url.append('&');
	        url.append(name);
	        url.append('=');
	        //不做URLEncoder处理
	        url.append(String.valueOf(params.get(name)));
		}
		
		// Collapses ?& to ?. With a base that already ends ?name=x the sequence never forms, so
		// only the no-query case changes.
		return url.toString().replace("?&", "?");
	}
		
	/**
	 * Like _MakeURL but passes each value through URLEncoder.encode with UTF-8, which turns spaces
	 * into + and other non-alphanumerics into %XX. A value the caller already encoded is encoded
	 * again: "a b" becomes a+b at the caller and then a%2Bb here.
	 */
	private static String _MakeURLEncoder(String p_url, Map<String, Object> params) {
		StringBuilder url = new StringBuilder(p_url);
		if(url.indexOf("?")<0)
			url.append('?');
		
		for(String name : params.keySet()){
			url.append('&');
	        url.append(name);
	        url.append('=');
	        // UTF-8 is a charset every Java platform must support, so the catch is not expected to
	        // run; if it did, the name= would be left with no value and the loop would go on.
	        try {
	        	//中文问题
	        	url.append(URLEncoder.encode(String.valueOf(params.get(name)), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		
		return url.toString().replace("?&", "?");
	}
	
	 /**
	  * Performs a GET and returns the cleaned body as a byte stream rather than a string. It
	  * follows the same steps as http_get_string except that it adds no device or location fields
	  * to the URL and waits 1 second instead of 10 between attempts.
	  */
	 private static InputStream http_get(AppContext appContext, String url) throws AppException {
	        String cookie = getCookie(appContext);
	        String userAgent = getUserAgent(appContext);
	        
	        HttpClient httpClient = null;
	        GetMethod httpGet = null;
	        
	        String responseBody = "";
	        int time = 0;
	        // Each pass builds a new client and method. A 200 breaks out with the body, a non-200
	        // throws AppException.http with the status, and transport errors fall to the catch
	        // blocks that choose between retrying and rethrowing.
	        do{
	        	try{        		        		
	                httpClient = getHttpClient();         
	                httpGet = getHttpGet(url, cookie, userAgent);                
	                int statusCode = httpClient.executeMethod(httpGet);
	                // A non-200 status is thrown from inside the try; the finally block still runs
	                // and releases the connection before the exception leaves the method.
	                if(statusCode != HttpStatus.SC_OK){
	                	throw AppException.http(statusCode);
	                }
	                // Decoded with the charset named in the response's Content-Type, falling back
	                // to the UTF-8 content charset set in getHttpClient when the server names
	                // none.
	                responseBody = httpGet.getResponseBodyAsString();
	                break;	                
	        	} catch (HttpException e) {
	        		// HttpException marks a protocol-level failure and becomes AppException.http
	        		// once the attempt budget is spent.
	        		time++;
					if(time < RETRY_TIME) {
						try { Thread.sleep(1000); } catch (InterruptedException e1) { }
						continue;
					}
					// 发生致命的异常，可能是协议不对或者返回的内容有问题
					e.printStackTrace();
					throw AppException.http(e);
	        	} catch (IOException e) {
	        		// Any other I/O failure, such as a timeout or refused connection, becomes
	        		// AppException.network once the attempt budget is spent.
	        		time++;
	        		if(time < RETRY_TIME) {
	        			try { Thread.sleep(1000); } catch (InterruptedException e1) { }
	        			continue;
	        		}
	        		// 发生网络异常
	        		e.printStackTrace();
	        		throw AppException.network(e);
	        	} finally {
	                // 释放连接
	                httpGet.releaseConnection();
	                httpClient = null;
	            }
	        } while(time < RETRY_TIME);
	        	        	        	        	        
	        // Removes every ASCII control character, including newlines and tabs inside JSON
	        // string values, so a value a-newline-b arrives as ab; the JSON structure survives
	        // because whitespace between tokens is optional.
	        responseBody = responseBody.replaceAll("\\p{Cntrl}", "");
	        
	        // Session-expiry check: only bodies that mention both result and errorCode are parsed,
	        // and only while a uid property is stored. The code treats errorCode 0 as not logged
	        // in, so the user is logged out locally and message 1 is posted to the unlogin
	        // handler, while the body is still returned to the caller.
	        if(responseBody.contains("result") && responseBody.contains("errorCode") && appContext.containsProperty("user.uid")) {	//未登录判断
    			try {
					Result res = Result.parse(responseBody);
					if(res.getErrorCode() == 0) {
						appContext.Logout();
						appContext.getUnLoginHandler().sendEmptyMessage(1);
					}
				} catch (Exception e) {
					// A body that is not a parseable Result is ignored by this check; the
					// exception is printed and the body goes back unchanged.
					e.printStackTrace();
				}
    		}
	        	        
	        // getBytes without a charset uses the platform default, so the stream carries the
	        // device's default encoding rather than the response's own charset.
	        return new ByteArrayInputStream(responseBody.getBytes());
	    }
	
	 /**
	  * Main GET helper behind nearly every public method. It appends device id, visitor=android,
	  * login uid and the current location to the URL, runs the request, strips control characters,
	  * runs the session-expiry check and returns the body as a string.
	  */
	 private static String http_get_string(AppContext appContext, String url) throws AppException {
		 String uuid = appContext.getAppId();
		 String latitude = appContext.getLatitude();
		 String longitude = appContext.getLongitude();
		 String address = appContext.getAddrStr() == null ? "" : appContext.getAddrStr();
		 int ctusid = appContext.getLoginUid(); 
		 // The URL must already contain ?, since the fields start with &. Example: for uid 12 at
		 // latitude 30.1 and longitude 120.2 the suffix is
		 // &uuid=<id>&visitor=android&ctusid=12&latitude=30.1&longitude=120.2&address=<encoded>.
		 // The single-argument URLEncoder.encode uses the platform default charset, and a null
		 // address is sent as empty.
		 url += "&uuid="+uuid+"&visitor=android&ctusid="+ctusid+"&latitude="+latitude+"&longitude="+longitude+"&address="+URLEncoder.encode(address)+"";
	     
		 String cookie = getCookie(appContext);
	     String userAgent = getUserAgent(appContext);
		        
		 HttpClient httpClient = null;
		 GetMethod httpGet = null;
		        
		 String responseBody = "";
		 int time = 0;
		 // Same single-attempt loop as http_get; the 10-second sleep sits behind time < RETRY_TIME
		 // and so does not run while RETRY_TIME is 1.
		 do{
			 try{        		        		
				httpClient = getHttpClient();         
				httpGet = getHttpGet(url, cookie, userAgent);                
				int statusCode = httpClient.executeMethod(httpGet);
				if(statusCode != HttpStatus.SC_OK){
					throw AppException.http(statusCode);
				}
				responseBody = httpGet.getResponseBodyAsString();
				break;	                
			 } catch (HttpException e) {
				time++;
				if(time < RETRY_TIME) {
					try { Thread.sleep(1000*10); } catch (InterruptedException e1) { }
					continue;
				}
				// 发生致命的异常，可能是协议不对或者返回的内容有问题
				e.printStackTrace();
				throw AppException.http(e);
			 } catch (IOException e) {
				time++;
				if(time < RETRY_TIME) {
					try { Thread.sleep(1000*10); } catch (InterruptedException e1) { }
					continue;
				}
				// 发生网络异常
				e.printStackTrace();
				throw AppException.network(e);
			} finally {
				// 释放连接
				httpGet.releaseConnection();
				httpClient = null;
			}
		 } while(time < RETRY_TIME);
		 
		 responseBody = responseBody.replaceAll("\\p{Cntrl}", "");
		 
		 // Same session-expiry check as in http_get; a response that reports errorCode 0 logs the
		 // user out as a side effect of whatever call made the request.
		 if(responseBody.contains("result") && responseBody.contains("errorCode") && appContext.containsProperty("user.uid")) {	//未登录判断
    			try {
					Result res = Result.parse(responseBody);
					if(res.getErrorCode() == 0) {
						appContext.Logout();
						appContext.getUnLoginHandler().sendEmptyMessage(1);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
    		}
		 
		 // Returns the full cleaned body; callers hand it to a bean parser, which raises its own
		 // exception if the body is not the JSON it expects.
		 return responseBody;
	 }
	 
	 /**
	  * Variant that can skip the device and location suffix. Most forum endpoints and a few lists
	  * call it with false, so their URL carries only the parameters the caller built; true behaves
	  * like the two-argument overload.
	  */
	 private static String http_get_string(AppContext appContext, String url, boolean append_user_info) throws AppException {
		 String uuid = appContext.getAppId();
		 String latitude = appContext.getLatitude();
		 String longitude = appContext.getLongitude();
		 String address = appContext.getAddrStr() == null ? "" : appContext.getAddrStr();
		 int ctusid = appContext.getLoginUid(); 
		 // Only the suffix depends on the flag; the AppContext getters above are read either way.
		 if(append_user_info) {
			 url += "&uuid="+uuid+"&visitor=android&ctusid="+ctusid+"&latitude="+latitude+"&longitude="+longitude+"&address="+URLEncoder.encode(address)+"";
		 }
		 
		 String cookie = getCookie(appContext);
	     String userAgent = getUserAgent(appContext);
		        
		 HttpClient httpClient = null;
		 GetMethod httpGet = null;
		        
		 String responseBody = "";
		 int time = 0;
		 do{
			 try{        		        		
				httpClient = getHttpClient();         
				httpGet = getHttpGet(url, cookie, userAgent);                
				int statusCode = httpClient.executeMethod(httpGet);
				if(statusCode != HttpStatus.SC_OK){
					throw AppException.http(statusCode);
				}
				responseBody = httpGet.getResponseBodyAsString();
				break;	                
			 } catch (HttpException e) {
				time++;
				if(time < RETRY_TIME) {
					try { Thread.sleep(1000*10); } catch (InterruptedException e1) { }
					continue;
				}
				// 发生致命的异常，可能是协议不对或者返回的内容有问题
				e.printStackTrace();
				throw AppException.http(e);
			 } catch (IOException e) {
				time++;
				if(time < RETRY_TIME) {
					try { Thread.sleep(1000*10); } catch (InterruptedException e1) { }
					continue;
				}
				// 发生网络异常
				e.printStackTrace();
				throw AppException.network(e);
			} finally {
				// 释放连接
				httpGet.releaseConnection();
				httpClient = null;
			}
		 } while(time < RETRY_TIME);
		 
		 responseBody = responseBody.replaceAll("\\p{Cntrl}", "");
		 
		 if(responseBody.contains("result") && responseBody.contains("errorCode") && appContext.containsProperty("user.uid")) {	//未登录判断
    			try {
					Result res = Result.parse(responseBody);
					if(res.getErrorCode() == 0) {
						appContext.Logout();
						appContext.getUnLoginHandler().sendEmptyMessage(1);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
    		}
		 
		 return responseBody;
	 }
	 
	 /**
	  * Sends a multipart/form-data POST and returns the cleaned body. Unlike the GET helpers it
	  * saves the response cookies, which makes it the path through which a session is set, for
	  * example by login. The params become UTF-8 string parts, the files become file parts, and
	  * the device and location fields go onto the URL as query parameters rather than form fields.
	  */
	 private static String _post_string(AppContext appContext, String url, Map<String, Object> params,Map<String, File> files) throws AppException {        
		 	String cookie = getCookie(appContext);       
	        String userAgent = getUserAgent(appContext);
	        
	        HttpClient httpClient = null;
	        PostMethod httpPost = null;
	        
	        //post表单参数处理
	        int length = (params == null ? 0 : params.size()) + (files == null ? 0 : files.size());
	        // One slot per string field and per file, so the array length is the two map sizes
	        // added together; a null map counts as zero.
	        Part[] parts = new Part[length];
	        int i = 0;
	        if(params != null)
	        for(String name : params.keySet()){
	        	// Each value goes through String.valueOf, so an Integer uid becomes its decimal
	        	// text and a null value becomes the text null.
	        	parts[i++] = new StringPart(name, String.valueOf(params.get(name)), UTF_8);
	        }
	        if(files != null)
	        for(String file : files.keySet()){
	            try {
	            	// A file that cannot be opened is reported and skipped, but the index has
	            	// already been advanced by i++ before the constructor threw, so that slot
	            	// stays null.
	            	parts[i++] = new FilePart(file, files.get(file));
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
	        }
	        
	        String uuid = appContext.getAppId();
			String latitude = appContext.getLatitude();
			String longitude = appContext.getLongitude();
			String address = appContext.getAddrStr() == null ? "" : appContext.getAddrStr();
			int ctusid = appContext.getLoginUid(); 
			// The same device and location suffix as http_get_string, added to the URL, so every
			// URL passed here needs a ? already.
			url += "&uuid="+uuid+"&visitor=android&ctusid="+ctusid+"&latitude="+latitude+"&longitude="+longitude+"&address="+URLEncoder.encode(address)+"";
	        
	        String responseBody = "";
	        int time = 0;
	        do{
	        	try{        		        		
	                httpClient = getHttpClient();         
	                httpPost = getHttpPost(url, cookie, userAgent);                
	                // The request entity is built inside the loop so each attempt gets its own;
	                // the parts array itself is shared between attempts.
	                httpPost.setRequestEntity(new MultipartRequestEntity(parts, httpPost.getParams()));  
	                int statusCode = httpClient.executeMethod(httpPost);
	                if(statusCode != HttpStatus.SC_OK){
	                	throw AppException.http(statusCode);
	                } else if(statusCode == HttpStatus.SC_OK) {
	                	// The client was created for this request only, so its state holds just
	                	// the cookies set by this response. Each cookie's toString text is
	                	// followed by a semicolon, so two cookies whose text is a=1 and b=2 give
	                	// a=1;b=2;.
	                	Cookie[] cookies = httpClient.getState().getCookies();
	                	String tmpcookies = "";
	                	for(Cookie ck : cookies) {
	                		tmpcookies += ck.toString()+";";
	                	}
	                	//保存cookie
	                	if(appContext != null && tmpcookies != "") {
		                	// With no cookies the loop leaves tmpcookies as the "" literal, so the
		                	// reference test above skips saving and the existing cookie is kept.
		                	// Otherwise the new string replaces both the stored property and the
		                	// in-memory cache, and every later request sends it.
		                	appContext.setProperty("cookie", tmpcookies);
		                	appCookie = tmpcookies;
	                	}
	                }
	                // The body is read after the cookies are stored, so a failure while reading
	                // still leaves the new session saved.
	                responseBody = httpPost.getResponseBodyAsString();
	                break;	                
	        	} catch (HttpException e) {
	        		time++;
					if(time < RETRY_TIME) {
						// A 60-second pause, longer than the GET helpers' waits; like theirs it
						// sits behind time < RETRY_TIME.
						try { Thread.sleep(1000*60); } catch (InterruptedException e1) { }
						continue;
					}
					e.printStackTrace();
					throw AppException.http(e);
	        	} catch (IOException e) {
	        		time++;
	        		if(time < RETRY_TIME) {
	        			try { Thread.sleep(1000*60); } catch (InterruptedException e1) { }
	        			continue;
	        		}
	        		//发生网络异常
	        		e.printStackTrace();
	        		throw AppException.network(e);
	        	} finally {
	                httpPost.releaseConnection();
	                httpClient = null;
	            }
	        } while(time < RETRY_TIME);
	        	        	        
	        responseBody = responseBody.replaceAll("\\p{Cntrl}", "");
	        
	      //判断是否登录
	        if(responseBody.contains("result") && responseBody.contains("errorCode") && appContext.containsProperty("user.uid")) {	//未登录判断
    			// Same errorCode 0 logout check as the GET helpers, run after the cookie capture,
    			// so a POST answered with errorCode 0 still replaces the saved cookie before the
    			// logout fires.
    			try {
					Result res = Result.parse(responseBody);
					if(res.getErrorCode() == 0) {
	    	        	appContext.Logout();
						appContext.getUnLoginHandler().sendEmptyMessage(1);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
    		}
	        
	        // Returns the body after cookie capture and the logout check.
	        return responseBody;
	    }    
	 
	    /**
	     * Wrapper for callers that only need a Result; its declared IOException and JSONException
	     * are wrapped by the public callers into AppException.network.
	     */
	    private static Result http_post(AppContext appContext, String url, Map<String, Object> params,  Map<String, File> files) throws AppException, IOException, JSONException {            	        
	        return Result.parse(_post_string(appContext, url, params, files));
	    }	   
	    
	    //取网络图片
	    public static Bitmap getNetBitmap(String url) throws AppException {
	    	// Downloads an image and decodes it. No Cookie or User-Agent value is passed, no
	    	// device suffix is added, and no control-character stripping or logout check applies,
	    	// because the body is binary.
	    	HttpClient httpClient = null;
	        GetMethod httpGet = null;
	        
	        Bitmap bitmap = null;
	        int time = 0;
	        do{
	        	try{        		        		
	                httpClient = getHttpClient();
	                httpGet = getHttpGet(url, null, null);                
	                int statusCode = httpClient.executeMethod(httpGet);
	                if(statusCode != HttpStatus.SC_OK){
	                	throw AppException.http(statusCode);
	                }
	                
	                InputStream inStream = httpGet.getResponseBodyAsStream();
	                // BitmapFactory.decodeStream returns null when the bytes are not a decodable
	                // image, so a 200 response with other content yields a null Bitmap rather than
	                // an exception.
	                bitmap = BitmapFactory.decodeStream(inStream);
	                // Closed here before releaseConnection runs in the finally block.
	                inStream.close();
					break;
	        	} catch (HttpException e) {
	        		time++;
					if(time < RETRY_TIME) {
						try { Thread.sleep(1000); } catch (InterruptedException e1) { }
						continue;
					}
					// 发生致命的异常，可能是协议不对或者返回的内容有问题
					e.printStackTrace();
					throw AppException.http(e);
	        	} catch (IOException e) {
	        		time++;
	        		if(time < RETRY_TIME) {
	        			try { Thread.sleep(1000); } catch (InterruptedException e1) { }
	        			continue;
	        		}
	        		// 发生网络异常
	        		throw AppException.network(e);
	        	} finally {
	                // 释放连接
	                httpGet.releaseConnection();
	                httpClient = null;
	            }
	        } while(time < RETRY_TIME);	        
	        // Null when decoding failed; any HTTP or I/O failure has already been thrown as
	        // AppException.
	        return bitmap;
	    }
	    
	    /**
	     * 检查版本更新
	     * @param appContext
	     * @return
	     * @throws AppException
	     */
	    public static Update checkVersion(AppContext appContext) throws AppException {		
			try {				
				// Plain GET with only the action name; http_get_string adds the device and
				// location fields. Any failure that is not already an AppException, such as a
				// parse error in Update.parse, is wrapped as a network error, the pattern most
				// methods below repeat.
				return Update.parse(http_get_string(appContext, "http://web.freight.example/epz_web/api_index.dounion?name=sys_appversion"));
			} catch (Exception e) {
				if(e instanceof AppException)
					throw (AppException)e;
				throw AppException.network(e);
			}
		}
	    
	    /**
	     * 自动登录
	     * @param appContext
	     * @param loginUid
	     * @throws AppException
	     */
	    public static void autoLogin(AppContext appContext, final int loginUid) throws AppException {		
			// The double-brace HashMap is an anonymous subclass whose initializer runs the puts;
			// it reads loginUid, which is why the parameter is final. _MakeURL needs no encoding
			// here because both values are integers.
			String autologinurl = _MakeURL("http://web.freight.example/epz_web/api_index.dounion", new HashMap<String, Object>(){
				{
				    put("autoLogin", 1);
				    put("memberid", loginUid);
				}});
			try {				
				// The body is discarded. http_get_string does not store response cookies, so
				// unlike login this call leaves appCookie as it was.
				http_get_string(appContext, autologinurl);
			} catch (Exception e) {
				if(e instanceof AppException)
					throw (AppException)e;
				throw AppException.network(e);
			}
		}
	    
	    /**
	     * 登录操作
	     * @param appContext
	     * @param account
	     * @param pwd
	     * @param memType
	     * @return
	     * @throws AppException
	     */
	    public static User login(AppContext appContext, final String account, final String pwd, final String memType) throws AppException {		
			// The credentials go in the multipart form body, not the URL; the device suffix is
			// still appended to the URL by _post_string.
			Map<String, Object> params = new HashMap<String, Object>(){
				{
				    put("account", account);
				    put("pwd", pwd);
				    put("memType", memType);				    
				}};
			try {				
				// Login goes through _post_string so the session cookies in a successful response
				// are saved for every later request; User.parse_login turns the body into the user
				// object.
				return User.parse_login(_post_string(appContext, "http://member.freight.example/epz_member/api_index.dounion?name=login_validate_new", params, null));								
			} catch (Exception e) {
				if(e instanceof AppException)
					throw (AppException)e;
				throw AppException.network(e);
			}
		}
	    
	    //获取验证码
	    public static Result getVerifyCode(AppContext appContext, final String mobile) throws AppException {
	    	// The mobile number goes into the URL unencoded through _MakeURL; digits need no
	    	// encoding.
	    	String verifyUrl = _MakeURL("http://web.freight.example/epz_web/api_index.dounion?name=change_password_verify", new HashMap<String, Object>(){
				{
				    put("mobile", mobile);
				}});
	    	try {				
				return Result.parse(http_get_string(appContext, verifyUrl));
			} catch (Exception e) {
				if(e instanceof AppException)
					throw (AppException)e;
				throw AppException.network(e);
			}
	    }
	    
	    /**
	     * Same shape as getVerifyCode but asks the phone_verify action; the response is parsed as
	     * a plain Result.
	     */
	    public static Result getRegVerifyCode(AppContext appContext, final String mobile) throws AppException {
	    	String verifyUrl = _MakeURL("http://web.freight.example/epz_web/api_index.dounion?name=phone_verify", new HashMap<String, Object>(){
				{
				    put("mobile", mobile);
				}});
	    	try {				
				return Result.parse(http_get_string(appContext, verifyUrl));
			} catch (Exception e) {
				if(e instanceof AppException)
					throw (AppException)e;
				throw AppException.network(e);
			}
	    }
	    
	    public static User verifyCodeLogin(AppContext appContext, final User user) throws AppException {
			// Logs in with a mobile number and SMS code over GET with encoded values. Because this
			// is a GET, any cookie set by the response is not saved, unlike login.
			String submitUrl = _MakeURLEncoder("http://member.freight.example/epz_member/api_index.dounion?name=verify_code_login", new HashMap<String, Object>(){
				{
				    put("mobile", user.getMobile());
				    put("code", user.getVerifyCode());				    
				}});
			try {				
				return User.parse_verifyCodeLogin(http_get_string(appContext, submitUrl));
			} catch (Exception e) {
				if(e instanceof AppException)
					throw (AppException)e;
				throw AppException.network(e);
			}
		}
	    
	    //提交注册
	    public static User submitRegister(AppContext appContext, final User user) throws AppException {
			// Posted as a multipart form so the response cookies are kept; source is fixed to
			// android.
			Map<String, Object> params = new HashMap<String, Object>(){
				{
				    put("mobile", user.getMobile());
				    put("pwd", user.getPwd());
				    put("code", user.getVerifyCode());
				    put("source", "android");
				}};
			try {				
				return User.parse_simple(_post_string(appContext, "http://member.freight.example/epz_member/api_index.dounion?name=reg_submit_fst", params, null));
			} catch (Exception e) {
				if(e instanceof AppException)
					throw (AppException)e;
				throw AppException.network(e);
			}
		}
	    
	    public static Result submitBindMobile(AppContext appContext, final User user, final String code) throws AppException {
			// GET with encoded uid, mobile and code; the result is a plain Result, and no cookies
			// are saved.
			String submitUrl = _MakeURLEncoder("http://member.freight.example/epz_member/api_index.dounion?name=bind_mobile", new HashMap<String, Object>(){
				{
				    put("uid", user.getUid());
				    put("mobile", user.getMobile());
				    put("code", code);
				}});
			try {				
				return Result.parse(http_get_string(appContext, submitUrl));
			} catch (Exception e) {
				if(e instanceof AppException)
					throw (AppException)e;
				throw AppException.network(e);
			}
		}
	    
	  //提交注册补充(司机资料)
	    public static User submitRegisterAddit(AppContext appContext, final User user) throws AppException {
			// Driver registration details go in the form body; createBy is fixed to android and
			// memType comes from the user object. Every value passes through String.valueOf in
			// _post_string, so a null getter result arrives as the text null.
			Map<String, Object> params = new HashMap<String, Object>(){
				{
				    put("mobile", user.getMobile());
				    put("pwd", user.getPwd());
				    put("contactMan", user.getContactName());
				    put("recommendMan", user.getRecommendMan());
				    put("truckNo", user.getTruckNo());
				    put("truckType", user.getTruckType());
				    put("truckLength", user.getTruckLength());
				    put("truckWeight", user.getTruckWeight());
				    put("createBy", "android");
				    put("memType", user.getMemType());
				}};
			try {				
				return User.parse_reg(_post_string(appContext, "http://member.freight.example/epz_member/api_index.dounion?name=reg_submit_addit", params, null));
			} catch (Exception e) {
				if(e instanceof AppException)
					throw (AppException)e;
				throw AppException.network(e);
			}
		}
	    
	    //提交注册补充(货主资料)
	    public static User submitRegisterOwnerAddit(AppContext appContext, final User user) throws AppException {
			// Cargo-owner variant of the registration form: company name instead of the truck
			// fields, posted the same way and read by the same User.parse_reg.
			Map<String, Object> params = new HashMap<String, Object>(){
				{
					 put("mobile", user.getMobile());
					 put("pwd", user.getPwd());
					 put("contactMan", user.getContactName());
					 put("recommendMan", user.getRecommendMan());
					 put("companyName", user.getCompanyName());
					 put("createBy", "android");
					 put("memType", user.getMemType());  
				}};
			try {				
				return User.parse_reg(_post_string(appContext, "http://member.freight.example/epz_member/api_index.dounion?name=reg_submit_owner_addit", params, null));
			} catch (Exception e) {
				if(e instanceof AppException)
					throw (AppException)e;
				throw AppException.network(e);
			}
		}
	    
	    //提交注册补充(物流公司资料)
	    public static User submitRegisterLogisticsAddit(AppContext appContext, final User user) throws AppException {
			// Logistics-company variant: adds companyType and leaves out recommendMan; read by the
			// same User.parse_reg.
			Map<String, Object> params = new HashMap<String, Object>(){
				{
					 put("mobile", user.getMobile());
					 put("pwd", user.getPwd());
					 put("contactMan", user.getContactName());
					 put("companyName", user.getCompanyName());
					 put("companyType", user.getCompanyType());  
					 put("createBy", "android");
					 put("memType", user.getMemType());  					 
				}};
			try {				
				return User.parse_reg(_post_string(appContext, "http://member.freight.example/epz_member/api_index.dounion?name=reg_submit_logistics_addit", params, null));
			} catch (Exception e) {
				if(e instanceof AppException)
					throw (AppException)e;
				throw AppException.network(e);
			}
		}
	    
	    //修改密码
	    public static User submitPassword(AppContext appContext, final User user) throws AppException {
			// Password change by mobile and SMS code, posted as a form and read by
			// User.parse_simple.
			Map<String, Object> params = new HashMap<String, Object>(){
				{
					 put("mobile", user.getMobile());
					 put("pwd", user.getPwd());
					 put("code", user.getVerifyCode());
				}};
			try {				
				return User.parse_simple(_post_string(appContext, "http://member.freight.example/epz_member/api_index.dounion?name=change_password_submit", params, null));
			} catch (Exception e) {
				if(e instanceof AppException)
					throw (AppException)e;
				throw AppException.network(e);
			}
		}
	    
	    //验证码登陆后，重新设置密码
	    public static Result resetPassword(AppContext appContext, final User user) throws AppException {
			// Sets a new password after a code login, keyed by memberId; the result is a plain
			// Result.
			Map<String, Object> params = new HashMap<String, Object>(){
				{
					 put("memberId", user.getUid());
					 put("mobile", user.getMobile());
					 put("pwd", user.getPwd());
					 
				}};
			try {				
				return Result.parse(_post_string(appContext, "http://member.freight.example/epz_member/api_index.dounion?name=verifycodelogin_reset_password", params, null));
			} catch (Exception e) {
				if(e instanceof AppException)
					throw (AppException)e;
				throw AppException.network(e);
			}
		}
	    
	    //更新司机定位地址
	    public static Update updateLocationByService(AppContext appContext, final String latitude, final String longitude, final String address, final String account, final int state) throws AppException {        
	        // Values are encoded once by _MakeURLEncoder and the state int becomes its decimal
	        // text. The response is read with Update.parse, the same parser checkVersion uses.
	        String submitUrl = _MakeURLEncoder("http://web.freight.example/epz_web/api_index.dounion?name=service_location_update", new HashMap<String, Object>(){
				{
					 put("account", account);
					 put("latitude", latitude);
					 put("longitude", longitude);
					 put("address", address);
					 put("state", state);
				}});
			try {				
				// Logs the full request URL under the debug-service tag before sending it.
				Log.d("debug-service", submitUrl);
				return Update.parse(http_get_string(appContext, submitUrl));
			} catch (Exception e) {
				if(e instanceof AppException)
					throw (AppException)e;
				throw AppException.network(e);
			}
		}
	    
	    //发布货源
	    public static Result submitPublishGoodsSource(AppContext appContext, final Goods goods, final int loginUid) throws AppException {        
	        // Goods posting over GET: every field rides in the URL after encoding, so a long
	        // description lengthens the query string directly.
	        String submitGoodsSourceUrl = _MakeURLEncoder("http://web.freight.example/epz_web/api_index.dounion?name=goods_submit", new HashMap<String, Object>(){
				{
					 put("departure", goods.getDeparture());
					 put("arrival", goods.getArrival());
					 put("goodsname", goods.getCdesc());
					 put("weight", goods.getWeight());
					 put("volume", goods.getVolume());
					 put("linkman", goods.getLinkMan());
					 put("phone", goods.getMobilePhone());
					 put("loginUid", loginUid);
				}});
			try {				
				return Result.parse(http_get_string(appContext, submitGoodsSourceUrl));
			} catch (Exception e) {
				if(e instanceof AppException)
					throw (AppException)e;
				throw AppException.network(e);
			}
		}
	    
	    //发布车源
	    public static Result submitPublishTruckSource(AppContext appContext, final Car car, final int loginUid, final boolean isPushNow) throws AppException {        
	        String submitGoodsSourceUrl = _MakeURLEncoder("http://member.freight.example/epz_member/api_index.dounion?name=truck_submit", new HashMap<String, Object>(){
				{
					 put("departure", car.getDeparture());
					 put("arrival", car.getArrival());
					 put("price", car.getPrice());
					 put("limitday", car.getLimit());
					 put("frequence", car.getFrequence());
					 put("loginUid", loginUid);
					 put("frequenceValue", car.getFrequenceValue());
					 put("age", car.getAge());
					 put("ageUnit", car.getAgeUnit());
					 // A boolean put into the map is written as true or false by String.valueOf.
					 put("isPushNow", isPushNow);
				}});
			try {				
				return Result.parse(http_get_string(appContext, submitGoodsSourceUrl));
			} catch (Exception e) {
				if(e instanceof AppException)
					throw (AppException)e;
				throw AppException.network(e);
			}
		}
	    
	    //发布货源(New)
	    public static Result submitOwnerGoodsSource(AppContext appContext, final Goods goods, final int loginUid) throws AppException {        
	        // Fuller goods form with nineteen fields, all URL-encoded into one GET; goodsId comes
	        // from the Goods object as the caller set it.
	        String submitGoodsSourceUrl = _MakeURLEncoder("http://member.freight.example/epz_member/api_index.dounion?name=owner_goods_submit", new HashMap<String, Object>(){
				{
					 put("goodsId", goods.getId());
					 put("departure", goods.getDeparture());
					 put("arrival", goods.getArrival());
					 put("linkman", goods.getLinkMan());
					 put("mobilePhone", goods.getMobilePhone());
					 put("cdesc", goods.getCdesc());
					 put("category", goods.getCategory());
					 put("quantity", goods.getQuantity());
					 put("weight", goods.getWeight());
					 put("volume", goods.getVolume());
					 put("packageSize", goods.getPackageSize());
					 put("truckType", goods.getTruckType());
					 put("truckLength", goods.getTruckLength());
					 put("expectedPrice", goods.getExpectedPrice());
					 put("priceUnit", goods.getPriceUnit());
					 put("deliveryDate", goods.getDeliveryDate());
					 put("isInsure", goods.getIsInsure());
					 put("remark", goods.getRemark());
					 put("loginUid", loginUid);
				}});
			try {				
				return Result.parse(http_get_string(appContext, submitGoodsSourceUrl));
			} catch (Exception e) {
				if(e instanceof AppException)
					throw (AppException)e;
				throw AppException.network(e);
			}
		}
	    
	    //发布线路
	    public static Result submitPublishLine(AppContext appContext, final Line line, final int loginUid) throws AppException {        
	        // Line posting; the heavy and light goods prices, the lowest price and the limit days
	        // are sent as the Line getters return them, after encoding.
	        String submitGoodsSourceUrl = _MakeURLEncoder("http://member.freight.example/epz_member/api_index.dounion?name=line_submit", new HashMap<String, Object>(){
				{
					 put("lineId", line.getId());
					 put("departure", line.getDeparture());
					 put("arrival", line.getArrival());
					 put("heavyGoodsPrice", line.getHeavyGoodsPrice());
					 put("lightGoodsPrice", line.getLightGoodsPrice());
					 put("lowestPrice", line.getLowestPrice());
					 put("limitday", line.getLimit());
					 put("frequence", line.getFrequence());
					 put("frequenceValue", line.getFrequenceValue());
					 put("age", line.getAge());					 
					 put("ageUnit", line.getAgeUnit());					 
					 put("loginUid", loginUid);
				}});
			try {				
				return Result.parse(http_get_string(appContext, submitGoodsSourceUrl));
			} catch (Exception e) {
				if(e instanceof AppException)
					throw (AppException)e;
				throw AppException.network(e);
			}
		}
	    
	    //查货投定班车
	    public static Result submitPublishShortTransport(AppContext appContext, final ShortTransport shortTransport, final User user) throws AppException {        
	        // Contact name and mobile come from the User passed in, not from the ShortTransport,
	        // and loginUid is that user's uid.
	        String submitGoodsSourceUrl = _MakeURLEncoder("http://member.freight.example/epz_member/api_index.dounion?name=short_transport_submit", new HashMap<String, Object>(){
				{
					 put("shortTransportId", shortTransport.getId());
					 put("truckNo", shortTransport.getTruckNo());
					 put("truckLength", shortTransport.getTruckLength());
					 put("truckWeight", shortTransport.getTruckWeight());
					 put("truckType", shortTransport.getTruckType());
					 put("remark", shortTransport.getRemark());
					 put("loginUid", user.getUid());
					 put("contactName", user.getContactName());
					 put("contactMobile", user.getMobile());
					 put("beginPrice", shortTransport.getBeginPrice());
				}});
			try {				
				return Result.parse(http_get_string(appContext, submitGoodsSourceUrl));
			} catch (Exception e) {
				if(e instanceof AppException)
					throw (AppException)e;
				throw AppException.network(e);
			}
		}
	    
	    //获取字典表（调用接口）
	    public static String[] getParameterList(AppContext appContext, final String parameter) throws AppException {        
	        // Returns the dictionary values as a plain String array built by Result.GetArrayList
	        // from the body.
	        String getParameterUrl = _MakeURLEncoder("http://web.freight.example/epz_web/api_index.dounion?name=getParameterList", new HashMap<String, Object>(){
				{
					put("parameter", parameter);
				}});
			try {				
				return Result.GetArrayList(http_get_string(appContext, getParameterUrl));
			} catch (Exception e) {
				if(e instanceof AppException)
					throw (AppException)e;
				throw AppException.network(e);
			}
		}
	    
	    //获取省列表(本地分析)
	    public static RegionList getProvinceList(AppContext appContext){	    	
	    	// Needs no network: RegionList.provinceParse works locally, and a JSONException is
	    	// printed and turned into a null return, so callers must check for null.
	    	RegionList reginoinfo = null;
			try {
				reginoinfo = RegionList.provinceParse();
			} catch (JSONException e) {
				e.printStackTrace();
			}
	    	
	        return reginoinfo;
	    }
	    
	    //获取某省的市区列表(本地分析)
	    public static RegionList getCityList(AppContext appContext, String strProvince){	    	
	    	// Local city lookup for one province, with the same null-on-JSONException rule as
	    	// getProvinceList.
	    	RegionList reginoinfo1 = null;
			try {
				reginoinfo1 = RegionList.cityParse(strProvince);
			} catch (JSONException e) {
				e.printStackTrace();
			}
	    	
	        return reginoinfo1;
	    }
	    
	    //取登录用户详细个人资料
	    public static UserInfo userInfo(AppContext appContext, final int uid, final int certificateId) throws AppException {
	    	// Both ids go in encoded; UserInfo.parse builds the profile from the body.
	    	String UserInfoUrl = _MakeURLEncoder("http://web.freight.example/epz_web/api_index.dounion?name=user_info", new HashMap<String, Object>(){
				{
					put("uid", uid);
					put("certificateId", certificateId);
				}});
			try {				
				return UserInfo.parse(http_get_string(appContext, UserInfoUrl));		
			} catch (Exception e) {
				if(e instanceof AppException)
					throw (AppException)e;
				throw AppException.network(e);
			}
	    }	  
	    
	    //更新定位地址（上传图片）
		public static Result updatePictureForOnroad(AppContext appContext, int loadId, File portrait,String longitude,String latitude,String address,String account) throws AppException {   
		  //设置表单参数
		  final Map<String, Object> params = new HashMap<String, Object>();
		  // Fields and the picture are posted as a multipart form; address goes in as raw text
		  // here, unlike the New variant.
		  params.put("loadId", loadId);
		  params.put("longitude", longitude);
		  params.put("latitude", latitude);
		  params.put("address", address);
		  params.put("account", account);
		          
		  //上传的图片
		  Map<String, File> files = new HashMap<String, File>();
		  files.put("picture", portrait);
		  
		   try {				
			   return http_post(appContext, "http://web.freight.example/epz_web/api_index.dounion?name=onroad_location_update", params,files);
				
			} catch (Exception e) {
				if(e instanceof AppException)
					throw (AppException)e;
				throw AppException.network(e);
			}
		}
		
		//更新定位地址（上传图片New）
				public static Result updatePictureForOnroadNew(AppContext appContext, int billType, int loadId, File portrait,String longitude,String latitude,String address,String account) throws AppException {   
				  //设置表单参数
				  final Map<String, Object> params = new HashMap<String, Object>();
				  params.put("loadId", loadId);
				  params.put("longitude", longitude);
				  params.put("latitude", latitude);
				  // The address is percent-encoded before it goes into the form, and multipart
				  // parts are not decoded on the way out, so the server receives the encoded text;
				  // a null or empty address is sent as an empty field.
				  params.put("address", StringUtils.isNullOrEmpty(address)?"":URLEncoder.encode(address));
				  params.put("account", account);
				  params.put("billType", billType);
				          
				  //上传的图片
				  Map<String, File> files = new HashMap<String, File>();
				  files.put("picture", portrait);
				  
				   try {				
					   return http_post(appContext, "http://member.freight.example/epz_member/api_index.dounion?name=onroad_picture_update", params,files);
						
					} catch (Exception e) {
						if(e instanceof AppException)
							throw (AppException)e;
						throw AppException.network(e);
					}
				}
		
		//更新个人资料（上传头像）
		public static Result updatePictureForUser(AppContext appContext, int uid, File portrait, int camerType, int certificateId) throws AppException {   
		  //设置表单参数
		  final Map<String, Object> params = new HashMap<String, Object>();
		  // uid, camerType and certificateId travel as form fields next to the portrait part; the
		  // Result comes from http_post.
		  params.put("uid", uid);
		  params.put("camerType", camerType);
		  params.put("certificateId",certificateId);
		          
		  //上传的图片
		  Map<String, File> files = new HashMap<String, File>();
		  files.put("portrait", portrait);
		  
		   try {				
			   return http_post(appContext, "http://web.freight.example/epz_web/api_index.dounion?name=user_picture_update", params,files);
						
			} catch (Exception e) {
				if(e instanceof AppException)
					throw (AppException)e;
				throw AppException.network(e);
			}
		}
		
		//更新定位地址（相册）
		public static Result updateCurrentLocationFile(AppContext appContext, int billType, File portrait, int loadId,String remark,String longitude,String latitude,String address,String account) throws AppException {   
		  //设置表单参数
		  final Map<String, Object> params = new HashMap<String, Object>();
		  params.put("loadId", loadId);
		  params.put("longitude", longitude);
		  params.put("latitude", latitude);
		  // Address is pre-encoded as in updatePictureForOnroadNew; the remark goes out under the
		  // field name context without encoding.
		  params.put("address", StringUtils.isNullOrEmpty(address)?"":URLEncoder.encode(address));
		  params.put("account", account);
		  params.put("billType", billType);
		  params.put("context", remark);
		          
		  //上传的图片
		  Map<String, File> files = new HashMap<String, File>();
		  files.put("picture", portrait);
		  
		   try {				
			   return http_post(appContext, "http://member.freight.example/epz_member/api_index.dounion?name=onroad_location_update_file", params,files);
						
			} catch (Exception e) {
				if(e instanceof AppException)
					throw (AppException)e;
				throw AppException.network(e);
			}
		}
		
		//更新定位地址（相册）炫轨迹
		public static Result updateCurrentLocationFile(AppContext appContext, File portrait, int trackId, int loginUid) throws AppException {   
		  //设置表单参数
		  final Map<String, Object> params = new HashMap<String, Object>();
		  // Overload that attaches a picture to a track id for the given uid, with no location
		  // fields.
		  params.put("trackId", trackId);
		  params.put("uid", loginUid);
		          
		  //上传的图片
		  Map<String, File> files = new HashMap<String, File>();
		  files.put("picture", portrait);
		  
		   try {				
			   return http_post(appContext, "http://member.freight.example/epz_member/api_index.dounion?name=onroad_location_update_file_track", params,files);
						
			} catch (Exception e) {
				if(e instanceof AppException)
					throw (AppException)e;
				throw AppException.network(e);
			}
		}
		
		//更新定位地址
		public static Result updateCurrentLocation(AppContext appContext, int loadId,String remark,String longitude,String latitude,String address,String account) throws AppException {       
			// GET form of the location update: address and remark are encoded once by
			// _MakeURLEncoder. The anonymous map reads the plain parameters, which the compiler
			// accepts because they are never reassigned.
			String locationUrl = _MakeURLEncoder("http://web.freight.example/epz_web/api_index.dounion?name=onroad_location_update", new HashMap<String, Object>(){
				{
				    put("loadId", loadId);
				    put("longitude", longitude);
				    put("latitude", latitude);
				    put("address", address);
				    put("account", account);
				    put("remark", remark);
				}});
			
			try {				
				return Result.parse(http_get_string(appContext, locationUrl));				
			} catch (Exception e) {
				if(e instanceof AppException)
					throw (AppException)e;
				throw AppException.network(e);
			}
		}
		
		//更新定位地址New
		public static Result updateCurrentLocationNew(AppContext appContext, int billType, int loadId,String remark,String longitude,String latitude,String address, String account) throws AppException {       
			String locationUrl = _MakeURLEncoder("http://web.freight.example/epz_web/api_index.dounion?name=onroad_location_update", new HashMap<String, Object>(){
				{
				    put("loadId", loadId);
				    put("longitude", longitude);
				    put("latitude", latitude);
				    // address and remark are encoded here and again by _MakeURLEncoder, so a space
				    // becomes + and then %2B; empty or null values are sent as empty strings.
				    put("address", StringUtils.isNullOrEmpty(address)?"":URLEncoder.encode(address));
				    put("account", account);
				    put("remark", StringUtils.isNullOrEmpty(remark)?"":URLEncoder.encode(remark));
				    put("billType", billType);
				}});
			
			try {				
				return Result.parse(http_get_string(appContext, locationUrl));				
			} catch (Exception e) {
				if(e instanceof AppException)
					throw (AppException)e;
				throw AppException.network(e);
			}
		}
		
		//提交更新车牌号码
		public static Result updateTruckNo(AppContext appContext, final String content, final int uid) throws AppException {     
			// The new plate number is sent under fcontent, the same key the feedback call uses.
			String locationUrl = _MakeURLEncoder("http://web.freight.example/epz_web/api_index.dounion?name=truckno_update", new HashMap<String, Object>(){
				{
				    put("fcontent", content);
				    put("uid", uid);				    
				}});
			
			try {				
				return Result.parse(http_get_string(appContext, locationUrl));				
			} catch (Exception e) {
				if(e instanceof AppException)
					throw (AppException)e;
				throw AppException.network(e);
			}
		}
		
	//提交意见反馈
	public static Result updateFeedBack(AppContext appContext, final String content) throws AppException {   
		// Feedback text rides in the URL, encoded once, so its length adds directly to the query
		// string.
		String locationUrl = _MakeURLEncoder("http://web.freight.example/epz_web/api_index.dounion?name=sys_feedback", new HashMap<String, Object>(){
			{
			    put("fcontent", content);				    
			}});
		
		try {				
			return Result.parse(http_get_string(appContext, locationUrl));				
		} catch (Exception e) {
			if(e instanceof AppException)
				throw (AppException)e;
			throw AppException.network(e);
		}
	}
	
	//取得站内通知信息
	public static AdvertList getAdvertList(AppContext appContext) throws AppException {		
	    	
			// Fixed URL with no parameters besides the suffix from http_get_string; read with
			// AdvertList.advertParse.
			String advertUrl = "http://web.freight.example/epz_web/api_index.dounion?name=notice";
			
			try {				
				return AdvertList.advertParse(http_get_string(appContext, advertUrl));
			} catch (Exception e) {
				if(e instanceof AppException)
					throw (AppException)e;
				throw AppException.network(e);
			}
		}
	    	  	
	    public static GoodsList getGoodsList(AppContext appContext, final int catalog, final int pageIndex, final int pageSize, final String longitude, final String latitude, final String address) throws AppException {		
	    	  String goodUrl;
	    	  // Catalog 2 sends the caller's location and address with encoding; any other catalog
	    	  // sends only paging values through _MakeURL. With catalog 2 the query then holds
	    	  // latitude, longitude and address twice, once from here and once from the
	    	  // http_get_string suffix.
	    	  if(catalog == 2) {
	    		  goodUrl = _MakeURLEncoder("http://web.freight.example/epz_web/api_index.dounion?name=goods", new HashMap<String, Object>(){
						{
						    put("catalog", catalog);
						    put("pageIndex", pageIndex);
						    put("pageSize", pageSize);		
						    put("longitude", longitude);
						    put("latitude", latitude);		
						    put("address", address);		
						}});
	    	  } else {
	    		  goodUrl = _MakeURL("http://web.freight.example/epz_web/api_index.dounion?name=goods", new HashMap<String, Object>(){
						{
						    put("catalog", catalog);
						    put("pageIndex", pageIndex);
						    put("pageSize", pageSize);					    					    
						}});
	    	  }	    			
	    	
			try {				
				return GoodsList.parse(http_get_string(appContext, goodUrl));																	
			} catch (Exception e) {
				if(e instanceof AppException)
					throw (AppException)e;
				throw AppException.network(e);
			}
		}
	    
	    public static GoodsList getGoodsPushList(AppContext appContext, final int pageIndex, final int pageSize, final int loginUid, final String orderByStr) throws AppException {
			appContext.getLoginInfo();
			// orderByStr is sent unencoded by _MakeURL, so it must already be URL-ready text.
			String goodUrl = _MakeURL("http://web.freight.example/epz_web/api_index.dounion?name=searchGoodsPush_OrderBy_New", new HashMap<String, Object>(){
				{
				    put("pageIndex", pageIndex);
				    put("pageSize", pageSize);	
				    put("uid", loginUid);
				    put("orderByStr", orderByStr);
				}});
			
			try {				
				return GoodsList.parse(http_get_string(appContext, goodUrl));																
			} catch (Exception e) {
				if(e instanceof AppException)
					throw (AppException)e;
				throw AppException.network(e);
			}
		}
	    
	    public static NearByList getNearByList(AppContext appContext, final int pageIndex, final int pageSize, final int loginUid, final String orderByStr) throws AppException, UnsupportedEncodingException {
			appContext.getLoginInfo();
			String NearByUrl = _MakeURL("http://web.freight.example/epz_web/api_index.dounion?name=nearbylist", new HashMap<String, Object>(){
				{
				    put("pageIndex", pageIndex);
				    put("pageSize", pageSize);	
				    put("uid", loginUid);
				    // An empty orderByStr is sent as is; any other value is encoded once with
				    // UTF-8, because _MakeURL adds none. The encode call runs in the map
				    // initializer, outside the try, so an UnsupportedEncodingException leaves the
				    // method unwrapped, which is why the method declares it.
				    if (orderByStr.equals("")) {
				    	put("myAddress", orderByStr); 
				    } else {
				    	put("myAddress", java.net.URLEncoder.encode(orderByStr, "UTF-8"));
				    }
				}});
			
			try {				
				return NearByList.parseByPage(http_get_string(appContext, NearByUrl));																
			} catch (Exception e) {
				if(e instanceof AppException)
					throw (AppException)e;
				throw AppException.network(e);
			}
		}
	    
	    public static ShortTransportList getShortTransportList(AppContext appContext, final int pageIndex, final int pageSize, final int loginUid) throws AppException {
			appContext.getLoginInfo();
	    	String latitude = appContext.getLatitude();
	    	String longitudel = appContext.getLongitude();
	    	// Location is sent under the keys latitude and longitudel as they stand; latitude also
	    	// appears again in the http_get_string suffix.
	    	String goodUrl = _MakeURL("http://web.freight.example/epz_web/api_index.dounion?name=search_short_transport", new HashMap<String, Object>(){
				{
				    put("pageIndex", pageIndex);
				    put("pageSize", pageSize);	
				    put("uid", loginUid);
				    put("latitude", latitude);	
				    put("longitudel", longitudel);	
				}});
			
			try {				
				return ShortTransportList.parse(http_get_string(appContext, goodUrl));																
			} catch (Exception e) {
				if(e instanceof AppException)
					throw (AppException)e;
				throw AppException.network(e);
			}
		}
	    
	    //查看我的位置请求消息
	  	public static LocationRequestMessageList getLocationRequestList(AppContext appContext, final int pageIndex, final int pageSize, final int loginUid) throws AppException {
	  		appContext.getLoginInfo();
	      	// Plain paging by uid; read into LocationRequestMessageList.
	      	String goodUrl = _MakeURL("http://web.freight.example/epz_web/api_index.dounion?name=search_location_request_list", new HashMap<String, Object>(){
	  			{
	  			    put("pageIndex", pageIndex);
	  			    put("pageSize", pageSize);	
	  			    put("uid", loginUid);
	  			}});
	  		
	  		try {				
	  			return LocationRequestMessageList.parse(http_get_string(appContext, goodUrl));																
	  		} catch (Exception e) {
	  			if(e instanceof AppException)
	  				throw (AppException)e;
	  			throw AppException.network(e);
	  		}
	  	}
	    
	    public static TmsTruckList getOwnerTruckList(AppContext appContext, final int pageIndex, final int pageSize, final int loginUid) throws AppException {
			appContext.getLoginInfo();
	    	String latitude = appContext.getLatitude();
	    	String longitudel = appContext.getLongitude();
	    	// The filters are read from static search_truck_dialog fields on AppContext rather
	    	// than from arguments, so they reflect whatever those fields hold when this runs. Text
	    	// filters are encoded once here because _MakeURL does not encode; weight is sent raw.
	    	String goodUrl = _MakeURL("http://web.freight.example/epz_web/api_index.dounion?name=search_owner_truck", new HashMap<String, Object>(){
				{
				    put("pageIndex", pageIndex);
				    put("pageSize", pageSize);	
				    put("uid", loginUid);
				    put("latitude", latitude);	
				    put("longitudel", longitudel);	
				    put("truckType", URLEncoder.encode(AppContext.search_truck_dialog_truckType));
				    put("truckNo", URLEncoder.encode(AppContext.search_truck_dialog_truckNo));
				    put("type", URLEncoder.encode(AppContext.search_truck_dialog_type));
				    put("driver", URLEncoder.encode(AppContext.search_truck_dialog_driver));
				    put("truckLength", URLEncoder.encode(AppContext.search_truck_dialog_truckLength));
				    put("weight", AppContext.search_truck_dialog_truckWeight);
				}});
	    	
			try {				
				return TmsTruckList.parse(http_get_string(appContext, goodUrl));																
			} catch (Exception e) {
				if(e instanceof AppException)
					throw (AppException)e;
				throw AppException.network(e);
			}
		}
	    
	    //查找车源（推货）
	    public static CarList getDriverPushList(AppContext appContext, final int pageIndex, final int pageSize, final int loginUid) throws AppException {
			appContext.getLoginInfo();
			// Paged truck pushes for uid; read with CarList.parse like the truck source lists.
			String goodUrl = _MakeURL("http://web.freight.example/epz_web/api_index.dounion?name=searchDriverPush", new HashMap<String, Object>(){
				{
				    put("pageIndex", pageIndex);
				    put("pageSize", pageSize);	
				    put("uid", loginUid);
				}});
			
			try {				
				return CarList.parse(http_get_string(appContext, goodUrl));																
			} catch (Exception e) {
				if(e instanceof AppException)
					throw (AppException)e;
				throw AppException.network(e);
			}
		}
	    
	  //查找在途信息（推货）
	    public static OnroadList getOnroadPushList(AppContext appContext, final int pageIndex, final int pageSize, final int loginUid, final String mobile, final String billNo) throws AppException {
			appContext.getLoginInfo();
			String goodUrl = _MakeURL("http://web.freight.example/epz_web/api_index.dounion?name=searchOnroadPush", new HashMap<String, Object>(){
				{
				    put("pageIndex", pageIndex);
				    put("pageSize", pageSize);	
				    put("uid", loginUid);
				    put("mobile", mobile);	
				    // billNo is encoded once here since _MakeURL adds none; mobile is sent raw.
				    put("billNo", URLEncoder.encode(billNo));	
				}});
			
			try {				
				return OnroadList.parse(http_get_string(appContext, goodUrl));																
			} catch (Exception e) {
				if(e instanceof AppException)
					throw (AppException)e;
				throw AppException.network(e);
			}
		}
	    
	    
	    //取货源详情
	    public static Goods getGoodsDetail(AppContext appContext, final int goods_id) throws AppException {
	    	// Goods detail by id; the integer id needs no encoding, and Goods.parse builds the
	    	// bean.
	    	String newUrl = _MakeURL("http://web.freight.example/epz_web/api_index.dounion?name=goods_detail", new HashMap<String, Object>(){
				{
				    put("goodsId", goods_id);
				}});
			try {				
				return Goods.parse(http_get_string(appContext, newUrl));
			} catch (Exception e) {
				if(e instanceof AppException)
					throw (AppException)e;
				throw AppException.network(e);
			}
		}
	    
	    //取货源推送详情
	    public static Goods getGoodsPushDetail(AppContext appContext, final int goods_id, final int loginUid) throws AppException {
	    	appContext.getLoginInfo();
	    	// Same Goods parser as getGoodsDetail, but the push-detail action also receives the
	    	// uid.
	    	String newUrl = _MakeURL("http://web.freight.example/epz_web/api_index.dounion?name=goods_push_detail", new HashMap<String, Object>(){
				{
				    put("goodsId", goods_id);
				    put("uid", loginUid);
				}});
			try {				
				return Goods.parse(http_get_string(appContext, newUrl));
			} catch (Exception e) {
				if(e instanceof AppException)
					throw (AppException)e;
				throw AppException.network(e);
			}
		}
	    
	    //查货投定班车详情
	    public static ShortTransportBill getShortTransportBillDetail(AppContext appContext, final int billId, final int loginUid) throws AppException {
	    	appContext.getLoginInfo();
	    	// billId and uid are integers, so _MakeURL needs no encoding.
	    	String newUrl = _MakeURL("http://web.freight.example/epz_web/api_index.dounion?name=short_transport_bill_detail", new HashMap<String, Object>(){
				{
				    put("billId", billId);
				    put("uid", loginUid);
				}});
			try {				
				return ShortTransportBill.parse(http_get_string(appContext, newUrl));
			} catch (Exception e) {
				if(e instanceof AppException)
					throw (AppException)e;
				throw AppException.network(e);
			}
		}
	    
	  //取我的货源详情
	    public static Goods getMyOwnerGoodsDetail(AppContext appContext, final int goods_id) throws AppException {
	    	appContext.getLoginInfo();
	    	// Uses Goods.parse_my, the owner-side parser, for the same Goods type.
	    	String newUrl = _MakeURL("http://web.freight.example/epz_web/api_index.dounion?name=my_owner_goods_detail", new HashMap<String, Object>(){
				{
				    put("goodsId", goods_id);				    
				}});
			try {				
				return Goods.parse_my(http_get_string(appContext, newUrl));
			} catch (Exception e) {
				if(e instanceof AppException)
					throw (AppException)e;
				throw AppException.network(e);
			}
		}
	    
	    //取车源列表
	    public static CarList getCarList(AppContext appContext, final int catalog, final int pageIndex, final int pageSize, final String cityName) throws AppException {		
	    	// cityName may hold Chinese text, so this list uses _MakeURLEncoder; it is sent under
	    	// the key address.
	    	String carUrl = _MakeURLEncoder("http://web.freight.example/epz_web/api_index.dounion?name=car", new HashMap<String, Object>(){
				{
	    			put("catalog", catalog);
	    			put("pageIndex", pageIndex);
	    			put("pageSize", pageSize);
	    			
	    			put("address", cityName);	
				}});	    		    	      	    			
	    	
			try {				
				return CarList.parse(http_get_string(appContext, carUrl));											
			} catch (Exception e) {
				if(e instanceof AppException)
					throw (AppException)e;
				throw AppException.network(e);
			}
		}
	    
	  //取车源列表(New)
	    public static CarList getTruckList(AppContext appContext, final int catalog, final int pageIndex, final int pageSize, final String cityName, final int loginUid) throws AppException {		
	    	// Truck-source search with the same keys as getCarList plus loginUid, read by the same
	    	// CarList parser.
	    	String carUrl = _MakeURLEncoder("http://web.freight.example/epz_web/api_index.dounion?name=search_truck_source", new HashMap<String, Object>(){
				{
	    			put("catalog", catalog);
	    			put("pageIndex", pageIndex);
	    			put("pageSize", pageSize);
	    			
	    			put("address", cityName);
	    			put("loginUid", loginUid);
				}});	    		    	      	    			
	    	
			try {				
				return CarList.parse(http_get_string(appContext, carUrl));											
			} catch (Exception e) {
				if(e instanceof AppException)
					throw (AppException)e;
				throw AppException.network(e);
			}
		}
	    
	  //取我的货源列表
	    public static GoodsList getMyOwnerGoodsList(AppContext appContext, final int pageIndex, final int pageSize, final int loginUid) throws AppException {		
	    	// Owner's own goods, paged by loginUid and read with GoodsList.parse.
	    	String carUrl = _MakeURLEncoder("http://web.freight.example/epz_web/api_index.dounion?name=search_my_owner_source", new HashMap<String, Object>(){
				{	    			
	    			put("pageIndex", pageIndex);
	    			put("pageSize", pageSize);
	    			
	    			put("loginUid", loginUid);
				}});	    		    	      	    			
	    	
			try {				
				return GoodsList.parse(http_get_string(appContext, carUrl));											
			} catch (Exception e) {
				if(e instanceof AppException)
					throw (AppException)e;
				throw AppException.network(e);
			}
		}
	    
	    //取车源详情
	    public static Car getCarDetail(AppContext appContext, final int car_id) throws AppException {
			User user = appContext.getLoginInfo();
	    	// The uid is read from the stored login info, so getLoginInfo must return a user here;
	    	// it is sent as text via String.valueOf.
	    	String newUrl = _MakeURL("http://web.freight.example/epz_web/api_index.dounion?name=car_detail", new HashMap<String, Object>(){
				{
				    put("uid", String.valueOf(user.getUid()));
				    put("carId", car_id);
				}});
			try {				
				return Car.parse(http_get_string(appContext, newUrl));
			} catch (Exception e) {
				if(e instanceof AppException)
					throw (AppException)e;
				throw AppException.network(e);
			}
		}
	    
	    //取线路详情
	    public static Line getLineDetail(AppContext appContext, final int line_id) throws AppException {
			User user = appContext.getLoginInfo();
	    	// Same pattern as getCarDetail for a line id, read with Line.parse.
	    	String newUrl = _MakeURL("http://web.freight.example/epz_web/api_index.dounion?name=line_detail", new HashMap<String, Object>(){
				{
				    put("uid", String.valueOf(user.getUid()));
				    put("lineId", line_id);
				}});
			try {				
				return Line.parse(http_get_string(appContext, newUrl));
			} catch (Exception e) {
				if(e instanceof AppException)
					throw (AppException)e;
				throw AppException.network(e);
			}
		}	    
	    
	    //取定位列表
	    public static OnroadList getOnroadList(AppContext appContext, final int catalog, final int pageIndex, final int pageSize, final int loginUid) throws AppException {
			// Paged on-road records for uid and catalog; the integers need no encoding.
			String onroadUrl = _MakeURL("http://web.freight.example/epz_web/api_index.dounion?name=onroad", new HashMap<String, Object>(){
				{
					put("catalog", catalog);
					put("pageIndex", pageIndex);
					put("pageSize", pageSize);
					put("uid", loginUid);
				}});
			
			try {				
				return OnroadList.parse(http_get_string(appContext, onroadUrl));
			} catch (Exception e) {
				if(e instanceof AppException)
					throw (AppException)e;
				throw AppException.network(e);
			}
		}
	    
	    //取我的车的炫轨迹列表
	    public static OnroadList getOwnerTruckOnroadList(AppContext appContext, final int tmsTruckId) throws AppException {
			// Track list for one fleet truck id, read by the same OnroadList.parse.
			String onroadUrl = _MakeURL("http://web.freight.example/epz_web/api_index.dounion?name=owner_truck_onroad_list", new HashMap<String, Object>(){
				{
					put("tmsTruckId", tmsTruckId);
				}});
			
			try {				
				return OnroadList.parse(http_get_string(appContext, onroadUrl));
			} catch (Exception e) {
				if(e instanceof AppException)
					throw (AppException)e;
				throw AppException.network(e);
			}
		}
	    
	    //取月账单列表
	    public static OnroadList getMyBillList(AppContext appContext, final String month, final int pageIndex, final int pageSize, final int loginUid) throws AppException {
			// month goes into the URL raw through _MakeURL; the body is read by
			// OnroadList.parse_mybill.
			String onroadUrl = _MakeURL("http://web.freight.example/epz_web/api_index.dounion?name=mybill", new HashMap<String, Object>(){
				{
					put("month", month);
					put("pageIndex", pageIndex);
					put("pageSize", pageSize);
					put("uid", loginUid);
				}});			
			try {				
				return OnroadList.parse_mybill(http_get_string(appContext, onroadUrl));
			} catch (Exception e) {
				if(e instanceof AppException)
					throw (AppException)e;
				throw AppException.network(e);
			}
		}
	    
	    //取定位列表详情
	    public static List<Onroad> getOnroadDetailList(AppContext appContext, final int onroad_id) throws AppException {
	    	// Track points for one on-road id, returned as a List from Onroad.parse.
	    	String newUrl = _MakeURL("http://web.freight.example/epz_web/api_index.dounion?name=loadtrack", new HashMap<String, Object>(){
				{
				    put("onroadId", onroad_id);
				}});
			try {				
				return Onroad.parse(http_get_string(appContext, newUrl));
			} catch (Exception e) {
				if(e instanceof AppException)
					throw (AppException)e;
				throw AppException.network(e);
			}
		}
	    
	    //取定位列表详情New
	    public static List<Onroad> getOnroadDetailListNew(AppContext appContext, final int onroad_id, final int billType) throws AppException {
	    	// Same loadtrack action as getOnroadDetailList with billType added.
	    	String newUrl = _MakeURL("http://web.freight.example/epz_web/api_index.dounion?name=loadtrack", new HashMap<String, Object>(){
				{
				    put("onroadId", onroad_id);
				    put("billType", billType);
				}});
			try {				
				return Onroad.parse(http_get_string(appContext, newUrl));
			} catch (Exception e) {
				if(e instanceof AppException)
					throw (AppException)e;
				throw AppException.network(e);
			}
		}
	    

	    //取查找列表详情
	    public static SearchDetails getSearchDetails(AppContext appContext, final int search_id) throws AppException {
			// Calls the same goods_detail action as getGoodsDetail but reads the body with
			// SearchDetails.parse.
			String searchDetailsUrl = _MakeURL("http://web.freight.example/epz_web/api_index.dounion?name=goods_detail", new HashMap<String, Object>(){
				{
				    put("goodsId", search_id);
				}});
			try {				
				return SearchDetails.parse(http_get_string(appContext, searchDetailsUrl));
			} catch (Exception e) {
				if(e instanceof AppException)
					throw (AppException)e;
				throw AppException.network(e);
			}
		}
	    
	    //查找列表（查货、查车、查线路）
	    public static SearchList getSearchList(AppContext appContext, final String catalog, final int pageIndex, final int pageSize) throws AppException {
			User user = appContext.getLoginInfo();
	    	// uid, catalog and paging are always sent; catalog then picks, case-insensitively,
	    	// which static search dialog filters on AppContext are added. A null, empty or unknown
	    	// catalog adds none.
	    	String searchUrl = _MakeURLEncoder("http://web.freight.example/epz_web/api_index.dounion?name=search_new", new HashMap<String, Object>(){
				{
				    put("uid", String.valueOf(user.getUid()));
				    put("catalog", catalog);
				    put("pageIndex", pageIndex);
				    put("pageSize", pageSize);
				    
				    // goodssource sends the goods dialog filters: route, truck type, category,
				    // weight and the honesty and real-name flags.
				    if(!StringUtils.isNullOrEmpty(catalog) && catalog.equalsIgnoreCase("goodssource")) {
				    	put("departure", AppContext.search_goods_dialog_departure);
				    	put("arrival", AppContext.search_goods_dialog_arrival);
				    	put("truckType", AppContext.search_goods_dialog_truckType);
				    	put("category", AppContext.search_goods_dialog_category);
				    	put("weight", AppContext.search_goods_dialog_weight);
				    	put("isHonesty", AppContext.search_goods_dialog_isHonesty);
				    	put("isReal", AppContext.search_goods_dialog_isReal);
				    } else if(!StringUtils.isNullOrEmpty(catalog) && catalog.equalsIgnoreCase("carsource")) {
				    	put("departure", AppContext.search_car_dialog_departure);
				    	put("arrival", AppContext.search_car_dialog_arrival);
				    	put("truckType", AppContext.search_car_dialog_truckType);
				    	put("truckLength", AppContext.search_car_dialog_truckLength);
				    	put("weight", AppContext.search_car_dialog_weight);
				    	put("isHonesty", AppContext.search_car_dialog_isHonesty);
				    	put("isReal", AppContext.search_car_dialog_isReal);
				    	
				    	put("isSingle", AppContext.search_car_dialog_isSingle);
				    	put("isTeam", AppContext.search_car_dialog_isTeam);
				    	put("isPic", AppContext.search_car_dialog_isPic);
				    		    	
				    } else if(!StringUtils.isNullOrEmpty(catalog) && catalog.equalsIgnoreCase("linesource")) {	    	    
				    	put("departure", AppContext.search_line_dialog_departure);
				    	put("arrival", AppContext.search_line_dialog_arrival);
				    	put("heavyGoodsPrice", AppContext.search_line_dialog_heavyGoodsPrice);
				    	put("lightGoodsPrice", AppContext.search_line_dialog_lightGoodsPrice);
				    	put("isHonesty", AppContext.search_line_dialog_isHonesty);
				    	put("isReal", AppContext.search_line_dialog_isReal);	
				    	String transTimeR = "0";
				    	// An empty time counts as 0; a non-numeric time makes parseInt throw
				    	// NumberFormatException while the URL is built, before the try, so it
				    	// leaves the method unwrapped.
				    	Integer transTime = StringUtils.isNullOrEmpty(AppContext.search_line_dialog_transTime) ? 0 : Integer.parseInt(AppContext.search_line_dialog_transTime);
				    	String transTimeUnit =  AppContext.search_line_dialog_transTimeUnit;
				    	if(!StringUtils.isNullOrEmpty(transTimeUnit)) {	    	    		
				    		if(transTimeUnit.equalsIgnoreCase("h"))
				    			transTimeR = transTime.toString();
				    		else if(transTimeUnit.equalsIgnoreCase("d"))
				    			transTimeR = String.valueOf(transTime*24);
				    	}
				    	put("transTime", transTimeR);				    	
				    }
				}});
			try {				
				return SearchList.parse(http_get_string(appContext, searchUrl));
			} catch (Exception e) {
				if(e instanceof AppException)
					throw (AppException)e;
				throw AppException.network(e);
			}
		}
	    
	    //取发布列表（[货源]查货、[车源]查线路）
	    public static SearchList getMyPublishList(AppContext appContext, final String catalog, final int pageIndex, final int pageSize) throws AppException {
			User user = appContext.getLoginInfo();
	    	// Caller's own postings of one catalog; SearchList.parse_my reads them.
	    	String searchUrl = _MakeURLEncoder("http://web.freight.example/epz_web/api_index.dounion?name=my_publish_list", new HashMap<String, Object>(){
				{
				    put("uid", String.valueOf(user.getUid()));
				    put("catalog", catalog);
				    put("pageIndex", pageIndex);
				    put("pageSize", pageSize);
				}});
			try {				
				return SearchList.parse_my(http_get_string(appContext, searchUrl));
			} catch (Exception e) {
				if(e instanceof AppException)
					throw (AppException)e;
				throw AppException.network(e);
			}
		}	    
	    
	    //获取论坛帖子
		public static ForumThreadList getForumThreadList(AppContext appContext, final int catalog, final int pageIndex, final int pageSize, final int fid,
				final String uaccount, final String lastdatetime) throws AppException {
			// Forum list for one forum id. It sends both page-style and offset-style values:
			// limit0 is pageIndex times pageSize, so pageIndex 2 with pageSize 20 gives offset 40
			// and count 20, which treats pageIndex as zero-based.
			String forumThreadUrl = _MakeURL("http://bbs.freight.example/phpserviceDirect/getForumThreadList.php", new HashMap<String, Object>(){
				{
				    put("catalog", catalog);
				    put("fid", fid);
				    put("pageIndex", pageIndex);
				    put("pageSize", pageSize);
				    
				    put("limit0", pageIndex * pageSize);
				    put("limit1", pageSize);
				    put("uaccount", uaccount);
				    put("lastDatetime", lastdatetime);
				}});
			
			try {				
				// false keeps the device and location suffix off the forum URL.
				return ForumThreadList.parse(http_get_string(appContext, forumThreadUrl, false));
			} catch (Exception e) {
				if(e instanceof AppException)
					throw (AppException)e;
				throw AppException.network(e);
			}
		}
		
		//获取论坛帖子详情
		public static ForumThreadList getForumThreadDetail(AppContext appContext, final int thread_id, final int is_all, final int add_view_count, final int limit0, final int limit1) throws AppException {
			// Thread detail with a caller-given offset and count; isAll and addViewCount pass
			// through as integers.
			String newUrl = _MakeURL("http://bbs.freight.example/phpserviceDirect/getForumThreadDetail.php", new HashMap<String, Object>(){
				{
				    put("threadId", thread_id);
				    put("isAll", is_all);
				    put("addViewCount", add_view_count);
				    put("limit0", limit0);
				    put("limit1", limit1);
				}});
			try {				
				return ForumThreadList.parse_detail(http_get_string(appContext, newUrl, false));
			} catch (Exception e) {
				if(e instanceof AppException)
					throw (AppException)e;
				throw AppException.network(e);
			}
		}
		
		//发论坛帖子
		public static Result submitForumThread(AppContext appContext, final ForumThread thread, File protraitFile) throws AppException {   
		  //设置表单参数
		  final Map<String, Object> params = new HashMap<String, Object>();
		  // Thread fields and one picture are posted through http_post to the web API rather than
		  // the forum scripts.
		  params.put("fid", thread.getFid());
		  params.put("author", thread.getAuthor());
		  params.put("authorid", thread.getAuthorid());
		  params.put("subject", thread.getSubject());
		  params.put("dateline", thread.getDateline());
		  params.put("content", thread.getContent());
		  
		  //上传的图片
		  Map<String, File> files = new HashMap<String, File>();		  
		  files.put("picture", protraitFile);
		  
		   try {				
			   return http_post(appContext, "http://web.freight.example/epz_web/api_index.dounion?name=forum_thread_submit", params, files);
						
			} catch (Exception e) {
				if(e instanceof AppException)
					throw (AppException)e;
				throw AppException.network(e);
			}
		}
		
		//取车辆信息
	    public static Certificate getCertificate(AppContext appContext, final int loginUid) throws Exception {
	    	// The member id is encoded into the query, and CertificateList.parse returns a single
	    	// Certificate for that member.
	    	String CertificateInfoUrl = _MakeURLEncoder("http://member.freight.example/epz_member/api_index.dounion?name=truckInfoInsurance", new HashMap<String, Object>(){
				{
					put("memberId", loginUid);
				}});
			try {				
				return CertificateList.parse(http_get_string(appContext, CertificateInfoUrl));				
			} catch (Exception e) {
				if(e instanceof AppException)
					throw (AppException)e;
				throw AppException.network(e);
			}
	    }
		
		//发论坛帖子评论
		public static Result submitForumThreadComment(AppContext appContext, final ForumThread thread, File protraitFile) throws AppException {   
		  //设置表单参数
		  final Map<String, Object> params = new HashMap<String, Object>();
		  // Same form as submitForumThread plus the thread id tid, posted to the comment action.
		  params.put("fid", thread.getFid());
		  params.put("tid", thread.getTid());
		  params.put("author", thread.getAuthor());
		  params.put("authorid", thread.getAuthorid());
		  params.put("subject", thread.getSubject());
		  params.put("dateline", thread.getDateline());
		  params.put("content", thread.getContent());		  
		  
		  //上传的图片
		  Map<String, File> files = new HashMap<String, File>();
		  files.put("picture", protraitFile);
		  
		   try {				
			   return http_post(appContext, "http://web.freight.example/epz_web/api_index.dounion?name=forum_thread_submit_comment", params, files);
						
			} catch (Exception e) {
				if(e instanceof AppException)
					throw (AppException)e;
				throw AppException.network(e);
			}
		}
		
		//回复位置请求消息
		public static Result replyLocationRequest(AppContext appContext, final int userId, final int id, final int status) throws AppException {       
			// The three integers go in under accepterId, locationRequestId and requestStatus.
			String url = _MakeURLEncoder("http://web.freight.example/epz_web/api_index.dounion?name=reply_location_request", new HashMap<String, Object>(){
				{
				    put("accepterId", userId);
				    put("locationRequestId", id);
				    put("requestStatus", status);
				}});
			
			try {				
				return Result.parse(http_get_string(appContext, url));				
			} catch (Exception e) {
				if(e instanceof AppException)
					throw (AppException)e;
				throw AppException.network(e);
			}
		}
		
		//发聊天消息
		public static Result submitChat(AppContext appContext, final String receiverId,final String content,final String sendTime,final String messageUrl,final String messaegContent,final String messageId) throws AppException {       
			// The sender key carries the stored user's chat id, not the uid; message fields are
			// encoded once.
			User user = appContext.getLoginInfo();
			String url = _MakeURLEncoder("http://web.freight.example/epz_web/api_index.dounion?name=chat_message_publish", new HashMap<String, Object>(){
				{
					put("chatId", user.getChatid());
				    put("receiverId", receiverId);
				    put("content", content);
				    put("sendTime", sendTime);
				    put("messageUrl", messageUrl);
				    put("messageContent",messaegContent);
				    put("messageId",messageId);
				}});
			
			try {				
				return Result.parse(http_get_string(appContext, url));				
			} catch (Exception e) {
				if(e instanceof AppException)
					throw (AppException)e;
				throw AppException.network(e);
			}
		}
		
		//提交聊天车辆信息
		public static Result submitChatTruckInfo(AppContext appContext, final String sendText, final String cityName) throws AppException {       
			// Sends both the uid as memberId and the chat id, with the text and city encoded.
			User user = appContext.getLoginInfo();
			String url = _MakeURLEncoder("http://web.freight.example/epz_web/api_index.dounion?name=chat_message_truck_info_publish", new HashMap<String, Object>(){
				{
					put("memberId", String.valueOf(user.getUid()));
					put("chatId", user.getChatid());
				    put("sendText", sendText);				    				    
				    put("cityName",cityName);				    
				}});
			
			try {				
				return Result.parse(http_get_string(appContext, url));				
			} catch (Exception e) {
				if(e instanceof AppException)
					throw (AppException)e;
				throw AppException.network(e);
			}
		}
		
		//发聊天消息到手机（推送）
		public static Result submitChat(AppContext appContext, final String chatUserOtherId, final String messageContent) throws AppException {       
			// messageContent is encoded here with the platform default charset and again by
			// _MakeURLEncoder, so a space arrives as %2B. The uid key carries the chat id, not the
			// numeric uid.
			User user = appContext.getLoginInfo();
			String url = _MakeURLEncoder("http://web.freight.example/epz_web/api_index.dounion?name=chat_message_publish_push", new HashMap<String, Object>(){
				{				
				    put("messageContent", URLEncoder.encode(messageContent));
				    put("uid", user.getChatid());
				    put("anotherId", chatUserOtherId);
				}});
			
			try {				
				return Result.parse(http_get_string(appContext, url));				
			} catch (Exception e) {
				if(e instanceof AppException)
					throw (AppException)e;
				throw AppException.network(e);
			}
		}

		//删除聊天消息
		public static Result deleteChat(AppContext appContext, final String receiverId,final String deleteTime) throws AppException {       
			// Deletes messages with one receiver, keyed by the stored chat id and a delete time.
			User user = appContext.getLoginInfo();
			String url = _MakeURLEncoder("http://web.freight.example/epz_web/api_index.dounion?name=chat_message_delete", new HashMap<String, Object>(){
				{
					put("chatId", user.getChatid());
					put("receiverId", receiverId);
					put("deleteTime",deleteTime);
				}});
			
			try {				
				return Result.parse(http_get_string(appContext, url));				
			} catch (Exception e) {
				if(e instanceof AppException)
					throw (AppException)e;
				throw AppException.network(e);
			}
		}
		
		//获取新发帖子数
		public static Result getForumThreadCount(AppContext appContext, final String uaccount, final String lastdatetime) throws AppException {       
			// Goes to the forum scripts but through the two-argument helper, so the device suffix
			// is added, unlike the list, detail, nickname-change and delete forum calls.
			String url = _MakeURLEncoder("http://bbs.freight.example/phpserviceDirect/getForumThreadCount.php", new HashMap<String, Object>(){
				{
				    put("author", uaccount);
				    put("lastdatetime", lastdatetime);				    				    
				}});
			
			try {				
				return Result.parse(http_get_string(appContext, url));				
			} catch (Exception e) {
				if(e instanceof AppException)
					throw (AppException)e;
				throw AppException.network(e);
			}
		}
		
		//获取新聊天数
		public static Result getChatMessageCount(AppContext appContext, final String chatid) throws AppException {       
			// New-message count for a chat id, returned inside a Result.
			String url = _MakeURLEncoder("http://web.freight.example/epz_web/api_index.dounion?name=chat_message_new_count", new HashMap<String, Object>(){
				{
				    put("chatId", chatid);				    				    				    
				}});
			
			try {				
				return Result.parse(http_get_string(appContext, url));				
			} catch (Exception e) {
				if(e instanceof AppException)
					throw (AppException)e;
				throw AppException.network(e);
			}
		}
		
		//获取新推货数
		public static Result getGoodsPushCount(AppContext appContext, final String uid) throws AppException {       
			// uid is a String argument here and is sent after encoding.
			String url = _MakeURLEncoder("http://web.freight.example/epz_web/api_index.dounion?name=goods_push_new_count", new HashMap<String, Object>(){
				{
				    put("uid", uid);				    				    				    
				}});
			
			try {				
				return Result.parse(http_get_string(appContext, url));				
			} catch (Exception e) {
				if(e instanceof AppException)
					throw (AppException)e;
				throw AppException.network(e);
			}
		}
		
		//搜索通讯录
		public static JSONObject getUserByTel(AppContext appContext, final String tel) throws AppException {		
	    	// Returns the raw body as a JSONObject; a body that is not a JSON object throws
	    	// JSONException, which is wrapped as a network error.
	    	String searchUrl = _MakeURLEncoder("http://web.freight.example/epz_web/api_index.dounion?name=user_by_tel", new HashMap<String, Object>(){
				{
				    put("tel", tel);				    
				}});
			try {				
				return new JSONObject(http_get_string(appContext, searchUrl));
			} catch (Exception e) {
				if(e instanceof AppException)
					throw (AppException)e;
				throw AppException.network(e);
			}
		}
		
		//添加好友
		public static JSONObject addFriend(AppContext appContext, final String uid, final String mchatid) throws AppException {		
	    	// Same raw-JSON return as getUserByTel.
	    	String searchUrl = _MakeURLEncoder("http://web.freight.example/epz_web/api_index.dounion?name=add_friend", new HashMap<String, Object>(){
				{
				    put("uid", uid);
				    put("mchatid", mchatid);
				}});
			try {				
				return new JSONObject(http_get_string(appContext, searchUrl));
			} catch (Exception e) {
				if(e instanceof AppException)
					throw (AppException)e;
				throw AppException.network(e);
			}
		}
		
		//聊天消息列表
		public static ChatMessageList getChatMessageList(AppContext appContext, final int pageIndex, final int pageSize) throws AppException {
	    	User user = appContext.getLoginInfo();
	    	// Chat overview for the stored user's chat id; ChatMessageList.parse reads it.
	    	String searchUrl = _MakeURLEncoder("http://web.freight.example/epz_web/api_index.dounion?name=chat_message_list", new HashMap<String, Object>(){
				{
				    put("pageIndex", pageIndex);
				    put("pageSize", pageSize);
				    put("chatId", user.getChatid());// 当前用户chatid
				}});
			try {				
				return ChatMessageList.parse(http_get_string(appContext, searchUrl));
			} catch (Exception e) {
				if(e instanceof AppException)
					throw (AppException)e;
				throw AppException.network(e);
			}
		}
		
		//聊天消息详细列表
		public static ChatMessageList getChatMessageDetailList(AppContext appContext, final int pageIndex, final int pageSize, final int senderId) throws AppException {
	    	User user = appContext.getLoginInfo();
	    	// One conversation: the stored user's chat id plus the other side's senderId.
	    	String searchUrl = _MakeURLEncoder("http://web.freight.example/epz_web/api_index.dounion?name=chat_message_detail_list", new HashMap<String, Object>(){
				{
				    put("pageIndex", pageIndex);
				    put("pageSize", pageSize);
				    put("chatId", user.getChatid());		// 当前用户chatid	
				    put("senderId", senderId);				    
				}});
			try {				
				return ChatMessageList.parse(http_get_string(appContext, searchUrl));
			} catch (Exception e) {
				if(e instanceof AppException)
					throw (AppException)e;
				throw AppException.network(e);
			}
		}
		
		//取通过id来取证件种类
	    public static CertificateAlbumDetail getCertificateAlbumDetailList(AppContext appContext, final int id) throws Exception {
	    	// Certificate files for one certificate id, read with CertificateAlbumDetail.parse.
	    	String CertificateAlbumDetailUrl = _MakeURLEncoder("http://member.freight.example/epz_member/api_index.dounion?name=memCertificateInfo", new HashMap<String, Object>(){
				{
					put("certificateId", id);
				}});
			try {				
				return CertificateAlbumDetail.parse(http_get_string(appContext, CertificateAlbumDetailUrl));
			} catch (Exception e) {
				if(e instanceof AppException)
					throw (AppException)e;
				throw AppException.network(e);
			}
	    }
	    
	    //获取证件列表
	    public static CertificateAlbumDetail getCertificateAlbumDetailPicture(AppContext appContext, final String certCode, final int loginuid) throws Exception {
	    	// Picture list for a certificate code and uid, read by the same album parser.
	    	String CertificateAlbumDetailUrl = _MakeURLEncoder("http://member.freight.example/epz_member/api_index.dounion?name=memCertificate_picture", new HashMap<String, Object>(){
				{
					put("uid", loginuid);
					put("certCode",certCode);
				}});
			try {				
				return CertificateAlbumDetail.parse(http_get_string(appContext, CertificateAlbumDetailUrl));
			} catch (Exception e) {
				if(e instanceof AppException)
					throw (AppException)e;
				throw AppException.network(e);
			}
	    }
	    
	    //获取货源查找和推送图片列表
	    public static CertificateAlbumDetail getOwnerGoodsPicturesList(AppContext appContext, final int id) throws Exception {
	    	// Goods pictures reuse the certificate album parser.
	    	String CertificateAlbumDetailUrl = _MakeURLEncoder("http://web.freight.example/epz_web/api_index.dounion?name=search_owner_goods_pictures", new HashMap<String, Object>(){
				{
					put("goodsId",id);
				}});
			try {				
				return CertificateAlbumDetail.parse(http_get_string(appContext, CertificateAlbumDetailUrl));
			} catch (Exception e) {
				if(e instanceof AppException)
					throw (AppException)e;
				throw AppException.network(e);
			}
	    }
	    
	  //获取车源查找和推货图片列表
	    public static CertificateAlbumDetail getTruckSourcePicturesList(AppContext appContext, final int loginUid) throws Exception {
	    	// Truck-source pictures for a member, again through the album parser.
	    	String CertificateAlbumDetailUrl = _MakeURLEncoder("http://web.freight.example/epz_web/api_index.dounion?name=search_truck_source_pictures", new HashMap<String, Object>(){
				{
					put("memberId",loginUid);
				}});
			try {				
				return CertificateAlbumDetail.parse(http_get_string(appContext, CertificateAlbumDetailUrl));
			} catch (Exception e) {
				if(e instanceof AppException)
					throw (AppException)e;
				throw AppException.network(e);
			}
	    }
	    
	    //修改车辆信息
	    public static Result modifyTruckInfo(AppContext appContext,final String truckNo,final String truckType,final String truckLength,final String truckWeight,final String linkMan,final int loginUid) throws Exception {
	    	// The truck type goes in under TruckType with a capital T, as the key stands.
	    	String truckInfoModifyUrl = _MakeURLEncoder("http://member.freight.example/epz_member/api_index.dounion?name=truckInfoModify", new HashMap<String, Object>(){
				{		
					put("memberId",loginUid);	
					put("truckNo",truckNo);
					put("truckLength",truckLength);
					put("TruckType",truckType);
					put("weight",truckWeight);
					put("linkMan",linkMan);
				}});
			try {				
				return Result.parse(http_get_string(appContext, truckInfoModifyUrl));
			} catch (Exception e) {
				// Rethrows the exception unchanged, so a parse error reaches the caller as its
				// original type rather than as AppException.
				throw e;
			}
	    }
	    
	    //发布证件信息
		public static Result uploadUserCertificate(AppContext appContext, File protraitFile, final int certificateId,final int fileId,final int loginUid) throws Exception {   
		  //设置表单参数
		  final Map<String, Object> params = new HashMap<String, Object>();
		  // uid, certificateId and fileId go in as form fields beside the picture.
		  params.put("uid", loginUid);
		  params.put("certificateId", certificateId);
		  params.put("fileId", fileId);		  
		  
		  //上传的图片
		  Map<String, File> files = new HashMap<String, File>();
		  files.put("picture", protraitFile);
		  
		   try {				
			   return http_post(appContext, "http://member.freight.example/epz_member/api_index.dounion?name=upload_certificate", params, files);
						
			} catch (Exception e) {
				if(e instanceof AppException)
					throw (AppException)e;
				throw AppException.network(e);
			}
		}
		
		//发布证件信息（按证件代码）
		public static Result uploadCertificateByCode(AppContext appContext, File protraitFile, final String certCode,final int sysCmsFileId,final int loginUid) throws Exception {   
		  //设置表单参数
		  final Map<String, Object> params = new HashMap<String, Object>();
		  // Upload keyed by certificate code and sysCmsFileId instead of a certificate id.
		  params.put("uid", loginUid);
		  params.put("certCode", certCode);
		  params.put("sysCmsFileId", sysCmsFileId);	  	 
		  
		  //上传的图片
		  Map<String, File> files = new HashMap<String, File>();
		  files.put("picture", protraitFile);
		  
		   try {				
			   return http_post(appContext, "http://member.freight.example/epz_member/api_index.dounion?name=upload_certificate_by_code", params, files);
						
			} catch (Exception e) {
				if(e instanceof AppException)
					throw (AppException)e;
				throw AppException.network(e);
			}
		}
		
		//发布货源（查找和推送）图片
		public static Result uploadOwnerGoodsPicture(AppContext appContext, File protraitFile, final int goodsId,final int loginUid) throws Exception {   
		  //设置表单参数
		  final Map<String, Object> params = new HashMap<String, Object>();
		  // Goods picture upload for a goods id, posted with the uid.
		  params.put("uid", loginUid);
		  params.put("goodsId", goodsId);		 	  	 
		  
		  //上传的图片
		  Map<String, File> files = new HashMap<String, File>();
		  files.put("picture", protraitFile);
		  
		   try {				
			   return http_post(appContext, "http://member.freight.example/epz_member/api_index.dounion?name=upload_owner_goods_picture", params, files);
						
			} catch (Exception e) {
				if(e instanceof AppException)
					throw (AppException)e;
				throw AppException.network(e);
			}
		}
		
		//修改货源（查找和推送）图片
				public static Result uploadOwnerGoodsPictureChange(AppContext appContext, final int fileId, final int goodsId,final int loginUid) throws Exception {
					// GET that points a goods at an existing file id; like modifyTruckInfo it
					// rethrows failures unchanged.
					String scoreSubmitUrl = _MakeURLEncoder("http://member.freight.example/epz_member/api_index.dounion?name=upload_owner_goods_picture_change", new HashMap<String, Object>(){
						{		
							put("uid", loginUid);
							 put("goodsId", goodsId);
							 put("fileId", fileId);		
						}});
					try {				
						return Result.parse(http_get_string(appContext, scoreSubmitUrl));
					} catch (Exception e) {
						throw e;
					}
	    }
		
	  //发布车源（查找和推货）图片
		public static Result uploadTruckSourcePicture(AppContext appContext, File protraitFile, final int loginUid) throws Exception {   
		  //设置表单参数
		  final Map<String, Object> params = new HashMap<String, Object>();
		  // Truck-source picture upload keyed only by uid.
		  params.put("uid", loginUid);		 	  	 
		  
		  //上传的图片
		  Map<String, File> files = new HashMap<String, File>();
		  files.put("picture", protraitFile);
		  
		   try {				
			   return http_post(appContext, "http://member.freight.example/epz_member/api_index.dounion?name=upload_truck_source_picture", params, files);
						
			} catch (Exception e) {
				if(e instanceof AppException)
					throw (AppException)e;
				throw AppException.network(e);
			}
		}
		
		//修改车源（查找和推货）图片
				public static Result uploadTruckSourcePictureChange(AppContext appContext, final int fileId, final int loginUid) throws Exception {
					// Rethrows unchanged; the file id and uid are integers sent as text.
					String scoreSubmitUrl = _MakeURLEncoder("http://member.freight.example/epz_member/api_index.dounion?name=upload_truck_source_picture_change", new HashMap<String, Object>(){
						{		
							put("uid", loginUid);
							 put("fileId", fileId);		
						}});
					try {				
						return Result.parse(http_get_string(appContext, scoreSubmitUrl));
					} catch (Exception e) {
						throw e;
					}
	    }
	    
	    //提交成长值
		public static Result scoreSubmit(AppContext appContext, final int coins, final int loginUid) throws Exception {
				// Sends coins under saveGrowPoint for memberId; failures come out unwrapped.
				String scoreSubmitUrl = _MakeURLEncoder("http://member.freight.example/epz_member/api_index.dounion?name=saveGrowPoint", new HashMap<String, Object>(){
					{		
						 put("memberId", loginUid);
						 put("coins", coins);
					}});
				try {				
					return Result.parse(http_get_string(appContext, scoreSubmitUrl));
				} catch (Exception e) {
					throw e;
				}
	    }
	    
	  //提交快递线路订单
		public static Result expressOrderSubmit(AppContext appContext, final int lineId,final String contact,final String mobile,final int loginUid) throws Exception {
				// contact and mobile are encoded; failures come out unwrapped.
				String scoreSubmitUrl = _MakeURLEncoder("http://member.freight.example/epz_member/api_index.dounion?name=express_order_submit", new HashMap<String, Object>(){
					{		
						 put("memberId", loginUid);
						 put("lineId", lineId);
						 put("contact", contact);
						 put("mobile", mobile);
					}});
				try {				
					return Result.parse(http_get_string(appContext, scoreSubmitUrl));
				} catch (Exception e) {
					throw e;
				}
	    }
		
		//修改车源信息
		public static Result submitModifyTruckSource(AppContext appContext, final int carId, final Car car, final int loginUid, final boolean isPushNow) throws AppException {        
	        // Same fields as submitPublishTruckSource plus sourceId, sent to the truck_modify
	        // action.
	        String submitGoodsSourceUrl = _MakeURLEncoder("http://member.freight.example/epz_member/api_index.dounion?name=truck_modify", new HashMap<String, Object>(){
				{
					 put("sourceId", carId);
					 put("departure", car.getDeparture());
					 put("arrival", car.getArrival());
					 put("price", car.getPrice());
					 put("limitday", car.getLimit());
					 put("frequence", car.getFrequence());
					 put("loginUid", loginUid);
					 put("frequenceValue", car.getFrequenceValue());
					 put("age", car.getAge());
					 put("ageUnit", car.getAgeUnit());
					 put("isPushNow", isPushNow);
				}});
			try {				
				return Result.parse(http_get_string(appContext, submitGoodsSourceUrl));
			} catch (Exception e) {
				if(e instanceof AppException)
					throw (AppException)e;
				throw AppException.network(e);
			}
		}
	    
	    //极光推送
	    public static void initJPush(Context context) {
			// Starts the JPush client for this context.
			JPushInterface.init(context);  					// 初始化 JPush
			// Keeps at most one recent notification shown by JPush.
			JPushInterface.setLatestNotifactionNumber(context, 1);
		}
	    
	    //setSilenceTime（boolean）， 静音时段设置
	    public static void setPushSound(Context context, boolean isSound) {
			// Sound on sets an empty silent window from 0:00 to 0:00; sound off silences 0:00 to
			// 23:59, that is the whole day.
			if(isSound)
				JPushInterface.setSilenceTime(context, 0, 0, 0, 0);
			else
				JPushInterface.setSilenceTime(context, 0, 0, 23, 59);
		}
	    
	    //setAliasAndTags， 设置推送别名和标签
	    public static void setJPushAlias(Context context, String alias) {
			// Passes null tags so only the alias is given in this call.
			JPushInterface.setAliasAndTags(context, alias, null);
		}
	    
	    public static void setJPushTags(Context context, Set<String> tagSet) {
	    	// Passes a null alias so only the tag set is given.
	    	JPushInterface.setAliasAndTags(context, null, tagSet);
		}
	    
	    //请求抽奖
	    public static Result requestLottery(AppContext appContext, String guid) throws Exception {	    	
			// guid names the draw; the uid comes from the stored login.
			User user = appContext.getLoginInfo();
	    	String url = _MakeURLEncoder("http://web.freight.example/epz_web/api_index.dounion?name=lottery_rotary_request", new HashMap<String, Object>(){
				{
					put("uid", user.getUid());
					put("guid", guid);
				}});
			
			try {				
				return Result.parse(http_get_string(appContext, url));
			} catch (Exception e) {
				if(e instanceof AppException)
					throw (AppException)e;
				throw AppException.network(e);
			}
		}
	    
	    //确认抽奖
	    public static Result confirmLottery(AppContext appContext, String guid) throws Exception {	    	
			// Confirms a draw by the same guid, for the stored user.
			User user = appContext.getLoginInfo();
	    	String url = _MakeURLEncoder("http://web.freight.example/epz_web/api_index.dounion?name=lottery_rotary_confirm", new HashMap<String, Object>(){
				{
					put("uid", user.getUid());
					put("guid", guid);
				}});
			
			try {				
				return Result.parse(http_get_string(appContext, url));
			} catch (Exception e) {
				if(e instanceof AppException)
					throw (AppException)e;
				throw AppException.network(e);
			}
		}
	    
	    //取抽奖机会次数
	    public static Result getLotteryOppCount(AppContext appContext) throws Exception {	    	
			// Remaining lottery chances for the stored user.
			User user = appContext.getLoginInfo();
	    	String url = _MakeURLEncoder("http://web.freight.example/epz_web/api_index.dounion?name=lottery_rotary_opp_count", new HashMap<String, Object>(){
				{
					put("uid", user.getUid());
				}});
			
			try {				
				return Result.parse(http_get_string(appContext, url));
			} catch (Exception e) {
				if(e instanceof AppException)
					throw (AppException)e;
				throw AppException.network(e);
			}
		}
	    
	    //增加抽奖机会次数
	    public static Result addLotteryOppCount(AppContext appContext, String behaviorType, int times) throws Exception {	    	
			final User user = appContext.getLoginInfo();
			final String behavior_type = behaviorType;
	    	final int count = times;
			// The arguments are copied into final locals so the anonymous map initializer can read
			// them; times is sent as its decimal text.
			String url = _MakeURLEncoder("http://web.freight.example/epz_web/api_index.dounion?name=lottery_rotary_opp_count_add", new HashMap<String, Object>(){
				{
					put("uid", user.getUid());
					put("behavior_type", behavior_type);
					put("times", count);
				}});
			
			try {				
				return Result.parse(http_get_string(appContext, url));
			} catch (Exception e) {
				if(e instanceof AppException)
					throw (AppException)e;
				throw AppException.network(e);
			}
		}
		
		//删除抽奖对象
	    public static Result deleteLotteryRotary(AppContext appContext, String guid) throws Exception {	    	
			// Deletes a lottery result by guid alone; no uid is sent.
			String url = _MakeURLEncoder("http://web.freight.example/epz_web/api_index.dounion?name=lottery_rotary_result_delete", new HashMap<String, Object>(){
				{
					put("guid", guid);
				}});
			
			try {				
				return Result.parse(http_get_string(appContext, url));
			} catch (Exception e) {
				if(e instanceof AppException)
					throw (AppException)e;
				throw AppException.network(e);
			}
		}

		//设置论坛昵称
	    public static Result nicknameSubmit(AppContext appContext, final String nickname) throws Exception {
			User user = appContext.getLoginInfo();
			// Forum nickname change keyed by the stored account; the false flag keeps the device
			// suffix off the forum URL.
			String scoreSubmitUrl = _MakeURLEncoder("http://bbs.freight.example/phpserviceDirect/changeNickname.php", new HashMap<String, Object>(){
				{
					 put("username", user.getAccount());
					 put("nickname", nickname);
				}});
			try {				
				return Result.parse(http_get_string(appContext, scoreSubmitUrl, false));
			} catch (Exception e) {
				if(e instanceof AppException)
					throw (AppException)e;
				throw AppException.network(e);
			}
	    }
	    
	    //取论坛昵称
	    public static Result getBbsNickname(AppContext appContext) throws Exception {
	    	User user = appContext.getLoginInfo();
	    	// Account and stored password are sent through _post_string, which also stores any
	    	// cookies the forum response sets, replacing the app's saved cookie.
	    	Map<String, Object> params = new HashMap<String, Object>(){
				{
					 put("username", user.getAccount());
					 put("pwd", user.getPwd());
				}};
			
			try {				
				// 密码放在表单里；"?"让_post_string追加的字段成为查询串
				return Result.parse(_post_string(appContext, "http://bbs.freight.example/phpserviceDirect/getNickname.php?", params, null));
			} catch (Exception e) {
				// Failures are rethrown unchanged.
				throw e;
			}
		}
	    
	    //设置自动推货
	    public static void setAutoPush(AppContext appContext, final boolean b) throws AppException {        
			String url = _MakeURL("http://member.freight.example/epz_member/api_index.dounion?name=set_allow_push", new HashMap<String, Object>(){
				{
				    // The boolean goes out as true or false, and the body is discarded.
				    put("allowpush", b);
				}});
			try {				
				http_get_string(appContext, url);
			} catch (Exception e) {
				if(e instanceof AppException)
					throw (AppException)e;
				throw AppException.network(e);
			}
		}
	    
	    //删除车源
	    public static Result delTruckSource(AppContext appContext, final int carId) throws AppException {      
			// Truck source delete by id; the integer needs no encoding.
			String url = _MakeURL("http://member.freight.example/epz_member/api_index.dounion?name=truck_delete", new HashMap<String, Object>(){
				{
				    put("carId", carId);
				}});
			try {				
				return Result.parse(http_get_string(appContext, url));
			} catch (Exception e) {
				if(e instanceof AppException)
					throw (AppException)e;
				throw AppException.network(e);
			}
		}
	    
	    //删除我的货源
	    public static Result delOwnerSource(AppContext appContext, final int goodsId) throws AppException {      
			// Goods delete by id; the integer needs no encoding.
			String url = _MakeURL("http://member.freight.example/epz_member/api_index.dounion?name=owner_goods_delete", new HashMap<String, Object>(){
				{
				    put("goodsId", goodsId);
				}});
			try {				
				return Result.parse(http_get_string(appContext, url));
			} catch (Exception e) {
				if(e instanceof AppException)
					throw (AppException)e;
				throw AppException.network(e);
			}
		}
	    
	    //找附近
	    public static NearByList getNearByList(AppContext appContext, final String myAddress) throws AppException, UnsupportedEncodingException {		
	    	// Encodes myAddress once in UTF-8 because _MakeURL adds none; an encoding error
	    	// escapes before the try, hence the declared UnsupportedEncodingException.
	    	String url = _MakeURL("http://web.freight.example/epz_web/api_index.dounion?name=nearby", new HashMap<String, Object>(){
				{
				    put("myAddress", URLEncoder.encode(myAddress, "UTF-8"));
				}});	
	    	
			try {				
				return NearByList.parse(http_get_string(appContext, url));																	
			} catch (Exception e) {
				if(e instanceof AppException)
					throw (AppException)e;
				throw AppException.network(e);
			}
		}
		
	    //批量删除推货
		public static Result submitDeletePushGoods(AppContext appContext,final List<String> cbList, final int loginUid) throws Exception {
			String url = _MakeURLEncoder("http://member.freight.example/epz_member/api_index.dounion?name=delete_push_goods_new", new HashMap<String, Object>(){
				{		
					 put("uid", loginUid);
					 // The list is sent as its toString text and then encoded: [3, 7] becomes
					 // %5B3%2C+7%5D in the URL.
					 put("pushIdList", cbList.toString());
				}});
			try {				
				return Result.parse(http_get_string(appContext, url));
			} catch (Exception e) {
				if(e instanceof AppException)
					throw (AppException)e;
				throw AppException.network(e);
			}
	    }				
		
		//删除车库车辆
				public static Result submitDeleteTmsTruck(AppContext appContext,final String truckId, final int loginUid) throws Exception {
					// truckId is a String and is encoded; failures other than AppException are
					// wrapped.
					String url = _MakeURLEncoder("http://member.freight.example/epz_member/api_index.dounion?name=delete_tms_truck", new HashMap<String, Object>(){
						{		
							put("uid", loginUid);
							put("truckId", truckId);
						}});
					try {				
						return Result.parse(http_get_string(appContext, url));
					} catch (Exception e) {
						if(e instanceof AppException)
							throw (AppException)e;
						throw AppException.network(e);
					}
			    }				
	    
	  //请求添加车主
				public static Result submitRequestAdd(AppContext appContext,final String truckId, final int loginUid) throws Exception {
					// Same two keys as submitDeleteTmsTruck, sent to request_add.
					String url = _MakeURLEncoder("http://member.freight.example/epz_member/api_index.dounion?name=request_add", new HashMap<String, Object>(){
						{		
							 put("uid", loginUid);
							 put("truckId", truckId);
						}});
					try {				
						return Result.parse(http_get_string(appContext, url));
					} catch (Exception e) {
						if(e instanceof AppException)
							throw (AppException)e;
						throw AppException.network(e);
					}
			    }
	    
	    //位置请求
		public static Result locationRequest(AppContext appContext, final int memberId) throws Exception {				
			User user = appContext.getLoginInfo();
			// The stored user is the requester, with uid and mobile; memberId is the accepter.
			String url = _MakeURLEncoder("http://web.freight.example/epz_web/api_index.dounion?name=location_request", new HashMap<String, Object>(){
				{
				    put("accepter", memberId);
				    put("requester", user.getUid());
				    put("requester_phone", user.getMobile());				    
				}});
			
			try {				
				return Result.parse(http_get_string(appContext, url));				
			} catch (Exception e) {
				if(e instanceof AppException)
					throw (AppException)e;
				throw AppException.network(e);
			}				
							
		}
	    
	    //批量删除定位列表
		public static Result submitDeletePushOnroad(AppContext appContext,final List<String> cbList, final int loginUid) throws Exception {
			String url = _MakeURLEncoder("http://member.freight.example/epz_member/api_index.dounion?name=delete_push_onroad", new HashMap<String, Object>(){
				{		
					 put("uid", loginUid);
					 // Same list-as-text form as submitDeletePushGoods.
					 put("pushIdList", cbList.toString());
				}});
			try {				
				return Result.parse(http_get_string(appContext, url));
			} catch (Exception e) {
				if(e instanceof AppException)
					throw (AppException)e;
				throw AppException.network(e);
			}
	    }
		
		//批量删除推车
				public static Result submitDeletePushDriver(AppContext appContext,final List<String> cbList, final int loginUid) throws Exception {
					String url = _MakeURLEncoder("http://member.freight.example/epz_member/api_index.dounion?name=delete_push_driver", new HashMap<String, Object>(){
						{		
							 put("uid", loginUid);
							 // Same list-as-text form as submitDeletePushGoods.
							 put("pushIdList", cbList.toString());
						}});
					try {				
						return Result.parse(http_get_string(appContext, url));
					} catch (Exception e) {
						if(e instanceof AppException)
							throw (AppException)e;
						throw AppException.network(e);
					}
			    }			
		
		//查找TA
		public static User getTaUser(AppContext appContext, final String authorAccount) throws AppException {
			String url = _MakeURLEncoder("http://web.freight.example/epz_web/api_index.dounion?name=TaUser", new HashMap<String, Object>(){
				{						
					// Looks up another user by account under epzUid; User.parse_TA reads the body.
					put("epzUid",authorAccount);				    				    
				}});
			try {				
				return User.parse_TA(http_get_string(appContext, url));																				
			} catch (Exception e) {
				if(e instanceof AppException)
					throw (AppException)e;
				throw AppException.network(e);
			}
		}
		
		//删除论坛回复
		public static Result deleteForumThreadReply(AppContext appContext, final String author, final String pid, final int loginUid) throws Exception {
			// Forum reply delete with uid, author and post id, with no device suffix.
			String url = _MakeURLEncoder("http://bbs.freight.example/phpserviceDirect/deleteForumThreadPost.php", new HashMap<String, Object>(){
				{
					 put("uid", loginUid);
					 put("author", author);
					 put("pid", pid);					 
				}});			
			try {				
				return Result.parse(http_get_string(appContext, url, false));
			} catch (Exception e) {
				if(e instanceof AppException)
					throw (AppException)e;
				throw AppException.network(e);
			}
			
		}
		
		//删除论坛主题
		public static Result deleteForumThread(AppContext appContext, final String author, final String tid, final int loginUid) throws AppException {
			// Forum thread delete, same key set with tid instead of pid.
			String url = _MakeURLEncoder("http://bbs.freight.example/phpserviceDirect/deleteForumThread.php", new HashMap<String, Object>(){
				{
					 put("uid", loginUid);
					 put("author", author);
					 put("tid", tid);					 
				}});			
			try {				
				return Result.parse(http_get_string(appContext, url, false));
			} catch (Exception e) {
				if(e instanceof AppException)
					throw (AppException)e;
				throw AppException.network(e);
			}
			
		}
		
		//获取论坛用户头像
		public static Result getAuthorImage(AppContext appContext, final String author) throws AppException {
			// Author image lookup goes through the web API, so it carries the device suffix.
			String url = _MakeURLEncoder("http://web.freight.example/epz_web/api_index.dounion?name=forum_thread_author_image", new HashMap<String, Object>(){
				{
					 put("author", author);					 
				}});			
			try {				
				return Result.parse(http_get_string(appContext, url));
			} catch (Exception e) {
				if(e instanceof AppException)
					throw (AppException)e;
				throw AppException.network(e);
			}
			
		}
		
		//取询价详情
		public static ProviderSourcePriceCompare getEnquiryDetail(AppContext appContext, final String compareId) throws AppException {
			// Sends compareId under the key compareid; ProviderSourcePriceCompare.parse reads the
			// body.
			String url = _MakeURLEncoder("http://member.freight.example/epz_member/api_index.dounion?name=getenquirydetail", new HashMap<String, Object>(){
				{
					 put("compareid", compareId);					 
				}});			
			try {				
				return ProviderSourcePriceCompare.parse(http_get_string(appContext, url));
			} catch (Exception e) {
				if(e instanceof AppException)
					throw (AppException)e;
				throw AppException.network(e);
			}
			
		}
		
		//提交询价对象及其接货状态
		public static Result submitPriceCompare(AppContext appContext, final String compareId, final String price, final int state, final int loginUid) throws AppException {
			// price is a String and is encoded along with the other fields.
			String url = _MakeURLEncoder("http://member.freight.example/epz_member/api_index.dounion?name=submitPriceCompare", new HashMap<String, Object>(){
				{
					 put("compareid", compareId);
					 put("price", price);
					 put("state", state);
					 put("uid", loginUid);
				}});			
			try {				
				return Result.parse(http_get_string(appContext, url));
			} catch (Exception e) {
				if(e instanceof AppException)
					throw (AppException)e;
				throw AppException.network(e);
			}
			
		}
		
		//提交发起运单
		public static Result submitCustomerTrans(AppContext appContext, final String transNo, final String departure,final String arrival,
					final String goodsName, final int loginUid, final String contact, final String mobile, final String consignee, final String consigneeMobile,
					final String price, final String address, File protraitFile, final String longitude, final String latitude, final String addrStr) throws AppException {
			
			//设置表单参数
			final Map<String, Object> params = new HashMap<String, Object>();
			params.put("transNo", transNo);
			params.put("departure", departure);
			params.put("arrival", arrival);
			params.put("goodsDesc", goodsName);
			params.put("contact", contact);
			params.put("mobile", mobile);					
			params.put("consignee", consignee);
			params.put("consigneeMobile", consigneeMobile);
			params.put("consigneeAddress", address);
			params.put("uid", loginUid);
			params.put("longitude", longitude);
			params.put("latitude", latitude);
			// addrStr is percent-encoded before going into a form part, so the server gets the
			// encoded text; consigneeAddress is sent raw.
			params.put("address", URLEncoder.encode(addrStr));
			params.put("price", price);
			
			// fileExist carries 0 when protraitFile is null and 1 otherwise, alongside the picture
			// entry.
			if (protraitFile == null){
				params.put("fileExist", "0");
			}else{
				params.put("fileExist", "1");
			}
			
			//上传的图片
			Map<String, File> files = new HashMap<String, File>();
			// The picture entry is put even when protraitFile is null, so the file map has one
			// entry and _post_string sizes the parts array for it.
			files.put("picture", protraitFile);
					
			 try {				
				 return http_post(appContext, "http://member.freight.example/epz_member/api_index.dounion?name=customer_trans_submit", params,files);

				}catch (Exception e) {
				if(e instanceof AppException)
					throw (AppException)e;
				throw AppException.network(e);
			}
		 }
		
			//发送短信
			public static Result sendMsg(AppContext appContext, final String mobile, final String msgContent) throws AppException {
				// msgContent is encoded here and again by _MakeURLEncoder; createBy is the stored
				// login account.
				String url = _MakeURLEncoder("http://member.freight.example/epz_member/api_index.dounion?name=send_message", new HashMap<String, Object>(){
					{
						 put("mobile", mobile);
						 put("msgContent", URLEncoder.encode(msgContent));	
						 put("createBy", appContext.getLoginAccount());
					}});			
				try {				
					return Result.parse(http_get_string(appContext, url));
				} catch (Exception e) {
					if(e instanceof AppException)
						throw (AppException)e;
					throw AppException.network(e);
				}
				
			}
			
			//取金币
			public static Result getCoins(AppContext appContext, final String uaccount) throws AppException {
				// Coin balance for an account name.
				String url = _MakeURLEncoder("http://member.freight.example/epz_member/api_index.dounion?name=get_coins", new HashMap<String, Object>(){
					{
						 put("uaccount", uaccount);						
					}});			
				try {				
					return Result.parse(http_get_string(appContext, url));
				} catch (Exception e) {
					if(e instanceof AppException)
						throw (AppException)e;
					throw AppException.network(e);
				}
				
			}
			
			//删除炫轨迹
			public static Result deleteOnroad(AppContext appContext, final Integer onroadId) throws AppException {
				String url = _MakeURLEncoder("http://member.freight.example/epz_member/api_index.dounion?name=delete_onroad", new HashMap<String, Object>(){
					{
						 put("onroadId", onroadId);
						 // createBy is the current login uid from AppContext, not a parameter.
						 put("createBy", appContext.getLoginUid());
					}});			
				try {				
					return Result.parse(http_get_string(appContext, url));
				} catch (Exception e) {
					if(e instanceof AppException)
						throw (AppException)e;
					throw AppException.network(e);
				}				
			}
			
		//签到日历
		public static SigninDateList signin(AppContext appContext, final int loginUid, final String signinFrom) throws Exception {
			// Signin calendar for uid and source, read with SigninDateList.parse.
			String url = _MakeURLEncoder("http://member.freight.example/epz_member/api_index.dounion?name=mem_signin", new HashMap<String, Object>(){
				{
					 put("uid", loginUid);
					 put("fromSource", signinFrom);					 
				}});			
			try {				
				return SigninDateList.parse(http_get_string(appContext, url));
			} catch (Exception e) {
				if(e instanceof AppException)
					throw (AppException)e;
				throw AppException.network(e);
			}			
		}
			
		//取心情签到列表
		public static SigninDateList getSigninMood(AppContext appContext, final int loginUid, final String signinFrom) throws Exception {
			// Mood signin list with the same keys and parser as signin.
			String url = _MakeURLEncoder("http://member.freight.example/epz_member/api_index.dounion?name=mem_signin_mood", new HashMap<String, Object>(){
				{
					 put("uid", loginUid);
					 put("fromSource", signinFrom);					 
				}});			
			try {				
				return SigninDateList.parse(http_get_string(appContext, url));
			} catch (Exception e) {
				if(e instanceof AppException)
					throw (AppException)e;
				throw AppException.network(e);
			}			
		}
		
		//取优惠劵列表
		public static CouponsList getCouponsList(AppContext appContext, final int loginUid) throws AppException {
			// Coupon list for uid only, read with CouponsList.parse.
			String couponsUrl =  _MakeURLEncoder("http://web.freight.example/epz_member/api_index.dounion?name=coupon_info", new HashMap<String, Object>(){
				{
				    put("uid", loginUid);
				}});
			try {				
				return CouponsList.parse(http_get_string(appContext, couponsUrl));
			} catch (Exception e) {
				if(e instanceof AppException)
					throw (AppException)e;
				throw AppException.network(e);
			}
		}
			
		//取优惠券列表
		public static CouponsList getCouponsList(AppContext appContext, final int catalog, final int pageIndex, final boolean isRefresh, final int loginUid, final String useState) throws AppException {
			// catalog, pageIndex, uid and useState are encoded; the same CouponsList.parse reads
			// the body.
			String couponsUrl = _MakeURLEncoder("http://web.freight.example/epz_web/api_index.dounion?name=owner_coupon_info", new HashMap<String, Object>(){
				{
				    put("catalog", catalog);
				    put("pageIndex", pageIndex);
				    put("uid", loginUid);
				    put("useState", useState);
				}});
			try {				
				return CouponsList.parse(http_get_string(appContext, couponsUrl));
			} catch (Exception e) {
				if(e instanceof AppException)
					throw (AppException)e;
				throw AppException.network(e);
			}
		}
		
		//提交优惠劵
		public static Result submitCoupon(AppContext appContext, final String couponId, final int loginUid) throws AppException {
			String url = _MakeURLEncoder("http://member.freight.example/epz_member/api_index.dounion?name=submit_coupon", new HashMap<String, Object>(){
				{
					 put("couponId", couponId);
					 put("uid", loginUid);					 
				}});			
			try {				
				return Result.parse(http_get_string(appContext, url));
			} catch (Exception e) {
				if(e instanceof AppException)
					throw (AppException)e;
				throw AppException.network(e);
			}
			
		}
		
		//取运输项目列表
		public static TransProjectList getTransProjectList(AppContext appContext, final int catalog, final int pageIndex, final int pageSize, final boolean isRefresh, final int loginUid, final String useState) throws AppException {
			// Only paging and uid are sent; passing true gives the same URL suffix as the
			// two-argument helper.
			String transProjectUrl = _MakeURL("http://web.freight.example/epz_web/api_index.dounion?name=trans_project", new HashMap<String, Object>(){
				{
				    put("pageIndex", pageIndex);
				    put("pageSize", pageSize);
				    put("uid", loginUid);
				}});
			try {				
				return TransProjectList.parse(http_get_string(appContext, transProjectUrl, true));
			} catch (Exception e) {
				if(e instanceof AppException)
					throw (AppException)e;
				throw AppException.network(e);
			}
		}
		
		//参加运输项目
		public static Result transProjectJoin(AppContext appContext, final int pId, final int loginUid) throws AppException {
			// Joins project pid for uid.
			String url = _MakeURLEncoder("http://member.freight.example/epz_member/api_index.dounion?name=trans_project_join", new HashMap<String, Object>(){
				{
					 put("pid", pId);
					 put("uid", loginUid);
				}});			
			try {				
				return Result.parse(http_get_string(appContext, url));
			} catch (Exception e) {
				if(e instanceof AppException)
					throw (AppException)e;
				throw AppException.network(e);
			}						
		}
		
		//取收藏夹列表
		public static FavoriteList getFavoriteList(AppContext appContext, final int catalog, final int pageIndex, final int pageSize, final boolean isRefresh, final int loginUid) throws AppException {
			// false keeps the device suffix off this request, unlike most web API lists.
			String favoriteUrl = _MakeURL("http://web.freight.example/epz_web/api_index.dounion?name=favorite", new HashMap<String, Object>(){
				{
				    put("pageIndex", pageIndex);
				    put("pageSize", pageSize);
				    put("uid", loginUid);
				}});
			try {				
				return FavoriteList.parse(http_get_string(appContext, favoriteUrl, false));
			} catch (Exception e) {
				if(e instanceof AppException)
					throw (AppException)e;
				throw AppException.network(e);
			}
		}
		
		//道路情况
		public static RoadconditionList getRoadconditionList(AppContext appContext, final int loginUid, final String titleLike) throws AppException {
			// titleLike is encoded with the uid.
			String roadconditionUrl = _MakeURLEncoder("http://web.freight.example/epz_web/api_index.dounion?name=roadcondition", new HashMap<String, Object>(){
				{
					put("uid", loginUid);
					put("titleLike", titleLike);
				}});
			try {				
				return RoadconditionList.parse(http_get_string(appContext, roadconditionUrl));
			} catch (Exception e) {
				if(e instanceof AppException)
					throw (AppException)e;
				throw AppException.network(e);
			}
		}
		
		//优惠券详情url
		public static Result getCouponDetailUrl(AppContext appContext, final int loginUid, final int couponId) throws AppException {
			// Only couponId is sent.
			String url = _MakeURLEncoder("http://member.freight.example/epz_member/api_index.dounion?name=get_coupon_detail", new HashMap<String, Object>(){
				{					
					 put("couponId", couponId);					 
				}});			
			try {				
				return Result.parse(http_get_string(appContext, url));
			} catch (Exception e) {
				if(e instanceof AppException)
					throw (AppException)e;
				throw AppException.network(e);
			}
			
		}
		
		//删除证件图片
		public static Result deleteCertificatePic(AppContext appContext, final int id, final int memCertificateId, final int loginUid) throws AppException {
			// Deletes one certificate picture by cfcid with its certificate id and uid.
			String url = _MakeURLEncoder("http://member.freight.example/epz_member/api_index.dounion?name=memCertificate_deal", new HashMap<String, Object>(){
				{
					 put("cfcid", id);
					 put("memCertificateId", memCertificateId);	
					 put("uid", loginUid);
				}});			
			try {				
				return Result.parse(http_get_string(appContext, url));
			} catch (Exception e) {
				if(e instanceof AppException)
					throw (AppException)e;
				throw AppException.network(e);
			}
			
		}
		
		//删除货源图片
		public static Result deleteOwnerGoodsPic(AppContext appContext, final int id) throws AppException {
			// Goods picture delete by cfcid.
			String url = _MakeURLEncoder("http://web.freight.example/epz_web/api_index.dounion?name=delete_owner_goods_picture", new HashMap<String, Object>(){
				{
					 put("cfcid", id);					 
				}});			
			try {				
				return Result.parse(http_get_string(appContext, url));
			} catch (Exception e) {
				if(e instanceof AppException)
					throw (AppException)e;
				throw AppException.network(e);
			}
			
		}
		
		//删除车源图片
		public static Result deleteTruckSourcePic(AppContext appContext, final int id) throws AppException {
			// Truck-source picture delete by cfcid.
			String url = _MakeURLEncoder("http://web.freight.example/epz_web/api_index.dounion?name=delete_truck_source_picture", new HashMap<String, Object>(){
				{
					 put("cfcid", id);					 
				}});			
			try {				
				return Result.parse(http_get_string(appContext, url));
			} catch (Exception e) {
				if(e instanceof AppException)
					throw (AppException)e;
				throw AppException.network(e);
			}
		}
		
		//提交扫码
		public static Result showScan(AppContext appContext, final int loginUid) throws AppException {
			// Sends only the uid.
			String url = _MakeURLEncoder("http://web.freight.example/epz_web/api_index.dounion?name=showScan", new HashMap<String, Object>(){
				{
					 put("uid", loginUid);
				}});			
			try {				
				return Result.parse(http_get_string(appContext, url));
			} catch (Exception e) {
				if(e instanceof AppException)
					throw (AppException)e;
				throw AppException.network(e);
			}
		}
		
		//添加收藏
		public static Result addFavorite(AppContext appContext, final String infoId, final String infoType) throws AppException {
			final User user = appContext.getLoginInfo();
			String url = _MakeURLEncoder("http://web.freight.example/epz_web/api_index.dounion?name=addFavorite", new HashMap<String, Object>(){
				{
					 // memberId is sent as text by adding an empty string to the uid.
					 put("memberId",user.getUid() + "");
					 put("infoId", infoId);	
					 put("infoType", infoType);
				}});			
			try {				
				return Result.parse(http_get_string(appContext, url));
			} catch (Exception e) {
				if(e instanceof AppException)
					throw (AppException)e;
				throw AppException.network(e);
			}
		}
		
		//记录打电话次数
		public static Result recordCallButton(AppContext appContext, final String memberId) throws AppException {
			appContext.getLoginInfo();
			String url = _MakeURLEncoder("http://web.freight.example/epz_web/api_index.dounion?name=record_call_button", new HashMap<String, Object>(){
				{
					 // The memberId argument goes out under CallNum as the key stands.
					 put("CallNum",memberId);
				}});			
			try {				
				return Result.parse(http_get_string(appContext, url));
			} catch (Exception e) {
				if(e instanceof AppException)
					throw (AppException)e;
				throw AppException.network(e);
			}
		}
		
		public static User getChatUserInfo(AppContext appContext, final Integer chatId) throws AppException {
			// Chat profile for a chat id, read with User.parse_chat.
			String url = _MakeURLEncoder("http://member.freight.example/epz_member/api_index.dounion?name=chat_user_info", new HashMap<String, Object>(){
				{
					 put("chatId", chatId);
				}});			
			try {				
				return User.parse_chat(http_get_string(appContext, url));
			} catch (Exception e) {
				if(e instanceof AppException)
					throw (AppException)e;
				throw AppException.network(e);
			}
		}
		
		//生成短链接
		public static Result generateShareLink(AppContext appContext, final String longUrl) throws AppException {
			appContext.getLoginInfo();
			// longUrl is encoded once so its own ? and & do not split the outer query.
			String url = _MakeURLEncoder("http://member.freight.example/epz_member/api_index.dounion?name=generateShareLink", new HashMap<String, Object>(){
				{
					 put("longUrl", longUrl);
				}});			
			try {				
				return Result.parse(http_get_string(appContext, url));
			} catch (Exception e) {
				if(e instanceof AppException)
					throw (AppException)e;
				throw AppException.network(e);
			}			
		}
		
		//取个人详细资料
		public static UserInfo getMainUserInfo(AppContext appContext, final Integer uid) throws AppException {
			appContext.getLoginInfo();
			// uid is an Integer; UserInfo.parse_main reads the body.
			String url = _MakeURLEncoder("http://web.freight.example/epz_web/api_index.dounion?name=main_user_info", new HashMap<String, Object>(){
				{
					 put("uid", uid);
				}});			
			try {				
				return UserInfo.parse_main(http_get_string(appContext, url));
			} catch (Exception e) {
				if(e instanceof AppException)
					throw (AppException)e;
				throw AppException.network(e);
			}			
		}
			
		//取快递线路列表
		public static LineList getExpressList(AppContext appContext, final int pageIndex, final int pageSize, final boolean isRefresh, final int loginUid) throws AppException {
			// Paging only, without the device suffix.
			String transProjectUrl = _MakeURL("http://web.freight.example/epz_web/api_index.dounion?name=express_line", new HashMap<String, Object>(){
				{
				    put("pageIndex", pageIndex);
				    put("pageSize", pageSize);					    
				}});
			try {				
				return LineList.parse(http_get_string(appContext, transProjectUrl, false));
			} catch (Exception e) {
				if(e instanceof AppException)
					throw (AppException)e;
				throw AppException.network(e);
			}
		}
		
		//取司机常用信息
		public static SysCodeList getSysCode(AppContext appContext, final String type) throws AppException {
			appContext.getLoginInfo();
			// Code list of one type, read by SysCodeList.parse.
			String url = _MakeURLEncoder("http://web.freight.example/epz_web/api_index.dounion?name=get_sys_code", new HashMap<String, Object>(){
				{
					put("type", type);
				}});			
			try {				
				return SysCodeList.parse(http_get_string(appContext, url));
			} catch (Exception e) {
				if(e instanceof AppException)
					throw (AppException)e;
				throw AppException.network(e);
			}
		}
		
		//取定位记录月份
		public static OnroadMonthList getOnroadMonth(AppContext appContext, final int loginUid) throws AppException {
			appContext.getLoginInfo();
			// Months that have on-road records for uid.
			String url = _MakeURLEncoder("http://web.freight.example/epz_web/api_index.dounion?name=get_onroad_month", new HashMap<String, Object>(){
				{
					put("uid", loginUid);
				}});			
			try {				
				return OnroadMonthList.parse(http_get_string(appContext, url));
			} catch (Exception e) {
				if(e instanceof AppException)
					throw (AppException)e;
				throw AppException.network(e);
			}
		}
		
		//实时货源
		public static LiveActionTruckSourceList getLiveActionTruckSourceList(AppContext appContext, final String catalog, final String startContent, final String endContent, final int pageIndex, final int pageSize) throws AppException {
			User user = appContext.getLoginInfo();
	    	// catalog and the start and end text are encoded; uid is the stored user's.
	    	String searchUrl = _MakeURLEncoder("http://web.freight.example/epz_web/api_index.dounion?name=searchLiveActionSource", new HashMap<String, Object>(){
				{
				    put("uid", String.valueOf(user.getUid()));
				    put("catalog", catalog);
				    put("pageIndex", pageIndex);
				    put("pageSize", pageSize);
				    put("startContent", startContent);
				    put("endContent", endContent);
				}});
			try {				
				return LiveActionTruckSourceList.parse(http_get_string(appContext, searchUrl));
			} catch (Exception e) {
				if(e instanceof AppException)
					throw (AppException)e;
				throw AppException.network(e);
			}
		}
		
		//取实时货源详情
		public static LiveActionTruckSourceList getLiveActionTruckSourceList(AppContext appContext, final int pageIndex, final int pageSize, final String publishMemberId) throws AppException {
	    	appContext.getLoginInfo();
	    	String searchUrl = _MakeURLEncoder("http://web.freight.example/epz_web/api_index.dounion?name=searchLiveActionSourceDetail", new HashMap<String, Object>(){
				{
				    // The publisher's member id is sent under uid here, so this overload lists
				    // that member's sources rather than the caller's.
				    put("uid", publishMemberId);
				    put("pageIndex", pageIndex);
				    put("pageSize", pageSize);
				}});
			try {				
				return LiveActionTruckSourceList.parseDetail(http_get_string(appContext, searchUrl));
			} catch (Exception e) {
				if(e instanceof AppException)
					throw (AppException)e;
				throw AppException.network(e);
			}
		}
		
		public static Result setRule(AppContext appContext) throws AppException {		
	    	
				// Sends the fixed pair rule=rule.
				String url = _MakeURLEncoder("http://web.freight.example/epz_web/api_index.dounion?name=setRule", new HashMap<String, Object>(){
					{
						put("rule", "rule");
					}});				
				try {				
					return Result.parse(http_get_string(appContext, url));
				} catch (Exception e) {
					if(e instanceof AppException)
						throw (AppException)e;
					throw AppException.network(e);
				}
			}
		
		//奖励介绍提示
		public static Result getRewardDetailTips(AppContext appContext) throws AppException {		
	    	
			// Same fixed rule=rule pair to a different action.
			String url = _MakeURLEncoder("http://web.freight.example/epz_web/api_index.dounion?name=getRewardDetailTips", new HashMap<String, Object>(){
				{
					put("rule", "rule");
				}});				
			try {				
				return Result.parse(http_get_string(appContext, url));
			} catch (Exception e) {
				if(e instanceof AppException)
					throw (AppException)e;
				throw AppException.network(e);
			}
		}
		
		//查询手机号
		public static Result queryEpzPhoneNo(AppContext appContext, final String phoneNo) throws AppException {		
	    	// Phone number lookup returning a Result.
	    	String querPhoneNoUrl = _MakeURLEncoder("http://web.freight.example/epz_web/api_index.dounion?name=queryPhoneNo", new HashMap<String, Object>(){
				{
					put("phoneNo", phoneNo);
				}});				
			try {				
				return Result.parse(http_get_string(appContext, querPhoneNoUrl));
			} catch (Exception e) {
				if(e instanceof AppException)
					throw (AppException)e;
				throw AppException.network(e);
			}
		}
		
		//获取推荐好友数
		public static Result getRecommendFriendsCount(AppContext appContext, final int loginUid) throws AppException {		
	    	// Friend count for loginUid.
	    	String querPhoneNoUrl = _MakeURLEncoder("http://web.freight.example/epz_web/api_index.dounion?name=getRecommendFriendsCount", new HashMap<String, Object>(){
				{
					put("loginUid", loginUid);
				}});				
			try {				
				return Result.parse(http_get_string(appContext, querPhoneNoUrl));
			} catch (Exception e) {
				if(e instanceof AppException)
					throw (AppException)e;
				throw AppException.network(e);
			}
		}
		
		//记录推荐列表
		public static Result recordRecommendFriends(AppContext appContext, final String phoneNo, final int loginUid, final int type, final String mobile) throws AppException {		
	    	// phoneNo, loginUid, type and mobile are recorded together.
	    	String recordListUrl = _MakeURLEncoder("http://member.freight.example/epz_member/api_index.dounion?name=recordRecommendList", new HashMap<String, Object>(){
				{
					put("phoneNo", phoneNo);
					put("loginUid", loginUid);
					put("type", type);
					put("mobile", mobile);
				}});				
			try {				
				return Result.parse(http_get_string(appContext, recordListUrl));
			} catch (Exception e) {
				if(e instanceof AppException)
					throw (AppException)e;
				throw AppException.network(e);
			}
		}
		
		//取奖励列表
		public static RewardList getRewardList(AppContext appContext, final int catalog, final int pageIndex, final int pageSize, final int loginUid) throws AppException {		
	    			    			
			// Paged rewards by catalog for loginUid.
			String carUrl = _MakeURLEncoder("http://web.freight.example/epz_web/api_index.dounion?name=search_reward_source", new HashMap<String, Object>(){
				{
					put("catalog", catalog);
					put("pageIndex", pageIndex);
	    			put("pageSize", pageSize);
	    			put("loginUid", loginUid);
				}});	    		    	      	    			
	    	
			try {				
				return RewardList.parse(http_get_string(appContext, carUrl));											
			} catch (Exception e) {
				if(e instanceof AppException)
					throw (AppException)e;
				throw AppException.network(e);
			}
		}
		
	 	//查找(奖励明细)货源
	    public static RewardList getRewardDetailList(AppContext appContext, final int loginUid) throws AppException {		
	    	// Reward detail uses the same RewardList.parse as the paged list.
	    	String carUrl = _MakeURLEncoder("http://web.freight.example/epz_web/api_index.dounion?name=search_reward_detail", new HashMap<String, Object>(){
				{
	    			put("loginUid", loginUid);
				}});	    		    	      	    			
	    	
			try {				
				return RewardList.parse(http_get_string(appContext, carUrl));											
			} catch (Exception e) {
				if(e instanceof AppException)
					throw (AppException)e;
				throw AppException.network(e);
			}
		}
		
		//获取荣誉榜
		public static HonourList getHonourList(AppContext appContext) throws AppException {		
	    	// catalog is fixed at 1.
	    	String carUrl = _MakeURLEncoder("http://web.freight.example/epz_web/api_index.dounion?name=search_honour", new HashMap<String, Object>(){
				{
					put("catalog", 1);
				}});	    		    			    	    
			try {				
				return HonourList.parse(http_get_string(appContext, carUrl));											
			} catch (Exception e) {
				if(e instanceof AppException)
					throw (AppException)e;
				throw AppException.network(e);
			}
		}
		
		//提交货主个人用户资料修改
		public static Result submitOwnerPUserInfoModify(AppContext appContext, final int loginUid, final String strLinkMan) throws AppException {		
	    	// Personal owner profile: link man only.
	    	String url = _MakeURLEncoder("http://member.freight.example/epz_member/api_index.dounion?name=ownerPUserInfoModify", new HashMap<String, Object>(){
				{
					put("uid", loginUid);
					put("linkMan", strLinkMan);
				}});	    		    			    	    
			try {				
				return Result.parse(http_get_string(appContext, url));											
			} catch (Exception e) {
				if(e instanceof AppException)
					throw (AppException)e;
				throw AppException.network(e);
			}
		}
		
		//提交货主用户资料修改
		public static Result submitOwnerUserInfoModify(AppContext appContext, final int loginUid, final String strLinkMan, final String strCompany) throws AppException {		
	    	// Company owner profile adds the company name.
	    	String url = _MakeURLEncoder("http://member.freight.example/epz_member/api_index.dounion?name=ownerUserInfoModify", new HashMap<String, Object>(){
				{
					put("uid", loginUid);
					put("linkMan", strLinkMan);
					put("company", strCompany);
				}});	    		    			    		    
			try {				
				return Result.parse(http_get_string(appContext, url));											
			} catch (Exception e) {
				if(e instanceof AppException)
					throw (AppException)e;
				throw AppException.network(e);
			}
		}
		
		//提交物流公司用户资料修改
		public static Result submitLogisticsUserInfoModify(AppContext appContext, final int loginUid, final String strLinkMan, final String strCompany, final String strCompanyType) throws AppException {		
	    	// Logistics profile adds companyType.
	    	String url = _MakeURLEncoder("http://member.freight.example/epz_member/api_index.dounion?name=logisticsUserInfoModify", new HashMap<String, Object>(){
				{
					put("uid", loginUid);
					put("linkMan", strLinkMan);
					put("company", strCompany);
					put("companyType", strCompanyType);
				}});	    		    			    		    
			try {				
				return Result.parse(http_get_string(appContext, url));											
			} catch (Exception e) {
				if(e instanceof AppException)
					throw (AppException)e;
				throw AppException.network(e);
			}
		}			
		
		//提交兑换积分
		public static Result exchangPoints(AppContext appContext, final int loginUid, final String mobile) throws AppException {		
	    	// Exchange keyed by uid and mobile.
	    	String url = _MakeURLEncoder("http://member.freight.example/epz_member/api_index.dounion?name=exchangePoints", new HashMap<String, Object>(){
				{
					put("uid", loginUid);
					put("mobile", mobile);
				}});	    		    			    	    
			try {				
				return Result.parse(http_get_string(appContext, url));											
			} catch (Exception e) {
				if(e instanceof AppException)
					throw (AppException)e;
				throw AppException.network(e);
			}
		}	
		
		//取是否可以分享状态
	    public static Result getShareState(AppContext appContext) throws AppException {
	    	// Fixed action with no extra parameters beyond the device suffix.
	    	try {				
				return Result.parse(http_get_string(appContext,
						"http://web.freight.example/epz_web/api_index.dounion?name=sharestate"));
			} catch (Exception e) {
				if(e instanceof AppException)
					throw (AppException)e;
				throw AppException.network(e);
			}
	    }
	    
	    //提交崩溃报告
  		public static Result sendReport(AppContext appContext, final String crashReport) throws AppException {
  			// The crash report travels in the URL, encoded, so its size adds directly to the query
  			// length.
  			String url = _MakeURLEncoder("http://web.freight.example/epz_web/api_index.dounion?name=crashReport", new HashMap<String, Object>(){
  				{
  					 put("crashReport", crashReport);
  				}});			
  			try {				
  				return Result.parse(http_get_string(appContext, url));
  			} catch (Exception e) {
  				if(e instanceof AppException)
  					throw (AppException)e;
  				throw AppException.network(e);
  			}
  		}
  		
  		//提交修改物流车源信息
  		public static Result submitModifyLogisticSource(AppContext appContext, final Car car, final int i, final int priceId, final int loginUid)
  				throws AppException {
  			// The URL is built inside the try here, so a null field's NullPointerException from
  			// trim, or any failure from the utf-8 encode calls, is caught and comes out as
  			// AppException.network.
  			try {
  				// departure, arrival, plate, link man and type are encoded here and again by
  				// _MakeURLEncoder, so a space reaches the URL as %2B; the other fields are only
  				// trimmed.
  				String submitGoodsSourceUrl = _MakeURLEncoder(
  						"http://member.freight.example/epz_member/api_index.dounion?name=submitLogisticsTruckSource",
  						new HashMap<String, Object>() {
  							{
  								// 出发地
  								put("departure", URLEncoder.encode(car.getDeparture().trim(), "utf-8"));
  								// 到达地
  								put("arrival", URLEncoder.encode(car.getArrival().trim(), "utf-8"));
  								put("price", car.getPrice());
  								put("limitday", car.getLimit().trim());
  								put("frequence", car.getFrequence().trim());
  								put("loginUid", loginUid);
  								put("frequenceValue", car.getFrequenceValue().trim());
  								// 发布有效期
  								put("age", car.getAge().trim());
  								// 发布有效期单位
  								put("ageUnit", car.getAgeUnit().trim());
  								// 车牌号
  								put("number", URLEncoder.encode(car.getCarNo().trim(), "utf-8"));
  								// 联系人
  								put("linkMan", URLEncoder.encode(car.getLinkMan().trim(), "utf-8"));
  								// 联系电话
  								put("mobile", car.getMobilePhone().trim());
  								// 车型
  								put("type", URLEncoder.encode(car.getCarTypeName().trim(), "utf-8"));
  								// 车长
  								put("length", car.getCarLength().trim());
  								// 载重
  								put("weight", car.getWeight().trim());
  								// The i argument and priceId pass through as integers.
  								put("i", i);
  								put("priceId", priceId);
  							}
  						});
  				return Result.parse(http_get_string(appContext, submitGoodsSourceUrl));
  			} catch (Exception e) {
  				if (e instanceof AppException)
  					throw (AppException) e;
  				throw AppException.network(e);
  			}
  		}
  		
  	//查找物流公司车源详情
  	public static CarList getProviderSourceAndPriceById(AppContext appContext, final int priceId) throws AppException {
  		// Lookup by price id, read with CarList.parse.
  		try {
  			String submitGoodsSourceUrl = _MakeURLEncoder(
  					"http://web.freight.example/epz_web/api_index.dounion?name=getPriceById",
  					new HashMap<String, Object>() {
  						{
  							put("priceId", priceId);
  						}
  					});
  			return CarList.parse(http_get_string(appContext, submitGoodsSourceUrl));
  		} catch (Exception e) {
  			if (e instanceof AppException)
  				throw (AppException) e;
  			throw AppException.network(e);
  		}
  	}
  	
  	//获取车牌号
  	public static Result selectTruckNo(AppContext appContext, final int loginUid) throws AppException {
  		// Built inside the try, so any failure is wrapped.
  		try {
  			String submitGoodsSourceUrl = _MakeURLEncoder(
  					"http://web.freight.example/epz_web/api_index.dounion?name=selectTruckNo",
  					new HashMap<String, Object>() {
  						{
  							// memberId
  							put("uid", loginUid);
  						}
  					});
  			return Result.parse(http_get_string(appContext, submitGoodsSourceUrl));
  		} catch (Exception e) {
  			if (e instanceof AppException)
  				throw (AppException) e;
  			throw AppException.network(e);
  		}
  	}
  	
  	//根据车牌号获取司机信息
  	public static Result selectDriverInfo(AppContext appContext, final int loginUid, final String truckNo) throws AppException {
  		try {
  			String submitGoodsSourceUrl = _MakeURLEncoder(
  					"http://web.freight.example/epz_web/api_index.dounion?name=selectDriverData",
  					new HashMap<String, Object>() {
  						{
  							// memberId
  							put("uid", loginUid);
  							// truckNo is trimmed and encoded twice, once here and once by
  							// _MakeURLEncoder.
  							put("truckNo", URLEncoder.encode(truckNo.trim(), "utf-8"));
  						}
  					});
  			return Result.parse(http_get_string(appContext, submitGoodsSourceUrl));
  		} catch (Exception e) {
  			if (e instanceof AppException)
  				throw (AppException) e;
  			throw AppException.network(e);
  		}
  	}
  	
  	//发布查找班车条件
  	public static Result shortTransportBill(AppContext appContext, final int loginUid, final ShortTransportBill shortTransportBill) throws AppException {		
  	  	// The map is built outside the try, unlike the logistics calls above; each bill getter is
  	  	// encoded once.
  	  	String url = _MakeURLEncoder("http://member.freight.example/epz_member/api_index.dounion?name=shorttransportbill", new HashMap<String, Object>(){
  			{
  				// memberId
  				put("uid", loginUid);
  				//出发省,城市
  				put("city", shortTransportBill.getCity());
  				//出发区县
  				put("departure", shortTransportBill.getDeparture());
  				//达到区县
  				put("arrival", shortTransportBill.getArrival());
  				//货物名称及数量
  				put("goodsInfo", shortTransportBill.getGoodsInfo());
  				//总吨数
  				put("amount", shortTransportBill.getAmount());
  				//联系人
  				put("contactName", shortTransportBill.getContactName());
  				//联系电话
  				put("contactMobile", shortTransportBill.getContactMobile());
  				//发货信息
  				put("remark", shortTransportBill.getRemark());
  				//班车日期
  				put("bookDate", shortTransportBill.getBookDate());
  				
  				//是否加车班车
  				put("isBook", shortTransportBill.getIsBook());
  			}});	    		    			    	    
  		try {				
  			return Result.parse(http_get_string(appContext, url));											
  		} catch (Exception e) {
  			if(e instanceof AppException)
  				throw (AppException)e;
  			throw AppException.network(e);
  		}
  	}
  	
  //发布常用车辆信息
  	public static Result submitNewTruck(AppContext appContext, final int loginUid, final TmsTruck tmsTruck) 
  			throws AppException {
  		// Plate, driver, type and kind are trimmed and encoded twice; mobile, length and weight
  		// are trimmed only, and truckId is sent as getId returns it.
  		try {
  			String url = _MakeURLEncoder("http://member.freight.example/epz_member/api_index.dounion?name=submitNewTruck",
  					new HashMap<String, Object>() {
  						{
  							put("uid", loginUid);
  							put("truckId", tmsTruck.getId());
  							put("truckNo", URLEncoder.encode(tmsTruck.getTruckNo().trim(), "utf-8"));
  							put("truckDriver", URLEncoder.encode(tmsTruck.getLinkMan().trim(), "utf-8"));
  							put("truckMobile", tmsTruck.getMobilePhone().trim());
  							put("truckType", URLEncoder.encode(tmsTruck.getTruckTypeName().trim(), "utf-8"));
  							put("truckLength", tmsTruck.getTruckLength().trim());
  							put("truckWeight", tmsTruck.getWeight().trim());
  							put("truckKind", URLEncoder.encode(tmsTruck.getGoodsTypeName().trim(), "utf-8")); 							
  						}
  					});
  			return Result.parse(http_get_string(appContext, url));
  		} catch (Exception e) {
  			if (e instanceof AppException)
  				throw (AppException) e;
  			throw AppException.network(e);
  		}
  	}
  	
  	//根据联系人电话查找之前添加的车(New)
  	public static TmsTruckList getTruckInfoByLinkMan(AppContext appContext, final String mobile) throws AppException {
  		// Trucks added earlier under a contact mobile, read with TmsTruckList.parse.
  		try {
  			String submitGoodsSourceUrl = _MakeURLEncoder(
  					"http://web.freight.example/epz_web/api_index.dounion?name=getMemberTruckInfo",
  					new HashMap<String, Object>() {
  						{
  							put("mobile", mobile);
  						}
  					});
  			return TmsTruckList.parse(http_get_string(appContext, submitGoodsSourceUrl));
  		} catch (Exception e) {
  			if (e instanceof AppException)
  				throw (AppException) e;
  			throw AppException.network(e);
  		}
  	}
  	
  //签到提交
  	public static Result signinSubmit(AppContext appContext, final int loginUid, final String string, final String signinDate) throws AppException {		
    	// Plain signin: uid, source and date.
    	String url = _MakeURLEncoder("http://member.freight.example/epz_member/api_index.dounion?name=mem_signin_submit", new HashMap<String, Object>(){
  			{
  				put("uid", loginUid);
  				put("fromSource", string);
  				put("signinDate", signinDate);
  			}});	    		    			    	    
  		try {				
  			return Result.parse(http_get_string(appContext, url));											
  		} catch (Exception e) {
  			if(e instanceof AppException)
  				throw (AppException)e;
  			throw AppException.network(e);
  		}
  	}
  	
  //心情签到提交
  	public static Result signinSubmit(AppContext appContext, final int loginUid, final String string, final String signinDate, final String signinState) throws AppException {		
    	// Same action as the plain signin, with signinState added.
    	String url = _MakeURLEncoder("http://member.freight.example/epz_member/api_index.dounion?name=mem_signin_submit", new HashMap<String, Object>(){
  			{
  				put("uid", loginUid);
  				put("fromSource", string);
  				put("signinDate", signinDate);
  				put("signinState", signinState);
  			}});	    		    			    	    
  		try {				
  			return Result.parse(http_get_string(appContext, url));											
  		} catch (Exception e) {
  			if(e instanceof AppException)
  				throw (AppException)e;
  			throw AppException.network(e);
  		}
  	}
  	
  //摇一摇-取幸运转盘奖品列表
  	public static Prize getluckyDraw(AppContext appContext, final int loginUid) throws AppException {		
    	// Prize list for uid, read with Prize.parse into a single Prize bean.
    	String url = _MakeURLEncoder("http://member.freight.example/epz_member/api_index.dounion?name=getluckyDraw", new HashMap<String, Object>(){
  			{
  				put("uid", loginUid);
  			}});	    		    			    	    
  		try {				
  			return Prize.parse(http_get_string(appContext, url));											
  		} catch (Exception e) {
  			if(e instanceof AppException)
  				throw (AppException)e;
  			throw AppException.network(e);
  		}
  	}
  	
  //摇一摇-抽到奖品之后确认领奖
  	public static Result luckyDrawConfirm(AppContext appContext, final int loginUid, final String prizeId, final String lotteryResultsId, final String prizeItemId, final String fromSource) throws AppException {		
    	// All ids are Strings and are encoded with uid and fromSource.
    	String url = _MakeURLEncoder("http://member.freight.example/epz_member/api_index.dounion?name=luckyDrawConfirm", new HashMap<String, Object>(){
  			{
  				put("uid", loginUid);
  				put("prizeId", prizeId);
  				put("lotteryResultsId", lotteryResultsId);
  				put("prizeItemId", prizeItemId);
  				put("fromSource", fromSource);
  			}});	    		    			    	    
  		try {				
  			return Result.parse(http_get_string(appContext, url));											
  		} catch (Exception e) {
  			if(e instanceof AppException)
  				throw (AppException)e;
  			throw AppException.network(e);
  		}
  	}
  	
  //取幸运榜
  	public static Result getluckyDrawRemark(AppContext appContext) throws AppException {		
    	// fromSource is fixed to android.
    	String url = _MakeURLEncoder("http://member.freight.example/epz_member/api_index.dounion?name=luckydrawremark", new HashMap<String, Object>(){
  			{  				
  				put("fromSource", "android");
  			}});	    		    			    	    
  		try {				
  			return Result.parse(http_get_string(appContext, url));
  		} catch (Exception e) {
  			if(e instanceof AppException)
  				throw (AppException)e;
  			throw AppException.network(e);
  		}
  	}
  	
  	// 摇一摇-分享提交
  	public static Result commitShare(AppContext appContext, final int loginUid) throws AppException {
  		// Share record for uid.
  		String url = _MakeURLEncoder(
  				"http://member.freight.example/epz_member/api_index.dounion?name=commitshare",
  				new HashMap<String, Object>() {
  					{  						
  						put("uid", loginUid);
  					}
  				});
  		try {
  			return Result.parse(http_get_string(appContext, url));
  		} catch (Exception e) {
  			if (e instanceof AppException)
  				throw (AppException) e;
  			throw AppException.network(e);
  		}
  	}
  	
  	//取客服聊天固定短信模板列表
  	public static Result getChatQueryContentsTemplate(AppContext appContext, final int loginUid) throws AppException {
  		// Template list for chat replies, keyed by loginUid.
  		String querPhoneNoUrl = _MakeURLEncoder(
  				"http://web.freight.example/epz_web/api_index.dounion?name=getChatQueryContentsTemplate",
  				new HashMap<String, Object>() {
  					{
  						put("loginUid", loginUid);
  					}
  				});
  		try {
  			return Result.parse(http_get_string(appContext, querPhoneNoUrl));
  		} catch (Exception e) {
  			if (e instanceof AppException)
  				throw (AppException) e;
  			throw AppException.network(e);
  		}
  	}
  	
  	// 取在途详单固定短信模板列表
  	public static Result getOnroadInfoDetailDescContentsTemplate(AppContext appContext, final int loginUid) throws AppException {
  		// Same shape as the chat template call, for on-road detail templates.
  		String querPhoneNoUrl = _MakeURLEncoder(
  				"http://web.freight.example/epz_web/api_index.dounion?name=getOnroadInfoDetailDescContentsTemplate",
  				new HashMap<String, Object>() {
  					{
  						put("loginUid", loginUid);
  					}
  				});
  		try {
  			return Result.parse(http_get_string(appContext, querPhoneNoUrl));
  		} catch (Exception e) {
  			if (e instanceof AppException)
  				throw (AppException) e;
  			throw AppException.network(e);
  		}
  	}
  	
  	//批量删除在途详单
  	public static Result submitDeleteOnroadInfo(AppContext appContext,final List<String> cbList, final int loginUid) throws Exception {
  		String url = _MakeURLEncoder("http://web.freight.example/epz_web/api_index.dounion?name=delete_onroad_info", new HashMap<String, Object>(){
  			{		
  				 put("uid", loginUid);
  				 // List sent as text then encoded, as in submitDeletePushGoods.
  				 put("pushIdList", cbList.toString());
  			}});
  		try {				
  			return Result.parse(http_get_string(appContext, url));
  		} catch (Exception e) {
  			if(e instanceof AppException)
  				throw (AppException)e;
  			throw AppException.network(e);
  		}
      }
  	
  	//获取司机位置
  	public static CarLocation getCarLocation(AppContext appContext, final int member_id) throws AppException {
    	// Member id is an integer, so _MakeURL's lack of encoding does not matter;
    	// CarLocation.parse reads the body.
    	String newUrl = _MakeURL("http://web.freight.example/epz_web/api_index.dounion?name=car_location", new HashMap<String, Object>(){
			{
			    put("memberId", member_id);
			}});
		try {				
			return CarLocation.parse(http_get_string(appContext, newUrl));
		} catch (Exception e) {
			if(e instanceof AppException)
				throw (AppException)e;
			throw AppException.network(e);
		}
	}

  	//获取在途信息轨迹图片
  	public static CertificateAlbumDetail getTrackImgs(AppContext appContext, final int trackId) throws AppException {
    	// Track images come back through the album parser.
    	String CertificateAlbumDetailUrl = _MakeURLEncoder("http://web.freight.example/epz_web/api_index.dounion?name=onroad_info_track_img", new HashMap<String, Object>(){
			{
			    put("trackId", trackId);
			}});
		try {				
			return CertificateAlbumDetail.parse(http_get_string(appContext, CertificateAlbumDetailUrl));
		} catch (Exception e) {
			if(e instanceof AppException)
				throw (AppException)e;
			throw AppException.network(e);
		}
    }
  	
  //首页公告列表
  	public static WidgetContentList getWidgetContentList(AppContext appContext, final int loginUid, final String memType, final String mobile) throws AppException {		
    	// memType and mobile are encoded with uid; WidgetContentList.parse reads the notices.
    	String url = _MakeURLEncoder("http://web.freight.example/epz_web/api_index.dounion?name=widgetNotice", new HashMap<String, Object>(){
  			{  				
  				put("uid", loginUid);
  				put("memType", memType);
  				put("mobile", mobile);
  			}});	    		    			    	    
  		try {				
  			return WidgetContentList.parse(http_get_string(appContext, url));
  		} catch (Exception e) {
  			if(e instanceof AppException)
  				throw (AppException)e;
  			throw AppException.network(e);
  		}
  	}
  }
