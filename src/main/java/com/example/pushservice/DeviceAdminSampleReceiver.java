package com.example.pushservice;

import android.app.admin.DeviceAdminReceiver;

/**
 * 设备管理器，激活后推送服务才能锁屏、清除密码、擦除数据和设置密码策略(res/xml/device_admin_sample.xml)
 */
public class DeviceAdminSampleReceiver extends DeviceAdminReceiver {
}
