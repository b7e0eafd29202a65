/*
 * Formats a duration given in milliseconds or seconds, either as zero-padded H:M:S or as spoken
 * text.
 */
package com.fenberix.woyaopao.trackutils;

public class TimeUtil {

	/**
	 * 时长转为 时:分:秒
	 * 
	 * @param time
	 * @param unit
	 *            "ms" 毫秒, "s" 秒
	 * @return 如 01:05:09
	 */
	public static String getFormatedTimeHMS(long time, String unit) {
		// Hours do not wrap at 24: 90000 s gives "25:00:00".
		long seconds = toSeconds(time, unit);
		return String.format("%02d:%02d:%02d", seconds / 3600,
				seconds % 3600 / 60, seconds % 60);
	}

	/**
	 * 语音播报用的时长
	 * 
	 * @return 如 "用时1小时5分9秒"
	 */
	public static String getspeekTimeHMS2(long time, String unit) {
		long seconds = toSeconds(time, unit);
		long hh = seconds / 3600;
		long mm = seconds % 3600 / 60;
		long ss = seconds % 60;
		StringBuilder sb = new StringBuilder("用时");
		if (hh > 0) {
			sb.append(hh).append("小时");
		}
		// Minutes appear whenever hours do: 3609 s gives 用时1小时0分9秒, while 9 s gives 用时9秒.
		if (hh > 0 || mm > 0) {
			sb.append(mm).append("分");
		}
		return sb.append(ss).append("秒").toString();
	}

	private static long toSeconds(long time, String unit) {
		// Any unit other than "ms" is taken as seconds. Milliseconds are truncated, so 1999 ms
		// counts as 1 s.
		return "ms".equals(unit) ? time / 1000 : time;
	}
}
