/*
 * Base of the screens. onCreate stores the activity as mContext and the application in a static
 * field, and the three init methods are empty hooks that subclasses override and call themselves
 * after setContentView. Two static helpers apply the shared WebView settings and replace the
 * WindowManager held by WebView's static config callback through reflection.
 */
package com.quarobex.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.quarobex.application.MyApplication;

import java.lang.reflect.Field;

/**
 * 所有界面的父类：子类在setContentView之后自行调用initTitle/initView/initDate
 */
public class BaseActivity extends Activity {

	/**
	 * Static and shared by all screens; every onCreate sets it again.
	 */
	public static MyApplication myApp;
	protected Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		myApp = MyApplication.getInstance();
	}

	// 标题栏
	public void initTitle() {
	}

	// 界面控件
	public void initView() {
	}

	// 数据
	public void initDate() {
	}

	/**
	 * WebView的公共设置：启用JavaScript（页面与客户端交互）与DOM存储
	 */
	public static void initWebView(WebView webView, WebSettings settings, Context context) {
		// The context parameter is not used here; only the settings object is changed.
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setDefaultTextEncodingName("utf-8");
	}

	/**
	 * 设置WebView静态配置回调中的WindowManager（传null在销毁时释放，防止Activity泄漏）
	 */
	public static void setConfigCallback(WindowManager windowManager) {
		try {
			// Follows the chain of field types from WebView through mWebViewCore and mBrowserFrame
			// to the static sConfigCallback. Any missing field throws and ends in the catch,
			// leaving everything unchanged.
			Field field = WebView.class.getDeclaredField("mWebViewCore");
			field = field.getType().getDeclaredField("mBrowserFrame");
			field = field.getType().getDeclaredField("sConfigCallback");
			field.setAccessible(true);
			Object configCallback = field.get(null);
			// With no callback created yet there is nothing to set.
			if (configCallback == null) {
				return;
			}
			field = field.getType().getDeclaredField("mWindowManager");
			field.setAccessible(true);
			field.set(configCallback, windowManager);
		} catch (Exception e) {
			// 新版本的WebView没有这些字段，无需处理
		}
	}
}
