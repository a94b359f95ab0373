/*
 * Restarts the push service when a network comes back while the broker client reports itself
 * disconnected. onReceive saves the broadcast's context in a field and reads the active network.
 * On a connected network with a non-null but disconnected BrokerClient, it launches ConTask, which
 * runs in the background, calls onDestroy on the PushService given to the constructor, then starts
 * PushService with the saved context. With no active network, it checks the running services
 * through isServiceRunning instead.
 */
package com.example.pushservice;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import java.util.List;

import sbx.deeper.mobile.store.brokejar.BrokerClient;

public class ConnectivityReceiver extends BroadcastReceiver {

	/**
	 * Broker client checked on each broadcast; when it is null, no restart is attempted.
	 */
	private BrokerClient notificationService;
	private static final String LOGTAG = "ConnectivityReceiver";
	/**
	 * Written by every onReceive before ConTask is created, so the task reads the context of its
	 * own broadcast or of a later one.
	 */
	private Context context;
	private PushService context_service;

	public ConnectivityReceiver(
			BrokerClient notificationService, PushService context_service) {
		super();
		this.notificationService = notificationService;
		this.context_service = context_service;
	}

	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();
		Log.d("ConnectivityReceivernet change--", "action=" + action);
		this.context = context;
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null means there is no default network, which leads to the else branch.
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo != null) {
			Log.d("--tags--", "Network Type  = " + networkInfo.getTypeName());
			Log.d("--tags--", "Network State = " + networkInfo.getState());
			Log.d("--tags--",
					"Network isConnected = " + networkInfo.isConnected());

			// A network that exists but is still connecting or disconnected is only logged.
			if (networkInfo.isConnected()) {
				if (notificationService != null
						&& !notificationService.isConnected()) {
					try {
						// Any exception from launching the task is dropped, so reconnection waits
						// for the next broadcast.
						new ConTask().execute();
					} catch (Exception e) {

					}
				}
			}
		} else {
			try {
				Log.i("--tags--cxb", "无网  close");
				isServiceRunning(context,PushService.class.getSimpleName());
			} catch (Exception e) {
				Log.i("--tags--cxb", "无网  close失败");
				e.printStackTrace();
			}
		}
	}
	 /**
	  * Asks for at most 30 running services and returns true only when one entry's component class
	  * name equals className exactly; an empty list gives false.
	  */
	 public boolean isServiceRunning(Context mContext,String className) {  
	        boolean isRunning = false;  
	        ActivityManager activityManager = (ActivityManager)  
	        mContext.getSystemService(Context.ACTIVITY_SERVICE);  
	        List<ActivityManager.RunningServiceInfo> serviceList   
	        = activityManager.getRunningServices(30);  
	        if (!(serviceList.size()>0)) {  
	            return false;  
	        }  
	        for (int i=0; i<serviceList.size(); i++) {
	            if (serviceList.get(i).service.getClassName().equals(className)) {  
	                isRunning = true;
	                break;  
	            }  
	        }  
	        return isRunning;  
	    } 
	// Tears down the current push service and starts it again once the network is back.
	class ConTask extends AsyncTask<String, String, String> {

		/**
		 * If onDestroy throws, the error is logged and the service is still started again.
		 */
		@Override
		protected String doInBackground(String... args) {
			try {
				Log.i("--tags--cxb", "有网  close");
				context_service.onDestroy();
			} catch (Exception e) {
				Log.i("--tags--cxb", "有网  close失败");
				e.printStackTrace();
			}
			Intent pushStartIntent = new Intent(context, PushService.class);
			context.startService(pushStartIntent);
			return null;
		}
	}

}
