/*
 * Hosts three child fragments in one container and switches among them with a radio group. Each
 * switch opens a new transaction and hides every child already created. It then shows the chosen
 * child, or creates and adds it on first use, after passing a type code to that class's static
 * getDataS. The three child fields are the shared state: null means not yet added, and onDestroy
 * sets them back to null.
 */
package com.quarobex.tender.pack;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.quarobex.activity.tender.InvationFragmentAfter;
import com.quarobex.activity.tender.InvationTederFragment;
import com.quarobex.activity.tender.InvationTenderActivity;
import com.quarobex.quarobex_easy_packer.R;

/** 招投标项目配置页面*/

public class PublicTenderFragment extends Fragment {


	private View view;
	@Nullable
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState ) {
		 view = inflater.inflate(R.layout.activity_main_tender_1,null);
		 // The child manager is used, so the added fragments live and go with this fragment in
		 // its fragment_add_layout container.
		 supportFragmentManager = getChildFragmentManager();
		 // The first tab is set up here, before the listener is attached, so index 0 is shown
		 // without a click.
		 setTabSelection(0);
		 ((RadioGroup) view.findViewById(R.id.public_tender_tab_group)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			 public void onCheckedChanged(RadioGroup group, int checkedId) {
				 // The index is the checked button's position among the group's children, so the
				 // button order in the layout picks cases 0 to 2.
				 setTabSelection(group.indexOfChild(group.findViewById(checkedId)));
			 }
		 });
		return view;

	}
	
	/** 动态设置Fragment*/
	
	private void 	setTabSelection(int index)
	{
		// A new transaction is opened on every call, because a committed one can't be used again.
		beginTransaction = supportFragmentManager.beginTransaction();
		// Hiding all created children first leaves only the chosen one visible after commit.
		hideFragments(beginTransaction);
		
		switch (index)
		{
			case 0:
				// getDataS is called on every selection, not only when the child is created.
				InvationTenderActivity.getDataS("11");
				if(invationTenderActivity == null)
				{
					invationTenderActivity  = new InvationTenderActivity();
					beginTransaction.add(R.id.fragment_add_layout, invationTenderActivity);
				}
				else
				{
					beginTransaction.show(invationTenderActivity);
				}
				break;
			case 1:
				InvationTederFragment.getDataS("12");
				if(invationTederFragment == null)
				{
					invationTederFragment  = new InvationTederFragment();
					beginTransaction.add(R.id.fragment_add_layout, invationTederFragment);
				}
				else
				{
					beginTransaction.show(invationTederFragment);
				}
				break;
			case 2:
				InvationFragmentAfter.getDataS("13");
				if(invationFragmentAfter == null)
				{
					invationFragmentAfter  = new InvationFragmentAfter();
					beginTransaction.add(R.id.fragment_add_layout, invationFragmentAfter);
				}
				else
				{
					beginTransaction.show(invationFragmentAfter);
				}
				break;
		}
		// commit() queues the hides together with the add or show.
		beginTransaction.commit();
	}

	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// With null references, a later selection treats each child as not yet added.
		invationTederFragment = null;
		invationTenderActivity = null;
		invationFragmentAfter = null;
	}
	
	/** 所有Fragment 动态隐藏*/
	
	private void hideFragments(FragmentTransaction beginTransaction)
	{
		if(invationTenderActivity != null)
		{
			beginTransaction.hide(invationTenderActivity);
		}
		if(invationTederFragment != null)
		{
			beginTransaction.hide(invationTederFragment);
		}
		if(invationFragmentAfter != null)
		{
			beginTransaction.hide(invationFragmentAfter);
		}
	}
	
		
	private FragmentManager supportFragmentManager;
	/**
	 * This holds only the transaction of the current setTabSelection call.
	 */
	private FragmentTransaction beginTransaction;
	private InvationTenderActivity invationTenderActivity;
	private InvationTederFragment invationTederFragment;
	private InvationFragmentAfter invationFragmentAfter;
}
