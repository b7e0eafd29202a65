package com.fenberix.woyaopao.view.ab;

/**
 * 应用程序全局数据
 */
public class AbAppData {
    
    /**是否开启调试*/
    public static boolean DEBUG = false;
    
    /**是否开启检测*/
    public static boolean mMonitorOpened = false;
    
    /**记录开始的时间*/
    public static long startLogTimeInMillis = 0;
    

}
