/*
 * Shows a paged, pull-to-refresh list of notices whose kind Contacts.FRAGMENTTAG picks, and opens
 * a detail activity when a row is tapped. The caller sets tenderFragmentType before the view is
 * created. onCreateView and every pull then call requestAllDemand when that value is "所有业务", and
 * initDate otherwise. Each request posts start and limit and parses the response's data array into
 * DetelFragmentForTenBin rows. mArrayList, pageStart and isRefresh are shared by the requests,
 * MyListener and mUIHandler: a pull resets to page 0 and builds a new adapter, while a load-more
 * appends the next page.
 */
package com.quarobex.tender.pack;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.belvatia.forlist.PullToRefreshLayout;
import com.belvatia.forlist.PullableListView;
import com.quarobex.bean.DetelFragmentForTenBin;
import com.quarobex.bean.LoginMessage;
import com.quarobex.config.Contacts;
import com.quarobex.quarobex_easy_packer.R;
import com.quarobex.utils.WebUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p/>
 * 招标 资质预审信息
 */

public class DetelFragmentForTen extends Fragment implements AdapterView.OnItemClickListener{
    /**
     * Inflated layout; initView looks its widgets up here, so it must be set before initView runs.
     */
    private View view;
    private PullableListView lv_detel_fragment;
    private PullToRefreshLayout refresh_view_order;
    /**
     * True only while a load-more is pending, so the response appends to mArrayList and reuses the
     * adapter. False for the first load and for a pull, whose response builds a fresh adapter.
     */
    private boolean isRefresh = false;
    private DetelFragmentAdapter adapter;
    /**
     * Page index sent as start. It goes 0, 1, 2 with one step per load-more; if page 2 comes back
     * empty it returns to 1, so the next load-more asks for page 2 again.
     */
    private int pageStart = 0;
    /**
     * Rows per page, sent as limit with every list request.
     */
    private int pageLimit = 10;
    private Bundle mBundle;
    private String tenderFragmentType;
    /**
     * Each request kind has its own WebUtils field, and each call replaces the previous instance.
     */
    private WebUtils webUtils;
    private WebUtils webUtilsAll;
    private WebUtils webUtilsReadStatu;
    /**
     * Backing list for the adapter. Every adapter is built over this same object, so clear or
     * addAll followed by notifyDataSetChanged changes the rows shown.
     */
    private ArrayList<DetelFragmentForTenBin> mArrayList = new ArrayList<>();
    /**
     * The last page parsed in requestAllDemand, set by mUIHandler from its message and read there
     * to decide whether the load-more brought rows. It always holds the latest page only.
     */
    ArrayList<DetelFragmentForTenBin> slist;
    /**
     * Hidden at the start of each list request and shown again only when a non-append response
     * leaves mArrayList empty.
     */
    private ImageView chenckbusiness;

    /**
     * 业务类型
     * @return
     */
    public String getTenderFragmentType() {
        return tenderFragmentType;
    }

    /**
     * 设置业务类型
     */
    public void setTenderFragmentType(String tenderFragmentType) {
        // Must be called before onCreateView, which uses the value to choose the endpoint.
        // initDate also sends it as id.
        this.tenderFragmentType = tenderFragmentType;
    }

    //主线程Handler
    public Handler mUIHandler = new Handler(){
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    try {
                        // The page the worker parsed joins the adapter's list here, on the main
                        // thread.
                        slist = (ArrayList<DetelFragmentForTenBin>) msg.obj;
                        // First load or pull: append, decide on the empty image, then attach a new
                        // adapter over mArrayList.
                        if (!isRefresh) {
                            mArrayList.addAll(slist);
                            if(mArrayList.size() == 0){
                                chenckbusiness.setVisibility(View.VISIBLE);
                            }else {
                                chenckbusiness.setVisibility(View.GONE);
                            }
                            adapter = new DetelFragmentAdapter(getActivity(), mArrayList);
                            lv_detel_fragment.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                            refresh_view_order.refreshFinish(0);
                        } else {
                            // Load-more: a non-empty page is appended to the existing adapter. An
                            // empty page undoes the pageStart++ from onLoadMore and shows the
                            // no-more-data toast.
                            if (slist.size() > 0) {
                                mArrayList.addAll(slist);
                                adapter.notifyDataSetChanged();
                                refresh_view_order.refreshFinish(0);
                            } else {
                                pageStart--;
                                showText();
                                refresh_view_order.refreshFinish(0);
                            }
                        }
                    } catch (Exception e) {
                        // Any exception here leaves the list unchanged and skips refreshFinish.
                        e.printStackTrace();
                    }
                    break;
            }
        };
    };

    @SuppressLint("InflateParams")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mBundle = getArguments();
        //业务类型
        tenderFragmentType = getTenderFragmentType();
        view  = inflater.inflate(R.layout.detel_fragment_layout,null);
        //无业务显示图片
        chenckbusiness = (ImageView) view.findViewById(R.id.chenckbusiness1);
        // Must run after chenckbusiness is found and before either request method, because both
        // hide that image and touch the list widgets.
        initView();
        // The fragment object and its list can outlive its view, so stale rows and the page reached
        // are dropped before the first page is requested again.
        if(mArrayList != null && mArrayList.size() > 0 )
            mArrayList.clear();
        pageStart = 0;
        isRefresh = false;
        // The literal must match exactly; any other value, including null, goes to initDate.
        if("所有业务".equals(tenderFragmentType)){
            requestAllDemand();
        }else{
            initDate();
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     *初始化小部件
     */
    private void initView() {
        refresh_view_order = (PullToRefreshLayout) view.findViewById(R.id.refresh_view_order1);
        lv_detel_fragment = (PullableListView) view.findViewById(R.id.lv_detel_fragment1);
        // Pull-down and pull-up gestures both drive MyListener.
        refresh_view_order.setOnRefreshListener(new DetelFragmentForTen.MyListener());
        lv_detel_fragment.setOnItemClickListener(this);
    }

    /**
     * 所有业务界面网络请求
     */
    private void requestAllDemand() {
        chenckbusiness.setVisibility(View.GONE);
        try {
            JSONObject json = new JSONObject();
            // If LoginMessage.Dmember is null, the exception is caught below and no request is
            // sent.
            json.put("companyId", LoginMessage.Dmember.getCompanyid());
            json.put("memberId", LoginMessage.Dmember.getMemberid());
            json.put("start", pageStart);
            json.put("limit", pageLimit);
            json.put("effectiveFlag", Contacts.EFFECTIVEFLAG);
            // FRAGMENTTAG 0 selects TENDER_NOTICE; any other value selects
            // PREQUALIFICATION_NOTICE.
            if(Contacts.FRAGMENTTAG == 0){
                JSONArray array = new JSONArray();
                    // The loop runs once, so the type array always holds exactly one entry.
                    for(int i =0;i<1;i++){
                        array.put(Contacts.TENDER_NOTICE);
                    }
                json.put("type",array);
            }else{
                JSONArray array = new JSONArray();
                for(int i =0;i<1;i++){
                    array.put(Contacts.PREQUALIFICATION_NOTICE);
                }
                json.put("type",array);
            }
            // The server gets the parameters as a JSON string nested under jsonStr, not as a
            // nested object.
            JSONObject requestBody = new JSONObject();
            requestBody.put("jsonStr", json.toString());
            webUtilsAll = new WebUtils(requestBody.toString(), Contacts.FINDNOTICELIST_URL);
            webUtilsAll .setFinishListener(new WebUtils.DataFinishListener() {
                @Override
                public void dataFinishSuccessfully(String data) throws Exception {
                    // A response containing the expired-cookie marker opens Contacts.showDialog
                    // and is not parsed.
                    if (data != null && data.contains("HttpCookie失效")) {
                        Contacts.showDialog(getActivity());
                    } else {
                        final JSONObject object = new JSONObject(data);
                        boolean status = object.optBoolean("status");
                        if (status) {
                            // Parsing runs off the callback thread. The list and the views are
                            // touched only after message 1 reaches mUIHandler, which appends the
                            // page and updates the refresh state on the main thread.
                            new Thread(new Runnable() {
                                public void run() {
                                    try {
                                        // Parsing waits 500 ms, so the list changes at least half
                                        // a second after the response arrives.
                                        Thread.sleep(500);
                                        JSONArray arr = object.optJSONArray("data");
                                        // A local list separate from the slist field; mUIHandler
                                        // copies the reference into the field on arrival.
                                        final ArrayList<DetelFragmentForTenBin> slist = new ArrayList<>();
                                        slist.clear();
                                        for (int i = 0; i < arr.length(); i++) {
                                            // A non-object entry throws ClassCastException here,
                                            // the catch drops the whole page, and no message is
                                            // sent.
                                            JSONObject temp = (JSONObject) arr.opt(i);
                                            DetelFragmentForTenBin bean = new DetelFragmentForTenBin();
                                            bean.setAgencyCompanyName(temp
                                                    .optString("agencyCompanyName"));
                                            bean.setCollectionId(temp.optString("collectionId"));
                                            bean.setGongGaoGuid(temp.optString("gongGaoGuid"));
                                            bean.setId(temp.optString("id"));
                                            bean.setMaterialName(temp.optString("materialName"));
                                            bean.setReadStatus(temp.optString("readStatus"));
                                            bean.setReleaseTime(temp.optString("releaseTime"));
                                            bean.setTitle(temp.optString("title"));
                                            bean.setType(temp.optString("type"));
                                            bean.setTypename(temp.optString("typename"));
                                            // optString yields an empty string for a missing key,
                                            // so a row without readId counts as unread in
                                            // onItemClick.
                                            bean.setReadId(temp.optString("readId"));
                                            slist.add(bean);
                                        }

                                        mUIHandler.obtainMessage(1, slist).sendToTarget();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                };
                            }).start();
                        } else {
                            // A false status is treated like an empty load-more: the page step
                            // back, toast and end of the refresh animation.
                            pageStart--;
                            showText();
                            refresh_view_order.refreshFinish(0);
                        }
                    }
                }
            });
            webUtilsAll.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only rows whose readId is the empty string send a read-status request; a row already
        // marked "1" skips it.
        if("".equals(mArrayList.get(position).getReadId())){
            resquestDataForReadStatu(mArrayList.get(position));
        }
        // The detail activity opens at once and does not wait for the read-status response.
        Intent intent = new Intent(getActivity(), DetailsItemForTenderActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("DetelFragmentForTenBin",mArrayList.get(position));
        bundle.putString("backtoactivity", "");
        intent.putExtras(bundle);
        startActivity(intent);

    }

    //修改阅读状态
    private void resquestDataForReadStatu(final DetelFragmentForTenBin detelFragmentForTenBin) {
        try {
            JSONObject json = new JSONObject();
            json.put("companyid", LoginMessage.Dmember.getCompanyid());
            json.put("memberid", LoginMessage.Dmember.getMemberid());
            json.put("membername", LoginMessage.Dmember.getMembername());
            json.put("realname", LoginMessage.Dmember.getRealname());
            json.put("gonggaoguid", detelFragmentForTenBin.getGongGaoGuid());
            JSONObject requestBody = new JSONObject();
            requestBody.put("jsonStr", json.toString());
            webUtilsReadStatu = new WebUtils(requestBody.toString(), Contacts.SAVEREADSTATUS_URL);
            webUtilsReadStatu .setFinishListener(new WebUtils.DataFinishListener() {
                @Override
                public void dataFinishSuccessfully(String data) throws Exception {
                    if (data != null && data.contains("HttpCookie失效")) {
                        Contacts.showDialog(getActivity());
                    } else {
                        JSONObject object = new JSONObject(data);
                        boolean status = object.optBoolean("status");
                        if (status) {
                            detelFragmentForTenBin.setReadId("1");
                            // The bean is shared with the adapter's list, so notifying is enough
                            // to redraw the row.
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            });
            webUtilsReadStatu.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 除所有业务之外的，其它业务界面网络请求
     */
    private void initDate() {
        // Same paging contract as requestAllDemand. Here, though, parsing and view updates run
        // inside the callback with no handler hop, and the body is sent without the jsonStr
        // wrapper or member ids.
        chenckbusiness.setVisibility(View.GONE);
        try {
            JSONObject json = new JSONObject();
            json.put("start", pageStart);
            json.put("limit", pageLimit);
            // type is a single value here, not a one-entry array.
            if(Contacts.FRAGMENTTAG == 0){
                json.put("type", Contacts.TENDER_NOTICE);
            }else{
                json.put("type", Contacts.PREQUALIFICATION_NOTICE);
            }
            // The chosen business type goes to the server as id.
            json.put("id", tenderFragmentType);
            webUtils = new WebUtils(json.toString(), Contacts.FINDNOTICELISTBYTITLE_URL);
            webUtils .setFinishListener(new WebUtils.DataFinishListener() {
                @Override
                public void dataFinishSuccessfully(String data) throws Exception {
                    // Expired cookie: dialog only, with no parsing and no refreshFinish call.
                    if (data != null && data.contains("HttpCookie失效")) {
                        Contacts.showDialog(getActivity());
                    } else {
                        JSONObject object = new JSONObject(data);
                        boolean status = object.optBoolean("status");
                        if (status) {
                            JSONArray arr = object.optJSONArray("data");
                            ArrayList<DetelFragmentForTenBin> slist = new ArrayList<>();
                            slist.clear();
                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject temp = (JSONObject) arr.opt(i);
                                DetelFragmentForTenBin bean = new DetelFragmentForTenBin();
                                bean.setAgencyCompanyName(temp
                                        .optString("agencyCompanyName"));
                                bean.setCollectionId(temp.optString("collectionId"));
                                bean.setGongGaoGuid(temp.optString("gongGaoGuid"));
                                bean.setId(temp.optString("id"));
                                bean.setMaterialName(temp.optString("materialName"));
                                bean.setReadStatus(temp.optString("readStatus"));
                                bean.setReleaseTime(temp.optString("releaseTime"));
                                bean.setTitle(temp.optString("title"));
                                bean.setType(temp.optString("type"));
                                bean.setTypename(temp.optString("typename"));
                                bean.setReadId(temp.optString("readId"));
                                slist.add(bean);
                            }

                            // Same first-load and load-more handling as case 1 of mUIHandler,
                            // except that the adapter is built before the empty-image check.
                            if (!isRefresh) {
                                mArrayList.addAll(slist);
                                adapter = new DetelFragmentAdapter(getActivity(), mArrayList);
                                if(mArrayList.size() > 0){
                                    chenckbusiness.setVisibility(View.GONE);
                                }else {
                                    chenckbusiness.setVisibility(View.VISIBLE);
                                }
                                lv_detel_fragment.setAdapter(adapter);
                                adapter.notifyDataSetChanged();
                                refresh_view_order.refreshFinish(0);
                            } else {
                                // An empty load-more page undoes the increment so the same page
                                // can be asked for again.
                                if (slist.size() > 0) {
                                    mArrayList.addAll(slist);
                                    adapter.notifyDataSetChanged();
                                    refresh_view_order.refreshFinish(0);
                                } else {
                                    pageStart--;
                                    showText();
                                    refresh_view_order.refreshFinish(0);
                                }
                            }
                        } else {
                            // A false status steps pageStart back whether or not this was a
                            // load-more.
                            pageStart--;
                            showText();
                            refresh_view_order.refreshFinish(0);
                        }
                    }
                }
            });
            webUtils.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 提示文字
     */
    private void showText() {
        // Shown when a load-more page is empty or a response has a false status.
        Toast.makeText(getContext().getApplicationContext(), "没有更多数据了", Toast.LENGTH_SHORT).show();
    }


    /**
     * 刷新、加载
     */
    class MyListener implements PullToRefreshLayout.OnRefreshListener{
        @Override
        public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
            isRefresh = false;
            // A pull always restarts at page 0 and replaces the list.
            pageStart = 0;
            // Clearing first means the fresh page is not appended after stale rows; the notify
            // below empties the view while the request is in flight.
            mArrayList.clear();
            if("所有业务".equals(tenderFragmentType)){
                requestAllDemand();
            }else{
                initDate();
            }
            if(adapter != null)
                adapter.notifyDataSetChanged();
        }

        @Override
        public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
            isRefresh = true;
            // Moves to the next page; the response handlers undo this step when nothing comes
            // back.
            pageStart++;
            if("所有业务".equals(tenderFragmentType)){
                requestAllDemand();
            }else{
                initDate();
            }
            // The request is asynchronous, so this notify only redraws the current rows; new ones
            // arrive later through the response handlers.
            if(adapter != null)
                adapter.notifyDataSetChanged();
        }
    }
}
