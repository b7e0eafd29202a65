/*
 * Shows a list of country names read from a bundled JSON asset, marks the one that matches the
 * "nation" extra, and on save either sends the choice to the server (type 0) or hands it back to
 * the caller (type 1). readLocalJson fills guojis and may set pos before the adapter is built.
 * Item clicks move the checked flag between lastpos and pos, and the save button reads pos. For
 * type 0, ModifyNation builds an edit URL from stored login values, ModifyAddrInfoRequest posts it
 * off the main thread, and initResult acts on the PF code that onPostExecute sets.
 */
package com.fenberix.woyaopao.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenberix.woyaopao.R;
import com.fenberix.woyaopao.database.SP;
import com.fenberix.woyaopao.entity.TourType;
import com.fenberix.woyaopao.http.HttpManager;
import com.fenberix.woyaopao.utils.CommonUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NationalityActivity extends BaseActivity implements View.OnClickListener {
	private TextView titlebar_title;
	private TextView titlebar_text;
	private RelativeLayout titlebar_btn_back;
	private RelativeLayout titlebar_btn_right;
	private ListView listview;
	/**
	 * Set in onCreate and used as the Context for the dialog, the toasts, the adapter's colours
	 * and SP.
	 */
	public static NationalityActivity activityInstance = null;
	private SP sp;
	private Dialog dialog;
	private static final int OK = 1001;
	private static final int FailServer = 1002;
	private static final int Fail = 1003;
	/**
	 * The adapter holds this same list, so clearing and adding here and setIschecked in the click
	 * handler show up after notifyDataSetChanged.
	 */
	private List<TourType> guojis = new ArrayList<TourType>();
	private NationAdapter nationAdapter;
	private String nation;
	/**
	 * Index of the checked row, with -1 meaning nothing is chosen yet; lastpos keeps the previous
	 * index so that its flag can be cleared.
	 */
	private int pos = -1;
	private int lastpos = -1;
	/**
	 * Outcome code that the request sets before it calls initResult; the starting 1000 matches
	 * none of OK, FailServer or Fail.
	 */
	private int PF = 1000;

	// 0 个人资料的国家
	// 1 赛事报名的国家
	private int type = 0;

	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_nationality);
		activityInstance = this;
		// Compared against each entry's "cn" value to preselect the current country.
		nation = getIntent().getStringExtra("nation");
		type = getIntent().getIntExtra("type", 0);
		sp = new SP(activityInstance);
		dialog = new Dialog(activityInstance, R.style.MyDialog);
		initView();

	}

	private void initView() {
		titlebar_btn_back = (RelativeLayout) findViewById(R.id.titlebar_btn_back);
		titlebar_btn_back.setVisibility(View.VISIBLE);
		titlebar_btn_back.setOnClickListener(this);

		titlebar_title = (TextView) findViewById(R.id.titlebar_title);
		titlebar_title.setText("选择国籍");

		titlebar_text = (TextView) findViewById(R.id.titlebar_text);
		titlebar_text.setText("保存");
		titlebar_text.setTextColor(getResources().getColor(R.color.orange));
		listview = (ListView) findViewById(R.id.listview);
		titlebar_btn_right = (RelativeLayout) findViewById(R.id.titlebar_btn_right);
		titlebar_btn_right.setOnClickListener(this);

		// Runs before the adapter is built, so the list is filled and pos holds any preselected
		// index on the first draw.
		readLocalJson(this, "guoji.js");

		nationAdapter = new NationAdapter(activityInstance, pos, guojis);
		listview.setAdapter(nationAdapter);

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Example: row 3 is preselected and row 7 is tapped, giving lastpos=3 and pos=7;
				// row 7 is checked and row 3 cleared. Tapping row 7 again leaves it checked
				// because lastpos equals position.
				lastpos = pos;
				pos = position;
				guojis.get(position).setIschecked(true);
				if (lastpos != -1 && lastpos != position) {
					guojis.get(lastpos).setIschecked(false);
				}
				nationAdapter.notifyDataSetChanged();
			}
		});
	}

	public void onClick(View v) {
		if (v.getId() == R.id.titlebar_btn_back) {
			finish();
		} else if (v.getId() == R.id.titlebar_btn_right) {
			// nothing selected yet
			if (pos == -1) {
				// Save does nothing until a row is checked; a type other than 0 or 1 also makes
				// save do nothing.
				return;
			}
			if (type == 0) {
				// 修改个人资料国籍
				ModifyNation();
			} else if (type == 1) {
				// 赛事报名国籍
				Intent intent = new Intent();
				// The caller receives the chosen display name under the "countries" key.
				intent.putExtra("countries", guojis.get(pos).getContent());
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	}

	private void ModifyNation() {
		if (!HttpManager.isNetworkAvailable(activityInstance)) {
			CommonUtils.ShowToast(activityInstance, getString(R.string.net_error));
		} else {
			// The id and the two token values come from the stored login map and are turned into
			// strings for the URL.
			String uid = sp.getLoginMessage().get("id").toString();
			String oxhidetkn = sp.getLoginMessage().get("oxhidetkn").toString();
			String accesstoken = sp.getLoginMessage().get("accesstoken").toString();
			String value = guojis.get(pos).getContent();
			try {
				// The name is encoded because it goes into a query URL; if encoding fails, the raw
				// name is sent.
				value = URLEncoder.encode(value, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			ModifyAddrInfoRequest addrInfoRequest = new ModifyAddrInfoRequest();
			String url = HttpManager.urlappEditUserinfo(uid, oxhidetkn, accesstoken, "countries", value);
			addrInfoRequest.execute(url);
		}
	}

	private class ModifyAddrInfoRequest extends AsyncTask<Object, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			CommonUtils.showProgressDialog(dialog);
		}

		private String url;

		@Override
		protected String doInBackground(Object... params) {
			url = (String) params[0];
			// Posts with a null body, because the URL already carries every parameter.
			return HttpManager.doPost(url, null);
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null) {

				// A literal "ERROR" reply is handled like a null reply: the server-timeout toast.
				if (result.toString().trim().equals("ERROR")) {

					PF = FailServer;
					initResult("", "");
				} else {

					try {
						JSONObject jo = new JSONObject(result);
						// 错误码
						int errorcode = jo.optInt("errorcode");
						// On errorcode 1, a login-expired message opens the login dialog and any
						// other message is toasted; PF is left as it was and initResult is not
						// called, so the screen stays open.
						if (errorcode == 1) {// 有错误信息
							String error = jo.optString("error");
							if (error.equals(HttpManager.err_Login)) {
								CommonUtils.showLoginTimeOutDialog(activityInstance);
							} else {
								CommonUtils.ShowToast(activityInstance, error);
							}
						} else {// 无错误信息
							int status = jo.optInt("status");
							if (status == 1) {// 正常
								PF = OK;
								String msg = jo.optString("msg");
								// getString throws if "data" is absent, and the catch below
								// swallows that, so nothing is saved and the screen stays open.
								String data = jo.getString("data");
								initResult(msg, data);
							} else {// 失败
								PF = Fail;
								String message = jo.optString("msg");
								initResult(message, "");
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			} else {
				PF = FailServer;
				initResult("", "");
			}
			// Reached on every path, including a JSON failure, so the progress dialog is always
			// dismissed.
			CommonUtils.exitProgressDialog(dialog);
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

	}

	private void initResult(String returnMessage, String returnData) {
		if (PF == FailServer) {
			CommonUtils.ShowToast(activityInstance, "服务器响应超时!");
		} else if (PF == Fail) {
			CommonUtils.ShowToast(activityInstance, returnMessage);
		} else if (PF == OK) {
			// Stores the chosen name locally under "countries" before closing; the message and
			// data passed in are not used on success.
			sp.updateInfoMessage("countries", guojis.get(pos).getContent());
			finish();
		}

	}

	private class NationAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<TourType> guojis;
		/**
		 * Kept from the constructor, but getView decides each row's look from the item's own
		 * ischecked flag.
		 */
		private int pos;

		public NationAdapter(Context context, int pos, List<TourType> guojis) {
			inflater = LayoutInflater.from(context);
			this.pos = pos;
			this.guojis = guojis;
		}

		public int getCount() {
			return guojis.size();
		}

		public Object getItem(int position) {
			return guojis.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				// A new row is inflated only when there is no view to recycle; recycled rows get
				// their holder back from the tag.
				convertView = inflater.inflate(R.layout.chooseguoji_listitem, null);
				holder = new ViewHolder();
				holder.line = convertView.findViewById(R.id.line);
				holder.tourtype_tv = (TextView) convertView.findViewById(R.id.tourtype_tv);
				holder.ischecked = (ImageView) convertView.findViewById(R.id.ischecked);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The divider is hidden on every row.
			holder.line.setVisibility(View.GONE);
			holder.tourtype_tv.setText(guojis.get(position).getContent());
			// A checked row shows the tick and orange text, and the rest use the home_ss_time
			// colour, so recycled views never keep an old state.
			if (guojis.get(position).isIschecked() == true) {
				holder.ischecked.setVisibility(View.VISIBLE);
				holder.tourtype_tv.setTextColor(activityInstance.getResources().getColor(R.color.orange));
			} else {
				holder.ischecked.setVisibility(View.GONE);
				holder.tourtype_tv.setTextColor(activityInstance.getResources().getColor(R.color.home_ss_time));
			}
			return convertView;
		}

		class ViewHolder {
			View line;
			TextView tourtype_tv;
			ImageView ischecked;
		}

	}

	private void readLocalJson(Context context, String fileName) {
		// If the asset cannot be read, this stays empty, the JSONArray constructor throws, the
		// exception is caught, and the list stays empty.
		String resultString = "";
		try {
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(
					context.getResources().getAssets().open(fileName)));
			String jsonString = "";
			while ((jsonString = bufferedReader.readLine()) != null) {
				// Lines are joined without separators, which is harmless for JSON text.
				resultString += jsonString;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			JSONArray jalist = new JSONArray(resultString);
			guojis.clear();
			for (int i = 0; i < jalist.length(); i++) {
				// 列表项
				JSONObject jolist = jalist.optJSONObject(i);
				TourType guoji = new TourType();
				guoji.setContent(jolist.optString("cn"));
				// A name equal to the nation extra sets both pos and lastpos, so saving right away
				// works, and the first tap on another row clears this one.
				if (jolist.optString("cn").equals(nation)) {
					guoji.setIschecked(true);
					lastpos = i;
					pos = i;
				} else {
					guoji.setIschecked(false);
				}
				guojis.add(guoji);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
