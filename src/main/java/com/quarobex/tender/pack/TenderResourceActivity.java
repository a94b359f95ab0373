/*
 * Loads a list of tender resource entries from the server, tags each with a first letter taken
 * from the pinyin of its LBMC name, and shows them sorted in a ListView with a letter side bar.
 * onCreate wires the views first and then sends the request. The reply listener fills
 * SourceDateList, builds filledDataList from it, sorts that list, seeds the shared
 * Contacts.fistnodeoot list when it is empty, and only then creates the adapter. Until the adapter
 * exists, side bar touches do nothing. Tapping a row opens NextResourceactivity with that row's
 * entry, and both header buttons close the screen.
 */
package com.quarobex.tender.pack;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quarobex.application.MyApplication;
import com.quarobex.bean.FistNode;
import com.quarobex.bean.TenderResouseBin;
import com.quarobex.config.Contacts;
import com.quarobex.quarobex_easy_packer.R;
import com.quarobex.sortlistview.CharacterParser;
import com.quarobex.sortlistview.ClearEditText;
import com.quarobex.sortlistview.PinyinComparator;
import com.quarobex.sortlistview.SideBar;
import com.quarobex.sortlistview.SortAdapter;
import com.quarobex.utils.WebUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TenderResourceActivity extends Activity implements View.OnClickListener {

    private ListView sortListView;
    private SideBar sideBar;
    private TextView dialog;
    private SortAdapter adapter;
    private ClearEditText mClearEditText;

    /**
     * 汉字转换成拼音的类
     */
    private CharacterParser characterParser;
    /**
     * Raw entries as parsed from the reply; it is appended to and never cleared here, and the
     * request that fills it runs once per onCreate.
     */
    private List<TenderResouseBin> SourceDateList = new ArrayList<TenderResouseBin>();
    /**
     * The sorted, letter-tagged copies the adapter shows; ListView row positions index into this
     * list, and it stays null until a successful reply is parsed.
     */
    private List<TenderResouseBin> filledDataList;

    /**
     * 根据拼音来排列ListView里面的数据类
     */
    private PinyinComparator pinyinComparator;
    private TextView resource_change_text;//完成
    private LinearLayout resource_change_black;//返回
    private WebUtils webUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().setmListActivity(this);
        setContentView(R.layout.activity_main_sortlistciew);
        // Views are looked up before the request is sent, so sortListView is already assigned when
        // the reply listener sets its adapter.
        initViews();
        initData();
    }

    private void initData() {
        requestDataForTenderResource2();

    }


    private void initViews() {
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
        sideBar = (SideBar) findViewById(R.id.sidrbar);
        dialog = (TextView) findViewById(R.id.dialog);
        sideBar.setTextView(dialog);

        resource_change_text = (TextView) findViewById(R.id.resource_change_text);
        resource_change_black = (LinearLayout) findViewById(R.id.resource_change_black);

        resource_change_text.setOnClickListener(this);//完成
        resource_change_black.setOnClickListener(this);//返回
        //设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // The adapter exists only after the list arrives.
                if (adapter == null) {
                    return;
                }
                //该字母首次出现的位置
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    sortListView.setSelection(position);
                }

            }
        });
        sortListView = (ListView) findViewById(R.id.country_lvcountry);

        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent(
                        TenderResourceActivity.this,
                        NextResourceactivity.class);
                Bundle bundle = new Bundle();
                // The position indexes filledDataList, the list the adapter was built on; these
                // bundle keys must match the ones NextResourceactivity reads.
                bundle.putInt("postion", position);
                bundle.putSerializable("tenderResourceAcr",
                        filledDataList.get(position));
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Redraws rows from the adapter's current data when the screen comes back, for example
        // from NextResourceactivity; before the reply arrives there is no adapter to refresh.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    //为ListView填充数据
    private List<TenderResouseBin> filledData(List<TenderResouseBin> date) {

        List<TenderResouseBin> mSortList = new ArrayList<TenderResouseBin>();
        // Builds new beans rather than tagging the inputs: each copy gets LBBM, LBBM_ID and LBMC
        // plus one sort letter from the first character of the name's pinyin.
        for (int i = 0; i < date.size(); i++) {
            TenderResouseBin sortModel = new TenderResouseBin();
            sortModel.setLBBM(date.get(i).getLBBM());
            sortModel.setLBBM_ID(date.get(i).getLBBM_ID());
            sortModel.setLBMC(date.get(i).getLBMC());
            //汉字转换成拼音
            String pinyin = characterParser.getSelling(date.get(i).getLBMC());
            // Example: if getSelling returns "gangcai", sortString is "G"; if it returns text
            // starting with "3", the regex below fails and the row goes under "#".
            String sortString = pinyin.substring(0, 1).toUpperCase();
            //正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                sortModel.setSortLetters(sortString.toUpperCase());
            } else {
                sortModel.setSortLetters("#");
            }
            mSortList.add(sortModel);
        }
        return mSortList;
    }

    /**
     * 根据输入框中的值来过滤数据并更新ListView
     *
     * @param filterStr
     */
    private void filterData(String filterStr) {
        List<TenderResouseBin> filterDateList = new ArrayList<TenderResouseBin>();

        // An empty filter reuses filledDataList itself, so the sort below reorders that list in
        // place rather than a copy.
        if (TextUtils.isEmpty(filterStr)) {
            filterDateList = filledDataList;
        } else {
            filterDateList.clear();
            for (TenderResouseBin sortModel : filledDataList) {
                String name = sortModel.getLBMC();
                // A row matches when its name contains the text anywhere or its pinyin starts with
                // it; both tests are case-sensitive as written.
                if (name.indexOf(filterStr.toString()) != -1 || characterParser.getSelling(name).startsWith(filterStr.toString())) {
                    filterDateList.add(sortModel);
                }
            }
        }

        // 根据a-z进行排序
        Collections.sort(filterDateList, pinyinComparator);
        adapter.updateListView(filterDateList);
    }

    @Override
    public void onClick(View v) {
        // Both header buttons just close the screen; no result is set for the caller.
        switch (v.getId()) {
            case R.id.resource_change_text://完成
                finish();
                break;
            case R.id.resource_change_black://返回

                finish();
                break;
        }
    }

    /**
     * 网络请求
     */
    private void requestDataForTenderResource2() {
        try {
            JSONObject jsonObject = new JSONObject();
            // The request body is a JSON object with the Contacts.MATERIAL key set to an empty
            // string.
            jsonObject.put(Contacts.MATERIAL, "");
            webUtils = new WebUtils(jsonObject.toString(),
                    Contacts.FINDMATERIALLIST_URL, this);

            webUtils.setFinishListener(new WebUtils.DataFinishListener() {

                @Override
                public void dataFinishSuccessfully(String data) {
                    // A reply containing the cookie-expiry marker shows the Contacts dialog
                    // instead of being parsed; a null reply does nothing.
                    if (data != null && data.contains("HttpCookie失效")) {
                        Contacts.showDialog(TenderResourceActivity.this);
                    } else {
                        if (data != null) {
                            try {
                                JSONObject object = new JSONObject(data);

                                if (object.optBoolean("status")) {

                                    JSONArray optJSONArray = object
                                            .optJSONArray("data");
                                    // optString gives an empty string for a missing field instead
                                    // of throwing.
                                    for (int i = 0; i < optJSONArray.length(); i++) {
                                        TenderResouseBin resouseBin = new TenderResouseBin();
                                        resouseBin.setLBBM(optJSONArray
                                                .optJSONObject(i)
                                                .optString("LBBM"));
                                        resouseBin.setLBBM_ID(optJSONArray
                                                .optJSONObject(i).optString(
                                                        "LBBM_ID"));
                                        resouseBin.setLBMC(optJSONArray
                                                .optJSONObject(i).optString(
                                                        "LBMC"));
                                        SourceDateList.add(resouseBin);
                                    }
                                    // filledData copies every entry in SourceDateList, and the
                                    // copy is sorted with pinyinComparator before anything else
                                    // uses it.
                                    filledDataList = filledData(SourceDateList);
                                    //排序
                                    Collections.sort(filledDataList,
                                            pinyinComparator);
                                    // Contacts.fistnodeoot is shared beyond this screen and filled
                                    // only while empty, so nodes built on an earlier visit are
                                    // kept as they are; each new node wraps one sorted entry,
                                    // unchecked, with an empty parent.
                                    if (Contacts.fistnodeoot.size() <= 0) {
                                        for (int i = 0; i < filledDataList.size(); i++) {
                                            FistNode firstPageNode = new FistNode();
                                            firstPageNode.setParent("");
                                            firstPageNode.setIschecked(false);
                                            firstPageNode.setResouseBin(filledDataList.get(i));
                                            Contacts.fistnodeoot
                                                    .add(firstPageNode);
                                        }
                                    }
                                    // The adapter is created only after sorting, so its row order
                                    // matches filledDataList.
                                    adapter = new SortAdapter(
                                            TenderResourceActivity.this,
                                            filledDataList);
                                    sortListView.setAdapter(adapter);
                                } else {
                                    // A false or missing status shows a no-data toast and leaves
                                    // the list empty.
                                    Toast.makeText(TenderResourceActivity.this, "暂无数据",
                                            Toast.LENGTH_SHORT).show();
                                }


                            } catch (JSONException e) {
                                // A reply that is not valid JSON is only logged; the list stays
                                // empty.
                                e.printStackTrace();
                            }
                        }
                    }
                }

            });
            webUtils.execute();
        } catch (JSONException e) {
            // The request body could not be built, so no request is sent.
            e.printStackTrace();
        }
    }

}
