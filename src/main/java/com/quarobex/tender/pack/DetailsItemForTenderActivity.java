/*
 * Hosts a notice's summary and details tabs in one container, switching between them by hiding and
 * showing rather than replacing. onCreate reads the list bean and a return tag from the intent
 * extras, wires the back button and the two tab buttons, and opens the summary tab. Each tab
 * switch first pushes the notice's ids into that fragment's static setter, then adds the fragment
 * on first use or shows the existing one.
 */
package com.quarobex.tender.pack;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.quarobex.application.MyApplication;
import com.quarobex.bean.DetelFragmentForTenBin;
import com.quarobex.quarobex_easy_packer.R;

public class DetailsItemForTenderActivity extends FragmentActivity implements View.OnClickListener {
    private RadioButton summary_info;
    private RadioButton details_info;
    private SummaryFragment summaryFragment;
    private DetailsFragment detailsFragment;
    private FragmentTransaction beginTransaction;
    private FragmentManager fragmentManager;
    private LinearLayout details_activity_back_btn;
    private DetelFragmentForTenBin detelFragmentForTenBin;
    private String toActivityTag;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.details_item_activity_layout);
        MyApplication.getInstance().setmListActivity(this);
        // getExtras() is dereferenced directly, so the launching intent must carry the bean under
        // the key DetelFragmentForTenBin.
        detelFragmentForTenBin = (DetelFragmentForTenBin) getIntent().getExtras().get("DetelFragmentForTenBin");
        toActivityTag = getIntent().getExtras().getString("backtoactivity");
        fragmentManager = this.getSupportFragmentManager();
        initView();
        setTabSelection(0);
    }

    /**
     * Every call opens a new transaction, hides whichever fragments already exist, then adds or
     * shows the chosen one and commits. Index 0 selects the summary and 1 the details; the chosen
     * button turns red and the other white, and any other index only hides both.
     */
    private void setTabSelection(int index) {
        beginTransaction = fragmentManager.beginTransaction();
        hideFragments(beginTransaction);
        switch (index) {
            case 0:
                // The summary fragment receives the GongGaoGuid, while the details fragment
                // receives getId together with the whole bean.
                SummaryFragment.getGongGaoId(detelFragmentForTenBin.getGongGaoGuid());
                summary_info.setTextColor(this.getResources().getColor(R.color.red));
                details_info.setTextColor(this.getResources().getColor(R.color.white));
                if (summaryFragment == null) {
                    summaryFragment = new SummaryFragment();
                    beginTransaction.add(R.id.details_activity_item_fm, summaryFragment);
                } else {
                    beginTransaction.show(summaryFragment);
                }
                break;
            case 1:
                // Called on every selection and before the add, so the static fields are already
                // set when the new fragment's onCreateView runs after the commit.
                DetailsFragment.getGongGaoId(detelFragmentForTenBin.getId(),detelFragmentForTenBin);
                summary_info.setTextColor(this.getResources().getColor(R.color.white));
                details_info.setTextColor(this.getResources().getColor(R.color.red));
                if (detailsFragment == null) {
                    detailsFragment = new DetailsFragment();
                    beginTransaction.add(R.id.details_activity_item_fm, detailsFragment);
                } else {
                    beginTransaction.show(detailsFragment);
                }
                break;
        }
        beginTransaction.commit();
    }

    private void hideFragments(FragmentTransaction beginTransaction) {

        if (summaryFragment != null) {
            beginTransaction.hide(summaryFragment);
        }
        if (detailsFragment != null) {
            beginTransaction.hide(detailsFragment);
        }
    }

    private void initView() {
        details_activity_back_btn = (LinearLayout) findViewById(R.id.details_activity_back_btn);
        summary_info = (RadioButton) findViewById(R.id.summary_info);
        details_info = (RadioButton) findViewById(R.id.details_info);
        details_activity_back_btn.setOnClickListener(this);
        summary_info.setOnClickListener(this);
        details_info.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        // Dropping both references means a new activity instance starts with no fragments and adds
        // them again on first selection.
        detailsFragment=null;
        summaryFragment=null;
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The back control simply finishes the activity.
            case R.id.details_activity_back_btn:
                finish();
                break;
            case R.id.summary_info:
                setTabSelection(0);
                break;
            case R.id.details_info:
                setTabSelection(1);
                break;
        }
    }

}
