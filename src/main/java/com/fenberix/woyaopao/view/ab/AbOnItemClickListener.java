package com.fenberix.woyaopao.view.ab;

/**
 * 定义点击的接口
 */
public interface AbOnItemClickListener {
    
    /**
     * 点击时调用
     * @param position 选中的位置
     */
    void onClick(int position);
    

}
