/*
 * Shows a list of message categories fetched from the server, each with an icon, latest text, time
 * and unread badge. onCreate sets up the image loader and views, then initDate picks the member
 * identifiers and starts MsgCenterTask. The task POSTs those identifiers as JSON in the
 * background, parses the reply into Root objects in mList and binds a new MsgCenterAdapter.
 * Tapping a row opens OrderMessageActivity with request code 4, and a RESULT_OK return from it
 * runs the task again. A network exception is routed through mHandler to show the failure image,
 * and a null reply shows the empty-state views.
 */
package com.quarobex.activity.messsage;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.quarobex.activity.BaseActivity;
import com.quarobex.bean.LoginMessage;
import com.quarobex.bean.MsgCenterMessage;
import com.quarobex.bean.Root;
import com.quarobex.config.Contacts;
import com.quarobex.quarobex_easy_packer.R;
import com.quarobex.utils.HttpManager;
import com.quarobex.utils.SPUtils;
import com.quarobex.view.OverlayProgressFragment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.json.JSONArray;
import org.json.JSONObject;

public class MsgCenterActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		View.OnClickListener {
	private ListView lv_msgcenter;
	private TextView tv_msg_title;
	private Button btn_msg_title_red;
	/**
	 * Rows shown by the list; the adapter keeps a reference to this same list, and each successful
	 * parse clears and refills it before a new adapter is set.
	 */
	private List<Root> mList = new ArrayList<Root>();
	/**
	 * Paging header of the last parsed reply; onItemClick reads its start and limit, which works
	 * because rows only exist after a parse has assigned it.
	 */
	private MsgCenterMessage message;
	private OverlayProgressFragment mDialog;
	private ImageView iv_msg_filed;
	private RelativeLayout rl_filed;
	private ImageView iv_msg_null;
	private TextView tv_msg_null;
	private String mtitle = "买家";
	private RelativeLayout epc_title;
	private CheckBox cb_message_change;
	private String memberId;
	private String companyId;
	private String companyKind;
	private SPUtils spUtils;
	private LoginMessage.Dmember dmember;
	protected ImageLoader imageLoader;
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 隐藏标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_msg_center);
		imageLoader = ImageLoader.getInstance();
		// Initialises the shared ImageLoader singleton with default settings; onDestroy calls
		// destroy on it.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		spUtils = new SPUtils(this, Contacts.USER_INFO);
		// Builds the display options used by the adapter's displayImage calls.
		initImageLoader();
		initView();
		initDate();
	}

	@Override
	public void initDate() {
		// Visitors send the literal text "null" for all three identifiers rather than a JSON null;
		// members get their values from the static LoginMessage.Dmember getters, turned into
		// strings by concatenation.
		if (Contacts.ISVisitors) {
			memberId = "null";
			companyId = "null";
			companyKind = "null";
		} else {
			memberId = "" + LoginMessage.Dmember.getMemberid();
			companyId = "" + LoginMessage.Dmember.getCompanyid();
			companyKind = "" + LoginMessage.Dmember.getCompanyKind();
		}
		// An AsyncTask instance can run only once, so a new one is created for every load.
		MsgCenterTask task = new MsgCenterTask();
		task.execute();

	}

	@Override
	public void initView() {
		tv_msg_title = (TextView) findViewById(R.id.tv_msg_title_red);
		tv_msg_title.setText("石化公告");
		lv_msgcenter = (ListView) findViewById(R.id.lv_msgcenter);
		lv_msgcenter.setOnItemClickListener(this);
		btn_msg_title_red = (Button) findViewById(R.id.btn_msg_title_red);
		btn_msg_title_red.setOnClickListener(this);
		iv_msg_filed = (ImageView) findViewById(R.id.iv_msg_filed);
		iv_msg_null = (ImageView) findViewById(R.id.iv_msg_null);
		tv_msg_null = (TextView) findViewById(R.id.tv_msg_null);
		cb_message_change = (CheckBox) findViewById(R.id.cb_message_change_red);
		cb_message_change.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_msg_title_red:
			onBackPressed();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(MsgCenterActivity.this,
				OrderMessageActivity.class);
		// Passes the tapped row's itemcode and display text plus the paging values of the last
		// reply; request code 4 is what onActivityResult checks before reloading.
		intent.putExtra("product", mList.get(position).getItemcode());
		intent.putExtra("start", message.getStart());
		intent.putExtra("limit", message.getLimit());
		intent.putExtra("title", mList.get(position).getItemdisp());
		startActivityForResult(intent, 4);
	}

	/**
	 * onPreExecute shows the overlay dialog, doInBackground returns the raw reply body or null,
	 * and onPostExecute parses it and binds the adapter; every return path of onPostExecute
	 * dismisses the dialog.
	 */
	class MsgCenterTask extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// 显示加载进度框
			mDialog = new OverlayProgressFragment(MsgCenterActivity.this);
			mDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			InputStream is = null;
			ByteArrayOutputStream baos = null;
			try {
				HttpClient httpClient = HttpManager.getNewHttpClient();

				// Only the connect timeout is set, to 10 seconds (10 * 1000 ms).
				httpClient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 10 * 1000);
				// 设置请求参数
				JSONObject obj = new JSONObject();
				obj.put("memberId", memberId);
				obj.put("companyId", companyId);
				obj.put("companyKind", companyKind);
				// For a visitor the body is
				// {"memberId":"null","companyId":"null","companyKind":"null","isHaveToken":…} sent
				// as UTF-8 with content type text/json.
				obj.put("isHaveToken", Contacts.ISHAVETOKEN);

				StringEntity entity = new StringEntity(obj.toString(), "UTF-8");
				entity.setContentType("text/json");

				HttpPost httpPost = new HttpPost(Contacts.MSG_CENTER_URL);

				// Reuses the shared cookie store from Contacts when one exists so the request
				// carries the session cookies; the cast requires HttpManager to return a
				// DefaultHttpClient.
				if (Contacts.cookieStore != null)
					((DefaultHttpClient) httpClient).setCookieStore(Contacts.cookieStore);

				httpPost.setEntity(entity);

				// 执行post请求
				HttpResponse httpResponse = httpClient.execute(httpPost);
				// Any status other than 200 leaves result null, which onPostExecute turns into the
				// empty state.
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					// 获取返回字符串
					HttpEntity httpEntity = httpResponse.getEntity();
					baos = new ByteArrayOutputStream();
					is = httpEntity.getContent();
					// Copies the body in 1024-byte chunks and decodes it as UTF-8 only once at the
					// end, so multi-byte characters split across chunks stay intact.
					byte[] buffer = new byte[1024];
					int len = 0;
					while ((len = is.read(buffer)) != -1) {
						baos.write(buffer, 0, len);
					}
					result = new String(baos.toByteArray(), "UTF-8");
				}
			} catch (Exception e) {
				e.printStackTrace();
				// An empty Message is enough because mHandler ignores its content; result stays
				// null, so onPostExecute also shows the empty state.
				Message msg = new Message();
				mHandler.sendMessage(msg);
			} finally {
				// Each stream is closed in its own try so a failure closing one does not skip the
				// other.
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (baos != null) {
					try {
						baos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Null comes from a non-200 status or an exception; a reply of exactly {} returns
			// below without touching the views or mList, so the previous list stays visible.
			if (result == null) {
				lv_msgcenter.setVisibility(View.GONE);
				iv_msg_null.setVisibility(View.VISIBLE);
				tv_msg_null.setVisibility(View.VISIBLE);
			}
			try {
				if (result == null || result.equals("{}")) {
					mDialog.dismiss();
					return;
				}
				// When the body contains the cookie marker text, Contacts.showDialog is called and
				// nothing is parsed.
				if (result != null && result.contains("HttpCookie失效")) {
					mDialog.dismiss();
					Contacts.showDialog(MsgCenterActivity.this);
					return;
				}
				mList.clear();
				message = new MsgCenterMessage();
				// getInt, getString and getJSONArray throw on a missing key, so any missing
				// required field lands in the catch and shows the empty state, with mList already
				// cleared.
				JSONObject jsonObj = new JSONObject(result);
				message.setResult(jsonObj.getInt("result"));
				message.setMsg(jsonObj.getString("msg"));
				message.setLimit(jsonObj.getInt("limit"));
				message.setStart(jsonObj.getInt("start"));
				message.setTotalCount(jsonObj.getInt("totalCount"));
				JSONArray jsonArray = jsonObj.getJSONArray("root");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject temp = (JSONObject) jsonArray.get(i);
					Root root = new Root();
					root.setResult(temp.getInt("result"));
					root.setDictcode(temp.getString("dictcode"));
					root.setItemcode(temp.getString("itemcode"));
					root.setItemdisp(temp.getString("itemdisp"));
					root.setItemid(temp.getInt("itemid"));
					root.setParentid(temp.getInt("parentid"));
					root.setSortorder(temp.getInt("sortorder"));
					root.setStatus(temp.getInt("status"));
					root.setVersion(temp.getInt("version"));
					// optString gives an empty value when the key is absent; a "null" text is also
					// replaced by an empty value below, so rows never display the word null.
					root.setMessageText(temp
							.optString("messageText"));
					if (root.getMessageText() == null
							|| root.getMessageText().equals(null)
							|| root.getMessageText().equals("null")) {
						root.setMessageText("");
					}
					System.out.println(root.getMessageText());
					root.setMessageTime(temp
							.optString("messageTime"));
					if (root.getMessageTime() == null
							|| root.getMessageTime().equals(null)
							|| root.getMessageTime().equals("null")) {
						root.setMessageTime("");
					}

					// unCount is optional and defaults to 0, which hides the badge in the adapter.
					root.totalCount = temp.optInt("unCount");
					// imgUrl is required: one row without it aborts the whole parse.
					root.setImgUrl(temp.getString("imgUrl"));
					mList.add(root);
				}
				mDialog.dismiss();
				// A new adapter is set on each load instead of notifying the existing one.
				MsgCenterAdapter adapter = new MsgCenterAdapter(
						MsgCenterActivity.this, mList);
				lv_msgcenter.setAdapter(adapter);

			} catch (Exception e) {
				e.printStackTrace();
				lv_msgcenter.setVisibility(View.GONE);
				iv_msg_null.setVisibility(View.VISIBLE);
				tv_msg_null.setVisibility(View.VISIBLE);

				mDialog.dismiss();
			}

		}

	}

	/**
	 * Created with the main thread's looper, so it can change views when doInBackground posts an
	 * error from the worker thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			iv_msg_filed.setVisibility(View.VISIBLE);
			mDialog.dismiss();
		};
	};

	/**
	 * Binds each Root to a msg_center_item row, reusing inflated rows through ViewHolder tags.
	 */
	class MsgCenterAdapter extends BaseAdapter {
		Context context;
		private List<Root> Listroot;

		public MsgCenterAdapter(Context context, List<Root> Listroot) {
			this.context = context;
			this.Listroot = Listroot;
			// Rebuilds the options field shared with the activity before any row is drawn.
			initImageLoader();
		}

		@Override
		public int getCount() {
			return Listroot.size();
		}

		@Override
		public Object getItem(int position) {
			return 0;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// A recycled row already carries its holder as its tag, set below when it was first
			// inflated.
			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.msg_center_item, null);
				holder = new ViewHolder();
				holder.iv_msgcenter = (ImageView) convertView
						.findViewById(R.id.iv_msgcenter);
				holder.tv_msg_time = (TextView) convertView
						.findViewById(R.id.tv_msg_time);
				holder.tv_msgcenter_title = (TextView) convertView
						.findViewById(R.id.tv_msgcenter_title);
				holder.tv_msg_msg = (TextView) convertView
						.findViewById(R.id.tv_msg_msg);
				holder.tv_msg_totalCount = (TextView) convertView
						.findViewById(R.id.tv_msg_totalCount);
				convertView.setTag(holder);
			}

			holder.tv_msgcenter_title.setText(Listroot.get(position)
					.getItemdisp());
			holder.tv_msg_msg
					.setText(Listroot.get(position).getMessageText());
			holder.tv_msg_time.setText(Listroot.get(position).getMessageTime());

			// Badge rules: 5 shows "5"; 150 shows no text over the more_number background;
			// negative values take the first branch and show as text.
			int total = Listroot.get(position).totalCount;
			if (total <= 99) {
				holder.tv_msg_totalCount.setText(total + "");
				holder.tv_msg_totalCount.setVisibility(View.VISIBLE);
			} else if (total > 99) {
				holder.tv_msg_totalCount.setText("");
				holder.tv_msg_totalCount.setBackgroundResource(R.drawable.more_number);
				holder.tv_msg_totalCount.setVisibility(View.VISIBLE);
			}
			// Checked after the branches so a count of 0 or any visitor overrides the VISIBLE set
			// above.
			if ((total + "").equals("0") || Contacts.ISVisitors) {
				holder.tv_msg_totalCount.setVisibility(View.GONE);
			}
			String time = Listroot.get(position).getMessageTime();
			if (time == null || time.equals("null") || time.equals("")) {
				holder.tv_msg_time.setText("");
			}
			String path = Listroot.get(position).getImgUrl();

			try {

				// Loads asynchronously with the epc drawable as placeholder and failure image;
				// exceptions here are only logged so one bad path does not stop the row from being
				// returned.
				imageLoader.displayImage(path, holder.iv_msgcenter, options);
			} catch (Exception e) {
				e.printStackTrace();

			}

			return convertView;
		}

	}

	static class ViewHolder {
		public ImageView iv_msgcenter;// 图片
		public TextView tv_msgcenter_title, tv_msg_time, tv_msg_msg,
				tv_msg_totalCount;// 标题//时间//描述//总数
	}

	// 图片显示配置
	private void initImageLoader() {
		// Images are cached in memory and on disk, scaled exactly to the view, and drawn with
		// corner radius 0, giving square corners.
		options = new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.epc)
				.showStubImage(R.drawable.epc).resetViewBeforeLoading(false)
				.cacheInMemory(true).cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.displayer(new RoundedBitmapDisplayer(0)).build();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (imageLoader != null) {
			// Shuts down the singleton loader; onCreate initialises it again when the screen is
			// next created.
			imageLoader.destroy();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads only when the screen started from a row returns RESULT_OK, refetching texts and
		// badge counts.
		if (resultCode == RESULT_OK && requestCode == 4) {
			MsgCenterTask task = new MsgCenterTask();
			task.execute();
		}
	}
}
