/*
 * Helpers for local images. They turn a decoded bitmap upright from its file's EXIF orientation,
 * draw a View into a bitmap, and write a bitmap to disk as PNG or JPEG. Each works on its
 * arguments alone, with no shared state.
 */
package com.fenberix.woyaopao.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 本地图片工具: 按拍摄方向旋转、截图、保存
 */
public class BitmapUtils {

	/**
	 * 读取图片的EXIF方向,把图片转正
	 * 
	 * @return 转正后的图片(方向为0时原样返回)
	 */
	public static Bitmap readPictureDegree(String path, Bitmap bitmap) {
		// If the EXIF data can't be read, the error is logged and the angle stays 0, so the bitmap
		// comes back unchanged.
		int degree = 0;
		try {
			ExifInterface exif = new ExifInterface(path);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			// Only the three plain rotations are handled. Any other orientation value falls
			// through as 0.
			if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
				degree = 90;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
				degree = 180;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
				degree = 270;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (degree == 0 || bitmap == null) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		// A new bitmap is returned and the source is left as is. Width and height swap for 90 and
		// 270, and filtering smooths the result.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * 把View画成图片,尚未布局时按给定宽度布局
	 */
	public static Bitmap getScreenShot(View view, int width) {
		// A view not yet laid out is measured at exactly width with unbounded height, so its full
		// content height is captured. A view already laid out keeps its size and ignores width.
		if (view.getWidth() <= 0 || view.getHeight() <= 0) {
			view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		}
		// ARGB_8888 uses 4 bytes per pixel: a 1080 × 3000 capture takes about 13 MB.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/**
	 * 保存图片到文件
	 * 
	 * @param fullPath 文件完整路径
	 * @param dir 所在目录(不存在时创建)
	 * @param name 文件名(.png存为PNG,其他存为JPEG)
	 */
	public static boolean save(Bitmap bitmap, String fullPath, String dir, String name) {
		if (bitmap == null) {
			return false;
		}
		File folder = new File(dir);
		// dir is only created here. fullPath is opened as given, so callers keep the two
		// consistent.
		if (!folder.exists()) {
			folder.mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(fullPath);
			// The extension test ignores case, so "a.PNG" is saved as PNG. Quality 90 matters only
			// for JPEG, since PNG is lossless.
			Bitmap.CompressFormat format = name.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG
					: Bitmap.CompressFormat.JPEG;
			return bitmap.compress(format, 90, out);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			// The stream is closed on every path. A failed close is logged and does not change the
			// return value.
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
