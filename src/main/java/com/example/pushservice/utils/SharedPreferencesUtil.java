/*
 * One shared instance copies the six profiles of a ResponseCommand into the Constant.PRE_PROFILE
 * preferences file. It reads each profile's public String fields by reflection and writes them in
 * a single commit.
 */
package com.example.pushservice.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.example.pushservice.Constant;
import com.example.pushservice.ResponseCommand;
import com.quarobex.application.MyApplication;

import java.lang.reflect.Field;

/**
 * 保存服务器下发的配置文件(device_profile)
 */
public class SharedPreferencesUtil {

	private static SharedPreferencesUtil instance = new SharedPreferencesUtil();

	public static SharedPreferencesUtil getInstance() {
		return instance;
	}

	/**
	 * 每个配置文件的字段存为"类名.字段名"，如 PasswdProfile.minLength
	 */
	public void saveProfile(ResponseCommand command) {
		SharedPreferences.Editor ed = MyApplication.appContext.getSharedPreferences(Constant.PRE_PROFILE, Context.MODE_PRIVATE).edit();
		// All six profiles must be non-null, since getClass on a null profile throws
		// NullPointerException before anything is committed.
		Object[] profiles = { command.passwdProfile, command.wifiProfile, command.basicProfile, command.emailProfile,
				command.backupProfile, command.apnProfile };
		for (Object profile : profiles) {
			// getFields yields public fields, inherited ones included, and only String-typed ones
			// are written. For example, PasswdProfile's minLength is stored under
			// "PasswdProfile.minLength".
			for (Field field : profile.getClass().getFields()) {
				try {
					if (field.getType() == String.class) {
						ed.putString(profile.getClass().getSimpleName() + "." + field.getName(), (String) field.get(profile));
					}
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		}
		// commit writes every collected key at once and blocks until done.
		ed.commit();
	}
}
