/*
 * Completes a personal-user registration. It takes the member details passed in by the previous
 * screen, collects a password, its confirmation and a verification code, and posts them all to the
 * register endpoint. A WebView shows the verification-code page and is reloaded after each
 * rejected attempt. Focus changes on the three fields validate them and set the flags pwd, pwdt
 * and vd; the submit button reads pwd and pwdt to choose between starting RegisteredTask and
 * showing empty-field errors. RegisteredTask shows an overlay while it posts off the main thread,
 * and on success it opens the login screen after one second.
 */
package com.quarobex.activity.register;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quarobex.activity.BaseActivity;
import com.quarobex.activity.LoginActivity;
import com.quarobex.config.Contacts;
import com.quarobex.quarobex_easy_packer.R;
import com.quarobex.utils.HttpManager;
import com.quarobex.view.OverlayProgressFragment;
import com.zxe.lib.android.utils.UtilSoftKeyBoard;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/*个人用户注册*/
public class RegisteredSetActivity extends BaseActivity implements View.OnClickListener,
        View.OnFocusChangeListener {


    private TextView tv_msg_title;
    private Button btn_msg_title;

    private Button btn_registered_complete;

    private int mpwdlength;
    private EditText et_registered_password;
    private EditText et_registered_pwd;
    private EditText et_registered_verification;

    private ImageView iv_registered_password;
    private ImageView iv_registered_pwd;
    private ImageView iv_registered_verification_code;

    private TextView tv_registered_verification_code;
    private TextView tv_registered_pwd;
    private TextView tv_registered_password;
    private RelativeLayout rl_reg_set;

    /**
     * Verification-code page address, loaded once at startup and again after each rejected
     * registration reply.
     */
    private String url = Contacts.REG_VERIFICATION;
    private WebView mwebview;
    /**
     * Member details copied from the launching Intent's extras by initDate and sent inside the
     * dmember object.
     */
    public String membername;
    public String idnumber;
    public String mobile;
    public String email;


    /**
     * Validity flags for password length (pwd), confirmation match (pwdt) and verification code
     * (vd): 1 means valid, -1 invalid. pwd and pwdt start at 1, so tapping submit before either
     * field has lost focus still starts the request.
     */
    private int pwd = 1;
    private int pwdt = 1;
    private int vd = 1;

    /**
     * Overlay created anew in onPreExecute and dismissed in the onPostExecute branches that handle
     * a parsed reply, a parse error or an empty reply.
     */
    private OverlayProgressFragment mDialog;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_rehistered_set);
        initview();
        initDate();

    }


    @Override
    public void initDate() {
        // Expects extras holding membername, idnumber, mobile and email; getExtras returns null
        // when the Intent carries none, and the next line would then throw.
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        membername = bundle.getString("membername");
        idnumber = bundle.getString("idnumber");
        mobile = bundle.getString("mobile");
        email = bundle.getString("email");
    }

    private void initview() {

        tv_msg_title = (TextView) findViewById(R.id.tv_msg_title);
        tv_msg_title.setText("个人用户注册");
        btn_msg_title = (Button) findViewById(R.id.btn_msg_title);
        btn_msg_title.setOnClickListener(this);

        btn_registered_complete = (Button) findViewById(R.id.btn_registered_complete);
        btn_registered_complete.setOnClickListener(this);
        tv_registered_verification_code = (TextView) findViewById(R.id.tv_registered_verification_code);
        tv_registered_pwd = (TextView) findViewById(R.id.tv_registered_pwd);
        tv_registered_password = (TextView) findViewById(R.id.tv_registered_password);
        rl_reg_set=(RelativeLayout)findViewById(R.id.rl_reg_set);
        // initpwdview attaches listeners to rl_reg_set and btn_registered_complete, so it must
        // come after both lookups above.
        initpwdview();

        mwebview = (WebView) findViewById(R.id.wv_registered_verification_code);

        initWebView(mwebview, mwebview.getSettings(), this);

        mwebview.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Refuse pages with an invalid certificate
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // A URL containing tokenInvalid shows the shared dialog from Contacts instead of
                // loading. Any other URL loads in this same WebView, and returning true keeps the
                // WebView from handling it itself.
                if (url.contains("tokenInvalid")) {

                    Contacts.showDialog(RegisteredSetActivity.this);

                } else if (url != null) {
                    mwebview.loadUrl(url);
                }

                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Logs each finished URL to standard output.
                System.out.println("====" + url);
                super.onPageFinished(view, url);
            }
        });

        // Initial load of the verification page.
        if (url != null) {
            mwebview.loadUrl(url);
        }

    }
    @Override
    protected void onDestroy() {
        // Teardown order: detach the callback, drop child views, then destroy the WebView before
        // the superclass finishes destroying the activity.
        setConfigCallback(null);
        mwebview.removeAllViews();
        mwebview.destroy();
        super.onDestroy();
    }
    private void initpwdview() {
        et_registered_password = (EditText) findViewById(R.id.et_registered_password);
        et_registered_pwd = (EditText) findViewById(R.id.et_registered_pwd);
        et_registered_verification = (EditText) findViewById(R.id.et_registered_verification);

        iv_registered_password = (ImageView) findViewById(R.id.iv_registered_password);
        iv_registered_pwd = (ImageView) findViewById(R.id.iv_registered_pwd);
        iv_registered_verification_code = (ImageView) findViewById(R.id.iv_registered_verification_code);

        // Validation lives in onFocusChange, so each field is checked when focus leaves it, not on
        // each keystroke.
        et_registered_password.setOnFocusChangeListener(this);
        et_registered_pwd.setOnFocusChangeListener(this);
        et_registered_verification.setOnFocusChangeListener(this);


        // Touching the background moves focus onto the layout. That takes focus off any EditText
        // and fires that field's onFocusChange check. Returning false lets the touch go on to
        // other handlers.
        rl_reg_set.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(android.view.View v, MotionEvent event) {
                rl_reg_set.setFocusable(true);
                rl_reg_set.setFocusableInTouchMode(true);
                rl_reg_set.requestFocus();
                return false;
            }


        });
        // The same focus move for the submit button: on touch it takes focus, so the field being
        // edited is validated and its flag updated. Returning false keeps the normal click
        // handling.
        btn_registered_complete.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(android.view.View v, MotionEvent event) {
                btn_registered_complete.setFocusable(true);
                btn_registered_complete.setFocusableInTouchMode(true);
                btn_registered_complete.requestFocus();
                return false;
            }
        });


    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.btn_msg_title) {
            onBackPressed();
        }
        // Submits only when both password flags are 1; otherwise it re-shows the empty-field
        // messages for whichever fields are blank.
        if (v.getId() == R.id.btn_registered_complete) {
            UtilSoftKeyBoard.hideSoftKeyBoard(this);
            if (pwd == 1 && pwdt == 1) {

                RegisteredTask registeredTask = new RegisteredTask();
                registeredTask.execute();
            } else {
                // "".contains(s) is true only when s is empty, so after trim this tests for blank
                // input. The password and confirmation checks share iv_registered_pwd and
                // tv_registered_pwd, so when both are blank the confirmation message, written
                // second, is the one shown.
                if ("".contains(et_registered_password.getText().toString().trim()) || et_registered_password.getText().toString().trim() == null) {
                    iv_registered_pwd.setBackgroundResource(R.drawable.no);
                    iv_registered_pwd.setVisibility(View.VISIBLE);
                    tv_registered_pwd.setText("密码不能为空");
                    tv_registered_pwd.setVisibility(View.VISIBLE);
                }
                if ("".contains(et_registered_pwd.getText().toString().trim()) || et_registered_pwd.getText().toString().trim() == null) {
                    iv_registered_pwd.setBackgroundResource(R.drawable.no);
                    iv_registered_pwd.setVisibility(View.VISIBLE);
                    tv_registered_pwd.setText("确认密码不能为空");
                    tv_registered_pwd.setVisibility(View.VISIBLE);
                }

                if ("".contains(et_registered_verification.getText().toString().trim()) || et_registered_verification.getText().toString().trim() == null) {
                    tv_registered_verification_code.setText("验证码不能为空");
                    tv_registered_verification_code.setVisibility(View.VISIBLE);
                    vd = -1;
                    iv_registered_verification_code.setBackgroundResource(R.drawable.no);
                    iv_registered_verification_code.setVisibility(View.VISIBLE);
                }
            }


        }
    }

    /**
     * 注册账号
     */
    class RegisteredTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // A fresh overlay per run replaces the field's earlier one.
            mDialog = new OverlayProgressFragment(RegisteredSetActivity.this);
            mDialog.show();

        }

        /**
         * Runs off the main thread and returns the raw response text, or null.
         */
        @Override
        protected String doInBackground(String... params) {
            HttpEntity mEntity = null;
            String responseData = null;
            HttpResponse response = null;
            HttpClient client;
            InputStream inputStream = null;
            ByteArrayOutputStream outStream = null;
            try {
                // The cast below treats this client as a DefaultHttpClient so the shared cookie
                // store from Contacts can be attached. A failing cast is caught below and leaves
                // responseData null.
                client = HttpManager.getNewHttpClient();
                // Member fields go into their own object, which is then stored as a JSON string,
                // not a nested object, under dmember in the outer request body.
                JSONObject dmember = new JSONObject();
                dmember.put("membername", membername);
                dmember.put("idnumber", idnumber);
                dmember.put("mobile", mobile);//手机号
                dmember.put("email", email);
                // Reads EditText text from the background thread. The password sent is the trimmed
                // value, the same one the confirmation check compares.
                dmember.put("password", et_registered_password.getText().toString().trim());

                JSONObject jsStr = new JSONObject();
                jsStr.put("dmember", dmember.toString());
                jsStr.put("isHaveToken", Contacts.ISHAVETOKEN);
                jsStr.put("identifyingCode", et_registered_verification.getText().toString().trim());

                String registerStr = jsStr.toString();
                // The body is sent as UTF-8 with content type text/json.
                StringEntity se = new StringEntity(registerStr.toString(), "UTF-8");
                se.setContentType("text/json");
                HttpPost post = new HttpPost(Contacts.REGISTER);
                if (Contacts.cookieStore != null) {
                    ((DefaultHttpClient) client).setCookieStore(Contacts.cookieStore);
                }
                post.setEntity(se);
                response = client.execute(post);
                int state = response.getStatusLine().getStatusCode();
                // Only a 200 reply is read. Any other status, or any exception, leaves
                // responseData null, which onPostExecute handles like an empty reply.
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

                    mEntity = response.getEntity();
                    inputStream = mEntity.getContent();

                    // 将内容转换为字符串
                    outStream = new ByteArrayOutputStream();
                    // Copies the body in 1024-byte chunks until read returns -1, then decodes the
                    // collected bytes as UTF-8.
                    byte[] buffer = new byte[1024];
                    int len = -1;
                    while ((len = inputStream.read(buffer)) != -1) {
                        outStream.write(buffer, 0, len);
                    }
                    responseData = new String(outStream.toByteArray(), "UTF-8");
                    System.out.println("==responseData===" + responseData);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Both streams are closed whether or not the request succeeded; a close failure is
                // only logged.
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    if (outStream != null) {
                        outStream.close();
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
            return responseData;
        }

        /**
         * Runs on the main thread with the string returned by doInBackground.
         */
        @Override
        protected void onPostExecute(String result) {
            // A body mentioning the expired-cookie text shows the Contacts dialog, and nothing
            // else is done with it here.
            if (result != null && result.contains("HttpCookie失效")) {
                Contacts.showDialog(RegisteredSetActivity.this);
            } else {
                // A null result or a literal {} body skips parsing and goes to the final else
                // branch.
                if (result != null && !result.toString().equals("{}")) {
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(result);
                        // getInt throws when "result" is missing or not a number. The catch below
                        // then logs it and closes the overlay.
                        int reultObject = jsonObject.getInt("result");
                        String reumsgObject = jsonObject.optString("msg");

                        // A result of 1 means registered: mark the code as valid, close the
                        // overlay and open LoginActivity after a 1000 ms delay. Finishing this
                        // screen keeps Back from returning to it.
                        if (reultObject == 1) {
                            Toast.makeText(getApplicationContext(), "注册成功", Toast.LENGTH_LONG).show();
                            iv_registered_verification_code.setBackgroundResource(R.drawable.right);
                            iv_registered_verification_code.setVisibility(View.VISIBLE);
                            mDialog.dismiss();
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    Intent intent = new Intent(RegisteredSetActivity.this, LoginActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            }, 1000);

                        } else {

                            // Any other result is explained from local state: a blank password,
                            // then a blank confirmation, and otherwise the verification code is
                            // taken as wrong and cleared.
                            if ("".contains(et_registered_password.getText().toString().trim()) || et_registered_password.getText().toString().trim() == null) {
                                mDialog.dismiss();
                                iv_registered_pwd.setBackgroundResource(R.drawable.no);
                                iv_registered_pwd.setVisibility(View.VISIBLE);
                                tv_registered_pwd.setText("密码不能为空");
                                tv_registered_pwd.setVisibility(View.VISIBLE);
                            } else {
                                if ("".contains(et_registered_pwd.getText().toString().trim()) || et_registered_pwd.getText().toString().trim() == null) {
                                    mDialog.dismiss();
                                    iv_registered_pwd.setBackgroundResource(R.drawable.no);
                                    iv_registered_pwd.setVisibility(View.VISIBLE);
                                    tv_registered_pwd.setText("确认密码不能为空");
                                    tv_registered_pwd.setVisibility(View.VISIBLE);
                                } else {
                                    mDialog.dismiss();
                                    Toast.makeText(getApplicationContext(), "验证码错误", Toast.LENGTH_SHORT).show();
                                    et_registered_verification.setText(null);
                                }
                            }
                            // After any rejected attempt the verification page is reloaded, so the
                            // user reads the code from it again.
                            if (url != null) {
                                mwebview.loadUrl(url);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        mDialog.dismiss();
                    }
                } else {
                    // No usable reply. If a password flag is invalid, the user is asked to fix the
                    // fields; otherwise it is treated as a network failure and the screen is left
                    // through onBackPressed.
                    if (pwd == -1 || pwdt == -1) {
                        Toast.makeText(getApplicationContext(), "请填写错误信息", Toast.LENGTH_SHORT).show();
                        mDialog.dismiss();
                    } else {
                        Toast.makeText(getApplicationContext(), "网络连接失败", Toast.LENGTH_SHORT).show();
                        mDialog.dismiss();
                        onBackPressed();
                    }

                }
            }


        }

    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Leaving the password field checks its untrimmed length: 7 characters give pwd = -1 and
        // the 不少于8位 message, while 8 or more give pwd = 1. Entering the field hides its marks and
        // the confirmation mark.
        if (v.getId() == R.id.et_registered_password) {
            if (!hasFocus) {
                int pwdlength = et_registered_password.getText().length();

                if (pwdlength >= 8) {
                    iv_registered_password.setBackgroundResource(R.drawable.right);
                    iv_registered_password.setVisibility(View.VISIBLE);
                    pwd = 1;
                } else {

                    iv_registered_password.setBackgroundResource(R.drawable.no);
                    iv_registered_password.setVisibility(View.VISIBLE);
                    tv_registered_password.setText("密码不少于8位");
                    tv_registered_password.setVisibility(View.VISIBLE);
                    pwd = -1;
                }
            } else {
                iv_registered_password.setVisibility(View.INVISIBLE);
                iv_registered_pwd.setVisibility(View.INVISIBLE);
                tv_registered_password.setVisibility(View.INVISIBLE);

            }
        }

        if (v.getId() == R.id.et_registered_pwd) {
            if (!hasFocus) {
                // Leaving the confirmation field compares the trimmed texts. A match with
                // non-empty text sets pwdt = 1, and a mismatch with a non-empty confirmation sets
                // pwdt = -1. A blank password or confirmation shows 密码不能为空 but leaves pwdt
                // unchanged; for example, both fields blank keep the initial 1.
                if (et_registered_password.getText().toString().trim().equals(et_registered_pwd.getText().toString().trim())) {
                    if ("".contains(et_registered_password.getText().toString().trim()) || et_registered_password.getText().toString().trim() == null) {
                        iv_registered_pwd.setBackgroundResource(R.drawable.no);
                        iv_registered_pwd.setVisibility(View.VISIBLE);
                        tv_registered_pwd.setText("密码不能为空");
                        tv_registered_pwd.setVisibility(View.VISIBLE);
                    } else {
                        iv_registered_pwd.setBackgroundResource(R.drawable.right);
                        iv_registered_pwd.setVisibility(View.VISIBLE);
                        pwdt = 1;
                    }
                } else {
                    if ("".contains(et_registered_pwd.getText().toString().trim()) || et_registered_pwd.getText().toString().trim() == null) {
                        iv_registered_pwd.setBackgroundResource(R.drawable.no);
                        iv_registered_pwd.setVisibility(View.VISIBLE);
                        tv_registered_pwd.setText("密码不能为空");
                        tv_registered_pwd.setVisibility(View.VISIBLE);
                    } else {
                        iv_registered_pwd.setBackgroundResource(R.drawable.no);
                        iv_registered_pwd.setVisibility(View.VISIBLE);
                        tv_registered_pwd.setText("两次密码输入不一致");
                        tv_registered_pwd.setVisibility(View.VISIBLE);
                        pwdt = -1;

                    }

                }
            } else {
                // Re-entering the confirmation field clears its mark and message until focus
                // leaves again.
                iv_registered_pwd.setVisibility(View.INVISIBLE);
                tv_registered_pwd.setVisibility(View.INVISIBLE);
            }
        }
        // Leaving the code field blank marks it invalid (vd = -1). Any text sets vd = 1 and hides
        // the mark; the code's value itself is not checked here.
        if (v.getId() == R.id.et_registered_verification) {
            if (!hasFocus) {
                if ("".contains(et_registered_verification.getText().toString().trim()) || et_registered_verification.getText().toString().trim() == null) {
                    tv_registered_verification_code.setText("验证码不能为空");
                    tv_registered_verification_code.setVisibility(View.VISIBLE);
                    vd = -1;
                    iv_registered_verification_code.setBackgroundResource(R.drawable.no);
                    iv_registered_verification_code.setVisibility(View.VISIBLE);
                } else {
                    vd = 1;
                    tv_registered_verification_code.setVisibility(View.INVISIBLE);
                    iv_registered_verification_code.setVisibility(View.INVISIBLE);
                }
            } else {
                tv_registered_verification_code.setVisibility(View.INVISIBLE);
                iv_registered_verification_code.setVisibility(View.INVISIBLE);
            }

        }
    }

    /**
     * Hides the soft keyboard; the View argument is not read.
     */
    public void OnClickAll(View view) {
        UtilSoftKeyBoard.hideSoftKeyBoard(this);
    }

}
