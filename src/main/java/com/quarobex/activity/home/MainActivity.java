/*
 * Hosts the bottom navigation: a TabHost whose tabs show child activities, driven by a RadioGroup
 * of four buttons. initview reads the shared Contacts.MAIN_TAB_TAGE index to choose the
 * highlighted button and the current tab. It reads Contacts.ISVisitors to choose between a single
 * home tab for visitors and four tabs for logged-in members. Button clicks update MAIN_TAB_TAGE,
 * switch tabs and recolor the buttons, and in visitor mode any non-home button opens LoginActivity
 * and closes this screen. The back key must be pressed twice within three seconds to exit.
 */
package com.quarobex.activity.home;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.Toast;

import com.quarobex.activity.LoginActivity;
import com.quarobex.activity.my.MyActivity;
import com.quarobex.activity.order.MyExamActivity;
import com.quarobex.activity.subscribe.SubscribeActivity;
import com.quarobex.application.MyApplication;
import com.quarobex.bean.LoginMessage;
import com.quarobex.config.Contacts;
import com.quarobex.quarobex_easy_packer.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 
 * ClassName: MainActivity.java <br>
 * 
 * 主页面<br>
 */
public class MainActivity extends TabActivity {
	private TabHost tabHost;
	RadioButton btnHome;
	RadioButton btnMyOrder;
	RadioButton btnSubscribe;
	RadioButton btnMine;
	private LoginMessage.Dmember dmember;
	/**
	 * Set to the newest instance in each onCreate, so other code can reach the running screen
	 * through the class.
	 */
	public static MainActivity instance = null;
	/**
	 * Copy of Contacts.ISVisitors taken once in onCreate; later changes to the shared flag are not
	 * seen here.
	 */
	private boolean isTagForVi = false;// 游客模式判断

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		MyApplication.getInstance().setmListActivity(this);
		instance = this;
		isTagForVi = Contacts.ISVisitors;
		// initview runs before dmember is created, so it cannot use that field; it reads the
		// company kind through the static getter on LoginMessage.Dmember instead.
		initview();
		dmember = new LoginMessage.Dmember();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 底部导航栏 <p>
	 * (non-Javadoc)<br>
	 */
	private void initview() {

		// 底部导航栏组件(单选按钮组)
		btnHome = (RadioButton) findViewById(R.id.main_tab_addExam);
		btnMyOrder = (RadioButton) findViewById(R.id.main_tab_myExam);
		btnSubscribe = (RadioButton) findViewById(R.id.main_tab_message);
		btnMine = (RadioButton) findViewById(R.id.main_tab_settings);

		// 判断标准(根据底部导航栏标识)
		switch (Contacts.MAIN_TAB_TAGE) {

		// 首页类型
		case 0:
			btnHome.setTextColor(getResources().getColor(R.color.red));
			btnMyOrder.setTextColor(getResources().getColor(R.color.white));
			btnSubscribe.setTextColor(getResources().getColor(R.color.white));
			btnMine.setTextColor(getResources().getColor(R.color.white));
			// setChecked runs here before the RadioGroup listener is attached further down, so it
			// only marks the button and does not run the click handling or the login redirect.
			btnHome.setChecked(true);
			break;

		// 我的订单类型
		case 1:
			btnHome.setTextColor(getResources().getColor(R.color.white));
			btnMyOrder.setTextColor(getResources().getColor(R.color.red));
			btnSubscribe.setTextColor(getResources().getColor(R.color.white));
			btnMine.setTextColor(getResources().getColor(R.color.white));
			btnMyOrder.setChecked(true);
			break;

		// 订阅栏目类型
		case 2:
			btnHome.setTextColor(getResources().getColor(R.color.white));
			btnMyOrder.setTextColor(getResources().getColor(R.color.white));
			btnSubscribe.setTextColor(getResources().getColor(R.color.red));
			btnMine.setTextColor(getResources().getColor(R.color.white));
			btnSubscribe.setChecked(true);
			break;

		// 我的类型
		case 3:
			btnHome.setTextColor(getResources().getColor(R.color.white));
			btnMyOrder.setTextColor(getResources().getColor(R.color.white));
			btnSubscribe.setTextColor(getResources().getColor(R.color.white));
			btnMine.setTextColor(getResources().getColor(R.color.red));
			btnMine.setChecked(true);
			break;

		// Any value outside 0 to 3 leaves every button unchecked, with the colors the layout gave
		// them.
		default:
			break;
		}

		// The home tab is always added first, at index 0, and the member tabs follow as 1, 2 and
		// 3, so tab indexes equal the MAIN_TAB_TAGE values passed to setCurrentTab.
		tabHost = getTabHost();

		// 首页URL
		Intent intent = new Intent(MainActivity.this, MyMessageActivity.class);

		// 判断首页URL
		if (Contacts.ISVisitors) {
			// Only the key "Visitorsurl" matters to MyMessageActivity, which checks that it is
			// present and builds the visitor URL itself.
			intent.putExtra("Visitorsurl", Contacts.Home_Visitors_URl);
		} else {
			// This branch only runs when the flag is already false, so the assignment leaves it
			// unchanged.
			Contacts.ISVisitors = false;
			// Company kind "10" selects HOMEPAGE_URL and "01" selects BUYER_HOMEPAGE_URL; a null
			// or other kind adds no "url" extra, and MyMessageActivity then loads no page because
			// it builds a member URL only when that extra exists.
			if (LoginMessage.Dmember.getCompanyKind() != null
					&& LoginMessage.Dmember.getCompanyKind().equals("10")) {
				intent.putExtra("url", Contacts.HOMEPAGE_URL);
			} else if (LoginMessage.Dmember.getCompanyKind() != null
					&& LoginMessage.Dmember.getCompanyKind().equals("01")) {
				intent.putExtra("url", Contacts.BUYER_HOMEPAGE_URL);
			}

		}

		TabHost.TabSpec spec = tabHost.newTabSpec("主页")
				.setIndicator("主页")
				.setContent(intent);
		tabHost.addTab(spec);

		// Visitors get only the home tab, so the stored index is forced to 0; any other value
		// would point past the single tab.
		if (Contacts.ISVisitors) {

			// 判断标签，默认为0
			Contacts.MAIN_TAB_TAGE = 0;

			tabHost.setCurrentTabByTag("主页");
			btnHome.setTextColor(getResources().getColor(R.color.red));
			btnMyOrder.setTextColor(getResources().getColor(R.color.white));
			btnSubscribe.setTextColor(getResources().getColor(R.color.white));
			btnMine.setTextColor(getResources().getColor(R.color.white));
		} else {

			// 添加我的订单类型tab
			intent = new Intent().setClass(this, MyExamActivity.class);
			intent.putExtra("back", "0");
			spec = tabHost.newTabSpec("我的订单").setIndicator("我的订单")
					.setContent(intent);
			tabHost.addTab(spec);

			// 添加订阅栏目tab
			intent = new Intent().setClass(this, SubscribeActivity.class);
			spec = tabHost.newTabSpec("订阅").setIndicator("订阅").setContent(intent);
			tabHost.addTab(spec);

			// 添加我的移动端tab
			intent = new Intent().setClass(this, MyActivity.class);
			spec = tabHost.newTabSpec("我的").setIndicator("我的").setContent(intent);
			tabHost.addTab(spec);

			// 设置当前页
			tabHost.setCurrentTab(Contacts.MAIN_TAB_TAGE);

		}

		// Home delegates to sameCodeForLoginShow; each other button stores its index in
		// MAIN_TAB_TAGE, switches to its tab by tag and recolors the buttons.
		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.main_tab_group);

		// tab单选button组的监听点击事件
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {

						// 首页
						case R.id.main_tab_addExam:
							sameCodeForLoginShow();
							break;

						// 我的订单
						case R.id.main_tab_myExam:
							Contacts.MAIN_TAB_TAGE = 1;
							tabHost.setCurrentTabByTag("我的订单");
							// Visitors never got this tab, so the screen is reset to home,
							// LoginActivity starts and this activity finishes, while the
							// recoloring below still runs. A visitor tapping here ends with
							// MAIN_TAB_TAGE 0, not 1, because sameCodeForLoginShow overwrites it.
							if (Contacts.ISVisitors) {
								sameCodeForLoginShow();
								Intent intent = new Intent(MainActivity.this,
										LoginActivity.class);
								startActivity(intent);
								finish();
							}
							btnHome.setTextColor(getResources().getColor(
									R.color.white));
							btnMyOrder.setTextColor(getResources().getColor(
									R.color.red));
							btnSubscribe.setTextColor(getResources().getColor(
									R.color.white));
							btnMine.setTextColor(getResources().getColor(
									R.color.white));
							break;

						// 订阅栏目
						case R.id.main_tab_message:
							tabHost.setCurrentTabByTag("订阅");
							Contacts.MAIN_TAB_TAGE = 2;
							if (Contacts.ISVisitors) {
								sameCodeForLoginShow();
								Intent intent = new Intent(MainActivity.this,
										LoginActivity.class);
								startActivity(intent);
								finish();
							}
							btnHome.setTextColor(getResources().getColor(
									R.color.white));
							btnMyOrder.setTextColor(getResources().getColor(
									R.color.white));
							btnSubscribe.setTextColor(getResources().getColor(
									R.color.red));
							btnMine.setTextColor(getResources().getColor(
									R.color.white));
							break;

						// 我的移动端
						case R.id.main_tab_settings:
							tabHost.setCurrentTabByTag("我的");
							Contacts.MAIN_TAB_TAGE = 3;
							if (Contacts.ISVisitors) {
								sameCodeForLoginShow();
								Intent intent = new Intent(MainActivity.this,
										LoginActivity.class);
								startActivity(intent);
								finish();
							}
							btnHome.setTextColor(getResources().getColor(
									R.color.white));
							btnMyOrder.setTextColor(getResources().getColor(
									R.color.white));
							btnSubscribe.setTextColor(getResources().getColor(
									R.color.white));
							btnMine.setTextColor(getResources().getColor(
									R.color.red));
							break;
						}
					}
				});

		// Tab changes need no handling of their own; button colors are set in the RadioGroup
		// listener.
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String s) {
			}
		});

	}

	/**
	 * Back presses since the last reset; written both on the UI thread and on the Timer thread.
	 */
	private int keyBackClickCount;

	// 返回键连按两次退出
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			// Post-increment: the first press sees 0, shows the toast and schedules a reset to 0
			// after 3000 ms; a second press inside that window sees 1 and finishes. A later press
			// before the reset sees 2 or more and matches no case.
			switch (keyBackClickCount++) {
			case 0:
				Toast.makeText(getApplicationContext(), "再按一次退出",
						Toast.LENGTH_SHORT).show();
				Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						keyBackClickCount = 0;
					}
				}, 3000);

				break;
			case 1:
				finish();
				break;
			}
			// Every back-key down is consumed, so the default back handling never runs for it.
			return true;

		}

		return super.dispatchKeyEvent(event);
	}

	/**
	 * 提供代码复用 <p>
	 * 切换到主页标签并高亮首页按钮
	 * 
	 * <br>
	 */
	private void sameCodeForLoginShow() {
		// Shared by the home button and by the visitor redirect: stores index 0, shows the home
		// tab and colors only the home button red.
		Contacts.MAIN_TAB_TAGE = 0;
		tabHost.setCurrentTabByTag("主页");
		btnHome.setTextColor(getResources().getColor(R.color.red));
		btnMyOrder.setTextColor(getResources().getColor(R.color.white));
		btnSubscribe.setTextColor(getResources().getColor(R.color.white));
		btnMine.setTextColor(getResources().getColor(R.color.white));
	}
}
