/*
 * Shows the settings menu, where most rows open another screen and logout and exit share one
 * confirmation panel. cancellation and exitApp each set the panel text and install a new confirm
 * listener, so the last one opened decides what confirm does. The cancel listener is installed
 * once, in PromptChoice. promptTag is true while the panel shows, and it makes onClick ignore
 * every row and the back button. The screen registers itself with MyApplication and keeps itself
 * in the static field activity. A popup menu on the title icon leads back or to the message
 * center.
 */
package com.quarobex.activity.my;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarobex.activity.BaseActivity;
import com.quarobex.activity.LoginActivity;
import com.quarobex.activity.messsage.MsgCenterActivity;
import com.quarobex.application.MyApplication;
import com.quarobex.config.Contacts;
import com.quarobex.quarobex_easy_packer.R;
import com.quarobex.utils.SPUtils;

public class SetupActivity extends BaseActivity implements View.OnClickListener {

	private TextView iv_my_title;
	private Button btn_my_title;

	private TextView tv_my_title, tv_my_done;
	private LinearLayout ll_set_about,ll_set_push, ll_set_cancellation, ll_set_exit,
			ll_my_change_password, ll_my_telephone, ll_my_modify, ll_set_update;
	private PopupWindow typewin;
	private String packageName;
	private SPUtils spUtils;
	private MyApplication instance;
	/**
	 * Holds the newest instance; it is set in onCreate.
	 */
	public static SetupActivity activity = null;
	private Context mContext;
	
	/** 提示框 **/
	private TextView tv_prompt_title;
	private RelativeLayout prompt_choice;
	private Button btn_prompt_cancel;
	private Button btn_prompt_sure;
	private boolean promptTag = false;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setup);

		mContext = this;
		spUtils = new SPUtils(this, Contacts.USER_INFO);
		instance = MyApplication.getInstance();
		// Added to the application's activity list, and both confirm actions end with
		// instance.quitActivity().
		instance.setmListActivity(this);
		packageName = getPackageName();
		activity = this;
		initTitle();
		initView();
	}

	@Override
	public void initTitle() {
		btn_my_title = (Button) findViewById(R.id.btn_my_title);
		btn_my_title.setOnClickListener(this);
		tv_my_title = (TextView) findViewById(R.id.tv_my_title);
		tv_my_title.setText("设置");

		// The icon starts hidden, so its click opens the popup menu only once the icon has been
		// made visible.
		iv_my_title = (TextView) findViewById(R.id.iv_my_title);
		iv_my_title.setBackgroundResource(R.drawable.point_point);
		iv_my_title.setVisibility(View.GONE);
		iv_my_title.setOnClickListener(this);
	}

	@Override
	public void initView() {
		ll_set_about = (LinearLayout) findViewById(R.id.ll_set_about);
		ll_set_about.setOnClickListener(this);
		ll_set_cancellation = (LinearLayout) findViewById(R.id.ll_set_cancellation);
		ll_set_cancellation.setOnClickListener(this);
		ll_set_exit = (LinearLayout) findViewById(R.id.ll_set_exit);
		ll_set_exit.setOnClickListener(this);
		ll_my_change_password = (LinearLayout)findViewById(R.id.ll_my_change_password);
		ll_my_change_password.setOnClickListener(this);
		ll_my_telephone = (LinearLayout)findViewById(R.id.ll_my_telephone);
		ll_my_telephone.setOnClickListener(this);
		ll_my_modify = (LinearLayout)findViewById(R.id.ll_my_modify);
		ll_my_modify.setOnClickListener(this);
		ll_set_update = (LinearLayout)findViewById(R.id.ll_set_update);
		ll_set_update.setOnClickListener(this);
		ll_set_push = (LinearLayout)findViewById(R.id.ll_set_push);
		ll_set_push.setOnClickListener(this);
		// The panel's views must be found here, before cancellation or exitApp use them.
		PromptChoice();
	}
	
	/**
	 * 初始化提示框
	 */
	private void PromptChoice() {
		prompt_choice = (RelativeLayout) findViewById(R.id.prompt_choice);
		tv_prompt_title = (TextView) findViewById(R.id.tv_prompt_title);
		btn_prompt_cancel = (Button) findViewById(R.id.btn_prompt_cancel);
		btn_prompt_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				promptTag = false;
				prompt_choice.setVisibility(View.GONE);
			}
		});
		// No confirm listener is set yet; cancellation and exitApp each set their own when they
		// open the panel.
		btn_prompt_sure = (Button) findViewById(R.id.btn_prompt_sure);
	}
	
	

	@Override
	public void onClick(View v) {
		// While the panel is visible, the whole menu, including the back button, ignores clicks.
		if (!promptTag) {
			if (v.getId() == R.id.btn_my_title) {
				onBackPressed();
			}
			if (v.getId() == R.id.ll_set_about) {
				Intent intent = new Intent(SetupActivity.this,
						AboutMyActivity.class);
				startActivity(intent);
			}
			if (v.getId() == R.id.ll_set_cancellation) {
				cancellation();
			}
			if (v.getId() == R.id.ll_set_exit) {
				exitApp();
			}
			if (v.getId() == R.id.ll_my_change_password) {
				Intent intent = new Intent(SetupActivity.this,
						ChangePassWordActivity.class);
				startActivity(intent);
			}
			if (v.getId() == R.id.ll_my_telephone) {
				Intent intent = new Intent(SetupActivity.this,
						CallActivity.class);
				startActivity(intent);
			}
			if (v.getId() == R.id.ll_my_modify) {
				Intent intent = new Intent(SetupActivity.this,
						MyModifyActivity.class);
				startActivity(intent);
			}
			if (v.getId() == R.id.ll_set_update) {
				Intent intent = new Intent(SetupActivity.this,
						UpdateActivity.class);
				startActivity(intent);
			}
			if (v.getId() == R.id.iv_my_title) {
				typewin(iv_my_title);
			}
			if(v.getId() == R.id.ll_set_push){
				Intent intent = new Intent(SetupActivity.this,
						PushServiceActivity.class);
				startActivity(intent);
				
			}
		}
	}

	/**
	 * 退出当前账户
	 */
	private void cancellation() {
		tv_prompt_title.setText("确认退出当前账户吗?");
		prompt_choice.setVisibility(View.VISIBLE);
		promptTag = true;
		// IS_SWITCH is set as soon as the panel opens, before the user confirms or cancels.
		Contacts.IS_SWITCH = true;

		btn_prompt_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				promptTag = false;
				// The login screen is started before the stored account data is cleared and the
				// activities are quit.
				Intent intent = new Intent(SetupActivity.this,LoginActivity.class);
				startActivity(intent);

				Contacts.IS_DOUBLE = false;// 如果切换账户直接跳转至登录页面
				// Each stored account value is overwritten with null, and after that clearData is
				// called for USER_INFO.
				spUtils.setObject(Contacts.USER, null);
				spUtils.setObject(Contacts.PWD, null);
				spUtils.setObject(Contacts.COMPANYKIND, null);
				spUtils.setObject(Contacts.COMPANYNAME, null);
				spUtils.setObject(Contacts.COMPANYID, null);
				spUtils.setObject(Contacts.COMPANYABBR, null);
				spUtils.setObject(Contacts.DMEBERS, null);
				// MAIN_TAB_TAGE goes back to 0 for both logout and exit.
				Contacts.MAIN_TAB_TAGE = 0;
				spUtils.getObject(Contacts.USER_INFO, null);
				spUtils.setObject(Contacts.USERNAME, null);
				spUtils.setObject(Contacts.USER_INFO, null);
				spUtils.clearData(Contacts.USER_INFO, null);
				instance.quitActivity();
			}
		});
	}

	/**
	 * 退出app
	 */
	private void exitApp() {
		tv_prompt_title.setText("确认退出APP吗？");
		prompt_choice.setVisibility(View.VISIBLE);
		promptTag = true;
		btn_prompt_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				promptTag = false;
				// Exit writes null only to USER, PWD and COMPANYKIND; the getObject calls that
				// follow read values and store nothing.
				spUtils.setObject(Contacts.USER, null);
				spUtils.setObject(Contacts.PWD, null);
				spUtils.setObject(Contacts.COMPANYKIND, null);
				spUtils.getObject(Contacts.COMPANYNAME, null);
				spUtils.getObject(Contacts.COMPANYID, null);
				spUtils.getObject(Contacts.COMPANYABBR, null);
				spUtils.getObject(Contacts.DMEBERS, null);
				spUtils.getObject(Contacts.USER_INFO, null);
				Contacts.MAIN_TAB_TAGE = 0;
				instance.quitActivity();
			}
		});
	}

	/**
	 * 导航内容
	 * 
	 * @param dependView
	 */
	public void typewin(TextView dependView) {
		// The popup is kept in typewin so that this listener and onTouchEvent can dismiss it. The
		// main button dismisses it and finishes this screen, the message button dismisses it and
		// opens the message center, and any other view only dismisses it. The dismiss listener
		// does nothing.
		typewin = showMessagePopWindow(mContext, dependView,new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.btn_menu_main: 
					typewin.dismiss();
					finish();
					break;
				case R.id.btn_menu_message: 
					typewin.dismiss();
					Intent intent = new Intent(SetupActivity.this,
							MsgCenterActivity.class);
					startActivity(intent);
					break;
				default:
					typewin.dismiss();
					break;
				}
			}
		}, new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});
	}

	/**
	 * Inflates a fresh menu on each call and gives both buttons the same listener. The window
	 * wraps its content and is focusable, since the fourth argument is true. It closes on outside
	 * touches and appears under dependView, 1 pixel lower.
	 */
	public PopupWindow showMessagePopWindow(Context mContext, View dependView,
			View.OnClickListener onClickListener,
			PopupWindow.OnDismissListener onDismissListener) {
		LayoutInflater li = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View menuView = li.inflate(R.layout.pop_menu_msg, null, true);
		PopupWindow pw = new PopupWindow(menuView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		Button btn_menu_main = (Button) menuView
				.findViewById(R.id.btn_menu_main);
		Button btn_menu_message = (Button) menuView
				.findViewById(R.id.btn_menu_message);

		btn_menu_main.setOnClickListener(onClickListener);
		btn_menu_message.setOnClickListener(onClickListener);
		pw.setOnDismissListener(onDismissListener);
		pw.setOutsideTouchable(true);
		pw.showAsDropDown(dependView, 0, 1);
		return pw;
	}

	/**
	 * A touch that reaches the activity closes an open popup and drops the reference to it, and
	 * normal handling then continues.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (typewin != null && typewin.isShowing()) {
			typewin.dismiss();
			typewin = null;
		}
		return super.onTouchEvent(event);
	}

}
