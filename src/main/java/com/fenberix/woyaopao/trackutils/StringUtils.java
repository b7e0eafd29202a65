/*
 * Formats track figures (distance in metres, calories, altitude, speed and pace) as display
 * strings, mostly with caller-supplied unit suffixes. It also strips punctuation from text,
 * measures and truncates mixed Chinese and Latin strings, sorts distances and altitudes into
 * integer buckets, and formats millisecond timestamps. Several formatters build their number text
 * through getFormatDecimal. All methods are static, and their only shared state is the
 * Chinese-character regex.
 */
package com.fenberix.woyaopao.trackutils;

import com.fenberix.woyaopao.utils.Util;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class StringUtils {
	
	/**
	 * Matches a single CJK unified ideograph in the range U+4E00 to U+9FA5; getChineseCharLength
	 * counts the matches of this pattern.
	 */
	private static String chineseEx = "[\\u4e00-\\u9fa5]";

	/**
	 * 格式化小数点
	 * 
	 * @param data
	 * @param decimalNum
	 * @return
	 */
	public static String getFormatDecimal(double data, int decimalNum) {
		// If building or applying the format throws, the empty string is returned.
		String format="";
		try {
			DecimalFormat decimalFormat;
			StringBuilder fs = new StringBuilder();
			fs.append("#.");
			// A decimalNum below 1 falls back to 3 places. For example, decimalNum 2 builds
			// "#.##", so 3.14159 becomes "3.14" and 3.0 becomes "3", because optional # digits
			// drop trailing zeros.
			if (decimalNum < 1) {
				decimalNum = 3;
			}
			for (int i = 0; i < decimalNum; i++) {
				fs.append("#");
			}
			decimalFormat = new DecimalFormat(fs.toString());
			format =	decimalFormat.format(data);
		} catch (Exception e) {
			e.toString();
		}
		return format;
	}
	
	/**
	 * 格式化合计公里数
	 * 
	 * @param mile
	 * @param decimalNum
	 * @return
	 */
	public static String getFormatDistance(int mile, int decimalNum,
			String unitKm) {
		// Converts metres to kilometres and always appends the fixed suffix 公里. For example, 12340
		// with decimalNum 2 gives 12.34, shown as "12.34公里".
		float f = mile / 1000.0f;
		String s = String.valueOf(StringUtils.getFormatDecimal(f, decimalNum));
		return new StringBuilder(s).append("公里").toString();
	}

	/**
	 * Does the same metre-to-kilometre conversion as getFormatDistance but adds no suffix.
	 */
	public static String getFormatDistance2(int mile, int decimalNum) {
		float f = mile / 1000.0f;
		String s = String.valueOf(StringUtils.getFormatDecimal(f, decimalNum));
		return new StringBuilder(s).toString();
	}

	/**
	 * A double version of getFormatDistance2, so the value keeps double precision instead of being
	 * narrowed to float.
	 */
	public static String getFormatDistance3(double mile, int decimalNum) {
		double f = mile / 1000.0;
		String s = String.valueOf(StringUtils.getFormatDecimal(f, decimalNum));
		return new StringBuilder(s).toString();
	}

	/**
	 * 
	 * @param colarie
	 * @param unitcal
	 * @param unitKcal
	 * @param unitKKcal
	 * @return
	 */
	public static String getFormatColarie(double colarie, int decimalNum,
			String unitcal, String unitKcal, String unitKKcal) {
		DecimalFormat df = new DecimalFormat("######0.0");
		String result = null;
		// Values below 1000 use one fixed decimal and unitcal, so 850 gives "850.0". From 1000 up
		// to 1E6 the value is divided by 1000, so 2500 with decimalNum 1 gives "2.5" plus
		// unitKcal.
		if (colarie < 1000) {
			String s = String.valueOf(df.format(colarie));
			result = new StringBuilder(s).append(unitcal).toString();
		} else if (colarie < 1E6) {
			double f = colarie / 1000.0;
			String s = String.valueOf(StringUtils.getFormatDecimal(f,
					decimalNum));
			result = new StringBuilder(s).append(unitKcal).toString();
		} else {
			double f = colarie / 1000.0;// 大卡即千卡
			String s = String.valueOf(StringUtils.getFormatDecimal(f,
					decimalNum));
			result = new StringBuilder(s).append(unitKKcal).toString();
		}
		return result;
	}

	public static String getFormatAltitude(double mile, int decimalNum,
			String unitM, String unitKm) {
		DecimalFormat df = new DecimalFormat("######0.00");
		String result = null;
		// Values up to and including 1000 keep two fixed decimals with unitM, so 1000 gives
		// "1000.00". Larger values are divided by 1000 and get unitKm, so 1500 gives "1.5".
		if (mile <= 1000) {
			String s = String.valueOf(df.format(mile));
			result = new StringBuilder(s).append(unitM).toString();
		} else {
			float f = (float) (mile / 1000.0);
			String s = String.valueOf(StringUtils.getFormatDecimal(f,
					decimalNum));
			result = new StringBuilder(s).append(unitKm).toString();
		}
		return result;
	}

	/**
	 * 格式化现在速度
	 * 
	 * @param speed
	 * @param decimalNum
	 * @param unitKSpeed
	 * @return
	 */
	public static String getFormatNowSpeed(double speed, int decimalNum,
			String unitKSpeed) {
		
		// Multiplying by 3.6 converts metres per second to kilometres per hour. For example, 2.5
		// becomes 9.0 and is shown as "9" under a single-place pattern.
		double speedNew =speed * 3.6 ;
		DecimalFormat df = new DecimalFormat("######0.0");
		String s = String.valueOf(StringUtils.getFormatDecimal(speedNew,
				decimalNum));
		return new StringBuilder(s).append(unitKSpeed).toString();
	}
	
	/**
	 * 格式化平均速度
	 * 
	 * @param speed
	 * @param decimalNum
	 * @param unitKSpeed
	 * @return
	 */
	public static String getFormatAverSpeed(double speed, int decimalNum,
			String unitKSpeed) {
		
		// Multiplies the input by 3600 in total. For example, 0.0025 becomes 9.0.
		double speedNew =1000*speed * 3.6;
		 String s = String.valueOf(StringUtils.getFormatDecimal(speedNew,
		 decimalNum));
		return new StringBuilder(s).append(unitKSpeed).toString();
	}

	/**
	 * 格式化平均配速
	 * 
	 * @param pace
	 * @param unit
	 * @return
	 */
	public static String getFormatAverPace(double pace, String unit) {
		double paceNew = 0;
		String s="";
		// unit must not be null. With "s" the pace is multiplied by 1000, so 0.3 gives 300 and
		// then "05:00". Any unit other than "ms" or "s" leaves paceNew at 0, which yields "--:--".
		if (unit.equals("ms")) {
			paceNew = pace;
		} else if (unit.equals("s")) {
			paceNew = pace * 1000;
		}

		if (paceNew == 0) {
			s = "--:--";
		} else {
			// Fractional seconds are truncated, so 330.9 gives 330, then mm 5 and ss 30, shown as
			// "05:30". Minutes above 99 simply print more digits.
			int time = (int) paceNew;
			int mm = time / 60;
			int ss = (time - mm * 60);
			s= new StringBuilder(String.format("%02d", mm)).append(":")
					.append(String.format("%02d", ss)).toString();
		}
		return s;

	}
		
	/**
	 * Same conversion as getFormatAverPace, but uses prime marks as separators, so 330 becomes
	 * 05′30″.
	 */
	public static String getFormatAverPace2(double pace, String unit) {
		double paceNew = 0;
		String s="";
		if (unit.equals("ms")) {
			paceNew = pace;
		} else if (unit.equals("s")) {
			paceNew = pace * 1000;
		}

		if (paceNew == 0) {
			s = "--:--";
		} else {
			int time = (int) paceNew;
			int mm = time / 60;
			int ss = (time - mm * 60);
			s = new StringBuilder(String.format("%02d", mm)).append("′").append(String.format("%02d", ss)).append("″").toString();
		}
		return s;
	}
	
/**
 * 
 * @Description:四舍五入取整
 * @param data
 * @return
 */
	public static int decimalRoundToInt(double data) {
		// Rounds half away from zero, so 2.5 becomes 3 and -2.5 becomes -3.
		BigDecimal b = new BigDecimal(data);
		int f2 = b.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
		return f2;
	}

	/*
	 * 过滤不合法字符
	 */
	public static String filterIllegalWords(String str)
			throws PatternSyntaxException {
		// 清除掉所有特殊字符
		String regEx = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
		// Removes every listed ASCII and full-width punctuation character, then trims. For
		// example, "跑步！go." becomes "跑步go". A null str throws.
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(str);
		return m.replaceAll("").trim();
	}

	/**
	 * 
	 * 计算中文在内的字符串长度：1个中文字符串默认为1个单位，1个英文字符或数字为0.5个单位。
	 * 
	 * @param value
	 * @return float
	 */
	public static float getChineseCharLength(String value) {

		float count = 0;
		Pattern p = Pattern.compile(chineseEx);
		Matcher m = p.matcher(value);
		// Each match has groupCount 0, so the inner loop adds exactly 1 per Chinese character. For
		// example, "跑a1" gives 1 + (3 - 1) * 0.5 = 2.0.
		while (m.find())
			for (int i = 0; i <= m.groupCount(); i++) {
				count = count + 1;
			}
		float result = count + (value.length() - count) * 0.5f;
		return result;
	}

	/**
	 * 
	 * 截取中文在内的字符串长度：1个中文字符串默认为1个单位，1个英文字符或数字为0.5个单位。
	 * 
	 * @param value
	 * @param chineseCharLength
	 *            <br>
	 *            中文在内的字符串总长度 <br>
	 * @return String
	 */
	public static String limitedChineseCharLength(String value,
			float chineseCharLength) {

		int length = value.length();
		// Starts at min(limit, length) and grows the index until the weighted length reaches the
		// limit or the string ends. For example, "abcdef" with limit 2 checks weights 1.0, 1.5 and
		// 2.0 and returns "abcd".
		int index = Math.min((int) chineseCharLength, length);
		for (; StringUtils.getChineseCharLength(value.substring(0, index)) < chineseCharLength
				&& index < length; index++) {
		}

		return value.substring(0, index);
	}

	/**
	 * 
	 * 避免空串<br>
	 * 
	 * @param str
	 * @param emptyStr
	 * <br>
	 *            当str为空时,返回该参数。
	 * @return String
	 */
	public static String avoidNull(Object str, String emptyStr) {

		// Returns emptyStr for null or for a String that Util.isEmpty reports empty. Non-String
		// objects are always converted with toString, so Integer 0 gives "0".
		if (str != null && !(str instanceof String && Util.isEmpty((String) str))) {
			return str.toString();
		}
		return emptyStr;
	}
	
	/**
	 * 
	 * 按公里数划分距离区间并返回对应的类型值
	 * @param mile
	 * 距离多少米
	 * @return 返回值
	 */
	public static int getToKmDistance(int mile){
		// Converts metres to kilometres as a float before bucketing. For example, 3000 gives 3.0
		// and type 0, and 12000 gives 12.0 and type 1.
		float dis = (float)mile / 1000.0f;
		int type = 0;
		if (dis < 5) {
			type = 0;
		} else if (dis > 5 && dis < 25) {
			type = 1;
		} else if (dis > 25 && dis < 50) {
			type = 2;
		} else if (dis > 50 && dis < 100) {
			type = 3;
		} else if (dis > 100 && dis > 250) {
			type = 4;
		}
		return type;
	}
	
	/**
	 * 计算高度升高度的海拔 
	 * @param mile
	 * @return
	 */
	public static int getAltitudetype(int mile){
		// Buckets altitude in metres. For example, 80 gives 0 and 300 gives 2.
		int type = 0;
		if (mile <= 100) {
			type = 0;
		} else if (mile > 100 && mile < 250) {
			type = 1;
		} else if (mile > 250 && mile < 500) {
			type = 2;
		} else if (mile > 500 && mile < 1500) {
			type = 3;
		} else if (mile > 1500 && mile < 2500) {
			type = 4;
		} else if (mile > 2500 && mile < 5000) {
			type = 5;

		} else if (mile > 5000 && mile < 10000) {
			type = 6;
		}
		return type;
	}

	/**
	 * 时间格式转换
	 * @param time
	 * @return
	 */
	public static String timeFormat(String time){
		// time must be a decimal string of epoch milliseconds; anything else throws
		// NumberFormatException. The result uses the default time zone.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String date = format.format(new Date(Long.parseLong(time)));
		return date;
	}

}
