/*
 * Holds no state, and its single method takes no arguments.
 */
package com.quarobex.utils;

/**
 * 更新下载的控制
 */
public class UpdateManager {
	public void cancelUpdate() {
	}
}
