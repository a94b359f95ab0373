/*
 * Holds app-wide settings and shared state in static fields: server endpoint addresses built from
 * one base address, preference key names, Handler message codes, login and visitor flags, and
 * selection maps kept between screens. Most fields are non-final, so any class can read or
 * overwrite them at runtime. The only logic is a logout chain: verfiyMsg checks a server message,
 * showDialog passes it on, and httpIntentLogic starts the login screen, clears the stored
 * credentials and resets the session flags. httpIntentLogic also sets the private instance and
 * spUtils fields, which stay null until it first runs.
 */
package com.quarobex.config;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;

import com.quarobex.activity.LoginActivity;
import com.quarobex.application.MyApplication;
import com.quarobex.bean.AnnonectmentActBin;
import com.quarobex.bean.FistNode;
import com.quarobex.bean.TenderForOrganziationBin;
import com.quarobex.bean.TenderUnitBin;
import com.quarobex.utils.SPUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.client.CookieStore;

@SuppressLint("UseSparseArrays")
public class Contacts {
    /**
     * Compile-time false constant, so any branch that tests it is fixed at build time.
     */
    public static final boolean ISHTTPREQUEST = false;
    /**
     * Shared name string kept as a constant so every caller uses the same value.
     */
    public static final String FILE_NAME = "epec";
    /**
     * Fixed user-facing text for a failed network connection.
     */
    public static final String TEXT_NOTCONNECTION_NOTICEANNOUNCEMENTACTIVITY = "您的网络不给力，请检查您的网络连接。";

    /**
     * Set only inside httpIntentLogic and used there to call quitActivity, so it is null until
     * that method first runs.
     */
    private static MyApplication instance;
    /**
     * Rebuilt on every httpIntentLogic call, bound to the USER_INFO preference name.
     */
    private static SPUtils spUtils;

    /**
     * Handler message codes 18, 19 and 20 for update download progress, finish and cancel; each
     * must stay distinct so one handler can switch on them.
     */
    public static final int HANDLERTAG_UPDATEMANAGER_DOWN_UPDATE = 18;
    public static final int HANDLERTAG_UPDATEMANAGER_DOWN_OVER = 19;
    public static final int HANDLERTAG_UPDATEMANAGER_DOWN_CANCEL = 20;

    /**
     * Starts true and is set back to true by httpIntentLogic on logout.
     */
    public static boolean isStoreCookie = true;
    /**
     * Read once at class load from the "portal.host" system property, with a built-in fallback;
     * every URL below is joined to it at that moment, so setting the property later changes none
     * of them. It must end with a slash because paths are appended with no separator, e.g. HOST
     * plus "api/shop/getOrderStatusNums".
     */
    public static final String HOST = System.getProperty("portal.host", "https://shop.example/portal/");
    /**
     * Final, like HOST, so the version file address is fixed for the life of the process.
     */
    public static final String VERSIONURL = HOST + "Phone/android/version.xml";
    /**
     * Kept as a string, not a number.
     */
    public static final String interfaceVersion = "202";
    /**
     * Starts null and is not set anywhere in this class.
     */
    public static CookieStore cookieStore = null;
    /**
     * Unlike VERSIONURL this is not final, so other code can point the update check at another
     * address at runtime.
     */
    public static String CHECK_UPDATE_URL = HOST + "api/shop/getcheckupdate";
    public static String APPID = "YOUR_APP_ID";
    public static String Soft = "YOUR_SOFT_KEY";
    /**
     * Preference key name, not a flag value.
     */
    public static String IS_OPEN_MAIN_PAGE = "is_open_main_page";
    // 双系统登录判断
    public static boolean IS_DOUBLE = false;
    // 切换双系统是否需要登录
    public static boolean IS_PWD = false;
    // SWITCH切换标示
    public static boolean IS_SWITCH = false;

    // 是否在暂停界面（true/false）
    public static boolean ISACTIVITYPAUSE = false;
    // 是否在暂停界面Tender（true/false）
    public static boolean ISACTIVITYPAUSETENDER = false;
    // 用来判断订单列表页面是否需要onBack刷新（“1”为需要刷新，“0”为不需要）
    public static String EX_back = "0";
    /**
     * Starts as the string "-1", not a number.
     */
    public static String TENDER_FLAG = "-1";

    // 普通登錄URL
    public static String LOGIN_URL = HOST + "api/shop/validateForMoblie";
    // 获取标题方法前缀
    public static String URL_FOR_COLLECT = HOST + "api/shop/collectionList";
    // 获取标题方法前缀新
    public static String GETCOLLECTIONLIST = HOST + "api/shop/getCollectionList";
    // 刪除全部收藏URL
    public static String DELETE_ALL = HOST + "api/shop/delAllCollection";
    // 刪除部分收藏URL
    public static String DELETE_SOME = HOST + "api/shop/delPartCollection";
    // 收藏刪除是多選新
    public static String DELCOLLECTIONPATCH = HOST + "api/shop/delCollectionPatch";
    // 获取评论总数
    public static String GET_COMMENT_SUM = HOST + "api/shop/getCommentCount";
    // 获取全部评论
    public static String GET_COMMENT_ALL_SUM = HOST + "api/shop/getAnnouncementComments";
    // 回复公告
    public static String RPY_FOR_COLLECTION = HOST + "api/shop/addAnnouncementReply";
    // 评论公告
    public static String COMMENT_FOR_COLLECTION = HOST + "api/shop/addAnnouncementComment";
    // 查看详情接口
    public static String LOOK_FOR_DETAILS = HOST
            + "api/shop/getMsgByAnnouncementId";

    // 是否登录标识符
    public static boolean ISLOGIN = false;
    // 保存用户信息key键
    public static String USER_INFO = "user_info";
    // 用户信息唯一标识
    public static String USERNAME = "username";
    // 存储用户名系列,用作登录与标签信息前缀
    public static String LONG_TIMES = "long_times";
    /**
     * USER, PWD and COMPANYKIND are the keys httpIntentLogic sets to null on logout.
     */
    public static String USER = "user";
    public static String PWD = "pwd";
    /**
     * Preference key name stored alongside the user and company keys.
     */
    public static String DMEMBER = "dmember";
    /**
     * Key is cleared on logout together with USER and PWD.
     */
    public static String COMPANYKIND = "CompanyKind";
    /**
     * COMPANYABBR, COMPANYID and COMPANYNAME are key names; logout only reads these keys and does
     * not clear them.
     */
    public static String COMPANYABBR = "companyAbbr";
    public static String COMPANYID = "companyid";
    public static String COMPANYNAME = "companyname";
    // dmembers是否存在
    public static String DMEBERS = "flase";

    // 用于存放订单页状态刷新
    public static String Refresh_Order = "refresh_order";
    /**
     * isDelete and forDeleteId start as false and an empty string.
     */
    public static boolean isDelete = false;
    public static String forDeleteId = "";
    // 首页URL
    public static String HOMEPAGE_URL = HOST + "SHOP/home.html";
    // 采购首页URL
    public static String BUYER_HOMEPAGE_URL = HOST + "SHOP/HomeOfBuyer.html";
    // 游客采购首页URL
    public static String Home_Visitors_URl = HOST + "SHOP/HomeVisitors.html";
    // SEARCH DETAILS URL处理
    public static String ORDER_CLICK_URL = null;
    // 标记点击位置缓存
    public static String ORDER_CLICK_KEY = "999";
    // 保存标记点击位置缓存值
    public static int ORDER_SCREEN_PSITION = 0;
    // 订单状态数字接口
    public static String ORDER_URL = HOST + "api/shop/getOrderStatusNums";
    // 订单中心URL
    public static String ORDER_LIST_URL = HOST
            + "SHOP/MyOrder/MyOrderList.html?";
    // 公告中心获取栏目标签URL
    public static String MSG_CENTER_URL = HOST
            + "api/shop/GetfindAnnouncementColumnList";
    // 公告列表获取详情
    public static String MSG_CENTER_LIST_URL = HOST
            + "api/shop/findAnnouncementRemoteList";
    // 公告详情获取详情
    public static String MSG_CENTER_DETAILS = HOST
            + "api/shop/GetselectAnnouncementRemoteById";
    // 订单科列表状态改变URL
    public static String MSG_ORDER_LISET_READ = HOST
            + "api/shop/updateOrderStatusIsRead";
    // 订单所有已读状态
    public static String MSG_ORDER_ALL_READ_URL = HOST + "api/shop/updateAllOrderStatusIsRead";
    // 所有公告已读
    public static String MSG_ALL_READ_URL = HOST
            + "api/shop/updateAllAnnouceStatus";
    // 单条公告阅读已读
    public static String MSG_READ_URL = HOST + "api/shop/updateAnnouceStatus";
    // 附件URL
    public static String ANNEX_URL = HOST+"api/shop/GetselectAttachmentById";
    /**
     * Fixed prefix string to match at the start of a value.
     */
    public static String OPEN_ANNEX = "phonehtmldocurl:Result=";
    /**
     * A "javascript:" URL runs the page function setDocumentTitle when loaded into a web view,
     * passing a fixed Chinese title.
     */
    public static String RESET_TITLE_JS = "javascript:setDocumentTitle('重置标题')";
    /**
     * The query string is part of the address, so callers append further parameters with "&", not
     * "?".
     */
    public static String ADJUNCT_URL = HOST
            + "home/showtest?methodId=getMsgByAnnouncementId";
    // 注册登录URL
    // 验证用户名是否注册
    public static String REG_USENAME = HOST
            + "api/shop/checkMemberNameUnique";
    // 验证员工号是否注册
    public static String REG_ID = HOST
            + "api/shop/verifyCompanyEmployeesNew";
    // 验证手机号是否注册
    public static String REG_PHONE = HOST
            + "api/shop/VerifyMobileUnique";
    // 验证邮箱是否注册
    public static String REG_EMAIL = HOST
            + "api/shop/checkEmailUnique";
    // 获取注册验证码
    public static String REG_VERIFICATION = HOST
            + "api/shop/GetIdentifyingCode";
    // 注册接口
    public static String REGISTER = HOST + "api/shop/Register";

    // 修改密码接口
    public static String CHANGE_PWD_URL = HOST + "api/shop/changePassword";
    // 修改密码验证旧密码接口
    public static String CHECK_OLDPWD_URL = HOST + "api/shop/checkOldPwd";
    // 当前帐号二维码显示接口
    public static String QRCODE_URL = HOST + "api/shop/GetQRCode";
    // 修改用户信息接口
    public static String MODIFY_MSG_URL = HOST + "api/shop/setMemberInfo";
    // 获取用户信息接口
    public static String MODIFY_OBT_URL = HOST + "api/shop/GetMemberInfo";
    // 我的销售采购
    public static String MY_BUY_URL = HOST + "api/shop/GetLifeChannelUrl";
    // 切换公司
    public static String SWITCH_COMPANY_URL = HOST + "api/shop/mgetMemberInfos";
    // 意见反馈内容
    public static String GET_TYPE_URL = HOST + "api/shop/getFeedBackType";
    // 意见反馈提交URL
    public static String OPINION_SUBMIT_URL = HOST + "api/shop/feedBackSubmit";
    // 意见反馈邮箱验证
    public static String OPINION_SUBMIT_EMAIL = HOST + "api/shop/checkEmail";
    // 意见反馈手机验证
    public static String OPINION_SUBMIT_PHONE = HOST + "api/shop/checkPhone";

    // 更新地址
    public static String APK_URL = "";
    // 更新保存路径
    public static String saveFileName = "";
    /**
     * Both update flags start false.
     */
    public static boolean IsinstallApk = false;
    public static boolean IsSplashUpdate = false;
    /**
     * 招标会议公告信息接口地址
     */
    // 公告信息接口地址1
    public static String TENDER_LIST_URL = HOST + "api/shop/getMessage";
    // 公告信息接口地址2
    public static String TENDER_CODELIST_URL = HOST + "api/shop/getBidCodeList";
    // 公告信息接口地址2(已完成)
    public static String TENDER_FINISH_URL = HOST
            + "api/shop/getFinishedBidCodeList";
    // 公告信息接口地址3
    public static String TENDER_BIDCODE_URL = HOST
            + "api/shop/getMessageByBidCode";
    // 公告信息接口地址4
    public static String TENDER_OPERATE_ALL_URL = HOST
            + "api/shop/operateAllMessage";
    // 公告信息接口地址5
    public static String TENDER_OPERATE_UPDATE_URL = HOST
            + "api/shop/updateMessageByBidCode";
    // 公告信息接口地址6
    public static String TENDER_READ_COUNT_URL = HOST
            + "api/shop/getUnReadCount";

    // 我的采购接口(系统跳转)
    public static String GetStatistics_URL = HOST + "api/shop/GetStatistics";

    // 招标公告1
    public static String SubscribeTypeList_URl = HOST +
            "api/shop/SubscribeTypeList";
    // 招标公告2
    public static String findSubscribeTypeList_URl = HOST +
            "api/shop/findSubscribeTypeList";
    // 招标公告3
    public static String UpdateSubscribe_URl = HOST +
            "api/shop/updateSubscribe";
    // 招标公告4
    public static String FindSubscribedMsgList_URL = HOST +
            "api/shop/findSubscribedMsgList";
    // 招标公告5
    public static String AddCollection_URl = HOST + "api/shop/addCollection";
    // 招标公告6
    public static String DelPartCollection_URl = HOST +
            "api/shop/delPartCollection";
    // 公告类型
    public static String ANNOUNCEMENTTYPE_URL = HOST + "api/shop/getDictionaryList";
    // 招标单位
    public static String TENDERUNIT_URL = HOST + "api/shop/findInteriorCompanyList";
    // 招标关注列表查看
    public static String FINDMATERIALLIST_URL = HOST + "api/shop/findMaterialList";
    // 公告查询列表
    public static String FINDNOTICELIST_URL = HOST + "api/shop/findNoticeList";
    // 公告搜索列表
    public static String FINDNOTICELISTBYTITLE_URL = HOST + "api/shop/findNoticeListByTitle";
    // 公告已读
    public static String SAVEREADSTATUS_URL = HOST + "api/shop/saveReadStatus";
    // 公告汇总查询
    public static String GETNOTICESUMMARY_URL = HOST + "api/shop/getNoticeSummary";
    // 加公告集合
    public static String GETNOTICE_URL = HOST + "api/shop/getNotice";
    // 用户关注列表查看
    public static String FINDMEMBERATTENTIONLIST_URL = HOST + "api/shop/findMemberAttentionlist";
    // 用户关注排序修改
    public static String UPDATEATTENTIONSORT_URL = HOST + "api/shop/updateAttentionSort";
    // 用户关注删除
    public static String DELETEATTENTION_URL = HOST + "api/shop/deleteAttention";
    // 招标收藏
    public static String SAVECOLLECTIONNOTICEINTEGRATE_URL = HOST + "api/shop/saveCollectionNoticeIntegrate";
    // 招标收藏删除
    public static String DELETECOLLECTIONNOTICEINTEGRATE_URL = HOST + "api/shop/deleteCollectionNoticeIntegrate";

    // 用户关注追加
    public static String ADDATTENTION_URL = HOST + "api/shop/addAttention";

    //Tag标示
    public static int FRAGMENTTAG = -1;

    //搜索页面的URL
    public static String TENDERRESOURCEH5 = HOST + "SHOP/Search/Search.html";

    //招标公告中的收藏切换标示
    public static boolean FRAGMENTBOOLTAG = false;

    //判断是不是第一次点击切换关注
    public static int ISTENTCOLLECTORNOT = -1;

    /**
     * Starts at 0, while FRAGMENTTAG and ISTENTCOLLECTORNOT above start at -1.
     */
    public static int TOATTENTIONCONDITION = 0;

    //判断是不是第一次Activity弹出关注
    public static String ISFIRST = "isFirst";
    //招标单位Bean的一个属性
    public static String CODE = "code";
    //招标单位Bean的属性
    public static String COMPANYNAMEFORTENDER = "companyname";
    //招标代理
    public static String BIDDINGAGENCY = "BiddingAgency";
    //公告类型
    public static String ANNOUNCEMENTTYPE = "AnnouncementType";
    //物项名称
    public static String MATERIAL = "material";
    //保存物料名称中的公告类型参数
    public static String TENDER_NOTICE = "004001";
    /**
     * TENDER_NOTICE and PREQUALIFICATION_NOTICE are fixed announcement type codes sent as
     * parameters; they are strings, so leading zeros are kept.
     */
    public static String PREQUALIFICATION_NOTICE = "004002";
    /**
     * Starts true, unlike the other boolean flags here.
     */
    public static boolean EFFECTIVEFLAG = true;


    // 存储的选中状况
    public static HashMap<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();
    /**
     * Static, so selections kept here outlast any single screen until something clears them.
     */
    public static HashMap<Integer, Boolean> isSelected1 = new HashMap<>();
    /**
     * Selection maps keyed by String hold the chosen bean objects themselves, so a second put with
     * the same key replaces the first.
     */
    public static HashMap<String, TenderForOrganziationBin> isSelectedTenderForOrg =
            new HashMap<>();
    public static HashMap<String, AnnonectmentActBin> isSelectedAnnonectmentBin =
            new HashMap<>();
    public static HashMap<String, TenderUnitBin> isSelectedTenderUnit = new HashMap<>();
    /**
     * Static list that starts empty; entries stay until removed.
     */
    public static List<FistNode> fistnodeoot = new ArrayList<FistNode>();

    //游客登录变量
    public static boolean ISVisitors = false;
    /**
     * Reset to 0 by httpIntentLogic when the session ends.
     */
    public static int MAIN_TAB_TAGE = 0;

    //是否有Token标注
    public static String ISHAVETOKEN = "1";
    /**
     * Integer form of ISHAVETOKEN; both start at 1, and changing one does not change the other.
     */
    public static int ISHAVETOKEN1 = 1;

    //判断是否存在公告类型，单位，关注的标志
    public static boolean TENDERUNITBOOL = false;
    /**
     * TENDERUNITBOOL, TENDERFOROGAZBOOL and ANNONECTBOOL all start false.
     */
    public static boolean TENDERFOROGAZBOOL = false;
    public static boolean ANNONECTBOOL = false;

    //官网Cookie信息
    public static String cookie;

    //获取当前设备唯一标示符
    public static String DEVICEIDSTRING;
    //获取当前系统用来上传到服务器获用户手机型号
    public static String OPERATESYSTEM;
    //获取当前系统的版本号用户上传到服务器获用户手机系统版本号
    public static String SYSTEMVERSION;
    //token值
    public static String TOKEN;

    //memberID
    public static String MEMBERID;
    //LoginName
    public static String LOGINNAME;
    //用户名称
    public static String MEMBERNAME;
    // HttpCookie失效后清除登录信息并跳转登录页
    public static void httpIntentLogic(Context context) {
        // Fetched again on each call and used only at the end for quitActivity.
        instance = MyApplication.getInstance();
        // A fresh helper per call, bound to the preference name USER_INFO, so later writes go to
        // that store.
        spUtils = new SPUtils(context, Contacts.USER_INFO);
        // The login screen is requested before the stored data is cleared; the clearing below
        // still runs in the same call.
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
        // Drops the two-system login mode so the next login starts in single mode.
        IS_DOUBLE = false;
        // Only these three keys are written as null; the company name, id, abbreviation and
        // dmembers keys are only read below.
        spUtils.setObject(Contacts.USER, null);
        spUtils.setObject(Contacts.PWD, null);
        spUtils.setObject(Contacts.COMPANYKIND, null);
        spUtils.getObject(Contacts.COMPANYNAME, null);
        spUtils.getObject(Contacts.COMPANYID, null);
        spUtils.getObject(Contacts.COMPANYABBR, null);
        spUtils.getObject(Contacts.DMEBERS, null);
        // Session flags go back to their logged-out values: cookies will be stored again, visitor
        // mode is on, and the main tab index is 0.
        isStoreCookie = true;
        ISVisitors = true;
        MAIN_TAB_TAGE = 0;
        spUtils.getObject(Contacts.USER_INFO, null);
        // The USER_INFO entry is first written as null and then passed to clearData.
        spUtils.setObject(Contacts.USER_INFO, null);
        spUtils.clearData(Contacts.USER_INFO, null);
        // Runs last, after the login screen has been requested and all flags and stored values
        // have been reset.
        instance.quitActivity();
    }

    // HttpCookie失效时跳转登录
    public static void showDialog(Context context) {
        // Shows no dialog; it goes straight to httpIntentLogic.
        Contacts.httpIntentLogic(context);
    }

    // 验证用户信息msg
    public static void verfiyMsg(String msg, Context context) {
        // Calling equals on the literal makes a null msg return false instead of throwing; only an
        // exact match of the expired-cookie text logs the user out, and any other message is
        // ignored.
        if ("HttpCookie失效".equals(msg)) {
            Contacts.showDialog(context);
        }
    }
}
