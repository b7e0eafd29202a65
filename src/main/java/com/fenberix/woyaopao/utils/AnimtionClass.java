/*
 * Loads the six menu-show, menu-hide and slide-in/slide-out animations from the app's anim
 * resources, one static getter per resource, so callers only need a Context. Each call goes
 * through AnimationUtils.loadAnimation and returns a newly inflated Animation, so no instance is
 * shared between views.
 */
package com.fenberix.woyaopao.utils;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.fenberix.woyaopao.R;

public class AnimtionClass {

	public static Animation getMenuShowAnimation(Context context){
		return AnimationUtils.loadAnimation(context, R.anim.menushow);
	}
	
	public static Animation getMenuHideAnimation(Context context){
		return AnimationUtils.loadAnimation(context, R.anim.menuhide);
	}
	
	public static Animation getInFromRightAnimation(Context context){
		return AnimationUtils.loadAnimation(context, R.anim.infromright);
	}
	
	public static Animation getInFromLegftAnimation(Context context){
		return AnimationUtils.loadAnimation(context, R.anim.infromleft);
	}
	
	public static Animation getOutToRightAnimation(Context context){
		return AnimationUtils.loadAnimation(context, R.anim.outtoright);
	}
	
	public static Animation getOutToLegftAnimation(Context context){
		return AnimationUtils.loadAnimation(context, R.anim.outtoleft);
	}
}
