package com.fenberix.woyaopao.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenberix.woyaopao.App;
import com.fenberix.woyaopao.MyApplication;
import com.fenberix.woyaopao.R;
import com.fenberix.woyaopao.database.DbManager;
import com.fenberix.woyaopao.database.SP;
import com.fenberix.woyaopao.database.TrackDb;
import com.fenberix.woyaopao.greendao.Track;
import com.fenberix.woyaopao.manager.TrackManager;
import com.fenberix.woyaopao.trackutils.DateUtils;
import com.fenberix.woyaopao.trackutils.StringUtils;
import com.fenberix.woyaopao.trackutils.location.GpsUtil;
import com.fenberix.woyaopao.utils.CommonUtils;
import com.fenberix.woyaopao.utils.ScreenInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Home tab for starting a run: shows today's distance, runs a three-second countdown that can be
 * paused and resumed, then opens RunActivity.
 */
public class RunFragment extends Fragment implements
		View.OnClickListener {
	private View view;
	private TextView titlebar_title, titlebar_text, run_dis_today, djs_num, unit,noti_txt;
	private RelativeLayout titlebar_btn_right;
	private ImageButton beginrun_btn, zantingdjs_btn, continue_btn;
	private int textSize = 0;
	private SP sp;
	private int count = 4;
	private Handler mHandler = new Handler();
	private RelativeLayout djs_bg;
	private GpsStatusReceiver receiver = new GpsStatusReceiver();
	private boolean ispause = false;
	/**
	 * Each start or resume replaces this. An older thread still asleep sees it is no longer
	 * current and exits, so two threads never count down together.
	 */
	private volatile CountDownRunnable countDown;// 当前的倒计时, 暂停前的那个不再继续

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sp = new SP(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_run, container, false);
		titlebar_title = (TextView) view.findViewById(R.id.titlebar_title);
		titlebar_title.setText(App.app.getResources()
				.getString(R.string.runtitle));
		titlebar_text = (TextView) view.findViewById(R.id.titlebar_text);
		titlebar_text.setText(App.app.getResources().getString(
				R.string.runbtn_right));
		titlebar_btn_right = (RelativeLayout) view
				.findViewById(R.id.titlebar_btn_right);
		titlebar_btn_right.setOnClickListener(this);
		beginrun_btn = (ImageButton) view.findViewById(R.id.beginrun_btn);
		beginrun_btn.setOnClickListener(this);
		zantingdjs_btn = (ImageButton) view.findViewById(R.id.zantingdjs_btn);
		zantingdjs_btn.setOnClickListener(this);
		continue_btn = (ImageButton) view.findViewById(R.id.continue_btn);
		continue_btn.setOnClickListener(this);
		run_dis_today = (TextView) view.findViewById(R.id.run_dis_today);
		djs_num = (TextView) view.findViewById(R.id.djs_num);
		unit = (TextView) view.findViewById(R.id.unit);
		noti_txt=(TextView) view.findViewById(R.id.noti_txt);
		djs_bg = (RelativeLayout) view.findViewById(R.id.djs_bg);
		// 适配小屏幕手机字体大小
		ScreenInfo screenInfo = new ScreenInfo(getActivity());
		// Integer division comes first. For example, a width of 720 gives 720 / 60 * 5 = 60.
		textSize = screenInfo.getWidth() / 60 * 5;
		 run_dis_today.setTextSize(textSize);
		djs_num.setTextSize(textSize);
		  if (GpsUtil.isGPSOpen()) {
		  noti_txt.setText(App.app.getResources().getString(R.string.gps_success));
		  } else {
		  noti_txt.setText(App.app.getResources().getString(R.string.gps_fail));
		  }
		// A failed init is only logged. The distance query below still runs.
		try {
			DbManager.getInstance().init();
		} catch (Exception e) {
			Log.e("", e.toString());
		}
		getTodayTrackdis();
		return view;
	}

	private void getTodayTrackdis() {
		List<Track> toadayTrack = new ArrayList<Track>();
		double dis = 0;
		// Only tracks that began today count toward the total. The sum is cut to whole units
		// before formatting.
		List<Track> alltracks = TrackDb.getInstance().queryAllDescByBeginTime();
		for (int i = 0; i < alltracks.size(); i++) {
			long time = alltracks.get(i).getBeginTime();
			if (DateUtils.isInCurrentDay(time)) {
				toadayTrack.add(alltracks.get(i));
				dis = dis + alltracks.get(i).getMovingDistance();
			}
		}
		String strDis = StringUtils.getFormatDistance2((int) dis, 2);
		run_dis_today.setText(strDis);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.titlebar_btn_right) {
			// An isLogin value of 0 means not logged in, so the login dialog is shown instead of
			// the track list.
			if (Integer.parseInt(sp.getLoginMessage().get("isLogin")
					.toString()) == 0) {
				CommonUtils.showLoginDialog(getActivity());
			} else {
				Intent intent = new Intent(getActivity(),
						MyTrackListActivity.class);
				startActivity(intent);
			}

		} else if (v.getId() == R.id.beginrun_btn) {
			if (GpsUtil.isGPSOpen()) {
				MyApplication.getInstance().speak("开始跑步");
				zantingdjs_btn.setVisibility(View.VISIBLE);
				continue_btn.setVisibility(View.GONE);
				beginrun_btn.setVisibility(View.GONE);
				run_dis_today.setVisibility(View.GONE);
				djs_num.setVisibility(View.VISIBLE);
				unit.setText(App.app.getResources().getString(
						R.string.djs_time_unit));
				noti_txt.setText(App.app.getString(R.string.noti_tv_djs));
				djs_bg.setBackgroundResource(R.anim.djs_dh_three);
				final AnimationDrawable animationDrawable = (AnimationDrawable) djs_bg
						.getBackground();
				// Started from a posted runnable so it runs after this click is handled and the
				// view holds the new background.
				djs_bg.post(new Runnable() {
					@Override
					public void run() {
						animationDrawable.start();
					}
				});
				// Set to 4 because the countdown thread decrements before showing, so the first
				// number shown is 3.
				count = 4;
				ispause = false;
				new Thread(countDown = new CountDownRunnable()).start();
			} else {
				CommonUtils.ShowToast(getActivity(), "gps未开启!");
			}
		} else if (v.getId() == R.id.zantingdjs_btn) {
			beginrun_btn.setVisibility(View.GONE);
			zantingdjs_btn.setVisibility(View.GONE);
			continue_btn.setVisibility(View.VISIBLE);
			MyApplication.getInstance().speak("暂停");
			ispause = true;
			// count is the number on screen, so the still image matches where the countdown
			// stopped. At 4 nothing has been shown yet and the background is left as is.
			switch (count) {
			case 1:
				djs_bg.setBackgroundResource(R.drawable.oneseconds);
				break;
			case 2:
				djs_bg.setBackgroundResource(R.drawable.twoseconds);
				break;
			case 3:
				djs_bg.setBackgroundResource(R.drawable.threeseconds);
				break;

			default:
				break;
			}
		} else if (v.getId() == R.id.continue_btn) {
			beginrun_btn.setVisibility(View.GONE);
			continue_btn.setVisibility(View.GONE);
			zantingdjs_btn.setVisibility(View.VISIBLE);
			ispause = false;
			MyApplication.getInstance().speak("继续");
			// Plays only the animation for the seconds still left. The new runnable continues from
			// the current count.
			switch (count) {
			case 1:
				djs_bg.setBackgroundResource(R.anim.djs_dh_one);
				final AnimationDrawable animationDrawable1 = (AnimationDrawable) djs_bg
						.getBackground();
				djs_bg.post(new Runnable() {
					@Override
					public void run() {
						animationDrawable1.start();
					}
				});
				break;
			case 2:
				djs_bg.setBackgroundResource(R.anim.djs_dh_two);
				final AnimationDrawable animationDrawable2 = (AnimationDrawable) djs_bg
						.getBackground();
				djs_bg.post(new Runnable() {
					@Override
					public void run() {
						animationDrawable2.start();
					}
				});
				break;
			case 3:
				djs_bg.setBackgroundResource(R.anim.djs_dh_three);
				final AnimationDrawable animationDrawable3 = (AnimationDrawable) djs_bg
						.getBackground();
				djs_bg.post(new Runnable() {
					@Override
					public void run() {
						animationDrawable3.start();
					}
				});
				break;

			default:
				break;
			}
			new Thread(countDown = new CountDownRunnable()).start();

		}
	}

	class CountDownRunnable implements Runnable {
		@Override
		public void run() {
			// Starting from 4 this shows 3, 2, 1, sleeping one second after each, so RunActivity
			// opens about three seconds after the start click.
			while (count > 1 && ispause == false && countDown == this) {
				count = count - 1;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						djs_num.setText(new StringBuilder(String.valueOf(count))
								.toString());
					}
				});
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			if (ispause == false && countDown == this) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// Checked again on the main thread because onPause may clear countDown, or
						// the fragment may detach, between posting and running.
						if (countDown != CountDownRunnable.this || getActivity() == null) {
							return;
						}
						TrackDb.getInstance().loadAllTrackToMemory();
						Track track = TrackManager.getInstance().getCurTrack();
						// A new track is started only when none is in progress, so an existing
						// current track is continued rather than replaced.
						if (track == null) {
							TrackManager.getInstance().startTrack("", "",
									getActivity());
						}
						Intent intent = new Intent(getActivity(),
								RunActivity.class);
						startActivity(intent);
					}
				});
				// Reset here so the next start counts from 4 even if this fragment stays visible.
				count = 4;
				ispause = false;// 复原
			}
		}
	}

	private void resetView() {
		zantingdjs_btn.setVisibility(View.GONE);
		continue_btn.setVisibility(View.GONE);
		beginrun_btn.setVisibility(View.VISIBLE);
		run_dis_today.setVisibility(View.VISIBLE);
		djs_num.setVisibility(View.GONE);
		unit.setText(App.app.getResources().getString(R.string.dis_unit));
		onGpsStatusChanged(GpsUtil.isGPSOpen());
		djs_bg.setBackgroundResource(R.drawable.djs_bg1);
	}

	@Override
	public void onResume() {
		super.onResume();
		resetView();
		getTodayTrackdis();
		getActivity().registerReceiver(receiver,
				new IntentFilter("android.location.PROVIDERS_CHANGED"));
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops any running countdown at its next check and blocks a launch that has been posted
		// but not yet run.
		countDown = null;
		// Must stay paired with the registration in onResume. Unregistering a receiver that is not
		// registered throws.
		getActivity().unregisterReceiver(receiver);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Refreshes the distance when the fragment is shown again, since onResume does not run on
		// hide or show.
		if (hidden == false) {
			try {
				getTodayTrackdis();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void onGpsStatusChanged(boolean isEnabled) {
		if (GpsUtil.isGPSOpen()) {
			noti_txt.setText(App.app.getResources().getString(R.string.gps_success));
		} else {
			noti_txt.setText(App.app.getResources().getString(R.string.gps_fail));
		}
	}

	private class GpsStatusReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			LocationManager lm = (LocationManager) context
					.getSystemService(Context.LOCATION_SERVICE);
			boolean isEnabled = lm
					.isProviderEnabled(LocationManager.GPS_PROVIDER);
			onGpsStatusChanged(isEnabled);
		}
	}
}
