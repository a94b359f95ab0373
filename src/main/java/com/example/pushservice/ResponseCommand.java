/*
 * Carries one command from the push server as public key and value string pairs, plus one profile
 * or list object per policy kind. Each profile field is created along with the object, so it is
 * non-null unless code reassigns it.
 */
package com.example.pushservice;

import com.example.pushservice.model.APNProfile;
import com.example.pushservice.model.BackupProfile;
import com.example.pushservice.model.BasicProfile;
import com.example.pushservice.model.BlackList;
import com.example.pushservice.model.EmailProfile;
import com.example.pushservice.model.PasswdProfile;
import com.example.pushservice.model.WhiteList;
import com.example.pushservice.model.WifiProfile;

public class ResponseCommand {
	public String commandUUIDKey;
	public String commandUUIDValue;
	public String commandKey;
	public String requestTypeKey;
	public String requestTypeValue;
	public String apkNameKey;
	public String apkNameValue;
	public String apkUrlKey;
	public String apkUrlValue;
	public String apkVersionKey;
	public String apkVersionValue;
	public PasswdProfile passwdProfile = new PasswdProfile();
	public WifiProfile wifiProfile = new WifiProfile();
	public BasicProfile basicProfile = new BasicProfile();
	public EmailProfile emailProfile = new EmailProfile();
	public BackupProfile backupProfile = new BackupProfile();
	public BlackList blackList = new BlackList();
	public WhiteList whiteList = new WhiteList();
	public APNProfile apnProfile = new APNProfile();
	/**
	 * Prints only the UUID, command key and request type fields; the APK fields and the profiles
	 * are left out.
	 */
	@Override
	public String toString() {
		return ResponseCommand.class.getSimpleName() + "-----"
				+ "commandUUIDKey:" + commandUUIDKey + "--commandUUIDValue:"
				+ commandUUIDValue + "---commandKey:" + commandKey + "--requestTypeKey:"
				+ requestTypeKey + "--requestTypeValue:" + requestTypeValue;

	}
	
}
