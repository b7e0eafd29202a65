package com.fenberix.woyaopao.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenberix.woyaopao.R;

/**
 * 下拉刷新、上拉加载的布局：布局里只放一个实现了Pullable的View，
 * 头部(refresh_head)和底部(load_more)由本控件自己加上
 */
public class PullToRefreshLayout extends RelativeLayout {

	// 状态
	public static final int INIT = 0;// 初始
	/**
	 * Each state is entered through changeState, which also sets the matching header or footer
	 * icons and text.
	 */
	public static final int RELEASE_TO_REFRESH = 1;// 释放刷新
	public static final int REFRESHING = 2;// 正在刷新
	public static final int RELEASE_TO_LOAD = 3;// 释放加载
	public static final int LOADING = 4;// 正在加载
	public static final int DONE = 5;// 操作完毕

	// 刷新/加载结果
	public static final int SUCCEED = 0;
	public static final int FAIL = 1;

	private int state = INIT;
	private OnRefreshListener mListener;

	private float lastY;
	private float pullDownY = 0;// 下拉的距离
	/**
	 * Zero or negative; its size is how far the content is lifted to show the footer.
	 */
	private float pullUpY = 0;// 上拉的距离（负数）
	private float refreshDist = 200;// 释放刷新的距离
	private float loadmoreDist = 200;// 释放加载的距离
	/**
	 * Recomputed on every move so further pulls need more finger travel.
	 */
	private float radio = 2;// 手指滑动距离与下拉距离的比
	private boolean canPullDown = true;
	private boolean canPullUp = true;
	/**
	 * 0 normally; -1 after a second finger goes down or up so the next move is skipped and the
	 * jump in Y is not applied.
	 */
	private int mEvents;// 多点触摸时过滤

	private Handler mHandler = new Handler();
	private Animation rotateAnimation;
	private Animation refreshingAnimation;

	private View refreshView;
	private View pullView;
	private View refreshingView;
	private View refreshStateImageView;
	private TextView refreshStateTextView;

	private View pullableView;

	private View loadmoreView;
	private View pullUpView;
	private View loadingView;
	private View loadStateImageView;
	private TextView loadStateTextView;

	public PullToRefreshLayout(Context context) {
		super(context);
		initView(context);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.reverse_anim);
		refreshingAnimation = AnimationUtils.loadAnimation(context, R.anim.rotating);
		LinearInterpolator lir = new LinearInterpolator();
		rotateAnimation.setInterpolator(lir);
		refreshingAnimation.setInterpolator(lir);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The single child from the layout must implement Pullable; it is taken before the header
		// is inserted at index 0.
		pullableView = getChildAt(0);
		LayoutInflater inflater = LayoutInflater.from(getContext());
		refreshView = inflater.inflate(R.layout.refresh_head, this, false);
		loadmoreView = inflater.inflate(R.layout.load_more, this, false);
		addView(refreshView, 0);
		addView(loadmoreView);

		pullView = refreshView.findViewById(R.id.pull_icon);
		refreshingView = refreshView.findViewById(R.id.refreshing_icon);
		refreshStateTextView = (TextView) refreshView.findViewById(R.id.state_tv);
		refreshStateImageView = refreshView.findViewById(R.id.state_iv);

		pullUpView = loadmoreView.findViewById(R.id.pullup_icon);
		loadingView = loadmoreView.findViewById(R.id.loading_icon);
		loadStateTextView = (TextView) loadmoreView.findViewById(R.id.loadstate_tv);
		loadStateImageView = loadmoreView.findViewById(R.id.loadstate_iv);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	/**
	 * 刷新完毕后调用
	 * @param refreshResult SUCCEED 成功，FAIL 失败
	 */
	public void refreshFinish(int refreshResult) {
		// The result stays visible for 1 second before the layout collapses.
		refreshingView.clearAnimation();
		refreshingView.setVisibility(View.GONE);
		refreshStateImageView.setVisibility(View.VISIBLE);
		if (refreshResult == SUCCEED) {
			refreshStateTextView.setText(R.string.refresh_succeed);
			refreshStateImageView.setBackgroundResource(R.drawable.refresh_succeed);
		} else {
			refreshStateTextView.setText(R.string.refresh_fail);
			refreshStateImageView.setBackgroundResource(R.drawable.refresh_failed);
		}
		finishLater();
	}

	/**
	 * 加载完毕后调用
	 * @param refreshResult SUCCEED 成功，FAIL 失败
	 */
	public void loadmoreFinish(int refreshResult) {
		loadingView.clearAnimation();
		loadingView.setVisibility(View.GONE);
		loadStateImageView.setVisibility(View.VISIBLE);
		if (refreshResult == SUCCEED) {
			loadStateTextView.setText(R.string.load_succeed);
			loadStateImageView.setBackgroundResource(R.drawable.load_succeed);
		} else {
			loadStateTextView.setText(R.string.load_fail);
			loadStateImageView.setBackgroundResource(R.drawable.load_failed);
		}
		finishLater();
	}

	// 结果显示1秒后收起
	private void finishLater() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// DONE changes no views; INIT then resets icons and texts for both ends.
				changeState(DONE);
				pullDownY = 0;
				pullUpY = 0;
				changeState(INIT);
				requestLayout();
			}
		}, 1000);
	}

	private void changeState(int to) {
		state = to;
		switch (state) {
		case INIT:
			refreshStateImageView.setVisibility(View.GONE);
			refreshStateTextView.setText(R.string.xlistview_header_hint_normal);
			pullView.clearAnimation();
			pullView.setVisibility(View.VISIBLE);
			loadStateImageView.setVisibility(View.GONE);
			loadStateTextView.setText(R.string.pullup_to_load);
			pullUpView.clearAnimation();
			pullUpView.setVisibility(View.VISIBLE);
			break;
		case RELEASE_TO_REFRESH:
			refreshStateTextView.setText(R.string.xlistview_header_hint_ready);
			pullView.startAnimation(rotateAnimation);
			break;
		case REFRESHING:
			pullView.clearAnimation();
			refreshingView.setVisibility(View.VISIBLE);
			pullView.setVisibility(View.INVISIBLE);
			refreshingView.startAnimation(refreshingAnimation);
			refreshStateTextView.setText(R.string.xlistview_header_hint_loading);
			break;
		case RELEASE_TO_LOAD:
			loadStateTextView.setText(R.string.release_to_load);
			pullUpView.startAnimation(rotateAnimation);
			break;
		case LOADING:
			pullUpView.clearAnimation();
			loadingView.setVisibility(View.VISIBLE);
			pullUpView.setVisibility(View.INVISIBLE);
			loadingView.startAnimation(refreshingAnimation);
			loadStateTextView.setText(R.string.loading);
			break;
		case DONE:
			break;
		}
	}

	// 松手后：刷新/加载中停在头部/底部，否则收回
	private void hide() {
		if (state == REFRESHING) {
			// Stays open by the header height so the refreshing header remains visible.
			pullDownY = refreshDist;
		} else if (state == LOADING) {
			pullUpY = -loadmoreDist;
		} else {
			pullDownY = 0;
			pullUpY = 0;
		}
		requestLayout();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		Pullable pullable = (Pullable) pullableView;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			// canPullDown and canPullUp are reset for each new gesture.
			mEvents = 0;
			canPullDown = true;
			canPullUp = true;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_POINTER_UP:
			mEvents = -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mEvents == 0) {
				// Once pulled down the pull continues even if the content is no longer at its top;
				// it cannot start while loading.
				if (pullDownY > 0 || (pullable.canPullDown() && canPullDown && state != LOADING)) {
					pullDownY = pullDownY + (ev.getY() - lastY) / radio;
					// Moving back past zero ends the pull-down for this gesture and lets the same
					// move turn into a pull-up.
					if (pullDownY < 0) {
						pullDownY = 0;
						canPullDown = false;
						canPullUp = true;
					}
					// Never pulled farther than the layout's own height.
					if (pullDownY > getMeasuredHeight()) {
						pullDownY = getMeasuredHeight();
					}
				} else if (pullUpY < 0 || (pullable.canPullUp() && canPullUp && state != REFRESHING)) {
					pullUpY = pullUpY + (ev.getY() - lastY) / radio;
					if (pullUpY > 0) {
						pullUpY = 0;
						canPullDown = true;
						canPullUp = false;
					}
					if (pullUpY < -getMeasuredHeight()) {
						pullUpY = -getMeasuredHeight();
					}
				}
			} else {
				mEvents = 0;
			}
			lastY = ev.getY();
			// 拉得越远越难拉
			if (getMeasuredHeight() > 0) {
				// Pulled 0 gives 2; pulled half the height gives 2 + 2 * tan(π/4) = 4; near full
				// height the ratio grows without bound.
				radio = (float) (2 + 2 * Math.tan(Math.PI / 2 / getMeasuredHeight()
						* (pullDownY + Math.abs(pullUpY))));
			}
			requestLayout();
			// Dropping back to the distance returns to INIT; reaching it from INIT arms the
			// refresh.
			if (pullDownY <= refreshDist && state == RELEASE_TO_REFRESH) {
				changeState(INIT);
			}
			if (pullDownY >= refreshDist && state == INIT && pullDownY > 0) {
				changeState(RELEASE_TO_REFRESH);
			}
			if (-pullUpY <= loadmoreDist && state == RELEASE_TO_LOAD) {
				changeState(INIT);
			}
			if (-pullUpY >= loadmoreDist && state == INIT && pullUpY < 0) {
				changeState(RELEASE_TO_LOAD);
			}
			// 正在拉动时不让子View响应点击
			if ((pullDownY + Math.abs(pullUpY)) > 8) {
				// The child gets CANCEL instead of MOVE, clearing any pressed state so no click
				// fires.
				ev.setAction(MotionEvent.ACTION_CANCEL);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A cancelled gesture also starts the refresh or load if it was armed.
			if (state == RELEASE_TO_REFRESH) {
				changeState(REFRESHING);
				if (mListener != null) {
					mListener.onRefresh(this);
				}
			} else if (state == RELEASE_TO_LOAD) {
				changeState(LOADING);
				if (mListener != null) {
					mListener.onLoadMore(this);
				}
			}
			// Runs after the state change so REFRESHING or LOADING keeps the header or footer
			// open.
			hide();
			break;
		}
		// Always returns true, so this layout keeps receiving the whole gesture even when no child
		// handles it.
		super.dispatchTouchEvent(ev);
		return true;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (refreshView == null) {
			super.onLayout(changed, l, t, r, b);
			return;
		}
		// The trigger distances are the measured header and footer heights; 200 px is used until
		// they are measured.
		if (refreshView.getMeasuredHeight() > 0) {
			refreshDist = refreshView.getMeasuredHeight();
		}
		if (loadmoreView.getMeasuredHeight() > 0) {
			loadmoreDist = loadmoreView.getMeasuredHeight();
		}
		// The content is shifted by both pull distances with the header above it and the footer
		// below; pullUpY of -100 lifts the content 100 px, showing 100 px of footer.
		int top = (int) (pullDownY + pullUpY);
		refreshView.layout(0, top - refreshView.getMeasuredHeight(),
				refreshView.getMeasuredWidth(), top);
		pullableView.layout(0, top, pullableView.getMeasuredWidth(),
				top + pullableView.getMeasuredHeight());
		int bottom = top + pullableView.getMeasuredHeight();
		loadmoreView.layout(0, bottom, loadmoreView.getMeasuredWidth(),
				bottom + loadmoreView.getMeasuredHeight());
	}

	/**
	 * 刷新、加载的监听
	 */
	public interface OnRefreshListener {
		/** 刷新操作 */
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		/** 加载操作 */
		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}
}
