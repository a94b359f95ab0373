/*
 * Walks the three-level material tree behind the tender attention conditions: a click on a row
 * opens the next level for it, each checkbox writes into the shared Contacts.fistnodeoot tree, and
 * saving on the third level hands that tree to the condition screen. The first test follows one
 * branch and checks how checks pass down and how 清空 empties the tree. The second resets the server
 * after login so each level's load fails, applies letterX to each sidebar while its list is still
 * empty, and checks that the second level stays without an adapter.
 */
package com.quarobex.tender.pack;

import static com.quarobex.activity.tender.MainTenderActivityTest.started;
import static com.quarobex.tender.pack.AttentionConditionActivityTest.column;
import static com.quarobex.tender.pack.AttentionConditionActivityTest.letterX;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;

import com.quarobex.PortalTest;
import com.quarobex.activity.home.MainActivityTest;
import com.quarobex.activity.tender.MainTenderActivityTest;
import com.quarobex.bean.FistNode;
import com.quarobex.bean.TenderResouseBin;
import com.quarobex.config.Contacts;
import com.quarobex.quarobex_easy_packer.R;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TenderResourceActivityTest extends PortalTest {

	@Before
	public void fresh() {
		server.reset();
		MainActivityTest.start();
		MainTenderActivityTest.tenderStart();
	}

	/**
	 * Waits for an adapter and at least two laid-out rows, so callers can read columns and click
	 * row 0 straight away.
	 */
	static ListView loaded(android.app.Activity a, int id) throws Exception {
		ListView lv = (ListView) a.findViewById(id);
		await(() -> lv.getAdapter() != null && lv.getChildCount() > 1);
		return lv;
	}

	/**
	 * Gives the first node whose LBMC equals name, or null; a missing name makes the asserts below
	 * fail with a NullPointerException rather than an assertion message.
	 */
	static FistNode node(java.util.List<FistNode> nodes, String name) {
		for (FistNode n : nodes) {
			if (n.getResouseBin().getLBMC().equals(name)) {
				return n;
			}
		}
		return null;
	}

	@Test
	public void treePicksAMaterialAndSavesToTheConditions() throws Exception {
		MainActivityTest.login("caigou");
		TenderResourceActivity top = Robolectric.buildActivity(TenderResourceActivity.class).setup().get();
		ListView l1 = loaded(top, R.id.country_lvcountry);
		assertEquals(Arrays.asList("钢材", "化工原料", "机电设备"), column(l1, R.id.title));
		assertEquals(Arrays.asList("G", "H", "J"), column(l1, R.id.catalog));
		l1.performItemClick(l1.getChildAt(0), 0, 0);

		NextResourceactivity second = started(top, NextResourceactivity.class);
		ListView l2 = loaded(second, R.id.next_resource_activity_lv);
		assertEquals(Arrays.asList("钢管", "钢板"), column(l2, R.id.title));
		// Checking 钢管 here is written into the 钢材 node of the shared tree at once, before any
		// save.
		l2.getChildAt(0).findViewById(R.id.tenderUnitCb_selection).performClick();
		FistNode steel = node(Contacts.fistnodeoot, "钢材");
		assertTrue(node(steel.getNodechild(), "钢管").isIschecked());
		l2.performItemClick(l2.getChildAt(0), 0, 0);

		ThirdResourceActivity third = started(second, ThirdResourceActivity.class);
		ListView l3 = loaded(third, R.id.third_resource_activity_lv);
		assertEquals(Arrays.asList("焊接钢管", "无缝钢管"), column(l3, R.id.title));
		// the pipes come checked with 钢管; 焊接钢管 is taken off
		assertTrue(((CheckBox) l3.getChildAt(0).findViewById(R.id.tenderUnitCb_selection)).isChecked());
		l3.getChildAt(0).findViewById(R.id.tenderUnitCb_selection).performClick();
		FistNode pipes = node(steel.getNodechild(), "钢管");
		// Unticking 焊接钢管 leaves its sibling 无缝钢管 checked, as passed down from 钢管.
		assertEquals(false, node(pipes.getNodechild(), "焊接钢管").isIschecked());
		assertTrue(node(pipes.getNodechild(), "无缝钢管").isIschecked());

		assertEquals("保存", ((android.widget.TextView) third.findViewById(R.id.third_resource_change_text)).getText().toString());
		// The button must read 保存 on this level; clicking it finishes the third level, and the
		// condition screen is the activity it launched.
		third.findViewById(R.id.third_resource_change_text).performClick();
		assertTrue(third.isFinishing());
		AttentionConditionActivity conditions = started(third, AttentionConditionActivity.class);
		// the tree's checks are held for the condition screen, whose 清空 drops them
		assertTrue(node(Contacts.fistnodeoot, "钢材").getNodechild().size() == 2);
		conditions.findViewById(R.id.condition_remove_text).performClick();
		assertTrue(Contacts.fistnodeoot.isEmpty());
	}

	@Test
	public void sideBarsWaitForTheirLists() throws Exception {
		MainActivityTest.login("caigou");
		server.reset(); // the session is gone: each level comes back with the expiry marker
		TenderResourceActivity top = Robolectric.buildActivity(TenderResourceActivity.class).setup().get();
		// Each level is given time until it has started another activity, its response to the
		// failed load, before its sidebar is touched.
		await(() -> shadowOf(top).getNextStartedActivity() != null);
		letterX(top.findViewById(R.id.sidrbar));
		TenderResouseBin steel = new TenderResouseBin();
		steel.setLBBM("01");
		// The second level is built from its own intent, a TenderResouseBin with LBBM 01 and
		// position 0, so it loads without a click on the top level.
		Intent i = new Intent().putExtra("tenderResourceAcr", steel).putExtra("postion", 0);
		NextResourceactivity second = Robolectric.buildActivity(NextResourceactivity.class, i).setup().get();
		await(() -> shadowOf(second).getNextStartedActivity() != null);
		letterX(second.findViewById(R.id.next_resource_sidrbar));
		assertNull(((ListView) second.findViewById(R.id.next_resource_activity_lv)).getAdapter());
	}
}
