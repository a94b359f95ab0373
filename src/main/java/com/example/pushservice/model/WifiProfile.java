/*
 * Holds one Wi-Fi network setting, its SSID, join options, encryption and optional proxy, as
 * public strings, and tells through toString and enable whether any content is present.
 */
package com.example.pushservice.model;

/**
 * WIFI信息实体类
 *
 */
public class WifiProfile {

    public String SSID_STR;//基站ssid,必填

    public String AutoJoin;//是否自动连接

    public String HIDDEN_NETWORK;//是否隐藏的WIFI

    public String EncryptionType;//加密类型

    public String Password;//密码

    public String ProxyType;//代理服务器类型

    public String ProxyServer;//代理服务器地址

    public String ProxyServerPort;//代理服务器端口

    public String ProxyUsername;//代理服务器用户名

    /**
     * Only the proxy username and password have getters; the other fields are read directly.
     */
    public String getProxyUsername() {
        return ProxyUsername;
    }

    public String getProxyPassword() {
        return ProxyPassword;
    }

    public String ProxyPassword;//代理服务器密码

    @Override
    public String toString() {
        // Joins all ten fields, null ones as the text null.
        return SSID_STR
                + AutoJoin
                + HIDDEN_NETWORK
                + EncryptionType
                + Password
                + ProxyType
                + ProxyServer
                + ProxyServerPort
                + ProxyUsername
                + ProxyPassword;
    }

    /**
     * False only when all ten are non-null and blank after joining.
     */
    public boolean enable() {
        if ("".equals(this.toString().trim())) {
            return false;
        } else {
            return true;
        }
    }
}
