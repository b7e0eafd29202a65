/*
 * A tab strip whose text color is always one constant, returned from an override of
 * getTabTextColor, so the parent's color setting has no effect. The constructors only pass
 * through.
 */
package com.fenberix.woyaopao.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 活动列表（企业/个人）的标签栏：字体颜色固定，不受PagerSlidingTabStrip.tabTextColor
 * （其它界面会改它）影响
 */
public class PagerSlidingTabStripActive extends PagerSlidingTabStrip {

	private static final int TAB_TEXT_COLOR = 0xFF333333;

	public PagerSlidingTabStripActive(Context context) {
		super(context);
	}

	public PagerSlidingTabStripActive(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PagerSlidingTabStripActive(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected int getTabTextColor() {
		return TAB_TEXT_COLOR;
	}
}
