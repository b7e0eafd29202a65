// Stand-in for the JPush SDK (not served): push delivery is not rebuilt. It keeps the alias and the
// stopped state (the tags are not kept), and reports each setAliasAndTags to its callback on the main
// thread with code 0 and the alias and tags it was given. A null alias leaves it as it is; "" clears it.
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Set;

public class JPushInterface {
	private static String alias;
	private static boolean stopped;

	public static void setAliasAndTags(Context context, final String alias, final Set<String> tags,
			final TagAliasCallback callback) {
		if (alias != null) {
			JPushInterface.alias = alias;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// Always code 0 here; JPush gives a nonzero code on failure.
				callback.gotResult(0, alias, tags);
			}
		});
	}

	public static void stopPush(Context context) {
		stopped = true;
	}

	public static boolean isPushStopped(Context context) {
		return stopped;
	}

	/** 仅供测试: 当前别名 */
	public static String getAliasForTest() {
		return alias;
	}

	/** 仅供测试: 回到初始状态 */
	public static void resetForTest() {
		alias = null;
		stopped = false;
	}
}
