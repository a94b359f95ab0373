/*
 * Keeps bookmarks as one text value under the key bookMarks in the default shared preferences.
 * saveBookMark appends an entry shaped @@name:N##url:U, and loadBookMarks splits that text back
 * into ItemEntry objects in the order they were saved.
 */
package com.example.pushservice.logic;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.example.pushservice.model.ItemEntry;
import com.quarobex.application.MyApplication;

import java.util.ArrayList;
import java.util.List;

public class BookMarkLogic {
	
	private static final String GROUP_DIVIDER = "@@";
	 private static final String  CONTENT_DIVIDER = "##";
	 
	public static void saveBookMark(ItemEntry item){
		// An entry is skipped only when both name and url are empty; one empty field is still
		// stored.
		if("".equals(item.name)&&"".equals(item.url)){
			return;
		}
		final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MyApplication.appContext);
		
		String saveurl = sp.getString("bookMarks", "");
		
		// Nothing checks for duplicates, so saving the same bookmark twice gives two entries.
		saveurl = saveurl + GROUP_DIVIDER + "name:" + item.name + CONTENT_DIVIDER + "url:"+item.url;
		
		SharedPreferences.Editor ed = sp.edit();
		ed.putString("bookMarks", saveurl);
		ed.commit();
	}
	
	public static List<ItemEntry> loadBookMarks(){
		List<ItemEntry> items=new ArrayList<ItemEntry>();
		
		final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MyApplication.appContext);
		
		String saveurl = sp.getString("bookMarks", "");
		if(saveurl!=null&&!"".equalsIgnoreCase(saveurl)){
			// The stored text begins with "@@", so the first split piece is empty and skipped.
			// A divider counts only before the next label, so one inside a name or url stays there.
			String[] arr = saveurl.split(GROUP_DIVIDER + "(?=name:)");
			for(String s:arr){
				if(!"".equalsIgnoreCase(s)){
					String[] ss = s.split(CONTENT_DIVIDER + "(?=url:)");
					ItemEntry item=new ItemEntry();
					item.name=ss[0].replaceAll("name:", "");
					item.url=ss[1].replaceAll("url:", "");
					items.add(item);
				}
			}
		}
		
		return items;
	}

}
