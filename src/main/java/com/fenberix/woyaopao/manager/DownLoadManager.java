/*
 * Downloads the resource at a URL into a file under the app directory, advancing a ProgressDialog
 * by bytes received. The network and file I/O block, so the caller must run it off the main
 * thread.
 */
package com.fenberix.woyaopao.manager;

import android.app.ProgressDialog;

import com.fenberix.woyaopao.trackutils.PathConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件下载(在子线程中调用)
 */
public class DownLoadManager {

	/**
	 * 下载url到应用目录下的fileName,进度显示在pd上
	 */
	public static File getFileFromServer(String path, ProgressDialog pd, String fileName) throws Exception {
		// Allows 5 s to connect and 15 s per read. A timeout reaches the caller as an exception.
		HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(15000);
		int code = conn.getResponseCode();
		// A non-200 response releases the connection and throws before any file is created.
		if (code != HttpURLConnection.HTTP_OK) {
			conn.disconnect();
			throw new IOException("下载失败: " + code);
		}
		// Progress is counted in bytes, so the dialog maximum is the length the server reports.
		pd.setMax(conn.getContentLength());
		File file = new File(PathConstants.getApppath(), fileName);
		file.getParentFile().mkdirs();
		InputStream is = conn.getInputStream();
		FileOutputStream fos = new FileOutputStream(file);
		try {
			byte[] buffer = new byte[4096];
			int len;
			int total = 0;
			while ((len = is.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
				total += len;
				pd.setProgress(total);
			}
		} finally {
			// Output, input and connection are released whether the copy loop finishes or throws.
			fos.close();
			is.close();
			conn.disconnect();
		}
		return file;
	}
}
