/*
 * Holds the server and page addresses the app calls, as string constants. Most are the parent1
 * base followed by a path, so changing parent1 moves all of them at once. getCode uses the message
 * base, zjb uses parent2, and a few point to separate web hosts. Constants ending in ?tag= or
 * ?link= are prefixes that callers complete by appending a value.
 */
package com.cn.melnorix.tool;

public class ConnectParams {
    /**
     * Read only when tubiao is initialised at class load; the shown class never assigns it, so
     * tubiao takes the second value.
     */
    private static boolean debug = false;
    private static final String parent2 = "http://api.example/sdbst";
    public static final String parent1 = "https://app.example/govapp";
    public static final String message = "http://api.example/govapp";
    public static final String updatePwd = parent1 + "/app/user/changePassword";//修改密码
    /**
     * Same address as updatePwd, so either name reaches the same password change endpoint.
     */
    public static final String updatePws = parent1 + "/app/user/changePassword";//修改密码
    public static final String SDT_SERVICE ="http://192.168.8.102:8080/govapp/";
    //用户登录
    public static final String login = parent1 + "/app/user/login";
    public static final String USERLIST = parent1 + "/app/user/userList";
    //手机登录新
    public static final String PHONELOGIN_NEW = parent1 + "/app/user/phoneLoginNew";
    public static final String REGISTER_NEW = parent1 + "/app/user/registerNew";
    //是否自动登录
    public static final String autoLogin = parent1 + "/app/user/autoLogin";
    //手机注册
    public static final String phoneRegister = parent1 +  "/app/user/phoneRegister";
    //修改手机号
    public static final String updatePhone = parent1 + "/app/user/updatePhone";
    //用户注册
    public static final String register = parent1 + "/app/user/register";
    //手机登录
    public static final String phoneLogin = parent1 + "/app/user/phoneLogin";


    //用户信息
    public static final String userinfo = parent1 + "/app/user/info";
  /**
   * The only constant built on message, so moving the verification code service means changing
   * message, not parent1.
   */
  public static final String getCode = message + "/mess/public.jsp?action=sendVerificationCode";



    public static final String getAppMode = parent1 +  "/mess/public.jsp?action=getAppMode";

    public static final String liuliang = parent1 +  "/mess/saveBrowse.jsp";
    public static final String getAllBankInfoList = parent1 +  "/mess/bankMap.jsp?action=getAllBankInfoList";
    public static final String updatePayOrder = parent1 +  "/mess/livingPay.jsp?action=changeOrder";





    //个人信息修改
    public static final String MODIFYINFO = parent1 + "/app/user/modifyInfo";
    //关于我们
    public static final String about = parent1 + "/app/personal/about";
    /**
     * Ends with a slash, so image paths from the server are appended directly, as the news adapter
     * does.
     */
    public static final String IMAGE_HEAD0 = "http://app.example/sdbstImages/";
    public static final String tubiao = debug ?"http://images.example/sdbstImages":"http://app.example/sdbstImages/";

    public static final String jgg = parent1 + "/app/menu/find1To3Menu";

    //获取我与政府更多的内容
    public static final String GRDZ = parent1 + "/app/menu/homeMenu";
    //描述
    public static final String explanation = parent1 + "/app/personal/aboutMe?num=3";
    //意见反馈
    public static final String tsjy = parent1 + "/app/personal/advice";
    //通知公告
    public static final String GG = parent1 + "/cms/articleApi/bulletinList";
    public static final String YJFW = parent1 + "/app/menu/SysWorkMenu/getListName";
    //更新版本
    public static final String downLoad = parent1 + "/mess/appInfo.jsp?action=getAndroidVersion";


    public static final String SJRX = "http://portal.example/qwsjrx/";
    public static final String cg = "http://h5.example/cff/sd_website/";
    public static final String MSDT = "http://h5.example/qzj/19_04sdTrip/";
    //网格事件
    public static final String WGSJ = "https://grid.example/eGovaPublic/third/oauth/login";
    //首页主数据
    public static final String MAINDATA = parent1 + "/app/menu/homeMenuData";
    public static final String stxx2 = parent1 + "/mess/stLogin.jsp";


    //紧急短信登录注册
    public static final String REGISTER_EMERGENCY = parent1 + "/app/user/registerEmergency";

    public static final String PHONELOGIN_EMERGENCY = parent1 + "/app/user/phoneLoginEmergency";


    /**
     * A full page address on another host with a hash route; it does not use parent1.
     */
    public static final String ENTERPRISE = "https://enterprise.example/happ/index.html#/pages/webView/webView";

    public static final String DEAL_SCAN_RESULT = parent1 + "/mess/public.jsp?action=dealScanResult";
    public static final String MODIFYALLINFO = parent1 + "/app/user/modifyUserInfo";

    public static final String saveMenu = parent1 + "/app/menu/saveUserMenu";
    /**
     * Callers append the tag, so findtagUrl + "news" ends in findByTag?tag=news.
     */
    public static final String findtagUrl = parent1 + "/app/menu/findByTag?tag=";
    public static final String deyailtagUrl = parent1 + "/app/menu/findHotTag";
    /**
     * The only constant on parent2; the link value is appended after link=.
     */
    public static final String zjb = parent2 + "/app/fingertips/getFingertipsHistory?link=";
    //问卷调查
    public static final String wjdc = parent1 + "/app/survey/page";
    public static final String save_log = parent1 + "/mess/savelog.jsp";
    /**
     * A separate path from getAppMode, which reaches the app mode through the public.jsp action
     * query on the same base.
     */
    public static final String APP_MODE = parent1 + "/app/user/appMode";




}
