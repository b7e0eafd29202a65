/*
 * A horizontal compound control that inflates the pulldowmbutton layout as its single child and
 * exposes that child's text, image and click listener. Clicks go to the inflated child rather than
 * to this layout.
 */
package com.fenberix.woyaopao.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenberix.woyaopao.R;

public class PullDowmButton extends LinearLayout {

	private Context context;
	private TextView tv;
	private ImageView ib;
	private OnClickListener listener;
	
	
	/**
	 * Used when inflated from XML; listener stays null and no click handling is set until
	 * setListener is called.
	 */
	public PullDowmButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setOrientation(LinearLayout.HORIZONTAL);
		// Inflated without a parent, so addView gives it default layout params.
		View view = View.inflate(context, R.layout.pulldowmbutton, null);
		tv = (TextView)view.findViewById(R.id.pulldown_text);
		ib = (ImageView)view.findViewById(R.id.pulldown_image);
		addView(view);
	}

	
	
	public PullDowmButton(Context context,String text,int imageres,OnClickListener listener) {
		super(context);
		this.context = context;
		this.listener = listener;
		setOrientation(LinearLayout.HORIZONTAL);
		View view = View.inflate(context, R.layout.pulldowmbutton, null);
		tv = (TextView)view.findViewById(R.id.pulldown_text);
		ib = (ImageView)view.findViewById(R.id.pulldown_image);
		view.setOnClickListener(listener);
		tv.setText(text);
		addView(view);
	}
	
	
	public OnClickListener getListener() {
		return listener;
	}

	public void setListener(OnClickListener listener) {
		this.listener = listener;
		// Child 0 is the view inflated in the constructor, so the new listener replaces whatever
		// was set there before.
		getChildAt(0).setOnClickListener(listener);
	}

	public void setText(String text){
		tv.setText(text);
	}
	
	
	public String getText(){
		
		// Trimmed, so a label of "  Run " returns "Run".
		return tv.getText().toString().trim();
	}
	
	
    public void setImage(int imageres){
		ib.setImageResource(imageres);
	}
	
}
