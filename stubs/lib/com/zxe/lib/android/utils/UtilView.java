// Stand-in for the zxe utility library's UtilView: the "no network" dialog.
package com.zxe.lib.android.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

public class UtilView {

	/**
	 * 无网络时提示：去设置网络，或退出当前页面
	 */
	public static void showNetStateDialog(final Activity activity) {
		new AlertDialog.Builder(activity)
				.setTitle("网络不可用")
				.setMessage("当前网络不可用，请设置网络")
				.setPositiveButton("设置", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
					}
				})
				.setNegativeButton("退出", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.finish();
					}
				})
				.setCancelable(false)
				.show();
	}
}
