/*
 * Connects the year and month WheelViews found in a given layout, sets their ranges, labels and
 * optional text size, and reads the pick back as a year-month string. initDateTimePicker must run
 * before getTime, which uses the wheels it looks up.
 */
package com.fenberix.woyaopao.view.wheelview;

import android.view.View;

import com.fenberix.woyaopao.R;

/**
 * 年月选择：布局timepicker里的两个滚轮（year、month），getTime()返回“yyyy-MM”
 */
public class WheelMain {

	private static final int START_YEAR = 1990, END_YEAR = 2100;

	private View view;
	private WheelView wv_year;
	private WheelView wv_month;
	/** 屏幕高度，用来定滚轮文字大小 */
	public int screenheight;

	public WheelMain(View view) {
		this.view = view;
	}

	/**
	 * 初始化为给定的年月
	 * @param year 年
	 * @param month 月（0起）
	 * @param day 日（年月选择不用）
	 */
	public void initDateTimePicker(int year, int month, int day) {
		wv_year = (WheelView) view.findViewById(R.id.year);
		wv_year.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR));
		wv_year.setCyclic(false);
		wv_year.setLabel("年");
		// The wheel index is an offset from START_YEAR. A year outside the range gives an index
		// the non-cyclic wheel rejects, so the wheel stays where it was.
		wv_year.setCurrentItem(year - START_YEAR);

		wv_month = (WheelView) view.findViewById(R.id.month);
		wv_month.setAdapter(new NumericWheelAdapter(1, 12));
		wv_month.setCyclic(true);
		wv_month.setLabel("月");
		// The month index is zero-based against values 1 to 12, so index 0 shows 1.
		wv_month.setCurrentItem(month);

		// 按屏幕高度定文字大小
		if (screenheight > 0) {
			// Integer division comes first: a screen height of 1920 gives 19 × 3 = 57px.
			int textSize = (screenheight / 100) * 3;
			wv_year.setTextSize(textSize);
			wv_month.setTextSize(textSize);
		}
	}

	/** 选中的年月，如“2016-05” */
	public String getTime() {
		int month = wv_month.getCurrentItem() + 1;
		// Month index 4 gives month 5, padded to "05".
		return (wv_year.getCurrentItem() + START_YEAR) + "-" + (month < 10 ? "0" + month : "" + month);
	}

	/** 连续整数的滚轮数据 */
	private static class NumericWheelAdapter implements WheelAdapter {

		private int minValue;
		private int maxValue;

		NumericWheelAdapter(int minValue, int maxValue) {
			this.minValue = minValue;
			this.maxValue = maxValue;
		}

		@Override
		public int getItemsCount() {
			// The range is inclusive, so 1 to 12 gives 12 items.
			return maxValue - minValue + 1;
		}

		@Override
		public String getItem(int index) {
			if (index >= 0 && index < getItemsCount()) {
				return Integer.toString(minValue + index);
			}
			return null;
		}

		@Override
		public int getMaximumLength() {
			// Digit count of the wider bound, which WheelView uses to size its width.
			return Math.max(Integer.toString(maxValue).length(), Integer.toString(minValue).length());
		}
	}
}
