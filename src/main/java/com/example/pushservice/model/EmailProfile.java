/*
 * Holds one mail account setup: the account type, domain and login format, then the receiving and
 * sending servers with their ports, SSL settings and credentials, all as strings. enable tells
 * whether the setup has any content by testing the trimmed concatenation from toString.
 */
package com.example.pushservice.model;

/**
 * 邮箱配置类
 *
 */
public class EmailProfile {

    /**
     * Per the note beside it, an unset value stands for disabled, but nothing here reads or
     * enforces that.
     */
    public String AutoConfigEmailClient;//自动配置电子邮件客户端(默认:禁用;启动:1)

    public String EmailDomain;//电邮域(此处是用户电邮域地址)

    public String LoginEmailUserNameFormat;//登陆电邮用户名格式(1:仅用户名,2:边界用户名,3:,或以及OR)

    public String AccountType;//帐户类型(1-IMAP,2-POP3,3-EAS)

    public String AccountDescribe;//帐户描述

    public String ReceiveMailVerificationMode;//接收邮件验证方式(可选值:无、常规、APOP、SSL、TLS)

    public String ReceiveMailServerAddress;//接收邮件服务器地址(接收邮件服务器地址)

    /**
     * Kept as a string; the digits-only rule noted beside it is not checked here.
     */
    public String ReceiveMailServerPortNumber;//收邮件服务器端口号(端口为数字)

    public String ReceiveMailSSL;//接收邮件SSL(开启或者禁用)

    public String ReceiveMailUserName;//接收邮件帐户名

    public String ReceiveMailPassWord;//接收邮件密码

    public String SendMailVerifyMode;//发送邮件验证方式(可选值,无、常规、APOP、SSL、TLS)

    public String SendMailServerAddress;//发送邮件地址

    public String SendMailServerPortNumber;//发送邮件端口(端口为数字)

    public String SendMailSSL;//发送邮件SSL(允许发送邮件SSL)

    public String SendMailUserName;//发送邮件的帐户名

    public String SendMailPassWord;//发送邮件密码

    @Override
    public String toString() {
        // Joins all seventeen fields, passwords included, with no separator, and any null adds the
        // text null.
        return AutoConfigEmailClient
                + EmailDomain
                + LoginEmailUserNameFormat
                + AccountType
                + AccountDescribe
                + ReceiveMailVerificationMode
                + ReceiveMailServerAddress
                + ReceiveMailServerPortNumber
                + ReceiveMailSSL
                + ReceiveMailUserName
                + ReceiveMailPassWord
                + SendMailVerifyMode
                + SendMailServerAddress
                + SendMailServerPortNumber
                + SendMailSSL
                + SendMailUserName
                + SendMailPassWord;
    }

    /**
     * Returns false only when all seventeen fields are non-null and blank, e.g. all "" or all
     * spaces; an instance with even one null field returns true.
     */
    public boolean enable() {
        if ("".equals(this.toString().trim())) {
            return false;
        } else {
            return true;
        }
    }
}
