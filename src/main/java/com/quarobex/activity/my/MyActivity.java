/*
 * Shows the account tab with the member's name and company, order shortcuts with count badges, and
 * controls to switch identity or company. Each onResume rebuilds the views and starts
 * SwitchCompanyTask. Its result fills mlist and the company ListView, and only then does it start
 * OrderTask, which sets the badges. Both tasks post JSON using the shared Contacts.cookieStore.
 * Switching works in two steps: a click arms the shared confirm box by replacing btn_prompt_sure's
 * listener, and promptTag blocks other clicks until cancel. Confirming writes the choice through
 * SPUtils and starts LoginActivity.
 */
package com.quarobex.activity.my;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quarobex.activity.BaseActivity;
import com.quarobex.activity.LoginActivity;
import com.quarobex.application.MyApplication;
import com.quarobex.bean.Dcompanylist;
import com.quarobex.bean.LoginMessage;
import com.quarobex.bean.OrderStatus;
import com.quarobex.config.Contacts;
import com.quarobex.quarobex_easy_packer.R;
import com.quarobex.utils.HttpManager;
import com.quarobex.utils.SPUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the single click listener for every view bound in initView and MyOrder; the confirm
 * box's two buttons get their own anonymous listeners instead, so they still respond while
 * promptTag is set.
 */
public class MyActivity extends BaseActivity implements OnClickListener {

	private ImageView iv_switch_identity, iv_switch_bussiness;// 切换
	private TextView tv_my_name, tv_compankind, tv_my_title;
	private LinearLayout ll_my_buy_order, ll_my_supplier_order, ll_my_buyexam,
			ll_my_collection_tender,ll_my_set, ll_my_opinion, ll_my_collection;
	private Intent intent;
	private Button btn_my_title;
	private RelativeLayout rl_my_prompt;
	private Button btn_my_prompt;
	private TextView iv_my_title;
	private ImageView iv_close;
	private ListView lv_my_business;
	/**
	 * Both tasks read the member id, member name, company id and company kind from this instance's
	 * getters when they build request bodies; the name labels in initView read Dmember's static
	 * fields instead.
	 */
	private LoginMessage.Dmember dmember = new LoginMessage.Dmember();
	/**
	 * Holds the companies from the latest SwitchCompanyTask reply; the task only appends, and both
	 * the adapter and the row click handlers read it by position.
	 */
	private ArrayList<Dcompanylist> mlist = new ArrayList<Dcompanylist>();
	/**
	 * The picked company's fields are copied here from mlist when a row is tapped, and written to
	 * preferences by the company-switch confirmation.
	 */
	private String companyname;
	private String companyid;
	private String companyAbbr;
	/**
	 * Becomes true on the first tap of a company row, and the save button opens the confirm box
	 * only after that; nothing in this class sets it back to false.
	 */
	private boolean commit = false;
	private RelativeLayout prompt_choice; // 提示选择信息
	private Button  btn_prompt_sure,
			btn_prompt_cancel; // 选择框，确认、取消按钮
	private TextView tv_prompt_title; // 顶层title信息
	private String companyKind;
	/**
	 * Used by CompanyAdapter.getView as scratch space for the row being bound; row click handlers
	 * read the holder from the tapped view's tag instead.
	 */
	ViewHolder holder = null;
	private MyApplication instance;
	private SPUtils spUtils;
	private FrameLayout ll_order_approval, ll_order_payment, ll_order_receipt,
			ll_order_evaluation, ll_order_confirm, ll_order_delivery,
			ll_order_buy_evaluation;
	private TextView tv_order_approval, tv_order_payment, tv_order_receipt,
			tv_order_evaluation, tv_order_confirm, tv_order_delivery,
			tv_order_buy_evaluation, tv_order_buy_all, tv_order_supall;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my);
		// Registers with the application object that the switch confirmations later call
		// quitActivity on, after they start LoginActivity.
		MyApplication.getInstance().setmListActivity(this);
		instance = MyApplication.getInstance();
		instance.setmListActivity(this);
		// Preferences stored under Contacts.USER_INFO; the confirm handlers write the new company
		// kind and company fields here before the login screen opens.
		spUtils = new SPUtils(this, Contacts.USER_INFO);
		Contacts.IS_PWD = false; // 首页tab时不需要密码
	}

	/**
	 * Runs on every return to the tab, so the labels and visibility rules are rebuilt and both
	 * requests are sent again each time.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// SwitchCompanyTask appends without clearing, so clearing here stops a second resume from
		// listing each company twice.
		mlist.clear();
		initTitle();
		initView();
		initDate();
	}

	// ***********************************标题栏设置start******************************************
	/**
	 * 标题栏初始化
	 */
	@Override
	public void initTitle() {
		super.initTitle();
		tv_my_title = (TextView) findViewById(R.id.tv_my_title);
		tv_my_title.setText("我的");
		btn_my_title = (Button) findViewById(R.id.btn_my_title);
		btn_my_title.setVisibility(View.GONE);
		iv_my_title = (TextView) findViewById(R.id.iv_my_title);
		iv_my_title.setOnClickListener(this);
		iv_my_title.setBackgroundResource(R.drawable.set);
		iv_my_title.setVisibility(View.VISIBLE);
	}

	// ***********************************标题栏设置end******************************************
	@Override
	public void initDate() {
		// Only the company request starts here. OrderTask is launched from that task's
		// onPostExecute, so the badges update after the company list and are skipped if parsing
		// that reply throws.
		SwitchCompanyTask companyTask = new SwitchCompanyTask();
		companyTask.execute();
	
	}

	@Override
	public void initView() {
		// Binds the order tiles and their badge TextViews first, so the fields exist by the time
		// OrderTask's result arrives.
		MyOrder();
		tv_my_name = (TextView) findViewById(R.id.tv_my_name);
		tv_compankind = (TextView) findViewById(R.id.tv_compankind);
		tv_my_name.setText(LoginMessage.Dmember.membername);
		tv_compankind.setText(LoginMessage.Dmember.companyname);
		ll_my_buyexam = (LinearLayout) findViewById(R.id.ll_my_buyexam);
		ll_my_buyexam.setOnClickListener(this);
		ll_my_collection_tender = (LinearLayout) findViewById(R.id.ll_my_collection_tender);
		ll_my_collection_tender.setOnClickListener(this);
		ll_my_set = (LinearLayout) findViewById(R.id.ll_my_set);
		ll_my_set.setOnClickListener(this);
		ll_my_opinion = (LinearLayout) findViewById(R.id.ll_my_opinion);
		ll_my_opinion.setOnClickListener(this);
		ll_my_supplier_order = (LinearLayout) findViewById(R.id.ll_my_supplier_order);
		ll_my_buy_order = (LinearLayout) findViewById(R.id.ll_my_buy_order);

		// The company kind picks which order sections show. "11" shows both sections, "10" only
		// the supplier section, and "01" only the buyer section plus the tender collection entry.
		// Any other value, including null (the literal is the receiver), hides both.
		if ("11".equals(LoginMessage.Dmember.getCompanyKind())) {
			ll_my_supplier_order.setVisibility(View.VISIBLE);
			ll_my_buy_order.setVisibility(View.VISIBLE);
		} else if ("10".equals(LoginMessage.Dmember.getCompanyKind())) {
			ll_my_supplier_order.setVisibility(View.VISIBLE);
			ll_my_buy_order.setVisibility(View.GONE);
		} else if ("01".equals(LoginMessage.Dmember.getCompanyKind())) {
			ll_my_supplier_order.setVisibility(View.GONE);
			ll_my_buy_order.setVisibility(View.VISIBLE);
			ll_my_collection_tender.setVisibility(View.VISIBLE);
		} else {
			ll_my_supplier_order.setVisibility(View.GONE);
			ll_my_buy_order.setVisibility(View.GONE);
		}
		iv_switch_identity = (ImageView) findViewById(R.id.iv_switch_identity);
		iv_switch_identity.setOnClickListener(this);
		// The identity-switch icon appears only while Contacts.IS_DOUBLE is set. Kind "10" gets
		// the switch_supplier image and every other kind gets switch_buyer. The company-switch
		// confirmation clears IS_DOUBLE.
		if (Contacts.IS_DOUBLE) {
			if ("10".equals(LoginMessage.Dmember.getCompanyKind())) {
				iv_switch_identity.setVisibility(View.VISIBLE);
				iv_switch_identity
						.setBackgroundResource(R.drawable.switch_supplier);
			} else {
				iv_switch_identity.setVisibility(View.VISIBLE);
				iv_switch_identity
						.setBackgroundResource(R.drawable.switch_buyer);
			}
		} else {
			iv_switch_identity.setVisibility(View.GONE);
		}

		// Starts in whatever state the layout gives it; SwitchCompanyTask shows or hides it
		// depending on how many companies come back.
		iv_switch_bussiness = (ImageView) findViewById(R.id.iv_switch_bussiness);
		iv_switch_bussiness.setOnClickListener(this);
		rl_my_prompt = (RelativeLayout) findViewById(R.id.rl_my_prompt);
		lv_my_business = (ListView) findViewById(R.id.lv_my_business);
		btn_my_prompt = (Button) findViewById(R.id.btn_my_prompt);
		iv_close = (ImageView) findViewById(R.id.iv_close);
		iv_close.setOnClickListener(this);
		btn_my_prompt.setOnClickListener(this);
		// 提示选择
		PromptChoice();
		  ll_my_collection = (LinearLayout)
				findViewById(R.id.ll_my_collection);
		  ll_my_collection.setOnClickListener(this);
	
	}
	
	
	/**
	 * Binds the order tiles as click targets and keeps the count TextViews inside them for
	 * OrderTask; the count views themselves get no listener.
	 */
	private void MyOrder() {
		
		tv_order_supall = (TextView) findViewById(R.id.tv_order_supall);
		tv_order_supall.setOnClickListener(this);
		ll_order_approval = (FrameLayout) findViewById(R.id.ll_order_approval);
		ll_order_approval.setOnClickListener(this);
		ll_order_payment = (FrameLayout) findViewById(R.id.ll_order_payment);
		ll_order_payment.setOnClickListener(this);
		ll_order_receipt = (FrameLayout) findViewById(R.id.ll_order_receipt);
		ll_order_receipt.setOnClickListener(this);
		ll_order_evaluation = (FrameLayout) findViewById(R.id.ll_order_evaluation);
		ll_order_evaluation.setOnClickListener(this);
		tv_order_buy_all = (TextView) findViewById(R.id.tv_order_buy_all);
		tv_order_buy_all.setOnClickListener(this);
		ll_order_confirm = (FrameLayout) findViewById(R.id.ll_order_confirm);
		ll_order_confirm.setOnClickListener(this);
		ll_order_delivery = (FrameLayout) findViewById(R.id.ll_order_delivery);
		ll_order_delivery.setOnClickListener(this);
		ll_order_buy_evaluation = (FrameLayout) findViewById(R.id.ll_order_buy_evaluation);
		ll_order_buy_evaluation.setOnClickListener(this);
		tv_order_approval = (TextView) findViewById(R.id.tv_order_approval);
		tv_order_payment = (TextView) findViewById(R.id.tv_order_payment);
		tv_order_receipt = (TextView) findViewById(R.id.tv_order_receipt);
		tv_order_evaluation = (TextView) findViewById(R.id.tv_order_evaluation);
		tv_order_confirm = (TextView) findViewById(R.id.tv_order_confirm);
		tv_order_delivery = (TextView) findViewById(R.id.tv_order_delivery);
		tv_order_buy_evaluation = (TextView) findViewById(R.id.tv_order_buy_evaluation);
	}

	// 选择切换身份时的提示框
	private void PromptChoice() {
		// Only the cancel button gets a fixed listener here. The confirm button's listener is
		// installed by whichever switch action opens the box, so confirming does whatever was
		// armed last.
		prompt_choice = (RelativeLayout) findViewById(R.id.prompt_choice);
		tv_prompt_title = (TextView) findViewById(R.id.tv_prompt_title);
		btn_prompt_cancel = (Button) findViewById(R.id.btn_prompt_cancel);
		btn_prompt_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				prompt_choice.setVisibility(View.GONE);
				// Cancel has to clear promptTag as well, or onClick would go on ignoring every tab
				// click.
				promptTag = false;
			}
		});
		btn_prompt_sure = (Button) findViewById(R.id.btn_prompt_sure);
	}

	/**
	 * Set true whenever either switch action opens the confirm box; cancel resets it to false.
	 */
	private boolean promptTag = false; // 提示框显示时为true，此时忽略其他点击

	// ******************************onClick start****************************************
	@Override
	public void onClick(View v) {
		if (promptTag) {
			return;
		}
		switch (v.getId()) {
		// Each order shortcut passes its filter through the static Contacts.ORDER_CLICK_KEY and
		// ORDER_SCREEN_PSITION, not through intent extras; only the title goes in the intent. For
		// example, tapping 待付款 sets key "2" and position 5 before MyOrderActivity starts.
		case R.id.ll_order_approval:// 待审批
			Contacts.ORDER_CLICK_KEY = "12";
			Contacts.ORDER_SCREEN_PSITION = 2;
			intent = new Intent(this, MyOrderActivity.class);
			intent.putExtra("title", "待审批");
			startActivity(intent);			
			break;

		case R.id.ll_order_payment:// 待付款
			Contacts.ORDER_CLICK_KEY = "2";
			Contacts.ORDER_SCREEN_PSITION = 5;
			intent = new Intent(this, MyOrderActivity.class);
			intent.putExtra("title", "待付款");
			startActivity(intent);
			break;

		case R.id.ll_order_receipt:// 待收货
			Contacts.ORDER_CLICK_KEY = "4";
			Contacts.ORDER_SCREEN_PSITION = 4;
			intent = new Intent(this, MyOrderActivity.class);
			intent.putExtra("title", "待收货");
			startActivity(intent);
			break;

		case R.id.ll_order_evaluation:// 待评价
			Contacts.ORDER_CLICK_KEY = "-1";
			Contacts.ORDER_SCREEN_PSITION = 6;
			intent = new Intent(this, MyOrderActivity.class);
			intent.putExtra("title", "待评价");
			startActivity(intent);
			break;

		case R.id.ll_order_confirm:// 待确认
			Contacts.ORDER_CLICK_KEY = "1";
			Contacts.ORDER_SCREEN_PSITION = 1;
			intent = new Intent(this, MyOrderActivity.class);
			intent.putExtra("title", "待确认");
			startActivity(intent);
			break;

		case R.id.ll_order_delivery:// 待发货
			Contacts.ORDER_CLICK_KEY = "3";
			Contacts.ORDER_SCREEN_PSITION = 2;
			intent = new Intent(this, MyOrderActivity.class);
			intent.putExtra("title", "待发货");
			startActivity(intent);
			break;

		case R.id.ll_order_buy_evaluation:// 待评价
			Contacts.ORDER_CLICK_KEY = "-1";
			Contacts.ORDER_SCREEN_PSITION = 5;
			intent = new Intent(this, MyOrderActivity.class);
			intent.putExtra("title", "待评价");
			startActivity(intent);
			break;
		// Both "all" entries send the same key "999" and position 0, so the supplier and buyer
		// lists are opened the same way from here.
		case R.id.tv_order_supall:// 供应商订单-全部
			Contacts.ORDER_CLICK_KEY = "999";
			Contacts.ORDER_SCREEN_PSITION = 0;
			intent = new Intent(this, MyOrderActivity.class);
			intent.putExtra("title", "全部");
			startActivity(intent);
			break;
		case R.id.tv_order_buy_all:// 采购商订单 -- 全部
			Contacts.ORDER_CLICK_KEY = "999";
			Contacts.ORDER_SCREEN_PSITION = 0;
			intent = new Intent(this, MyOrderActivity.class);
			intent.putExtra("title", "全部");
			startActivity(intent);
			break;

		// The non-order entries open their screen with no extras and no shared state.
		case R.id.ll_my_buyexam:
			intent = new Intent(this, MyBuyExamActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_my_set://  设置
			intent = new Intent(this, SetupActivity.class);
			startActivity(intent);
			break;
			
		case R.id.ll_my_opinion:// 意见反馈
			intent = new Intent(this, OpinionActivity.class);
			startActivity(intent);
			break;
			
		case R.id.ll_my_collection://我的收藏
			intent = new Intent(this, MyCollectionActivity.class);
			startActivity(intent);
			break;
			
		case R.id.ll_my_collection_tender:// 我的收藏标书 
			intent = new Intent(this, MyCollectionTenderActivity.class);
			startActivity(intent);
			break;
		// Kind "10" is offered a switch to 供应商 and is stored as "01" on confirm; every other kind
		// is offered 采购商 and is stored as "10".
		case R.id.iv_switch_identity:// 切换身份
			String identity;
			if (LoginMessage.Dmember.getCompanyKind().equals("10")) {
				identity = "供应商";
			} else {
				identity = "采购商";
			}
			tv_prompt_title.setText("确认要切换为" + identity + "吗？");
			prompt_choice.setVisibility(View.VISIBLE);
			promptTag = true;
			// Replaces any listener left by the company-switch branch, so confirming now performs
			// the identity switch.
			btn_prompt_sure.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The kind is read again when confirm is pressed, not captured when the box
					// opened.
					if (LoginMessage.Dmember.getCompanyKind().equals("10")) {
						spUtils.setObject(Contacts.COMPANYKIND, "01");
						spUtils.getObject(Contacts.COMPANYNAME, null);
						spUtils.getObject(Contacts.COMPANYID, null);
						spUtils.getObject(Contacts.COMPANYABBR, null);
						spUtils.getObject(Contacts.DMEBERS, null);
					} else {
						spUtils.setObject(Contacts.COMPANYKIND, "10");
						spUtils.getObject(Contacts.COMPANYNAME, null);
						spUtils.getObject(Contacts.COMPANYID, null);
						spUtils.getObject(Contacts.COMPANYABBR, null);
						spUtils.getObject(Contacts.DMEBERS, null);
					}
					// 需要密码
					Contacts.IS_PWD = true;
					Contacts.IS_SWITCH = true;
					intent = new Intent(MyActivity.this, LoginActivity.class);
					startActivity(intent);
					instance.quitActivity();
				}
			});
			break;
		// Opens the company list panel; its icon is shown only when the reply listed more than one
		// company.
		case R.id.iv_switch_bussiness:// 切换公司
			rl_my_prompt.setVisibility(View.VISIBLE);
			break;
		case R.id.iv_close:// 取消
			rl_my_prompt.setVisibility(View.GONE);
			break;
		// Saving depends on commit, which a tap on a company row sets; with no selection only a
		// toast appears.
		case R.id.btn_my_prompt: // 保存
			if (commit) {
				tv_prompt_title.setText("确认要切换公司吗？");
				prompt_choice.setVisibility(View.VISIBLE);
				promptTag = true;
				btn_prompt_sure.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Stores the picked company's kind, abbreviation, id and name plus DMEBERS
						// "true", resets MAIN_TAB_TAGE to 0 and clears IS_DOUBLE, then returns to
						// LoginActivity with the password flag set.
						spUtils.setObject(Contacts.COMPANYKIND, companyKind);
						spUtils.setObject(Contacts.COMPANYABBR, companyAbbr);
						spUtils.setObject(Contacts.COMPANYID, companyid);
						spUtils.setObject(Contacts.COMPANYNAME, companyname);
						spUtils.setObject(Contacts.DMEBERS, "true");
						prompt_choice.setVisibility(View.GONE);
						Contacts.MAIN_TAB_TAGE = 0;
						Contacts.IS_PWD = true;
						Contacts.IS_DOUBLE = false;
						intent = new Intent(MyActivity.this, LoginActivity.class);
						startActivity(intent);
						instance.quitActivity();
					}
				});
			} else {
				Toast.makeText(getApplicationContext(), "请选择公司信息", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.iv_my_title:
			intent = new Intent(this, SetupActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	// ******************************onClick end****************************************

	// *************************************公司信息-start*********************************
	class SwitchCompanyTask extends AsyncTask<String, Integer, String> {
		/**
		 * Posts memberId, membername, isDefaultCompany "false" and isHaveToken as a text/json body
		 * to SWITCH_COMPANY_URL, with a 10000 ms connection timeout. It returns the UTF-8 body
		 * only for HTTP 200; any other status or any exception returns null.
		 */
		@Override
		protected String doInBackground(String... params) {
			InputStream is = null;
			HttpEntity entity = null;
			ByteArrayOutputStream byteArrayOutputStream = null;
			String repose = null;
			try {
				HttpClient httpClient = HttpManager.getNewHttpClient();
				httpClient.getParams().setParameter("http.connection.timeout", 10000);
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("memberId", dmember.getMemberid());
				jsonObject.put("membername", dmember.getMembername());
				jsonObject.put("isDefaultCompany", "false");
				jsonObject.put("isHaveToken", Contacts.ISHAVETOKEN);
				StringEntity entityGet = new StringEntity(jsonObject.toString(), "UTF-8");
				entityGet.setContentType("text/json");
				// 定义一个POST请求
				HttpPost httpPost = new HttpPost(Contacts.SWITCH_COMPANY_URL);
				// Reuses the stored session cookies when a store exists, so this request runs in
				// the same session as the login.
				if (Contacts.cookieStore != null) {
					((DefaultHttpClient) httpClient).setCookieStore(Contacts.cookieStore);
				}
				httpPost.setEntity(entityGet);
				HttpResponse response = httpClient.execute(httpPost);
				if (response.getStatusLine().getStatusCode() == 200) {
					entity = response.getEntity();
					byteArrayOutputStream = new ByteArrayOutputStream();// 输出流
					is = entity.getContent();
					// Copies the body in 1024-byte chunks until read returns -1, then decodes once
					// at the end, so a multibyte character split across two chunks still decodes
					// correctly.
					byte[] b = new byte[1024];
					int len = 0;
					while ((len = is.read(b)) != -1) {
						byteArrayOutputStream.write(b, 0, len);
					}
					repose = new String(byteArrayOutputStream.toByteArray(),
							"UTF-8");// 防止中文乱码
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					// Closes both streams whether the request succeeded or not; an IOException
					// while closing is only logged.
					if (byteArrayOutputStream != null) {
						byteArrayOutputStream.close();
					}
					if (is != null) {
						is.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return repose;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				// A reply containing the cookie-expired marker shows the Contacts dialog and skips
				// parsing and OrderTask.
				if (result != null && result.contains("HttpCookie失效")) {
					Contacts.showDialog(MyActivity.this);
				}else {
					JSONObject jsonObject = new JSONObject(result);
					// The status must be the string "true". If the key is missing, opt returns
					// null and this line throws; the catch below then prints the trace and
					// OrderTask is never started.
					if (jsonObject.opt("status").equals("true")) {
						JSONArray compantlist = jsonObject.optJSONArray("dcompanylist");
						// Each array entry becomes one Dcompanylist; optString is used, so missing
						// fields do not stop the parse.
						for (int i = 0; i < compantlist.length(); i++) {
							Dcompanylist dcompanylist = new Dcompanylist();
							JSONObject company = (JSONObject) compantlist.get(i);
							dcompanylist.setCompanyAbbr(company.optString("companyAbbr"));
							dcompanylist.setCompanyid(company.optString("companyid"));
							dcompanylist.setCompanyKind(company.optString("companyKind"));
							dcompanylist.setCompanyname(company.optString("companyname"));
							mlist.add(dcompanylist);
						}
						// With two or more companies the icon is shown and a new adapter is set;
						// with one or none the icon is hidden and no new adapter is set.
						if (mlist.size() > 1) {
							iv_switch_bussiness.setVisibility(View.VISIBLE);
							CompanyAdapter adapter = new CompanyAdapter(mlist,
									MyActivity.this);
							lv_my_business.setAdapter(adapter);
						} else {
							iv_switch_bussiness.setVisibility(View.GONE);
						}
					}
					// Runs whether or not the status was "true", as long as nothing above threw.
					OrderTask orderTask = new OrderTask();
					orderTask.execute();
				} 
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Shows mlist as single-choice rows. clickposition remembers the chosen row across rebinds,
	 * and viewList keeps every view handed out so changeStatus can repaint them all.
	 */
	class CompanyAdapter extends BaseAdapter { // 公司信息-start
		Context context;
		private List<Dcompanylist> list;
		private List<View> viewList;
		/**
		 * -1 means no row has been chosen yet; it never equals a real position.
		 */
		private int clickposition = -1;

		public CompanyAdapter(List<Dcompanylist> list, Context context) {
			super();
			this.list = list;
			this.context = context;
			viewList = new ArrayList<View>();
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * On a recycled view the ViewHolder is taken from its tag; otherwise ll_switch_item is
		 * inflated and a new holder is attached. Text and check state are then repainted from the
		 * position.
		 */
		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.ll_switch_item, null);
				holder = new ViewHolder();
				holder.tv_switch_item = (TextView) convertView
						.findViewById(R.id.tv_switch_item);
				holder.iv_switch_item = (ImageView) convertView
						.findViewById(R.id.iv_switch_item);
				convertView.setTag(holder);
			}
			holder.tv_switch_item.setText(list.get(position).getCompanyname());
			// A recycled row may still show the previous row's check, so the image and the click
			// flag are reset to unchecked before the selected row is marked again.
			holder.iv_switch_item.setBackgroundResource(R.drawable.checked_flase);
			holder.click = false;
			// changeStatus compares this position, so it is updated on every bind, recycled views
			// included.
			holder.position = position;
			if (position == clickposition) { // 恢复用户已点击的位置和状态
				holder.click = true;
				holder.iv_switch_item
						.setBackgroundResource(R.drawable.checked_true);
			}
			// Every bound view is appended, so a recycled view can appear in viewList more than
			// once; each copy is set from the same holder position, so duplicates end up in the
			// same state.
			viewList.add(convertView);
			// A new listener is set on each bind and captures the current position, so tapping a
			// recycled row selects the company now shown there. Tapping the row that is already
			// checked does nothing.
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					ViewHolder holder = (ViewHolder) v.getTag();
					if (!holder.click) {
						changeStatus(v);
						commit = true;
						// The fields are read from mlist, the same list this adapter was built
						// from.
						companyAbbr = mlist.get(position).getCompanyAbbr();
						companyKind = mlist.get(position).getCompanyKind();
						companyid = mlist.get(position).getCompanyid();
						companyname = mlist.get(position).getCompanyname();
					}
				}
			});

			return convertView;
		}

		// 设置switch_item的点击状态
		private void changeStatus(View v) {
			// Checks the view whose holder position equals the tapped row and unchecks all the
			// others. For example, tapping position 2 after position 0 sets clickposition to 2,
			// paints row 2 checked_true and row 0 checked_flase.
			ViewHolder holder = (ViewHolder) v.getTag();
			int position = holder.position;
			for (View convertView : viewList) {
				ViewHolder holderView = (ViewHolder) convertView.getTag();
				if (position == holderView.position) {
					holderView.click = true;
					holderView.iv_switch_item
							.setBackgroundResource(R.drawable.checked_true);
					clickposition = position;
				} else {
					holderView.click = false;
					holderView.iv_switch_item
							.setBackgroundResource(R.drawable.checked_flase);
				}
				convertView.setTag(holderView);
			}
		}

	}

	/**
	 * Per-row cache kept as the view's tag: the two child views, the last bound position, and
	 * whether that row is the checked one.
	 */
	class ViewHolder {
		public TextView tv_switch_item;
		public ImageView iv_switch_item;
		int position;
		boolean click = false;
	}

	// *************************************公司信息-end*********************************

	class OrderTask extends AsyncTask<String, Integer, String> {
		/**
		 * Sends the order query to ORDER_URL with the same transport, cookie reuse, 10000 ms
		 * timeout and null-on-failure rules as SwitchCompanyTask.
		 */
		@Override
		protected String doInBackground(String... params) {
			InputStream is = null;
			HttpEntity entity = null;
			ByteArrayOutputStream byteArrayOutputStream = null;
			String repose = null;
			try {
				HttpClient httpClient = HttpManager.getNewHttpClient();
				httpClient.getParams().setParameter("http.connection.timeout", 10000);
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("memberId", dmember.getMemberid());
				jsonObject.put("companyId", dmember.getCompanyid());
				jsonObject.put("companyKind", dmember.getCompanyKind());
				JSONObject obj = new JSONObject();
				// dOrderQuery carries the inner object serialized as a string, not as a nested
				// JSON object, next to isHaveToken.
				obj.put("dOrderQuery", jsonObject.toString());
				obj.put("isHaveToken", Contacts.ISHAVETOKEN);

				StringEntity entityGet = new StringEntity(obj.toString(), "UTF-8");
				entityGet.setContentType("text/json");
				// 定义一个POST请求
				HttpPost httpPost = new HttpPost(Contacts.ORDER_URL);
				if (Contacts.cookieStore != null) {
					((DefaultHttpClient) httpClient).setCookieStore(Contacts.cookieStore);
				}
				httpPost.setEntity(entityGet);
				HttpResponse response = httpClient.execute(httpPost);
				if (response.getStatusLine().getStatusCode() == 200) {
					entity = response.getEntity();
					byteArrayOutputStream = new ByteArrayOutputStream();// 输出流
					is = entity.getContent();
					byte[] b = new byte[1024];
					int len = 0;
					while ((len = is.read(b)) != -1) {
						byteArrayOutputStream.write(b, 0, len);
					}
					repose = new String(byteArrayOutputStream.toByteArray(),
							"UTF-8");// 防止中文乱码
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (byteArrayOutputStream != null) {
						byteArrayOutputStream.close();
					}
					if (is != null) {
						is.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return repose;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A null reply or an empty array "[]" leaves every badge as it was.
			if (result == null || result.equals("[]")) {
				return;
			}
			if (result.contains("HttpCookie失效")) {
				Contacts.showDialog(MyActivity.this);
				return;
			}
			try {
				// The reply is a JSON array of status entries. count, key and value are required,
				// because getInt and getString throw when they are missing, so one bad entry ends
				// the loop and the badges set before it stay.
				JSONArray jsonArray = new JSONArray(result);
				for (int i = 0; i < jsonArray.length(); i++) {
					OrderStatus orderStatus = new OrderStatus();
					JSONObject obj = (JSONObject) jsonArray.get(i);
					orderStatus.setCount(obj.getInt("count"));
					orderStatus.setKey(obj.getInt("key"));
					orderStatus.setValue(obj.getString("value"));
					orderStatus.setGrayurl(obj.optString("grayurl"));
					orderStatus.setUrl(obj.optString("url"));
					// Every badge follows the same rule. A count above 99 shows empty text on
					// more_number, 0 hides the badge, and anything else, negatives included, shows
					// the number on tab_unread_bg. For example, 7 shows "7" and 120 shows the
					// more_number image with no digits.
					if (obj.getString("value").equals("待审批")) {// 待审批
						if (orderStatus.getCount() > 99) {
							tv_order_approval.setText("");
							tv_order_approval.setBackgroundResource(R.drawable.more_number);
							tv_order_approval.setVisibility(View.VISIBLE);
						} else if (orderStatus.getCount() == 0) {
							tv_order_approval.setVisibility(View.GONE);
						} else {
							tv_order_approval.setText("" + orderStatus.getCount());
							tv_order_approval.setBackgroundResource(R.drawable.tab_unread_bg);
							tv_order_approval.setVisibility(View.VISIBLE);
						}
					}
					if (obj.getString("value").equals("待付款")) {// 待付款
						if (orderStatus.getCount() > 99) {
							tv_order_payment.setText("");
							tv_order_payment.setBackgroundResource(R.drawable.more_number);
							tv_order_payment.setVisibility(View.VISIBLE);
						} else if (orderStatus.getCount() == 0) {
							tv_order_payment.setVisibility(View.GONE);
						} else {
							tv_order_payment.setText("" + orderStatus.getCount());
							tv_order_payment.setBackgroundResource(R.drawable.tab_unread_bg);
							tv_order_payment.setVisibility(View.VISIBLE);
						}
					}
					
					if (obj.getString("value").equals("待收货")) {//待收货
						if (orderStatus.getCount() > 99) {
							tv_order_receipt.setText("");
							tv_order_receipt.setBackgroundResource(R.drawable.more_number);
							tv_order_receipt.setVisibility(View.VISIBLE);
						} else if (orderStatus.getCount() == 0) {
							tv_order_receipt.setVisibility(View.GONE);
						} else {
							tv_order_receipt.setText("" + orderStatus.getCount());
							tv_order_receipt.setBackgroundResource(R.drawable.tab_unread_bg);
							tv_order_receipt.setVisibility(View.VISIBLE);
						}
					}
					// 待评价 has two badges. Kind "10" updates tv_order_evaluation and any other kind
					// updates tv_order_buy_evaluation, while a zero count hides both.
					if (obj.getString("value").equals("待评价")) {//待评价
						if (orderStatus.getCount() > 99) {
							if (dmember.getCompanyKind().equals("10")) {
								tv_order_evaluation.setText("");
								tv_order_evaluation.setBackgroundResource(R.drawable.more_number);
								tv_order_evaluation.setVisibility(View.VISIBLE);	
							}else{
								tv_order_buy_evaluation.setText("");
								tv_order_buy_evaluation.setBackgroundResource(R.drawable.more_number);
								tv_order_buy_evaluation.setVisibility(View.VISIBLE);
							}
						} else if (orderStatus.getCount() == 0) {
							tv_order_buy_evaluation.setVisibility(View.GONE);
							tv_order_evaluation.setVisibility(View.GONE);
						} else {
							if (dmember.getCompanyKind().equals("10")) {
								tv_order_evaluation.setText("" + orderStatus.getCount());
								tv_order_evaluation.setBackgroundResource(R.drawable.tab_unread_bg);
								tv_order_evaluation.setVisibility(View.VISIBLE);	
						}else{
								tv_order_buy_evaluation.setText("" + orderStatus.getCount());
								tv_order_buy_evaluation.setBackgroundResource(R.drawable.tab_unread_bg);
								tv_order_buy_evaluation.setVisibility(View.VISIBLE);
						}
					}
				}
				// ---------------------------------------------------------------------
					if (obj.getString("value").equals("待确认")) {//待确认
						if (orderStatus.getCount() > 99) {
							tv_order_confirm.setText("");
							tv_order_confirm.setBackgroundResource(R.drawable.more_number);
							tv_order_confirm.setVisibility(View.VISIBLE);
						} else if (orderStatus.getCount() == 0) {
							tv_order_confirm.setVisibility(View.GONE);
						} else {
							tv_order_confirm.setText("" + orderStatus.getCount());
							tv_order_confirm.setBackgroundResource(R.drawable.tab_unread_bg);
							tv_order_confirm.setVisibility(View.VISIBLE);
						}
					}
					if (obj.getString("value").equals("待发货")) {// 待发货
						if (orderStatus.getCount() > 99) {
							tv_order_delivery.setText("");
							tv_order_delivery.setBackgroundResource(R.drawable.more_number);
							tv_order_delivery.setVisibility(View.VISIBLE);
						} else if (orderStatus.getCount() == 0) {
							tv_order_delivery.setVisibility(View.GONE);
						} else {
							tv_order_delivery.setText("" + orderStatus.getCount());
							tv_order_delivery.setBackgroundResource(R.drawable.tab_unread_bg);
							tv_order_delivery.setVisibility(View.VISIBLE);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			

		}
	}

}
