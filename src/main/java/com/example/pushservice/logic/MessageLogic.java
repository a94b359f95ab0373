/*
 * Keeps messages and an APK list as two text values, messages and apklist, in the default shared
 * preferences, using the same @@ and ## layout with name:, url: and version: labels. Each save
 * appends one entry, and each load splits the text back into ItemEntry objects in save order.
 */
package com.example.pushservice.logic;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.example.pushservice.model.ItemEntry;
import com.example.pushservice.utils.DateUtils;
import com.quarobex.application.MyApplication;

import java.util.ArrayList;
import java.util.List;

public class MessageLogic {
	
	private static final String GROUP_DIVIDER = "@@";
	 private static final String  CONTENT_DIVIDER = "##";
	 
	public static void saveMessage(ItemEntry item){
		// Only an item whose name and url are both empty is skipped.
		if("".equals(item.name)&&"".equals(item.url)){
			return;
		}
		final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MyApplication.appContext);
		
		String saveurl = sp.getString("messages", "");
		
		
		// The url slot does not hold item.url: it stores a fixed send-time label followed by
		// DateUtils.getCurrentDate(), and loadBMessages returns that text as the url.
		saveurl = saveurl + GROUP_DIVIDER + "name:" + item.name + CONTENT_DIVIDER + "url:"+"发送时间: "+DateUtils.getCurrentDate();
		
		SharedPreferences.Editor ed = sp.edit();
		ed.putString("messages", saveurl);
		ed.commit();
	}
	public static void saveAPKLIST(ItemEntry item){
		if("".equals(item.name)&&"".equals(item.url)){
			return;
		}
		final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MyApplication.appContext);
		
		String saveurl = sp.getString("apklist", "");
		
		
		// The version label is written with a trailing space that loading keeps, so version 1.2 is
		// stored as "version: 1.2" and read back as " 1.2".
		saveurl = saveurl + GROUP_DIVIDER + "name:" + item.name + CONTENT_DIVIDER + "url:"+item.url+CONTENT_DIVIDER+"version: "+item.version;
		
		SharedPreferences.Editor ed = sp.edit();
		ed.putString("apklist", saveurl);
		ed.commit();
	}
	
	public static List<ItemEntry> loadBMessages(){
		List<ItemEntry> items=new ArrayList<ItemEntry>();
		
		final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MyApplication.appContext);
		
		String saveurl = sp.getString("messages", "");
		if(saveurl!=null&&!"".equalsIgnoreCase(saveurl)){
			// The first split piece is empty because of the leading "@@" and is skipped.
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
	
	public static List<ItemEntry> loadAPKLIST(){
		List<ItemEntry> items=new ArrayList<ItemEntry>();
		
		final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MyApplication.appContext);
		
		String saveurl = sp.getString("apklist", "");
		if(saveurl!=null&&!"".equalsIgnoreCase(saveurl)){
			String[] arr = saveurl.split(GROUP_DIVIDER + "(?=name:)");
			for(String s:arr){
				if(!"".equalsIgnoreCase(s)){
					// Three pieces result from splitting before url: and version:; a ## inside the
					// version stays, since no label follows it.
					String[] ss = s.split(CONTENT_DIVIDER + "(?=url:|version:)");
					
					ItemEntry item=new ItemEntry();
					item.name=ss[0].replaceAll("name:", "");
					item.url=ss[1].replaceAll("url:", "");
					item.version=ss[2].replaceAll("version:", "");
					
					items.add(item);
				}
			}
		}
		
		return items;
	}

}
