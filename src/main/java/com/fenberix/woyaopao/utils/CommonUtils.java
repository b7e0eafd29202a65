package com.fenberix.woyaopao.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.fenberix.woyaopao.App;
import com.fenberix.woyaopao.R;
import com.fenberix.woyaopao.activity.LoginActivity;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * 公共工具: 提示、加载框、登录提示框、刷新标记等
 */
public class CommonUtils {

	/** 活动列表是否需要刷新(报名、创建活动后置为true) */
	public static boolean IS_REFRESH_ACTIVELIST = false;

	private static final Pattern EMAIL = Pattern
			.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

	public static void ShowToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 显示加载框
	 */
	public static void showProgressDialog(Dialog dialog) {
		// Only touching outside is disabled; the back key can still cancel the dialog.
		dialog.setContentView(R.layout.progressdialog);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * 关闭加载框
	 */
	public static void exitProgressDialog(Dialog dialog) {
		// Does nothing for null or an already dismissed dialog.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * 登录过期,提示重新登录
	 */
	public static void showLoginTimeOutDialog(final Context context) {
		new AlertDialog.Builder(context).setTitle("提示")
				.setMessage("登录已过期，请重新登录")
				.setPositiveButton("重新登录", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						toLogin(context);
					}
				}).setNegativeButton("取消", null).show();
	}

	/**
	 * 未登录,提示先登录
	 */
	public static void showLoginDialog(final Context context) {
		new AlertDialog.Builder(context).setTitle("提示")
				.setMessage("您还没有登录，是否现在登录？")
				.setPositiveButton("登录", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						toLogin(context);
					}
				}).setNegativeButton("取消", null).show();
	}

	private static void toLogin(Context context) {
		Intent intent = new Intent(context, LoginActivity.class);
		intent.putExtra("istomain", true);
		context.startActivity(intent);
	}

	/**
	 * 图片转字节数组(微信分享缩略图)
	 */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 has no effect; the bytes are already in the
		// stream before the bitmap may be recycled.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		// When true the caller must not use the bitmap afterwards.
		if (needRecycle) {
			bmp.recycle();
		}
		return output.toByteArray();
	}

	public static String getUUID() {
		// 32 hex characters with the hyphens removed.
		return UUID.randomUUID().toString().replace("-", "");
	}

	public static boolean isEmail(String email) {
		return email != null && EMAIL.matcher(email).matches();
	}

	/**
	 * 两个日期相差的天数(按日历日计)
	 */
	public static int getGapCount(Date startDate, Date endDate) {
		// Both dates are cut to local midnight, so 23:59 and 00:01 the next day differ by 1;
		// dividing as double and rounding absorbs 23- or 25-hour days at clock changes. Negative
		// when endDate is earlier.
		return (int) Math.round((dayStart(endDate) - dayStart(startDate)) / (24.0 * 60 * 60 * 1000));
	}

	private static long dayStart(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}

	/**
	 * 弹出软键盘
	 */
	public static void showKeyboard(View view) {
		view.requestFocus();
		InputMethodManager imm = (InputMethodManager) view.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	public static String getVersionName() throws PackageManager.NameNotFoundException {
		return App.app.getPackageManager().getPackageInfo(App.app.getPackageName(), 0).versionName;
	}
}
