/*
 * Holds backup policy settings as twelve public strings and tells whether any were given, through
 * toString joining them and enable testing the trimmed join.
 */
package com.example.pushservice.model;

public class BackupProfile {
    public String AutoBackup;//自动备份

    public String BackupStartTime;//备份起始时间

    public String BackupPlan;//备份计划1:每天2:每周:3:每月

    public String BiggestBackupRetries;//最大备份重试次数

    public String ToAlertUsersToBackupFailed;//提醒用户备份失败 1:提醒2:不提醒(默认)

    public String OverHowLongNoBackupAlarm;//多久不备份警报

    public String OnlyUseTheWiFiToUploadTheBackupData;//仅使用WiFi上传备份数据

    public String AllowsTheUserToRestoreFromTheBackupData;//允许用户从备份数据恢复

    public String AllowGroupAdministratorToRecoverFromBackupData;//允许集团管理员从备份数据恢复

    public String AllowSuperAdministratorToRecoverFromBackupData;//允许超级管理员从备份数据恢复

    public String ForcedTheBackupContent;//强制备份内容

    public String CustomBackupContent;//自定义备份内容


    @Override
    public String toString() {
        // Concatenates with no separators; a null field contributes the text null rather than
        // nothing.
        return AutoBackup
                + BackupStartTime
                + BackupPlan
                + BiggestBackupRetries
                + ToAlertUsersToBackupFailed
                + OverHowLongNoBackupAlarm
                + OnlyUseTheWiFiToUploadTheBackupData
                + AllowsTheUserToRestoreFromTheBackupData
                + AllowGroupAdministratorToRecoverFromBackupData
                + AllowSuperAdministratorToRecoverFromBackupData
                + ForcedTheBackupContent
                + CustomBackupContent;
    }

    /**
     * Returns false only when all twelve fields are non-null and blank, e.g. each set to "" gives
     * "" after trim; a new instance with null fields returns true.
     */
    public boolean enable() {
        if ("".equals(this.toString().trim())) {
            return false;
        } else {
            return true;
        }
    }
}
