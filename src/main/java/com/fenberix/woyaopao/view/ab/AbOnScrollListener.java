/*
 * Callback for scroll progress, for the scroll stopping, and for reaching either horizontal end.
 */
package com.fenberix.woyaopao.view.ab;

/**
 * 定义滚动的接口
 */
public interface AbOnScrollListener {
    public void onScroll(int value);
    /**滚动停止*/
    public void onScrollStoped();
    /**滚动到最左边*/
    public void onScrollToLeft();
    /**滚动到最右边*/
    public void onScrollToRight();
}
