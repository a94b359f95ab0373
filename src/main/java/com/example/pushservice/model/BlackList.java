package com.example.pushservice.model;

/**
 * Names one blacklisted app by name, page name and platform as strings.
 */
public class BlackList {
    public String BlackAppName;//黑名单App名称

    public String BlackAppPageName;//黑名单App页面名称

    public String BlackAppPlatform;//黑名单App平台

    @Override
    public String toString() {
        return BlackAppName
                + BlackAppPageName
                + BlackAppPlatform;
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
