/*
 * Shows remote images full-screen in a pager. The list of relative paths and the start index
 * arrive as intent extras. Each page is a PhotoView that BitmapUtils loads from the server address
 * followed by the path, and a long press offers to save that page's bitmap as a JPEG in the app
 * directory. One progress dialog is shared by all pages: it is shown when a page starts loading
 * and closed when the load completes or fails. The static activityInstance is set in onCreate and
 * serves as the Context for the loader, the save dialog and the toasts.
 */
package com.fenberix.woyaopao.view.photoview;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.fenberix.woyaopao.R;
import com.fenberix.woyaopao.activity.BaseActivity;
import com.fenberix.woyaopao.http.HttpManager;
import com.fenberix.woyaopao.trackutils.PathConstants;
import com.fenberix.woyaopao.utils.CommonUtils;
import com.fenberix.woyaopao.view.HackyViewPager;

import java.io.File;
import java.util.List;

public class ViewPagerActivity extends BaseActivity {

	/**
	 * Bundle key from which the page index is restored after the activity is recreated.
	 */
	private static final String STATE_POSITION = "STATE_POSITION";
	public static ViewPagerActivity activityInstance = null;

	private ImageView img_xuni;
	private List<String> imagelist;
	private Dialog dialog;
	private HackyViewPager mViewPager;
	private BitmapUtils bitmapUtils;
	private String currenturl = "";
	/**
	 * Bitmap of the long-pressed page, taken from the view's tag just before the save dialog
	 * opens.
	 */
	private Bitmap mybitmap;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_image_pager);
		dialog = new Dialog(this, R.style.MyDialog);
		mViewPager = (HackyViewPager) findViewById(R.id.view_pager);
		img_xuni = (ImageView) findViewById(R.id.img_xuni);
		activityInstance = this;
		bitmapUtils = new BitmapUtils(activityInstance);
		imagelist = getIntent().getStringArrayListExtra("imagelist");

		// A restored position wins over the intent's index: with intent index 2 and a saved 4,
		// page 4 opens. With neither present, the pager starts at 0.
		int pagerPosition = getIntent().getIntExtra("index", 0);
		if (savedInstanceState != null) {
			pagerPosition = savedInstanceState.getInt(STATE_POSITION);
		}
		bitmapUtils.configDefaultLoadingImage(R.drawable.error_defalt);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.error_defalt);
		// RGB_565 uses two bytes per pixel instead of four, which halves the memory of each
		// decoded image.
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		mViewPager.setAdapter(new SamplePagerAdapter());
		mViewPager.setCurrentItem(pagerPosition);
	}

	private class SamplePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imagelist.size();
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			// List entries are relative to the server, so a page URL is the server address
			// followed by the entry.
			String url = HttpManager.m_serverAddress + imagelist.get(position);
			final PhotoView photoView = new PhotoView(container.getContext());
			// The same dialog is shown each time a page is instantiated.
			CommonUtils.showProgressDialog(dialog);
			bitmapUtils.display(photoView, url, new BitmapLoadCallBack<View>() {

				@Override
				public void onLoadCompleted(View container, String uri,
						Bitmap bitmap, BitmapDisplayConfig config,
						BitmapLoadFrom from) {
					CommonUtils.exitProgressDialog(dialog);
					// The bitmap is stored in the view's tag so the long-press handler can get it
					// without loading it again.
					photoView.setTag(bitmap);
					photoView.setImageBitmap(bitmap);
				}

				@Override
				public void onLoadFailed(View container, String uri,
						Drawable drawable) {
					CommonUtils.exitProgressDialog(dialog);

				}

			});
			photoView.setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					mybitmap = (Bitmap) v.getTag();
					ShowsaveDialog();
					// Returning false leaves the long press unconsumed.
					return false;
				}
			});
			container.addView(photoView, LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			return photoView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}

	protected void ShowsaveDialog() {
		int currentpos = mViewPager.getCurrentItem();
		currenturl = "";
		// An entry that already contains the server address is used unchanged; otherwise the
		// address is put in front of it, so entry a.jpg becomes the server address followed by
		// a.jpg.
		if (imagelist.get(currentpos).contains(HttpManager.m_serverAddress)) {
			currenturl = imagelist.get(currentpos);
		} else {
			currenturl = HttpManager.m_serverAddress + imagelist.get(currentpos);
		}
		final String pathPic = PathConstants.getApppath() + File.separator;
		// The file name is the current time in milliseconds plus .jpg, so saves made in different
		// milliseconds never overwrite each other.
		final String name = System.currentTimeMillis() + ".jpg";
		String[] dialogarr = { "保存", "取消" };
		AlertDialog dialog = new AlertDialog.Builder(activityInstance)
				.setItems(dialogarr, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Item 0 saves the captured bitmap to the app directory and reports either
						// the full path or a failure in a toast; item 1 only dismisses the dialog.
						if (which == 0) {
							boolean ok = com.fenberix.woyaopao.utils.BitmapUtils.save(mybitmap, pathPic
									+ name, pathPic, name);
							if (ok) {
								CommonUtils.ShowToast(activityInstance,
										"保存成功！路径为:" + pathPic + name);
							} else {
								CommonUtils.ShowToast(activityInstance,
										"保存失败,请稍后重试");
							}
						}

						else if (which == 1) {
							dialog.dismiss();
						}
					}
				}).create();
		// Centers the dialog and lets a tap outside it cancel the dialog.
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.setCanceledOnTouchOutside(true);
		dialog.requestWindowFeature(1);
		dialog.show();
	}

}
