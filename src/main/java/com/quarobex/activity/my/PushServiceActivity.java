/*
 * Lets the user turn push messages on or off with a slide switch. The setting is stored as
 * "isStartPush" in the private preferences file "BooleanForPushService". Switching on writes true
 * and starts PushService at once, while switching off only shows a confirmation panel. Confirming
 * writes false and sends a broadcast with the extra "single"="1"; cancelling puts the switch back
 * on. promptTag is true while the panel shows, and it makes the title button do nothing.
 */
package com.quarobex.activity.my;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.pushservice.PushService;
import com.quarobex.activity.BaseActivity;
import com.quarobex.quarobex_easy_packer.R;
import com.quarobex.view.SlideSwitch;

/**
 * 控制是否开启推送服务
 */
public class PushServiceActivity extends BaseActivity implements View.OnClickListener,SlideSwitch.SlideListener {
	private Button btn_my_title;
	private TextView tv_my_title;
	private PushService context_service;
	private SlideSwitch switch_btn;
	private SharedPreferences mPreferences;
	/**
	 * One editor is kept for the whole screen, and each write is followed by commit(), which saves
	 * synchronously.
	 */
	private SharedPreferences.Editor edit;
	/**
	 * Action of the broadcast sent when push is turned off; a receiver must register this exact
	 * string to receive it.
	 */
	private String ACTION_NAME = "发送广播";
	private RelativeLayout prompt_choice;
	private boolean promptTag = false;
	private TextView tv_prompt_title;
	private String Prompt_String = "关闭之后可能错过招标公告及新消息，确认关闭吗？";
	private Button btn_prompt_cancel, btn_prompt_sure;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_service);    
		// The preferences must exist before initView reads the stored state.
		mPreferences = getSharedPreferences("BooleanForPushService", Context.MODE_PRIVATE);
		edit = mPreferences.edit();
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
		btn_my_title = (Button) findViewById(R.id.btn_my_title);
		btn_my_title.setOnClickListener(this);

		tv_my_title = (TextView) findViewById(R.id.tv_my_title);
		tv_my_title.setText("消息设置");
	}

	@Override
	public void initView() {
		super.initView();
		switch_btn = (SlideSwitch) findViewById(R.id.switch_btn);
		switch_btn.setSlideListener(this);
		
		// Defaults to true, so push counts as on until the user confirms turning it off.
		boolean StartPush = mPreferences.getBoolean("isStartPush", true);
		if(StartPush){
			switch_btn.setState(true);
			promptTag  = false;
		}else{
			switch_btn.setState(false);
			promptTag  = false;
		}
		// The panel's views are looked up only here, after the switch state has been set.
		PromptChoice();
	}
	
	
	/**
	 * 初始化提示框
	 */
	private void PromptChoice() {
		prompt_choice = (RelativeLayout) findViewById(R.id.prompt_choice);
		tv_prompt_title = (TextView) findViewById(R.id.tv_prompt_title);
		tv_prompt_title.setText(Prompt_String);
		btn_prompt_cancel = (Button) findViewById(R.id.btn_prompt_cancel);
		btn_prompt_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				promptTag = false;
				prompt_choice.setVisibility(View.GONE);
				switch_btn.setState(true);
			}
		});
		btn_prompt_sure = (Button) findViewById(R.id.btn_prompt_sure);
		btn_prompt_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch_btn.setState(false);
				promptTag  = false;
				prompt_choice.setVisibility(View.GONE);
				edit.putBoolean("isStartPush", false);
				edit.commit();

				// The broadcast informs listeners for ACTION_NAME that push was turned off; this
				// screen does not stop PushService itself.
				Intent intent = new Intent(ACTION_NAME);
				intent.putExtra("single", "1");
				sendBroadcast(intent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// While the panel is up, promptTag blocks the back button in the title.
		if (!promptTag) {
			switch (v.getId()) {
			case R.id.btn_my_title:
				onBackPressed();
				break;

			default:
				break;
			}
		}
	}

	@Override
	public void open() {
		// Switching on saves at once, with no prompt, and starts the push service again.
		edit.putBoolean("isStartPush", true);
		edit.commit();
		startService(new Intent(this, PushService.class));
	}

	@Override
	public void close() {
		// Nothing is saved yet; the change is stored only if the confirm button is pressed.
		promptTag = true;
		if(prompt_choice != null )
		prompt_choice.setVisibility(View.VISIBLE);
		
	}
}
