package com.garsadex.activity.view;

/**
 * 用以让实现了该接口的类能处理长按。
 */
public interface LongClickCallback {
    /**
     * 发生长按时，就会触发这个方法。
     */
    public void onLongClick();

}
