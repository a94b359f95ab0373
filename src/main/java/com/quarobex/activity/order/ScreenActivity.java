/*
 * Lets the user build an order-list query, either a free-text company search or a filter by order
 * status, date range and payment type, and hands it back to the calling screen. The caller's
 * extras supply the member and company identifiers, parallel lists of status labels and status
 * keys, and a Tag that picks search mode ("1") or filter mode. Each filter checkbox, when checked,
 * opens a bottom popup list through typewin. A pick there writes key, date or pay, and closing the
 * popup may uncheck a box again. Each submit path packs the identifiers and choices into JSON,
 * Base64-encodes it, URL-encodes that into the s parameter of Contacts.ORDER_LIST_URL, returns it
 * as the "url" result and finishes. Selection state is also shared with other code through the
 * static Contacts.ORDER_CLICK_KEY and Contacts.ORDER_SCREEN_PSITION.
 */
package com.quarobex.activity.order;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.quarobex.activity.BaseActivity;
import com.quarobex.config.Contacts;
import com.quarobex.quarobex_easy_packer.R;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 描述: 订单搜索/筛选界面. 各子控件的单击事件在
 * "public void onClick(View v)" 方法里面处理.
 * 
 * 
 */
public class ScreenActivity extends BaseActivity implements OnClickListener {

	private Button btn_cancel;
	private EditText et_search;
	private WebView screen_webview;
	private LinearLayout ll_screen_search;
	private LinearLayout ll_search;
	private Button btn_query;
	private Button btn_screen_select;
	/**
	 * Names which list the open popup shows ("orders", "times" or "pays"); typewin gets its own
	 * final copy as a parameter, and the item handler reads that copy.
	 */
	private String flag;
	private CheckBox btn_screen_date;
	private CheckBox btn_screen_payment;
	private Button btn_msg_title;
	private TextView tv_msg_title;
	private CheckBox btn_screen_oreder;
	/**
	 * Order status value sent as orderStatus; it starts from Contacts.ORDER_CLICK_KEY and becomes
	 * an entry of keys when a status is picked.
	 */
	private String key;
	private String memberId;
	private String companyId;
	private String companyKind;
	/**
	 * Month value sent with the filter: "1" to "4" from the time popup, or null when no range is
	 * chosen.
	 */
	private String date;
	/**
	 * Payment type sent with the filter: "0" or "1" from the payment popup, or null when none is
	 * chosen.
	 */
	private String pay;
	/**
	 * Latest popup, kept in a field so its own item handler can dismiss it.
	 */
	private PopupWindow typewin;
	private ArrayList<String> times;
	private ArrayList<String> pays;
	private ArrayList<String> channel;
	/**
	 * Parallel to keys: the label at position i of orders is shown on the button, and the value at
	 * the same i of keys is sent.
	 */
	private ArrayList<String> orders;
	private ArrayList<String> keys;
	private String Tag;
	private int screenWidth, screenHeigh;

	/**
	 * 描述: 对Activity 进行初始化, 由系统启动Activity 最先调用. 在这里调用了三个方法中 1.initTitle
	 * 对顶部标题栏子控件的初始化 2.initDate 对访问网络前的参数初始化,来自上一个界面获得的值 3.initView
	 * 把Layout生成View
	 * 
	 * 
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features requested after
		// content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_screen);
		this.initTitle(); // 初始化应用程序标题
		this.initDate();
		// initDate and initTitle must run first: initView reads companyId and Tag and uses
		// tv_msg_title and btn_msg_title.
		this.initView();
	}

	/**
	 * 描述: 对访问网络前的参数初始化,来自上一个界面获得的值
	 * 
	 * 
	 */
	@Override
	public void initDate() {
		DisplayMetrics dm = new DisplayMetrics();  
		getWindowManager().getDefaultDisplay().getMetrics(dm);  
		screenWidth = dm.widthPixels;
		screenHeigh = dm.heightPixels;
		// getExtras returns null when the intent has no extras, and then the next lines throw;
		// companyId and Tag must also be present, since initView calls equals on them.
		Intent intent = this.getIntent(); // 获取Activity的 intent
		// 传递参数使用以下代码段，对参数一一赋值
		Bundle bundle = intent.getExtras();
		orders = (ArrayList<String>) bundle.getSerializable("order");
		keys = (ArrayList<String>) bundle.getSerializable("key");
		memberId = bundle.getString("memberId");
		companyId = bundle.getString("companyId");
		companyKind = bundle.getString("companyKind");
		Tag = bundle.getString("Tag");
		// The popup position maps to Month as position + 1, so "近一个月" sends "1" and "三个月之前" sends
		// "4".
		times = new ArrayList<String>();
		times.add("近一个月");
		times.add("近两个月");
		times.add("近三个月");
		times.add("三个月之前");

		// Here the position itself is sent, so "款到发货" sends "0" and "货到付款" sends "1".
		pays = new ArrayList<String>();
		pays.add("款到发货");
		pays.add("货到付款");

		channel = new ArrayList<String>();
		channel.add("专业市场");
		channel.add("电子超市");

		key = Contacts.ORDER_CLICK_KEY;
	}

	/**
	 * 描述: Activity 顶部标题栏的初始化, 对标题子控件的初始化
	 * 
	 * 
	 */
	@Override
	public void initTitle() {
		super.initTitle(); // 初始化共有代码部分
		btn_msg_title = (Button) findViewById(R.id.btn_msg_title);
		tv_msg_title = (TextView) findViewById(R.id.tv_msg_title);
	}

	/**
	 * 描述: 对Activity 初始化view对象
	 * 
	 * 
	 */
	@Override
	public void initView() {
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(this);

		et_search = (EditText) findViewById(R.id.et_search);
		screen_webview = (WebView) findViewById(R.id.screen_webview);
		// Cancelling in onReceivedSslError means a page with a certificate error is not loaded.
		screen_webview.setWebViewClient(new WebViewClient() {
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				handler.cancel();
			};

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
			};

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
		});
		initWebView(screen_webview, screen_webview.getSettings(), this);
		if (companyId.equals("10")) {
			et_search.setHint("供应商/采购商名称");
		} else {
			et_search.setHint("供应商/采购商名称");
		}

		ll_screen_search = (LinearLayout) findViewById(R.id.ll_screen);
		ll_search = (LinearLayout) findViewById(R.id.ll_search);
		// Tag "1" shows only the search row; any other value shows only the filter row.
		if (Tag.equals("1")) {
			tv_msg_title.setText("订单搜索");
			ll_screen_search.setVisibility(View.GONE);
			ll_search.setVisibility(View.VISIBLE);
		} else {
			tv_msg_title.setText("订单筛选");
			ll_screen_search.setVisibility(View.VISIBLE);
			ll_search.setVisibility(View.GONE);
		}

		btn_query = (Button) findViewById(R.id.btn_query);
		btn_query.setOnClickListener(this);

		btn_screen_oreder = (CheckBox) findViewById(R.id.btn_screen_oreder);
		// The box is unchecked either by the user or by the popup's dismiss handler. The else
		// branch restores the label and background, copies key back from the shared
		// Contacts.ORDER_CLICK_KEY and resets the shared position to 0.
		btn_screen_oreder.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					flag = "orders";
					key = Contacts.ORDER_CLICK_KEY;
					typewin(orders, flag); // 弹窗
				} else {
					btn_screen_oreder.setBackgroundResource(R.drawable.screen_whiet);
					key = Contacts.ORDER_CLICK_KEY;
					btn_screen_oreder.setText("订单状态");
					Contacts.ORDER_SCREEN_PSITION = 0;
				}

			}
		});

		btn_screen_date = (CheckBox) findViewById(R.id.btn_screen_date);
		btn_screen_date.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					flag = "times";
					typewin(times, flag); // 弹窗
				} else {
					btn_screen_date.setText("时间范围");
					btn_screen_date.setBackgroundResource(R.drawable.screen_whiet);
					// Null here makes the later JSON put drop the Month field.
					date = null;
				}
			}
		});

		btn_screen_payment = (CheckBox) findViewById(R.id.btn_screen_payment);
		btn_screen_payment.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					flag = "pays";
					typewin(pays, flag); // 弹窗
				} else {
					btn_screen_payment.setBackgroundResource(R.drawable.screen_whiet);
					btn_screen_payment.setText("付款类型");
					pay = null;
				}

			}
		});

		btn_screen_select = (Button) findViewById(R.id.btn_screen_select);
		btn_screen_select.setOnClickListener(this);

		btn_msg_title.setOnClickListener(this);
		et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// This local flag shadows the field; returning true only for the search action
				// consumes it, and other actions go on to default handling.
				boolean flag = false;
				if ( actionId == EditorInfo.IME_ACTION_SEARCH ) {

					// 隐藏键盘
					InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(INPUT_METHOD_SERVICE);
					if ( imm.isActive() ) {
						imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
					}

					// 生成查询url，返回给上一个界面
					try {
						JSONObject json = new JSONObject();
						json.put("memberId", memberId);
						json.put("companyId", companyId);
						json.put("companyKind", companyKind);
						String company;
						// companyKind "10" puts the trimmed text under suppliercompany and any
						// other kind under purchasecompany; an empty text is still sent as "".
						if ( companyKind.equals("10") ) {
							company = "suppliercompany";
						} else {
							company = "purchasecompany";
						}
						json.put(company, et_search.getText().toString().trim());
						// The unwrapped Base64 may contain '+' and '/', so it goes into the query
						// string URL-encoded.
						String base = Base64.encodeToString(json.toString().getBytes(), Base64.NO_WRAP);
						String url = Contacts.ORDER_LIST_URL + "s=" + URLEncoder.encode(base);

						Intent intent = new Intent();
						intent.putExtra("url", url);
						// Unlike btn_query, this keyboard path leaves the static Contacts fields
						// unchanged.
						ScreenActivity.this.setResult(RESULT_OK, intent);

						finish();
					} catch ( Exception e ) {
						e.printStackTrace();
					}

					flag = true;
				}
				return flag;
			}
		});
	}

	@Override
	protected void onDestroy() {
		setConfigCallback(null);
		// Child views are removed and the WebView destroyed before super.onDestroy, and the
		// WebView must not be used afterward.
		screen_webview.removeAllViews();
		screen_webview.destroy();
		super.onDestroy();
	}

	/**
	 * 描述: 点击事件统一由此方法处理。
	 * 
	 */
	@Override
	public void onClick(View v) {

		// The checks are independent ifs, but a view has one id, so at most one branch runs;
		// cancel and the title button both go back.
		if ( v.getId() == R.id.btn_cancel ) {
			ScreenActivity.this.onBackPressed();
		}
		if ( v.getId() == R.id.btn_msg_title ) {
			ScreenActivity.this.onBackPressed();
		}
		if ( v.getId() == R.id.btn_screen_select ) {// 传递查询订单url字符串
			try {
				JSONObject param = new JSONObject();
				param.put("memberId", memberId);
				param.put("companyId", companyId);
				param.put("companyKind", companyKind);
				param.put("orderStatus", key);
				// With Android's org.json, putting a null value removes the key, so an unpicked
				// pay or date is left out. For example, picking only a status sends just memberId,
				// companyId, companyKind and orderStatus.
				param.put("paymentType", pay);
				param.put("Month", date);
				System.out.println(param.toString());
				String base = Base64.encodeToString(param.toString().getBytes(), Base64.NO_WRAP);
				String url = Contacts.ORDER_LIST_URL + "s=" + URLEncoder.encode(base);
				System.out.println("-=====---  " + url);
				Intent intent = new Intent();
				intent.putExtra("url", url);
				setResult(RESULT_OK, intent);

				finish();
			} catch ( Exception e ) {
				e.printStackTrace();
			}
		}

		if ( v.getId() == R.id.btn_query ) {// 查询
			// 生成查询url，返回给上一个界面
			try {
				JSONObject json = new JSONObject();
				json.put("memberId", memberId);
				json.put("companyId", companyId);
				json.put("companyKind", companyKind);
				String company;
				if ( companyKind.equals("10") ) {
					company = "suppliercompany";
				} else {
					company = "purchasecompany";
				}

				json.put(company, et_search.getText().toString().trim());

				String base = Base64.encodeToString(json.toString().getBytes(), Base64.NO_WRAP);
				// Here the Base64 text, unwrapped, is URL-encoded, so '+', '/' reach the server
				// intact.
				String qurl = Contacts.ORDER_LIST_URL + "s=" + URLEncoder.encode(base);
				if ( qurl != null ) {
					// The query is loaded into the WebView right before the result is returned and
					// the screen finishes.
					screen_webview.loadUrl(qurl);
				}

				// Resets the shared position to 0 and the shared key to "999" before returning, so
				// later readers of Contacts start from these values.
				Contacts.ORDER_SCREEN_PSITION = 0;
				Contacts.ORDER_CLICK_KEY = "999";
				Intent intent = new Intent();
				intent.putExtra("url", qurl);
				setResult(RESULT_OK, intent);

				finish();
			} catch ( Exception e ) {
				e.printStackTrace();
			}
		}

	}

	// 弹窗选择
	public void typewin(final ArrayList<String> list, final String flag) {
		// The popup is shown at once; list only fills the rows, and flag picks which field a click
		// writes.
		typewin = showSquarePopWindowList(ScreenActivity.this, null, null, new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if ( flag.equals("orders") ) {
					// position indexes keys and orders together, so both lists need at least as
					// many entries as the popup shows.
					key = keys.get(position).toString().trim();
					Contacts.ORDER_SCREEN_PSITION = position;
					btn_screen_oreder.setText(orders.get(position).toString().trim());
					btn_screen_oreder.setBackgroundResource(R.drawable.screen_red);
				} else if ( flag.equals("times") ) {
					date = (position + 1) + "";
					btn_screen_date.setText(times.get(position).toString().trim());
					btn_screen_date.setBackgroundResource(R.drawable.screen_red);
				} else if ( flag.equals("pays") ) {
					pay = position + "";
					btn_screen_payment.setText(pays.get(position).toString().trim());
					btn_screen_payment.setBackgroundResource(R.drawable.screen_red);
				}
				// Dismissing here also runs the dismiss listener below; by then the button label
				// has changed, so the box stays checked.
				typewin.dismiss();
			}
		}, new OnDismissListener() {
			// Runs after every close, whether from a pick, an outside touch or back. Only the
			// first box in the order status, date, payment sequence whose label is still the
			// default gets setChecked(false). That call fires the box's change listener, whose
			// else branch clears its value.
			public void onDismiss() {

				if ( "订单状态".equals(btn_screen_oreder.getText().toString().trim()) ) {
					btn_screen_oreder.setChecked(false);
				} else if ( "时间范围".equals(btn_screen_date.getText().toString().trim()) ) {
					btn_screen_date.setChecked(false);
				} else if ( "付款类型".equals(btn_screen_payment.getText().toString().trim()) ) {
					btn_screen_payment.setChecked(false);
				}
			}

		}, 1, list);

	}

	/**
	 * 描述: [showSquarePopWindowList 显示自定义宽度，高度为wrap_content的popwindow]
	 * 
	 * 
	 */
	public PopupWindow showSquarePopWindowList(Context mContext, String[] datas, View dependView, OnItemClickListener onitemClickListener,
			OnDismissListener onDismissListener, int pressedId, ArrayList<String> list) {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View menuView = inflater.inflate(R.layout.screen_popupwindow, null, true);
		// The width is the full screen width from initDate and the height wraps the list. The true
		// argument makes the popup focusable, so it takes touches and the back key.
		PopupWindow pw = new PopupWindow(menuView, screenWidth, LayoutParams.WRAP_CONTENT, true);
		ListView lv_items = (ListView) menuView.findViewById(R.id.lv_screen_pop);
		PopupWindowListAdapter adapter = new PopupWindowListAdapter(list);
		lv_items.setAdapter(adapter);
		lv_items.setOnItemClickListener(onitemClickListener);
		// A background drawable together with setOutsideTouchable lets a touch outside close the
		// popup and fire the dismiss listener.
		pw.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#40000000")));
		pw.setOnDismissListener(onDismissListener);
		pw.setOutsideTouchable(true);
		// Shown at the bottom edge, relative to the window that holds the R.id.screen view.
		pw.showAtLocation((View) findViewById(R.id.screen), Gravity.BOTTOM, 0, 0);
		return pw;
	}

	/**
	 * Lists the given strings in the popup, one text row per entry, with getCount equal to the
	 * list size.
	 */
	class PopupWindowListAdapter extends BaseAdapter {
		ArrayList<String> typeList;

		public PopupWindowListAdapter(ArrayList<String> typeList) {
			this.typeList = typeList;
		}

		@Override
		public int getCount() {
			return typeList.size();
		}

		@Override
		public Object getItem(int position) {
			// getItem and getItemId carry no data; the click handlers use only position.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call, and convertView is not reused.
			View view = View.inflate(ScreenActivity.this, R.layout.pop_lv_item, null);
			TextView tv_choose = (TextView) view.findViewById(R.id.tv_item_name);
			tv_choose.setText(typeList.get(position));
			tv_choose.setTextSize(18);
			return view;
		}
		
	}

}
