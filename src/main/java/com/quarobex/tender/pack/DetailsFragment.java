/*
 * Shows one tender notice's full content in a WebView and lets the user collect or un-collect it.
 * The hosting activity first calls the static getGongGaoId to store the notice id and the shared
 * list bean. onCreateView then shows a progress overlay, wires the views from that bean, and
 * requests the notice; the reply is parsed on a worker thread into bin and handed to mUIHandler,
 * which loads it into the WebView. The collect label sends either a save or a delete request, and
 * each successful reply flips the bean's collection id so the next click takes the other branch.
 * onDestroy tears down the WebView and clears both static fields.
 */
package com.quarobex.tender.pack;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.quarobex.activity.BaseActivity;
import com.quarobex.bean.DetailsFragmentBin;
import com.quarobex.bean.DetelFragmentForTenBin;
import com.quarobex.bean.LoginMessage;
import com.quarobex.config.Contacts;
import com.quarobex.quarobex_easy_packer.R;
import com.quarobex.utils.WebUtils;
import com.quarobex.view.OverlayProgressFragment;

import org.json.JSONObject;

public class DetailsFragment extends Fragment {

    private View view;
    private WebView details_fragment_tender_wv;
    /**
     * Static so the activity can set it before the fragment instance exists; it is the value
     * posted to the notice request and is reset to an empty string in onDestroy.
     */
    private static String gonggaoid;
    private WebUtils webUtils;
    /**
     * Filled on the worker thread in initData and read by mUIHandler; it stays null until a notice
     * reply with a true status has been parsed.
     */
    DetailsFragmentBin bin;
    private TextView tv_tender_item_text;
    private WebUtils webUtilsCancel;
    private OverlayProgressFragment overlayProgressFragment;
    private boolean isTag=true;
    private WebUtils webUtilsCollect;
    /**
     * The same bean object the activity holds, so collection id changes made here are visible to
     * it; initView and the click handler dereference it, so it must be set before onCreateView
     * runs.
     */
    private static DetelFragmentForTenBin detelFragmentForTenBin;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment,
     * which is the main thread when the activity creates it, so messages posted from the worker
     * thread run where WebView calls are allowed. Message 1 means bin is ready: its content is
     * loaded as an HTML string with no base URL and the overlay is dismissed.
     */
    public Handler mUIHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    try {
                        details_fragment_tender_wv.loadDataWithBaseURL(null,bin.getContent(),"text/html", "utf-8", null);
                        overlayProgressFragment.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so layout parameters from the container are not applied to
        // the root view.
        view = inflater.inflate(R.layout.details_fragment_layout, null);
        overlayProgressFragment = new OverlayProgressFragment(getActivity());
        // The overlay stays up until the notice reply is handled; it is dismissed either after the
        // content loads or when the reply's status is false.
        overlayProgressFragment.show();
        // initView must run first because it assigns the WebView and label that the reply handling
        // in initData later uses.
        initView();
        initData();
        return view;
    }

    /**
     * Stores the notice id and bean in static fields for the next onCreateView to read; the
     * activity calls it before adding or showing this fragment.
     */
    public static void getGongGaoId(String gongGaoId, DetelFragmentForTenBin detelFragmentForTenBin) {
        gonggaoid=gongGaoId;
        DetailsFragment.detelFragmentForTenBin=detelFragmentForTenBin;
    }

    private void initData() {
        try {
            JSONObject object=new JSONObject();
            object.put("gonggaoid",gonggaoid);
            Log.e("++++++发送的值+++++++++",object.toString());
            webUtils = new WebUtils(object.toString(), Contacts.GETNOTICE_URL);
            //监听请求
            webUtils.setFinishListener(new WebUtils.DataFinishListener() {
                @Override
                public void dataFinishSuccessfully(String data) throws Exception {
                    // A reply containing the cookie marker text opens the dialog from Contacts
                    // instead of being parsed; any other reply is read as JSON carrying a boolean
                    // status.
                    if(data!=null&&data.contains("HttpCookie失效")){
                        Contacts.showDialog(getActivity());
                    }else{
                        JSONObject json = new JSONObject(data);
                        final boolean status = json.optBoolean("status");
                        // optBoolean yields false when status is absent or not a boolean, so such
                        // replies take the toast branch.
                        if(status)
                            new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The three fields come from the reply's data object, and
                                    // optString gives an empty string for a missing key; a missing
                                    // data object makes notice null, so the exception is caught
                                    // and printed and no message is sent.
                                    JSONObject notice = json.optJSONObject("data");
                                    bin = new DetailsFragmentBin();
                                    bin.setBidconsign(notice.optString("bidconsign"));
                                    bin.setBidpack(notice.optString("bidpack"));
                                    bin.setContent(notice.optString("content"));
                                    // Hands control back to mUIHandler; bin is fully filled before
                                    // the send, so the handler sees the finished object.
                                    mUIHandler.sendEmptyMessage(1);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                        else{
                            Toast.makeText(getActivity().getApplicationContext(), "没有更多数据了", Toast.LENGTH_SHORT).show();
                            overlayProgressFragment.dismiss();
                        }
                    }
                }
            });
            webUtils.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        details_fragment_tender_wv = (WebView) view.findViewById(R.id.details_fragment_tender_wv);
        tv_tender_item_text = (TextView) view.findViewById(R.id.tv_tender_item_text);
        // An empty collection id means the notice is not collected, giving the unfilled icon and
        // the collect label; any other value gives the filled icon and the cancel label.
        if("".equals(detelFragmentForTenBin.getCollectionId())){
            Drawable drawable = this.getActivity().getResources().getDrawable(R.drawable.subscribe_collection_false);
            // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
            // minimum size first; without bounds the icon would have zero size.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tv_tender_item_text.setCompoundDrawables(drawable, null, null, null);
            tv_tender_item_text.setText("收藏");
        }else{
            Drawable drawable = this.getActivity().getResources().getDrawable(R.drawable.subscribe_collection_true);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tv_tender_item_text.setCompoundDrawables(drawable, null, null, null);
            tv_tender_item_text.setText("取消");
        }
        WebSettings details_fragment_tender_wv_settings = details_fragment_tender_wv.getSettings();
        details_fragment_tender_wv.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // A certificate error cancels the page load instead of proceeding with it.
                handler.cancel();
            }
        });
        BaseActivity.initWebView(details_fragment_tender_wv, details_fragment_tender_wv_settings, getActivity());
        tv_tender_item_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The branch is chosen from the bean's collection id at click time, so after a
                // successful request the next click sends the opposite request.
                if("".equals(detelFragmentForTenBin.getCollectionId())){
                    requestForCollectInter();
                }else{
                    requestForCanclCollectInter();
                }
            }
        });
    }

    /**
     * Sends the bean's GongGaoGuid, not the id used by initData, to the delete endpoint; only a
     * true status clears the collection id and restores the collect icon and label, and a false
     * status leaves everything unchanged.
     */
    private void requestForCanclCollectInter() {
        try {
            JSONObject object=new JSONObject();
            object.put("gonggaoid",detelFragmentForTenBin.getGongGaoGuid());
            Log.e("++++++发送的值+++++++++",object.toString());
            webUtilsCancel = new WebUtils(object.toString(),Contacts.DELETECOLLECTIONNOTICEINTEGRATE_URL);
            webUtilsCancel.setFinishListener(new WebUtils.DataFinishListener() {
                @Override
                public void dataFinishSuccessfully(String data) throws Exception {
                    if(data!=null&&data.contains("HttpCookie失效")){
                        Contacts.showDialog(getActivity());
                    }else{
                        Log.e("+++++++调取工具类的值+++++++++",data);
                        JSONObject json=new JSONObject(data);
                        boolean status = json.optBoolean("status");
                        if(status){
                            Toast.makeText(DetailsFragment.this.getActivity().getApplicationContext(), "取消成功", Toast.LENGTH_LONG).show();
                            detelFragmentForTenBin.setCollectionId("");
                            Drawable drawable = DetailsFragment.this.getActivity().getResources().getDrawable(R.drawable.subscribe_collection_false);
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            tv_tender_item_text.setCompoundDrawables(drawable, null, null, null);
                            tv_tender_item_text.setText("收藏");
                        }
                    }
                }
            });
            webUtilsCancel.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the member record from the logged-in member in LoginMessage plus the notice guid,
     * then places it under dCollectionMember as a JSON string, so the outer body holds a string
     * value rather than a nested object.
     */
    private void requestForCollectInter() {
        try {
            JSONObject member=new JSONObject();
            member.put("companyid",LoginMessage.Dmember.getCompanyid());
            member.put("memberid",LoginMessage.Dmember.getMemberid());
            member.put("membername",LoginMessage.Dmember.getMembername());
            member.put("realname",LoginMessage.Dmember.getRealname());
            member.put("gonggaoguid",detelFragmentForTenBin.getGongGaoGuid());
            JSONObject object=new JSONObject();
            object.put("dCollectionMember",member.toString());
            Log.e("++++++发送的值+++++++++",object.toString());
            webUtilsCollect = new WebUtils(object.toString(),Contacts.SAVECOLLECTIONNOTICEINTEGRATE_URL);
            webUtilsCollect.setFinishListener(new WebUtils.DataFinishListener() {
                @Override
                public void dataFinishSuccessfully(String data) throws Exception {
                    if(data!=null&&data.contains("HttpCookie失效")){
                        Contacts.showDialog(getActivity());
                    }else{
                        Log.e("+++++++调取工具类的值+++++++++",data);
                        JSONObject json=new JSONObject(data);
                        boolean status = json.optBoolean("status");
                        if(status){
                            Toast.makeText(DetailsFragment.this.getActivity().getApplicationContext(), "收藏成功", Toast.LENGTH_SHORT).show();
                            // Any non-empty value makes the empty-string checks treat the notice
                            // as collected; only the empty string means not collected.
                            detelFragmentForTenBin.setCollectionId("1");
                            Drawable drawable = DetailsFragment.this.getActivity().getResources().getDrawable(R.drawable.subscribe_collection_true);
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            tv_tender_item_text.setCompoundDrawables(drawable, null, null, null);
                            tv_tender_item_text.setText("取消");
                        }
                    }
                }
            });
            webUtilsCollect.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
            // The WebView is cleared and destroyed before super.onDestroy, while the field still
            // refers to it.
            BaseActivity.setConfigCallback(null);
            details_fragment_tender_wv.removeAllViews();
            details_fragment_tender_wv.destroy();
        super.onDestroy();
        // Clearing the statics means a new instance needs getGongGaoId again before its view is
        // created; the activity calls it on every selection of the details tab.
        gonggaoid="";
        detelFragmentForTenBin=null;
    }
}
