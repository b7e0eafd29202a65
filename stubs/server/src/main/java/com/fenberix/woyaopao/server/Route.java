// Stand-in for the app's backend server (not served): one endpoint.
package com.fenberix.woyaopao.server;

public interface Route {

	/** 处理一个请求；要求登录时用 req.user()，令牌无效时它抛出 LoginExpired，服务器答 err_Login */
	Reply handle(Request req) throws Exception;
}
