// Stand-in for the app's backend server (not served): the endpoints of one area of the app.
package com.fenberix.woyaopao.server;

/**
 * 一个业务区的接口集合。实现类放在本包，类名列在 WoyaopaoServer.AREAS 中，要有无参构造方法；
 * 服务器启动时创建它并调用 register，在其中用 server.route(路径, Route) 登记各接口。
 */
public interface Area {

	void register(WoyaopaoServer server);
}
