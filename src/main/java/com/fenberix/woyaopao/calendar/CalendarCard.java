/*
 * Draws a month grid by hand: a weekday header row, then six rows of day numbers. It turns a tap
 * on a day into a Date for the listener. The shown month is the static mShowDate, so
 * clickLeftMonth and clickRightMonth on any card move it for every card, and each constructor
 * resets it to the current month. onSizeChanged sets the cell sizes that onDraw and onTouchEvent
 * depend on. update() redraws and reports the month to the listener, and the listener must be
 * non-null because the constructor already calls update().
 */
package com.fenberix.woyaopao.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 月历：一行星期，六行日期。今天画圈，calendars里的日子（跑过步的）画实心点。
 * 三张卡片在ViewPager里轮流使用，显示的月份是共用的，左右翻页时由当前卡片改月份
 */
public class CalendarCard extends View {

	private static final int TOTAL_COL = 7;
	/**
	 * Six rows cover every month. For example, a 31-day month starting on Saturday puts day 31 at
	 * index 6 + 30 = 36, which is row 5, the sixth row.
	 */
	private static final int TOTAL_ROW = 6;
	private static final String[] WEEK = { "日", "一", "二", "三", "四", "五", "六" };
	private static final int COLOR_TEXT = 0xFF333333;
	private static final int COLOR_WEEK = 0xFF999999;
	private static final int COLOR_MARK = 0xFFFF7E00;

	/** 显示的月份，三张卡片共用 */
	private static CustomDate mShowDate;

	/** 要标记的日子（“d”或“yyyy-MM-dd”） */
	public List<String> calendars = new ArrayList<String>();

	private OnItemClickListener mCellClickListener;
	private Paint mTextPaint;
	private Paint mWeekPaint;
	private Paint mMarkPaint;
	private Paint mCirclePaint;
	private float mWeekHeight;
	private float mCellWidth;
	private float mCellHeight;
	/**
	 * The press position is stored on ACTION_DOWN. On release the tap is judged against it, and
	 * the tapped cell is taken from this down point, not from the up point.
	 */
	private float mDownX, mDownY;
	private int mTouchSlop;

	// 布局变化（如列表刷新）时重画，显示新给的calendars
	private ViewTreeObserver.OnGlobalLayoutListener mLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {
			invalidate();
		}
	};

	public CalendarCard(Context context, OnItemClickListener listener) {
		super(context);
		this.mCellClickListener = listener;
		mTouchSlop = android.view.ViewConfiguration.get(context).getScaledTouchSlop();
		mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mTextPaint.setColor(COLOR_TEXT);
		mWeekPaint = new Paint(mTextPaint);
		mWeekPaint.setColor(COLOR_WEEK);
		mMarkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mMarkPaint.setColor(COLOR_MARK);
		mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mCirclePaint.setColor(COLOR_MARK);
		mCirclePaint.setStyle(Paint.Style.STROKE);
		mCirclePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
		mShowDate = new CustomDate();
		update();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The height is split into 6.6 units: six day rows plus a header 0.6 of a row tall. For h
		// = 660 each day row is 100 pixels, the header is 60, and the day text size is about 33.
		mCellWidth = w / (float) TOTAL_COL;
		mCellHeight = h / (TOTAL_ROW + 0.6f);
		mWeekHeight = mCellHeight * 0.6f;
		mTextPaint.setTextSize(mCellHeight / 3);
		mWeekPaint.setTextSize(mCellHeight / 3.5f);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The listener is registered only while the view is attached and is removed in
		// onDetachedFromWindow, so the tree observer keeps no reference to a detached card.
		getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener);
	}

	@Override
	protected void onDetachedFromWindow() {
		getViewTreeObserver().removeOnGlobalLayoutListener(mLayoutListener);
		super.onDetachedFromWindow();
	}

	/** 本月1号是星期几（0为星期日） */
	private static int firstWeekDay() {
		Calendar c = Calendar.getInstance();
		// Calendar months are zero-based, so one is subtracted from the one-based mShowDate.month.
		c.set(mShowDate.year, mShowDate.month - 1, 1);
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday. Subtracting one gives 0 to 6,
		// which matches the WEEK header that starts with Sunday.
		return c.get(Calendar.DAY_OF_WEEK) - 1;
	}

	private static int monthDays() {
		Calendar c = Calendar.getInstance();
		c.set(mShowDate.year, mShowDate.month - 1, 1);
		return c.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/**
	 * Checks day against each entry in calendars by parsing the text after the last dash. Both a
	 * plain day number and a yyyy-MM-dd string match, so an entry ending in "-07" matches day 7.
	 * The year and month in an entry are not checked, and null or unparsable entries are skipped.
	 */
	private boolean isMarked(int day) {
		for (String s : calendars) {
			String d = s == null ? "" : s.trim();
			if (d.lastIndexOf('-') >= 0) {
				d = d.substring(d.lastIndexOf('-') + 1);
			}
			try {
				if (Integer.parseInt(d) == day) {
					return true;
				}
			} catch (NumberFormatException e) {
				// 不是日期，跳过
			}
		}
		return false;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Before the first onSizeChanged the cell height is zero and nothing can be placed, so
		// drawing is skipped.
		if (mCellHeight <= 0) {
			return;
		}
		for (int i = 0; i < TOTAL_COL; i++) {
			canvas.drawText(WEEK[i], mCellWidth * (i + 0.5f),
					mWeekHeight / 2 - (mWeekPaint.ascent() + mWeekPaint.descent()) / 2, mWeekPaint);
		}
		CustomDate today = new CustomDate();
		boolean thisMonth = today.year == mShowDate.year && today.month == mShowDate.month;
		int first = firstWeekDay();
		int days = monthDays();
		float radius = Math.min(mCellWidth, mCellHeight) * 0.4f;
		for (int day = 1; day <= days; day++) {
			// index counts cells from the top-left day cell. If the month starts on Wednesday
			// (first = 3), day 10 has index 12, which is column 5, row 1.
			int index = first + day - 1;
			float cx = mCellWidth * (index % TOTAL_COL + 0.5f);
			float cy = mWeekHeight + mCellHeight * (index / TOTAL_COL + 0.5f);
			boolean marked = isMarked(day);
			// The filled dot is drawn before the today ring and the number, so the ring and the
			// number stay visible on top of a marked day.
			if (marked) {
				canvas.drawCircle(cx, cy, radius, mMarkPaint);
			}
			if (thisMonth && today.day == day) {
				canvas.drawCircle(cx, cy, radius, mCirclePaint);
			}
			// Marked days get white text on the filled dot. The color is reset on every day
			// because the paint is shared across the loop.
			mTextPaint.setColor(marked ? 0xFFFFFFFF : COLOR_TEXT);
			canvas.drawText(String.valueOf(day), cx,
					cy - (mTextPaint.ascent() + mTextPaint.descent()) / 2, mTextPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			mDownY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			if (Math.abs(event.getX() - mDownX) < mTouchSlop
					&& Math.abs(event.getY() - mDownY) < mTouchSlop && mCellHeight > 0
					&& mDownY > mWeekHeight) {
				int col = (int) (mDownX / mCellWidth);
				int row = (int) ((mDownY - mWeekHeight) / mCellHeight);
				// This reverses the drawing index. With first = 3, a tap in row 0, column 3 gives
				// day 1. Taps in the blank cells before or after the month give values outside
				// 1..monthDays and are ignored.
				int day = row * TOTAL_COL + col - firstWeekDay() + 1;
				if (day >= 1 && day <= monthDays()) {
					Calendar c = Calendar.getInstance();
					c.set(mShowDate.year, mShowDate.month - 1, day, 0, 0, 0);
					Date date = c.getTime();
					// The same Date, set to midnight of the tapped day, is passed for all three
					// parameters.
					mCellClickListener.OnItemClick(date, date, date);
				}
			}
			break;
		}
		// Returning true for every action, including ACTION_DOWN, keeps this view as the target of
		// the gesture, so the matching ACTION_UP arrives here.
		return true;
	}

	// 月份变了：重画并告诉界面
	private void update() {
		invalidate();
		mCellClickListener.changeDate(mShowDate);
	}

	/** 上一个月，返回“yyyy-MM” */
	public String clickLeftMonth() {
		// January steps back to December of the previous year. The day is always set to 1, since
		// only the year and month are used for display.
		if (mShowDate.month == 1) {
			mShowDate = new CustomDate(mShowDate.year - 1, 12, 1);
		} else {
			mShowDate = new CustomDate(mShowDate.year, mShowDate.month - 1, 1);
		}
		update();
		return getShowMonth();
	}

	/** 下一个月，返回“yyyy-MM” */
	public String clickRightMonth() {
		if (mShowDate.month == 12) {
			mShowDate = new CustomDate(mShowDate.year + 1, 1, 1);
		} else {
			mShowDate = new CustomDate(mShowDate.year, mShowDate.month + 1, 1);
		}
		update();
		return getShowMonth();
	}

	private String getShowMonth() {
		// The month is zero-padded to two digits, so month 3 gives a string ending in "-03".
		return mShowDate.year + "-" + (mShowDate.month < 10 ? "0" + mShowDate.month : "" + mShowDate.month);
	}

	/**
	 * 日历的回调
	 */
	public interface OnItemClickListener {
		/** 点了某一天 */
		void OnItemClick(Date selectedStartDate, Date selectedEndDate, Date downDate);

		/** 显示的月份变了 */
		void changeDate(CustomDate date);
	}
}
