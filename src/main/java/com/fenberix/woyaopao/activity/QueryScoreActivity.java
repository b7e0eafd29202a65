/*
 * Shows a score-query screen: a title bar whose back button closes the activity, and an XListView
 * with a search-bar header above a QueryScoreAdapter. onCreate publishes the instance in the
 * static activityInstance before initView runs, and initView uses that field as the adapter's
 * context. Nothing here loads data: the adapter is built with null as its second argument and no
 * request is made.
 */
package com.fenberix.woyaopao.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenberix.woyaopao.R;
import com.fenberix.woyaopao.adapter.QueryScoreAdapter;
import com.fenberix.woyaopao.view.XListView;

public class QueryScoreActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Set in onCreate and never cleared here; it stays null until the first onCreate runs.
	 */
	public static QueryScoreActivity activityInstance = null;
	private RelativeLayout titlebar_btn_back;
	private TextView titlebar_title;
	private XListView  listview ;
	
	private QueryScoreAdapter queryScoreAdapter;
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		 setContentView(R.layout.activity_queryscore);
		 activityInstance = this;
		 
		initView();
	}

	private void initView() {
		titlebar_btn_back = (RelativeLayout) findViewById(R.id.titlebar_btn_back);
		titlebar_btn_back.setOnClickListener(this);
		titlebar_btn_back.setVisibility(View.VISIBLE);
		titlebar_title = (TextView) findViewById(R.id.titlebar_title);
		titlebar_title.setText("成绩查询");
		
		listview = (XListView) findViewById(R.id.listview) ;
		
		// This works only because onCreate assigned activityInstance before calling initView;
		// reversing those two steps would pass a null context.
		queryScoreAdapter = new QueryScoreAdapter(activityInstance, null);
		View header = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.scoreview_searchbar, null);
		// The header is inflated with no parent and attached before setAdapter is called.
		listview.addHeaderView(header) ;
		listview.setAdapter(queryScoreAdapter);
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.titlebar_btn_back){
			finish();
		}
	}
}
