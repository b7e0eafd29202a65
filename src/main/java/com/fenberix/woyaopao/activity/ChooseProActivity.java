/*
 * Shows a server-fetched list of entries for the logged-in user and hands the tapped entry back to
 * the calling screen. getData checks the network and the stored login flag, then starts
 * GetListRequest. Its onPostExecute sorts the reply into a PF code and passes it to initCResult,
 * which either shows a toast or refills cModes. MYAdapter reads that same cModes list, so a refill
 * appears after notifyDataSetChanged. Entries whose isupload is 1 are drawn grey with a
 * strike-through and ignore taps.
 */
package com.fenberix.woyaopao.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenberix.woyaopao.App;
import com.fenberix.woyaopao.R;
import com.fenberix.woyaopao.database.SP;
import com.fenberix.woyaopao.entity.CMode;
import com.fenberix.woyaopao.http.HttpManager;
import com.fenberix.woyaopao.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择项目列表
 */
public class ChooseProActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Static reference set in onCreate; it serves as the Context for toasts, dialogs, SP and the
	 * adapter.
	 */
	public static ChooseProActivity activityInstance = null;

	private static final int OK = 1001;
	private static final int FailServer = 1002;
	private static final int Fail = 1003;
	/**
	 * PF starts at 1000, which matches none of OK, FailServer or Fail, so initCResult does nothing
	 * until onPostExecute assigns one of them.
	 */
	private int PF = 1000;
	// titleBar
	private RelativeLayout titlebar_btn_back;
	private TextView titlebar_title;

	private Dialog dialog;
	private SP sp;
	private ListView listview;
	private MYAdapter adapter;
	/**
	 * The adapter keeps this same list object, so the clear and add calls in initCResult reach the
	 * ListView without rebinding.
	 */
	private List<CMode> cModes = new ArrayList<CMode>();

	// title
	private RelativeLayout titlebar_btn_right;
	private TextView titlebar_text;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_choosetourtypelist);
		activityInstance = this;
		sp = new SP(activityInstance);
		// This dialog is shown as the progress indicator by GetListRequest and dismissed at the
		// end of onPostExecute.
		dialog = new Dialog(activityInstance, R.style.MyDialog);
		initView();
	}

	private void initView() {
		titlebar_btn_back = (RelativeLayout) findViewById(R.id.titlebar_btn_back);
		titlebar_btn_back.setVisibility(View.VISIBLE);
		titlebar_btn_back.setOnClickListener(this);

		titlebar_title = (TextView) findViewById(R.id.titlebar_title);
		titlebar_title.setText("选择比赛项目");

		titlebar_text = (TextView) findViewById(R.id.titlebar_text);
		titlebar_text.setText("确定");
		titlebar_text.setTextColor(getResources().getColor(R.color.orange));

		titlebar_btn_right = (RelativeLayout) findViewById(R.id.titlebar_btn_right);
		titlebar_btn_right.setOnClickListener(this);
		// The right button stays hidden, so onClick in practice only receives the back button.
		titlebar_btn_right.setVisibility(View.GONE);

		listview = (ListView) findViewById(R.id.listview);
		adapter = new MYAdapter(activityInstance, cModes);
		listview.setAdapter(adapter);

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only entries with isupload 0 can be picked; t_id goes back as "modeid" and
				// t_name as "proname", with result code -1 (Activity.RESULT_OK).
				if (cModes.get(position).getIsupload() == 0) {
					Intent intent = new Intent();
					intent.putExtra("modeid", cModes.get(position).getT_id());
					intent.putExtra("proname", cModes.get(position).getT_name());
					setResult(-1, intent);
					finish();
				}

			}
		});

		listview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		// Called last, so the adapter is already attached when the list gets filled.
		getData();

	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_btn_back:
			finish();
			break;
		default:
			break;
		}
	}

	private void getData() {
		if (!HttpManager.isNetworkAvailable(activityInstance)) {
			CommonUtils.ShowToast(activityInstance,
					getString(R.string.net_error));
			return;
		} else {
			// "isLogin" is parsed as an int; 0 shows the login dialog and sends no request.
			if (Integer.parseInt(sp.getLoginMessage().get("isLogin")
					.toString()) == 0) {
				CommonUtils.showLoginDialog(activityInstance);
				return;
			} else {
				String uid = (String) sp.getLoginMessage().get("id").toString();
				String oxhidetkn = (String) sp.getLoginMessage()
						.get("oxhidetkn").toString();

				sp.getLoginMessage().get("accesstoken").toString();
				// 开始网络请求
				GetListRequest getListRequest = new GetListRequest();
				// 拼接URL
				String url = HttpManager.ulrmyApplys(
						uid, oxhidetkn);
				// doInBackground runs off the UI thread, while onPreExecute and onPostExecute run
				// on it, so UI updates stay on the main thread.
				getListRequest.execute(url);
			}
		}
	}

	/**
	 * 解析数据
	 * 
	 * @param returnMessage
	 * @param returnData
	 */
	private void initCResult(String returnMessage, String returnData) {
		// Uses PF, which the caller must set first; only the OK branch touches the list.
		if (PF == FailServer) {
			CommonUtils.ShowToast(activityInstance, "服务器响应超时!");
			return;
		} else if (PF == Fail) {
			CommonUtils.ShowToast(activityInstance, returnMessage);
			return;
		} else if (PF == OK) {
			try {
				// Parsing happens before clear(), so a malformed array throws and leaves the
				// previous entries in place.
				JSONArray ja = new JSONArray(returnData);
				cModes.clear();
				for (int i = 0; i < ja.length(); i++) {
					JSONObject joinfo = (JSONObject) ja.optJSONObject(i);
					CMode cMode = new CMode();
					cMode.setModetype(joinfo.optInt("modetype"));
					cMode.setT_id(joinfo.optString("t_id"));
					cMode.setT_name(joinfo.optString("t_name"));
					cMode.setTime(joinfo.optString("sj"));
					cMode.setUserid(joinfo.optString("userid"));
					// The reply spells the key "isuplode"; its value fills isupload.
					cMode.setIsupload(joinfo.optInt("isuplode"));
					cModes.add(cMode);
				}
				adapter.notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 获取项目列表的异步请求
	 */
	private class GetListRequest extends AsyncTask<Object, Void, String> {

		private String url;

		@Override
		protected void onPreExecute() {
			CommonUtils.showProgressDialog(dialog);
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Object... params) {
			url = (String) params[0];
			// Posts with no parameters; a null reply or the text "ERROR" is treated below as a
			// server failure.
			return HttpManager.doPost(url, null);
		}

		@Override
		protected void onPostExecute(String result) {
			// 如果返回结果为空，则网络不正常或者服务器挂掉。
			if (result == null) {
				PF = FailServer;
				initCResult("", "");
			} else if (result.toString().trim().equals("ERROR")) {
				PF = FailServer;
				initCResult("", "");
			} else {
				try {
					JSONObject jo = new JSONObject(result);
					String status = jo.optString("status");
					int errorcode = jo.optInt("errorcode");
					// errorcode 1 is checked before status. In that branch PF is left unchanged,
					// initCResult is not called, and a login error opens the timeout dialog
					// instead of a toast.
					if (errorcode == 1) {
						String error = jo.optString("error");
						if (HttpManager.err_Login.equals(error)) {
							CommonUtils
									.showLoginTimeOutDialog(activityInstance);
						} else {
							CommonUtils.ShowToast(activityInstance, error);
						}
					} else {
						if (status.equals("1")) {
							PF = OK;
							String msg = jo.optString("msg");
							// getString throws if "data" is missing, which lands in the catch
							// below and shows the parse-error toast.
							String data = jo.getString("data");
							initCResult(msg, data);
						} else {
							PF = Fail;
							String msg = jo.optString("msg");
							initCResult(msg, "");
						}
					}
				} catch (JSONException e) {
					CommonUtils.ShowToast(activityInstance, "解析错误");
					e.printStackTrace();
				}
			}
			// Reached on every path, including after a caught JSONException, so the progress
			// dialog is always closed.
			CommonUtils.exitProgressDialog(dialog);
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}

	private class MYAdapter extends BaseAdapter {

		// 上下文
		private LayoutInflater inflater;
		private Context context;
		// 数据
		private List<CMode> list;

		/**
		 * 构造函数
		 * 
		 * @param context
		 * @param cModes
		 */
		public MYAdapter(Context context, List<CMode> cModes) {
			this.list = cModes;
			inflater = LayoutInflater.from(context);
			this.context = context;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position serves as the id; entries carry no numeric key here.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Reuses rows through a ViewHolder stored as the view's tag, so findViewById runs only
			// when a row is first inflated.
			if (convertView == null) {// 初始化convertView
				convertView = inflater.inflate(
						R.layout.choosetourtype_listitem, null);
				holder = new ViewHolder();
				holder.line = convertView.findViewById(R.id.line);
				holder.tourtype_tv = (TextView) convertView
						.findViewById(R.id.tourtype_tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.line.setVisibility(View.VISIBLE);
			holder.tourtype_tv.setText(list.get(position).getT_name());
			// Uploaded entries are drawn grey with a strike-through. Because rows are reused, the
			// else branch must reset both the colour and the flag.
			if (list.get(position).getIsupload() == 1) {
				holder.tourtype_tv.setTextColor(App.app.getResources()
						.getColor(R.color.gray));
				holder.tourtype_tv.getPaint().setFlags(
						Paint.STRIKE_THRU_TEXT_FLAG);
			} else {
				holder.tourtype_tv.setTextColor(App.app.getResources()
						.getColor(R.drawable.item_text_selector));
				// 复用的视图可能带有删除线，需清除
				holder.tourtype_tv.getPaint().setFlags(
						holder.tourtype_tv.getPaint().getFlags()
								& ~Paint.STRIKE_THRU_TEXT_FLAG);
			}

			// Applied after the flags are set, so anti-aliasing is turned on again even when
			// setFlags replaced every flag with the strike-through flag.
			holder.tourtype_tv.getPaint().setAntiAlias(true);// 抗锯齿

			return convertView;
		}

		class ViewHolder {
			View line;
			// 运动类型
			TextView tourtype_tv;
		}

	}

}
