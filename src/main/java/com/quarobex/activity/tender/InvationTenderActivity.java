/*
 * Shows a paged list of tender messages in a fragment, fetched by posting JSON to a server on a
 * background thread. onCreateView resets the page counter and starts the first InvataionTask; a
 * pull-up advances the counter and starts another task that holds the pull layout. Each task's
 * onPostExecute parses the reply into InvationTender beans, appends them to mlist (which the
 * adapter reads directly), toggles the empty-state views, and then starts OrperateAllTask. The
 * static messageType, set through getDataS, is shared by every instance and is read by both
 * requests and by getView, so it must be set before a load.
 */
package com.quarobex.activity.tender;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quarobex.bean.InvationTender;
import com.quarobex.bean.LoginMessage;
import com.quarobex.config.Contacts;
import com.quarobex.quarobex_easy_packer.R;
import com.quarobex.utils.HttpManager;
import com.belvatia.forlist.NoHeadPullableListView;
import com.belvatia.forlist.PullToRefreshLayout;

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
import org.json.JSONArray;
import org.json.JSONObject;

public class InvationTenderActivity extends Fragment {
    private View view;
    private ListView lv_invation_tender;
    private PullToRefreshLayout ptrl;
    private InvationAdapter adapter;
    /**
     * Static, so one value serves every instance of this fragment; it goes into both request
     * bodies and decides in getView whether businessDesc is shown.
     */
    private static String messageType;
    /**
     * Backing list shared by reference with InvationAdapter, so appending here and calling
     * notifyDataSetChanged updates the list view; it must stay an ArrayList because the adapter
     * casts it.
     */
    private List<InvationTender> mlist = new ArrayList<InvationTender>();
    /**
     * True once a pull-up has asked for a later page; initDate clears it.
     */
    private boolean ismore = false;
    /**
     * Page counter sent as "start": 0 for the first load, raised by 1 on each pull-up and lowered
     * by 1 when a page fails, so after two good pull-ups it is 2.
     */
    private int start = 0;
    private String limit = "10";
    private ImageView iv_msg_null;
    private TextView tv_msg_null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_invation_tender,container, false);
        iv_msg_null = (ImageView)view.findViewById(R.id.iv_msg_null);
        tv_msg_null = (TextView)view.findViewById(R.id.tv_msg_null);
        // initDate runs before initView, yet the task's onPostExecute runs later on the main
        // thread, after onCreateView has returned, so the list view and adapter it touches are
        // already set.
        initDate();
        initView();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    //供外界调用设置type
    public static void getDataS(String type){
        // Sets the value for all instances; call it before the view is created, since the first
        // request reads it.
        messageType = type;
    }

    public void initDate() {
        // The first load passes no layout; only onLoadMore passes one, for onPostExecute to end.
        // A view made again starts from the first page.
        start = 0;
        ismore = false;
        mlist.clear();
        InvataionTask task = new InvataionTask(null);
        task.execute();
    }
    public void initView() {
        lv_invation_tender = (NoHeadPullableListView)view. findViewById(R.id.lv_invation_tender);
        ptrl = (PullToRefreshLayout) view.findViewById(R.id.refresh_view_order);
        // Only onLoadMore does any work; onRefresh is empty, so a pull-down starts no request.
        ptrl.setOnRefreshListener(new MyListener());
        adapter = new InvationAdapter(getActivity(),mlist);
        lv_invation_tender.setAdapter(adapter);
    }

    // 下啦刷新加载更多
    class MyListener implements PullToRefreshLayout.OnRefreshListener{
        @Override
        public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
        }
        @Override
        public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
            // The empty-state views are hidden both before and after the task is started; the
            // task's onPostExecute may show them again.
            iv_msg_null.setVisibility(View.GONE);
            tv_msg_null.setVisibility(View.GONE);
            // Advances the page before doInBackground reads start; pageFailed steps it back if the
            // page is not got.
            start = start+1;
            ismore = true;
            InvataionTask task = new InvataionTask(pullToRefreshLayout);
            task.execute();
            iv_msg_null.setVisibility(View.GONE);
            tv_msg_null.setVisibility(View.GONE);
        }
    }

    // 获取数据列表
    class InvataionTask extends AsyncTask<String, Integer, String> {
        /**
         * Null for the first load; for a load-more, the pull-up layout, which onPostExecute or
         * pageFailed must finish with loadmoreFinish(0).
         */
        PullToRefreshLayout pullToRefreshLayout;
        public InvataionTask(PullToRefreshLayout pullToRefreshLayout){
            this.pullToRefreshLayout = pullToRefreshLayout;
        }

        /**
         * A page not got is asked for again by the next pull-up (after a failed first load, the first
         * page), and a pull-up waiting for it ends.
         */
        private void pageFailed() {
            start--;
            if (pullToRefreshLayout != null) {
                pullToRefreshLayout.loadmoreFinish(0);
            }
        }

        @Override
        protected String doInBackground(String... params) {
            {
                String responseInfo = null;
                InputStream in = null;
                ByteArrayOutputStream baos = null;
                HttpEntity entity;
                HttpResponse response;
                try {
                    // Posts the member ids from LoginMessage.Dmember, messageType, start, limit
                    // and the token flag as a UTF-8 JSON body, and returns the whole reply body as
                    // a UTF-8 string only on HTTP 200; any other status or any exception returns
                    // null.
                    HttpClient client = HttpManager.getNewHttpClient();
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("memberId", LoginMessage.Dmember.getMemberid());
                    jsonObject.put("companyId", LoginMessage.Dmember.getCompanyid());
                    jsonObject.put("companyKind", LoginMessage.Dmember.getCompanyKind());
                    jsonObject.put("messageType",messageType);
                    jsonObject.put("start",start);
                    jsonObject.put("limit",limit);
                    jsonObject.put("isHaveToken", Contacts.ISHAVETOKEN);
                    StringEntity postingString = new StringEntity(jsonObject.toString(),"UTF-8");
                    postingString.setContentType("text/json");
                    HttpPost post = new HttpPost(Contacts.TENDER_LIST_URL);
                    // The cast needs the client to be a DefaultHttpClient; otherwise the
                    // ClassCastException lands in the catch below and the task returns null.
                    if(Contacts.cookieStore != null){
                        DefaultHttpClient httpClient = (DefaultHttpClient) client;
                        httpClient.setCookieStore(Contacts.cookieStore);
                    }
                    post.setEntity(postingString);
                    response = client.execute(post);
                    if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        entity = response.getEntity();
                        baos = new ByteArrayOutputStream();
                        // 将数据读取到内存中
                        // 以1kb的单位读取
                        byte[] buf = new byte[1024];
                        in = entity.getContent();

                        for (int len; (len = in.read(buf)) != -1; ) {
                            // 在内存中构件响应对象
                            baos.write(buf, 0, len);
                        }
                        // 将内存中的字节数组按UTF-8转换成字符串
                        responseInfo = new String(baos.toByteArray(),"UTF-8");
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                } finally {
                    // Closes the streams whether or not the read succeeded; a close failure is
                    // only printed and does not change the returned value.
                    try {
                        if (in != null) {
                            in.close();
                        }
                        if (baos != null) {
                            baos.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                return responseInfo;
            }
        }
        // 在执行完后台任务后会自动调用
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Checked on the raw text before parsing, so a body containing this marker is never
            // parsed as JSON. A null result (non-200 or any exception) and a "{}" body update
            // no view; like a refused or unreadable page, they step start back and end a pull-up.
            if(result != null && result.contains("HttpCookie失效")){
                // An expired-cookie reply only shows a dialog: start is not stepped back and a
                // pending pull-up is not finished.
                Contacts.showDialog(getActivity());
            }else if(result != null && !(result.equals("{}"))){
                try {
                    JSONObject jsonObj = new JSONObject(result);
                    List<InvationTender> singlelist = new ArrayList<>();
                    // Only status "true" counts as a page; each data element becomes a bean, with
                    // optString and optBoolean giving empty text or false for missing keys.
                    if(jsonObj.optString("status").equals("true")){
                        JSONArray jsonArray = jsonObj.getJSONArray("data");
                        for(int i=0; i<jsonArray.length(); i++){
                            JSONObject temp = (JSONObject) jsonArray.get(i);
                            InvationTender bean = new InvationTender();
                            bean.mailContent = temp.optString("mailContent");
                            bean.sendTime = temp.optString("sendTime");
                            bean.isRead = temp.optBoolean("isRead");
                            bean.businessDesc = temp.optString("businessDesc");
                            singlelist.add(bean);
                        }

                        // Only a load-more's own task, which holds its layout, appends its page.
                        if(pullToRefreshLayout != null){
                            // An empty later page shows a toast but leaves start advanced, so the
                            // next pull-up asks for the page after it.
                            if(singlelist.size()>0){
                                mlist.addAll(singlelist);
                                adapter.notifyDataSetChanged();
                            }else{
                                Toast.makeText(getActivity().getApplicationContext(),"没有更多数据了",Toast.LENGTH_SHORT).show();
                            }
                            pullToRefreshLayout.loadmoreFinish(0);
                        }else{
                            // An empty first page hides the whole pull layout, so no pull-up can
                            // follow; a non-empty one sets a fresh adapter over the same mlist.
                            if(singlelist.size() ==0){
                                ptrl.setVisibility(View.GONE);

                            }else{
                                mlist.addAll(singlelist);
                                adapter = new InvationAdapter(getActivity(),mlist);
                                lv_invation_tender.setAdapter(adapter);
                            }

                        }
                        // Both branches hide the empty-state views; the mlist check below may show
                        // them again.
                        if(singlelist.size()==0){
                            if(ismore){
                                iv_msg_null.setVisibility(View.GONE);
                                tv_msg_null.setVisibility(View.GONE);
                            }else{
                                iv_msg_null.setVisibility(View.GONE);
                                tv_msg_null.setVisibility(View.GONE);
                            }
                        }
                    }else{
                        // A status other than "true" shows the empty-state views and counts as a
                        // failed page.
                        iv_msg_null.setVisibility(View.VISIBLE);
                        tv_msg_null.setVisibility(View.VISIBLE);
                        pageFailed();
                    }

                    // Whatever the page gave, an empty mlist ends with the empty-state views
                    // showing, e.g. after a first page with no rows.
                    if(mlist.size()==0){
                        iv_msg_null.setVisibility(View.VISIBLE);
                        tv_msg_null.setVisibility(View.VISIBLE);
                    }
                    // Runs after every parsed reply, including status false, but not after a null,
                    // "{}" or expired-cookie reply, nor when parsing throws before this line.
                    OrperateAllTask otask = new OrperateAllTask();
                    otask.execute();
                } catch (Exception e) {
                    // A malformed reply, a missing data array or a non-object element lands here
                    // and counts as a failed page.
                    e.printStackTrace();
                    pageFailed();
                }
            }else{
                pageFailed();
            }
        }
    }

    // adapter
    class InvationAdapter extends BaseAdapter {
        ArrayList<InvationTender> typeList;
        Context context;
        public InvationAdapter(Context context, List<InvationTender> list) {
            // Keeps the same list object as mlist, not a copy; the cast needs the passed list to
            // be an ArrayList.
            typeList = (ArrayList<InvationTender>) list;
            this.context = context;

        }
        @Override
        public int getCount() {
            return typeList.size();
        }

        @Override
        public Object getItem(int position) {
            // getItem and getItemId return fixed values; rows are drawn from typeList by position
            // in getView.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;

            // Inflates a row only when no recycled view is given, keeping its three text views in
            // a ViewHolder tag so recycled rows skip findViewById.
            if (convertView == null) {

                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.tender_item, null);
                viewHolder.tv_time_tender = (TextView)convertView.findViewById(R.id.tv_time_tender);
                viewHolder.tv_content_tender = (TextView)convertView.findViewById(R.id.tv_content_tender);
                viewHolder.tv_businessDesc_tender = (TextView) convertView.findViewById(R.id.tv_businessDesc_tender);
                convertView.setTag(viewHolder);
            } else {

                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Only types "41" and "42" make businessDesc visible and fill it; for other types the
            // view keeps whatever visibility and text the inflated or recycled row had.
            if(messageType.equals("41")){
                viewHolder.tv_businessDesc_tender.setVisibility(View.VISIBLE);
                viewHolder.tv_businessDesc_tender.setText(typeList.get(position).businessDesc);

            }else if(messageType.equals("42")){
                viewHolder.tv_businessDesc_tender.setVisibility(View.VISIBLE);
                viewHolder.tv_businessDesc_tender.setText(typeList.get(position).businessDesc);

            }
            viewHolder.tv_content_tender.setText(typeList.get(position).mailContent);
            viewHolder.tv_time_tender.setText(typeList.get(position).sendTime);

            // Read rows get gray text and the shape_business_true background; unread rows get
            // black text and shape_business_flase.
            if(typeList.get(position).isRead){
                viewHolder.tv_content_tender.setTextColor(getResources().getColor(R.color.text_gray));
                viewHolder.tv_businessDesc_tender.setBackgroundResource(R.drawable.shape_business_true);
            }else{
                viewHolder.tv_content_tender.setTextColor(getResources().getColor(R.color.black_text));
                viewHolder.tv_businessDesc_tender.setBackgroundResource(R.drawable.shape_business_flase);
            }

            // The first row is always drawn in the unread style, whatever its isRead value.
            if(position == 0){
                viewHolder.tv_content_tender.setTextColor(getResources().getColor(R.color.black_text));
                viewHolder.tv_businessDesc_tender.setBackgroundResource(R.drawable.shape_business_flase);

            }

            return convertView;

        }
    }

    /**
     * Holds a row's three text views and is stored as the row view's tag.
     */
    public class ViewHolder {
        TextView tv_time_tender;
        TextView tv_content_tender;
        TextView tv_businessDesc_tender;

    }

    // 对全部消息提交操作（operateCode为1）
    class OrperateAllTask extends AsyncTask<String, Integer, String>{
        @Override
        protected String doInBackground(String... params) {
            String responseInfo = null;
            InputStream in = null;
            ByteArrayOutputStream baos = null;
            HttpEntity entity;
            HttpResponse response;
            try {
                HttpClient client = HttpManager.getNewHttpClient();
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("memberId", LoginMessage.Dmember.getMemberid());
                jsonObject.put("messageType", messageType);
                jsonObject.put("operateCode", "1");
                jsonObject.put("isHaveToken", Contacts.ISHAVETOKEN);

                StringEntity postingString = new StringEntity(jsonObject.toString(),"UTF-8");
                postingString.setContentType("text/json");
                HttpPost post = new HttpPost(Contacts.TENDER_OPERATE_ALL_URL);
                // As in the list request, a client that is not a DefaultHttpClient throws here,
                // and the catch below makes the task return null.
                if(Contacts.cookieStore != null){
                    DefaultHttpClient httpClient = (DefaultHttpClient) client;
                    httpClient.setCookieStore(Contacts.cookieStore);
                }
                post.setEntity(postingString);
                response = client.execute(post);
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    entity = response.getEntity();
                    baos = new ByteArrayOutputStream();
                    // 将数据读取到内存中
                    // 以1kb的单位读取
                    byte[] buf = new byte[1024];
                    in = entity.getContent();

                    for (int len; (len = in.read(buf)) != -1; ) {
                        // 在内存中构件响应对象
                        baos.write(buf, 0, len);
                    }
                    // 将内存中的字节数组按UTF-8转换成字符串
                    responseInfo = new String(baos.toByteArray(),"UTF-8");
                }
            } catch (Exception e) {
                e.printStackTrace();

            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                    if (baos != null) {
                        baos.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return responseInfo;
        }

    }
}
