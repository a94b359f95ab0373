/*
 * Shows the platform user agreement. It reads a raw text resource, renders it as HTML in a
 * TextView, and gives the title-bar button a back action. All setup happens once in onCreate.
 */
package com.quarobex.activity.register;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.quarobex.quarobex_easy_packer.R;
import com.quarobex.utils.TXTReader;

/*注册 用户协议*/
public class AgreementActivity extends Activity implements View.OnClickListener {
    private TextView tv_msg_title, tv_agreement_text;
    private Button btn_msg_title;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call has to stay first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_agreement);
        initview();
    }

    private void initview() {

        tv_msg_title = (TextView) findViewById(R.id.tv_msg_title);
        tv_msg_title.setText("阅读平台协议");
        btn_msg_title = (Button) findViewById(R.id.btn_msg_title);
        btn_msg_title.setOnClickListener(this);

        tv_agreement_text = (TextView) findViewById(R.id.tv_agreement_text);
        String mstr = TXTReader.ReadTxtResource(this, R.raw.agreement);

        // Html.fromHtml interprets tags in the resource text, so markup in the raw file shows as
        // styled text rather than literal characters.
        tv_agreement_text.setText(Html.fromHtml(mstr));

    }


    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.btn_msg_title) {
            onBackPressed();
        }

    }
}
