/*
 * Shows and edits the logged-in member's real name, nickname and mobile number. On creation the
 * views are bound, and OriginalMessageTask posts the member id and name with the shared
 * Contacts.cookieStore; its JSON reply fills the fields. Pressing done starts a chain.
 * ModifyphonenumTask posts the phone number for a check. If that check passes and no field is
 * blank, MyModifyTask posts all three fields and, on a result of 1, toasts and goes back. Each
 * task treats a reply containing the HttpCookie失效 marker as a lost session and calls
 * Contacts.showDialog instead of parsing.
 */
package com.quarobex.activity.my;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.Toast;

import com.quarobex.activity.BaseActivity;
import com.quarobex.activity.messsage.MsgCenterActivity;
import com.quarobex.bean.LoginMessage;
import com.quarobex.config.Contacts;
import com.quarobex.quarobex_easy_packer.R;
import com.quarobex.utils.HttpManager;
import com.zxe.lib.android.utils.UtilSoftKeyBoard;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

//基本信息    
public class MyModifyActivity extends BaseActivity implements OnClickListener{
	
    /**
     * Views bound in initTitle and initView; the background tasks read the edit fields and write
     * the fetched values into them.
     */
    private Button btn_my_title;
    private TextView tv_my_title;
    /**
     * A TextView used as the anchor for the drop-down menu; initTitle hides it, so its click only
     * opens the menu if it is made visible.
     */
    private TextView iv_my_title;
    private EditText et_modify_name;
    private EditText et_modify_nickname;
    private EditText et_modify_phonenum;
    private TextView tv_membername;
    private Button btn_modify_done;
    private TextView tv_error_details;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.activity_my_modify);
    	// initView must run before initDate so that the fields OriginalMessageTask writes in
    	// onPostExecute are already bound when its reply arrives.
    	initTitle();    	
    	initView();
    	initDate();
    }

	@Override
	public void initTitle() {
    	btn_my_title = (Button) this.findViewById(R.id.btn_my_title);
    	btn_my_title.setOnClickListener(this); 
    	tv_my_title = (TextView) this.findViewById(R.id.tv_my_title);
    	tv_my_title.setText("基本信息");
     	iv_my_title = (TextView) this.findViewById(R.id.iv_my_title);
     	iv_my_title.setBackgroundResource(R.drawable.point_point);
    	iv_my_title.setVisibility(View.GONE);
    	iv_my_title.setOnClickListener(this); 
	}

	@Override
	public void initDate() {
    	// The fetch is asynchronous, so the edit fields stay empty until the server replies.
    	OriginalMessageTask originalMessageTask = new OriginalMessageTask();
    	originalMessageTask.execute();
	}

	@Override
	public void initView()	 {
		tv_error_details = (TextView) this.findViewById(R.id.tv_error_details);
    	et_modify_name = (EditText) this.findViewById(R.id.et_modify_name);
    	et_modify_nickname = (EditText) this.findViewById(R.id.et_modify_nickname);
    	et_modify_phonenum = (EditText) this.findViewById(R.id.et_modify_phonenum);
    	tv_membername = (TextView) this.findViewById(R.id.tv_membername);
    	btn_modify_done = (Button) this.findViewById(R.id.btn_modify_done);
    	btn_modify_done.setOnClickListener(this); 
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_my_title:
			onBackPressed();
			break;
		case R.id.iv_my_title:
			typewin(iv_my_title);
			break;
		case R.id.btn_modify_done:		
	    	// Saving happens only after the phone check succeeds; ModifyphonenumTask.onPostExecute
	    	// starts MyModifyTask.
	    	ModifyphonenumTask mphonenumTask = new ModifyphonenumTask();//异步检测手机号  
	    	mphonenumTask.execute();
			break;
		default:
			break;
		}
	}
	//点击空白隐藏键盘
	public void OnClickAll(View v){
		UtilSoftKeyBoard.hideSoftKeyBoard(MyModifyActivity.this);
	}
      
	//重写actionbar右键
	private PopupWindow typewin;
	public void typewin(TextView dependView) {
		// Both menu buttons share this listener and are told apart by id. The main button closes
		// the popup, this activity and the activity held in SetupActivity.activity. The message
		// button opens the message center.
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
							Intent intent = new Intent(MyModifyActivity.this, MsgCenterActivity.class);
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

	public PopupWindow showMessagePopWindow(Context mContext, View dependView,
			OnClickListener onClickListener, OnDismissListener onDismissListener) {
		// The menu view is inflated fresh on each call, so every popup gets its own buttons and
		// listeners.
		View menuView = ((LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.pop_menu_msg, null, true);
		// The last argument makes the popup focusable, so it takes touch and key input while
		// shown; together with setOutsideTouchable, a tap outside dismisses it.
		PopupWindow pw = new PopupWindow(menuView,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);

		Button btn_menu_main = (Button) menuView.findViewById(R.id.btn_menu_main);
		Button btn_menu_message = (Button) menuView.findViewById(R.id.btn_menu_message);

		btn_menu_main.setOnClickListener(onClickListener);
		btn_menu_message.setOnClickListener(onClickListener);

		pw.setOnDismissListener(onDismissListener);
		pw.setOutsideTouchable(true);
		// Shown directly under the anchor view, shifted down by 1 pixel.
		pw.showAsDropDown(dependView , 0, 1);
		return pw;
	}

	/**
	 * Fetches the current profile: posts memberId, memberName and isHaveToken as JSON and returns
	 * the body text, or null.
	 */
	class OriginalMessageTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			InputStream in = null;
			ByteArrayOutputStream out = null;
			String responseData = null;
			try {
				HttpClient httpClient = HttpManager.getNewHttpClient();
		    	JSONObject json = new JSONObject();
		    	json.put("memberId", LoginMessage.Dmember.memberid);
		    	json.put("memberName", LoginMessage.Dmember.membername);
		    	json.put("isHaveToken", Contacts.ISHAVETOKEN);
		    	
		    	
		    	System.out.println("======="+json.toString());
				StringEntity se = new StringEntity(json.toString(), HTTP.UTF_8);
				se.setContentType("text/json");
				HttpPost httpPost = new HttpPost(Contacts.MODIFY_OBT_URL);
			    // Reuses the shared session cookies when present; without them the request goes
			    // out with no session.
			    if(Contacts.cookieStore != null)
		    	   {   
		        	   ((DefaultHttpClient) httpClient).setCookieStore(Contacts.cookieStore);
		    	   }    
				httpPost.setEntity(se);
				HttpResponse httpResponse = httpClient.execute(httpPost);
				// Only a 200 reply is read. Any other status, or any exception, leaves
				// responseData null, and onPostExecute then does nothing.
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					HttpEntity entity = httpResponse.getEntity();
					in = entity.getContent();
					out = new ByteArrayOutputStream();
					byte[] b = new byte[1024];
					int len = -1;
					// Copies the body in 1024-byte chunks until read returns -1, then decodes the
					// whole buffer as UTF-8, so a multi-byte character split across chunks still
					// decodes correctly.
					while ((len = in.read(b)) != -1) {
						out.write(b, 0, len);
					}
					responseData = new String(out.toByteArray(), "UTF-8");
					System.out.println("==responseData==="+responseData);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (out != null) {
						out.close();
					}
					if (in != null) {
						in.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			return responseData;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null && result.contains("HttpCookie失效")) {  
    			Contacts.showDialog(MyModifyActivity.this);    		
    		}else if (result != null) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				// getString throws when membername is missing; the catch then skips all later
				// fields, while the optString calls below just put "" for an absent key.
				String membername = jsonObject.getString("membername");
				tv_membername.setText(membername); 				
				String rmobile = jsonObject.optString("mobile");
				et_modify_phonenum.setText(rmobile);
				String rnickname = jsonObject.optString("nickname");
				et_modify_nickname.setText(rnickname);
				String rrealname = jsonObject.optString("realname");
				et_modify_name.setText(rrealname);				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			super.onPostExecute(result);
    	  }
		}
	}

	/**
	 * Checks the phone number entered in et_modify_phonenum by posting it as "phone" to
	 * Contacts.REG_PHONE; the fetch-and-close steps match OriginalMessageTask.
	 */
	class ModifyphonenumTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {

			InputStream in = null;
			ByteArrayOutputStream out = null;
			String responseData = null;
			try {
				HttpClient httpClient = HttpManager.getNewHttpClient();
		    	JSONObject json = new JSONObject();
		    	json.put("phone",
		    			et_modify_phonenum.getText().toString().trim());
		    	json.put("isHaveToken", Contacts.ISHAVETOKEN);
				StringEntity se = new StringEntity(json.toString(), HTTP.UTF_8);
				
				se.setContentType("text/json");
				HttpPost httpPost = new HttpPost(Contacts.REG_PHONE);
			    if(Contacts.cookieStore != null)
		    	   {   
		        	   ((DefaultHttpClient) httpClient).setCookieStore(Contacts.cookieStore);
		    	   }   				
				httpPost.setEntity(se);
				HttpResponse httpResponse = httpClient.execute(httpPost);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					HttpEntity entity = httpResponse.getEntity();
					in = entity.getContent();
					out = new ByteArrayOutputStream();
					byte[] b = new byte[1024];
					int len = -1;
					while ((len = in.read(b)) != -1) {
						out.write(b, 0, len);
					}
					responseData = new String(out.toByteArray(), "UTF-8");
					System.out.println("==responseData==="+responseData);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (out != null) {
						out.close();
					}
					if (in != null) {
						in.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return responseData;
		}

		@Override
		protected void onPostExecute(String result) {

			super.onPostExecute(result);
			// An empty "{}" reply or a null result is ignored without any message to the user.
			if ((result != null) && (!result.equals("{}"))) {
				//HttpCookie失效提醒
				try {  
        			if (result != null && result.contains("HttpCookie失效")) {  
        				Contacts.showDialog(MyModifyActivity.this);    		
        			}else{
					JSONObject jsonObject = new JSONObject(result);
					// getInt throws if "result" is missing or not numeric; the catch below then
					// swallows it and no toast appears.
					int reultObject = jsonObject.getInt("result");
					String msg = jsonObject.getString("msg");
					// Both conditions must hold: for example result 1 with msg "False" falls
					// through to the invalid-phone toast.
					if (reultObject == 1 && msg.equals("True")) {
						// "".contains(s) is true only when s is empty, so this is the blank check
						// on the trimmed text; for example "  " trims to "" and triggers the
						// toast. The null test can never be true, because trim never returns null.
						if("".contains(et_modify_name.getText().toString().trim()) || et_modify_name.getText().toString().trim() == null){
							UtilSoftKeyBoard.hideSoftKeyBoard(MyModifyActivity.this);
							Toast.makeText(getApplicationContext(), "真实姓名不能为空", Toast.LENGTH_LONG).show();
						}else{
							// The same blank check is applied to the nickname, and only after the
							// real name passed.
							if("".contains(et_modify_nickname.getText().toString().trim()) || et_modify_nickname.getText().toString().trim() == null){
								UtilSoftKeyBoard.hideSoftKeyBoard(MyModifyActivity.this);
								Toast.makeText(getApplicationContext(), "昵称不能为空", Toast.LENGTH_LONG).show();
							}else{
								// Checked last, so the user sees at most one blank-field toast per
								// press, in name, nickname, phone order.
								if("".contains(et_modify_phonenum.getText().toString().trim()) || et_modify_phonenum.getText().toString().trim() == null){
									UtilSoftKeyBoard.hideSoftKeyBoard(MyModifyActivity.this);
									Toast.makeText(getApplicationContext(), "手机号不能为空", Toast.LENGTH_LONG).show();
								}else{
			    	    			// The success toast and the return to the previous screen
			    	    			// wait for MyModifyTask's reply.
			    	    			MyModifyTask myModifyTask = new MyModifyTask();//异步修改基本信息
			    	    			myModifyTask.execute();
								}
							}
						}
					}else{
						Toast.makeText(getApplicationContext(), "请正确输入手机号码", Toast.LENGTH_LONG).show();
					}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}	
	//修改用户基本信息
	class MyModifyTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			InputStream in = null;
			ByteArrayOutputStream out = null;
			String responseData = null;
			try {	
				HttpClient httpClient = HttpManager.getNewHttpClient();
		    	JSONObject member = new JSONObject();
		    	member.put("realname", et_modify_name.getText().toString().trim());
		    	member.put("nickname", et_modify_nickname.getText().toString().trim());
		    	member.put("mobile", et_modify_phonenum.getText().toString().trim());
		    	// Appending "" turns the id into a string, so the server receives it as a JSON
		    	// string rather than a number.
		    	member.put("memberid", LoginMessage.Dmember.getMemberid()+"");		    	
		    	JSONObject json = new JSONObject();
		    	// member.toString() nests the profile as a JSON-encoded string value, not as a
		    	// nested object, so the server must parse it a second time.
		    	json.put("dmember", member.toString());
		    	json.put("isHaveToken", Contacts.ISHAVETOKEN);
		    	System.out.println("======="+member.toString());
				StringEntity se = new StringEntity(json.toString(), HTTP.UTF_8);			  
				se.setContentType("text/json");
				HttpPost httpPost = new HttpPost(Contacts.MODIFY_MSG_URL);
			    if(Contacts.cookieStore != null)
		    	   {   
		        	   ((DefaultHttpClient) httpClient).setCookieStore(Contacts.cookieStore);
		    	   }   
				httpPost.setEntity(se);
				HttpResponse httpResponse = httpClient.execute(httpPost);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					HttpEntity entity = httpResponse.getEntity();
					in = entity.getContent();
					out = new ByteArrayOutputStream();
					byte[] b = new byte[1024];
					int len = -1;
					while ((len = in.read(b)) != -1) {
						out.write(b, 0, len);
					}
					responseData = new String(out.toByteArray(), "UTF-8");
					System.out.println("==responseData==="+responseData);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (out != null) {
						out.close();
					}
					if (in != null) {
						in.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return responseData;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				if (result != null && result.contains("HttpCookie失效")) {
					Contacts.showDialog(MyModifyActivity.this);
				} else if (result != null && new JSONObject(result).optString("result").equals("1")) {
					UtilSoftKeyBoard.hideSoftKeyBoard(MyModifyActivity.this);
					Toast.makeText(getApplicationContext(), "修改成功!", Toast.LENGTH_LONG).show();
					// Goes back only after the server confirms the save; on failure the user stays
					// on the screen with the entered values.
					onBackPressed();//修改成功返回上一个页面
				} else {
					// This path covers a null result (a network error or a non-200 status) as well
					// as any result other than 1.
					Toast.makeText(getApplicationContext(), "修改失败", Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
}
