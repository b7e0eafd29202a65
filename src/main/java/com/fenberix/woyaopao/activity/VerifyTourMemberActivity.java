/*
 * Shows one applicant's sign-up details for review and lets the reviewer pass, reject or open a
 * follow-up screen. onCreate reads the ids from the launching Intent and initView binds the views,
 * then getInfoData starts GetInfoRequest. Its result flows through initResult, which turns the
 * response into ActiveSignUpDynamic rows in the list that InfoListAdapter draws. The two review
 * buttons call Verify, which starts VefifyRequest, whose result goes to initVResult. Both
 * background tasks write the shared PF code before calling their handler, and they share one
 * progress dialog.
 */
package com.fenberix.woyaopao.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.fenberix.woyaopao.R;
import com.fenberix.woyaopao.database.SP;
import com.fenberix.woyaopao.entity.ActiveSignUpDynamic;
import com.fenberix.woyaopao.http.HttpManager;
import com.fenberix.woyaopao.utils.CommonUtils;
import com.fenberix.woyaopao.utils.Util;
import com.fenberix.woyaopao.view.photoview.ViewPagerActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VerifyTourMemberActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Set to the running instance in onCreate and used as the Context for toasts, dialogs, SP and
	 * BitmapUtils.
	 */
	public static VerifyTourMemberActivity activityInstance = null;
	private RelativeLayout titlebar_btn_back;
	private TextView titlebar_title,verify_notg_btn,verify_tg_btn,verify_back_btn;
	private ListView listview;
	private InfoListAdapter adapter;
	/**
	 * OK, FailServer and Fail are the only PF values the result handlers act on; the initial 1000
	 * matches none of them.
	 */
	private static final int OK = 1001;
	private static final int FailServer = 1002;
	private static final int Fail = 1003;
	private int PF = 1000;
	private Dialog dialog;
	private String matchapplyid,applypeopleid,modeid;
	private SP sp;
	private BitmapUtils bitmapUtils;
	/**
	 * The same list object is handed to InfoListAdapter, so rows added in initResult show up after
	 * notifyDataSetChanged without rebinding the adapter.
	 */
	private List<ActiveSignUpDynamic> activeSignUpDynamics = new ArrayList<ActiveSignUpDynamic>();
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		activityInstance = this;
		// The ids come from Intent extras with no null check; modeid and matchapplyid go into the
		// detail URL, and matchapplyid also goes into the audit URL and the RefuseMemberActivity
		// Intent.
		matchapplyid = getIntent().getStringExtra("matchapplyid");
		modeid = getIntent().getStringExtra("modeid");
		applypeopleid = getIntent().getStringExtra("memberid");
		sp = new SP(activityInstance);
		// One dialog is shared by GetInfoRequest and VefifyRequest, which show it in onPreExecute
		// and dismiss it in onPostExecute.
		dialog = new Dialog(activityInstance, R.style.MyDialog);
		bitmapUtils = new BitmapUtils(activityInstance);
		setContentView(R.layout.tour_verifymemberactivity);
		initView();
	}
	private void initView() {
		titlebar_btn_back = (RelativeLayout) findViewById(R.id.titlebar_btn_back);
		titlebar_btn_back.setOnClickListener(this);
		// 0 is View.VISIBLE.
		titlebar_btn_back.setVisibility(0);
		titlebar_title = (TextView) findViewById(R.id.titlebar_title);
		titlebar_title.setText("审核成员信息");
		verify_notg_btn = (TextView) findViewById(R.id.verify_notg_btn);
		verify_notg_btn.setOnClickListener(this);
		verify_tg_btn = (TextView) findViewById(R.id.verify_tg_btn);
		verify_tg_btn.setOnClickListener(this);
		verify_back_btn = (TextView) findViewById(R.id.verify_back_btn);
		verify_back_btn.setOnClickListener(this);
		listview = (ListView)findViewById(R.id.listview);
		// The adapter is bound to the still-empty list before getInfoData runs, so the list starts
		// empty and fills when the request returns.
		adapter = new InfoListAdapter(activityInstance, activeSignUpDynamics);
		listview.setAdapter(adapter);
		getInfoData();
	}
	private void getInfoData(){
		if (!HttpManager.isNetworkAvailable(activityInstance)) {
			CommonUtils.ShowToast(activityInstance,
					getString(R.string.net_error));
		} else {
			// isLogin is stored as text and parsed here; a value that is not an integer throws
			// NumberFormatException.
			if (Integer.parseInt(sp.getLoginMessage().get("isLogin").toString()) == 0) {
				CommonUtils.showLoginDialog(activityInstance);
			} else {
				// All three credentials are read from the stored login data; the audit call in
				// Verify uses only uid and oxhidetkn.
				String oxhidetkn = sp.getLoginMessage().get("oxhidetkn").toString();
				String uid = sp.getLoginMessage().get("id").toString();
				String accesstoken = sp.getLoginMessage().get("accesstoken").toString();
				GetInfoRequest getlistRequest = new GetInfoRequest();
				String url = HttpManager.urlmyMatchAppAuditDetail(uid,oxhidetkn,accesstoken,modeid,matchapplyid);
				getlistRequest.execute(url);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.titlebar_btn_back) {
			finish();
		} else if (v.getId() == R.id.verify_notg_btn) {
			// verify_notg_btn sends flag 2 and verify_tg_btn sends flag 1; the flag goes into the
			// audit URL unchanged.
			Verify(2);
		} else if (v.getId() == R.id.verify_tg_btn) {
			Verify(1);
		} else if (v.getId() == R.id.verify_back_btn) {
			Intent intent = new Intent(activityInstance,RefuseMemberActivity.class);
			intent.putExtra("matchapplyid", matchapplyid);
			startActivity(intent);
		}
	}
	
	/**
	 * Runs the same network and login checks as getInfoData, then posts the audit URL, which
	 * passes an empty string as its last argument.
	 */
	private void Verify(int flag){
		if (!HttpManager.isNetworkAvailable(activityInstance)) {
			CommonUtils.ShowToast(activityInstance,
					getString(R.string.net_error));
		} else {
			if (Integer.parseInt(sp.getLoginMessage().get("isLogin").toString()) == 0) {
				CommonUtils.showLoginDialog(activityInstance);
			} else {
				String oxhidetkn = sp.getLoginMessage().get("oxhidetkn").toString();
				String uid = sp.getLoginMessage().get("id").toString();
				VefifyRequest request = new VefifyRequest();
				String url = HttpManager.urlmyMatchAppAuditMember(uid,oxhidetkn,matchapplyid,flag,"");
				request.execute(url);
			}
		}
	}
	
	/**
	 * Reads PF, which the calling task has just set: FailServer shows a timeout toast, Fail shows
	 * the server message, and OK parses returnData. Rows are appended, never cleared, and the
	 * shown code calls getInfoData once, from initView.
	 */
	private void initResult(String returnMessage, String returnData) {
		if (PF == FailServer) {
			CommonUtils.ShowToast(activityInstance, "服务器响应超时!");
		} else if (PF == Fail) {
			CommonUtils.ShowToast(activityInstance, returnMessage);
		} else if (PF == OK) {

			try {
				JSONObject jo = new JSONObject(returnData);
				// matchapply and flist are read as strings and parsed again below; if matchapply
				// is missing, optString gives "", and new JSONObject("") throws, which jumps to
				// the parse-error toast.
				String	matchapply = jo.optString("matchapply");
				String dtbd = jo.optString("flist");
				JSONObject jomatchapply = new JSONObject(matchapply);
				String uname =jomatchapply.optString("username");
				String englishname = jomatchapply.optString("englishname");
				String tel =jomatchapply.optString("telephone");
				String countries = jomatchapply.optString("countries");
				// optInt returns 0 when the key is missing, so a missing sex shows as 女, and so
				// does a missing cardtype give 身份证.
				int sex =jomatchapply.optInt("sex");
				String birthday = jomatchapply.optString("birthday");
				String idcard =jomatchapply.optString("idcard");
				String bloodtype = jomatchapply.optString("bloodtype");
				String province =jomatchapply.optString("province");
				String city = jomatchapply.optString("city");
				String area =jomatchapply.optString("area");
				String address = jomatchapply.optString("address");
				String email =jomatchapply.optString("email");
				String postcode = jomatchapply.optString("postcode");
				String contactperson =jomatchapply.optString("contactperson");
				String contactpersontel = jomatchapply.optString("contactpersontel");
				int cardtype =jomatchapply.optInt("cardtype");
				
				ActiveSignUpDynamic activeSignUpDynamicuname = new ActiveSignUpDynamic();
				activeSignUpDynamicuname.setFieldname("姓名");
				activeSignUpDynamicuname.setContent(uname);
				activeSignUpDynamics.add(activeSignUpDynamicuname);
				ActiveSignUpDynamic activeSignUpDynamicenname = new ActiveSignUpDynamic();
				activeSignUpDynamicenname.setFieldname("英文名");
				activeSignUpDynamicenname.setContent(englishname);
				activeSignUpDynamics.add(activeSignUpDynamicenname);
				ActiveSignUpDynamic activeSignUpDynamictel = new ActiveSignUpDynamic();
				activeSignUpDynamictel.setFieldname("手机");
				activeSignUpDynamictel.setContent(tel);
				activeSignUpDynamics.add(activeSignUpDynamictel);
				ActiveSignUpDynamic activeSignUpDynamiccountries = new ActiveSignUpDynamic();
				activeSignUpDynamiccountries.setFieldname("国籍");
				activeSignUpDynamiccountries.setContent(countries);
				activeSignUpDynamics.add(activeSignUpDynamiccountries);
				ActiveSignUpDynamic activeSignUpDynamicsex = new ActiveSignUpDynamic();
				activeSignUpDynamicsex.setFieldname("性别");
				// Only 0 maps to 女; any other value, such as 1 or 2, shows 男.
				if (sex == 0) {
					activeSignUpDynamicsex.setContent("女");
				}else {
					activeSignUpDynamicsex.setContent("男");
				}
				activeSignUpDynamics.add(activeSignUpDynamicsex);
				ActiveSignUpDynamic activeSignUpDynamicbirthday = new ActiveSignUpDynamic();
				activeSignUpDynamicbirthday.setFieldname("生日");
				activeSignUpDynamicbirthday.setContent(birthday);
				activeSignUpDynamics.add(activeSignUpDynamicbirthday);
				ActiveSignUpDynamic activeSignUpDynamicidcard = new ActiveSignUpDynamic();
				// Codes 0 to 5 each pick a document-type label, for example cardtype 3 gives 台胞证.
				// Any other value, such as 7, sets no field name, while the idcard content is
				// still added.
				if (cardtype == 0) {
					activeSignUpDynamicidcard.setFieldname("身份证");
				}else if (cardtype == 1) {
					activeSignUpDynamicidcard.setFieldname("军官证");
				}else if (cardtype == 2) {
					activeSignUpDynamicidcard.setFieldname("港澳通行证");
				}else if (cardtype == 3) {
					activeSignUpDynamicidcard.setFieldname("台胞证");
				}else if (cardtype == 4) {
					activeSignUpDynamicidcard.setFieldname("护照");
				}else if (cardtype == 5) {
					activeSignUpDynamicidcard.setFieldname("其他证件");
				}
				activeSignUpDynamicidcard.setContent(idcard);
				activeSignUpDynamics.add(activeSignUpDynamicidcard);
				ActiveSignUpDynamic activeSignUpDynamicbloodtype = new ActiveSignUpDynamic();
				activeSignUpDynamicbloodtype.setFieldname("血型");
				activeSignUpDynamicbloodtype.setContent(bloodtype);
				activeSignUpDynamics.add(activeSignUpDynamicbloodtype);
				ActiveSignUpDynamic activeSignUpDynamicszd = new ActiveSignUpDynamic();
				activeSignUpDynamicszd.setFieldname("所在地");
				// The three parts are joined with single spaces, so missing parts leave stray
				// spaces, for example "省  " when city and area are empty.
				activeSignUpDynamicszd.setContent(province + " " + city + " " + area);
				activeSignUpDynamics.add(activeSignUpDynamicszd);
				ActiveSignUpDynamic activeSignUpDynamicaddress = new ActiveSignUpDynamic();
				activeSignUpDynamicaddress.setFieldname("详细地址");
				activeSignUpDynamicaddress.setContent(address);
				activeSignUpDynamics.add(activeSignUpDynamicaddress);
				ActiveSignUpDynamic activeSignUpDynamicemail = new ActiveSignUpDynamic();
				activeSignUpDynamicemail.setFieldname("邮箱");
				activeSignUpDynamicemail.setContent(email);
				activeSignUpDynamics.add(activeSignUpDynamicemail);
				ActiveSignUpDynamic activeSignUpDynamicpostcode = new ActiveSignUpDynamic();
				activeSignUpDynamicpostcode.setFieldname("邮编");
				activeSignUpDynamicpostcode.setContent(postcode);
				activeSignUpDynamics.add(activeSignUpDynamicpostcode);
				ActiveSignUpDynamic activeSignUpDynamiccontactperson = new ActiveSignUpDynamic();
				activeSignUpDynamiccontactperson.setFieldname("紧急联系人姓名");
				activeSignUpDynamiccontactperson.setContent(contactperson);
				activeSignUpDynamics.add(activeSignUpDynamiccontactperson);
				ActiveSignUpDynamic activeSignUpDynamiccontactpersontel = new ActiveSignUpDynamic();
				activeSignUpDynamiccontactpersontel.setFieldname("紧急联系人电话");
				activeSignUpDynamiccontactpersontel.setContent(contactpersontel);
				activeSignUpDynamics.add(activeSignUpDynamiccontactpersontel);
				
				// flist holds the extra form fields; each becomes a row after the fixed ones,
				// keeping its fieldtype so the adapter can tell picture fields apart.
				JSONArray ja = new JSONArray(dtbd);
				for (int i = 0; i < ja.length(); i++) {
					JSONObject jodtbd = ja.optJSONObject(i);
					ActiveSignUpDynamic activeSignUpDynamicdtbd = new ActiveSignUpDynamic();
					activeSignUpDynamicdtbd.setFieldname(jodtbd.optString("fieldname"));
					activeSignUpDynamicdtbd.setContent(jodtbd.optString("field_value"));
					activeSignUpDynamicdtbd.setFieldtype(jodtbd.optString("fieldtype"));
					// For a 图片 (picture) field the row content is the file_path, which the adapter
					// appends to the server address; other types keep field_value.
					if ("图片".equals(jodtbd.optString("fieldtype"))) {
						activeSignUpDynamicdtbd.setContent(jodtbd.optString("file_path"));
					}else {
						activeSignUpDynamicdtbd.setContent(jodtbd.optString("field_value"));
					}
					activeSignUpDynamics.add(activeSignUpDynamicdtbd);
				}
				adapter.notifyDataSetChanged();
				
			} catch (JSONException e) {
				CommonUtils.ShowToast(activityInstance, "解析错误");
				e.printStackTrace();
				// Rows added before the exception stay in the list and are still shown.
				adapter.notifyDataSetChanged();
			}
		}
	}
	/**
	 * On OK it shows a success toast and closes the screen; returnData is not read.
	 */
	private void initVResult(String returnMessage, String returnData) {
		if (PF == FailServer) {
			CommonUtils.ShowToast(activityInstance, "服务器响应超时!");
		} else if (PF == Fail) {
			CommonUtils.ShowToast(activityInstance, returnMessage);
		} else if (PF == OK) {
			CommonUtils.ShowToast(activityInstance, "操作成功!");
			finish();
		}
	}
	/**
	 * Posts the detail URL off the UI thread; onPostExecute runs on the UI thread, sets PF and
	 * calls initResult.
	 */
	private class GetInfoRequest extends AsyncTask<Object, Void, String> {
		private String url;
		@Override
		protected void onPreExecute() {
			CommonUtils.showProgressDialog(dialog);
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(Object... params) {
			url = (String) params[0];
			return HttpManager.doPost(url, null);
		}
		@Override
		protected void onPostExecute(String result) {
			// A null result and a trimmed "ERROR" body are treated alike, as a server failure with
			// empty message and data.
			if (result == null) {
				PF = FailServer;
				initResult("", "");
			} else if (result.toString().trim().equals("ERROR")) {
				PF = FailServer;
				initResult("", "");
			} else {
				try {
					JSONObject jo = new JSONObject(result);
					// Only status "1" counts as success; any other status, including a missing
					// one, goes to Fail with the msg text.
					if (jo.optString("status").equals("1")) {
						PF = OK;
						String message = jo.optString("msg");
						// getString throws if data is missing, so a success response without data
						// ends in the parse-error toast instead of initResult.
						String content = jo.getString("data");
						initResult(message, content);
					} else {
						PF = Fail;
						String message = jo.optString("msg");
						initResult(message, "");
					}
					
				} catch (JSONException e) {
					CommonUtils.ShowToast(activityInstance, "解析错误");
					e.printStackTrace();
				}
			}
			// Runs after every branch, including a parse error, so the dialog is always dismissed.
			CommonUtils.exitProgressDialog(dialog);
			super.onPostExecute(result);
		}
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}
	
	
	/**
	 * Draws each ActiveSignUpDynamic as a label plus either text or an image, reusing row views
	 * through ViewHolder.
	 */
	public class InfoListAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<ActiveSignUpDynamic> list;
		private Context context;

		public InfoListAdapter(Context context, List<ActiveSignUpDynamic> list) {
			this.list = list;
			this.inflater = LayoutInflater.from(context);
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
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row is inflated only when no recycled view is offered; otherwise its holder
			// comes back from the tag.
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.signupinfolistitem, null);
				holder = new ViewHolder();
				holder.label = (TextView) convertView.findViewById(R.id.label);
				holder.content = (TextView) convertView.findViewById(R.id.content);
				holder.img = (ImageView) convertView.findViewById(R.id.img);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ActiveSignUpDynamic activeSignUpDynamic = list.get(position);
			// Every label gets a trailing colon, for example "邮箱:".
			holder.label.setText(activeSignUpDynamic.getFieldname()+":");
			holder.content.setText(activeSignUpDynamic.getContent());
			// Sets up BitmapUtils and starts a load of the server address plus content for every
			// row, whatever its type; the ImageView is hidden below for non-picture rows.
			bitmapUtils.configDefaultLoadingImage(R.drawable.error_defalt);
			bitmapUtils.configDefaultLoadFailedImage(R.drawable.error_defalt);
			bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
			bitmapUtils.display(holder.img, HttpManager.m_serverAddress+activeSignUpDynamic.getContent());
			// Picture rows hide the text and show the image; other rows do the reverse. Both views
			// are set on every call because recycled rows may carry the other state.
			if ("图片".equals(activeSignUpDynamic.getFieldtype())) {
				holder.content.setVisibility(View.GONE);
				holder.img.setVisibility(View.VISIBLE);
				// For an empty picture field the hidden text is set to 未上传 and no second load is
				// started.
				if (Util.isEmpty(activeSignUpDynamic.getContent())) {
					holder.content.setText("未上传");
				}else {
					bitmapUtils.configDefaultLoadingImage(R.drawable.error_defalt);
					bitmapUtils.configDefaultLoadFailedImage(R.drawable.error_defalt);
					bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
					bitmapUtils.display(holder.img, HttpManager.m_serverAddress+activeSignUpDynamic.getContent());
					holder.content.setText(activeSignUpDynamic.getContent());
				}
			}else {
				holder.content.setVisibility(View.VISIBLE);
				holder.img.setVisibility(View.GONE);
				// Empty text fields show 未填写 in place of a blank value.
				if (Util.isEmpty(activeSignUpDynamic.getContent())) {
					holder.content.setText("未填写");
				}else {
					holder.content.setText(activeSignUpDynamic.getContent());
				}
			}
			// The list passed to ViewPagerActivity holds only this row's content, while index is
			// the row's position in the whole list.
			final ArrayList<String> dataList = new ArrayList<>();
			dataList.clear();
			dataList.add(activeSignUpDynamic.getContent());
			// Every row's image gets this listener, including hidden ones, and it launches through
			// the Context given to the adapter.
			holder.img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, ViewPagerActivity.class);
					intent.putStringArrayListExtra("imagelist", dataList);
					intent.putExtra("index", position);
					context.startActivity(intent);
				}
			});
			return convertView;
		}
		/**
		 * Only label, content and img are assigned in getView.
		 */
		class ViewHolder {
			LinearLayout view;
			TextView label;
			TextView content;
			ImageView img;
			View line;
		}
	}
	
	/**
	 * Same flow as GetInfoRequest but for the audit call, passing its outcome to initVResult.
	 */
	private class VefifyRequest extends AsyncTask<Object, Void, String> {
		private String url;
		@Override
		protected void onPreExecute() {
			CommonUtils.showProgressDialog(dialog);
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(Object... params) {
			url = (String) params[0];
			return HttpManager.doPost(url, null);
		}
		@Override
		protected void onPostExecute(String result) {
			// Null and "ERROR" results both become FailServer, so initVResult shows the timeout
			// toast and the screen stays open.
			if (result == null) {
				PF = FailServer;
				initVResult("", "");
			} else if (result.toString().trim().equals("ERROR")) {
				PF = FailServer;
				initVResult("", "");
			} else {
				try {
					JSONObject jo = new JSONObject(result);
					if (jo.optString("status").equals("1")) {
						PF = OK;
						String message = jo.optString("msg");
						// If data is missing, getString throws and the parse-error toast shows
						// without closing the screen, even when status is "1".
						String content = jo.getString("data");
						initVResult(message, content);
					} else {
						PF = Fail;
						String message = jo.optString("msg");
						initVResult(message, "");
					}
				} catch (JSONException e) {
					CommonUtils.ShowToast(activityInstance, "解析错误");
					e.printStackTrace();
				}
			}
			// Dismissed after every branch; on success initVResult has already called finish, and
			// the dialog is closed here afterwards.
			CommonUtils.exitProgressDialog(dialog);
			super.onPostExecute(result);
		}
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}
}
