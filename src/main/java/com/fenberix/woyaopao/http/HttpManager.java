/*
 * Builds the server's endpoint URLs, sends HTTP requests to them through HttpURLConnection, and
 * checks network and WeChat state. Each url* builder hands url() the endpoint name and raw
 * name/value pairs, and the caller passes the result to doPost or doGet. doPost moves the URL's
 * query into the form body, while doGet keeps the query and appends to it. Both pass the address
 * through escape() in open() and decode the reply in read(). All state is static: the server
 * address and page URLs are set once in the static initializer when the class loads.
 */
package com.fenberix.woyaopao.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tencent.mm.sdk.openapi.IWXAPI;

/**
 * 网络请求管理：服务器地址、各接口地址、POST/GET 请求和网络状态。
 * 接口地址 = m_serverAddress + "/app/" + 接口名 + "?" + 参数（参数由调用者自行编码），
 * 调用者可以直接在后面追加 "&ajax=1&oxhidetkn=..."。
 */
public class HttpManager {

	/** 服务器地址，取自系统属性 woyaopao.server，默认本机 8080 端口 */
	public static String m_serverAddress;
	/** 服务器对未知或过期令牌的应答 error */
	public static String err_Login = "登录超时,请重新登录";

	// 网页地址（商城、订单、统计、关于、隐私）
	public static String url_shop;
	public static String return_url_shop;
	public static String order_url;
	public static String shop_http;
	public static String url_tongji;
	public static String url_aboutus;
	public static String url_yinsi;

	// 微信开放平台（授权登录）
	private static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";

	/**
	 * Path segment that url() puts between the server address and the endpoint name. The /wx
	 * builders do not use it.
	 */
	private static final String APP = "/app/";

	static {
		m_serverAddress = System.getProperty("woyaopao.server", "http://127.0.0.1:8080");
		url_shop = m_serverAddress + "/shop/login";
		return_url_shop = m_serverAddress + "/shop/index";
		order_url = m_serverAddress + "/shop/orders";
		// The bare server address with no path.
		shop_http = m_serverAddress;
		url_tongji = m_serverAddress + "/page/tongji";
		url_aboutus = m_serverAddress + "/page/aboutus";
		url_yinsi = m_serverAddress + "/page/yinsi";
	}

	/** 拼接接口地址：名值成对 */
	private static String url(String name, Object... kv) {
		// The result always has a '?', even when no pairs follow. For example, url("getHomedata")
		// ends in "/app/getHomedata?".
		StringBuilder sb = new StringBuilder(m_serverAddress).append(APP).append(name).append('?');
		// kv must alternate name, value and have an even length, because each pass reads kv[i +
		// 1]. url("commentByModeid", "modeid", "7", "page", 1, "size", 10) gives
		// ".../app/commentByModeid?modeid=7&page=1&size=10".
		for (int i = 0; i < kv.length; i += 2) {
			if (i > 0) {
				sb.append('&');
			}
			// A null value becomes an empty value ("uid="). Ints are appended as decimal text.
			// Values are not URL-encoded here, so a '&', '=' or '#' inside a value changes how the
			// query splits. Spaces and non-ASCII characters are percent-encoded later by escape().
			sb.append(kv[i]).append('=').append(kv[i + 1] == null ? "" : kv[i + 1]);
		}
		return sb.toString();
	}

	// ---------------- 网络状态 ----------------

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getSystemService can return null, which is treated the same as having no network.
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo() is null when no network is active. isConnected() reports the link
		// state only, not whether the server can be reached.
		return info != null && info.isConnected();
	}

	public static boolean isWifiActive(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		// Same checks as isNetworkAvailable, plus the active network must be of type Wi-Fi. A
		// connected mobile network gives false.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static boolean isWXAppInstalledAndSupported(Context context, IWXAPI api) {
		// Short-circuits, so support is only checked when WeChat is installed. api must not be
		// null.
		return api.isWXAppInstalled() && api.isWXAppSupportAPI();
	}

	// ---------------- 请求 ----------------

	/**
	 * POST 表单（UTF-8），地址中的参数（密码、令牌）也放在表单里，不出现在地址和日志中；
	 * 返回应答内容；连不上服务器返回 null，应答码不是 200 返回 "ERROR"
	 */
	public static String doPost(String url, Map<String, String> params) {
		// Declared outside the try so the finally block can disconnect even if opening or writing
		// fails.
		HttpURLConnection conn = null;
		try {
			// Encodes the map first so that the URL's own query can be placed in front of it.
			String form = encode(params);
			int q = url.indexOf('?');
			if (q >= 0) {
				// Example: url ".../app/login?tel=1&password=a b" with params {x=1} gives the body
				// "tel=1&password=a%20b&x=1" and the URL ".../app/login". The URL's part is only
				// escaped, not form-encoded, so its '&' and '=' still separate pairs. An URL
				// ending in a bare '?' gives a body starting with '&', such as "&x=1".
				form = escape(url.substring(q + 1)) + (form.isEmpty() ? "" : "&" + form);
				url = url.substring(0, q);
			}
			// The bytes are computed before connecting so their count is known for fixed-length
			// streaming.
			byte[] data = form.getBytes("UTF-8");
			conn = open(url);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// Must be set before getOutputStream(). It sends a Content-Length header and streams
			// the body instead of buffering it.
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream os = conn.getOutputStream();
			os.write(data);
			// The body has to be fully written and closed before read() asks for the response
			// code.
			os.close();
			return read(conn);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				// Runs on every path, including success after read() has consumed the whole body.
				conn.disconnect();
			}
		}
	}

	/** 表单编码（UTF-8）的参数，k1=v1&k2=v2 */
	private static String encode(Map<String, String> params) throws IOException {
		StringBuilder sb = new StringBuilder();
		// A null or empty map gives "". doGet then appends nothing, and doPost sends only the
		// URL's query.
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				// '&' goes only between entries, and entries follow the map's iteration order.
				if (sb.length() > 0) {
					sb.append('&');
				}
				// URLEncoder uses form encoding in UTF-8, so "a b&c" becomes "a+b%26c" and Chinese
				// text becomes %xx bytes.
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=');
				// A null value gives "key=" with nothing after it, matching how url() treats null.
				if (e.getValue() != null) {
					sb.append(URLEncoder.encode(e.getValue(), "UTF-8"));
				}
			}
		}
		return sb.toString();
	}

	/** GET，参数附在地址后；连不上服务器返回 null，应答码不是 200 返回 "ERROR" */
	public static String doGet(String url, Map<String, String> params) {
		HttpURLConnection conn = null;
		try {
			String query = encode(params);
			if (!query.isEmpty()) {
				// Appends '?' when the URL has none, otherwise '&'. ".../app/x?a=1" with {b=2}
				// becomes ".../app/x?a=1&b=2".
				url += (url.indexOf('?') < 0 ? "?" : "&") + query;
			}
			conn = open(url);
			conn.setRequestMethod("GET");
			return read(conn);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static HttpURLConnection open(String url) throws IOException {
		// For POST this escapes the URL without its query; for GET it escapes the whole URL, query
		// included. A bad address makes new URL throw MalformedURLException, an IOException, so
		// the caller returns null.
		HttpURLConnection conn = (HttpURLConnection) new URL(escape(url)).openConnection();
		// The timeouts are 10 s to connect and 30 s to read, in milliseconds. Exceeding either
		// throws SocketTimeoutException, so the caller returns null.
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(30000);
		// Turns off caching so that repeated GETs of the same URL reach the server.
		conn.setUseCaches(false);
		return conn;
	}

	/** 地址中未编码的中文、空格等按 UTF-8 编码，已编码的 %xx 保持不变 */
	private static String escape(String url) throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < url.length(); i++) {
			char c = url.charAt(i);
			// Printable ASCII is kept as is, except for the nine listed characters. That includes
			// '%', so existing %xx escapes pass unchanged, and '?', '&' and '=', so the query
			// structure stays intact. Control characters, space, DEL and all non-ASCII characters
			// are encoded.
			if (c > 0x20 && c < 0x7f && "\"<>\\^`{|}".indexOf(c) < 0) {
				sb.append(c);
			} else {
				// A high surrogate followed by another char is taken together with it. A character
				// outside the Basic Multilingual Plane therefore becomes one 4-byte UTF-8
				// sequence.
				int end = Character.isHighSurrogate(c) && i + 1 < url.length() ? i + 2 : i + 1;
				for (byte b : url.substring(i, end).getBytes("UTF-8")) {
					// b & 0xff turns the signed byte into 0–255, so -28 prints as E4. A space
					// becomes "%20", and "中" becomes "%E4%B8%AD".
					sb.append('%').append(String.format("%02X", b & 0xff));
				}
				// The for loop adds 1, so setting i to end - 1 skips the low surrogate that was
				// just encoded.
				i = end - 1;
			}
		}
		return sb.toString();
	}

	/** 读应答：编码取 Content-Type 的 charset，没有时按 HTTP 默认的 ISO-8859-1 */
	private static String read(HttpURLConnection conn) throws IOException {
		// Only exactly 200 counts as success, and the body of any other status is not read.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			return "ERROR";
		}
		String charset = "ISO-8859-1";
		String type = conn.getContentType();
		if (type != null) {
			// Content-Type is split on ';', and the last charset parameter found wins. `text/html;
			// charset="UTF-8"` gives UTF-8.
			for (String part : type.split(";")) {
				part = part.trim();
				if (part.toLowerCase().startsWith("charset=")) {
					// 8 is the length of "charset=". Quotes and surrounding spaces are then
					// removed.
					charset = part.substring(8).replace("\"", "").trim();
				}
			}
		}
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		// Reads to end of stream in 4 KB chunks, so the whole body is held in memory.
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		in.close();
		// A charset name the runtime does not know throws UnsupportedEncodingException, so the
		// caller returns null.
		return out.toString(charset);
	}

	// ---------------- 首页、资讯、评论 ----------------

	public static String ulrGetHomedata() {
		// No pairs, so the URL ends in "getHomedata?".
		return url("getHomedata");
	}

	public static String urlnewsType() {
		return url("newsType");
	}

	public static String urlselectNewsinfoApp(String newstype, int size, int page, String uid) {
		// urlselectNewsinfoApp("1", 10, 2, null) gives
		// ".../selectNewsinfoApp?newstype=1&size=10&page=2&uid=".
		return url("selectNewsinfoApp", "newstype", newstype, "size", size, "page", page, "uid", uid);
	}

	public static String urlselectNewsinfo(String newsinfoid, String uid) {
		return url("selectNewsinfo", "newsinfoid", newsinfoid, "uid", uid);
	}

	public static String urlcommentByModeid(String modeid, int page, int size) {
		return url("commentByModeid", "modeid", modeid, "page", page, "size", size);
	}

	public static String urladdCommentinfo(String uid, String oxhidetkn, String accesstoken, String modeid, int type,
			String appraisecontent, int isaudit) {
		// appraisecontent is user text. Spaces and Chinese in it are escaped by escape() when
		// sent, but a '&' in it starts a new pair.
		return url("addCommentinfo", "uid", uid, "oxhidetkn", oxhidetkn, "accesstoken", accesstoken, "modeid", modeid,
				"type", type, "appraisecontent", appraisecontent, "isaudit", isaudit);
	}

	public static String urlcommentByCommid(String commid, String oxhidetkn, int page, int size) {
		return url("commentByCommid", "commid", commid, "oxhidetkn", oxhidetkn, "page", page, "size", size);
	}

	public static String urlreplayByComid(String uid, String oxhidetkn, String modeid, String commid,
			String replaycontent, String type) {
		// type is passed as a String here, unlike the int type of addCommentinfo.
		return url("replayByComid", "uid", uid, "oxhidetkn", oxhidetkn, "modeid", modeid, "commid", commid,
				"replaycontent", replaycontent, "type", type);
	}

	/** 关注/取消关注；modetype 1 赛事、2 活动、3 资讯 */
	public static String urlgetmyfollow(String modeid, String uid, String oxhidetkn, int modetype) {
		// The integer modetype is appended as its decimal text.
		return url("getmyfollow", "modeid", modeid, "uid", uid, "oxhidetkn", oxhidetkn, "modetype", modetype);
	}

	// ---------------- 账号 ----------------

	public static String urlLogin(String tel, String password) {
		// The password sits in the query. doPost moves it into the request body, while doGet would
		// leave it in the URL.
		return url("login", "tel", tel, "password", password);
	}

	public static String urlauthlogin(String thirdparty, String tid) {
		return url("authlogin", "thirdparty", thirdparty, "tid", tid);
	}

	public static String urlyzm(String tel) {
		return url("yzm", "tel", tel);
	}

	public static String urlRegister(String tel, String password, String username, String yzm) {
		// All four values go into the query unencoded, in this order.
		return url("register", "tel", tel, "password", password, "username", username, "yzm", yzm);
	}

	public static String urlfyzm(String tel) {
		return url("fyzm", "tel", tel);
	}

	public static String urlfindPwd(String password, String tel, String yzm) {
		return url("findPwd", "password", password, "tel", tel, "yzm", yzm);
	}

	public static String urlcheckTelLoc(String tel) {
		return url("checkTelLoc", "tel", tel);
	}

	public static String urlgetBindingCode(String tel) {
		return url("getBindingCode", "tel", tel);
	}

	public static String urlloginBinding(String tel, String password, String username, String yzm, String logintype,
			String threeid, String nickname, String headurl, int vcodetype) {
		// Nine pairs. threeid, nickname and headurl come from the third-party login, and vcodetype
		// is appended as an int.
		return url("loginBinding", "tel", tel, "password", password, "username", username, "yzm", yzm, "logintype",
				logintype, "threeid", threeid, "nickname", nickname, "headurl", headurl, "vcodetype", vcodetype);
	}

	public static String urleditPwd(String uid, String newpwd, String oldpwd, String oxhidetkn) {
		// Both the new and the old password sit in the query, so they should be sent with doPost.
		return url("editPwd", "uid", uid, "newpwd", newpwd, "oldpwd", oldpwd, "oxhidetkn", oxhidetkn);
	}

	// 微信授权（微信开放平台接口，由同一服务器提供；应用密钥只在服务器上）
	public static String urlgetWXaccess_token(String code) {
		// Built without url(), under /wx instead of /app/. code is appended unencoded, and
		// WX_APP_ID is a constant of this class.
		return m_serverAddress + "/wx/sns/oauth2/access_token?appid=" + WX_APP_ID + "&code=" + code
				+ "&grant_type=authorization_code";
	}

	public static String urlwxuserinfo(String access_token, String openid) {
		// access_token and openid are appended as given, with no null handling, so a null becomes
		// the text "null".
		return m_serverAddress + "/wx/sns/userinfo?access_token=" + access_token + "&openid=" + openid;
	}

	// ---------------- 个人中心 ----------------

	public static String urlgetPersonalnum(String uid, String accesstoken, String oxhidetkn) {
		// Carries uid with both tokens, the combination most user-specific endpoints here use.
		return url("getPersonalnum", "uid", uid, "accesstoken", accesstoken, "oxhidetkn", oxhidetkn);
	}

	public static String urlappEditUserinfo(String uid, String oxhidetkn, String accesstoken, String key, String value) {
		// key names the profile field and value its new content. Both are put in the query as
		// given.
		return url("appEditUserinfo", "uid", uid, "oxhidetkn", oxhidetkn, "accesstoken", accesstoken, "key", key,
				"value", value);
	}

	/** 头像上传（multipart，文件域 userHead） */
	public static String urluploadfiles(String uid, String oxhidetkn, String accesstoken) {
		// The tokens go in the query; the file itself is not part of this URL.
		return url("uploadfiles", "uid", uid, "oxhidetkn", oxhidetkn, "accesstoken", accesstoken);
	}

	public static String urleditLocation(String uid, String oxhidetkn, String accesstoken, String province,
			String city, String county) {
		// Province, city and county are appended as given. Chinese place names are percent-encoded
		// by escape() when sent.
		return url("editLocation", "uid", uid, "oxhidetkn", oxhidetkn, "accesstoken", accesstoken, "province",
				province, "city", city, "county", county);
	}

	public static String urlmobileSelectSet(String uid, String oxhidetkn) {
		return url("mobileSelectSet", "uid", uid, "oxhidetkn", oxhidetkn);
	}

	public static String urlmobileSetstaus(String uid, String oxhidetkn, int match, int news, int activity) {
		// match, news and activity are ints appended as decimal text.
		return url("mobileSetstaus", "uid", uid, "oxhidetkn", oxhidetkn, "match", match, "news", news, "activity",
				activity);
	}

	public static String urlCommitFeedBack(String uid, String accesstoken, String oxhidetkn, String content) {
		// content is free feedback text and is subject to the same '&' and '=' splitting as any
		// value passed to url().
		return url("commitFeedBack", "uid", uid, "accesstoken", accesstoken, "oxhidetkn", oxhidetkn, "content",
				content);
	}

	public static String urlmessageListM(int page, int size, String uid, String oxhidetkn) {
		// Like the other list builders here, it takes page and size as ints, for example
		// page=1&size=10.
		return url("messageListM", "page", page, "size", size, "uid", uid, "oxhidetkn", oxhidetkn);
	}

	public static String urlmobileMsgRead(String uid, String oxhidetkn) {
		return url("mobileMsgRead", "uid", uid, "oxhidetkn", oxhidetkn);
	}

	public static String urlReceiveC(String uid, int page, int size, String oxhidetkn) {
		return url("receiveC", "uid", uid, "page", page, "size", size, "oxhidetkn", oxhidetkn);
	}

	public static String urlcommentByUid(String uid, int page, int size, String oxhidetkn) {
		return url("commentByUid", "uid", uid, "page", page, "size", size, "oxhidetkn", oxhidetkn);
	}

	/** 我的关注列表；modetype 1 赛事、2 活动、3 资讯 */
	public static String urlmyfollowslist(int page, int size, String uid, int modetype) {
		// Unlike urlgetmyfollow, this builder takes no token.
		return url("myfollowslist", "page", page, "size", size, "uid", uid, "modetype", modetype);
	}

	// ---------------- 活动 ----------------

	public static String urlgetactivityType() {
		return url("getactivityType");
	}

	public static String urlgetentOrperactivityType() {
		return url("getentOrperactivityType");
	}

	public static String urlactivitylist(int page, int size, String uid, String search_type, String search_date) {
		// search_type and search_date may be null, which sends them as empty values.
		return url("activitylist", "page", page, "size", size, "uid", uid, "search_type", search_type,
				"search_date", search_date);
	}

	public static String urlentOrperactivitylist(int page, int size, String uid, String search_type,
			String search_date) {
		return url("entOrperactivitylist", "page", page, "size", size, "uid", uid, "search_type", search_type,
				"search_date", search_date);
	}

	public static String urlsearchActivelist(int page, int size, String uid, String oxhidetkn, String keyword) {
		// keyword is user text. A null keyword sends "keyword=".
		return url("searchActivelist", "page", page, "size", size, "uid", uid, "oxhidetkn", oxhidetkn, "keyword",
				keyword);
	}

	public static String urlviewActivity(String modeid, String uid) {
		return url("viewActivity", "modeid", modeid, "uid", uid);
	}

	public static String ulrActivecomminfos(String uid, String accesstoken, String oxhidetkn, String modeid, int page,
			int size) {
		// The builder name starts with "ulr" but the endpoint name is "activecomminfos".
		return url("activecomminfos", "uid", uid, "accesstoken", accesstoken, "oxhidetkn", oxhidetkn, "modeid", modeid,
				"page", page, "size", size);
	}

	public static String urladdActiveCommentinfo(String uid, String oxhidetkn, String accesstoken, String modeid,
			int type, String appraisecontent, String typestar, String organstar, String servstar, int iscomaudit) {
		// The three star values are Strings, appended without conversion.
		return url("addActiveCommentinfo", "uid", uid, "oxhidetkn", oxhidetkn, "accesstoken", accesstoken, "modeid",
				modeid, "type", type, "appraisecontent", appraisecontent, "typestar", typestar, "organstar", organstar,
				"servstar", servstar, "iscomaudit", iscomaudit);
	}

	/** 活动封面、战队封面上传（multipart），prefix 为 "activityinfo_" 或 "teaminfo_" */
	public static String urluploadfiles_t(String prefix, String id) {
		// prefix and id are appended as given.
		return url("uploadfiles_t", "prefix", prefix, "id", id);
	}

	public static String urlmobliesendActive(String uid, String oxhidetkn, String activityinfoid, String nickname,
			String activitytitle, int isrunactivity, String remark, String activitytype, int isapplyaudited,
			String activitydescription, String activityapplystartdate, String activityapplyenddate,
			String activitystartdate, String activityenddate, int rankingmode, int activitypeoplenumber,
			String linkphone, String toprovince, String tocity, String toarea, String toplace, String fields,
			int isonline, String uname, int isnotuploadruns) {
		// Twenty-five pairs in a fixed order. Free text such as activitydescription, remark and
		// toplace is escaped only by escape(), so it must not contain '&' or '='.
		return url("mobliesendActive", "uid", uid, "oxhidetkn", oxhidetkn, "activityinfoid", activityinfoid,
				"nickname", nickname, "activitytitle", activitytitle, "isrunactivity", isrunactivity, "remark", remark,
				"activitytype", activitytype, "isapplyaudited", isapplyaudited, "activitydescription",
				activitydescription, "activityapplystartdate", activityapplystartdate, "activityapplyenddate",
				activityapplyenddate, "activitystartdate", activitystartdate, "activityenddate", activityenddate,
				"rankingmode", rankingmode, "activitypeoplenumber", activitypeoplenumber, "linkphone", linkphone,
				"toprovince", toprovince, "tocity", tocity, "toarea", toarea, "toplace", toplace, "fields", fields,
				"isonline", isonline, "uname", uname, "isnotuploadruns", isnotuploadruns);
	}

	public static String urlmylaunchactivelist(int page, int size, String uid) {
		return url("mylaunchactivelist", "page", page, "size", size, "uid", uid);
	}

	public static String urlsendActivityDetail(String uid, String oxhidetkn, String accesstoken, String modeid) {
		return url("sendActivityDetail", "uid", uid, "oxhidetkn", oxhidetkn, "accesstoken", accesstoken, "modeid",
				modeid);
	}

	public static String urlgetActivityAllMembers(int page, int size, String uid, String accesstoken,
			String oxhidetkn, String modeid) {
		// Same pair order as urlshowApplyActivityPersons, differing only in endpoint name.
		return url("getActivityAllMembers", "page", page, "size", size, "uid", uid, "accesstoken", accesstoken,
				"oxhidetkn", oxhidetkn, "modeid", modeid);
	}

	public static String urlgetApplyInfo(String uid, String oxhidetkn, String modeid) {
		return url("getApplyInfo", "uid", uid, "oxhidetkn", oxhidetkn, "modeid", modeid);
	}

	public static String urlshowApplyActivityPersons(int page, int size, String uid, String accesstoken,
			String oxhidetkn, String modeid) {
		return url("showApplyActivityPersons", "page", page, "size", size, "uid", uid, "accesstoken", accesstoken,
				"oxhidetkn", oxhidetkn, "modeid", modeid);
	}

	public static String urlgetApplyUserInfo(String uid, String oxhidetkn, String accesstoken, String modeid,
			String activityappyid, String applypeopleid) {
		// activityappyid and applypeopleid together identify one applicant of activity modeid.
		return url("getApplyUserInfo", "uid", uid, "oxhidetkn", oxhidetkn, "accesstoken", accesstoken, "modeid",
				modeid, "activityappyid", activityappyid, "applypeopleid", applypeopleid);
	}

	/** 审核报名；flag 1 通过、2 拒绝 */
	public static String urlactivityapplypersonAudit(String uid, String accesstoken, String oxhidetkn, String modeid,
			String activityappyid, String applypeopleid, int flag) {
		// flag is appended as an int.
		return url("activityapplypersonAudit", "uid", uid, "accesstoken", accesstoken, "oxhidetkn", oxhidetkn,
				"modeid", modeid, "activityappyid", activityappyid, "applypeopleid", applypeopleid, "flag", flag);
	}

	public static String ulrActiveMemberRunnum(String uid, String accesstoken, String oxhidetkn, String modeid,
			int page, int size) {
		return url("activeMemberRunnum", "uid", uid, "accesstoken", accesstoken, "oxhidetkn", oxhidetkn, "modeid",
				modeid, "page", page, "size", size);
	}

	public static String urlapplyDynamicForm(String uid, String oxhidetkn, String accesstoken, String modeid) {
		return url("applyDynamicForm", "uid", uid, "oxhidetkn", oxhidetkn, "accesstoken", accesstoken, "modeid",
				modeid);
	}

	public static String urladdActivityMembers(String modeid, String uid, String applypeoplename, String gender,
			String age, String email, String oxhidetkn, String accesstoken) {
		// gender and age are Strings here, appended without checks.
		return url("addActivityMembers", "modeid", modeid, "uid", uid, "applypeoplename", applypeoplename, "gender",
				gender, "age", age, "email", email, "oxhidetkn", oxhidetkn, "accesstoken", accesstoken);
	}

	public static String urlapplyactivitylist(int page, int size, String uid) {
		return url("applyactivitylist", "page", page, "size", size, "uid", uid);
	}

	public static String urlgetWillActivityList(int page, int size, String uid) {
		return url("getWillActivityList", "page", page, "size", size, "uid", uid);
	}

	public static String urlgetActivityDetail(String uid, String oxhidetkn, String accesstoken, String modeid,
			String activityappyid) {
		// activityappyid selects one application within activity modeid.
		return url("getActivityDetail", "uid", uid, "oxhidetkn", oxhidetkn, "accesstoken", accesstoken, "modeid",
				modeid, "activityappyid", activityappyid);
	}

	public static String urlcancleactivityapply(String uid, String accesstoken, String oxhidetkn,
			String activityappyid, String modeid) {
		return url("cancleactivityapply", "uid", uid, "accesstoken", accesstoken, "oxhidetkn", oxhidetkn,
				"activityappyid", activityappyid, "modeid", modeid);
	}

	// ---------------- 赛事 ----------------

	public static String urlqueryMatchtype() {
		return url("queryMatchtype");
	}

	public static String urlmatchAppNewList(String uid, String accesstoken, String oxhidetkn, int page, int size,
			String search_type, String search_time) {
		// search_time, where urlactivitylist names the same kind of filter search_date.
		return url("matchAppNewList", "uid", uid, "accesstoken", accesstoken, "oxhidetkn", oxhidetkn, "page", page,
				"size", size, "search_type", search_type, "search_time", search_time);
	}

	public static String urlsearchTourlist(String uid, String accesstoken, String oxhidetkn, int page, int size,
			String keyword) {
		return url("searchTourlist", "uid", uid, "accesstoken", accesstoken, "oxhidetkn", oxhidetkn, "page", page,
				"size", size, "keyword", keyword);
	}

	public static String urlmatchAppDetails(String modeid, String uid, String accesstoken, String oxhidetkn) {
		return url("matchAppDetails", "modeid", modeid, "uid", uid, "accesstoken", accesstoken, "oxhidetkn",
				oxhidetkn);
	}

	public static String ulrcomminfoAppAll(String uid, String accesstoken, String oxhidetkn, String modeid, int page,
			int size) {
		return url("comminfoAppAll", "uid", uid, "accesstoken", accesstoken, "oxhidetkn", oxhidetkn, "modeid", modeid,
				"page", page, "size", size);
	}

	public static String urladdTourCommentinfo(String uid, String oxhidetkn, String accesstoken, String modeid,
			String appraisecontent, String roadStar, String organStar, String givenStar, String serviseStar,
			int iscomaudit) {
		// Four star ratings as Strings plus iscomaudit as an int.
		return url("addTourCommentinfo", "uid", uid, "oxhidetkn", oxhidetkn, "accesstoken", accesstoken, "modeid",
				modeid, "appraisecontent", appraisecontent, "roadStar", roadStar, "organStar", organStar, "givenStar",
				givenStar, "serviseStar", serviseStar, "iscomaudit", iscomaudit);
	}

	public static String urlmatchAppChooseTeam(int page, int size, String uid, String oxhidetkn, String modeid,
			String matchchargeid, String keyword) {
		// keyword filters the team list and may be null.
		return url("matchAppChooseTeam", "page", page, "size", size, "uid", uid, "oxhidetkn", oxhidetkn, "modeid",
				modeid, "matchchargeid", matchchargeid, "keyword", keyword);
	}

	public static String urlmatchAppJoinTeamList(int page, int size, String uid, String oxhidetkn, String modeid,
			String traminfoid) {
		return url("matchAppJoinTeamList", "page", page, "size", size, "uid", uid, "oxhidetkn", oxhidetkn, "modeid",
				modeid, "traminfoid", traminfoid);
	}

	public static String urlmatchAppCreatTeamSave(String uid, String oxhidetkn, String teamname,
			String teamdescription, String teamid, String modeid, String matchchargeid) {
		// teamid and traminfoid are different names, used by different endpoints.
		return url("matchAppCreatTeamSave", "uid", uid, "oxhidetkn", oxhidetkn, "teamname", teamname,
				"teamdescription", teamdescription, "teamid", teamid, "modeid", modeid, "matchchargeid",
				matchchargeid);
	}

	public static String urlmatchAppOnlyShow(String uid, String oxhidetkn, String accesstoken, String modeid) {
		return url("matchAppOnlyShow", "uid", uid, "oxhidetkn", oxhidetkn, "accesstoken", accesstoken, "modeid",
				modeid);
	}

	/** 个人报名 */
	public static String urlmatchAppOnlySave(String uid, String oxhidetkn, String modeid, String matchapplyid,
			String matchchargeid, String uname, String gender, String englishname, String birthday, String bloodtype,
			String countries, String idcard, String email, String tel, String postcode, String contactperson,
			String contactpersontel, String province, String city, String county, String detail_addr, int cardtype) {
		// Twenty-two pairs of personal data. idcard and tel sit in the query, so doPost moves them
		// into the body.
		return url("matchAppOnlySave", "uid", uid, "oxhidetkn", oxhidetkn, "modeid", modeid, "matchapplyid",
				matchapplyid, "matchchargeid", matchchargeid, "uname", uname, "gender", gender, "englishname",
				englishname, "birthday", birthday, "bloodtype", bloodtype, "countries", countries, "idcard", idcard,
				"email", email, "tel", tel, "postcode", postcode, "contactperson", contactperson, "contactpersontel",
				contactpersontel, "province", province, "city", city, "county", county, "detail_addr", detail_addr,
				"cardtype", cardtype);
	}

	/** 创建战队的队长报名 */
	public static String urlmatchAppCreatApplySave(String uid, String oxhidetkn, String modeid, String matchapplyid,
			String matchchargeid, String traminfoid, String uname, String gender, String englishname, String birthday,
			String bloodtype, String countries, String idcard, String email, String tel, String postcode,
			String contactperson, String contactpersontel, String province, String city, String county,
			String detail_addr, int cardtype) {
		// Shares teamApply with urlmatchAppJoinTeamSave. The two differ only in the endpoint name.
		return teamApply("matchAppCreatApplySave", uid, oxhidetkn, modeid, matchapplyid, matchchargeid, traminfoid,
				uname, gender, englishname, birthday, bloodtype, countries, idcard, email, tel, postcode, contactperson,
				contactpersontel, province, city, county, detail_addr, cardtype);
	}

	/** 加入战队的队员报名 */
	public static String urlmatchAppJoinTeamSave(String uid, String oxhidetkn, String modeid, String matchapplyid,
			String matchchargeid, String traminfoid, String uname, String gender, String englishname, String birthday,
			String bloodtype, String countries, String idcard, String email, String tel, String postcode,
			String contactperson, String contactpersontel, String province, String city, String county,
			String detail_addr, int cardtype) {
		return teamApply("matchAppJoinTeamSave", uid, oxhidetkn, modeid, matchapplyid, matchchargeid, traminfoid,
				uname, gender, englishname, birthday, bloodtype, countries, idcard, email, tel, postcode, contactperson,
				contactpersontel, province, city, county, detail_addr, cardtype);
	}

	private static String teamApply(String name, String uid, String oxhidetkn, String modeid, String matchapplyid,
			String matchchargeid, String traminfoid, String uname, String gender, String englishname, String birthday,
			String bloodtype, String countries, String idcard, String email, String tel, String postcode,
			String contactperson, String contactpersontel, String province, String city, String county,
			String detail_addr, int cardtype) {
		// The same pairs as urlmatchAppOnlySave plus traminfoid, in a fixed order.
		return url(name, "uid", uid, "oxhidetkn", oxhidetkn, "modeid", modeid, "matchapplyid", matchapplyid,
				"matchchargeid", matchchargeid, "traminfoid", traminfoid, "uname", uname, "gender", gender,
				"englishname", englishname, "birthday", birthday, "bloodtype", bloodtype, "countries", countries,
				"idcard", idcard, "email", email, "tel", tel, "postcode", postcode, "contactperson", contactperson,
				"contactpersontel", contactpersontel, "province", province, "city", city, "county", county,
				"detail_addr", detail_addr, "cardtype", cardtype);
	}

	/** 报名表图片上传（multipart，文件域 traminfo） */
	public static String urluploadfiles_d(String group_r_field_id, String matchapplyid) {
		// group_r_field_id and matchapplyid are appended as given.
		return url("uploadfiles_d", "group_r_field_id", group_r_field_id, "matchapplyid", matchapplyid);
	}

	public static String urlmyMatchAppUpdateShow(String uid, String oxhidetkn, String accesstoken,
			String matchapplyid) {
		return url("myMatchAppUpdateShow", "uid", uid, "oxhidetkn", oxhidetkn, "accesstoken", accesstoken,
				"matchapplyid", matchapplyid);
	}

	public static String urlmyMatchAppDetail(String uid, String oxhidetkn, String modeid, String matchapplyid) {
		return url("myMatchAppDetail", "uid", uid, "oxhidetkn", oxhidetkn, "modeid", modeid, "matchapplyid",
				matchapplyid);
	}

	public static String urlcancleMatchapply(String uid, String oxhidetkn, String matchapplyid, String modeid) {
		return url("cancleMatchapply", "uid", uid, "oxhidetkn", oxhidetkn, "matchapplyid", matchapplyid, "modeid",
				modeid);
	}

	/** 参赛确认函 PDF */
	public static String urlDownPdfFile(String matchapplyid) {
		// Returns only the URL. Fetching the file is left to the caller.
		return url("downPdfFile", "matchapplyid", matchapplyid);
	}

	public static String urlmatchAppMyMatch(int page, int size, String uid, String oxhidetkn) {
		return url("matchAppMyMatch", "page", page, "size", size, "uid", uid, "oxhidetkn", oxhidetkn);
	}

	public static String urlmatchAppWaitStart(int page, int size, String uid, String oxhidetkn) {
		return url("matchAppWaitStart", "page", page, "size", size, "uid", uid, "oxhidetkn", oxhidetkn);
	}

	public static String urlmyMatchAppAllMember(int page, int size, String uid, String accesstoken, String oxhidetkn,
			String traminfoid) {
		// traminfoid selects the team whose members are listed.
		return url("myMatchAppAllMember", "page", page, "size", size, "uid", uid, "accesstoken", accesstoken,
				"oxhidetkn", oxhidetkn, "traminfoid", traminfoid);
	}

	public static String urlmyMatchAppWaitMember(int page, int size, String uid, String accesstoken,
			String oxhidetkn, String traminfoid) {
		return url("myMatchAppWaitMember", "page", page, "size", size, "uid", uid, "accesstoken", accesstoken,
				"oxhidetkn", oxhidetkn, "traminfoid", traminfoid);
	}

	public static String urlmyMatchAppAuditDetail(String uid, String oxhidetkn, String accesstoken, String modeid,
			String matchapplyid) {
		return url("myMatchAppAuditDetail", "uid", uid, "oxhidetkn", oxhidetkn, "accesstoken", accesstoken, "modeid",
				modeid, "matchapplyid", matchapplyid);
	}

	/** 队长审核队员；opinion 为退回/拒绝理由 */
	public static String urlmyMatchAppAuditMember(String uid, String oxhidetkn, String matchapplyid, int flag,
			String opinion) {
		// flag is appended as an int, and a null opinion is sent as "opinion=".
		return url("myMatchAppAuditMember", "uid", uid, "oxhidetkn", oxhidetkn, "matchapplyid", matchapplyid, "flag",
				flag, "opinion", opinion);
	}

	// ---------------- 成绩、跑量 ----------------

	public static String urlmyMatchAppQueryChengji(String uid, String oxhidetkn, String matchapplyid) {
		// The only parameter beyond the user and token is matchapplyid.
		return url("myMatchAppQueryChengji", "uid", uid, "oxhidetkn", oxhidetkn, "matchapplyid", matchapplyid);
	}

	public static String ulrmyMatchAppQueryUserRuns(String uid, String accesstoken, String oxhidetkn, String modeid,
			int page, int size) {
		// Same pairs as ulrmyMatchAppQueryTeamRuns, differing only in endpoint name.
		return url("myMatchAppQueryUserRuns", "uid", uid, "accesstoken", accesstoken, "oxhidetkn", oxhidetkn,
				"modeid", modeid, "page", page, "size", size);
	}

	public static String ulrmyMatchAppQueryTeamRuns(String uid, String accesstoken, String oxhidetkn, String modeid,
			int page, int size) {
		return url("myMatchAppQueryTeamRuns", "uid", uid, "accesstoken", accesstoken, "oxhidetkn", oxhidetkn,
				"modeid", modeid, "page", page, "size", size);
	}

	public static String ulrmyMatchAppTeamMemberRuns(String uid, String accesstoken, String oxhidetkn, String modeid,
			String traminfoid, int page, int size) {
		// Adds traminfoid to choose the team whose members' runs are listed.
		return url("myMatchAppTeamMemberRuns", "uid", uid, "accesstoken", accesstoken, "oxhidetkn", oxhidetkn,
				"modeid", modeid, "traminfoid", traminfoid, "page", page, "size", size);
	}

	// ---------------- 跑步记录 ----------------

	/** 上传轨迹，参数以表单 POST */
	public static String ulrUploadtrack() {
		// Ends in a bare '?'. doPost strips it, so the form body starts with '&', for example
		// "&uid=1".
		return url("uploadtrack");
	}

	public static String urlGetRecordList(String uid, String accesstoken, String oxhidetkn, int page, int size,
			String yearmonth) {
		// yearmonth is passed as a String and may be null, which sends "yearmonth=".
		return url("getRecordList", "uid", uid, "accesstoken", accesstoken, "oxhidetkn", oxhidetkn, "page", page,
				"size", size, "yearmonth", yearmonth);
	}

	public static String ulrTrackdetail(String uid, String accesstoken, String oxhidetkn, String rid) {
		return url("trackdetail", "uid", uid, "accesstoken", accesstoken, "oxhidetkn", oxhidetkn, "rid", rid);
	}

	public static String ulrTrackdelete(String uid, String accesstoken, String oxhidetkn, String rid) {
		// Same pairs as ulrTrackdetail; rid picks the record.
		return url("trackdelete", "uid", uid, "accesstoken", accesstoken, "oxhidetkn", oxhidetkn, "rid", rid);
	}

	/** 我报名的赛事和活动（上传跑量时选择） */
	public static String ulrmyApplys(String uid, String oxhidetkn) {
		// The list it returns is used for choosing where to upload runs.
		return url("myApplys", "uid", uid, "oxhidetkn", oxhidetkn);
	}

	public static String urluploadActiveRuns(String uid, String oxhidetkn, String accesstoken, String modeid,
			String date, String distance, String usetime, String itemid) {
		// distance and usetime are Strings, appended as given.
		return url("uploadActiveRuns", "uid", uid, "oxhidetkn", oxhidetkn, "accesstoken", accesstoken, "modeid",
				modeid, "date", date, "distance", distance, "usetime", usetime, "itemid", itemid);
	}

	public static String urluploadTourRuns(String uid, String oxhidetkn, String accesstoken, String modeid,
			String date, String distance, String usetime, String itemid) {
		// Same pairs as urluploadActiveRuns, under a different endpoint.
		return url("uploadTourRuns", "uid", uid, "oxhidetkn", oxhidetkn, "accesstoken", accesstoken, "modeid",
				modeid, "date", date, "distance", distance, "usetime", usetime, "itemid", itemid);
	}

	/** 跑量截图上传（multipart，文件域 userruns_） */
	public static String urluploadfiles_userruns(String itemid, String oxhidetkn, String accesstoken) {
		// Carries itemid and both tokens, but no uid.
		return url("uploadfiles_userruns", "itemid", itemid, "oxhidetkn", oxhidetkn, "accesstoken", accesstoken);
	}

	// ---------------- 支付 ----------------

	/** 微信预支付；paytype "w" */
	public static String urlLaunchWeChatPrePay(String userid, String tel, String fee, String orderid, String paytype,
			String body) {
		// fee is a String and is sent as given.
		return url("launchWeChatPrePay", "userid", userid, "tel", tel, "fee", fee, "orderid", orderid, "paytype",
				paytype, "body", body);
	}

	/** 支付宝预支付；paytype "a" */
	public static String urlLaunchAliPayPrePay(String userid, String tel, String fee, String orderid, String paytype,
			String body) {
		// Same pairs as urlLaunchWeChatPrePay, differing only in endpoint name.
		return url("launchAliPayPrePay", "userid", userid, "tel", tel, "fee", fee, "orderid", orderid, "paytype",
				paytype, "body", body);
	}

	public static String urlwechatPayResult(String out_trade_no, String order_id, String begintime) {
		// Carries no uid or token, only the order identifiers and begintime.
		return url("wechatPayResult", "out_trade_no", out_trade_no, "order_id", order_id, "begintime", begintime);
	}
}
