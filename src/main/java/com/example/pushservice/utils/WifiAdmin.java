/*
 * Wraps the WifiManager: openWifi turns Wi-Fi on if it is off, CreateWifiInfo builds a
 * configuration for an open, WEP or WPA network, and addNetwork saves that configuration and
 * connects to it.
 */
package com.example.pushservice.utils;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

/**
 * 打开WIFI并加入服务器下发的热点
 */
public class WifiAdmin {

	private WifiManager mWifiManager;

	public WifiAdmin(Context context) {
		// Taking the manager from the application context keeps it from holding the calling
		// activity.
		mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	public void openWifi() {
		if (!mWifiManager.isWifiEnabled()) {
			mWifiManager.setWifiEnabled(true);
		}
	}

	/**
	 * type: 1 无密码, 2 WEP, 3 WPA
	 */
	public WifiConfiguration CreateWifiInfo(String SSID, String Password, int Type) {
		WifiConfiguration config = new WifiConfiguration();
		// SSID and keys are wrapped in double quotes, the form WifiConfiguration expects for ASCII
		// text.
		config.SSID = "\"" + SSID + "\"";
		// A Type other than 1, 2 or 3 leaves only the SSID set.
		if (Type == 1) {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		} else if (Type == 2) {
			config.hiddenSSID = true;
			config.wepKeys[0] = "\"" + Password + "\"";
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			config.wepTxKeyIndex = 0;
		} else if (Type == 3) {
			config.preSharedKey = "\"" + Password + "\"";
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		}
		return config;
	}

	public boolean addNetwork(WifiConfiguration wcg) {
		// addNetwork returns -1 when the configuration is rejected. Passing true to enableNetwork
		// disables the other networks so the device connects to this one.
		int netId = mWifiManager.addNetwork(wcg);
		return mWifiManager.enableNetwork(netId, true);
	}
}
