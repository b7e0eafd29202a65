/*
 * Shows a list of strings in a focusable, content-sized popup and reports the tapped row's
 * position to a registered listener. The constructor builds the content view, adapter and list
 * right away, so setGravity and setItemListener can be called right after construction.
 */
package com.fenberix.woyaopao.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.PopupWindow;

import com.fenberix.woyaopao.R;
import com.fenberix.woyaopao.adapter.AbstractSpinerAdapter;
import com.fenberix.woyaopao.adapter.AbstractSpinerAdapter.IOnItemSelectListener;

import java.util.List;

public class MyPopUpWindow extends  PopupWindow implements OnItemClickListener {

	
	private Context context;
	private List<String> itemlist;
	private AbstractSpinerAdapter adapter;
	private IOnItemSelectListener listener;
	private MyListView mlistview;
	
	public MyPopUpWindow(Context context,List<String> itemlist) {
		super();
		this.context = context;
		this.itemlist = itemlist;
		init();
	}
	
	
	private void init(){
		
		View view = View.inflate(context, R.layout.myputlayout, null);
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		adapter = new AbstractSpinerAdapter(context,itemlist);
		// The layout must provide a MyListView under this id; otherwise the cast or the setAdapter
		// call throws.
		mlistview = (MyListView)view.findViewById(R.id.znj_dropdown_mlist);
		mlistview.setAdapter(adapter);
		mlistview.setOnItemClickListener(this);
		
	}
	
	
	 public void setItemListener(IOnItemSelectListener listener){
	        this.listener = listener;
	    }
	 
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The popup closes on every tap, even when no listener has been registered.
		this.dismiss();
		if (listener!=null){
			listener.onItemClick(position);
		}
	}
	
	
	/**
	 * Passes the gravity value straight to the adapter, which exists from construction on.
	 */
	public void setGravity(int pos){
		adapter.setGravity(pos);
	}

}
