/*
 * Holds the device policy settings, such as breakout checks, reporting rates and permissions for
 * camera, Wi-Fi, storage and silent installs, as thirty public strings. The defaults named beside
 * the fields are not assigned by the code. toString joins all thirty values into one string, and
 * enable reports whether that join has anything left after trimming. Values are never parsed here,
 * so rates and yes-or-no flags keep whatever text the sender used.
 */
package com.example.pushservice.model;

/**
 * No field is initialized, so every setting starts null whatever default its comment names, and
 * enable returns true for a new instance.
 */
public class BasicProfile {
    public String IsBreakout;//是否被侵入（判断root），默认：0，不允许侵入

    public String IsReportCurrentPosition;//是否报告当前位置，默认：1，需要报告当前位置

    /**
     * Only text here; the one-hour default is not set and no unit is checked.
     */
    public String ReportPositionRate;//报告位置速率,默认值1小时

    public String OfflineAlertRate;//离线警报速率,默认值3天

    public String GetServerMessageRate;//获取服务器消息速率,默认值2分钟

    public String IsAllowLock;//是否允许锁终端,默认否

    public String IsAllowErase;//是否允许删除终端系统数据,默认否

    public String IsAllowEmptySDCard;//是否允许清空SD卡数据,默认否

    public String IsReportSmsCount;//是否处理短信,默认否

    public String IsReportInstalledApplicationList;//是否获得已安装的应用程序列表,默认否,不上传

    public String IsCheckUserIdentity;//是否核查用户身份,默认为0否,不需检查

    public String IsAllowDeleteBusinessApp;//是否允许删除业务应用,默认不允许

    public String IsAllowUseCamera;//是否允许使用摄像头,默认允许

    public String IsAllowUseCloudBackup;//是否允许使用云备份,默认允许

    public String IsAllowSynchroDocument;//是否允许同步文档,默认允许

    public String IsAllowInstallApp;//是否允许安装和卸载应用,默认允许

    public String IsAllowUseYouTube;//是否允许使用YouTube,默认允许

    public String IsAllowUseImageStream;//是否允许使用图像拍摄和录制,默认允许

    public String IsAllowInstallAppInSilent;//在沉默安装应用程序,默认不允许

    public String IsAllowUninstallAppInSilent;//在沉默卸载应用程序,默认不允许

    public String IsAllowUpdateAppInSilent;//在沉默更新应用程序,默认不允许

    public String IsAllowUserEdit;//是否允许用户编辑
    
    
    
    /**
     * 是否允许使用系统锁
     */
    public String IsAllowUseInLock;

    /**
     * 是否允许使用手机加密
     */
    public String IsAllowStorageEncryption;

    /**
     * 是否允许使用WIFI
     */
    public String IsAllowUseWifi;

    /**
     * 是否允许使用蓝牙
     */
    public String IsAllowBluetooth;

    /**
     * 是否允许使用SD卡
     */
    public String IsAllowUseSDCard;

    /**
     * 是否允许使用USB
     */
    public String IsAllowUseSDUsb;

    /**
     * 是否允许使用ABD
     */
    public String IsAllowUseSDAbd;

    /**
     * 是否自动GPS
     */
    public String IsAutoGPS;

    @Override
    public String toString() {
        // The order differs from the declarations, with IsAllowDeleteBusinessApp placed last, but
        // all thirty fields are included, so the order changes only the text, not enable's result.
        return IsBreakout
                + IsReportCurrentPosition
                + ReportPositionRate
                + OfflineAlertRate
                + GetServerMessageRate
                + IsAllowLock
                + IsAllowErase
                + IsAllowEmptySDCard
                + IsReportSmsCount
                + IsReportInstalledApplicationList
                + IsCheckUserIdentity
                + IsAllowUseCamera
                + IsAllowUseCloudBackup
                + IsAllowSynchroDocument
                + IsAllowInstallApp
                + IsAllowUseYouTube
                + IsAllowUseImageStream
                + IsAllowInstallAppInSilent
                + IsAllowUninstallAppInSilent
                + IsAllowUpdateAppInSilent
                + IsAllowUserEdit
                + IsAllowUseInLock
                + IsAllowStorageEncryption
                + IsAllowUseWifi
                + IsAllowBluetooth
                + IsAllowUseSDCard
                + IsAllowUseSDUsb
                + IsAllowUseSDAbd
                + IsAutoGPS
                + IsAllowDeleteBusinessApp;
    }

    /**
     * Returns false only when all thirty fields are non-null and blank; a single null field adds
     * null to the join and makes it true.
     */
    public boolean enable() {
        if ("".equals(this.toString().trim())) {
            return false;
        } else {
            return true;
        }
    }
}
