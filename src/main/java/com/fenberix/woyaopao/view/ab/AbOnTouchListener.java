/*
 * Callback that is handed the raw MotionEvent of a touch.
 */
package com.fenberix.woyaopao.view.ab;

import android.view.MotionEvent;

/**
 * 定义触摸事件的接口
 */
public interface AbOnTouchListener {
    public void onTouch(MotionEvent ev);
}
