/*
 * Lets the user drag and pinch a picture under a fixed frame, then saves the framed part as a
 * JPEG. onCreate loads a downscaled bitmap from the picturePath extra. Once the ImageView has a
 * size, initClip centres a frame that is 2:1 when type is "fm" and square otherwise, and scales
 * the image so it covers the frame. onTouch edits the shared matrix. clip draws the bitmap through
 * that same matrix onto a canvas shifted to the frame's corner, so the saved pixels are exactly
 * what the frame showed. The file path is returned as the clippath extra with RESULT_OK.
 */
package com.fenberix.woyaopao.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenberix.woyaopao.R;
import com.fenberix.woyaopao.trackutils.PathConstants;
import com.fenberix.woyaopao.utils.BitmapUtils;
import com.fenberix.woyaopao.utils.CommonUtils;
import com.fenberix.woyaopao.utils.ScreenInfo;

import java.io.File;

/**
 * 裁剪图片: extras picturePath, type("fm"为封面,裁成2:1,其他裁成正方形);
 * 返回 clippath(裁剪后图片的路径)
 */
public class ClipPictureActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {
	private static final int MAX_SIDE = 1280;// 载入图片的最大边长

	private ImageView src_pic;
	private View linecenter;
	private Bitmap bitmap;
	private boolean isCover;

	/**
	 * The live image transform. It is shared by the display, the touch handling and the final
	 * crop.
	 */
	private Matrix matrix = new Matrix();
	/**
	 * A snapshot taken when a gesture starts. Each move rebuilds the matrix from this snapshot
	 * plus the total change since the start, so small per-event deltas never pile up.
	 */
	private Matrix savedMatrix = new Matrix();
	/**
	 * Stays null until initClip runs. That null is the "not yet laid out" signal used by the
	 * layout listener and by clip.
	 */
	private RectF clipRect;// 裁剪框在src_pic中的位置

	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	/**
	 * DRAG is set when the first finger goes down. ZOOM is set when a second finger lands more
	 * than 10 px away. Lifting any finger resets to NONE.
	 */
	private int mode = NONE;
	private PointF start = new PointF();
	private PointF mid = new PointF();
	/**
	 * The finger spacing when the pinch started. The scale is always newDist divided by this
	 * value.
	 */
	private float oldDist = 1f;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clippic);
		RelativeLayout titlebar_btn_back = (RelativeLayout) findViewById(R.id.titlebar_btn_back);
		titlebar_btn_back.setVisibility(View.VISIBLE);
		titlebar_btn_back.setOnClickListener(this);
		((TextView) findViewById(R.id.titlebar_title)).setText("裁剪图片");
		findViewById(R.id.titlebar_btn_right).setOnClickListener(this);
		((TextView) findViewById(R.id.titlebar_text)).setText("确定");
		src_pic = (ImageView) findViewById(R.id.src_pic);
		linecenter = findViewById(R.id.linecenter);

		String picturePath = getIntent().getStringExtra("picturePath");
		isCover = "fm".equals(getIntent().getStringExtra("type"));
		bitmap = loadBitmap(picturePath);
		if (bitmap == null) {
			CommonUtils.ShowToast(this, "找不到图片");
			finish();
			return;
		}
		src_pic.setImageBitmap(bitmap);
		src_pic.setOnTouchListener(this);
		// initClip needs the view's measured size, which is still zero during onCreate. The
		// listener stays registered, but the clipRect null check makes it act only once.
		src_pic.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if (clipRect == null && src_pic.getWidth() > 0) {
					initClip();
				}
			}
		});
	}

	/**
	 * 按比例缩小载入,并按拍摄方向转正
	 */
	private Bitmap loadBitmap(String path) {
		if (path == null || !new File(path).exists()) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		// inSampleSize is doubled until the longer side fits MAX_SIDE. For a 4000x3000 file:
		// 4000/1 and 4000/2 both exceed 1280, 4000/4 = 1000 does not, so sample is 4 and the
		// decode is about 1000x750.
		while (Math.max(opts.outWidth, opts.outHeight) / sample > MAX_SIDE) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		Bitmap bmp = BitmapFactory.decodeFile(path, opts);
		return BitmapUtils.readPictureDegree(path, bmp);
	}

	/**
	 * 放置裁剪框,图片缩放到铺满裁剪框并居中
	 */
	private void initClip() {
		float w = src_pic.getWidth();
		float h = src_pic.getHeight();
		// clip can call this before layout has happened, so the screen size stands in for the view
		// size.
		if (w <= 0 || h <= 0) {
			ScreenInfo screenInfo = new ScreenInfo(this);
			w = screenInfo.getWidth();
			h = screenInfo.getHeight();
		}
		// For a 1080-wide view: clipW = 864, clipH = 432 for a cover or 864 for a square. With h =
		// 1600, a cover frame spans top 584 to bottom 1016.
		float clipW = w * 0.8f;
		float clipH = isCover ? clipW / 2 : clipW;
		clipRect = new RectF((w - clipW) / 2, (h - clipH) / 2, (w + clipW) / 2, (h + clipH) / 2);

		// Only the size of the visible frame is set here; its position comes from the layout. The
		// cast requires linecenter's parent to be a FrameLayout.
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) linecenter.getLayoutParams();
		lp.width = (int) clipW;
		lp.height = (int) clipH;
		linecenter.setLayoutParams(lp);
		GradientDrawable frame = new GradientDrawable();
		frame.setColor(Color.TRANSPARENT);
		frame.setStroke(2, Color.WHITE);
		linecenter.setBackgroundDrawable(frame);

		// The larger of the two ratios makes the image cover the frame in both directions. For a
		// 1000x750 bitmap: the cover frame gives max(0.864, 0.576) = 0.864, so 864x648; the square
		// frame gives max(0.864, 1.152) = 1.152, so 1152x864.
		float scale = Math.max(clipW / bitmap.getWidth(), clipH / bitmap.getHeight());
		matrix.reset();
		matrix.postScale(scale, scale);
		// Centres the scaled image in the view, which is also the frame's centre.
		matrix.postTranslate((w - bitmap.getWidth() * scale) / 2, (h - bitmap.getHeight() * scale) / 2);
		src_pic.setImageMatrix(matrix);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The mask strips the pointer index bits, so secondary fingers match POINTER_DOWN and
		// POINTER_UP.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			savedMatrix.set(matrix);
			start.set(event.getX(), event.getY());
			mode = DRAG;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			oldDist = spacing(event);
			// The 10 px minimum keeps the later newDist/oldDist ratio from blowing up when two
			// touches are almost on top of each other.
			if (oldDist > 10f) {
				savedMatrix.set(matrix);
				mid.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
				mode = ZOOM;
			}
			break;
		case MotionEvent.ACTION_UP:
		// After any lift, a remaining finger does not move the image until a fresh ACTION_DOWN
		// arrives.
		case MotionEvent.ACTION_POINTER_UP:
			mode = NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) {
				matrix.set(savedMatrix);
				// The offset is measured from the gesture start. A move from (100,200) to
				// (130,180) shifts the snapshot by (30,-20).
				matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
			} else if (mode == ZOOM) {
				float newDist = spacing(event);
				if (newDist > 10f) {
					matrix.set(savedMatrix);
					float scale = newDist / oldDist;
					// The pinch scales about the midpoint captured at pinch start. Spreading from
					// 200 px to 300 px scales the snapshot by 1.5.
					matrix.postScale(scale, scale, mid.x, mid.y);
				}
			}
			break;
		}
		// The matrix is not bounded, so the image can be moved off the frame. Any uncovered part
		// becomes white in the crop.
		src_pic.setImageMatrix(matrix);
		return true;
	}

	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.titlebar_btn_back) {
			finish();
		} else if (v.getId() == R.id.titlebar_btn_right) {
			clip();
		}
	}

	/**
	 * 截取裁剪框内的图片,保存后返回路径
	 */
	private void clip() {
		// Pressing confirm before layout finishes creates the frame here. This resets the matrix
		// to the fitted position.
		if (clipRect == null) {
			initClip();
		}
		// The sizes are truncated to whole pixels. RGB_565 has no alpha channel, which is why the
		// canvas is filled white first.
		Bitmap clipped = Bitmap.createBitmap((int) clipRect.width(), (int) clipRect.height(),
				Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(clipped);
		canvas.drawColor(Color.WHITE);
		// Moves the frame's top-left corner to the canvas origin, so drawing with the view matrix
		// lands the framed region at (0,0).
		canvas.translate(-clipRect.left, -clipRect.top);
		canvas.drawBitmap(bitmap, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
		String dir = PathConstants.getApppath() + File.separator;
		String name = "clip_" + System.currentTimeMillis() + ".jpg";
		// On failure the activity stays open with a toast, and no result is set.
		if (!BitmapUtils.save(clipped, dir + name, dir, name)) {
			CommonUtils.ShowToast(this, "图片保存失败");
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("clippath", dir + name);
		setResult(RESULT_OK, intent);
		finish();
	}
}
