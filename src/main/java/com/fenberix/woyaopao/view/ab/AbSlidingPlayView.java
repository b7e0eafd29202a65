/*
 * Auto-playing banner: a RelativeLayout stacks an AbInnerViewPager with a row of dots in its
 * bottom-right corner. addViews refills the list the adapter reads, rebuilds the dots and restarts
 * playback. A Handler reposts playRunnable every sleepTime ms while isPlaying is set, moving the
 * pager back and forth or in a loop. Attaching to a window starts playback and detaching stops it.
 * Page changes recolour the dots, and a tap on a page reports its index to AbOnItemClickListener.
 */
package com.fenberix.woyaopao.view.ab;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 自动轮播的广告栏：页面由addViews给出，底部右侧显示页码圆点，点页面回调AbOnItemClickListener
 */
public class AbSlidingPlayView extends LinearLayout {

	private Context context;
	private AbInnerViewPager mViewPager;
	private LinearLayout mNavLayout;// 圆点
	/**
	 * This same list instance is given to the adapter, so it is changed in place and never
	 * replaced.
	 */
	private List<View> mListViews = new ArrayList<View>();
	private AbViewPagerAdapter mAbViewPagerAdapter;
	private AbOnItemClickListener mOnItemClickListener;

	/** 播放方式：0 来回播放，1 循环播放 */
	private int playType = 0;
	/** 播放间隔（毫秒） */
	private int sleepTime = 5000;
	/**
	 * Direction for back-and-forth play; it flips when the current page reaches either end.
	 */
	private boolean playRight = true;// 来回播放时的方向
	private boolean isPlaying = false;

	private Handler handler = new Handler();
	private Runnable playRunnable = new Runnable() {
		@Override
		public void run() {
			// A run already queued when stopPlay was called ends here without rescheduling.
			if (!isPlaying) {
				return;
			}
			int count = mListViews.size();
			if (count > 1) {
				int i = mViewPager.getCurrentItem();
				if (playType == 0) {
					// Example with 3 pages: 0→1→2, then at 2 the direction flips and play goes
					// 2→1→0, then it flips again.
					if (playRight && i >= count - 1) {
						playRight = false;
					} else if (!playRight && i <= 0) {
						playRight = true;
					}
					i = playRight ? i + 1 : i - 1;
				} else {
					// Loop play wraps around: with 3 pages, page 2 goes to 0.
					i = (i + 1) % count;
				}
				mViewPager.setCurrentItem(i, true);
			}
			// Reschedules itself on every run while playing, even if the page count has dropped to
			// one.
			handler.postDelayed(this, sleepTime);
		}
	};

	public AbSlidingPlayView(Context context) {
		super(context);
		initView(context);
	}

	public AbSlidingPlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		this.context = context;
		setOrientation(LinearLayout.VERTICAL);
		RelativeLayout mRelativeLayout = new RelativeLayout(context);

		mViewPager = new AbInnerViewPager(context);
		mAbViewPagerAdapter = new AbViewPagerAdapter(mListViews);
		mViewPager.setAdapter(mAbViewPagerAdapter);
		mRelativeLayout.addView(mViewPager, new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		mNavLayout = new LinearLayout(context);
		mNavLayout.setOrientation(LinearLayout.HORIZONTAL);
		mNavLayout.setGravity(Gravity.CENTER);
		int pad = dip(8);
		mNavLayout.setPadding(pad, pad, pad, pad);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		mRelativeLayout.addView(mNavLayout, lp);

		addView(mRelativeLayout, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				makesurePosition();
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	/**
	 * 设置要播放的页面（替换掉原来的页面，刷新时整组重设）
	 */
	public void addViews(List<View> views) {
		mListViews.clear();
		mListViews.addAll(views);
		for (int i = 0; i < mListViews.size(); i++) {
			final int position = i;
			// Each listener keeps its own final index, so a tap reports the page's position in the
			// list given to addViews.
			mListViews.get(i).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOnItemClickListener != null) {
						mOnItemClickListener.onClick(position);
					}
				}
			});
		}
		// The adapter returns POSITION_NONE, so every page is rebuilt.
		mAbViewPagerAdapter.notifyDataSetChanged();
		// Jumps to page 0 without animation and resets the direction, so play restarts from the
		// first page.
		mViewPager.setCurrentItem(0, false);
		playRight = true;
		creatIndex();
		startPlay();
	}

	// 页码圆点
	private void creatIndex() {
		mNavLayout.removeAllViews();
		int count = mListViews.size();
		// A single page or none shows no dots.
		mNavLayout.setVisibility(count > 1 ? View.VISIBLE : View.GONE);
		int size = dip(7);
		for (int j = 0; j < count; j++) {
			View point = new View(context);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
			lp.setMargins(dip(3), 0, dip(3), 0);
			mNavLayout.addView(point, lp);
		}
		// Colours the new dots for the current page at once, since no page-change event follows a
		// rebuild.
		makesurePosition();
	}

	private void makesurePosition() {
		int position = mViewPager.getCurrentItem();
		for (int j = 0; j < mNavLayout.getChildCount(); j++) {
			GradientDrawable dot = new GradientDrawable();
			dot.setShape(GradientDrawable.OVAL);
			// Opaque white for the current page and half-transparent white for the rest.
			dot.setColor(j == position ? 0xFFFFFFFF : 0x80FFFFFF);
			mNavLayout.getChildAt(j).setBackgroundDrawable(dot);
		}
	}

	public void setOnItemClickListener(AbOnItemClickListener onItemClickListener) {
		mOnItemClickListener = onItemClickListener;
	}

	/** 设置播放方式：0 来回播放，1 循环播放 */
	public void setPlayType(int playType) {
		this.playType = playType;
	}

	/** 设置播放间隔（毫秒） */
	public void setSleepTime(int sleepTime) {
		this.sleepTime = sleepTime;
	}

	/** 开始播放（多于一页时） */
	private void startPlay() {
		handler.removeCallbacks(playRunnable);
		// Removing any pending run first means repeated calls never stack two loops.
		isPlaying = mListViews.size() > 1;
		if (isPlaying) {
			handler.postDelayed(playRunnable, sleepTime);
		}
	}

	/** 停止播放 */
	private void stopPlay() {
		isPlaying = false;
		handler.removeCallbacks(playRunnable);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Restarts playback after the view is attached again; startPlay itself checks the page
		// count.
		startPlay();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Removing the callback on detach keeps the Handler from paging a view that is off screen.
		stopPlay();
		super.onDetachedFromWindow();
	}

	private int dip(float dp) {
		// Rounded dp-to-px conversion: 8dp at density 1.5 gives (int) 12.5 = 12.
		return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
	}
}
