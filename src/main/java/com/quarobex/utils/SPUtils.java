/*
 * Stores objects by key in one named preferences file chosen at construction. setObject serialises
 * with ObjectOutputStream and then Base64, and getObject reverses both steps. clearData can wipe
 * any named file through the kept Context. An object that can't be serialised is only printed as
 * an error and nothing is stored.
 */
package com.quarobex.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 在SharedPreferences中保存可序列化的对象（序列化后以Base64字符串存放）
 */
public class SPUtils {
	private Context context;
	private SharedPreferences sp;

	public SPUtils(Context context, String name) {
		this.context = context;
		this.sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/**
	 * 保存对象，object为null时删除该键
	 */
	public void setObject(String key, Object object) {
		if (object == null) {
			sp.edit().remove(key).commit();
			return;
		}
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(object);
			oos.close();
			// commit writes synchronously, so the value is stored before the method returns.
			sp.edit().putString(key, Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT)).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 读取对象，没有该键时返回null
	 */
	@SuppressWarnings("unchecked")
	public <T> T getObject(String key, Class<T> clazz) {
		String value = sp.getString(key, null);
		if (value == null) {
			return null;
		}
		try {
			// Uses Base64.DEFAULT on both sides, so strings written by setObject decode here. A
			// value stored in another form fails and yields null.
			ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(value, Base64.DEFAULT)));
			Object object = ois.readObject();
			ois.close();
			// The cast is unchecked and clazz isn't consulted, so a wrong type surfaces as
			// ClassCastException where the caller uses the result.
			return (T) object;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 清除名为name的存储：key为null时清空全部，否则只删除该键
	 */
	public void clearData(String name, String key) {
		// Opens the file by name rather than through sp, so it can clear a file other than the one
		// this instance was built for.
		SharedPreferences.Editor editor = context.getSharedPreferences(name, Context.MODE_PRIVATE).edit();
		if (key == null) {
			editor.clear();
		} else {
			editor.remove(key);
		}
		editor.commit();
	}
}
