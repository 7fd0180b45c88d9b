/*
 * Callback contract fired from PullReceiver when the workspace client broadcasts that it has
 * started.
 */
package com.garsadex.work;

/**
 * 工作区启动监听器
 * 在 onAWorkStarted() 中处理逻辑代码
 */
public interface PullListener {
    public void onAWorkStarted();
}
