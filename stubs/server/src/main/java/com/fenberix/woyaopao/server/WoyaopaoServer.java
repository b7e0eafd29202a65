// Stand-in for the app's backend server (not served): a small HTTP server on the JDK's com.sun.net.httpserver,
// listening on 127.0.0.1 only. It routes by path to the endpoints the areas register, answers unknown paths with the
// error envelope "未实现", and serves stored uploads and the seed images under /upload/.
package com.fenberix.woyaopao.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * 我要跑服务器替身。
 * 启动：WoyaopaoServer.start(0)（0 = 任选空闲端口），port() 取端口，stop() 停止；
 * 命令行：java ... com.fenberix.woyaopao.server.WoyaopaoServer [端口，默认 8080]。
 * 客户端 HttpManager 的地址取自系统属性 woyaopao.server（如 http://127.0.0.1:端口）。
 */
public final class WoyaopaoServer {

	/** 各业务区的 Area 实现类（本包中），存在的才登记 */
	static final String[] AREAS = { "HomeArea", "AccountArea", "PersonalArea", "NewsArea", "EventsArea",
			"EventsCreateArea", "EventsSignupArea", "ToursArea", "TourEntryArea", "PayShopArea", "ScoresArea",
			"RunArea", "RunHistoryArea" };

	public final Store store = new Store();
	private final Map<String, Route> routes = new HashMap<String, Route>();
	private HttpServer http;
	private ExecutorService pool;

	private WoyaopaoServer() {
		for (String name : AREAS) {
			Class<?> cls;
			try {
				cls = Class.forName(WoyaopaoServer.class.getPackage().getName() + "." + name);
			} catch (ClassNotFoundException e) {
				continue;
			}
			try {
				((Area) cls.getDeclaredConstructor().newInstance()).register(this);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException("无法登记 " + name, e);
			}
		}
	}

	public static WoyaopaoServer start(int port) throws IOException {
		WoyaopaoServer server = new WoyaopaoServer();
		server.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.pool = Executors.newCachedThreadPool(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "woyaopao-server");
				t.setDaemon(true);
				return t;
			}
		});
		server.http.setExecutor(server.pool);
		final WoyaopaoServer s = server;
		server.http.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				s.dispatch(ex);
			}
		});
		server.http.start();
		log("已启动 " + server.base());
		return server;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** 本服务器的地址，如 http://127.0.0.1:8080（种子里的相对链接由接口加上它） */
	public String base() {
		return "http://127.0.0.1:" + port();
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
		log("已停止");
	}

	/** 登记一个接口路径；同一路径登记两次是错误 */
	public void route(String path, Route route) {
		if (routes.containsKey(path)) {
			throw new IllegalStateException("路径重复登记: " + path);
		}
		routes.put(path, route);
	}

	public static void log(String msg) {
		System.out.println("[woyaopao-server] " + msg);
	}

	private void dispatch(HttpExchange ex) throws IOException {
		Reply reply;
		try {
			Request req = new Request(ex, store);
			Route route = routes.get(req.path);
			if (route != null) {
				synchronized (store) {
					try {
						reply = route.handle(req);
					} catch (Request.LoginExpired e) {
						reply = Answer.loginError();
					}
				}
			} else if (req.path.startsWith("/upload/")) {
				reply = file(req.path);
			} else {
				reply = Answer.notImplemented();
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply = new Reply(500, "text/plain; charset=utf-8", String.valueOf(e).getBytes("UTF-8"));
		}
		log(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + reply.code);
		ex.getResponseHeaders().set("Content-Type", reply.type);
		ex.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
		OutputStream os = ex.getResponseBody();
		os.write(reply.body);
		os.close();
	}

	/** 上传保存的文件，其次 classpath 的 public 目录（种子图片 /upload/seed/...） */
	private Reply file(String path) throws IOException {
		byte[] data;
		synchronized (store) {
			data = store.file(path);
		}
		if (data == null && !path.contains("..")) {
			InputStream in = WoyaopaoServer.class.getResourceAsStream("/public" + path);
			if (in != null) {
				try {
					data = Request.readAll(in);
				} finally {
					in.close();
				}
			}
		}
		if (data == null) {
			return Reply.notFound();
		}
		String type = URLConnection.guessContentTypeFromName(path);
		return Reply.bytes(type == null ? "application/octet-stream" : type, data);
	}

	public static void main(String[] args) throws Exception {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		Thread.currentThread().join();
	}
}
