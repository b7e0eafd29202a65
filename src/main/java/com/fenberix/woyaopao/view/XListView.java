/*
 * Extends ListView with a pull-down refresh header at position 0 and a load-more footer after the
 * last row. In onTouchEvent, finger moves grow or shrink the header's inner container (damped by
 * OFFSET_RADIO) or add to an upward pull at the bottom. On release, the header height or the
 * footer pull decides whether startRefresh or startLoadMore runs. Those set mPullRefreshing or
 * mPullLoading and notify IXListViewListener, and the caller must end each with stopRefresh or
 * stopLoadMore. Loading can also start from a footer click or when scrolling stops on the last
 * row.
 */
package com.fenberix.woyaopao.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenberix.woyaopao.R;

/**
 * 下拉刷新、上拉加载更多的ListView
 * 自带的刷新头部在位置0（调用者用position-1取数据），底部为“查看更多”
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	private final static int STATE_NORMAL = 0;// 下拉刷新 / 查看更多
	private final static int STATE_READY = 1;// 松开刷新 / 松开载入更多
	private final static int STATE_LOADING = 2;// 正在加载

	/**
	 * Finger travel is divided by this factor, so a 90px drag changes the header height or the
	 * footer pull by 50px.
	 */
	private final static float OFFSET_RADIO = 1.8f;// 下拉阻尼
	/**
	 * Compared against the already damped mFooterPull, so release triggers loading only after more
	 * than 90px of raw upward travel (50 × 1.8).
	 */
	private final static int PULL_LOAD_MORE_DELTA = 50;// 上拉超过50px时加载更多

	/**
	 * -1 means no previous Y. onTouchEvent seeds it from the current event so a MOVE without a
	 * DOWN yields a zero delta, and every action other than DOWN or MOVE resets it.
	 */
	private float mLastY = -1;
	private IXListViewListener mListViewListener;

	// 头部
	private LinearLayout mHeaderView;
	private View mHeaderContainer;
	private ImageView mHeaderArrow;
	private ProgressBar mHeaderProgress;
	private TextView mHeaderHint;
	private TextView mHeaderTimeView;
	/**
	 * Height of the header content area in px. Stretching the container past it arms a refresh,
	 * and while refreshing the header rests at this height.
	 */
	private int mHeaderViewHeight;
	private int mHeaderState = STATE_NORMAL;
	/**
	 * True from startRefresh until stopRefresh. It blocks load-more and keeps the header hint from
	 * leaving the loading state.
	 */
	private boolean mPullRefreshing = false;

	// 底部
	private LinearLayout mFooterView;
	private View mFooterContent;
	private ProgressBar mFooterProgress;
	private TextView mFooterHint;
	private boolean mEnablePullLoad;
	private boolean mPullLoading;
	private boolean mIsFooterReady = false;
	/**
	 * Damped upward pull gathered at the list bottom during one gesture. It is clamped at 0 and
	 * reset on DOWN and on release.
	 */
	private float mFooterPull;

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		// Registered through super so the list itself receives scroll-state changes for automatic
		// load-more.
		super.setOnScrollListener(this);
		LayoutInflater inflater = LayoutInflater.from(context);

		// 头部：外层LinearLayout，内容高度随下拉变化
		mHeaderView = new LinearLayout(context);
		// Bottom gravity keeps the visible part of the header content next to the first row as the
		// container grows from 0.
		mHeaderView.setGravity(android.view.Gravity.BOTTOM);
		mHeaderContainer = inflater.inflate(R.layout.xlistview_header, mHeaderView, false);
		// The container starts at height 0, so the header stays hidden until a pull grows it
		// through setHeaderHeight.
		mHeaderView.addView(mHeaderContainer, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0));
		mHeaderArrow = (ImageView) mHeaderContainer.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgress = (ProgressBar) mHeaderContainer.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHint = (TextView) mHeaderContainer.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTimeView = (TextView) mHeaderContainer.findViewById(R.id.xlistview_header_time);
		View content = mHeaderContainer.findViewById(R.id.xlistview_header_content);
		// 内容区高度在布局里固定，直接取，不依赖绘制
		mHeaderViewHeight = content.getLayoutParams().height;
		// Not selectable, so the header occupies position 0 without taking selection or item
		// clicks.
		addHeaderView(mHeaderView, null, false);

		// 底部
		mFooterView = new LinearLayout(context);
		View footer = inflater.inflate(R.layout.xlistview_footer, mFooterView, false);
		mFooterView.addView(footer, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mFooterContent = footer.findViewById(R.id.xlistview_footer_content);
		mFooterProgress = (ProgressBar) footer.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		// Footer content stays hidden until setPullLoadEnable(true), but the outer footer layout
		// is still a list row.
		mFooterContent.setVisibility(View.GONE);
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// startLoadMore ignores the click while disabled, already loading or refreshing.
				startLoadMore();
			}
		});
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 底部放在最后，只加一次
		if (!mIsFooterReady) {
			mIsFooterReady = true;
			// The flag keeps a second copy of the footer from being added when setAdapter is
			// called again.
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	/**
	 * 是否允许上拉加载更多（有下一页时打开）
	 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (!mEnablePullLoad) {
			mFooterContent.setVisibility(View.GONE);
			mFooterView.setClickable(false);
		} else {
			// Re-enabling clears a stale loading flag so the next pull, click or idle scroll can
			// start a load.
			mPullLoading = false;
			mFooterContent.setVisibility(View.VISIBLE);
			mFooterView.setClickable(true);
			setFooterState(STATE_NORMAL);
		}
	}

	/** 停止刷新，收起头部 */
	public void stopRefresh() {
		// The header collapses straight to 0 without animation. The call also works when no
		// refresh is running.
		if (mPullRefreshing) {
			mPullRefreshing = false;
		}
		setHeaderState(STATE_NORMAL);
		setHeaderHeight(0);
	}

	/** 停止加载更多 */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
		}
		// With load-more disabled the footer content is hidden, so its state is left alone.
		if (mEnablePullLoad) {
			setFooterState(STATE_NORMAL);
		}
	}

	/** 设置上次刷新时间 */
	public void setRefreshTime(String time) {
		mHeaderTimeView.setText(time);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	private void setHeaderHeight(int height) {
		// Negative heights are clamped, so an upward drag can only shrink the header to fully
		// hidden.
		if (height < 0) {
			height = 0;
		}
		ViewGroup.LayoutParams lp = mHeaderContainer.getLayoutParams();
		lp.height = height;
		mHeaderContainer.setLayoutParams(lp);
	}

	private int getHeaderHeight() {
		return mHeaderContainer.getLayoutParams().height;
	}

	private void setHeaderState(int state) {
		// The early return avoids resetting the hint and arrow on every MOVE that keeps the same
		// state.
		if (state == mHeaderState) {
			return;
		}
		mHeaderArrow.setVisibility(state == STATE_LOADING ? View.INVISIBLE : View.VISIBLE);
		mHeaderProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.INVISIBLE);
		// READY turns the arrow 180 degrees, paired with the release-to-refresh hint.
		mHeaderArrow.setRotation(state == STATE_READY ? 180 : 0);
		if (state == STATE_NORMAL) {
			mHeaderHint.setText(R.string.xlistview_header_hint_normal);
		} else if (state == STATE_READY) {
			mHeaderHint.setText(R.string.xlistview_header_hint_ready);
		} else {
			mHeaderHint.setText(R.string.xlistview_header_hint_loading);
		}
		mHeaderState = state;
	}

	/**
	 * Unlike the header there is no same-state check. LOADING shows only the progress bar, while
	 * NORMAL and READY switch the hint text.
	 */
	private void setFooterState(int state) {
		mFooterProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
		mFooterHint.setVisibility(state == STATE_LOADING ? View.INVISIBLE : View.VISIBLE);
		mFooterHint.setText(state == STATE_READY ? R.string.xlistview_footer_hint_ready
				: R.string.xlistview_footer_hint_normal);
	}

	private void updateHeaderHeight(float delta) {
		// Example: a header at 40px and a delta of 18 gives 58px. With a 50px content height the
		// state becomes READY unless a refresh is running.
		setHeaderHeight((int) delta + getHeaderHeight());
		if (!mPullRefreshing) {
			setHeaderState(getHeaderHeight() > mHeaderViewHeight ? STATE_READY : STATE_NORMAL);
		}
		// Pins the list to its top row so it does not scroll while the header is being stretched.
		setSelection(0);
	}

	/** 松手后：刷新中停在头部高度，否则收起 */
	private void resetHeaderHeight() {
		// While refreshing, a header pulled taller than its content snaps back to content height
		// and a shorter one stays as is. With no refresh it collapses.
		if (mPullRefreshing && getHeaderHeight() > mHeaderViewHeight) {
			setHeaderHeight(mHeaderViewHeight);
		} else if (!mPullRefreshing) {
			setHeaderHeight(0);
		}
	}

	private void startRefresh() {
		mPullRefreshing = true;
		setHeaderState(STATE_LOADING);
		if (mListViewListener != null) {
			mListViewListener.onRefresh();
		}
	}

	private void startLoadMore() {
		// Only one load at a time, none during a refresh, and none unless loading was enabled with
		// setPullLoadEnable.
		if (!mEnablePullLoad || mPullLoading || mPullRefreshing) {
			return;
		}
		mPullLoading = true;
		setFooterState(STATE_LOADING);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mFooterPull = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			final float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Header pulls apply only while position 0 is visible and the header is already open
			// or the finger moves down, so an upward move on an open header shrinks it.
			if (getFirstVisiblePosition() == 0 && (getHeaderHeight() > 0 || deltaY > 0)) {
				// 顶部下拉
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			} else if (mEnablePullLoad && getLastVisiblePosition() == getCount() - 1) {
				// 底部上拉
				mFooterPull = Math.max(0, mFooterPull - deltaY / OFFSET_RADIO);
				// Moving up 36px gives deltaY -36 and adds 20 to mFooterPull. During a running
				// load the pull is still tracked but the footer keeps its loading look.
				if (!mPullLoading) {
					setFooterState(mFooterPull > PULL_LOAD_MORE_DELTA ? STATE_READY : STATE_NORMAL);
				}
			}
			break;
		default:
			// UP, CANCEL and any other action end the gesture, and how far things were pulled
			// decides what starts.
			mLastY = -1;
			if (getFirstVisiblePosition() == 0) {
				// A refresh starts only if the header was stretched past its content height.
				if (!mPullRefreshing && getHeaderHeight() > mHeaderViewHeight) {
					startRefresh();
				}
				resetHeaderHeight();
			}
			// Load-more on release needs more than PULL_LOAD_MORE_DELTA of damped pull gathered at
			// the bottom in this gesture.
			if (mFooterPull > PULL_LOAD_MORE_DELTA) {
				startLoadMore();
			}
			mFooterPull = 0;
			break;
		}
		// The list still handles every event, so normal scrolling and item clicks keep working.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 滑到底部停下时自动加载更多
		if (scrollState == SCROLL_STATE_IDLE && getCount() > 0
				&& getLastVisiblePosition() == getCount() - 1) {
			// getCount includes the header and footer, so the last position is the footer row.
			// Stopping there starts a load, subject to startLoadMore's checks.
			startLoadMore();
		}
	}

	/**
	 * Required by OnScrollListener; no per-frame work is done.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	/**
	 * 刷新和加载更多的回调
	 */
	public interface IXListViewListener {
		/**
		 * Called once per startRefresh; the caller ends it with stopRefresh.
		 */
		public void onRefresh();

		/**
		 * Called once per startLoadMore; the caller ends it with stopLoadMore and uses
		 * setPullLoadEnable(false) when there is nothing more to load.
		 */
		public void onLoadMore();
	}
}
