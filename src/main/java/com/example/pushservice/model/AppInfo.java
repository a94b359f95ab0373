/*
 * Carries the catalog data for one application as public string fields plus a list of image
 * addresses, each also reachable through a plain getter and setter pair. The accessors add no
 * checks or conversion, so reading a field directly and calling its getter give the same value.
 * Counts, sizes, dates and flags are all kept as strings, and nothing in the class parses or
 * validates them. The object is Serializable, so every field, including the image list, travels in
 * its serialized form.
 */
package com.example.pushservice.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * No serialVersionUID is declared, so Java derives the stream version from the class shape, and
 * adding or removing a field changes it.
 */
public class AppInfo implements Serializable {
    public String appAddr;//app地址

    public String appType;//app类型

    public String appDownLoadType;//下载类型

    public String appVersion;//app版本

    public String name;//程序名称 

    public String ID;//程序id

    public String uri;//应用程序图片

    public String updateTime;//更新时间

    public String appUpdateInfo;//更新信息

    /**
     * A string, not a number; callers must parse it themselves before counting or comparing.
     */
    public String appInstallCount;//安装次数

    public String applogoAddr;//小的图标

    public String applargerLogoAddr;//大的图标 

    public String appInfo;//程序信息

    public String appCompany;//程序公司

    public String appThumbnailAddr;//程序缩略图

    /**
     * Kept as text with no fixed true or false encoding enforced here, so the sender and reader
     * must agree on the values used.
     */
    public String appNeedUpdate;//是否需要更新

    public String appSoftwareCode;//程序代码

    public String appOffline;//是否可以离线使用

    public String appSupportVersionInfo;//支持的版本信息

    public String appAbstract;//应用程序描述

    /**
     * Holds size text as given, with no unit or format fixed by this class.
     */
    public String appSize;//应用程序的存储空间大小

    /**
     * Separate from updateTime; each has its own accessors and nothing here keeps the two in step.
     */
    public String appUpdatedDate;//应用程序更新日期

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(final String updateTime) {
        this.updateTime = updateTime;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(final String uri) {
        this.uri = uri;
    }

    public String getAppAbstract() {
        return appAbstract;
    }

    public void setAppAbstract(final String appAbstract) {
        this.appAbstract = appAbstract;
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it show up in this object.
     */
    public ArrayList<String> getAppImageList() {
        return appImageList;
    }

    /**
     * Keeps the caller's list reference rather than a copy, and accepts null.
     */
    public void setAppImageList(final ArrayList<String> appImageList) {
        this.appImageList = appImageList;
    }

    /**
     * Declared after its accessors, which Java allows; as an ArrayList of strings it stays
     * serializable with the object.
     */
    public ArrayList<String> appImageList;//应用程序图片列表

    public String getID() {
        return ID;
    }

    /**
     * The parameter is named iD but sets the ID field, the same one getID reads.
     */
    public void setID(final String iD) {
        this.ID = iD;
    }

    /**
     * 返回应用程序的名称
     *
     * @return String
     */
    public String getName() {
        return name;
    }

    /**
     * 设置应用程序的名称
     *
     * @param name String
     */
    public void setName(final String name) {
        this.name = name;
    }

    /**
     * 返回应用程序的地址
     *
     * @return String
     */
    public String getAppAddr() {
        return appAddr;
    }

    /**
     * 设置应用程序的地址
     *
     * @param appAddr String
     */
    public void setAppAddr(final String appAddr) {
        this.appAddr = appAddr;
    }

    /**
     * 返回应用程序的类型
     *
     * @return String
     */
    public String getAppType() {
        return appType;
    }

    /**
     * 设置应用程序的类型
     *
     * @param appType String
     */
    public void setAppType(final String appType) {
        this.appType = appType;
    }

    public String getAppUpdateInfo() {
        return appUpdateInfo;
    }

    public void setAppUpdateInfo(final String appUpdateInfo) {
        this.appUpdateInfo = appUpdateInfo;
    }

    public String getAppInstallCount() {
        return appInstallCount;
    }

    public void setAppInstallCount(final String appInstallCount) {
        this.appInstallCount = appInstallCount;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getAppDownLoadType() {
        return appDownLoadType;
    }

    public void setAppDownLoadType(final String appDownLoadType) {
        this.appDownLoadType = appDownLoadType;
    }

    public String getApplogoAddr() {
        return applogoAddr;
    }

    public void setApplogoAddr(final String applogoAddr) {
        this.applogoAddr = applogoAddr;
    }

    public String getApplargerLogoAddr() {
        return applargerLogoAddr;
    }

    public void setApplargerLogoAddr(final String applargerLogoAddr) {
        this.applargerLogoAddr = applargerLogoAddr;
    }

    public String getAppInfo() {
        return appInfo;
    }

    public void setAppInfo(final String appInfo) {
        this.appInfo = appInfo;
    }

    public String getAppCompany() {
        return appCompany;
    }

    public void setAppCompany(final String appCompany) {
        this.appCompany = appCompany;
    }

    public String getAppThumbnailAddr() {
        return appThumbnailAddr;
    }

    public void setAppThumbnailAddr(final String appThumbnailAddr) {
        this.appThumbnailAddr = appThumbnailAddr;
    }

    public String getAppNeedUpdate() {
        return appNeedUpdate;
    }

    public void setAppNeedUpdate(final String appNeedUpdate) {
        this.appNeedUpdate = appNeedUpdate;
    }

    public String getAppSoftwareCode() {
        return appSoftwareCode;
    }

    public void setAppSoftwareCode(final String appSoftwareCode) {
        this.appSoftwareCode = appSoftwareCode;
    }

    public String getAppOffline() {
        return appOffline;
    }

    public void setAppOffline(final String appOffline) {
        this.appOffline = appOffline;
    }

    public String getAppSupportVersionInfo() {
        return appSupportVersionInfo;
    }

    public void setAppSupportVersionInfo(final String appSupportVersionInfo) {
        this.appSupportVersionInfo = appSupportVersionInfo;
    }

    /**
     * Pairs with getAppVersion above; both touch the same appVersion field.
     */
    public void setAppVersion(final String appVersion) {
        this.appVersion = appVersion;
    }

    public String getAppSize() {
        return appSize;
    }

    public void setAppSize(final String appSize) {
        this.appSize = appSize;
    }

    public String getAppUpdatedDate() {
        return appUpdatedDate;
    }

    public void setAppUpdatedDate(final String appUpdatedDate) {
        this.appUpdatedDate = appUpdatedDate;
    }

}
