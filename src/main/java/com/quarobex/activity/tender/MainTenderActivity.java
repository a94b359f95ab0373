/*
 * Hosts three tender tabs in one container. It switches between them by hiding every fragment
 * already created, then adding or showing the selected one in a single transaction. Radio-button
 * taps go through onClick into setTabSelection, which also sets button colours, the recycle-bin
 * entry and the index later sent to RecycleForDragActivity. The chosen tab and a stopped flag are
 * kept in static Contacts fields, so a new instance started after onStop can reopen the same tab.
 * One-time notice banners are driven by flags in a private SharedPreferences file.
 */
package com.quarobex.activity.tender;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarobex.application.MyApplication;
import com.quarobex.config.Contacts;
import com.quarobex.fragment.FragmentCallBack;
import com.quarobex.quarobex_easy_packer.R;
import com.quarobex.tender.pack.PrequalificationFragment;
import com.quarobex.tender.pack.PublicTenderFragment;
import com.quarobex.tender.pack.RecycleForDragActivity;
import com.quarobex.tender.pack.TenderFragment;

import java.util.List;

@SuppressLint("NewApi")
public class MainTenderActivity extends FragmentActivity implements
		View.OnClickListener, FragmentCallBack {
	// 公告
	private Button gonggao;
	// 返回
	private LinearLayout offical_travel_black;
	// 开标后
	private RadioButton open_tender_btn;
	// 资格预审
	private RadioButton prequalification_btn;
	// 公开招标
	private RadioButton public_tender_btn;
	/**
	 * Tab index (0 to 2) passed to RecycleForDragActivity; it is -1 only until onCreate selects
	 * the first tab.
	 */
	private int startToRecycle = -1;
	/**
	 * Most recently created instance, set in onCreate and handed out by getMta to code outside the
	 * activity.
	 */
	private static MainTenderActivity mta;
	private RelativeLayout tongzhi;
	private RelativeLayout tongzhi2;
	/**
	 * Screen size read by getS_w and getS_h; while these stay 0 both helpers return 0.
	 */
	public static int S_width = 0;
	public static int S_height = 0;
	private SharedPreferences sp;
	private SharedPreferences.Editor edit;
	public static MainTenderActivity getMta() {
		return mta;
	}
	
	private TextView contral_for_dra_recycle;
	private FragmentManager fragmentManager;
	private FragmentTransaction beginTransaction;
	private TenderFragment tenderFragment;
	private PrequalificationFragment prequalificationFragment;
	private PublicTenderFragment publicTenderFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_tender);
		MyApplication.getInstance().setmListActivity(this);
		fragmentManager = getSupportFragmentManager();

		// The notice flags live in their own private preferences file; edit is reused by initView
		// and onClick, and each change is committed synchronously.
		sp = this.getSharedPreferences("MainTenderActivity", Context.MODE_PRIVATE);
		edit = sp.edit();
		setMta(this);
		initView();
		// FRAGMENTBOOLTAG is set true in onStop and false in onDestroy, so the saved tab is reused
		// only when a new instance starts while an earlier one is stopped but not yet destroyed;
		// otherwise the first tab opens.
		if (Contacts.FRAGMENTBOOLTAG) {
			setTabSelection(Contacts.FRAGMENTTAG);
		} else {
			setTabSelection(0);
		}
	}

	public void setMta(MainTenderActivity mta) {
		MainTenderActivity.mta = mta;
	}

	/**
	 * Scales a length given against a 1080-pixel-wide reference to the current width, e.g. sw 540
	 * with S_width 720 gives (540/1080)*720 = 360; the int cast truncates toward zero.
	 */
	public static int getS_w(double sw) {
		int newSwidth = (int) ((sw / 1080) * MainTenderActivity.S_width);
		return newSwidth;
	}

	/**
	 * Same scaling against a 1776-pixel-high reference, e.g. sh 888 with S_height 1280 gives 640.
	 */
	public static int getS_h(double sh) {
		int newSheight = (int) ((sh / 1776) * MainTenderActivity.S_height);
		return newSheight;
	}
	private void initView() {
		tongzhi=(RelativeLayout) this.findViewById(R.id.tongzhi);
		tongzhi.setOnClickListener(this);
		
		tongzhi2=(RelativeLayout) this.findViewById(R.id.tongzhi2);
		tongzhi2.setOnClickListener(this);
		tongzhi2.setVisibility(View.GONE);
		// The first notice flag defaults to true, so on the first launch the notice is shown and
		// the flag is written false; every later launch hides it.
		if (sp.getBoolean("tongzhi", true)) {
			edit.putBoolean("tongzhi", false);
			edit.commit();
			tongzhi.setVisibility(View.VISIBLE);
		} else {
			tongzhi.setVisibility(View.GONE);
		}
		// The second notice flag defaults to false, so this notice stays hidden unless its stored
		// flag is already true.
		if (sp.getBoolean("tongzhi2", false)) {
			edit.putBoolean("tongzhi2", true);
			edit.commit();
			tongzhi2.setVisibility(View.VISIBLE);
		} else {
			tongzhi2.setVisibility(View.GONE);
		}
		open_tender_btn = (RadioButton) findViewById(R.id.open_tender_btn);
		prequalification_btn = (RadioButton) findViewById(R.id.prequalification_btn);
		public_tender_btn = (RadioButton) findViewById(R.id.public_tender_btn);
		offical_travel_black = (LinearLayout) findViewById(R.id.offical_travel_black);
		gonggao = (Button) findViewById(R.id.gonggao);
		contral_for_dra_recycle = (TextView) findViewById(R.id.contral_for_dra_recycle);

		// A missing extra gives null, and "".equals(null) is false, so the notice button is hidden
		// unless the caller passes an empty string.
		String gone = getIntent().getStringExtra("GONE");
		if (!"".equals(gone)) {
			gonggao.setVisibility(View.GONE);
		}
		contral_for_dra_recycle.setOnClickListener(this);

		public_tender_btn.setOnClickListener(this);
		offical_travel_black.setOnClickListener(this);
		prequalification_btn.setOnClickListener(this);
		open_tender_btn.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.offical_travel_black:
			finish();
			break;
		case R.id.public_tender_btn:
			setTabSelection(0);
			break;
		case R.id.open_tender_btn:
			setTabSelection(1);
			break;
		case R.id.prequalification_btn:
			setTabSelection(2);
			break;
		case R.id.contral_for_dra_recycle:
			// 启动回收站
			Intent intent = new Intent(MainTenderActivity.this, RecycleForDragActivity.class);
			// Tells the recycle screen which tab it was opened from; the button is visible only on
			// tabs 0 and 1.
			intent.putExtra("startToRecycle", startToRecycle);
			startActivity(intent);
			break;
		case R.id.tongzhi:
			if (sp.getBoolean("tongzhi", true)) {
				edit.putBoolean("tongzhi", false);
				edit.commit();
				tongzhi.setVisibility(View.VISIBLE);
			} else {
				tongzhi.setVisibility(View.GONE);
			}
			// Whatever the branch above chose, tapping the first notice ends with it hidden and
			// the second one shown.
			tongzhi.setVisibility(View.GONE);
			tongzhi2.setVisibility(View.VISIBLE);

			break;
		case R.id.tongzhi2:
			if (sp.getBoolean("tongzhi2", false)) {
				edit.putBoolean("tongzhi2", true);
				edit.commit();
				tongzhi2.setVisibility(View.VISIBLE);
			} else {
				tongzhi2.setVisibility(View.GONE);
			}
			
			break;
		}
	}

	/**
	 * Index 0 shows TenderFragment, 1 shows PrequalificationFragment (from open_tender_btn) and 2
	 * shows PublicTenderFragment (from prequalification_btn). Each fragment is created and added
	 * to the container on its first selection and only shown after that.
	 */
	private void setTabSelection(int index) {
		// 重置按钮
		beginTransaction = fragmentManager.beginTransaction();
		List<Fragment> fragments = fragmentManager.getFragments();
		if (fragments != null && fragments.size() != 0) {
			fragments.clear();
		}
		// Hiding every existing fragment first leaves only the one shown below visible when the
		// transaction commits.
		hideFragments(beginTransaction);
		switch (index) {
		case 0:
			// Only tabs 0 and 1 record themselves in Contacts.FRAGMENTTAG; selecting tab 2 keeps
			// the previous value.
			Contacts.FRAGMENTTAG = 0;
			contral_for_dra_recycle.setVisibility(View.VISIBLE);
			startToRecycle = 0;
			open_tender_btn.setChecked(false);
			prequalification_btn.setChecked(false);
			public_tender_btn.setChecked(true);
			prequalification_btn.setTextColor(getResources().getColor(
					R.color.white));
			open_tender_btn.setTextColor(getResources().getColor(R.color.white));
			public_tender_btn.setTextColor(getResources().getColor(R.color.red));
			if (tenderFragment == null) {
				tenderFragment = new TenderFragment();
				beginTransaction.add(R.id.tender_prequalification_fm,
						tenderFragment);
			} else {
				beginTransaction.show(tenderFragment);
			}
			// Runs after tenderFragment is assigned, because getSizeForShow dereferences it; it
			// passes this activity, which implements FragmentCallBack, to the fragment.
			getSizeForShow();
			break;
		case 1:
			Contacts.FRAGMENTTAG = 1;
			contral_for_dra_recycle.setVisibility(View.VISIBLE);
			startToRecycle = 1;
			prequalification_btn.setTextColor(getResources().getColor(
					R.color.white));
			open_tender_btn.setTextColor(getResources().getColor(R.color.red));
			public_tender_btn.setTextColor(getResources().getColor(
					R.color.white));
			open_tender_btn.setChecked(true);
			prequalification_btn.setChecked(false);
			public_tender_btn.setChecked(false);
			if (prequalificationFragment == null) {
				prequalificationFragment = new PrequalificationFragment();
				beginTransaction.add(R.id.tender_prequalification_fm,
						prequalificationFragment);
			} else {
				beginTransaction.show(prequalificationFragment);
			}
			break;
		case 2:
			contral_for_dra_recycle.setVisibility(View.GONE);
			startToRecycle = 2;
			open_tender_btn.setChecked(false);
			prequalification_btn.setChecked(true);
			public_tender_btn.setChecked(false);
			prequalification_btn.setTextColor(getResources().getColor(
					R.color.red));
			open_tender_btn.setTextColor(getResources()
					.getColor(R.color.white));
			public_tender_btn.setTextColor(getResources().getColor(
					R.color.white));
			if (publicTenderFragment == null) {
				publicTenderFragment = new PublicTenderFragment();
				beginTransaction.add(R.id.tender_prequalification_fm,
						publicTenderFragment);
			} else {
				beginTransaction.show(publicTenderFragment);
			}
			break;
		}
		// The adds, hides and shows queued above take effect together here.
		beginTransaction.commit();
	}

	/**
	 * 隐藏全部fragment
	 * 
	 * @param transaction
	 */
	private void hideFragments(FragmentTransaction transaction) {
		if (tenderFragment != null) {
			transaction.hide(tenderFragment);
		}
		if (prequalificationFragment != null) {
			transaction.hide(prequalificationFragment);
		}
		if (publicTenderFragment != null) {
			transaction.hide(publicTenderFragment);
		}
	}
	/**
	 * 当activity被停留就把值传过去
	 */
	@Override
	protected void onStop() {
		super.onStop();
		// Marks the screen as stopped so that onCreate of a later instance restores
		// Contacts.FRAGMENTTAG.
		Contacts.ISACTIVITYPAUSETENDER = true;
		Contacts.FRAGMENTBOOLTAG = true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing both flags means a fresh start after destruction opens tab 0.
		Contacts.FRAGMENTBOOLTAG = false;
		Contacts.ISACTIVITYPAUSETENDER = false;
		tenderFragment = null;
		prequalificationFragment = null;
		publicTenderFragment = null;
	}

	public boolean getData() {
		Bundle b = new Bundle();
		int fragmentForNextStart = b.getInt("fragmentForNextStart");
		if (fragmentForNextStart == 0) {
			return true;
		}
		return false;
	}

	@SuppressLint("NewApi")
	@Override
	public void callbackTender(int sizeForShow) {
		if (sizeForShow == 0) {
			tongzhi.setBackground(getResources().getDrawable(R.drawable.zhaobiao1));
		} else {
			tongzhi.setBackground(getResources().getDrawable(R.drawable.zhaobiao1));
		}
	}

	/**
	 * Valid only once tab 0 has been selected at least once; before that tenderFragment is null.
	 */
	public void getSizeForShow() {
		tenderFragment.getListSize(this);
	}
}
