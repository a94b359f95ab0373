/*
 * Public String fields for a password policy. SharedPreferencesUtil.saveProfile stores each one
 * under "PasswdProfile.<field name>", so renaming a field changes its stored key.
 */
package com.example.pushservice.model;

/**
 * 密码策略
 *
 */
public class PasswdProfile {

    public String allowSimple;//是否允许简单密码,"true"为允许

    public String requireAlphanumeric;//"1"需要字母数字密码

    public String minLength;//密码最小长度

    public String minComplexChars;//最少特殊字符个数

    public String maxPINAgeInDays;//密码有效天数

    public String maxInactivity;//自动锁屏时间(分钟)

    public String maxFailedAttempts;//最多输错次数,超过后擦除数据

    public String getAllowSimple() {
        return allowSimple;
    }
}
