package com.example.pushservice.logic;

import android.os.Environment;
import android.util.Log;
import android.util.Xml;

import com.example.pushservice.Constant;
import com.example.pushservice.PushService;
import com.example.pushservice.ResponseCommand;
import com.example.pushservice.domain.InstallAppInfo;
import com.example.pushservice.model.PasswdProfile;
import com.example.pushservice.model.PushMessageType;
import com.example.pushservice.utils.LogUtil;
import com.quarobex.application.MyApplication;

import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.xmlpull.v1.XmlPullParser;

public class PushLogic {

	private static String TAG = PushLogic.class.getSimpleName();

	public static PushMessageType parseServerCommandType(String xmlStr) throws Exception {

		PushMessageType pushMessageType = null;
		// 取得pull解析器
		// 实例化pull解析器
		XmlPullParser xmlPullParser = Xml.newPullParser();
		// 设置需要解析的xml数据
		xmlPullParser.setInput(new StringReader(xmlStr));
		// 取得当前的事件类型
		int eventType = xmlPullParser.getEventType();
		// 循环,如果事件类型不是文档结束事件
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_TAG:
				if ("Root".equalsIgnoreCase(xmlPullParser.getName())) {
					pushMessageType = new PushMessageType();
				} else {
					if ("Type".equalsIgnoreCase(xmlPullParser.getName())) {
						pushMessageType.type = xmlPullParser.nextText();

					} else if ("Message".equalsIgnoreCase(xmlPullParser
							.getName())) {
						pushMessageType.message = xmlPullParser.nextText();
					}
				}
				break;
			}
			eventType = xmlPullParser.next();
		}
		return pushMessageType;

	}

	public static ResponseCommand commuicateServerReceiverCommand() throws Exception {
		StringBuffer sbr = new StringBuffer();
		sbr.append("<?xml version=\"1.0\" encoding=\"utf-8\" ?>")
				.append("<!DOCTYPE plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\" \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\"[]>")
				.append("<plist version=\"1.0\">")
				.append("<dict><key>Status</key><string>Idle</string><key>UDID</key><string>")
				.append(MyApplication.pakegeName + MyApplication.DEVICE_ID)
				.append("</string></dict>").append("</plist>");
		String requestDataStr = sbr.toString();
		Log.i(TAG, "request data:" + requestDataStr);
		return requestCommand(requestDataStr);
	}

	/**
	 * PUT请求数据到服务器并解析返回的命令(空闲请求和命令结果回馈共用)
	 */
	private static ResponseCommand requestCommand(String requestDataStr) throws Exception {
		ResponseCommand responseCommand = null;
		PasswdProfile passwdProfile = null;
		String path = String.format("%s/AP/RequestCommand.aspx", "https://"
				+ Constant.BASE_IP_mdm);
		URL destUrl = new URL(path);
		Log.i(TAG, "request path:" + destUrl.toString());
		LogUtil.getInstance().e("========="+destUrl.toURI().toString());

		HttpURLConnection httpCon = (HttpURLConnection) destUrl.openConnection();
		httpCon.setDoOutput(true);
		httpCon.setRequestMethod("PUT");
		OutputStreamWriter out = new OutputStreamWriter(
				httpCon.getOutputStream());
		out.write(requestDataStr);
		out.close();
		LogUtil.getInstance().e("========="+httpCon.getResponseCode());
		if (httpCon.getResponseCode() == HttpURLConnection.HTTP_OK) {
			InputStream is = httpCon.getInputStream();
			XmlPullParser xmlPullParser = Xml.newPullParser();
			xmlPullParser.setInput(is, "UTF-8");
			int eventType = xmlPullParser.getEventType();
			int dictCount = 0;
			int keyCount = 0;
			int stringCount = 0;
			boolean isPasswdProFlag = false;
			int proKey = 0;
			int profileKey=0;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					try {
						if ("dict".equalsIgnoreCase(xmlPullParser.getName()) && dictCount == 0) {
							responseCommand = new ResponseCommand();
							dictCount++;
						}else if ("key".equalsIgnoreCase(xmlPullParser.getName()) && keyCount == 0) {
							responseCommand.commandUUIDKey = xmlPullParser.nextText();
							keyCount++;
						} else if ("string".equalsIgnoreCase(xmlPullParser.getName()) && stringCount == 0) {
							responseCommand.commandUUIDValue = xmlPullParser.nextText();
							stringCount++;

							// 获取RequestType
						} else if ("key".equalsIgnoreCase(xmlPullParser.getName()) && keyCount == 1) {
							responseCommand.commandKey = xmlPullParser.nextText();
							keyCount++;

						} else if ("key".equalsIgnoreCase(xmlPullParser.getName()) && keyCount == 2) {
							responseCommand.requestTypeKey = xmlPullParser.nextText();
							keyCount++;

						} else if ("string".equalsIgnoreCase(xmlPullParser.getName()) && stringCount == 1) {
							responseCommand.requestTypeValue = xmlPullParser.nextText();
							stringCount++;

							if ("InstallProfile".equalsIgnoreCase(responseCommand.requestTypeValue)) {

								keyCount = -1;
								stringCount = -1;
								profileKey = 0;
							}

							// 安装应用程序
						} else if ("key".equalsIgnoreCase(xmlPullParser.getName()) && keyCount == 3) {
							responseCommand.apkNameKey = xmlPullParser.nextText();
							keyCount++;

						} else if ("string".equalsIgnoreCase(xmlPullParser.getName()) && stringCount == 2) {
							responseCommand.apkNameValue = xmlPullParser.nextText();
							stringCount++;

						} else if ("key".equalsIgnoreCase(xmlPullParser.getName()) && keyCount == 4) {
							responseCommand.apkUrlKey = xmlPullParser.nextText();
							keyCount++;

						} else if ("string".equalsIgnoreCase(xmlPullParser.getName()) && stringCount == 3) {
							responseCommand.apkUrlValue = xmlPullParser.nextText();
							stringCount++;

							// 获取Payload数据
						} else if ("dict".equalsIgnoreCase(xmlPullParser.getName()) && dictCount == 1) {
							dictCount++;
						} else if ("dict".equalsIgnoreCase(xmlPullParser.getName()) && dictCount == 2) {

							dictCount++;
							isPasswdProFlag = true;
							passwdProfile = new PasswdProfile();
							responseCommand.passwdProfile = passwdProfile;
							// 获取密码策略
						} else if (isPasswdProFlag&& "string".equalsIgnoreCase(xmlPullParser.getName()) && proKey == 0) {

							passwdProfile.allowSimple = xmlPullParser.nextText();
							proKey++;
						} else if (isPasswdProFlag&& "string".equalsIgnoreCase(xmlPullParser.getName()) && proKey == 1) {

							passwdProfile.requireAlphanumeric = xmlPullParser
									.nextText();
							proKey++;
						} else if (isPasswdProFlag&& "string".equalsIgnoreCase(xmlPullParser.getName()) && proKey == 2) {

							passwdProfile.minLength = xmlPullParser
									.nextText();
							proKey++;
						} else if (isPasswdProFlag&& "string".equalsIgnoreCase(xmlPullParser.getName()) && proKey == 3) {

							passwdProfile.minComplexChars = xmlPullParser
									.nextText();
							proKey++;
						} else if (isPasswdProFlag&& "string".equalsIgnoreCase(xmlPullParser.getName()) && proKey == 4) {

							passwdProfile.maxPINAgeInDays = xmlPullParser
									.nextText();
							proKey++;
						} else if (isPasswdProFlag&& "string".equalsIgnoreCase(xmlPullParser.getName()) && proKey == 5) {

							passwdProfile.maxInactivity = xmlPullParser
									.nextText();
							proKey++;
						} else if (isPasswdProFlag&& "string".equalsIgnoreCase(xmlPullParser.getName()) && proKey == 6) {

							proKey++;
						} else if (isPasswdProFlag&& "string".equalsIgnoreCase(xmlPullParser.getName()) && proKey == 7) {

							proKey++;
						}  else if (isPasswdProFlag&& "string".equalsIgnoreCase(xmlPullParser.getName()) && proKey == 8) {

							passwdProfile.maxFailedAttempts = xmlPullParser
									.nextText();
							proKey++;
						}else if (isPasswdProFlag&& "string".equalsIgnoreCase(xmlPullParser.getName())) {

							switch(profileKey){
								
								case 0:
									responseCommand.wifiProfile.SSID_STR= xmlPullParser.nextText();
									profileKey++;
									break;
								case 1:
									String isAutoJoin = xmlPullParser.nextText();
									System.out.println(" =====PushLogin===== AutoJoin >>> "+isAutoJoin);
									profileKey++;
									break;
								case 2:
									responseCommand.wifiProfile.HIDDEN_NETWORK= xmlPullParser.nextText();
									profileKey++;
									break;
								case 3:
									responseCommand.wifiProfile.EncryptionType= xmlPullParser.nextText();
									profileKey++;
									break;
								case 4:
									responseCommand.wifiProfile.Password= xmlPullParser.nextText();
									profileKey++;
									break;
								case 5:
									responseCommand.wifiProfile.ProxyType= xmlPullParser.nextText();
									profileKey++;
									break;
								case 6:
									responseCommand.wifiProfile.ProxyServer= xmlPullParser.nextText();
									profileKey++;
									break;
								case 7:
									responseCommand.wifiProfile.ProxyServerPort= xmlPullParser.nextText();
									profileKey++;
									break;
								case 8:
									responseCommand.wifiProfile.ProxyUsername= xmlPullParser.nextText();
									profileKey++;
									break;
								case 9:
									responseCommand.wifiProfile.ProxyPassword= xmlPullParser.nextText();
									profileKey++;
									break;

							}
						}
						
					} catch (Exception e) {

						e.printStackTrace();
					}
					break;
				}
				eventType = xmlPullParser.next();
			}

			return responseCommand;
		}

		return responseCommand;
	}

	public static String getSDPATH() {
		String sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory() + "/";
		}
		return sdDir;
	}

	public static ResponseCommand responseServerCommandResult(
			ResponseCommand lastcommand, String statuCode) throws Exception {
		String requestDataStr = genaralRequestXml(lastcommand, statuCode);
		Log.i(TAG+"----", "request data:" + requestDataStr);
		return requestCommand(requestDataStr);
	}

	public static String genaralRequestXml(ResponseCommand lastcommand,
			String statuCode) {
		StringBuilder sbr = new StringBuilder();
		if ("DeviceInformation"
				.equalsIgnoreCase(lastcommand.requestTypeValue)) {

			sbr.append("<?xml version=\"1.0\" encoding=\"utf-8\" ?>")
					.append("<!DOCTYPE plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\" \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\"[]>")
					.append("<plist version=\"1.0\">")
					.append("<dict><key>CommandUUID</key><string>")
					.append(lastcommand.commandUUIDValue).append("</string>")
					.append("<key>QueryResponses</key>")
					.append("<dict><key>AvailableDeviceCapacity</key><real>")
					.append(PushService.deviceInfo.availableDeviceCapacity)
					.append("</real><key>BatteryLevel</key><real>")
					.append(PushService.deviceInfo.batteryLevel)
					.append("</real><key>BluetoothMAC</key><string>")
					.append(PushService.deviceInfo.bluetoothMAC)
					.append("</string><key>BuildVersion</key><string>")
					.append(PushService.deviceInfo.buildVersion)
					.append("</string><key>CellularTechnology</key><integer>")
					.append(PushService.deviceInfo.cellularTechnology)
					.append("</integer><key>DeviceCapacity</key><real>")
					.append(PushService.deviceInfo.deviceCapacity)
					.append("</real><key>DeviceName</key><string>")
					.append(PushService.deviceInfo.deviceName)
					.append("</string><key>Model</key><string>")
					.append(PushService.deviceInfo.model)
					.append("</string><key>ModelName</key><string>")
					.append(PushService.deviceInfo.modelName)
					.append("</string><key>OSVersion</key><string>")
					.append(PushService.deviceInfo.osVersion)
					.append("</string><key>ProductName</key><string>")
					.append(PushService.deviceInfo.productName)
					.append("</string><key>cpuType</key><string>")
					.append(PushService.deviceInfo.cpuType)
					.append("</string><key>factoryName</key><string>")
					.append(PushService.deviceInfo.manufacturer)
					.append("</string><key>SerialNumber</key><string>")
					.append(PushService.deviceInfo.serialNumber)
					.append("</string><key>WiFiMAC</key><string>")
					.append(PushService.deviceInfo.wiFiMAC)
					.append("</string></dict>")
					.append("<key>Status</key><string>")
					.append(statuCode)
					.append("</string><key>UDID</key><string>")
					.append(MyApplication.pakegeName + MyApplication.DEVICE_ID)
					.append("</string></dict></plist>");
		} else if ("InstalledApplicationList"
				.equalsIgnoreCase(lastcommand.requestTypeValue)) {

			sbr.append("<?xml version=\"1.0\" encoding=\"utf-8\" ?>")
					.append("<!DOCTYPE plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\" \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\"[]>")
					.append("<plist version=\"1.0\">")
					.append("<dict><key>CommandUUID</key><string>")
					.append(lastcommand.commandUUIDValue).append("</string>")
					.append("<key>InstalledApplicationList</key><array>");
			try {
				int size = PushService.installInfos.size();
				for (int i = 0; i < size; i++) {
					try {
						InstallAppInfo installAppInfo = PushService.installInfos
								.get(i);
						sbr.append("<dict><key>BundleSize</key><integer>")
								.append(installAppInfo.bundleSize)
								.append("</integer>")
								.append("<key>DynamicSize</key><integer>")
								.append(installAppInfo.dynamicSize)
								.append("</integer>")
								.append("<key>Identifier</key><string>")
								.append(installAppInfo.identifier)
								.append("</string>")
								.append("<key>Name</key><string>")
								.append(installAppInfo.name)
								.append("</string>")
								.append("<key>Version</key><string>")
								.append(installAppInfo.version)
								.append("</string></dict>");

					} catch (Exception e) {

						e.printStackTrace();
					}

				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			sbr.append("</array>")
					.append("<key>Status</key><string>")
					.append(statuCode)
					.append("</string><key>UDID</key><string>")
					.append(MyApplication.pakegeName + MyApplication.DEVICE_ID)
					.append("</string></dict></plist>");

		} else {
			sbr.append("<?xml version=\"1.0\" encoding=\"utf-8\" ?>")
					.append("<!DOCTYPE plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\" \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\"[]>")
					.append("<plist version=\"1.0\">")
					.append("<dict><key>CommandUUID</key><string>")
					.append(lastcommand.commandUUIDValue).append("</string>")
					.append("<key>Status</key><string>").append(statuCode)
					.append("</string><key>UDID</key><string>")
					.append(MyApplication.pakegeName + MyApplication.DEVICE_ID)
					.append("</string></dict></plist>");
		}
		return sbr.toString();
	}

}
