/*
 * Base fragment that, on each start, registers itself with a host implementing
 * BackHandledInterface. The most recently started fragment is then the one the host offers the
 * back key to.
 */
package com.fenberix.woyaopao.view;

import android.support.v4.app.Fragment;

import com.fenberix.woyaopao.utils.BackHandledInterface;

/**
 * 能处理返回键的Fragment：显示时把自己告诉宿主Activity（BackHandledInterface），
 * 宿主在onBackPressed里先交给它
 */
public abstract class BackHandledFragment extends Fragment {

	/**
	 * 处理返回键
	 * @return true 已处理，宿主不再处理；false 交给宿主
	 */
	public abstract boolean onBackPressed();

	@Override
	public void onStart() {
		super.onStart();
		// A host without the interface is not told, and the fragment still starts.
		if (getActivity() instanceof BackHandledInterface) {
			((BackHandledInterface) getActivity()).setSelectedFragment(this);
		}
	}
}
