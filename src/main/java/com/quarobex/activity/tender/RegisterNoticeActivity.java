/*
 * Builds a three-tab screen in which each tab hosts an OpenAdvanceActivity started with its own
 * messageType extra. A radio-button strip drives which tab is shown. Contacts.TENDER_FLAG picks
 * the Tag, which is used both as the first digit of every messageType and to choose the title
 * text, so initView has to run before initTitle. The radio group listener keeps the visible tab
 * and the red-highlighted button in step.
 */
package com.quarobex.activity.tender;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.quarobex.config.Contacts;
import com.quarobex.quarobex_easy_packer.R;

public class RegisterNoticeActivity extends TabActivity {
	private Context context;
	private RadioButton tender_tab_invation,tender_tab_advance,tender_tab_after;
	private TabHost tabHost;
    private ImageView iv_detail_back;
    private TextView tv_epc_title;
    /**
     * Holds "2" or "3" once initView runs and is read by initTitle, so it is null until then.
     */
    private String Tag;
	/**
	 * The no-title feature must be requested before setContentView. initView must come before
	 * initTitle because initTitle calls Tag.equals, and Tag is null until initView assigns it.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_register_notice);
		initView();
		initTitle();
		
	}

	private void initView() {
		context=this;
		tender_tab_invation=(RadioButton)findViewById(R.id.tender_tab_invation);
		tender_tab_advance=(RadioButton)findViewById(R.id.tender_tab_advance);
		tender_tab_after=(RadioButton)findViewById(R.id.tender_tab_after);
		tabHost=getTabHost();
		// Tag prefixes each tab's messageType and selects the title
		if(Contacts.TENDER_FLAG.equals("1")){
			Tag="2";
		}else{
			Tag="3";
		}
		// Each tab gets its own Intent. With TENDER_FLAG "1" the three tabs receive messageType
		// "21", "22" and "23"; otherwise they receive "31", "32" and "33".
		Intent intent=new Intent(this, OpenAdvanceActivity.class);
		intent.putExtra("messageType", Tag+"1");
		// These tab tag strings are the keys the radio listener passes to setCurrentTabByTag, so
		// renaming one means renaming it in both places.
		TabSpec spec = tabHost.newTabSpec("邀请").setIndicator("邀请").setContent(intent);
		tabHost.addTab(spec);
		intent=new Intent().setClass(this, OpenAdvanceActivity.class);
		intent.putExtra("messageType", Tag+"2");
		spec=tabHost.newTabSpec("预审").setIndicator("预审").setContent(intent);
		tabHost.addTab(spec);
		intent=new Intent().setClass(this, OpenAdvanceActivity.class);
		intent.putExtra("messageType", Tag+"3");
		spec=tabHost.newTabSpec("后审").setIndicator("后审").setContent(intent);
		tabHost.addTab(spec);
		RadioGroup tender_tab_group=(RadioGroup)findViewById(R.id.tender_tab_group);
		// Switches to the tab whose tag matches the checked button, colours that button text_red
		// and the other two black_text. An id outside the three cases changes nothing.
		tender_tab_group.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.tender_tab_invation:
					tabHost.setCurrentTabByTag("邀请");
					tender_tab_invation.setTextColor(getResources().getColor(R.color.text_red));
					tender_tab_advance.setTextColor(getResources().getColor(R.color.black_text));
					tender_tab_after.setTextColor(getResources().getColor(R.color.black_text));
					break;
				case R.id.tender_tab_advance:
					tabHost.setCurrentTabByTag("预审");
					tender_tab_invation.setTextColor(getResources().getColor(R.color.black_text));
					tender_tab_advance.setTextColor(getResources().getColor(R.color.text_red));
					tender_tab_after.setTextColor(getResources().getColor(R.color.black_text));
					break;
				case R.id.tender_tab_after:
					tabHost.setCurrentTabByTag("后审");
					tender_tab_invation.setTextColor(getResources().getColor(R.color.black_text));
					tender_tab_advance.setTextColor(getResources().getColor(R.color.black_text));
					tender_tab_after.setTextColor(getResources().getColor(R.color.text_red));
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
        // Tag is only ever "2" or "3", so one of the two titles is always set.
        if(Tag.equals("2")){
        	tv_epc_title.setText("我的投标");
        }else if(Tag.equals("3")){
        	tv_epc_title.setText("投标结果");
        }
        iv_detail_back.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });
	}
}
