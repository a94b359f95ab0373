/*
 * Shows the installed version, checks a server for version data on a background thread, and lets
 * the user download and install a new APK through DownloadService. The check thread stores
 * versionData and posts FLAG_CHECK_UPDATE to mUIHandler, which compares version names on the main
 * thread. Starting a download starts and binds the service; when conn connects it registers
 * callback and calls start, and callback feeds progress to the bar and, through mHandler, to the
 * progress text. At 100 the progress panel gives way to the install prompt. The panel, the prompt
 * and both cancel paths share binder, isBinded, the download flag in myApp and the static flags in
 * Contacts.
 */
package com.quarobex.activity.my;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarobex.activity.BaseActivity;
import com.quarobex.activity.messsage.MsgCenterActivity;
import com.quarobex.config.Contacts;
import com.quarobex.request.GetVersionData;
import com.quarobex.service.DownloadService;
import com.quarobex.quarobex_easy_packer.R;
import com.quarobex.utils.UpdateManager;
import com.quarobex.utils.UtilApplication;
import com.quarobex.utils.VersionData;

import java.io.File;

public class UpdateActivity extends BaseActivity  implements OnClickListener{       
	private Button btn_my_title;
	private TextView tv_my_title;
	private TextView iv_my_title;
	private UpdateManager updateManager;
	
	/** 版本更新 */
	private TextView tv_update_versionname;
	private TextView tv_update_hiht;
	private TextView tv_update_message;
	private Button btn_update;
	private PopupWindow typewin;
	
	private String versionName;
	private VersionData versionData;
	private final int FLAG_CHECK_UPDATE = 1;
	
	/**进度条**/
	private Button cancelBtn ;
	private ProgressBar progressBar ;
	private LinearLayout updatePanel ; 
	private TextView tv_number_update; 
	private boolean isBinded;
	/**
	 * Static so other classes can tell whether this screen exists; true from the end of onCreate
	 * until onDestroy.
	 */
	public static boolean isShow = false;
	/**
	 * Gates the rebind in onResume and onNewIntent; onStop sets it back to false.
	 */
	private boolean isDestroy = false;
	
	/** 是否要立即安装 */
	private Button btn_prompt_cancel, btn_prompt_sure;
	private  RelativeLayout prompt_choice;
	private TextView tv_prompt_title;
	private LinearLayout ll_update;
	/**
	 * Created while the activity is being built on the main thread, so handleMessage runs there
	 * and may touch views posted from the check thread.
	 */
	private Handler mUIHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case FLAG_CHECK_UPDATE:					
					String[] strings = versionName.split("\\.");  
					// If versionData is null, neither the update section nor the up-to-date hint
					// is shown.
					if (versionData != null) {	
						// Plain string inequality, so any difference counts: local "1.2.0" against
						// server "1.1.9" still shows the update section.
						if (!versionData.getVersionName().equals(versionName)) {
							ll_update.setVisibility(View.VISIBLE);
							tv_update_message.setText(versionData.getMessage().trim());
						} else {
							tv_update_hiht.setVisibility(View.VISIBLE);
						}
					}
					
					break;
				default:
					break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update);
		
		initDate();
		initTitle();
		initView();
		checkVsersion();
		isShow = true;
		// When myApp already flags a running download, the service is started and bound again so
		// conn re-registers callback and the progress panel reappears.
		if(myApp.isDownload()){
			Contacts.IsSplashUpdate=true;
			myApp.setDownload(true);
			Intent it = new Intent(this,DownloadService.class);
			startService(it);
			bindService(it, conn, Context.BIND_AUTO_CREATE);
			updatePanel.setVisibility(View.VISIBLE);
		}
		// Runs after the download branch, so a pending install replaces a progress panel that was
		// just made visible.
		if(Contacts.IsinstallApk){
			updatePanel.setVisibility(View.GONE);
			prompt_choice.setVisibility(View.VISIBLE);
		}
	}
	/** 是否要安装 */
	private void PromptChoice(){
		prompt_choice=(RelativeLayout) findViewById(R.id.prompt_choice);
        tv_prompt_title=(TextView) findViewById(R.id.tv_prompt_title);
		tv_prompt_title.setText("是否要立即安装APP？");
		btn_prompt_cancel=(Button) findViewById(R.id.btn_prompt_cancel);
		btn_prompt_cancel.setText("否");
		btn_prompt_cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cancels the download before unbinding, stops the service only if binder reports
				// it canceled, then leaves the screen.
				prompt_choice.setVisibility(View.GONE);
				Contacts.IsSplashUpdate=true;
				Contacts.IsinstallApk=false;
				myApp.setDownload(false);
				Contacts.IsSplashUpdate=false;
				tv_number_update.setText("正在下载");
				if(binder!=null){
					binder.cancel();
					binder.cancelNotification();
				}
				if(isBinded){
					System.out.println(" onDestroy   unbindservice");
					// isBinded is not cleared here; only onServiceDisconnected sets it to false.
					unbindService(conn);
				}
				if(binder!=null&&binder.isCanceled()){
					System.out.println(" onDestroy  stopservice");
					Intent it = new Intent(UpdateActivity.this,DownloadService.class);
					stopService(it);
				}
				onBackPressed();
			}
		});
		btn_prompt_sure=(Button) findViewById(R.id.btn_prompt_sure);
		btn_prompt_sure.setText("是");
		btn_prompt_sure.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// installApk closes this activity through callback before the download flag is
				// cleared.
				installApk();
				myApp.setDownload(false);
				
			}
		});
	}
	
	@Override
	public void initDate() {
		super.initDate();
		// Read before initView and checkVsersion run, because the title label and the comparison
		// in mUIHandler both need versionName.
		versionName = UtilApplication.getApplicationVersionName(this);
	}
	
	@Override
	public void initView() {
		super.initView();
		tv_update_versionname = (TextView) findViewById(R.id.tv_update_versionname);
		tv_update_versionname.setText("For Android "+versionName);
		tv_update_hiht = (TextView)findViewById(R.id.tv_update_hiht);
		ll_update = (LinearLayout)findViewById(R.id.ll_update);
		btn_update = (Button) findViewById(R.id.btn_update);
		btn_update.setOnClickListener(this);
		tv_update_message = (TextView) findViewById(R.id.tv_update_message);		
		
		updatePanel = (LinearLayout)findViewById(R.id.proarea);
		cancelBtn = (Button)findViewById(R.id.btn_cancel);
		progressBar = (ProgressBar)findViewById(R.id.progress);
		tv_number_update=(TextView)findViewById(R.id.progresstxt);
		// Same teardown as the prompt's cancel button, but the activity stays open with the panel
		// hidden.
		cancelBtn.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {				
				myApp.setDownload(false);
				updatePanel.setVisibility(View.GONE);
				if(binder!=null){
					binder.cancel();
					binder.cancelNotification();
				}
				if(isBinded){
					System.out.println(" onDestroy   unbindservice");
					unbindService(conn);
				}
				if(binder!=null&&binder.isCanceled()){
					System.out.println(" onDestroy  stopservice");
					Intent it = new Intent(UpdateActivity.this,DownloadService.class);
					stopService(it);
				}
			}
		});
		// Called last so the prompt views exist before onCreate checks Contacts.IsinstallApk.
		PromptChoice();
	}
	
	@Override
	public void initTitle() {
		super.initTitle();
		btn_my_title = (Button)findViewById(R.id.btn_my_title);
		btn_my_title.setOnClickListener(this);
		tv_my_title = (TextView)findViewById(R.id.tv_my_title);
		tv_my_title.setText("版本更新");
		iv_my_title = (TextView)findViewById(R.id.iv_my_title);
		iv_my_title.setBackgroundResource(R.drawable.point_point);
		iv_my_title.setVisibility(View.GONE);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_update:
				updateApp();
				break;
			case R.id.btn_my_title:
				UpdateActivity.this.onBackPressed();
				break;
			case R.id.iv_my_title:
				typewin(iv_my_title);
				break;
	
			default:
				break;
		}
	}
	private DownloadService.DownloadBinder binder;
	/**
	 * Needs versionData to be non-null. Publishes the download URL in the shared Contacts.APK_URL,
	 * flags the download in myApp, then starts and binds the service.
	 */
	private void updateApp(){
		updatePanel.setVisibility(View.VISIBLE);
		String apkName = "app"+versionData.getVersionName()+".apk";
		String apkUrl = versionData.getDownloadUrl();
		Contacts.APK_URL = apkUrl;
		String apkpath = Environment.getExternalStorageDirectory()+"";
		myApp.getDownloadPath();
		
		myApp.setDownload(true);
		Intent it = new Intent(UpdateActivity.this,DownloadService.class);
		// Starting before binding keeps the service running after this activity unbinds; binding
		// hands the binder to conn.
		startService(it);
		bindService(it, conn, Context.BIND_AUTO_CREATE);		

	}
	//版本更新模块
	ServiceConnection conn = new ServiceConnection() {

		public void onServiceDisconnected(ComponentName name) {
			isBinded = false;
		}

		// The cast expects DownloadService to return a DownloadBinder. callback is added before
		// start so the first progress report reaches this activity.
		public void onServiceConnected(ComponentName name, IBinder service) {

			binder = (DownloadService.DownloadBinder) service;
			System.out.println("服务启动!!!"); 
			isBinded = true;
			
			binder.addCallback(callback);
			binder.start();
		}
	};
	/**
	 * msg.what carries the percentage: progress 42 sets the text to 42%. At exactly 100 the panel
	 * is hidden and the install prompt shown.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			tv_number_update.setText("当前进度 ： " +msg.what +"%");
			if(msg.what==100){
				updatePanel.setVisibility(View.GONE);	
				prompt_choice.setVisibility(View.VISIBLE);
							}
		}

	};
	/**
	 * Accepts either the string "finish" or an Integer percentage; any other type fails the cast.
	 * The bar is set on the calling thread, while the text goes through mHandler.
	 */
	private ICallbackResult callback = new ICallbackResult() {

		public void OnBackResult(Object paramObject) {
			if ("finish".equals(paramObject)) {
				UpdateActivity.this.finish();
			} else {
				int progress = (Integer) paramObject;
				progressBar.setProgress(progress);
				mHandler.sendEmptyMessage(progress);
			}
		}
	};
	
	public interface ICallbackResult {
		void OnBackResult(Object paramObject);
	}

	/**
	 * The fetch runs off the main thread; the result is written to versionData before the message
	 * is sent, so the handler reads the new value.
	 */
	private void checkVsersion(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				GetVersionData gvd = new GetVersionData();

				versionData = gvd.getDataFromUrl(Contacts.VERSIONURL);					
				mUIHandler.sendEmptyMessage(FLAG_CHECK_UPDATE);
			}
		}).start();
	}

		/**
		 * 显示顶部消息弹出框
		 */
		public void typewin(TextView dependView) {
			// "Main" closes this activity and the static SetupActivity.activity; "message" opens
			// MsgCenterActivity. Both dismiss the popup first.
			typewin = showMessagePopWindow(mContext, dependView,
						new OnClickListener() {
	
							@Override
							public void onClick(View v) {
								Intent intent;
								switch (v.getId()) {
								case R.id.btn_menu_main:
                                      
									typewin.dismiss();

									UpdateActivity.this.finish();
									SetupActivity.activity.finish();
									break;
								case R.id.btn_menu_message:
	
									typewin.dismiss();
									intent = new Intent(UpdateActivity.this, MsgCenterActivity.class);
									startActivity(intent);									
									break;
	
								default:
									break;
								}
	
							}
	
						}, new OnDismissListener() {
	
							@Override
							public void onDismiss() {
							}
						});
			}
		   
		public PopupWindow showMessagePopWindow(Context mContext,
				View dependView, OnClickListener onClickListener,
				OnDismissListener onDismissListener) {
			LayoutInflater mInflater = (LayoutInflater) mContext
					.getSystemService(LAYOUT_INFLATER_SERVICE);
			View menuView = mInflater.inflate(R.layout.pop_menu_msg, null,
					true);
			// The last argument makes the popup focusable; with outside touch on, a tap outside
			// dismisses it. It drops one pixel below dependView.
			PopupWindow pw = new PopupWindow(menuView, LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT, true);
			Button btn_menu_main = (Button) menuView
					.findViewById(R.id.btn_menu_main);
			Button btn_menu_message = (Button) menuView
					.findViewById(R.id.btn_menu_message);
			btn_menu_main.setOnClickListener(onClickListener);
			btn_menu_message.setOnClickListener(onClickListener);
	
			pw.setOnDismissListener(onDismissListener);
			pw.setOutsideTouchable(true);
			pw.showAsDropDown(dependView, 0, 1);
			return pw;
		}
		@Override
		protected void onResume() {
			super.onResume();
			// Rebinds only when both isDestroy and the download flag are set, reattaching callback
			// to a download that is still running.
			if(isDestroy){
				if(myApp.isDownload()){
					Intent it = new Intent(UpdateActivity.this,DownloadService.class);
					startService(it);
					bindService(it, conn, Context.BIND_AUTO_CREATE);
				}
			}
			System.out.println(" notification  onresume");
				
		}
		@Override
		protected void onNewIntent(Intent intent) {
			super.onNewIntent(intent);
			// Same rebind as onResume, for when the activity is brought back with a new intent.
			if(isDestroy){
				if(myApp.isDownload()){
					Intent it = new Intent(UpdateActivity.this,DownloadService.class);
					startService(it);
					bindService(it, conn, Context.BIND_AUTO_CREATE);
				}
			}
			System.out.println(" notification  onNewIntent");
		}
		@Override
		protected void onStop() {
			super.onStop();
			isDestroy = false;
		}
		@Override
		protected void onDestroy() {
			super.onDestroy();
			isShow = false;
			// Only hides the panel; the static isShow above tells other classes this screen is
			// gone.
			updatePanel.setVisibility(View.GONE);
		}
		/**
		 * 安装apk
		 */
		private void installApk() {
			File apkfile = new File(Contacts.saveFileName);
			if (!apkfile.exists()) {
				return;
			}
			// 通过Intent安装APK文件
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.parse("file://" + apkfile.toString()),
					"application/vnd.android.package-archive");
			mContext.startActivity(intent);
			callback.OnBackResult("finish");
		}
		
		/**
		 * Unlike the inline cancel listener, it calls binder without a null check, so the service
		 * must already be connected.
		 */
		class OnClickListenerCancelBtn implements OnClickListener{

			@Override
			public void onClick(View v) {
				myApp.setDownload(false);
				updatePanel.setVisibility(View.GONE);
				binder.cancel();
				binder.cancelNotification();
			}
			
		}
}
