package com.fenberix.woyaopao.view.ab;

/**
 * 定义改变的接口
 */
public interface AbOnChangeListener {
    
    /**
     * 改变的时触发
     * @param index 选中的位置
     */
    void onChange(int index);
    

}
