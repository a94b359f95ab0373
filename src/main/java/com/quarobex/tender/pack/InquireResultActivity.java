/*
 * Shows a paged list of notices that match filter selections held in static Contacts maps and a
 * code list passed in the launching intent. initDate builds a JSON query from the login identity,
 * the paging values and these selections, then posts it through WebUtils. The callback turns each
 * returned item into a DetelFragmentForTenBin and adds it to mArrayList. A pull-down resets paging
 * and clears the list, while a pull-up advances pageStart and sets isRefresh so the callback
 * appends instead of building a new adapter. Tapping a row opens DetailsItemForTenderActivity with
 * that row's bean.
 */
package com.quarobex.tender.pack;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.quarobex.bean.AnnonectmentActBin;
import com.quarobex.bean.DetelFragmentForTenBin;
import com.quarobex.bean.LoginMessage;
import com.quarobex.bean.TenderForOrganziationBin;
import com.quarobex.bean.TenderUnitBin;
import com.quarobex.config.Contacts;
import com.quarobex.quarobex_easy_packer.R;
import com.quarobex.utils.WebUtils;
import com.belvatia.forlist.PullToRefreshLayout;
import com.belvatia.forlist.PullableListView;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述：查询结界面
 */

public class InquireResultActivity extends Activity implements android.widget.AdapterView.OnItemClickListener {
    /**
     * Null until the first successful response; rebuilt on the first load and after each
     * pull-down.
     */
    private DetelFragmentAdapter adapter;
    /**
     * The adapter holds this same list, so rows added here appear after notifyDataSetChanged; the
     * row click indexes it directly.
     */
    private ArrayList<DetelFragmentForTenBin> mArrayList;//存放数据的集合
    private PullToRefreshLayout refresh_view_order;
    private Button inquire_back_btn;
    private WebUtils webUtils;
    /**
     * False for the first load and a pull-down, true for a pull-up; the callback uses it to choose
     * between rebuilding the adapter and appending.
     */
    private boolean isRefresh = false;
    /**
     * Sent as "start". It is reset to 0 on pull-down, raised by 1 on pull-up, and lowered by 1
     * when a pull-up page is empty or the status is false.
     */
    private int pageStart = 0;
    /**
     * Sent as "limit" and never changed.
     */
    private int pageLimit = 10;
    private ImageView result_for_data_image;
    private PullableListView lv_detel_fragment;
    /**
     * Material codes from the intent extra "stringArrayList"; may be null, which initDate checks
     * before use.
     */
    private ArrayList<String> stringArrayList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inquire_result_activity_layout);
        // getExtras() must be non-null, so the launching intent has to carry extras.
        stringArrayList = getIntent().getExtras().getStringArrayList("stringArrayList");
        mArrayList = new ArrayList<>();
        initView();
        if (mArrayList != null && mArrayList.size() > 0) {
            mArrayList.clear();
        }
        // The first request runs with pageStart 0 and isRefresh false, so its callback installs
        // the adapter.
        initDate();
    }

    private void initView() {
        refresh_view_order = (PullToRefreshLayout) findViewById(R.id.refresh_view_order);
        lv_detel_fragment = (PullableListView) findViewById(R.id.lv_detel_fragment);
        refresh_view_order.setOnRefreshListener(new MyListener());
        lv_detel_fragment.setOnItemClickListener(this);
        inquire_back_btn = (Button) findViewById(R.id.inquire_back_btn);
        result_for_data_image = (ImageView) findViewById(R.id.result_for_data_image);
        inquire_back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InquireResultActivity.this.finish();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, DetailsItemForTenderActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("DetelFragmentForTenBin", mArrayList.get(position));
        bundle.putString("backtoactivity","back");
        intent.putExtras(bundle);
        startActivity(intent);
    }

    //遍历以选择机构列表信息，将key放入JSONArray返回
    public JSONArray getagencyCodeList() {
        // Collects getKey() of each non-null value in Contacts.isSelectedTenderForOrg; null values
        // are skipped and the order follows the map's iteration order.
        ArrayList<String> agencyCodeList = new ArrayList<>();
        for (Iterator<String> iter = Contacts.isSelectedTenderForOrg.keySet().iterator();
             iter.hasNext(); ) {
            String key = iter.next();
            TenderForOrganziationBin tenderForOrganziationBin = Contacts.isSelectedTenderForOrg.get(key);
            if (tenderForOrganziationBin != null) {
                agencyCodeList.add(tenderForOrganziationBin.getKey());
            }
        }
        JSONArray array = new JSONArray();
        for (int i = 0; i < agencyCodeList.size(); i++) {
            array.put(agencyCodeList.get(i));
        }
        return array;
    }

    //遍历类型信息，将key放入JSONArray返回
    private JSONArray getType() {
        // Same pattern as getagencyCodeList, applied to Contacts.isSelectedAnnonectmentBin.
        ArrayList<String> getTypeList = new ArrayList<String>();
        for (Iterator<String> iter = Contacts.isSelectedAnnonectmentBin.keySet().iterator();
             iter.hasNext(); ) {
            String key = iter.next();
            AnnonectmentActBin annonectmentActBin = Contacts.isSelectedAnnonectmentBin.get(key);
            if (annonectmentActBin != null) {
                getTypeList.add(annonectmentActBin.getKey());
            }
        }
        JSONArray array = new JSONArray();
        for (int i = 0; i < getTypeList.size(); i++) {
            array.put(getTypeList.get(i));
        }
        return array;
    }

    //招标单位内部编码转换为JSONArray
    public JSONArray getUnitStrings() {
        ArrayList<String> internalCodeList = new ArrayList<>();
        for (Iterator<String> iter = Contacts.isSelectedTenderUnit.keySet().iterator();
             iter.hasNext(); ) {
            String key = iter.next();
            TenderUnitBin tenderUnitBin = Contacts.isSelectedTenderUnit.get(key);
            // Values are dereferenced without a null check, so every entry in isSelectedTenderUnit
            // must be non-null here.
            internalCodeList.add(tenderUnitBin.getInternalCode());
        }
        JSONArray array = new JSONArray();
        for (int i = 0; i < internalCodeList.size(); i++) {
            array.put(internalCodeList.get(i));
        }
        return array;
    }

    //跳过第一项，其余物资编码放入JSONArray
    public JSONArray getResourceArr() {
        // Drops index 0, so ["a","b","c"] gives ["b","c"] and a one-item list gives an empty
        // array; stringArrayList must be non-null.
        JSONArray array = new JSONArray();
        for (int i = 0; i < stringArrayList.size(); i++) {
            if (i != 0) {
                array.put(stringArrayList.get(i));
            }
        }
        return array;
    }

    private void initDate() {
        try {
            JSONObject json = new JSONObject();
            // LoginMessage.Dmember must already be set, or this throws and the catch below
            // swallows it, so no request is sent.
            json.put("companyId", LoginMessage.Dmember.getCompanyid());
            json.put("memberId", LoginMessage.Dmember.getMemberid());
            json.put("start", pageStart);
            json.put("limit", pageLimit);
            json.put("effectiveFlag", Contacts.EFFECTIVEFLAG);
            // Each optional filter key is added only when its selection is non-empty, so an empty
            // selection leaves the key out.
            if (stringArrayList != null && stringArrayList.size() > 0) {
                json.put("materials", getResourceArr());
            }//采购物资编码(级联查询)
            if (Contacts.isSelectedTenderUnit != null && Contacts.isSelectedTenderUnit.size() > 0) {
                json.put("companyCodes", getUnitStrings());
            }//公单位编码
            if (Contacts.isSelectedTenderForOrg != null && Contacts.isSelectedTenderForOrg.size() > 0) {
                json.put("agencyCodes", getagencyCodeList());
            }//机构编码
            if (Contacts.isSelectedAnnonectmentBin != null && Contacts.isSelectedAnnonectmentBin.size() > 0) {
                json.put("type", getType());
            }//类型
            JSONObject requestBody = new JSONObject();
            // The query is sent double-encoded as the string value of "jsonStr", giving
            // {"jsonStr":"{...}"}.
            requestBody.put("jsonStr", json.toString());
            webUtils = new WebUtils(requestBody.toString(), Contacts.FINDNOTICELIST_URL);
            webUtils.setFinishListener(new WebUtils.DataFinishListener() {
                @Override
                public void dataFinishSuccessfully(String data) throws Exception {
                    // Session expiry is detected by a substring match on the raw text before
                    // parsing; in that case only the dialog is shown and refreshFinish is not
                    // called.
                    if (data != null && data.contains("HttpCookie失效")) {
                        Contacts.showDialog(InquireResultActivity.this);//会话失效提示框
                    } else {
                        JSONObject json = new JSONObject(data);
                        boolean status = json.optBoolean("status");
                        if (status) {
                            // A true status must come with a "data" array, since optJSONArray
                            // returns null when the key is missing.
                            JSONArray arr = json.optJSONArray("data");
                            if (arr.length() > 0) {
                                result_for_data_image.setVisibility(View.GONE);
                            } else {
                                result_for_data_image.setVisibility(View.VISIBLE);
                            }
                            ArrayList<DetelFragmentForTenBin> slist = new ArrayList<DetelFragmentForTenBin>();
                            slist.clear();
                            for (int i = 0; i < arr.length(); i++) {
                                // The cast assumes every element is a JSON object; optString below
                                // gives "" for any missing field.
                                JSONObject temp = (JSONObject) arr.opt(i);
                                DetelFragmentForTenBin bean = new DetelFragmentForTenBin();
                                bean.setAgencyCompanyName(temp.optString("agencyCompanyName"));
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
                            // First load or pull-down: a new adapter is set on mArrayList, which
                            // onRefresh has already cleared. So is a first page that a pull-up
                            // overtook, as no adapter exists yet to append to.
                            if (!isRefresh || adapter == null) {//判断是否刷新
                                mArrayList.addAll(slist);
                                adapter = new DetelFragmentAdapter(InquireResultActivity.this, mArrayList);
                                lv_detel_fragment.setAdapter(adapter);
                                adapter.notifyDataSetChanged();
                                refresh_view_order.refreshFinish(0);
                            } else {
                                // Pull-up path: an empty page shows the placeholder even though
                                // earlier rows remain.
                                if (slist.size() > 0) {
                                    result_for_data_image.setVisibility(View.GONE);
                                    mArrayList.addAll(slist);
                                    adapter.notifyDataSetChanged();
                                    refresh_view_order.refreshFinish(0);
                                } else {
                                    result_for_data_image.setVisibility(View.VISIBLE);
                                    // Undoes the increment from onLoadMore, e.g. 2 becomes 3 and
                                    // then 2 again, so the next pull-up asks for the same page.
                                    pageStart--;
                                    showText();
                                    refresh_view_order.refreshFinish(0);
                                }
                            }

                        } else {
                            // A false status also lowers pageStart, including after the first load
                            // or a pull-down, where it goes from 0 to -1.
                            result_for_data_image.setVisibility(View.VISIBLE);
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

    //显示吐司提示
    private void showText() {
        // Shown after an empty pull-up page or a false status.
        Toast.makeText(getApplicationContext(), "没有更多数据了", Toast.LENGTH_SHORT).show();
    }

    //界面刷新
    class MyListener implements PullToRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
            // Resetting both values before the request makes the callback rebuild the adapter from
            // the first page.
            isRefresh = false;
            pageStart = 0;
            // The request is asynchronous, so the list stays empty until the callback; the notify
            // below redraws it as empty right away.
            mArrayList.clear();
            initDate();
            // The adapter is still null if no response has succeeded yet.
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }

        @Override
        public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
            // Makes the callback append to the existing adapter instead of replacing it.
            isRefresh = true;
            pageStart++;
            initDate();
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }
}
