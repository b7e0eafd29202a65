/*
 * ImageView drawn through a matrix made of two parts: mBaseMatrix fits the drawable centred in the
 * view, and mSuppMatrix holds the user's zoom and pan on top. Touches go to a ScaleDragDetector
 * for pinch and one-finger drag, and to a platform GestureDetector for double tap. Each gesture
 * edits mSuppMatrix, then checkAndDisplayMatrix shifts it so no needless empty border shows. A new
 * drawable or a size change runs update, which refits and drops the user's zoom. Drags tell the
 * parent whether it may intercept, so a pager can take over at an edge.
 */
package com.fenberix.woyaopao.view.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;
import android.widget.ImageView;

import com.fenberix.woyaopao.view.photoview.gestures.GestureDetector;
import com.fenberix.woyaopao.view.photoview.gestures.OnGestureListener;

/**
 * 可缩放的图片：双指缩放、拖动、双击放大/还原。
 * 图片先居中适配控件，缩放后到达左右边缘时把滑动交还给外层ViewPager
 */
public class PhotoView extends ImageView implements OnGestureListener {

	/**
	 * These limits are relative to the fitted size, because getScale reads only mSuppMatrix.
	 */
	private static final float MIN_SCALE = 1.0f;
	private static final float MID_SCALE = 2.0f;
	private static final float MAX_SCALE = 3.0f;

	private final Matrix mBaseMatrix = new Matrix();// 居中适配
	private final Matrix mSuppMatrix = new Matrix();// 用户的缩放和拖动
	private final Matrix mDrawMatrix = new Matrix();
	private final RectF mDisplayRect = new RectF();
	/**
	 * Scratch array reused by getScale to avoid an allocation on every gesture step.
	 */
	private final float[] mMatrixValues = new float[9];

	private GestureDetector mScaleDragDetector;
	private android.view.GestureDetector mDoubleTapDetector;

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attr) {
		super(context, attr);
		// The MATRIX scale type is needed for setImageMatrix to take effect.
		super.setScaleType(ScaleType.MATRIX);
		mScaleDragDetector = new ScaleDragDetector(context);
		mScaleDragDetector.setOnGestureListener(this);
		mDoubleTapDetector = new android.view.GestureDetector(context,
				new android.view.GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onDoubleTap(MotionEvent e) {
						float scale = getScale();
						// Double tap cycles from below 2× to 2×, from below 3× to 3×, and
						// otherwise back to 1×. At 1.5× the factor posted is 2 / 1.5 ≈ 1.33 around
						// the tap point.
						float target = scale < MID_SCALE ? MID_SCALE : (scale < MAX_SCALE ? MAX_SCALE : MIN_SCALE);
						mSuppMatrix.postScale(target / scale, target / scale, e.getX(), e.getY());
						checkAndDisplayMatrix();
						return true;
					}
				});
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		update();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		update();
	}

	@Override
	protected boolean setFrame(int l, int t, int r, int b) {
		// The fit is recomputed only when the bounds actually changed, and from here on width and
		// height are known.
		boolean changed = super.setFrame(l, t, r, b);
		if (changed) {
			update();
		}
		return changed;
	}

	/** 当前缩放倍数（相对居中适配） */
	private float getScale() {
		mSuppMatrix.getValues(mMatrixValues);
		// Pinch and double tap scale both axes equally, so the X scale stands for the whole zoom.
		return mMatrixValues[Matrix.MSCALE_X];
	}

	// 新图片或新尺寸：重新居中适配，清掉用户缩放
	private void update() {
		Drawable d = getDrawable();
		int viewWidth = getWidth();
		int viewHeight = getHeight();
		// Skipped until the view has been laid out and the drawable has a positive size; setFrame
		// calls update again once the size changes.
		if (d == null || viewWidth <= 0 || viewHeight <= 0
				|| d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return;
		}
		mBaseMatrix.reset();
		RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		RectF dst = new RectF(0, 0, viewWidth, viewHeight);
		// CENTER keeps the aspect ratio: a 400×200 image in a 200×200 view is scaled by 0.5 to
		// 200×100 and moved 50px down.
		mBaseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
		mSuppMatrix.reset();
		setImageMatrix(getDrawMatrix());
	}

	private Matrix getDrawMatrix() {
		// The base fit is applied first and the user's matrix after it, so gesture focus points
		// work in view coordinates.
		mDrawMatrix.set(mBaseMatrix);
		mDrawMatrix.postConcat(mSuppMatrix);
		return mDrawMatrix;
	}

	private RectF getDisplayRect() {
		Drawable d = getDrawable();
		if (d == null) {
			return null;
		}
		// Maps the drawable's own bounds into view coordinates. The returned RectF is a shared
		// field that each call overwrites.
		mDisplayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		getDrawMatrix().mapRect(mDisplayRect);
		return mDisplayRect;
	}

	// 不留空白：图片比控件小时居中，比控件大时贴边
	private void checkAndDisplayMatrix() {
		RectF rect = getDisplayRect();
		if (rect == null) {
			return;
		}
		float deltaX = 0, deltaY = 0;
		final int viewHeight = getHeight();
		final int viewWidth = getWidth();
		if (rect.height() <= viewHeight) {
			// Example: a view 800 tall and an image 600 tall at top 50 gives deltaY = 100 - 50 =
			// 50, which centres it.
			deltaY = (viewHeight - rect.height()) / 2 - rect.top;
		} else if (rect.top > 0) {
			// An image taller than the view has any gap at its top edge closed first, and
			// otherwise any gap at the bottom.
			deltaY = -rect.top;
		} else if (rect.bottom < viewHeight) {
			deltaY = viewHeight - rect.bottom;
		}
		if (rect.width() <= viewWidth) {
			deltaX = (viewWidth - rect.width()) / 2 - rect.left;
		} else if (rect.left > 0) {
			deltaX = -rect.left;
		} else if (rect.right < viewWidth) {
			deltaX = viewWidth - rect.right;
		}
		// The correction goes into the user matrix so later gestures start from the corrected
		// position.
		mSuppMatrix.postTranslate(deltaX, deltaY);
		setImageMatrix(getDrawMatrix());
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		ViewParent parent = getParent();
		// Only DOWN blocks the parent; onDrag decides afterwards whether to give the gesture back.
		if (ev.getAction() == MotionEvent.ACTION_DOWN && parent != null) {
			// 按下时先不让ViewPager拦截，拖到边缘再交还
			parent.requestDisallowInterceptTouchEvent(true);
		}
		mScaleDragDetector.onTouchEvent(ev);
		mDoubleTapDetector.onTouchEvent(ev);
		super.onTouchEvent(ev);// 长按等
		// Always consumes the event so both detectors receive the rest of the gesture.
		return true;
	}

	@Override
	public void onDrag(float dx, float dy) {
		// Drags are ignored during a pinch, because the averaged touch point moves with the
		// fingers.
		if (mScaleDragDetector.isScaling()) {
			return;
		}
		mSuppMatrix.postTranslate(dx, dy);
		checkAndDisplayMatrix();
		// 没放大或已到左右边缘：让ViewPager翻页
		RectF rect = getDisplayRect();
		ViewParent parent = getParent();
		if (parent != null && rect != null) {
			// The parent may take over when the image fits the width, or when a drag of at least
			// 1px pushes toward an edge already reached: rightward with the left edge at 0 or
			// more, or leftward with the right edge at the view width or less.
			boolean atEdge = rect.width() <= getWidth()
					|| (dx >= 1f && rect.left >= 0) || (dx <= -1f && rect.right <= getWidth());
			parent.requestDisallowInterceptTouchEvent(!atEdge);
		}
	}

	@Override
	public void onFling(float startX, float startY, float velocityX, float velocityY) {
		// 不做惯性滑动
	}

	@Override
	public void onScale(float scaleFactor, float focusX, float focusY) {
		float scale = getScale();
		// Zooming in at MAX_SCALE or out at MIN_SCALE is refused. Otherwise the target is clamped,
		// so 2.8× with factor 1.2 targets 3×, posting 3 / 2.8.
		if ((scale < MAX_SCALE || scaleFactor < 1f) && (scale > MIN_SCALE || scaleFactor > 1f)) {
			float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * scaleFactor));
			mSuppMatrix.postScale(target / scale, target / scale, focusX, focusY);
			checkAndDisplayMatrix();
		}
	}

	/**
	 * 缩放和拖动的识别：缩放交给系统的ScaleGestureDetector，单指移动算拖动
	 */
	private static class ScaleDragDetector implements GestureDetector {

		private final ScaleGestureDetector mDetector;
		private OnGestureListener mListener;
		private float mLastTouchX, mLastTouchY;
		private boolean mIsDragging;

		ScaleDragDetector(Context context) {
			mDetector = new ScaleGestureDetector(context,
					new ScaleGestureDetector.SimpleOnScaleGestureListener() {
						@Override
						public boolean onScale(ScaleGestureDetector detector) {
							float scaleFactor = detector.getScaleFactor();
							// NaN or infinite factors are dropped before they reach the matrix.
							if (Float.isNaN(scaleFactor) || Float.isInfinite(scaleFactor)) {
								return false;
							}
							mListener.onScale(scaleFactor, detector.getFocusX(), detector.getFocusY());
							return true;
						}
					});
		}

		@Override
		public boolean onTouchEvent(MotionEvent ev) {
			mDetector.onTouchEvent(ev);
			// 多点时取各点的平均位置
			float x = 0, y = 0;
			int count = ev.getPointerCount();
			for (int i = 0; i < count; i++) {
				x += ev.getX(i);
				y += ev.getY(i);
			}
			// Every MotionEvent has at least one pointer, so count is never 0 here.
			x /= count;
			y /= count;
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mIsDragging = false;
				break;
			case MotionEvent.ACTION_MOVE:
				// The first MOVE after DOWN or after a finger change only records a position, and
				// deltas are reported from the next move on.
				if (mIsDragging) {
					mListener.onDrag(x - mLastTouchX, y - mLastTouchY);
				}
				mIsDragging = true;
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
			case MotionEvent.ACTION_POINTER_UP:
				// 手指数变化时平均位置会跳，下一次移动重新开始
				mIsDragging = false;
				break;
			default:
				break;
			}
			// Stored for every action, so the next MOVE measures from the latest average.
			mLastTouchX = x;
			mLastTouchY = y;
			return true;
		}

		@Override
		public boolean isScaling() {
			return mDetector.isInProgress();
		}

		@Override
		public void setOnGestureListener(OnGestureListener onGestureListener) {
			mListener = onGestureListener;
		}
	}
}
