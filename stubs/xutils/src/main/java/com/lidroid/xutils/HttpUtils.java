// Stand-in for xUtils 2 (com.lidroid.xutils, not served by any registry): HttpUtils sends the request through the
// JDK's HttpURLConnection on a background thread and delivers the callbacks on the main thread.
package com.lidroid.xutils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Map;
import java.util.UUID;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

public class HttpUtils {

	/**
	 * Returns nothing, unlike xUtils 2, whose send returns an HttpHandler through which the caller
	 * can cancel the request.
	 */
	public <T> void send(final HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<T> callBack) {
		final Handler main = new Handler(Looper.getMainLooper());
		main.post(new Runnable() {
			@Override
			public void run() {
				callBack.onStart();
			}
		});
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				request(main, method, url, params, callBack);
			}
		}, "xutils-http");
		thread.setDaemon(true);
		thread.start();
	}

	@SuppressWarnings("unchecked")
	private <T> void request(Handler main, HttpMethod method, String url, RequestParams params, final RequestCallBack<T> callBack) {
		HttpURLConnection conn = null;
		try {
			byte[] body = null;
			String type = null;
			if (params != null && !params.getFiles().isEmpty()) {
				String boundary = "----xutils" + UUID.randomUUID().toString().replace("-", "");
				type = "multipart/form-data; boundary=" + boundary;
				body = multipart(params, boundary);
			} else if (params != null && !params.getFields().isEmpty()) {
				String form = form(params.getFields());
				if (method == HttpMethod.GET) {
					url = url + (url.indexOf('?') < 0 ? "?" : "&") + form;
				} else {
					type = "application/x-www-form-urlencoded; charset=UTF-8";
					body = form.getBytes("UTF-8");
				}
			}
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setRequestMethod(method.name());
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", type);
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream os = conn.getOutputStream();
				final long total = body.length;
				int off = 0;
				while (off < body.length) {
					int n = Math.min(8192, body.length - off);
					os.write(body, off, n);
					off += n;
					final long current = off;
					main.post(new Runnable() {
						@Override
						public void run() {
							callBack.onLoading(total, current, true);
						}
					});
				}
				os.close();
			}
			// Download progress is never reported through onLoading in this stub, unlike xUtils 2,
			// which also calls it with isUploading false while the response is read.
			final int code = conn.getResponseCode();
			if (code >= 300) {
				final String reason = conn.getResponseMessage();
				main.post(new Runnable() {
					@Override
					public void run() {
						callBack.onFailure(new HttpException(code, reason), reason);
					}
				});
				return;
			}
			final String result = read(conn);
			main.post(new Runnable() {
				@Override
				public void run() {
					callBack.onSuccess(new ResponseInfo<T>((T) result));
				}
			});
		} catch (final IOException e) {
			main.post(new Runnable() {
				@Override
				public void run() {
					callBack.onFailure(new HttpException(e), e.getMessage());
				}
			});
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static String form(Map<String, String> fields) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : fields.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
		}
		return sb.toString();
	}

	private static byte[] multipart(RequestParams params, String boundary) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Map.Entry<String, String> e : params.getFields().entrySet()) {
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
					+ "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n").getBytes("UTF-8"));
			out.write((e.getValue() == null ? "" : e.getValue()).getBytes("UTF-8"));
			out.write("\r\n".getBytes("UTF-8"));
		}
		for (Map.Entry<String, File> e : params.getFiles().entrySet()) {
			File file = e.getValue();
			String mime = URLConnection.guessContentTypeFromName(file.getName());
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
					+ "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: "
					+ (mime == null ? "application/octet-stream" : mime) + "\r\n\r\n").getBytes("UTF-8"));
			InputStream in = new FileInputStream(file);
			try {
				copy(in, out);
			} finally {
				in.close();
			}
			out.write("\r\n".getBytes("UTF-8"));
		}
		out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		return out.toByteArray();
	}

	private static String read(HttpURLConnection conn) throws IOException {
		String charset = "UTF-8";
		String type = conn.getContentType();
		if (type != null && type.toLowerCase().contains("charset=")) {
			charset = type.substring(type.toLowerCase().indexOf("charset=") + 8).split(";")[0].replace("\"", "").trim();
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		InputStream in = conn.getInputStream();
		try {
			copy(in, out);
		} finally {
			in.close();
		}
		return out.toString(charset);
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
	}
}
