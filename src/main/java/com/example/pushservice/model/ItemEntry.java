package com.example.pushservice.model;

import java.io.Serializable;

public class ItemEntry implements Serializable {

    //1:终端策略 2:应用软件列表 3:应用软件更新 4:邮箱配置 5:wifi配置 6:APN配置 7:终端命令 8:白\黑名单 9:上述任意2个或多个
    public String type1;

    //内部类型，终端命令里面：1.自定义命令  2.取证命令 3.软件管理命令 4.网络管理命令 5.系统命令 6.设置命令 7.设备命令  8.云备份命令 9.职能命令
    public String type2;

    //应用软件列表、应用软件更新的url
    public String url;

    //应用软件更新的版本号
    public String version;

    //名字
    public String name;


    /**
     * A fixed value, so older serialized entries still read after compatible field changes.
     */
    private static final long serialVersionUID = -776843441617822069L;
}
