/*
 * Vertical picker that draws rows of adapter text around a highlighted centre row, which shows
 * currentItem plus its label. Drags pass through a platform GestureDetector into doScroll, which
 * adds pixels to scrollingOffset and moves currentItem for each full itemHeight crossed. A fling
 * hands the position to a Scroller, and a Handler posts frames that feed its deltas back into
 * doScroll. When that ends, justify animates the rest of the offset, and finishScrolling clears it
 * and notifies scroll listeners. Changing listeners hear about every change of currentItem,
 * whether it comes from setCurrentItem or from scrolling.
 */
package com.fenberix.woyaopao.view.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import com.fenberix.woyaopao.R;

import java.util.LinkedList;
import java.util.List;

/**
 * 滚轮选择控件：上下滑动选择，中间一行为选中项
 */
public class WheelView extends View {

	private static final int SCROLLING_DURATION = 400;
	/**
	 * Offsets within 1px count as settled, both in justify and in the frame loop.
	 */
	private static final int MIN_DELTA_FOR_SCROLLING = 1;
	private static final int VISIBLE_ITEMS = 5;
	private static final int ITEMS_TEXT_COLOR = 0xFF999999;
	private static final int VALUE_TEXT_COLOR = 0xFF333333;

	private WheelAdapter adapter = null;
	private int currentItem = 0;
	private boolean isCyclic = false;
	private String label;

	private int textSize;
	/**
	 * Row height in px, always twice the text size, set by initPaints.
	 */
	private int itemHeight = 0;
	private Paint itemsPaint;
	private Paint valuePaint;
	private Drawable centerDrawable;

	// 滚动
	private boolean isScrollingPerformed;
	/**
	 * Pixel shift of the drawn rows against currentItem; a positive value means the rows moved
	 * down.
	 */
	private int scrollingOffset;
	private GestureDetector gestureDetector;
	private Scroller scroller;
	/**
	 * Scroller position at the previous step; each frame applies the difference as a scroll delta.
	 */
	private int lastScrollY;

	private List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();
	private List<OnWheelScrollListener> scrollingListeners = new LinkedList<OnWheelScrollListener>();

	public WheelView(Context context) {
		super(context);
		initData(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initData(context);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initData(context);
	}

	private void initData(Context context) {
		gestureDetector = new GestureDetector(context, gestureListener);
		gestureDetector.setIsLongpressEnabled(false);
		scroller = new Scroller(context);
		// Default text size of 20sp converted to px.
		textSize = (int) (20 * getResources().getDisplayMetrics().scaledDensity);
		setBackgroundResource(R.drawable.wheel_bg);
		centerDrawable = getResources().getDrawable(R.drawable.wheel_val);
		initPaints();
	}

	private void initPaints() {
		itemsPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		itemsPaint.setTextSize(textSize);
		itemsPaint.setColor(ITEMS_TEXT_COLOR);
		itemsPaint.setTextAlign(Paint.Align.CENTER);
		valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		valuePaint.setTextSize(textSize);
		valuePaint.setColor(VALUE_TEXT_COLOR);
		valuePaint.setTextAlign(Paint.Align.CENTER);
		// Row height follows from the text size, so setTextSize also resizes the wheel.
		itemHeight = textSize * 2;
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		invalidateLayout();
	}

	/** 文字大小（像素） */
	public void setTextSize(int size) {
		textSize = size;
		// Paints and row height are rebuilt, and layout is requested again because the measured
		// height depends on itemHeight.
		initPaints();
		invalidateLayout();
	}

	/** 选中项后面显示的单位，如“年” */
	public void setLabel(String newLabel) {
		label = newLabel;
		invalidate();
	}

	/** 是否循环滚动 */
	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		if (index < 0 || index >= count) {
			// Cyclic wheels wrap, so with 12 items -1 becomes 11 and 13 becomes 1. Non-cyclic
			// wheels ignore an out-of-range index.
			if (isCyclic) {
				while (index < 0) {
					index += count;
				}
				index %= count;
			} else {
				return;
			}
		}
		// Listeners fire only on a real change and receive the old and new indices.
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			notifyChangingListeners(old, currentItem);
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private void notifyChangingListeners(int oldValue, int newValue) {
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, oldValue, newValue);
		}
	}

	private void invalidateLayout() {
		requestLayout();
		invalidate();
	}

	/** 第index项的文字，循环时取模，越界为null */
	private String getTextItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return null;
		}
		int count = adapter.getItemsCount();
		if ((index < 0 || index >= count) && !isCyclic) {
			return null;
		}
		// With 12 items on a cyclic wheel, index -3 becomes 9.
		while (index < 0) {
			index += count;
		}
		return adapter.getItem(index % count);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With no adapter or a length of zero, the width is sized for four digits.
		int maxLength = adapter != null ? adapter.getMaximumLength() : 0;
		if (maxLength <= 0) {
			maxLength = 4;
		}
		// Width is one digit's width times the longest value, plus the label, plus one text size
		// of margin on each side.
		int width = (int) (itemsPaint.measureText("0") * maxLength)
				+ (label != null ? (int) valuePaint.measureText(label) : 0) + textSize * 2;
		// Height fits exactly five rows plus padding, though resolveSize lets the parent's spec
		// override both dimensions.
		int height = itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (adapter == null || itemHeight == 0) {
			return;
		}
		int centerY = getHeight() / 2;
		int centerX = getWidth() / 2;
		// 中间选中行的背景
		centerDrawable.setBounds(0, centerY - itemHeight / 2, getWidth(), centerY + itemHeight / 2);
		centerDrawable.draw(canvas);
		Paint.FontMetrics fm = itemsPaint.getFontMetrics();
		// Offset from a row's centre to the text baseline, so the text sits vertically centred on
		// y.
		float baseline = -(fm.ascent + fm.descent) / 2;
		// Draws one extra row past each visible edge (i from -3 to 3), so rows that slide in
		// during a scroll are already painted.
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = -half; i <= half; i++) {
			String text = getTextItem(currentItem + i);
			if (text == null) {
				continue;
			}
			// Example: with itemHeight 40 and offset 10, row i = -1 is drawn at centreY - 30 plus
			// the baseline shift.
			float y = centerY + i * itemHeight + scrollingOffset + baseline;
			if (i == 0 && label != null) {
				text = text + label;
			}
			canvas.drawText(text, centerX, y, i == 0 ? valuePaint : itemsPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null) {
			return true;
		}
		// If the detector did not consume the UP, as happens when there is no fling, the wheel
		// snaps to the nearest row.
		if (!gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP) {
			justify();
		}
		return true;
	}

	/** 按像素滚动，跨过整行时换选中项 */
	private void doScroll(int delta) {
		scrollingOffset += delta;
		// Integer division truncates toward zero: an offset of 95 with itemHeight 40 gives count
		// 2, so the selection moves back two rows and 15px remain.
		int count = scrollingOffset / itemHeight;
		int pos = currentItem - count;
		int itemsCount = adapter.getItemsCount();
		if (isCyclic && itemsCount > 0) {
			while (pos < 0) {
				pos += itemsCount;
			}
			pos %= itemsCount;
		} else {
			// 不循环时到头为止
			if (pos < 0) {
				// At the ends only the rows that exist are used, and the rest of the offset stays
				// as overscroll.
				count = currentItem;
				pos = 0;
			} else if (pos >= itemsCount) {
				count = currentItem - itemsCount + 1;
				pos = itemsCount - 1;
			}
		}
		int offset = scrollingOffset;
		if (pos != currentItem) {
			setCurrentItem(pos);
		} else {
			invalidate();
		}
		// Keeps only the part of the offset that did not become item changes.
		scrollingOffset = offset - count * itemHeight;
		if (!isCyclic) {
			// 到头后不能再拉出半行以上
			if ((currentItem == 0 && scrollingOffset > itemHeight / 2)) {
				// With itemHeight 40, overscroll is capped at 20px.
				scrollingOffset = itemHeight / 2;
			} else if (currentItem == itemsCount - 1 && scrollingOffset < -itemHeight / 2) {
				scrollingOffset = -itemHeight / 2;
			}
		}
	}

	private SimpleOnGestureListener gestureListener = new SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			// A touch during an animated scroll stops it at once, and returning true makes the
			// detector follow the new gesture.
			if (isScrollingPerformed) {
				scroller.forceFinished(true);
				clearMessages();
				return true;
			}
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			startScrolling();
			// distanceY is the old position minus the new one, so it is negated: a downward drag
			// gives a positive delta.
			doScroll((int) -distanceY);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// The fling starts from the wheel's absolute pixel position, so the Scroller's bounds
			// can be given in rows times itemHeight.
			lastScrollY = currentItem * itemHeight + scrollingOffset;
			// Cyclic wheels get a range with effectively no limit; other wheels are limited to the
			// list's height in pixels.
			int maxY = isCyclic ? 0x7FFFFFFF : adapter.getItemsCount() * itemHeight;
			int minY = isCyclic ? -maxY : 0;
			// Velocity is halved and negated to match the scroll direction.
			scroller.fling(0, lastScrollY, 0, (int) -velocityY / 2, 0, 0, minY, maxY);
			setNextMessage(MESSAGE_SCROLL);
			return true;
		}
	};

	// 滚动动画：用Handler逐帧推进Scroller
	private static final int MESSAGE_SCROLL = 0;
	private static final int MESSAGE_JUSTIFY = 1;
	private static final int FRAME_DELAY = 16;// 每帧间隔（毫秒）

	private void setNextMessage(int message) {
		clearMessages();
		// Clearing first keeps only one animation message queued at a time.
		animationHandler.sendEmptyMessage(message);
	}

	private void clearMessages() {
		animationHandler.removeMessages(MESSAGE_SCROLL);
		animationHandler.removeMessages(MESSAGE_JUSTIFY);
	}

	private Handler animationHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Each frame moves the Scroller to the current time and applies only the change since
			// the previous frame.
			scroller.computeScrollOffset();
			int currY = scroller.getCurrY();
			int delta = lastScrollY - currY;
			lastScrollY = currY;
			if (delta != 0) {
				doScroll(delta);
			}
			// 快停时直接到终点
			if (Math.abs(currY - scroller.getFinalY()) < MIN_DELTA_FOR_SCROLLING) {
				scroller.forceFinished(true);
			}
			if (!scroller.isFinished()) {
				animationHandler.sendEmptyMessageDelayed(msg.what, FRAME_DELAY);
			} else if (msg.what == MESSAGE_SCROLL) {
				justify();
			} else {
				finishScrolling();
			}
		}
	};

	/** 对齐到最近的一行 */
	private void justify() {
		if (adapter == null) {
			return;
		}
		// The justify animation starts its Scroller at 0, so lastScrollY restarts from 0 as well.
		lastScrollY = 0;
		int offset = scrollingOffset;
		boolean needToIncrease = offset > 0 ? currentItem < adapter.getItemsCount() : currentItem > 0;
		// An offset over half a row moves one more row: with itemHeight 40 and offset 25, the
		// target becomes 25 - 41 = -16, and scrolling that far carries the offset across the next
		// row.
		if ((isCyclic || needToIncrease) && Math.abs((float) offset) > (float) itemHeight / 2) {
			if (offset < 0) {
				offset += itemHeight + MIN_DELTA_FOR_SCROLLING;
			} else {
				offset -= itemHeight + MIN_DELTA_FOR_SCROLLING;
			}
		}
		// Otherwise the offset is small enough to drop directly.
		if (Math.abs(offset) > MIN_DELTA_FOR_SCROLLING) {
			scroller.startScroll(0, 0, 0, offset, SCROLLING_DURATION);
			setNextMessage(MESSAGE_JUSTIFY);
		} else {
			finishScrolling();
		}
	}

	private void startScrolling() {
		// Listeners receive onScrollingStarted once per scroll, however many onScroll events
		// follow.
		if (!isScrollingPerformed) {
			isScrollingPerformed = true;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
		}
	}

	private void finishScrolling() {
		// Any leftover part-row offset is dropped, so the selected row sits exactly in the centre.
		if (scrollingOffset != 0) {
			scrollingOffset = 0;
			invalidate();
		}
		if (isScrollingPerformed) {
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingFinished(this);
			}
			isScrollingPerformed = false;
		}
	}
}
