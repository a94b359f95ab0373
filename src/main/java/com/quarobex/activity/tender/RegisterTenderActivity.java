/*
 * Shows a two-tab screen, each tab hosting a TenderResultActivity launched with a fixed
 * messageType extra, under a fixed title with a back button. A radio group switches the TabHost to
 * the tab whose tag matches the checked button and recolours the two buttons so the chosen one is
 * red. initTitle touches only its own views and reads no state set by initView, so the two init
 * calls could run in either order.
 */
package com.quarobex.activity.tender;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.quarobex.quarobex_easy_packer.R;

/*
 * 注册通知
 */
public class RegisterTenderActivity extends TabActivity {
	private Context context;
	private RadioButton tender_tab_invation,tender_tab_advance;
	private TabHost tabHost;
	private FrameLayout fl_tab_invation,fl_tab_advance;
    private ImageView iv_detail_back;
    private TextView tv_epc_title;
	/**
	 * The no-title feature has to be requested before setContentView. Both init methods look up
	 * views, so they must run after it.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_register_tender);
		initTitle();
		initView();
	}

	private void initView() {
		context=this;
		tender_tab_invation=(RadioButton)findViewById(R.id.tender_tab_invation);
		tender_tab_advance=(RadioButton)findViewById(R.id.tender_tab_advance);
		tabHost=getTabHost();
		Intent intent=new Intent(this, TenderResultActivity.class);
		// messageType codes are fixed here: "41" for the 邀请 tab and "42" for the 预审 tab, both
		// shown by TenderResultActivity.
		intent.putExtra("messageType", "41");
		// The tags 邀请 and 预审 double as the keys the radio listener passes to setCurrentTabByTag,
		// so they must be changed together.
		TabSpec spec = tabHost.newTabSpec("邀请").setIndicator("邀请").setContent(intent);
		tabHost.addTab(spec);
		intent=new Intent().setClass(this, TenderResultActivity.class);
		intent.putExtra("messageType", "42");
		spec=tabHost.newTabSpec("预审").setIndicator("预审").setContent(intent);
		tabHost.addTab(spec);
		RadioGroup tender_tab_group=(RadioGroup)findViewById(R.id.tender_tab_group);
		// Checking 邀请 shows that tab and paints its button text_red while 预审 turns black_text, and
		// the reverse for 预审. Any other id is ignored.
		tender_tab_group.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.tender_tab_invation:
					tabHost.setCurrentTabByTag("邀请");
					tender_tab_invation.setTextColor(getResources().getColor(R.color.text_red));
					tender_tab_advance.setTextColor(getResources().getColor(R.color.black_text));
					break;
				case R.id.tender_tab_advance:
					tabHost.setCurrentTabByTag("预审");
					tender_tab_invation.setTextColor(getResources().getColor(R.color.black_text));
					tender_tab_advance.setTextColor(getResources().getColor(R.color.text_red));
					break;
				}
			}
		});
		tabHost.setOnTabChangedListener(new OnTabChangeListener() {
			public void onTabChanged(String tabId) {
				
			}
		});
	}
	private void initTitle() {
        iv_detail_back = (ImageView) findViewById(R.id.iv_detail_back);
        tv_epc_title = (TextView) findViewById(R.id.tv_epc_title);
        tv_epc_title.setText("注册通知");
        // The back icon reuses onBackPressed, so it behaves like the device back key.
        iv_detail_back.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });
	}
}
