/*
 * Reads the default display's width and height in pixels once, at construction. Later rotation is
 * not reflected.
 */
package com.fenberix.woyaopao.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * 屏幕宽高(像素)
 */
public class ScreenInfo {
	private int width;
	private int height;

	public ScreenInfo(Activity activity) {
		DisplayMetrics metric = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
		width = metric.widthPixels;
		height = metric.heightPixels;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
