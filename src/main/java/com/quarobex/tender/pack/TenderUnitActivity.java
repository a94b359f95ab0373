/*
 * Loads tender-unit companies from the server and shows them in a ListView sorted by the pinyin of
 * their names, with a letter side bar and a search box. The request shows an overlay first. On a
 * good reply a worker thread parses the array into SourceDateList, builds and sorts
 * filledDataList, and posts message 1; mUIHandler then creates the adapter on the main thread and
 * closes the overlay. Failed requests, expired cookies, empty replies and parse errors also close
 * the overlay. Typing switches the header button from closing the screen to running a search, and
 * clearing the box restores the full list.
 */
package com.quarobex.tender.pack;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quarobex.adapter.TenderUnitSortAdapter;
import com.quarobex.application.MyApplication;
import com.quarobex.bean.TenderUnitBin;
import com.quarobex.config.Contacts;
import com.quarobex.quarobex_easy_packer.R;
import com.quarobex.sortlistview.CharacterParser;
import com.quarobex.sortlistview.ClearEditText;
import com.quarobex.sortlistview.PinyingComparatorForTenderUnit;
import com.quarobex.sortlistview.SideBar;
import com.quarobex.utils.WebUtils;
import com.quarobex.view.OverlayProgressFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TenderUnitActivity extends Activity implements View.OnClickListener {


    /**
     * 招标单位列表
     */
    private ListView tender_unit_activity_lv;
    /**
     * 右侧拼音列表
     */
    private SideBar unit_sidrbar;
    /**
     * 中间大写字母
     */
    private TextView unit_dialog;
    /**
     * 标签输入框，输入时进行过滤
     */
    private ClearEditText unit_tender_filter_edit;

    /**
     * 汉字转换成拼音的类
     */
    private CharacterParser characterParser;
    /**
     * Raw companies appended by the worker thread; created once in onCreate and never cleared.
     */
    private List<TenderUnitBin> SourceDateList;

    /**
     * 根据拼音来排列ListView里面的数据类
     */
    private PinyingComparatorForTenderUnit pinyinComparator;
    /**
     * Made visible while filterData runs and hidden again at its end.
     */
    private ImageView pb_loading_tenderUnit;
    /**
     * 完成/搜索
     */
    private TextView unit_tender_change_text;
    /**
     * 返回
     */
    private LinearLayout unit_name_black;
    private TenderUnitSortAdapter adapter;
    /**
     * Written by the worker thread and read on the main thread only after message 1; filtering and
     * row positions both work from it.
     */
    private List<TenderUnitBin> filledDataList;
    private WebUtils webUtils;
    private OverlayProgressFragment overlayProgressFragment;
    /**
     * Replaced on each filledData call; the same list is returned and becomes filledDataList.
     */
    private List<TenderUnitBin> mSortListForData;
    /**
     * Shown when a search finds no rows; hidden when a search finds some or the box is cleared.
     */
    private ImageView if_search_result_null_image;

    /**
     * Created with the activity on the main thread, so handleMessage runs there. Message 1 means
     * the worker has finished building and sorting filledDataList. The adapter is set only here,
     * and the overlay dismissed.
     */
    public Handler mUIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Because this runs after the worker's sort, the adapter is built on the full
                // ordered list; the side bar and filterData do nothing before this point because
                // they check for a null adapter.
                case 1:
                    adapter = new TenderUnitSortAdapter(TenderUnitActivity.this, filledDataList);
                    tender_unit_activity_lv.setAdapter(adapter);
                    overlayProgressFragment.dismiss();
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().setmListActivity(this);
        setContentView(R.layout.tender_unit_activity);
        // Created before the request starts, so the worker thread has a list to append to.
        SourceDateList = new ArrayList<TenderUnitBin>();
        initViews();
        iniData();
    }

    private void iniData() {
        requestDataForTenderUnitAct();
    }

    private void requestDataForTenderUnitAct() {
        // The overlay is shown before the request. Message 1 dismisses it, and so does a failed
        // request or a reply that brings no list.
        overlayProgressFragment = new OverlayProgressFragment(this);
        overlayProgressFragment.show();
        try {
            JSONObject jsonObject = new JSONObject();
            // The request body is a JSON object with the Contacts.COMPANYNAMEFORTENDER key set to
            // an empty string.
            jsonObject.put(Contacts.COMPANYNAMEFORTENDER, "");
            webUtils = new WebUtils(jsonObject.toString(), Contacts.TENDERUNIT_URL, this) {
                @Override
                public void onPostExecute(String result) {
                    super.onPostExecute(result);
                    // A failed request calls no listener; its overlay closes here.
                    if (result == null) {
                        overlayProgressFragment.dismiss();
                    }
                }
            };

            webUtils.setFinishListener(new WebUtils.DataFinishListener() {

                @Override
                public void dataFinishSuccessfully(String data) {
                    // On cookie expiry the overlay is closed first and then the dialog is shown;
                    // the reply is not parsed.
                    if (data != null && data.contains("HttpCookie失效")) {
                        overlayProgressFragment.dismiss();
                        Contacts.showDialog(TenderUnitActivity.this);
                    } else {
                        if (data != null) {
                            try {
                                final JSONObject object = new JSONObject(data);

                                // object is final so the worker thread can capture it. A false
                                // status or a missing list only shows the toast, on the calling
                                // thread.
                                if (object.optBoolean("status") && object.optJSONArray("data") != null) {
                                    //后台线程解析data数据并加载到SourceDateList
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            JSONArray optJSONArray = object
                                                    .optJSONArray("data");
                                            // optString gives an empty string for a missing field
                                            // instead of throwing.
                                            for (int i = 0; i < optJSONArray.length(); i++) {
                                                TenderUnitBin tenderUnitBin = new TenderUnitBin();
                                                tenderUnitBin.setCompanyName(optJSONArray
                                                        .optJSONObject(i).optString("companyName"));
                                                tenderUnitBin.setInternalCode(optJSONArray
                                                        .optJSONObject(i).optString("internalCode"));
                                                SourceDateList.add(tenderUnitBin);
                                            }
                                            filledDataList = filledData(SourceDateList);
                                            Collections.sort(filledDataList,
                                                    pinyinComparator);
                                            // Sent only after filledDataList is assigned and
                                            // sorted, so message 1 never sees a half-built list.
                                            mUIHandler.sendEmptyMessage(1);
                                        }
                                    }).start();

                                } else {
                                    overlayProgressFragment.dismiss();
                                    Toast.makeText(TenderUnitActivity.this, "暂无数据", Toast.LENGTH_SHORT).show();
                                }


                            } catch (JSONException e) {
                                e.printStackTrace();
                                // An unparseable reply closes the overlay and leaves the list
                                // empty, with no toast.
                                overlayProgressFragment.dismiss();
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

    private void initViews() {
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyingComparatorForTenderUnit();
        unit_sidrbar = (SideBar) findViewById(R.id.unit_sidrbar);
        unit_dialog = (TextView) findViewById(R.id.unit_dialog);
        unit_sidrbar.setTextView(unit_dialog);
        pb_loading_tenderUnit = (ImageView) this.findViewById(R.id.pb_loading_tenderUnit);
        unit_tender_change_text = (TextView) findViewById(R.id.unit_tender_change_text);
        unit_name_black = (LinearLayout) findViewById(R.id.unit_name_black);
        if_search_result_null_image = (ImageView) findViewById(R.id.if_search_result_null_image);

        unit_tender_change_text.setOnClickListener(this);//完成
        unit_name_black.setOnClickListener(this);//返回
        //设置右侧触摸监听
        unit_sidrbar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // The adapter exists only after the list arrives.
                if (adapter == null) {
                    return;
                }
                //该字母首次出现的位置
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    tender_unit_activity_lv.setSelection(position);
                }
            }
        });
        tender_unit_activity_lv = (ListView) findViewById(R.id.tender_unit_activity_lv);
        tender_unit_activity_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

        //搜索框
        unit_tender_filter_edit = (ClearEditText) findViewById(R.id.unit_tender_filter_edit);
        unit_tender_filter_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The header label acts as a mode: "完成" while the box is empty and "搜索" once it
                // holds text; onClick reads this label to choose its action.
                if (s.toString().equals("")) {
                    unit_tender_change_text.setText("完成");
                } else {
                    unit_tender_change_text.setText("搜索");
                }
                Log.i("", "");

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only clearing the box filters right away, restoring the full list; non-empty
                // text waits for the search button.
                if ("".equals(s.toString())) {
                    if_search_result_null_image.setVisibility(View.GONE);
                    filterData(s.toString());
                }

            }
        });
    }

    /**
     * 为ListView填充数据
     */
    private List<TenderUnitBin> filledData(List<TenderUnitBin> date) {

        // Builds fresh beans carrying companyName and internalCode plus a sort letter, the same
        // letter rule the side bar jumps by.
        mSortListForData = new ArrayList<TenderUnitBin>();
        for (int i = 0; i < date.size(); i++) {
            TenderUnitBin sortModel = new TenderUnitBin();
            sortModel.setCompanyName(date.get(i).getCompanyName());
            sortModel.setInternalCode(date.get(i).getInternalCode());
            //汉字转换成拼音
            String pinyin = characterParser.getSelling(date.get(i).getCompanyName());
            // Example: if getSelling returns "jianshe", sortString is "J"; a first character
            // outside A to Z after upper-casing puts the row under "#".
            String sortString = pinyin.substring(0, 1).toUpperCase();

            if (sortString.matches("[A-Z]")) {
                sortModel.setSortLetters(sortString.toUpperCase());
            } else {
                sortModel.setSortLetters("#");
            }
            mSortListForData.add(sortModel);
        }
        return mSortListForData;
    }

    /**
     * 根据输入框中的值来过滤数据并更新ListView
     */
    private void filterData(String filterStr) {
        // Nothing to filter before the list has arrived.
        if (adapter == null) {
            return;
        }
        pb_loading_tenderUnit.setVisibility(View.VISIBLE);

        List<TenderUnitBin> filterDateList = new ArrayList<TenderUnitBin>();

        if (TextUtils.isEmpty(filterStr)) {
            // An empty filter reuses filledDataList itself, so the full list is shown and the sort
            // reorders it in place.
            filterDateList = filledDataList;
        } else {
            filterDateList.clear();
            for (TenderUnitBin sortModel : filledDataList) {
                String name = sortModel.getCompanyName();

                // A company matches when its name contains the text or its pinyin begins with it;
                // input from onClick is trimmed, but both tests are case-sensitive.
                if (name.indexOf(filterStr.toString()) != -1 || characterParser.getSelling(name).startsWith(filterStr.toString())) {
                    filterDateList.add(sortModel);
                }
            }
        }
        // An empty result is still passed to the adapter, so the list clears, and the no-result
        // image and a toast are shown; otherwise both branches sort, update and hide the spinner
        // the same way.
        if (filterDateList.size() == 0) {
            if_search_result_null_image.setVisibility(View.VISIBLE);
            Toast.makeText(TenderUnitActivity.this, "没有您所查询的结果", Toast.LENGTH_SHORT).show();
            // 根据a-z进行排序
            Collections.sort(filterDateList, pinyinComparator);
            adapter.updateListViewForUnit(filterDateList);
            adapter.notifyDataSetChanged();//显示

            pb_loading_tenderUnit.setVisibility(View.GONE);
        } else {
            if_search_result_null_image.setVisibility(View.GONE);
            // 根据a-z进行排序
            Collections.sort(filterDateList, pinyinComparator);
            adapter.updateListViewForUnit(filterDateList);
            adapter.notifyDataSetChanged();//显示

            pb_loading_tenderUnit.setVisibility(View.GONE);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.unit_tender_change_text: //完成/搜索
                // The label set by the text watcher picks the action: "完成" closes the screen, and
                // any other label runs a search on the trimmed input.
                if ("完成".equals(unit_tender_change_text.getText())) {
                    finish();
                } else {
                    String filterStrInput = unit_tender_filter_edit.getText().toString().trim();

                    filterData(filterStrInput);
                }
                break;
            // Back closes the screen whatever the search state.
            case R.id.unit_name_black://返回
                finish();
                break;
        }
    }
}
