/*
 * Shows the guide screen. Its start button stores Contacts.IS_OPEN_MAIN_PAGE as true through
 * CacheUitls, opens AnimationForGuideActivity and finishes this screen, so back does not return to
 * it.
 */
package com.quarobex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.quarobex.config.Contacts;
import com.quarobex.quarobex_easy_packer.R;
import com.quarobex.utils.CacheUitls;

/**
 * 第一次启动时的引导界面：进入后不再显示，之后到引导动画页
 */
public class GuideActivity extends BaseActivity {

	private Button btn_guide_start;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		initView();
	}

	@Override
	public void initView() {
		btn_guide_start = (Button) findViewById(R.id.btn_guide_start);
		btn_guide_start.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The flag is written before the next screen starts, so it is already saved when
				// that screen opens.
				CacheUitls.setBoolean(GuideActivity.this, Contacts.IS_OPEN_MAIN_PAGE, true);
				startActivity(new Intent(GuideActivity.this, AnimationForGuideActivity.class));
				finish();
			}
		});
	}
}
