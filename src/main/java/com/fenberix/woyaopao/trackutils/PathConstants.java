/*
 * Resolves app storage directories, preferring the external app files directory and falling back
 * to internal storage. Each call creates them if absent.
 */
package com.fenberix.woyaopao.trackutils;

import com.fenberix.woyaopao.App;

import java.io.File;

/**
 * 应用文件目录(拍照、截图、下载)
 */
public class PathConstants {

	/**
	 * 应用目录, 末尾不带分隔符
	 */
	public static String getApppath() {
		File dir = App.app.getExternalFilesDir(null);
		if (dir == null) {
			dir = App.app.getFilesDir();
		}
		// Creating the directory on every call lets callers write without checking first.
		dir.mkdirs();
		return dir.getAbsolutePath();
	}

	/**
	 * 背景图目录, 末尾带分隔符
	 */
	public static String getMyBgpath() {
		File dir = new File(getApppath(), "bg");
		dir.mkdirs();
		return dir.getAbsolutePath() + File.separator;
	}
}
