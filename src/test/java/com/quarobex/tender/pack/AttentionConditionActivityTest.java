/*
 * Drives AttentionConditionActivity, the condition screen opened from the tender hub's 更多 as
 * caigou. Each picker is reached by tapping a condition row. pick() takes the intent the screen
 * started, builds the picker with it and returns it; back() then hands the picker's result code
 * and intent to the screen under that same intent. Because request is a single field, every pick
 * must be followed by its back before the next pick. The screen then queries with 查询, saves the
 * condition with 关注 so that the hub gains a tab, and stays usable when lists fail or the session
 * has expired.
 */
package com.quarobex.tender.pack;

import static com.quarobex.activity.tender.MainTenderActivityTest.fragment;
import static com.quarobex.activity.tender.MainTenderActivityTest.list;
import static com.quarobex.activity.tender.MainTenderActivityTest.rows;
import static com.quarobex.activity.tender.MainTenderActivityTest.tabs;
import static com.quarobex.activity.tender.MainTenderActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quarobex.PortalTest;
import com.quarobex.activity.home.MainActivityTest;
import com.quarobex.activity.tender.MainTenderActivity;
import com.quarobex.activity.tender.MainTenderActivityTest;
import com.quarobex.bean.DetelFragmentForTenBin;
import com.quarobex.config.Contacts;
import com.quarobex.config.FormH5Inter;
import com.quarobex.quarobex_easy_packer.R;
import com.quarobex.view.OverlayProgressFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AttentionConditionActivityTest extends PortalTest {

	@Before
	public void fresh() {
		server.reset();
		MainActivityTest.start();
		MainTenderActivityTest.tenderStart();
	}

	/** The condition screen, opened by the hub's 更多. */
	static AttentionConditionActivity conditions(MainTenderActivity hub) {
		fragment(hub, TenderFragment.class).getView().findViewById(R.id.tv_tender_more).performClick();
		return MainTenderActivityTest.started(hub, AttentionConditionActivity.class);
	}

	/**
	 * Written by pick and read by back; a second pick before back would replace it, and the result
	 * would be delivered against the wrong request.
	 */
	static Intent request;

	/** Taps a condition row and returns the picker it starts (its intent kept in request). */
	static <T extends Activity> T pick(AttentionConditionActivity a, int row, Class<T> c) {
		a.findViewById(row).performClick();
		// getNextStartedActivity removes the intent from the shadow's queue, so it is read only
		// once; the class check fails the test if the row opened some other screen.
		request = shadowOf(a).getNextStartedActivity();
		assertEquals(c.getName(), request.getComponent().getClassName());
		// Building with the screen's own intent passes along whatever extras the screen put in it,
		// as a real start would; setup runs the picker through create, start and resume.
		return Robolectric.buildActivity(c, request).setup().get();
	}

	/** Hands the finished picker's result back to the condition screen. */
	static void back(AttentionConditionActivity a, Activity picker) {
		assertTrue(picker.isFinishing());
		// The isFinishing check makes sure the picker closed itself, so its result code and intent
		// are final when they are handed back paired with request.
		shadowOf(a).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static HashSet<String> parts(String label) {
		// The screen joins names with 、, and the test does not rely on their order, so both sides
		// are compared as sets: "a、b" equals "b、a".
		return new HashSet<String>(Arrays.asList(label.split("、")));
	}

	/** The texts of view id in each row of the list, drawn by its adapter. */
	static List<String> column(ListView lv, int id) {
		List<String> out = new ArrayList<String>();
		// The adapter is checked on each pass, so a list with no adapter yields an empty list
		// instead of throwing. getView with a null convertView inflates every row, including rows
		// off screen.
		for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
			out.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(id)).getText().toString());
		}
		return out;
	}

	/** The rows of a list picker whose tick shows. */
	static List<String> ticked(ListView lv) {
		List<String> out = new ArrayList<String>();
		// Unlike column, this needs an adapter already set; callers wait for one first.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			if (row.findViewById(R.id.tender_list_item_im).getVisibility() == View.VISIBLE) {
				out.add(((TextView) row.findViewById(R.id.tender_list_item_text)).getText().toString());
			}
		}
		return out;
	}

	/** A finger on the side bar's letter X. */
	static void letterX(View bar) {
		long t = SystemClock.uptimeMillis();
		// The touch lands at x 1 and at 23.5/27 of the bar's height, so a 270-pixel bar is touched
		// at y 235. Idling the main looper lets posted work run, so the dialog letter and the list
		// selection are updated before the asserts.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, bar.getHeight() * 23.5f / 27, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void click(ListView lv, int i) {
		// getChildAt counts only rows on screen, so the position is made relative to the first
		// visible row: position 3, with row 1 first visible, is child 2. The position is also
		// passed as the row id.
		lv.performItemClick(lv.getChildAt(i - lv.getFirstVisiblePosition()), i, i);
	}

	static void search(TenderUnitActivity u, String s) {
		((EditText) u.findViewById(R.id.unit_tender_filter_edit)).setText(s);
		// A non-empty query must turn the button's label into 搜索 and is sent by tapping it. An
		// empty one is only typed, and the test relies on that alone to restore the full list.
		if (!s.isEmpty()) {
			assertEquals("搜索", text(u, R.id.unit_tender_change_text));
			u.findViewById(R.id.unit_tender_change_text).performClick();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void pickersReturnTheirChoicesAndQueryShowsTheResults() throws Exception {
		AttentionConditionActivity a = conditions(MainTenderActivityTest.hub("caigou"));
		assertEquals(View.VISIBLE, a.findViewById(R.id.xuanzetiaojian).getVisibility());
		a.findViewById(R.id.xuanzetiaojian).performClick();
		assertEquals(View.GONE, a.findViewById(R.id.xuanzetiaojian).getVisibility());

		// tender units: sorted by pinyin, letter side bar, search by name or pinyin, several ticked
		TenderUnitActivity u = pick(a, R.id.tender_for_unit, TenderUnitActivity.class);
		ListView units = (ListView) u.findViewById(R.id.tender_unit_activity_lv);
		await(() -> units.getAdapter() != null && units.getChildCount() > 0);
		// Rows come in the order of the names' pinyin, and each row's catalog letter is that
		// initial.
		assertEquals(Arrays.asList("安平热电厂", "北方化工厂", "东海石化公司", "华东石化采购有限公司", "西山化肥厂", "中原炼油厂"),
				column(units, R.id.title));
		assertEquals(Arrays.asList("A", "B", "D", "H", "X", "Z"), column(units, R.id.catalog));
		letterX(u.findViewById(R.id.unit_sidrbar));
		assertEquals("X", text(u, R.id.unit_dialog));
		// X selects position 4, 西山化肥厂, the only row under that letter.
		assertEquals(4, units.getSelectedItemPosition());
		search(u, "zz");
		assertEquals(View.VISIBLE, u.findViewById(R.id.if_search_result_null_image).getVisibility());
		assertEquals("没有您所查询的结果", ShadowToast.getTextOfLatestToast());
		// hd matches 华东石化采购有限公司 by its pinyin initials, while 中原 below matches by name.
		search(u, "hd");
		assertEquals(Arrays.asList("华东石化采购有限公司"), column(units, R.id.title));
		// Ticks are kept across searches: each is made in a filtered list, yet both still show
		// once the filter is cleared.
		units.getChildAt(0).findViewById(R.id.tenderUnitCb_selection).performClick();
		search(u, "中原");
		units.getChildAt(0).findViewById(R.id.tenderUnitCb_selection).performClick();
		search(u, "");
		assertEquals(View.GONE, u.findViewById(R.id.if_search_result_null_image).getVisibility());
		assertEquals(6, column(units, R.id.title).size());
		List<String> checked = new ArrayList<String>();
		// Rows are drawn by the adapter, so all six are checked, not just those laid out on
		// screen.
		for (int i = 0; i < 6; i++) {
			View row = units.getAdapter().getView(i, null, units);
			if (((CheckBox) row.findViewById(R.id.tenderUnitCb_selection)).isChecked()) {
				checked.add(((TextView) row.findViewById(R.id.title)).getText().toString());
			}
		}
		assertEquals(Arrays.asList("华东石化采购有限公司", "中原炼油厂"), checked);
		assertEquals("完成", text(u, R.id.unit_tender_change_text));
		// With the field empty the label reads 完成, and tapping it finishes the picker with the
		// ticked units.
		u.findViewById(R.id.unit_tender_change_text).performClick();
		back(a, u);
		assertEquals(parts("华东石化采购有限公司、中原炼油厂"), parts(text(a, R.id.set_value_for_intent1)));

		// bidding agencies: two ticked, 全部 unticked
		TenderForOrganziationActivity o = pick(a, R.id.tender_for_organziation, TenderForOrganziationActivity.class);
		ListView orgs = (ListView) o.findViewById(R.id.tender_orgazination_activity_lv);
		await(() -> orgs.getAdapter() != null && orgs.getChildCount() > 0);
		click(orgs, 0);
		assertEquals(Arrays.asList("全部"), ticked(orgs));
		// Tapping 全部 ticks it alone; ticking two agencies afterwards removes the tick from 全部.
		click(orgs, 1);
		click(orgs, 2);
		assertEquals(Arrays.asList("东方招标代理有限公司", "华信国际招标公司"), ticked(orgs));
		o.findViewById(R.id.orgazination_back_btn).performClick();
		back(a, o);
		assertEquals(parts("东方招标代理有限公司、华信国际招标公司"), parts(text(a, R.id.set_value_for_intent2)));

		// announcement types: 招标公告 is chosen already, 资格预审公告 added
		AnnonectmentActivity n = pick(a, R.id.tender_for_annoncentment, AnnonectmentActivity.class);
		ListView types = (ListView) n.findViewById(R.id.public_annonect_activity_lv);
		await(() -> types.getAdapter() != null && types.getChildCount() > 0);
		assertEquals(Arrays.asList("招标公告"), ticked(types));
		// Ticking adds here: 资格预审公告 joins 招标公告 instead of replacing it.
		click(types, 2);
		assertEquals(Arrays.asList("招标公告", "资格预审公告"), ticked(types));
		n.findViewById(R.id.annonectment_back_btn).performClick();
		back(a, n);
		assertEquals(parts("招标公告、资格预审公告"), parts(text(a, R.id.set_value_for_intent3)));

		// materials: the Search.html page answers through FormH5Inter.jsMethod after 完成
		TenderForResourActivty m = pick(a, R.id.tender_for_materials, TenderForResourActivty.class);
		WebView page = (WebView) m.findViewById(R.id.resource_webview__hfive_web);
		assertEquals(Contacts.TENDERRESOURCEH5, shadowOf(page).getLastLoadedUrl());
		m.findViewById(R.id.resource_change_hfive_text).performClick();
		// The 完成 tap only loads saveAndroid() into the page. The choice arrives when the page
		// calls jsMethod on the FormH5Inter bridge, which the next line does by hand with a name
		// and a code.
		assertEquals("javascript:saveAndroid()", shadowOf(page).getLastLoadedUrl());
		assertEquals("1111111", ((FormH5Inter) shadowOf(page).getJavascriptInterface("FormH5Inter")).jsMethod("[\"钢管\",\"0101\"]"));
		back(a, m);
		// The label shows the name, the first element of the array passed to jsMethod.
		assertEquals("钢管", text(a, R.id.set_value_for_intent));
		// opened again, the page is handed the codes chosen
		m = pick(a, R.id.tender_for_materials, TenderForResourActivty.class);
		page = (WebView) m.findViewById(R.id.resource_webview__hfive_web);
		shadowOf(page).getWebViewClient().onLoadResource(page, Contacts.TENDERRESOURCEH5);
		// When the page's URL loads, the screen passes the chosen codes back in percent-encoded
		// form: %5B%220101%22%5D is ["0101"].
		assertEquals("javascript:loadArr('%5B%220101%22%5D')", shadowOf(page).getLastLoadedUrl());

		// 查询: steel pipes of the two units by the two agencies, tender or prequalification notices
		a.findViewById(R.id.inquire_btn).performClick();
		InquireResultActivity r = MainTenderActivityTest.started(a, InquireResultActivity.class);
		ListView found = (ListView) r.findViewById(R.id.lv_detel_fragment);
		// More than one child is needed because row 1 is clicked below.
		await(() -> found.getAdapter() != null && found.getChildCount() > 1);
		assertEquals(Arrays.asList("东方招标代理有限公司", "华信国际招标公司"), column(found, R.id.tv_detelfragment_subhead));
		// The two results come newest first.
		assertEquals(Arrays.asList("2016-03-16 09:30", "2016-03-09 10:30"), column(found, R.id.tv_detelfragment_item_time));
		// unread notices are drawn unread
		assertEquals(r.getResources().getColor(R.color.white), DetelFragmentForTenTest.background(found.getChildAt(0)));
		found.performItemClick(found.getChildAt(1), 1, 1);
		Intent detail = shadowOf(r).getNextStartedActivity();
		assertEquals(DetailsItemForTenderActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("gg008", ((DetelFragmentForTenBin) detail.getSerializableExtra("DetelFragmentForTenBin")).getGongGaoGuid());

		// 清空 drops the material too: after another picker the label shows 不限
		a.findViewById(R.id.condition_remove_text).performClick();
		AnnonectmentActivity n2 = pick(a, R.id.tender_for_annoncentment, AnnonectmentActivity.class);
		ListView types2 = (ListView) n2.findViewById(R.id.public_annonect_activity_lv);
		await(() -> types2.getAdapter() != null && types2.getChildCount() > 0);
		// The picker returns unchanged; the material label is read only after its result reaches
		// the screen.
		n2.findViewById(R.id.annonectment_back_btn).performClick();
		back(a, n2);
		assertEquals("不限", text(a, R.id.set_value_for_intent));
	}

	@Test
	public void screensWhoseListNeverCameStayUsable() throws Exception {
		// The login is done directly because these screens are built without going through the
		// hub.
		MainActivityTest.login("caigou");
		// a failed request, or a reply cut short, closes the unit list's overlay too
		for (String fault : new String[] {"failing", "cut"}) {
			// Each pass sets one fault and clears the other, so the first build meets a failed
			// request and the second a truncated reply.
			server.failing = fault.equals("failing") ? "findInteriorCompanyList" : null;
			server.cut = fault.equals("cut") ? "findInteriorCompanyList" : null;
			Robolectric.buildActivity(TenderUnitActivity.class).setup();
			// The overlay must close in either case; an OverlayProgressFragment left showing keeps
			// this wait going until it gives up.
			await(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof OverlayProgressFragment && d.isShowing()));
		}
		server.reset(); // the session is gone: each list comes back with the expiry marker

		TenderUnitActivity u = Robolectric.buildActivity(TenderUnitActivity.class).setup().get();
		// With the session expired, the unit screen starts some other activity. The test waits for
		// any start, not for a given class, and then requires that no overlay is left open.
		await(() -> shadowOf(u).getNextStartedActivity() != null);
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			assertFalse(d instanceof OverlayProgressFragment && d.isShowing());
		}
		// Nothing is asserted after these: the side bar and the search on a screen without rows
		// need only not throw.
		letterX(u.findViewById(R.id.unit_sidrbar));
		search(u, "hd");

		// a pull down, or up, on a query screen without rows
		Intent query = new Intent().putStringArrayListExtra("stringArrayList", new ArrayList<String>());
		// true pulls down and false pulls up; in both cases the list must still have no adapter
		// afterwards.
		for (boolean down : new boolean[] { true, false }) {
			InquireResultActivity r = Robolectric.buildActivity(InquireResultActivity.class, query).setup().get();
			await(() -> shadowOf(r).getNextStartedActivity() != null);
			ListView found = (ListView) r.findViewById(R.id.lv_detel_fragment);
			pull(found, down);
			assertNull(found.getAdapter());
		}
	}

	@Test
	public void followAddsTheConditionAsACategoryOfTheHub() throws Exception {
		MainTenderActivity hub = MainTenderActivityTest.hub("caigou");
		AttentionConditionActivity a = conditions(hub);
		TenderForOrganziationActivity o = pick(a, R.id.tender_for_organziation, TenderForOrganziationActivity.class);
		ListView orgs = (ListView) o.findViewById(R.id.tender_orgazination_activity_lv);
		await(() -> orgs.getAdapter() != null && orgs.getChildCount() > 0);
		// The fourth agency, whose code the server later stores as AG03.
		click(orgs, 3);
		o.findViewById(R.id.orgazination_back_btn).performClick();
		back(a, o);

		a.findViewById(R.id.attention_btn).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.give_name_rlayout).getVisibility());
		EditText name = (EditText) a.findViewById(R.id.give_name_for_selector_edittext);
		// An empty name gives 标题不能为空. 中正代理的公告 has seven characters and is refused with 最多可输入六个汉字,
		// while the four characters of 中正代理 pass.
		a.findViewById(R.id.inquire_btn_prompt_sure).performClick();
		assertEquals("标题不能为空", ShadowToast.getTextOfLatestToast());
		name.setText("中正代理的公告");
		a.findViewById(R.id.inquire_btn_prompt_sure).performClick();
		assertEquals("最多可输入六个汉字", ShadowToast.getTextOfLatestToast());
		name.setText("中正代理");
		a.findViewById(R.id.inquire_btn_prompt_sure).performClick();
		await(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
		// A successful 关注 finishes both the hub and the condition screen, and a new hub is started
		// from the condition screen below.
		assertTrue(hub.isFinishing() && a.isFinishing());
		// The saved condition is looked up as entry 3 of the server's attentions, and it carries
		// only the agency code picked.
		JSONObject added = server.data("tender").getJSONArray("attentions").getJSONObject(3);
		assertEquals("中正代理", added.getString("title"));
		assertEquals("[\"AG03\"]", added.getJSONArray("agencyCodes").toString());

		MainTenderActivity again = MainTenderActivityTest.started(a, MainTenderActivity.class);
		TenderFragment tender = fragment(again, TenderFragment.class);
		View indicator = tender.getView().findViewById(R.id.indicator_tender);
		await(() -> tabs(indicator).size() == 5);
		// The new condition appears as the last tab, after 所有业务 and the three tabs already
		// present.
		assertEquals(Arrays.asList("所有业务", "钢管", "泵阀", "本单位", "中正代理"), tabs(indicator));
		tap(indicator, "中正代理");
		await(() -> rows(list(tender, R.id.pager_tender)).size() == 3);
		assertEquals(Arrays.asList("甲醇", "焊接钢管", "甲醇"), rows(list(tender, R.id.pager_tender)));
	}
}
