/*
 * Lets the user pick a supplier or buyer role, or skips the choice when a role is already stored.
 * onCreate opens the USER_INFO store and the ISFIRST preferences, then calls initDate and initView
 * in that order. initDate routes straight to MainActivity when the stored kind is "10" or "01".
 * initView binds two checkboxes that act as a mutually exclusive pair and keep CompanyKind, NOsup
 * and NObuy in step. On confirm, onClick saves the chosen kind and opens MainActivity.
 */
package com.quarobex.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.quarobex.activity.home.MainActivity;
import com.quarobex.bean.LoginMessage;
import com.quarobex.config.Contacts;
import com.quarobex.quarobex_easy_packer.R;
import com.quarobex.utils.SPUtils;

/**
 * 身份选择界面
 * 
 * 
 */
public class IdentityChoiceActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Starts as "11", is overwritten from the stored COMPANYKIND in initDate and initTitle and by
	 * each checkbox listener, and is read by onClick to choose the route.
	 */
	private String CompanyKind = "11";// 01表示供应商 10表示采购商 11 代表 两者兼有

	private CheckBox cb_supplier, cb_buyer;

	private Button btn_sure;

	private LoginMessage.Dmember dmember;
	private SharedPreferences sPreferences;
	private SharedPreferences.Editor edit;
	private SPUtils spUtils;
	/**
	 * NOsup and NObuy are 1 while the matching box is checked and -1 otherwise. When both are -1,
	 * confirmation is blocked with a toast.
	 */
	private int NOsup = -1; // 供应商
	private int NObuy = -1; // 采购商
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_identity_choice);
		spUtils = new SPUtils(IdentityChoiceActivity.this, Contacts.USER_INFO);
		dmember = new LoginMessage.Dmember();
		// These preferences hold the "boolean" flag that onClick uses to tell a first confirmation
		// from later ones.
		sPreferences = getSharedPreferences(Contacts.ISFIRST,
				Context.MODE_PRIVATE);
		edit = sPreferences.edit();
		Contacts.IS_DOUBLE = true;
		// initDate may already start MainActivity and call finish(). finish() does not return, so
		// initView still binds the views afterwards.
		initDate();
		initView();
	}

	@Override
	public void initTitle() {
		super.initTitle();
		// Only when the stored DMEBERS value is the string "true" are the company fields copied
		// into dmember and the stored kind used for routing. Otherwise it falls back to initDate.
		boolean login = spUtils.getObject(Contacts.DMEBERS, String.class).equals("true");
		if (login) {
			String COMPANYABBR = spUtils.getObject(Contacts.COMPANYABBR, String.class);
			CompanyKind = spUtils.getObject(Contacts.COMPANYKIND, String.class);
			String COMPANYID = spUtils.getObject(Contacts.COMPANYID, String.class);
			String COMPANYNAME = spUtils.getObject(Contacts.COMPANYNAME, String.class);
			dmember.setCompanyAbbr(COMPANYABBR);
			System.out.println("+++++++++++++dmember.setCompanyAbbr(COMPANYABBR);+++++++++++++"+dmember.getCompanyAbbr());
			dmember.setCompanyid(COMPANYID);
			dmember.setCompanyname(COMPANYNAME);
			 
			if (CompanyKind.equals("11")) {
				// 两者兼有，显示选择界面
				initView();
			}else if (CompanyKind.equals("10")){//采购商
				System.out.println("+++++++++++++dmember.getCompanyAbbr();+++++++++++++"+dmember.getCompanyAbbr());
				dmember.setCompanyKind(CompanyKind);	
				Intent intent = new Intent(IdentityChoiceActivity.this,
						MainActivity.class);
				intent.putExtra("url", Contacts.HOMEPAGE_URL);
				this.startActivity(intent);
				finish();	
				
			}
			else if (CompanyKind.equals("01")) {// 供应商
				// 只有供应商身份，直接跳转页面,设置对象的属性
				dmember.setCompanyKind(CompanyKind);
				Intent intent = new Intent(IdentityChoiceActivity.this,
						MainActivity.class);
				intent.putExtra("url", Contacts.HOMEPAGE_URL);
				this.startActivity(intent);
				finish();	
			}else {
				initView();
			}
		}
		else {
			
			initDate();
			System.out.println("+++++++++++++dmember.getCompanyAbbr();+++++++++++++"+dmember.getCompanyAbbr());
		}
	}

	@Override
	public void initDate() {
		super.initDate();
		System.out.println("+++++++++++++dmember.getCompanyAbbr();+++++++++++++"+dmember.getCompanyAbbr());
		CompanyKind = spUtils.getObject(Contacts.COMPANYKIND, String.class);
		// A missing stored kind becomes "11". Unlike an explicit "11", it does not call initView
		// here; onCreate calls it next anyway.
		if (CompanyKind == null) {
			CompanyKind = "11";
		} else if (CompanyKind.equals("11")) {
			// 两者兼有，显示选择界面
			initView();
		}else if (CompanyKind.equals("10")){//采购商
			System.out.println("+++++++++++++dmember.getCompanyAbbr();+++++++++++++"+dmember.getCompanyAbbr());
			dmember.setCompanyKind(CompanyKind);	
			Intent intent = new Intent(IdentityChoiceActivity.this,
					MainActivity.class);
			intent.putExtra("url", Contacts.HOMEPAGE_URL);
			this.startActivity(intent);
			finish();	
			
		}
		else if (CompanyKind.equals("01")) {// 供应商
			// 只有供应商身份，直接跳转页面,设置对象的属性
			System.out.println("+++++++++++++dmember.getCompanyAbbr();+++++++++++++"+dmember.getCompanyAbbr());
			dmember.setCompanyKind(CompanyKind);	
			Intent intent = new Intent(IdentityChoiceActivity.this,
					MainActivity.class);
			intent.putExtra("url", Contacts.HOMEPAGE_URL);
			this.startActivity(intent);
			finish();			
		}else {
			initView();
		}
	}

	@Override
	public void initView() {
		super.initView();
		System.out.println("+++++++++++++dmember.getCompanyAbbr();+++++++++++++"+dmember.getCompanyAbbr());
		cb_supplier = (CheckBox) findViewById(R.id.cb_supplier);
		cb_buyer = (CheckBox) findViewById(R.id.cb_buyer);
		btn_sure = (Button) findViewById(R.id.btn_sure);
		btn_sure.setOnClickListener(this);
		
		cb_supplier
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Trace: checking supplier sets "01" and unchecks buyer. If buyer was
						// checked, that change fires the buyer listener's else branch, which sets
						// "01" and NObuy -1. This branch then ends with NOsup 1 and the active
						// button background. Listeners fire only on a real state change, so
						// cb_supplier.setChecked(true) does nothing more.
						if (isChecked) {
							CompanyKind = "01";
							cb_buyer.setChecked(false);
							cb_supplier.setChecked(true);
							btn_sure.setBackgroundResource(R.drawable.shape_appbtn_bg);
							Log.e("CompanyKind", CompanyKind);
							NOsup = 1;
						} else {
							// Unchecking supplier by hand leaves CompanyKind "10" and NOsup -1. If
							// buyer is also unchecked, onClick stops at the toast.
							CompanyKind = "10";
							btn_sure.setBackgroundResource(R.drawable.shape_prompt);
							Log.e("CompanyKind", CompanyKind);
							NOsup = -1;
						}
					}
				});
		cb_buyer.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Mirror of the supplier listener: checking buyer ends with "10" and NObuy 1. If
				// supplier had been checked, NOsup becomes -1.
				if (isChecked) {
					CompanyKind = "10";
					cb_buyer.setChecked(true);
					cb_supplier.setChecked(false);
					btn_sure.setBackgroundResource(R.drawable.shape_appbtn_bg);
					Log.e("CompanyKind", CompanyKind);
					NObuy = 1;
				} else {
					CompanyKind = "01";
					btn_sure.setBackgroundResource(R.drawable.shape_prompt);
					Log.e("CompanyKind", CompanyKind);
					NObuy = -1;
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_sure:

			Log.e("CompanyKind", CompanyKind);
			// Both flags at -1 mean neither box is checked: the toast shows and nothing is saved.
			if (NOsup == -1 && NObuy == -1) {
				Toast.makeText(getApplicationContext(), "请选择登录身份", Toast.LENGTH_SHORT).show();
				break;
			}else if (CompanyKind.equals("10")) {// 采购商
				// If the "boolean" flag is already true, the kind is saved and MainActivity gets
				// the "url" extra. On the first confirmation the flag is written and committed,
				// and MainActivity starts without that extra.
				if (sPreferences.getBoolean("boolean", false)) {
					dmember.setCompanyKind(CompanyKind);
					spUtils.setObject(Contacts.COMPANYKIND, CompanyKind);
					Intent intent = new Intent(IdentityChoiceActivity.this,
							MainActivity.class);
					intent.putExtra("url", Contacts.HOMEPAGE_URL);
					this.startActivity(intent);
					finish();
				} else {
					dmember.setCompanyKind(CompanyKind);
					spUtils.setObject(Contacts.COMPANYKIND, CompanyKind);
					edit.putBoolean("boolean", true);
					edit.commit();
					Intent intent = new Intent(IdentityChoiceActivity.this,
							MainActivity.class);
					this.startActivity(intent);
					finish();
				}
			} else if (CompanyKind.equals("01")) {// 供应商
				// The supplier path stores the kind before checking the flag. Its
				// first-confirmation branch stores it again and sets the flag, as the buyer path
				// does.
				dmember.setCompanyKind(CompanyKind);
				spUtils.setObject(Contacts.COMPANYKIND, CompanyKind);
				if (sPreferences.getBoolean("boolean", false)) {
					Intent intent = new Intent(IdentityChoiceActivity.this,
							MainActivity.class);
					intent.putExtra("url", Contacts.HOMEPAGE_URL);
					intent.putExtra("url", Contacts.HOMEPAGE_URL);
					this.startActivity(intent);
					finish();
				} else {
					dmember.setCompanyKind(CompanyKind);
					spUtils.setObject(Contacts.COMPANYKIND, CompanyKind);
					edit.putBoolean("boolean", true);
					edit.commit();
					Intent intent = new Intent(IdentityChoiceActivity.this,
							MainActivity.class);
					this.startActivity(intent);
					finish();
				}
			}

			break;

		default:
			break;
		}
	}
}
