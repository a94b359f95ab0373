/*
 * Shows one image attachment: the title button goes back, and initView sets up Universal Image
 * Loader and loads the picture named by the "url" extra into the ImageView.
 */
package com.quarobex.activity.messsage;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.quarobex.activity.BaseActivity;
import com.quarobex.quarobex_easy_packer.R;

/**
 * 查看图片附件（extra "url"为图片地址）
 */
public class ImageActivity extends BaseActivity {

	private Button btn_my_title;
	private TextView tv_my_title;
	private ImageView iv_image;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image);
		initTitle();
		initView();
	}

	@Override
	public void initTitle() {
		tv_my_title = (TextView) findViewById(R.id.tv_my_title);
		tv_my_title.setText("查看图片");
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
		iv_image = (ImageView) findViewById(R.id.iv_image);
		ImageLoader imageLoader = ImageLoader.getInstance();
		// The loader needs a configuration before displayImage can be used. Here the default one
		// is built from this activity.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		// displayImage loads the image off the main thread and sets it on iv_image when it
		// arrives.
		imageLoader.displayImage(getIntent().getStringExtra("url"), iv_image);
	}
}
