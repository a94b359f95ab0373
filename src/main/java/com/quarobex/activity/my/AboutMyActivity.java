/*
 * About screen: the title button goes back, and initView shows the application's label and its
 * version name from UtilApplication.
 */
package com.quarobex.activity.my;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quarobex.activity.BaseActivity;
import com.quarobex.quarobex_easy_packer.R;
import com.quarobex.utils.UtilApplication;

/**
 * 关于：应用名称与版本
 */
public class AboutMyActivity extends BaseActivity {

	private Button btn_my_title;
	private TextView tv_my_title;
	private TextView tv_about_name;
	private TextView tv_about_version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_my);
		initTitle();
		initView();
	}

	@Override
	public void initTitle() {
		tv_my_title = (TextView) findViewById(R.id.tv_my_title);
		tv_my_title.setText("关于");
		btn_my_title = (Button) findViewById(R.id.btn_my_title);
		btn_my_title.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	@Override
	public void initView() {
		tv_about_name = (TextView) findViewById(R.id.tv_about_name);
		// The name comes from the manifest's application label, resolved through PackageManager,
		// so it follows the app's locale.
		tv_about_name.setText(getApplicationInfo().loadLabel(getPackageManager()));
		tv_about_version = (TextView) findViewById(R.id.tv_about_version);
		// The version text is prefixed with the Chinese word for version.
		tv_about_version.setText("版本：" + UtilApplication.getApplicationVersionName(this));
	}
}
