package com.example.pushservice.model;

/**
 * Names one whitelisted app by name, page name and platform as strings.
 */
public class WhiteList {
    public String WhiteAppName;//白名单App名称

    public String WhiteAppPageName;//白名单App页面名称

    public String WhiteAppPlatform;//白名单App平台

    @Override
    public String toString() {
        return WhiteAppName
                + WhiteAppPageName
                + WhiteAppPlatform;
    }

    /**
     * False only when all three are non-null and blank.
     */
    public boolean enable() {
        if ("".equals(this.toString().trim())) {
            return false;
        } else {
            return true;
        }
    }
}
