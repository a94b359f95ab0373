/*
 * Holds one APN connection profile as public string fields and tells whether it carries any
 * content, by joining all eighteen values in toString and testing the trimmed result in enable.
 */
package com.example.pushservice.model;

/**
 * APN配置文件
 *
 */
public class APNProfile {

    public String APNConnectName;//配置名称

    public String APNUnit;//运营商名称必须是已有(下拉菜单)

    public String APNProxy;//代理服务器必须是一个正确的IP地址或者主机名

    public String APNProt;//端口必须为空或者正整数

    public String APNUserName;//APN用户名

    public String APNServer;//APN服务器

    public String APNPassWord;//APN密码或令牌

    public String MMSC;//MMSC服务器 必须为空或者是一个正确的HTTP URL地址 注意:格式类型：http://<hostname>[:port]

    public String MCC;//移动国家代码

    public String MNC;//移动网络代码

    public String OperatorCode;//运营商代码(必须是一串数字,一般为5-6位)

    public String MMSProxy;//MMS代理必须是一个正确的IP地址或者主机名

    public String MMSPort;//MMS端口必须为空或者正整数

    public String IDVerifyType;// ID验证类型 0为匿名(默认值)1是普通,2是敏感认证的IMSI

    public String ApnType;//APN类型(请检测目前支持何种APN类型1,2,3,4,5)(APN类型：1为全部,2为默认,3为MMS,4为SUPL,5为DUN)

    public String ANPAgreement;//APN协议IPv4/v6/v4v6

    public String ANPStartOrBlockup;//是否禁用APN 默认是启用

    public String LoadSystem;//加载系统:1.手动加载并编辑,2.手动加载但不可编辑,3.自动加载(自动加载后后台处理)

    @Override
    public String toString() {
        // Joins the fields with no separator, so field boundaries can't be recovered from the
        // result, and any null field adds the four letters null, as Java string concatenation
        // does.
        return APNConnectName
                + APNUnit
                + APNProxy
                + APNProt
                + APNUserName
                + APNServer
                + APNPassWord
                + MMSC
                + MCC
                + MNC
                + OperatorCode
                + MMSProxy
                + MMSPort
                + IDVerifyType
                + ApnType
                + ANPAgreement
                + ANPStartOrBlockup
                + LoadSystem;
    }

    /**
     * Package-private; returns false only when all eighteen fields are non-null and blank, e.g.
     * every field " " joins and trims to "", while a new profile with every field null still
     * returns true.
     */
    boolean enable() {
        if ("".equals(this.toString().trim())) {
            return false;
        } else {
            return true;
        }
    }
}
