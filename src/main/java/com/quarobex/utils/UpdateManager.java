package com.quarobex.utils;

/**
 * 更新下载的控制
 */
public class UpdateManager {
	// 取消标记，为true时下载停止
	private boolean interceptFlag = false;

	public void cancelUpdate() {
		interceptFlag = true;
	}
}
