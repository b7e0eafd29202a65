/*
 * Builds the home screen: a pull-to-refresh list of tours whose header holds shortcut tiles, a
 * sliding banner, a grid of activities and two shop items. Loading runs `HttpManager.doPost` on a
 * worker thread and posts an OK, FailServer or Fail message to `handler`. The handler runs on the
 * thread that built the fragment, parses the JSON into four lists shared with the adapters and
 * rebinds the views. `NetRequest_Doing` is set by the worker and cleared by the handler, and
 * `onRefresh` checks it so requests don't overlap. `onCreateView` must assign every view field
 * before `getList` runs, because the handler writes to them.
 */
package com.fenberix.woyaopao.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.fenberix.woyaopao.App;
import com.fenberix.woyaopao.R;
import com.fenberix.woyaopao.adapter.HomeListAdapter;
import com.fenberix.woyaopao.entity.Active;
import com.fenberix.woyaopao.entity.Banner;
import com.fenberix.woyaopao.entity.HomeGoods;
import com.fenberix.woyaopao.entity.Tour;
import com.fenberix.woyaopao.http.HttpManager;
import com.fenberix.woyaopao.utils.CommonUtils;
import com.fenberix.woyaopao.view.XListView;
import com.fenberix.woyaopao.view.ab.AbOnItemClickListener;
import com.fenberix.woyaopao.view.ab.AbSlidingPlayView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment implements View.OnClickListener, XListView.IXListViewListener {

	/**
	 * Parent passed to `onCreateView`, kept as the layout-params parent when banner pages are
	 * inflated later in `initViewPager`.
	 */
	private ViewGroup container;
	private View view;
	private LinearLayout tournament;// 赛事管理
	private LinearLayout activitysignup;// 报名活动
	private LinearLayout wanttosay;// 我想说
	private LinearLayout createactive;//创建活动
	private ImageView reget;//重新获取数据
	private XListView listview;
	private LinearLayout homehead;
	private HomeListAdapter homeListAdapter;
	private GridView gridview;
	private HomeGridViewAdapter homeGridViewAdapter;
	private BitmapUtils bitmapUtils;
	private TextView shop_tv1, shop_tv2;
	private ImageView shopimg1, shopimg2;
	private LinearLayout shopcontentleft, shopcontentright;
	private AbSlidingPlayView viewPager;
	/**
	 * Banner pages handed to the slider, rebuilt from `homeBanners` on each successful load.
	 */
	private ArrayList<View> allListView;
	/**
	 * Used only to delay `onRefresh` work; network results go to the separate `handler` field
	 * below.
	 */
	private Handler mHandler;
	private RelativeLayout header_layout;
	private TextView titlebar_title;
	private LinearLayout nodata;
	/**
	 * Message codes in `msg.what`, passed from the loading thread to `handler`.
	 */
	private final int OK = 1001;
	private final int FailServer = 1002;
	private final int Fail = 1003;
	private int PF = 1000;
	/**
	 * All four lists are cleared and refilled in place, so the adapters given them by reference
	 * keep seeing current data after `notifyDataSetChanged`.
	 */
	private List<HomeGoods> homeGoods = new ArrayList<HomeGoods>();
	private List<Active> homeActives = new ArrayList<Active>();
	private List<Tour> homeTours = new ArrayList<Tour>();
	private List<Banner> homeBanners = new ArrayList<Banner>();
	
	/**
	 * While true, a pull-to-refresh does not start another request; each handler branch resets it.
	 */
	private boolean NetRequest_Doing = false;// 是否正在网络请求
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bitmapUtils = new BitmapUtils(getActivity());
		// `onCreate` runs on the main thread, so delayed runnables posted here run there too.
		mHandler = new Handler();
		NetRequest_Doing = false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// `attachToRoot` is false because the fragment's container attaches the returned view
		// itself.
		view = inflater.inflate(R.layout.fragment_home, container, false);
		header_layout = (RelativeLayout) view.findViewById(R.id.header_layout);
		titlebar_title = (TextView) view.findViewById(R.id.titlebar_title);
		titlebar_title.setText(App.app.getResources().getString(R.string.home));
		nodata=(LinearLayout) view.findViewById(R.id.nodata);
		nodata.setVisibility(View.GONE);
		reget=(ImageView) view.findViewById(R.id.reget);
		reget.setOnClickListener(this);
		
		LayoutInflater mInflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Header inflated without a parent; it becomes a list header below, so its tiles and
		// slider scroll with the tours.
		View header = mInflater.inflate(R.layout.home_headview, null);
		listview = (XListView) view.findViewById(R.id.listview);
		homehead = (LinearLayout) header.findViewById(R.id.homehead);
		tournament = (LinearLayout) header.findViewById(R.id.tournament);
		tournament.setOnClickListener(this);

		activitysignup = (LinearLayout) header
				.findViewById(R.id.activitysignup);
		activitysignup.setOnClickListener(this);

		wanttosay = (LinearLayout) header.findViewById(R.id.wanttosay);
		wanttosay.setOnClickListener(this);

		createactive = (LinearLayout) header.findViewById(R.id.createactive);
		createactive.setOnClickListener(this);

		gridview = (GridView) header.findViewById(R.id.gridview);
		homeGridViewAdapter = new HomeGridViewAdapter(getActivity(),
				homeActives);
		gridview.setAdapter(homeGridViewAdapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(),
						ActiveInfoActivity.class);
				// The grid has no header rows, so position indexes `homeActives` directly.
				intent.putExtra("modeid", homeActives.get(position)
						.getActivityinfoid());
				startActivity(intent);
			}
		});
		viewPager = (AbSlidingPlayView) header
				.findViewById(R.id.viewPager_menu);
		viewPager.setPlayType(0);
		// 设置播放间隔时间
		viewPager.setSleepTime(8000);

		// listview
		this.container = container;
		homeListAdapter = new HomeListAdapter(getActivity(), homeTours);
		// The header is added before `setAdapter`; older Android versions reject `addHeaderView`
		// after an adapter is set.
		listview.addHeaderView(header);
		listview.setAdapter(homeListAdapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions 0 and 1 are treated as non-tour rows, one being the header added
				// above, so tours start at 2. For example, position 4 opens `homeTours.get(2)`.
				if (position > 1) {
					Intent intent = new Intent(getActivity(),
							TournamentInfoActivity.class);
					intent.putExtra("modeid", homeTours.get(position - 2)
							.getMatchinfoid());
					startActivity(intent);
				}
			}
		});
		// 关闭上拉
		listview.setPullLoadEnable(false);
		// 广告组件初始化
		shop_tv1 = (TextView) header.findViewById(R.id.shop_tv1);
		shop_tv2 = (TextView) header.findViewById(R.id.shop_tv2);
		shopimg1 = (ImageView) header.findViewById(R.id.shopimg1);
		shopimg2 = (ImageView) header.findViewById(R.id.shopimg2);
		shopcontentleft = (LinearLayout) header
				.findViewById(R.id.shopcontentleft);
		shopcontentright = (LinearLayout) header
				.findViewById(R.id.shopcontentright);

		// Pulling down now calls `onRefresh`.
		listview.setXListViewListener(this);

		// The first load starts here, once every view field the handler touches has been assigned.
		getList();
		return view;
	}

	// 获取首页数据列表
	private void getList() {
		// Offline: show a toast, hide `header_layout` and stop the refresh indicator without
		// starting a thread or touching `NetRequest_Doing`.
		if (!HttpManager.isNetworkAvailable(getActivity())) {
			CommonUtils.ShowToast(getActivity(),
					getString(R.string.net_error));
			header_layout.setVisibility(View.GONE);
			onLoad();
		} else {
			new Thread() {
				@Override
				public void run() {
					NetRequest_Doing = true;
					String url = HttpManager.ulrGetHomedata();
					System.out.println(url);
					// No request parameters; a null result means no usable response and is
					// reported as FailServer.
					String result = HttpManager.doPost(url, null);
					if (result == null) {
						Message msg = new Message();
						msg.what = FailServer;
						handler.sendMessage(msg);
					} else {
						try {
							JSONObject jo = new JSONObject(result);
							// Status "1" means success. The `data` value goes to the handler as a
							// raw string, so the detailed parsing happens on the handler's thread.
							// `getString` throws if `data` is absent, which ends in the catch
							// below.
							if (jo.optString("status").equals("1")) {
								String msgsuccess = jo.optString("msg");
								String data = jo.getString("data");
								Message msg = new Message();
								msg.what = OK;
								msg.obj = data;
								handler.sendMessage(msg);
							} else {
								String message = jo.optString("msg");
								Message msg = new Message();
								msg.what = Fail;
								msg.obj = message;
								handler.sendMessage(msg);
							}
						} catch (JSONException e) {
							// `obtainMessage` takes a pooled Message already targeted at
							// `handler`; `sendToTarget` queues it.
							handler.obtainMessage(Fail, "解析错误").sendToTarget();
							e.printStackTrace();
						}
					}
				}
			}.start();
		}
	}

	/**
	 * Makes one slider page per banner, with a type icon, title, time and image, and maps a tap on
	 * a page to the screen for its `modetype`.
	 */
	private void initViewPager(ViewGroup container) {
		if (allListView != null) {
			// Drops the previous load's pages before rebuilding.
			allListView.clear();// 清除缓存的数据
			allListView = null;
		}
		allListView = new ArrayList<View>();
		for (int i = 0; i < homeBanners.size(); i++) {
			View view = LayoutInflater.from(getActivity()).inflate(
					R.layout.pic_item, container, false);
			ImageView imageView = (ImageView) view
					.findViewById(R.id.pic_item);
			ImageView modetypeimg=(ImageView) view.findViewById(R.id.modetypeimg);
			TextView bannertitle=(TextView) view.findViewById(R.id.bannertitle);
			TextView banner_t_and_a=(TextView) view.findViewById(R.id.banner_t_and_a);
			// Modetype 1 gets the tournament icon, 2 the activity icon, and any other value the
			// news icon. A missing modetype parses as 0, so it shows the news icon, yet the click
			// handler below opens nothing for it.
			if(homeBanners.get(i).getModetype()==1){
				modetypeimg.setImageDrawable(getResources().getDrawable(R.drawable.bannersaishiicon));
			}else if(homeBanners.get(i).getModetype()==2){
				modetypeimg.setImageDrawable(getResources().getDrawable(R.drawable.banneractiveicon));
			}else{
				modetypeimg.setImageDrawable(getResources().getDrawable(R.drawable.bannernewsicon));
			}
			bannertitle.setText(homeBanners.get(i).getModetitle());
			banner_t_and_a.setText("时间："+homeBanners.get(i).getModetime());
			// The defaults are set again before each `display`. RGB_565 stores 2 bytes per pixel
			// instead of ARGB_8888's 4.
			bitmapUtils.configDefaultLoadingImage(R.drawable.error_defalt);
			bitmapUtils.configDefaultLoadFailedImage(R.drawable.error_defalt);
			bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
			// Image URL is the server address joined directly to the banner's `filepath`.
			bitmapUtils.display(imageView, HttpManager.m_serverAddress
					+ homeBanners.get(i).getFilepath());
			allListView.add(view);
		}
		viewPager.addViews(allListView);
		viewPager.setOnItemClickListener(new AbOnItemClickListener() {
			@Override
			public void onClick(int position) {
				if(homeBanners.get(position).getModetype()==1){
					Intent intent = new Intent(getActivity(),
							TournamentInfoActivity.class);
					intent.putExtra("modeid",  homeBanners.get(position).getModeid());
					startActivity(intent);
				}else if(homeBanners.get(position).getModetype()==2){
					Intent intent = new Intent(getActivity(),
							ActiveInfoActivity.class);
					intent.putExtra("modeid",  homeBanners.get(position).getModeid());
					startActivity(intent);
				}else if(homeBanners.get(position).getModetype()==3){
					Intent intent = new Intent(getActivity(),
							NewsinfoActivity.class);
					// The news screen receives the id under "newsinfoid", while the other two
					// screens get "modeid".
					intent.putExtra("newsinfoid", homeBanners.get(position).getModeid());
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * `Handler()` binds to the looper of the thread that constructs the fragment, so messages from
	 * the loading thread are handled there and may touch views.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case OK:// 请求成功
				// For OK, `obj` holds the `data` JSON string taken from the response.
				String returnData = msg.obj.toString();// 获得的data数据
				NetRequest_Doing = false;
				header_layout.setVisibility(View.GONE);
				homehead.setVisibility(View.VISIBLE);
				try {
					JSONObject jo = new JSONObject(returnData);
					String newMatchs = jo.optString("newMatchs");
					String goodslist = jo.optString("goodslist");
					String groomActivity = jo.optString("groomActivity");
					String groomMatch = jo.optString("groomMatch");
					// 填充banner
					JSONArray jonewMatchs = new JSONArray(newMatchs);
					homeBanners.clear();
					for (int i = 0; i < jonewMatchs.length(); i++) {
						JSONObject jobanner = jonewMatchs.optJSONObject(i);
						Banner banner = new Banner();
						banner.setFilepath(jobanner.optString("filepath"));
						banner.setModeid(jobanner.optString("id"));
						// `optInt` returns 0 when the key is missing or not a number.
						banner.setModetype(jobanner.optInt("modetype"));
						banner.setModetitle(jobanner.optString("title"));
						banner.setModetime(jobanner.optString("tempdate"));
						homeBanners.add(banner);
					}
					homeGoods.clear();
					// 填充homeGoodslist
					JSONArray jogoodslist = new JSONArray(goodslist);
					for (int i = 0; i < jogoodslist.length(); i++) {
						JSONObject jogood = jogoodslist.optJSONObject(i);
						HomeGoods goods = new HomeGoods();
						goods.setGoodstitle(jogood.optString("goodstitle"));
						goods.setGoodsurlwap(jogood.optString("goodsurlwap"));
						goods.setS_url(jogood.optString("s_url"));
						homeGoods.add(goods);
					}

					homeActives.clear();
					// 填充homeActivelist
					JSONArray jogroomActivity = new JSONArray(groomActivity);
					for (int i = 0; i < jogroomActivity.length(); i++) {
						JSONObject joactive = jogroomActivity.optJSONObject(i);
						Active active = new Active();
						active.setActivityinfoid(joactive
								.optString("activityinfoid"));
						active.setActivitytitle(joactive
								.optString("activitytitle"));
						active.setFile_path(joactive.optString("file_path"));
						homeActives.add(active);
					}

					homeTours.clear();
					// 填充homeTourslist
					JSONArray jogroomMatch = new JSONArray(groomMatch);
					for (int i = 0; i < jogroomMatch.length(); i++) {
						JSONObject jotour = jogroomMatch.optJSONObject(i);
						Tour tour = new Tour();
						tour.setMatchname(jotour.optString("matchname"));
						tour.setMatchinfoid(jotour.optString("matchinfoid"));
						tour.setMatchstarttime(jotour
								.optString("matchstarttime"));
						tour.setApplystarttime(jotour
								.optString("applystarttime"));
						tour.setApplyendtime(jotour.optString("applyendtime"));
						tour.setFile_path(jotour.optString("file_path"));
						// Total capacity comes from `numtol` and the signed-up count from
						// `neralynum`; both default to 0.
						tour.setAllnum(jotour.optInt("numtol"));
						tour.setSignupnums(jotour.optInt("neralynum"));
						homeTours.add(tour);
					}
					// 展示数据到商品上
					if (homeGoods.size() >= 2) {
						bitmapUtils.configDefaultLoadingImage(R.drawable.error_defalt);
						bitmapUtils.configDefaultLoadFailedImage(R.drawable.error_defalt);
						bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
						// Shop image URL is `shop_http` joined directly to the item's `s_url`.
						bitmapUtils.display(shopimg1, HttpManager.shop_http + homeGoods.get(0).getS_url());
						bitmapUtils.display(shopimg2, HttpManager.shop_http + homeGoods.get(1).getS_url());
						shop_tv1.setText(homeGoods.get(0).getGoodstitle());
						shop_tv2.setText(homeGoods.get(1).getGoodstitle());
						shopcontentleft
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent intent = new Intent(
												getActivity(),
												ShopActivity.class);
										intent.putExtra("url", homeGoods.get(0)
												.getGoodsurlwap());
										startActivity(intent);
									}
								});
						shopcontentright
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent intent = new Intent(
												getActivity(),
												ShopActivity.class);
										intent.putExtra("url", homeGoods.get(1)
												.getGoodsurlwap());
										startActivity(intent);
									}
								});
						// The images get the same click target as their enclosing halves, so a tap
						// lands on the shop page either way.
						shopimg1.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(getActivity(),
										ShopActivity.class);
								intent.putExtra("url", homeGoods.get(0)
										.getGoodsurlwap());
								startActivity(intent);
							}
						});
						shopimg2.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(getActivity(),
										ShopActivity.class);
								intent.putExtra("url", homeGoods.get(1)
										.getGoodsurlwap());
								startActivity(intent);
							}
						});
					} else {
						shopcontentleft.setVisibility(View.GONE);
						shopcontentright.setVisibility(View.GONE);
					}
					// Runs only after `homeBanners` is refilled, so the pages match the new data.
					initViewPager(container);
					homeGridViewAdapter.notifyDataSetChanged();
					homeListAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Outside the try, so the refresh indicator stops even when parsing failed.
				onLoad();
				break;
			case FailServer:// 请求失败(服务器)
				NetRequest_Doing = false;
				header_layout.setVisibility(View.GONE);
				// The toast text reads roughly "server response timed out".
				CommonUtils.ShowToast(getActivity(), "服务器响应超时!");
				onLoad();
				break;
			case Fail:// 请求失败(逻辑)
				NetRequest_Doing = false;
				header_layout.setVisibility(View.GONE);
				// For Fail, `obj` is the server's `msg` text or the local parse-error text.
				String returnMessage = msg.obj.toString();
				CommonUtils.ShowToast(getActivity(), returnMessage);
				onLoad();
				break;
			default:
				NetRequest_Doing = false;
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		// Dispatches on view id for the header tiles and the `reget` image registered in
		// `onCreateView`.
		if (v.getId() == R.id.tournament) {
			// 进入赛事列表界面
			Intent intent = new Intent(getActivity(), TournamentListActivity.class);
			startActivity(intent);
		} else if (v.getId() == R.id.activitysignup) {
			// 进入活动列表界面
			Intent intent = new Intent(getActivity(), ActiveListActivity.class);
			startActivity(intent);
		} else if (v.getId() == R.id.wanttosay) {
			// 进入我想说列表界面
			Intent intent = new Intent(getActivity(), WantToSayListActivity.class);
			startActivity(intent);
		} else if(v.getId() == R.id.reget){
			
		}else if(v.getId() == R.id.createactive){
			//创建活动
			Intent intent=new Intent(getActivity(), CreateActiveActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public void onRefresh() {
		// After 100 ms, hides `header_layout` and loads only if no request is running. A refresh
		// dropped this way still has its indicator stopped by the running request's handler
		// branch.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				header_layout.setVisibility(View.GONE);
				if (!NetRequest_Doing) {
					getList();
				}
			}
		}, 100);
	}

	/**
	 * Pull-up loading is switched off in `onCreateView`.
	 */
	@Override
	public void onLoadMore() {
	}

	// 停止刷新
	private void onLoad() {
		// Ends both the refresh and load-more states and labels the last refresh time "刚刚" ("just
		// now").
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime("刚刚");
	}
}
