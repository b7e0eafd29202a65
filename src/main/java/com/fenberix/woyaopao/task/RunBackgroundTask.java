/*
 * Runs onRun() off the UI thread and hands its value to onResult() on the UI thread unless the
 * weakly held owner is a finishing Activity or a removing Fragment; canContinue() decides this in
 * onPostExecute().
 */
package com.fenberix.woyaopao.task;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;

import java.lang.ref.WeakReference;

/**
 * 后台任务，如果传入activity对象， 执行onResult()时，会自动判断当前activity是否已经finish，
 * 如果没有, 则执行onResult()及更新UI， 如果传入的是fragment， 则判断 fragment.isRemoving()。
 * 
 */
public abstract class RunBackgroundTask<T> extends AsyncTask<Void, Integer, T> {

	/**
	 * Weak so a queued task does not keep its owner alive; null with the no-argument constructor,
	 * so results always reach onResult().
	 */
	private WeakReference<Object> weakHolder;

	public RunBackgroundTask(Object o) {
		weakHolder = new WeakReference<Object>(o);
	}

	public RunBackgroundTask() {
	}

	@Override
	protected final T doInBackground(Void... params) {
		T t = null;
		try {
			t = onRun();
		} catch (Exception e) {
			// The exception is only logged; onResult() then gets null.
			e.printStackTrace();
		}
		return t;
	}

	protected abstract T onRun();

	protected abstract void onResult(T result);

	@SuppressLint("NewApi")
	private boolean canContinue() {
		boolean canContinue = weakHolder == null;
		if (weakHolder != null) {
			// Null once the owner is collected; null fails both instanceof checks and reaches the
			// final else, so delivery still happens.
			Object obj = weakHolder.get();
			if (obj instanceof Activity) {
				if (obj != null && !((Activity) obj).isFinishing()) {
					canContinue = true;
				}
			} else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB && obj instanceof Fragment) {
				if (obj != null && !((Fragment) obj).isRemoving()) {
					canContinue = true;
				}
			} else if (obj instanceof Fragment) {
				if (obj != null && !((Fragment) obj).isRemoving()) {
					canContinue = true;
				}
			} else
				canContinue = true;
		}
		return canContinue;
	}

	@Override
	protected void onPostExecute(T result) {
		if (canContinue()) {
			onResult(result);
		}
	}

	public void start() {
		execute();
	}
}
