package com.fenberix.woyaopao.utils;

import com.fenberix.woyaopao.view.BackHandledFragment;

/**
 * Fragment点击返回键时候的事件实现，选择出最后一个Fragment
 *
 */
public interface BackHandledInterface {
	 
    /**
     * 设置选择出来的Fragment
     * @param selectedFragment
     */
    public void setSelectedFragment(BackHandledFragment selectedFragment);
    }
