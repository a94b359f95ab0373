package com.example.pushservice;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.admin.DevicePolicyManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.example.pushservice.domain.DeviceInfo;
import com.example.pushservice.domain.InstallAppInfo;
import com.example.pushservice.logic.BookMarkLogic;
import com.example.pushservice.logic.FileManageLogic;
import com.example.pushservice.logic.MessageLogic;
import com.example.pushservice.logic.PushLogic;
import com.example.pushservice.model.ItemEntry;
import com.example.pushservice.model.PasswdProfile;
import com.example.pushservice.model.PushMessageType;
import com.example.pushservice.model.WifiProfile;
import com.example.pushservice.utils.LogUtil;
import com.example.pushservice.utils.PackageUtils;
import com.example.pushservice.utils.SharedPreferencesUtil;
import com.example.pushservice.utils.WifiAdmin;
import com.quarobex.activity.home.MainActivity;
import com.quarobex.application.MyApplication;
import com.quarobex.quarobex_easy_packer.R;

import eneter.messaging.dataprocessing.serializing.ISerializer;
import eneter.messaging.dataprocessing.serializing.XmlStringSerializer;
import eneter.messaging.diagnostic.EneterTrace;
import eneter.messaging.nodes.broker.BrokerMessageReceivedEventArgs;
import eneter.net.system.EventHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import sbx.deeper.mobile.store.brokejar.BrokerClient;

/**
 * 内嵌式推送服务
 */
@SuppressLint("NewApi")
public final class PushService extends Service
{
	private static final String TAG = PushService.class.getSimpleName();
	
	private BrokerClient myBrokerClient;

	// 用于在主线程弹出密码提示页面
	private Handler myRefresh = new Handler();
	
	private SharedPreferences mPreferences;
	
	
	private ISerializer mySerializer = new XmlStringSerializer();
	private String ACTION_NAME = "发送广播";
	private String PERMISSION_NAME = "com.quarobex.quarobex_easy_packer.permission.PUSH_SWITCH";
	private int HONEYCOMBS = Build.VERSION_CODES.HONEYCOMB;
	private ComponentName mDeviceAdminSample;
	private DevicePolicyManager mDPM;
	private ConnectivityReceiver connectivityReceiver;
	public static ResponseCommand lastCommand;
	
	public int notificationID = 1000;
	
	public static DeviceInfo deviceInfo;
	
	public static List<InstallAppInfo> installInfos;
	
	private String modifyPasswordPrompt = "当前锁屏密码不符合密码安全策略，需要立即修改密码,立即去修改密码?";
	private String setPasswordPrompt = "当前不符合密码安全策略，需要立即设置密码,立即去设置密码?";

	private Thread thread;
	@Override
	public void onCreate()
	{
		super.onCreate();
		Log.i(TAG, "push service on create()"); 
		mPreferences = this.getSharedPreferences("BooleanForPushService", Context.MODE_PRIVATE);  
		mDPM = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
		mDeviceAdminSample = new ComponentName(this, DeviceAdminSampleReceiver.class);
		 IntentFilter Mfilter = new IntentFilter();  
		 Mfilter.addAction(ACTION_NAME);
		 this.registerReceiver(isStarOrShut, Mfilter, PERMISSION_NAME, null);
		
	    // 从配置文件判断是否启动push服务，默认启动
	    if(mPreferences.getBoolean("isStartPush", true)){
	    	new Thread(new Runnable(){

				@Override
				public void run()
				{
					InitSocketConnectionTask();
				}
	    		
	    	}).start();
	    }
	}
	

	public void InitSocketConnectionTask() {
	    try
	    {
	    	// 创建连接协议。        
	    	if(myBrokerClient == null){
	    		myBrokerClient = new BrokerClient(Constant.URL_PUSH_CHANNEL);
	    	}else{
	    		if(!myBrokerClient.isConnected()){
	    			myBrokerClient.recoverConnection();
	    		}
	    	}
	    	displayConnectionStatus(myBrokerClient.isConnected());
	    	myBrokerClient.connectionStatusChanged().subscribe(myOnConnectionChanged);
	    	myBrokerClient.notifyMessageReceived().subscribe(myOnBrokerMessageReceived);
	    	subscribe(MyApplication.pakegeName+MyApplication.DEVICE_ID); // 订阅消息。
	    	LogUtil.getInstance().e("===设备号==="+MyApplication.DEVICE_ID);
		    connectivityReceiver = new ConnectivityReceiver(myBrokerClient,PushService.this);
		    
		     IntentFilter filter=new IntentFilter(); 
		     filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION); 
		     registerReceiver(connectivityReceiver,filter);
		     
		     collectionDeviceInfo();
		     
		    
	    }
	    catch (Exception err)
	    {
	        err.printStackTrace();
	    }
	}

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand()...");
        return super.onStartCommand(intent, START_STICKY, startId);
    }
	

    // Broker发消息过来，做接收处理
    private void onBrokerMessageReceived(Object sender, BrokerMessageReceivedEventArgs e)
    {
    	if (e.getReceivingError() == null)
        {
            try
            {
                if (e.getMessageTypeId().equals((this.getPackageName()+MyApplication.DEVICE_ID)))
                {
                	
                	String aMessage = mySerializer.deserialize(e.getMessage(), String.class);
                	if(aMessage != null && !"".equals(aMessage)){
	                	//从服务器收到： 告诉我们有命令可以请求的消息 否则，(通过<ServerCommandType>0</ServerCommandType>)可以请求的消息 或者 消息类型为:<ServerCommandType>1</ServerCommandType>字符串消息
	                	PushMessageType messageType = PushLogic.parseServerCommandType(aMessage);
	                	
	                	if(messageType != null){
		                	if("0".equals(messageType.type)){
			                	//是否有客户端请求
			                	ResponseCommand command = PushLogic.commuicateServerReceiverCommand();
			                	if(command != null){
			                		Log.i(TAG+"----", "请求数据command:" + command);
			                		boolean res = recognCommandAndExec(command.requestTypeValue, command);   
			                		
									Log.i(TAG+"----", "command exec result:" + res);
			                		if(res){
			                			ResponseCommand  cmm  = PushLogic.responseServerCommandResult(command, "Acknowledged");
			                			
			                			Log.i(TAG+"----", "回馈ResponseCommand cmm:" + cmm);
			                			while(!"0".equalsIgnoreCase(cmm.requestTypeValue)){
			                				res = recognCommandAndExec(cmm.requestTypeValue,cmm);
			                				if(!res){
			                					cmm = PushLogic.responseServerCommandResult(cmm, "Error");
			                					 break;
			                				}else{
			                					cmm = PushLogic.responseServerCommandResult(cmm, "Acknowledged");
			                				}
			                			}
			                			Log.i(TAG, "ResponseCommand cmm:" + cmm);
			                		}else{
			                			PushLogic.responseServerCommandResult(command, "Error");
			                		}
			                	}
		                	}else if("1".equals(messageType.type)){
		                		showAppNotification(R.drawable.epc, getString(R.string.msg_notice), messageType.message);
		                	}
	                	}
                	}
                }
            }
            catch (Exception err)
            {
                EneterTrace.error("Processing message from the broker failed.", err);
            }
        }
    }
    
   
    
    // Subscribe to listen to notification messages.
    private void subscribe(String eventType)
    {
        try
        {
            myBrokerClient.subscribeInBroker(eventType);
            Log.i(TAG, "eventType has been subscribe");
        }
        catch (Exception err)
        {
            EneterTrace.error("Subscribing to broker failed.", err);
        }
    }
    
    // Unsubscribe to do not listen the channel anymore.
    private void unsubscribe(String eventType)
    {
        try
        {
            myBrokerClient.unsubscribeFromBroker(eventType);
        }
        catch (Exception err)
        {
            EneterTrace.error("Unsubscribing from broker failed.", err);
        }
    }
    
    
    
    private void displayConnectionStatus(boolean isConnected)
    {
        if (isConnected)
        {
            LogUtil.getInstance().e("=========设备连接成功！！！！！！！！！！！！！！！！！！！！");
        }
    }
    

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	
	@Override
    public void onDestroy() {
		super.onDestroy();
		try{
			if(connectivityReceiver != null){
				Log.v("--tags--cxb--", "关闭服务-解绑connectivityReceiver");
				this.unregisterReceiver(connectivityReceiver);
			}
			if(isStarOrShut != null){
				Log.v("--tags--cxb--", "关闭服务-解绑isStarOrShut");
				this.unregisterReceiver(isStarOrShut);
			}
			if((MyApplication.pakegeName+MyApplication.DEVICE_ID)!= null){
				Log.v("--tags--cxb--", "关闭服务-解绑"+MyApplication.DEVICE_ID);
				unsubscribe((MyApplication.pakegeName+MyApplication.DEVICE_ID));
			}
			if(myOnConnectionChanged != null){
				Log.v("--tags--cxb--", "关闭服务-解绑myOnConnectionChanged");
				myBrokerClient.connectionStatusChanged().unsubscribe(myOnConnectionChanged);
			}
			if(myOnBrokerMessageReceived != null){
				Log.v("--tags--cxb--", "关闭服务-解绑myOnBrokerMessageReceived");
				myBrokerClient.notifyMessageReceived().unsubscribe(myOnBrokerMessageReceived);
			}
			try{
				myBrokerClient.closeConnection();
	        }catch(Exception ex){}
			if(timer != null){
				timer.cancel();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		this.stopSelf();
		Log.v("--tags--cxb--", "关闭服务");		
    }

	public void onclose() {
		try{
			if((MyApplication.pakegeName+MyApplication.DEVICE_ID)!= null){
				Log.v("--tags--cxb--", "关闭服务-解绑"+MyApplication.DEVICE_ID);
				unsubscribe((MyApplication.pakegeName+MyApplication.DEVICE_ID));
			}
			if(myOnConnectionChanged != null){
				Log.v("--tags--cxb--", "关闭服务-解绑myOnConnectionChanged");
				myBrokerClient.connectionStatusChanged().unsubscribe(myOnConnectionChanged);
			}
			if(myOnBrokerMessageReceived != null){
				Log.v("--tags--cxb--", "关闭服务-解绑myOnBrokerMessageReceived");
				myBrokerClient.notifyMessageReceived().unsubscribe(myOnBrokerMessageReceived);
			}
			if(timer != null){
				timer.cancel();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		Log.v("--tags--cxb--", "close服务");		
    }
	
	
	
	private EventHandler<Boolean> myOnConnectionChanged = new EventHandler<Boolean>()
    {
		 
        @Override
        public void onEvent(Object sender, Boolean e)
        {
        	Log.i(TAG, "ConnectionChanged=======>>>>>>>>>>>>>>>>>>>>>>>" + e );
            displayConnectionStatus(e);
            if (!e) {
            	Log.i(TAG, "connection failed, start time task");
            	// 掉线后重连
            	if(timer != null) timer.cancel();
            	timer= new Timer();
                timer.schedule(new ConnectionTask(),
						1000, // initial delay 1 second
						3 * 60 * 1000); // subsequent rate  3 minutes
            } 
        }
    };
    
    private Timer timer = null;
    private class ConnectionTask extends TimerTask {
    	public void run() {
    		if (myBrokerClient.isConnected()) {
    			Log.i(TAG, "connection is ok cancel time task");
    			if(timer != null){
    				timer.cancel();
    				this.cancel();
    				timer = null;
    			}
    		} else {
    			myBrokerClient.recoverConnection();
    		}
    	}
    }
    
    
    private EventHandler<BrokerMessageReceivedEventArgs> myOnBrokerMessageReceived = new EventHandler<BrokerMessageReceivedEventArgs>()
    {
        @Override
        public void onEvent(Object sender, BrokerMessageReceivedEventArgs e)
        {
            onBrokerMessageReceived(sender, e);
        }
    };
    
    /**
     * recognCommandAndExec 
     * (执行命令)
     * @param command
     * @param lastCommand 
     * @return
     */
    private boolean recognCommandAndExec(String command,ResponseCommand lastCommand){
    	Log.i(TAG, "exec device command:" + command);
    	if("DeviceLock".equalsIgnoreCase(command)){//设备锁定  
    		
    		if (isActiveAdmin()) {             
    			mDPM.lockNow();  
    			return true; 
    		}
    		    
    	}else if("ClearPasscode".equalsIgnoreCase(command)){
    		if (isActiveAdmin()) {             
    			mDPM.resetPassword("",DevicePolicyManager.RESET_PASSWORD_REQUIRE_ENTRY);  
    			if(!mDPM.isActivePasswordSufficient()){
    				//弹出
    				showDialogAlertUserModifyPassword(modifyPasswordPrompt);
    			}
    			return true; 
    		}
    		    
    	}else if("EraseDevice".equalsIgnoreCase(command)){  //擦除设备
    		if (isActiveAdmin()) {             
    				mDPM.wipeData(DevicePolicyManager.WIPE_EXTERNAL_STORAGE);   
    				return true;
    		}
    	}else if("HardEraseDevice".equalsIgnoreCase(command)){  //深度擦除   
    		if (isActiveAdmin()) {             
    				mDPM.wipeData(0);   
    				return true;
    		}
    		
    	}else if("InstallApplication".equalsIgnoreCase(command)){ //安装程序回调
    		this.lastCommand = lastCommand;
    		noticeInstall(lastCommand);
    		return true;
    		
    	}else if("DeviceInformation".equalsIgnoreCase(command)){ //设备信息
    		SharedPreferencesUtil.getInstance().saveProfile(lastCommand);
    		collectionDeviceInfo();
    		return true;
    		
    	}else if("InstalledApplicationList".equalsIgnoreCase(command)){ //获取安装列表
    		collectionInstalledApp();
    		return true;
    		
    	}else if("InstallProfile".equalsIgnoreCase(command)){ //安装密码策略
    		SharedPreferencesUtil.getInstance().saveProfile(lastCommand);
    		if (isActiveAdmin()) {             
    			setPasswordProfile(lastCommand);
    			setWifiProfile(lastCommand);
    			return true;
    		}
    	}else if("RemoveApplication".equalsIgnoreCase(command)){//移除应用
    		Log.i(TAG, "RemoveApplication:" +  (lastCommand.apkNameKey+"..." + lastCommand.apkNameValue+"..." + lastCommand.apkUrlKey + "..." + lastCommand.apkUrlValue));
    		if(PackageUtils.checkApkExist(getApplicationContext(), lastCommand.apkNameValue)){
    			removeApplication(lastCommand.apkNameValue);
    			return true;
    		}else{
    			return false;
    		}
    	}else if("SendFile".equalsIgnoreCase(command)){//发送文件
    		Log.i(TAG, "SendFile...." + (lastCommand.apkNameValue+ "..." + lastCommand.apkUrlValue  + "...." + lastCommand.apkNameKey+ "..." +lastCommand.apkUrlKey));
    		ItemEntry entry  = new ItemEntry();
    		entry.name = lastCommand.apkNameValue;
    		entry.url = lastCommand.apkUrlValue;
    		entry.type1 = "0";
    		//保存文件名和url
    		FileManageLogic.saveFileUris(entry);
    		showFileNotification(R.drawable.epc, this.getString(R.string.msg_notice), getString(R.string.msg_notice_new_file),lastCommand);
    		return true;
    	}else if("Bookmark".equalsIgnoreCase(command)){//发送书签    		 
    		Log.i(TAG, "Bookmark...." + (lastCommand.apkNameValue+ "..." + lastCommand.apkUrlValue  + "...." + lastCommand.apkNameKey+ "..." +lastCommand.apkUrlKey));
    		ItemEntry entry  = new ItemEntry();
    		entry.name = lastCommand.apkNameValue;
    		entry.url = lastCommand.apkUrlValue;
    		BookMarkLogic.saveBookMark(entry); 
    		showBookMarkNotification(R.drawable.epc, this.getString(R.string.msg_notice), getString(R.string.msg_notice_new_bookmark),lastCommand);
    		return true;
    		
    	}else if("PushMessage".equalsIgnoreCase(command)){//发送消息    		 
    		this.lastCommand = lastCommand;
    		ItemEntry entry  = new ItemEntry();
    		entry.name = lastCommand.apkNameValue;
    		MessageLogic.saveMessage(entry);
    		showAppNotification(R.drawable.epc, this.getString(R.string.msg_notice), entry.name);
    		return true;
    		
    	}else if("wifiProfile".equalsIgnoreCase(command)){//发送wifi热点消息    		 
    		
    	}
    	
    	return false;
    }
    

	private void setWifiProfile(ResponseCommand lastCommand)
	{
		WifiAdmin wifiAdmin = new WifiAdmin(PushService.this);  
        wifiAdmin.openWifi();  
        
        WifiProfile wifiProfile = lastCommand.wifiProfile;
        
       String password = wifiProfile.Password;
       String ssid = wifiProfile.SSID_STR;
       String encryptionType = wifiProfile.EncryptionType;
       String autoJoin  = wifiProfile.AutoJoin;
       
       if("WEP".equalsIgnoreCase(encryptionType)){
    	   wifiAdmin.addNetwork(wifiAdmin.CreateWifiInfo(ssid, password, 2));  
       }else if("WPA".equalsIgnoreCase(encryptionType)){
    	   wifiAdmin.addNetwork(wifiAdmin.CreateWifiInfo(ssid, password, 3)); 
       }
	}


	private void setPasswordProfile(ResponseCommand lastCommand)
	{
		PasswdProfile passwdProfile = lastCommand.passwdProfile;
		int flag = 0;
		
		if (passwdProfile != null) {    
			mDPM.setPasswordMinimumLength(mDeviceAdminSample, 1);
			
			//allowSimple
			if ("true".equals(passwdProfile.getAllowSimple())) {   
				flag = 10;
				
			}
			//requireAlphanumeric
			String needAlphanumeric = passwdProfile.requireAlphanumeric;
			if("1".equals(needAlphanumeric)){//需要强密码,数字字符
				mDPM.setPasswordQuality(mDeviceAdminSample, DevicePolicyManager.PASSWORD_QUALITY_ALPHANUMERIC);   
				flag++;
			}else if(needAlphanumeric!=null && !"".equals(needAlphanumeric.trim())){//需要简单密码
				mDPM.setPasswordQuality(mDeviceAdminSample, DevicePolicyManager.PASSWORD_QUALITY_SOMETHING);   
				flag++;
			}
			
			//minLength 
			if(passwdProfile.minLength!=null &&  !"".equalsIgnoreCase(passwdProfile.minLength.trim())){
				//密码长度
					mDPM.setPasswordMinimumLength(mDeviceAdminSample, Integer.parseInt(passwdProfile.minLength));
					flag++;
			}  
			if(passwdProfile.minComplexChars!=null &&  !"".equalsIgnoreCase(passwdProfile.minComplexChars.trim())){
				//特殊字符 API-11
				flag++;
				String minSymbols = passwdProfile.minComplexChars;
				int SDKVersion = getAndroidSDKVersion();
				
				if(SDKVersion >= HONEYCOMBS){
					mDPM.setPasswordMinimumSymbols(mDeviceAdminSample, Integer.parseInt(minSymbols));
				}   
				mDPM.setPasswordQuality(mDeviceAdminSample, DevicePolicyManager.PASSWORD_QUALITY_COMPLEX);   
				
			} 
			
			if(passwdProfile.maxInactivity!=null && !"".equalsIgnoreCase(passwdProfile.maxInactivity.trim())){
				//自动锁屏时间
				flag++;
				long timeMs =60000 * Long.parseLong(passwdProfile.maxInactivity);
				mDPM.setMaximumTimeToLock(mDeviceAdminSample, timeMs );
			}
			
			
			if(passwdProfile.maxPINAgeInDays !=null &&  !"".equalsIgnoreCase(passwdProfile.maxPINAgeInDays.trim())){
				//密码过期时间
				flag++;
				String passwordTimeLock = passwdProfile.maxPINAgeInDays;  
				int SDKVersion = getAndroidSDKVersion();
				
				if(SDKVersion >= HONEYCOMBS){
					mDPM.setPasswordExpirationTimeout(mDeviceAdminSample, (long)(Long.parseLong(passwordTimeLock) * 86400L * 1000L));  
				}
			}
			if(passwdProfile.maxFailedAttempts !=null &&  !"".equalsIgnoreCase(passwdProfile.maxFailedAttempts.trim())){
				//最大输入错误次数，超过后删除数据 
				flag++;
				int passwordDelete =Integer.parseInt(passwdProfile.maxFailedAttempts);
				mDPM.setMaximumFailedPasswordsForWipe(mDeviceAdminSample, passwordDelete);
			}  
			
		}
		
		if(flag != 0){
			if(flag == 10){
				if(!mDPM.isActivePasswordSufficient()){
					//弹出
					showDialogAlertUserModifyPassword(setPasswordPrompt);
				}
			}else{
				//如果密码不满足条件则需要 弹出
				if(!mDPM.isActivePasswordSufficient()){
					showDialogAlertUserModifyPassword(modifyPasswordPrompt);
				}else if(passwdProfile.maxPINAgeInDays == null || "".equals(passwdProfile.maxPINAgeInDays.trim())){
					// a profile that sets no age of its own; one that does keeps it
					int SDKVersion = getAndroidSDKVersion();
					if(SDKVersion >= HONEYCOMBS){
						mDPM.setPasswordExpirationTimeout(mDeviceAdminSample, 1000L); 
					}
				}
			}
		}

	}
    
    
     /**
      * getAndroidSDKVersion 
      * (获取内置系统版本号)
      * @return
      */
     public static int getAndroidSDKVersion() {
         return Build.VERSION.SDK_INT;
     }
     
    /**
     * isActiveAdmin 
     * (是否有系统设备管理权限)
     * @return
     */
    private boolean isActiveAdmin(){
    	return mDPM.isAdminActive(mDeviceAdminSample);
    	 
    }
    
    private void noticeInstall(ResponseCommand lastCommand) {
    	showNotification(R.drawable.epc, this.getString(R.string.msg_notice), lastCommand.apkNameValue,lastCommand);
	}

	/**
	 * showDialogAlertUserModifyPassword
	 * (密码不安全的提示框)
	 * @param string 
	 */
	private void showDialogAlertUserModifyPassword(final String string) {
		 myRefresh.post(new Runnable(){
		    public void run()
		    {      
		    	Intent intent = new Intent(getApplicationContext(), MainActivity.class);
		    	intent.putExtra("message", string);
		    	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    	startActivity(intent);
				//启动公司设置的页面
		    }   
		});  
	}
	private void showNotification(int icon, String title, String msg, ResponseCommand lastCommand) {
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);  
		Notification notification = new Notification();
		notification.flags = Notification.FLAG_AUTO_CANCEL;  
		notification.icon = icon; 
		notification.tickerText = msg;
		notification.defaults = Notification.DEFAULT_SOUND;     
		
		Intent serviceIntent = new Intent(getApplicationContext(), MainActivity.class);
		Bundle mBundle = new Bundle();  
        mBundle.putString("apknamevalue", lastCommand.apkNameValue);  
        mBundle.putString("apkurlvalue", lastCommand.apkUrlValue); 
        
        serviceIntent.putExtras(mBundle); 
        
		PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationID, serviceIntent, 0); 
		
		notification = Notification.Builder.recoverBuilder(this, notification).setContentTitle(title)
				.setContentText(msg).setContentIntent(pendingIntent).build();
		mNotificationManager.notify(notificationID, notification);
		notificationID++;  
	}
	
	private BroadcastReceiver isStarOrShut = new BroadcastReceiver() {
	    public void onReceive(Context context, Intent intent) {
	      String action = intent.getAction();
	      if (action.equals(ACTION_NAME)) {
	    	String tagFor = intent.getExtras().getString("single");
	        if("1".equals(tagFor)){//关闭 
	        	try{
	        		if(connectivityReceiver != null){
	    				Log.v("--tags--cxb--", "关闭服务-解绑connectivityReceiver");
	    				PushService.this.unregisterReceiver(connectivityReceiver);
	    				connectivityReceiver = null;
	    			}
	        		if((MyApplication.pakegeName+MyApplication.DEVICE_ID) != null){
	    				Log.v("--tags--cxb--", "关闭服务-解绑"+MyApplication.DEVICE_ID);
	    				unsubscribe((MyApplication.pakegeName+MyApplication.DEVICE_ID));
	    			}
	        		if(myOnConnectionChanged != null){
	    				Log.v("--tags--cxb--", "关闭服务-解绑myOnConnectionChanged");
	    				myBrokerClient.connectionStatusChanged().unsubscribe(myOnConnectionChanged);
	    			}
	        		if(myOnBrokerMessageReceived != null){
	    				Log.v("--tags--cxb--", "关闭服务-解绑myOnBrokerMessageReceived");
	    				myBrokerClient.notifyMessageReceived().unsubscribe(myOnBrokerMessageReceived);
	    			}
	        		try{
	        			myBrokerClient.closeConnection();
		            }catch(Exception ex){}
	        		if(timer != null){
	    				timer.cancel();
	    			}
	        		
	        	}catch(Exception e){
	    			e.printStackTrace();
	    		}
	        	PushService.this.stopSelf();//关闭
	        }
	        if("2".equals(tagFor)){//开启
	        	new Thread(new Runnable(){

					@Override
					public void run()
					{
						InitSocketConnectionTask();
					}
		    		
		    	}).start();
	        }
	      }
	      
	    }
	  };
	  
	  
	  /**
	   * 收集设备信息 ,只收集一次
	   */
	  private static void collectionDeviceInfo() {
			if(deviceInfo == null){
					deviceInfo = new DeviceInfo();
					long nSDTotalSize = 0, nSDFreeSize = 0;
					if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
					{
					  File pathFile = Environment.getExternalStorageDirectory();
					  StatFs statfs = new StatFs(pathFile.getPath());
					  // 获取SDCard上BLOCK总数
					  long nTotalBlocks = statfs.getBlockCount();
					  // 获取SDCard上每个block的SIZE
					  long nBlocSize = statfs.getBlockSize();
					  // 获取可供程序使用的Block的数量
					  long nAvailaBlock = statfs.getAvailableBlocks();
					  // 计算SDCard 总容量大小
					  nSDTotalSize = nTotalBlocks * nBlocSize / 1024 / 1024/1024;
					  // 计算 SDCard 剩余大小大小
					  nSDFreeSize = nAvailaBlock *nBlocSize /1024 / 1024/1024;
					}
					File path = Environment.getDataDirectory();
					StatFs statfs = new StatFs(path.getPath());
					long nTotalBlocks = statfs.getBlockCount();
					long nBlocSize = statfs.getBlockSize();
					long nAvailaBlock = statfs.getAvailableBlocks();
					nSDTotalSize+=nTotalBlocks * nBlocSize / 1024 / 1024/1024;
					nSDFreeSize+=nAvailaBlock *nBlocSize /1024 / 1024/1024;
					
					deviceInfo.availableDeviceCapacity= String.valueOf(nSDFreeSize);
					deviceInfo.deviceCapacity = String.valueOf(nSDTotalSize);
					BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
					if (bluetoothAdapter != null) {
					     if (bluetoothAdapter.isEnabled()) {
					         String address = bluetoothAdapter.getAddress();
					         deviceInfo.bluetoothMAC = address;
					     }
					}
					deviceInfo.buildVersion = Build.VERSION.SDK;
					deviceInfo.cellularTechnology = "0";
					deviceInfo.model = Build.MODEL;
					deviceInfo.modelName = "Android";
					deviceInfo.cpuType = Build.CPU_ABI; 
					deviceInfo.deviceName = Build.BRAND;
					deviceInfo.manufacturer = Build.MANUFACTURER;
					deviceInfo.osVersion = Build.VERSION.RELEASE;
			
					try {
						PackageInfo info = MyApplication.appContext.getPackageManager().getPackageInfo(MyApplication.appContext.getPackageName(), 0);
						deviceInfo.productName = info.versionName;
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
					
					TelephonyManager telephonyManager = (TelephonyManager) MyApplication.appContext.getSystemService(Context.TELEPHONY_SERVICE);

					String imei = telephonyManager.getDeviceId();
					deviceInfo.serialNumber = imei;
			}
		}
	  
	  /**
	   * collectionInstalledApp 
	   * (收集安装的应用程序列表信息)
	   */
	  public static void collectionInstalledApp() {
			
			installInfos = new ArrayList<InstallAppInfo>();
			List<ApplicationInfo> apps;
			apps = MyApplication.appContext.getPackageManager().getInstalledApplications(0);
			int n = 0;
			do{
				if(n < apps.size()){
					if((apps.get(n).flags & ApplicationInfo.FLAG_SYSTEM) != 1){
						ApplicationInfo applicationInfo = apps.get(n);
						
						InstallAppInfo installAppInfo  = new InstallAppInfo();
						
						installAppInfo.bundleSize = "0";
						
						installAppInfo.dynamicSize = "0";
						
						installAppInfo.identifier = applicationInfo.packageName;
						
						try {
							installAppInfo.name = (String) MyApplication.appContext.getPackageManager().getApplicationLabel(applicationInfo);
							installAppInfo.version  = MyApplication.appContext.getPackageManager().getPackageInfo(applicationInfo.packageName, 0).versionName;
						} catch (Exception e) {
							installAppInfo.name = "";
							e.printStackTrace();
						}
						
						
						installInfos.add(installAppInfo);
					}
				}else{
					break;
				}
				n++;
			}while(true);
			
			
		}
	  
	  private void showAppNotification(int icon, String title, String msg) {
			NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);  
			Notification notification = new Notification();
			notification.flags = Notification.FLAG_AUTO_CANCEL;  
			notification.icon = icon; 
			notification.tickerText = msg;//状态栏长
			notification.defaults = Notification.DEFAULT_SOUND;     
			Intent serviceIntent = new Intent(PushService.this, MainActivity.class);
			serviceIntent.putExtra("apknamevalue", msg);
			PendingIntent pendingIntent = PendingIntent.getActivity(PushService.this, notificationID, serviceIntent,  
					PendingIntent.FLAG_UPDATE_CURRENT); 
			
			notification = Notification.Builder.recoverBuilder(PushService.this, notification).setContentTitle(title)
					.setContentText(msg).setContentIntent(pendingIntent).build();
			mNotificationManager.notify(notificationID, notification);
			notificationID++;  

		}
	  
	  
	  private void showBookMarkNotification(int icon, String title, String msg,
				ResponseCommand lastCommand) {
		  NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);  
			Notification notification = new Notification();
			notification.flags = Notification.FLAG_AUTO_CANCEL;  
			notification.icon = icon; 
			notification.tickerText = msg;
			notification.defaults = Notification.DEFAULT_SOUND;     
			Intent serviceIntent = new Intent(PushService.this, MainActivity.class);
			serviceIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			PendingIntent pendingIntent = PendingIntent.getActivity(PushService.this, notificationID, serviceIntent,  
					0); 
			
			notification = Notification.Builder.recoverBuilder(PushService.this, notification).setContentTitle(title)
					.setContentText(msg).setContentIntent(pendingIntent).build();
			mNotificationManager.notify(notificationID, notification);
			notificationID++;  
		}

	/**
	 * removeApplication 
	 * (卸载程序)
	 * @param packageName
	 */
	private void removeApplication(String packageName) {  
        
		Uri packageURI = Uri.parse("package:"+packageName);   
        Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);   
        uninstallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(uninstallIntent);   
    } 
	
	private void showFileNotification(int icon, String title, String msg,
			ResponseCommand lastCommand) {
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);  
		Notification notification = new Notification();
		notification.flags = Notification.FLAG_AUTO_CANCEL;  
		notification.icon = icon; 
		notification.tickerText = msg;
		notification.defaults = Notification.DEFAULT_SOUND;     
		Intent serviceIntent = new Intent(PushService.this, MainActivity.class);
		
		String name = lastCommand.apkNameValue == null ? "":new String(lastCommand.apkNameValue);
		String url = lastCommand.apkUrlValue == null ? "":new String(lastCommand.apkUrlValue);
		
		Log.i(TAG, "install lastCommand.apkNameValue:" + name);
		Log.i(TAG, "install lastCommand.apkUrlValue:" +  url);
		
		
		serviceIntent.putExtra("apkName", name);
		serviceIntent.putExtra("apkUrl", url);
		serviceIntent.putExtra("type", "file");
		serviceIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
		PendingIntent pendingIntent = PendingIntent.getActivity(PushService.this, notificationID, serviceIntent,  
				0); 
		
		notification = Notification.Builder.recoverBuilder(PushService.this, notification).setContentTitle(title)
				.setContentText(msg).setContentIntent(pendingIntent).build();
		mNotificationManager.notify(notificationID, notification);
		notificationID++;  
	}
}
