/*
 * Shows the second level of a material-category cascade for the parent category passed in the
 * intent. onCreate finds the matching FistNode in Contacts.fistnodeoot, then requests the child
 * categories by the parent's LBBM. The callback copies each child with a pinyin sort letter, sorts
 * them, creates the node's children with the parent's checked state if it has none, and installs
 * NextResourceAdapter. The side bar jumps the list to a letter's section. Tapping a row opens
 * ThirdResourceActivity with both level positions and the chosen item. The title text, when it
 * reads "保存", opens AttentionConditionActivity and closes this screen.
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

import com.quarobex.adapter.NextResourceAdapter;
import com.quarobex.application.MyApplication;
import com.quarobex.bean.FistNode;
import com.quarobex.bean.TenderResouseBin;
import com.quarobex.config.Contacts;
import com.quarobex.quarobex_easy_packer.R;
import com.quarobex.sortlistview.CharacterParser;
import com.quarobex.sortlistview.PinyinComparator;
import com.quarobex.sortlistview.SideBar;
import com.quarobex.utils.WebUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：采购资源级联列表二级界面
 */

public class NextResourceactivity extends Activity implements View.OnClickListener {
    private LinearLayout next_resource_change_black;//返回按键
    private TextView next_resource_change_text;//上一级标题
    private TextView next_resource_dialog;//字母选择提示dialog
    private SideBar next_resource_sidrbar;//字母选择提示
    private ListView next_resource_activity_lv;//下级里诶那表
    /**
     * Raw children parsed from the response, before the sort letters are added.
     */
    private ArrayList<TenderResouseBin> SourceDateList = new ArrayList<TenderResouseBin>();//中转源集合
    private WebUtils webUtils;//服务器访问工具类
    /**
     * Sorted copies shown by the adapter and indexed by row clicks; null until the response
     * arrives.
     */
    private List<TenderResouseBin> filledDataList;//文本信息集合
    private NextResourceAdapter adapter;//适配器
    /**
     * Parent category from the extra "tenderResourceAcr"; its LBBM is both the request key and the
     * key for finding fistnode.
     */
    private TenderResouseBin resouseBin;//采购物资父级类
    private CharacterParser characterParser;
    private PinyinComparator pinyinConparator;
    /**
     * The same list that filledData returns, so it is the list held in filledDataList.
     */
    private List<TenderResouseBin> mSortListForData;
    /**
     * Passed on to the adapter and to the third level as "firstPostion".
     */
    private int tenderResouPosttion;//上一级点击事件的位置
    /**
     * Shared node taken from Contacts.fistnodeoot; the callback reads it and fills its children,
     * so it must be found before the response arrives.
     */
    private FistNode fistnode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().setmListActivity(this);
        setContentView(R.layout.next_resource_activity_layout);
        resouseBin = (TenderResouseBin) getIntent().getExtras().get("tenderResourceAcr");
        tenderResouPosttion = getIntent().getExtras().getInt("postion");
        // Runs before the request so fistnode is set when the callback uses it.
        selececheck(resouseBin.getLBBM());
        // initView creates characterParser and pinyinConparator, which the callback needs, so it
        // must run before initData.
        initView();
        initData();
    }

    private void selececheck(String lbbm) {
        // A linear scan where the first match wins; if nothing matches, fistnode stays null.
        for (int i = 0; i < Contacts.fistnodeoot.size(); i++) {
            if (Contacts.fistnodeoot.get(i).getResouseBin().getLBBM().equals(lbbm)) {
                fistnode = Contacts.fistnodeoot.get(i);
                break;
            }
        }
    }

    //请求数据
    private void initData() {
        requestDataForNextResource();
    }

    private void requestDataForNextResource() {
        try {
            //封装参数
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(Contacts.MATERIAL, resouseBin.getLBBM());
            webUtils = new WebUtils(jsonObject.toString(), Contacts.FINDMATERIALLIST_URL, this);
            webUtils.setFinishListener(new WebUtils.DataFinishListener() {
                @Override
                public void dataFinishSuccessfully(String data) {
                    if (data != null) {
                        // Session expiry is detected by a substring match on the raw text before
                        // any parsing.
                        if (data.contains("HttpCookie失效")) {
                            Contacts.showDialog(NextResourceactivity.this);//会话失效提示
                        } else if (data != null) {
                            JSONObject object = null;
                            try {
                                object = new JSONObject(data);
                                boolean status = object.optBoolean("status");/*后台返回状态*/
                                if (status) {
                                    JSONArray optJSONArray = object.optJSONArray("data");
                                    TenderResouseBin nextResourceActBin;
                                    // Each element must be an object; missing fields become "".
                                    for (int i = 0; i < optJSONArray.length(); i++) {
                                        nextResourceActBin = new TenderResouseBin();
                                        nextResourceActBin.setLBBM(optJSONArray.optJSONObject(i).optString("LBBM"));
                                        nextResourceActBin.setLBBM_ID(optJSONArray.optJSONObject(i).optString("LBBM_ID"));
                                        nextResourceActBin.setLBMC(optJSONArray.optJSONObject(i).optString("LBMC"));
                                        SourceDateList.add(nextResourceActBin);
                                    }
                                    filledDataList = filledData(SourceDateList);
                                    // Sorts by the sort letters set in filledData, so rows are
                                    // grouped by the initial of their pinyin.
                                    Collections.sort(filledDataList, pinyinConparator);
                                    // Children are built only when the node has none; existing
                                    // children are left untouched, so their checked states are
                                    // kept.
                                    if(fistnode.getNodechild().size()<=0){
                                        List<FistNode>nodechild=new ArrayList<>();
                                        FistNode firstPageNode;
                                        // Each new child takes the parent's checked flag. The
                                        // checked branch records the parent's LBBM as parent, and
                                        // the unchecked branch records its LBBM_ID.
                                        if(fistnode.isIschecked()){
                                            for(int i=0;i<filledDataList.size();i++){
                                                firstPageNode=new FistNode();
                                                firstPageNode.setParent(fistnode.getResouseBin().getLBBM());
                                                firstPageNode.setIschecked(true);
                                                firstPageNode.setResouseBin(filledDataList.get(i));
                                                nodechild.add(firstPageNode);
                                            }
                                        }else{
                                            for(int i=0;i<filledDataList.size();i++){
                                                firstPageNode=new FistNode();
                                                firstPageNode.setParent(fistnode.getResouseBin().getLBBM_ID());
                                                firstPageNode.setIschecked(false);
                                                firstPageNode.setResouseBin(filledDataList.get(i));
                                                nodechild.add(firstPageNode);
                                            }
                                        }
                                        // Stored on the shared node, so any code that reads
                                        // Contacts.fistnodeoot sees these children.
                                        fistnode.setNodechild(nodechild);
                                    }
                                    adapter = new NextResourceAdapter(NextResourceactivity.this, filledDataList,tenderResouPosttion,fistnode);
                                    next_resource_activity_lv.setAdapter(adapter);
                                } else {
                                    // On a false status no adapter is set, so the list stays empty
                                    // and side-bar touches do nothing.
                                    Toast.makeText(NextResourceactivity.this, "暂无数据", Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
            webUtils.execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        characterParser = CharacterParser.getInstance();
        pinyinConparator = new PinyinComparator();
        next_resource_change_text = (TextView) findViewById(R.id.next_resource_change_text);
        next_resource_dialog = (TextView) findViewById(R.id.next_resource_dialog);
        next_resource_sidrbar = (SideBar) findViewById(R.id.next_resource_sidrbar);
        // The side bar shows the letter being touched in this dialog TextView.
        next_resource_sidrbar.setTextView(next_resource_dialog);
        next_resource_change_black = (LinearLayout) findViewById(R.id.next_resource_change_black);
        next_resource_activity_lv = (ListView) findViewById(R.id.next_resource_activity_lv);
        next_resource_change_black.setOnClickListener(this);
        next_resource_change_text.setOnClickListener(this);
        next_resource_sidrbar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // The adapter exists only after the list arrives.
                if (adapter == null) {
                    return;
                }
                // s must be non-empty; -1 means no row has that letter.
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    next_resource_activity_lv.setSelection(position);
                }
            }
        });
        next_resource_activity_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(NextResourceactivity.this, ThirdResourceActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("secondPostion", position);//第二级里诶表被点击的位置
                bundle.putInt("firstPostion", tenderResouPosttion);//第一次被点击的位置
                // position indexes filledDataList, which is in the same order the adapter was
                // given.
                bundle.putSerializable("nextResourceForThird", filledDataList.get(position));//下级级列表中对象
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    /**
     * 为ListView填充数据
     */
    private List<TenderResouseBin> filledData(List<TenderResouseBin> date) {
        // A fresh list is created on each call and kept in mSortListForData as well as returned.
        mSortListForData = new ArrayList<>();
        for (int i = 0; i < date.size(); i++) {
            TenderResouseBin nextResourceActBin = new TenderResouseBin();
            nextResourceActBin.setLBBM(date.get(i).getLBBM());
            nextResourceActBin.setLBBM_ID(date.get(i).getLBBM_ID());
            nextResourceActBin.setLBMC(date.get(i).getLBMC());
            //汉字转换成拼音
            String pinyin = characterParser.getSelling(date.get(i).getLBMC());
            String sortString = pinyin.substring(0, 1).toUpperCase();

            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                nextResourceActBin.setSortLetters(sortString.toUpperCase());
            } else {
                nextResourceActBin.setSortLetters("#");
            }
            mSortListForData.add(nextResourceActBin);
        }
        return mSortListForData;

    }

    /**
     * 根据传入的值来过滤数据并更新ListView
     */
    private void filterData(String filterStr) {
        // A name matches if it contains filterStr or its pinyin starts with it; for example "gang"
        // matches "钢材" through the pinyin prefix.
        List<TenderResouseBin> filterDateList = new ArrayList<TenderResouseBin>();

        // An empty filter reuses filledDataList itself, so the sort below reorders that shared
        // list.
        if (TextUtils.isEmpty(filterStr)) {
            filterDateList = filledDataList;
        } else {
            filterDateList.clear();
            for (TenderResouseBin sortModel : filledDataList) {
                String name = sortModel.getLBMC();
                if (name.indexOf(filterStr.toString()) != -1 || characterParser.getSelling(name).startsWith(filterStr.toString())) {
                    filterDateList.add(sortModel);
                }
            }
        }

        // 根据a-z进行排序
        if (filterDateList.size() == 0) {
            Toast.makeText(this, "没有您所查询的结果", Toast.LENGTH_SHORT).show();
            Collections.sort(filterDateList, pinyinConparator);
            // The adapter must already exist, so this filter can only run after the response has
            // been handled.
            adapter.updateListView(filledDataList);
        } else {
            Collections.sort(filterDateList, pinyinConparator);
            adapter.updateListView(filterDateList);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next_resource_change_black:
                finish();
                break;
            case R.id.next_resource_change_text:
                // The title click does something only while the text reads "保存"; this opens
                // AttentionConditionActivity and finishes this screen.
                if ("保存".equals(next_resource_change_text.getText())) {
                    Intent intent = new Intent(this, AttentionConditionActivity.class);
                    startActivity(intent);
                    this.finish();
                }
                break;
        }
    }
}
