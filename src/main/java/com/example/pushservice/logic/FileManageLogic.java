/*
 * Tracks pushed files as one text value under the key pushfiles in the default shared preferences,
 * each entry shaped @@name:N##url:U##type:T. saveFileUris adds an entry, updateUriStatu rewrites a
 * stored entry's type, and loadFileUrls parses the text into ItemEntry objects. loadLocalFile
 * instead lists the files found in Constant.fileDir on disk.
 */
package com.example.pushservice.logic;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.example.pushservice.Constant;
import com.example.pushservice.model.ItemEntry;
import com.example.pushservice.utils.LogUtils;
import com.quarobex.application.MyApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileManageLogic {
	
	private static final String GROUP_DIVIDER = "@@";
	 private static final String  CONTENT_DIVIDER = "##";
	 
	public static void saveFileUris(ItemEntry item){
		if("".equals(item.name)&&"".equals(item.url)){
			return;
		}
		final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MyApplication.appContext);
		
		String saveurl = sp.getString("pushfiles", "");
		// The duplicate test is a substring match on the whole stored text, so a url that is part
		// of a stored url, or that appears in a name, also blocks the save.
		if(!saveurl.contains(item.url)){
			saveurl = saveurl + GROUP_DIVIDER + "name:" + item.name + CONTENT_DIVIDER + "url:"+item.url+ CONTENT_DIVIDER + "type:"+item.type1;
			
			SharedPreferences.Editor ed = sp.edit();
			ed.putString("pushfiles", saveurl);
			ed.commit();
		}
		
	}
	// Marks a stored file entry as done by switching its type from 0 to 1.
	public static void updateUriStatu(String urlpath){
		if("".equals(urlpath)){
			return;
		}
		final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MyApplication.appContext);
		
		String saveurl = sp.getString("pushfiles", "");
		
		if(saveurl.contains(urlpath)){
			 String statuUrl = "url:"+urlpath+ CONTENT_DIVIDER + "type:1";
			// Only the exact text url:P##type:0 changes; an entry with any other type stays as it
			// is, yet the value is still written back.
			saveurl = saveurl.replace("url:"+urlpath+ CONTENT_DIVIDER + "type:0",statuUrl);
			
			SharedPreferences.Editor ed = sp.edit();
			ed.putString("pushfiles", saveurl);
			ed.commit();
		}
		
		
	}
	
	public static List<ItemEntry> loadFileUrls(){
		List<ItemEntry> items=new ArrayList<ItemEntry>();
		
		final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MyApplication.appContext);
		
		String saveurl = sp.getString("pushfiles", "");
		if(saveurl!=null&&!"".equalsIgnoreCase(saveurl)){
			// The leading "@@" makes the first piece empty, which the check below skips.
			// A divider counts only before the next label, so one inside a name or url stays there.
			String[] arr = saveurl.split(GROUP_DIVIDER + "(?=name:)");
			for(String s:arr){
				if(!"".equalsIgnoreCase(s)){
					// Splitting before url: and type: gives three pieces;
					// @@name:a.pdf##url:/f/a.pdf##type:0 yields name a.pdf, url /f/a.pdf and type
					// 0.
					String[] ss = s.split(CONTENT_DIVIDER + "(?=url:|type:)");
					ItemEntry item=new ItemEntry();
					item.name=ss[0].replaceAll("name:", "");
					item.url=ss[1].replaceAll("url:", "");
					item.type1=ss[2].replaceAll("type:", "");
					
					items.add(item);
				}
			}
		}
		
		return items;
	}
	
	public static List<ItemEntry> loadLocalFile(){
		List<ItemEntry> itemEntries = new ArrayList<ItemEntry>();
		try {
			File f = new File(Constant.fileDir);
			if(f==null||"".equalsIgnoreCase(f.getAbsolutePath())){
				return itemEntries;
			}
			
			
			// A path that is not a directory returns the empty list; an exception while listing is
			// caught, printed only when LogUtils.debugEnabled, and the list built so far is
			// returned.
			if(f.isDirectory()){
				File[] fs = f.listFiles();
				for(File fl:fs){
					ItemEntry entry=new ItemEntry();
					entry.name = fl.getName();
					entry.url = fl.getAbsolutePath();
					itemEntries.add(entry);
				}
				return itemEntries;
			}
			
		} catch (Exception e) {
			if (LogUtils.debugEnabled)
				e.printStackTrace();
		}
		return itemEntries;
	}

}
