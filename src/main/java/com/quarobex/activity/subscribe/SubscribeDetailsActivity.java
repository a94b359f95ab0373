/*
 * Shows a message-details screen with a fixed title, whose back button acts like the system back
 * key.
 */
package com.quarobex.activity.subscribe;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quarobex.activity.BaseActivity;
import com.quarobex.quarobex_easy_packer.R;

public class SubscribeDetailsActivity extends BaseActivity implements View.OnClickListener {

	private TextView tv_my_title,tv_subscribedetails_comment,btn_my_title;

	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscribe_details);
        // initDate and initView only run the base-class versions; initTitle does all of this
        // screen's own setup.
        initDate();
        initTitle();
        initView();
	}
	
	@Override
	public void initDate() {
		super.initDate();
	}
	@Override
	public void initTitle() {
		super.initTitle();
		tv_my_title = (TextView) findViewById(R.id.tv_my_title);
		tv_my_title.setText("消息详情");
		btn_my_title = (TextView) findViewById(R.id.btn_my_title);
		btn_my_title.setOnClickListener(this);
		tv_subscribedetails_comment=(TextView)findViewById(R.id.tv_subscribedetails_comment);
		// The comment view gets this listener, but onClick acts only on the back button, so taps
		// on it do nothing.
		tv_subscribedetails_comment.setOnClickListener(this);
    }
	
	@Override
	public void initView() {
		super.initView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_my_title:
			this.onBackPressed();
			break;
		default:
			break;
		}
		
	}

}
