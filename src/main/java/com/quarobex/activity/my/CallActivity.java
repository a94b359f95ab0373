/*
 * Lets the user call one of two numbers through a confirmation panel that is part of the layout.
 * onClick puts the display text in call_hiht and the dial digits in call, then callphone fills and
 * shows the panel, whose cancel button hides it again. The title-bar menu opens a popup from
 * showMessagePopWindow. Its two buttons either close this screen together with
 * SetupActivity.activity or open MsgCenterActivity.
 */
package com.quarobex.activity.my;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarobex.activity.BaseActivity;
import com.quarobex.activity.messsage.MsgCenterActivity;
import com.quarobex.quarobex_easy_packer.R;

public class CallActivity extends BaseActivity implements OnClickListener {
	
	private Button btn_my_title;
	private TextView tv_my_title;
	private TextView iv_my_title;
	
	private TextView tv_call1;
	private TextView tv_call2;
	
	private RelativeLayout prompt_choice;
	private TextView tv_prompt_title;
	private Button btn_prompt_cancel;
	private Button btn_prompt_sure;
	
	/**
	 * Number as shown in the prompt, with dashes.
	 */
	private String call_hiht;
	/**
	 * Digits only, used to build the tel: Uri; both fields are set together before callphone.
	 */
	private String call;
	
	private PopupWindow typewin;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_call);
		initTitle();
		initView();
	}
	/**
	 * 标题栏的初始化
	 * 
	 */
	@Override
	public void initTitle() {
		super.initTitle();
		tv_my_title = (TextView) findViewById(R.id.tv_my_title);
		btn_my_title = (Button) findViewById(R.id.btn_my_title);
		btn_my_title.setOnClickListener(this);
		tv_my_title.setText("客服热线");
		
		iv_my_title = (TextView) findViewById(R.id.iv_my_title);
		iv_my_title.setBackgroundResource(R.drawable.point_point);
		// The menu trigger is wired to open the popup but set to GONE, so it receives no taps
		// while hidden.
		iv_my_title.setVisibility(View.GONE);
		iv_my_title.setOnClickListener(this);
	}
	
	@Override
	public void initView() {
		super.initView();
		tv_call1 = (TextView)findViewById(R.id.tv_call1);
		tv_call1.setOnClickListener(this);
		tv_call2 = (TextView)findViewById(R.id.tv_call2);
		tv_call2.setOnClickListener(this);
		
		PromptChoice();//自定义弹出框
	}
	
	/**
	 * Binds the confirmation panel already in the layout. The sure button gets its listener later
	 * in callphone, because its action depends on which number was chosen.
	 */
	private void PromptChoice() {
		prompt_choice = (RelativeLayout) this
				.findViewById(R.id.prompt_choice);
		tv_prompt_title = (TextView) this
				.findViewById(R.id.tv_prompt_title);
		btn_prompt_cancel = (Button) this
				.findViewById(R.id.btn_prompt_cancel);
		btn_prompt_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				prompt_choice.setVisibility(View.GONE);
			}
		});

		btn_prompt_sure = (Button) this
				.findViewById(R.id.btn_prompt_sure);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_call1:
			call_hiht = "400-555-0100";
			call = "4005550100";
			callphone();
			break;
		case R.id.tv_call2:
			call_hiht = "010-55501234";
			call = "01055501234";
			callphone();
			break;
		// 标题栏返回键
		case R.id.btn_my_title:
			onBackPressed();
			break;
			
		case R.id.iv_my_title:
			typewin(iv_my_title);
			break;
		}
	}
	
	private void callphone() {
		tv_prompt_title.setText(call_hiht);
		btn_prompt_sure.setText("呼叫");
		prompt_choice.setVisibility(View.VISIBLE);

		// The listener is replaced on each callphone call and reads call when pressed, so the last
		// row tapped decides the number dialed.
		btn_prompt_sure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_CALL places the call directly rather than opening the dialer, which needs
				// the CALL_PHONE permission; the panel is left visible afterwards.
				Intent intent = new Intent(Intent.ACTION_CALL); 
				Uri data = Uri.parse("tel:" + call); 
				intent.setData(data); 
				startActivity(intent);
			}
		});
	}
	
	public void typewin(TextView dependView) {
		// The popup is stored in typewin before any of its buttons can be pressed, so the listener
		// can dismiss it through that field.
		typewin = showMessagePopWindow(mContext, dependView,
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						case R.id.btn_menu_main:
							typewin.dismiss();
							finish();
							SetupActivity.activity.finish();
							break;
						case R.id.btn_menu_message:
							typewin.dismiss();
							Intent intent = new Intent(CallActivity.this,
									MsgCenterActivity.class);
							startActivity(intent);
							break;
						}
					}
				}, new OnDismissListener() {
					@Override
					public void onDismiss() {
					}
				});
	}
	
	public PopupWindow showMessagePopWindow(Context mContext,
			View dependView, OnClickListener onClickListener,
			OnDismissListener onDismissListener) {
		View menuView = ((LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.pop_menu_msg, null, true);
		// The last argument makes the popup focusable, so it takes focus while shown.
		PopupWindow pw = new PopupWindow(menuView,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		Button btn_menu_main = (Button) menuView
				.findViewById(R.id.btn_menu_main);
		Button btn_menu_message = (Button) menuView
				.findViewById(R.id.btn_menu_message);
		btn_menu_main.setOnClickListener(onClickListener);
		btn_menu_message.setOnClickListener(onClickListener);
		pw.setOnDismissListener(onDismissListener);
		pw.setOutsideTouchable(true);
		// Shown just below the anchor view, shifted 0 horizontally and 1 pixel down.
		pw.showAsDropDown(dependView, 0, 1);
		return pw;
	}
}
