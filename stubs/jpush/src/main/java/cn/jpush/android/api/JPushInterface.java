// Stand-in for the JPush SDK (not served): push delivery is not rebuilt. It keeps the alias, the tags
// and the stopped state, and reports each setAliasAndTags to its callback on the main thread with
// code 0. A null alias or null tags leave them as they are; "" clears the alias.
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashSet;
import java.util.Set;

public class JPushInterface {
	private static String alias;
	private static Set<String> tags;
	private static boolean stopped;

	public static void setAliasAndTags(Context context, final String alias, final Set<String> tags,
			final TagAliasCallback callback) {
		if (alias != null) {
			JPushInterface.alias = alias;
		}
		if (tags != null) {
			JPushInterface.tags = new LinkedHashSet<String>(tags);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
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

	/** 仅供测试: 当前标签 */
	public static Set<String> getTagsForTest() {
		return tags;
	}

	/** 仅供测试: 回到初始状态 */
	public static void resetForTest() {
		alias = null;
		tags = null;
		stopped = false;
	}
}
