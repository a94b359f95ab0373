package com.quarobex.utils;

/**
 * 服务器version.xml中的版本信息
 */
public class VersionData {
	private int versionCode;
	private String versionName;
	private String updateTime;
	private String downloadUrl;
	private String ipurl;
	private String message;

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public void setIpurl(String ipurl) {
		this.ipurl = ipurl;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
