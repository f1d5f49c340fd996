/*
 * Builds every server endpoint as a constant URL from one base address. The base host carries the
 * API version with its dots removed, and each endpoint appends an
 * index.php/api/<group>/<action>.html path, so changing VERSION moves all requests to another host
 * at once. Some constants resolve to the same URL under different names.
 */
package com.evbebex.util;

public class UrlUtils {
      /**
       * Every URL below is built from Base_Url when the class initializes, so this string sets the
       * host for all of them.
       */
      public static final String    VERSION = "1.1.0";

    /**
     * replaceAll takes a regex, and [.] matches a literal dot, so "1.1.0" becomes "110" and the
     * host begins with v110.
     */
    public static final String Base_Url = "http://v" +   VERSION.replaceAll("[.]", "") + ".api.example/";

    ///index.php/api/version/getNewestVersion  最新版本
    public static final String NEW_VERSION = Base_Url +"index.php/api/version/getNewestVersion.html";

    ///index.php/api/login/sendCode   发送验证码
    public static final String GET_CODE = Base_Url +"index.php/api/login/sendCode.html";

    //index.php/api/login/reg        注册
    public static final String REGISTER = Base_Url +"index.php/api/login/reg.html";

    //index.php/api/login/bdmobile1            绑定手机号
    public static final String BDMOBILE = Base_Url +"index.php/api/login/bdmobile1.html";

    //index.php/api/login/login               登陆
    public static final String LOGIN = Base_Url +"index.php/api/login/login.html";

    //index.php/api/login/modifyPassword      忘记密码
    public static final String FORGET_PWD = Base_Url + "index.php/api/login/modifyPassword.html";

    //index.php/api/user/index
    public static final String USER_INFO = Base_Url+"index.php/api/user/index.html";

    //index.php/api/user/changeHeadpic
    public static final String CHANGE_HEAD = Base_Url + "index.php/api/user/changeHeadpic.html";

    //index.php/api/user/edit
    public static final String DEIT_MYINFO = Base_Url +"index.php/api/user/edit.html";

    //index.php/api/user/idCert
    public static final String SHIMING = Base_Url + "index.php/api/user/idCert.html";

    //index.php/api/user/addTask
    public static final String RELEASE_TASK = Base_Url + "index.php/api/user/addTask.html";

    //index.php/api/user/editTask
    public static final String Edit_TASK = Base_Url + "index.php/api/user/editTask.html";

    //index.php/api/index/taskMap
    public static final String TASK_MAP = Base_Url + "index.php/api/index/taskMap.html";

    //index.php/api/index/taskIntro
    public static final String TASK_DETIAL = Base_Url + "index.php/api/index/taskIntro.html";

    //index.php/api/index/taskList     点击标记列表
    public static final String JOB_LIST = Base_Url + "index.php/api/index/taskList.html";

    //index.php/api/index/skillMap 人才列表数据
    public static final String SKILL_MAP = Base_Url + "index.php/api/index/skillMap.html";

    //index.php/api/index/skillList   点击标记列表信息
    public static final String SKILL_LIST = Base_Url + "index.php/api/index/skillList.html";

    /**
     * 工作详情
     */
    public static final String TASK_DETAIL_S = Base_Url + "index.php/api/index/taskDetail.html";

    //index.php/api/set/userProtocol
    public static final String XIEYI = Base_Url + "index.php/api/set/userProtocol.html";

    //index.php/api/set/manual
    public static final String WENTI = Base_Url + "index.php/api/set/manual.html";

    //index.php/api/order/addTaskOrder
    public static final String TAKE_ORDER = Base_Url + "index.php/api/order/addTaskOrder.html";

    //index.php/api/index/skillIntro    人才点标记后的详情显示
    public static final String PEOPLE_DETAIL = Base_Url + "index.php/api/index/skillIntro.html";

    /**
     * 人才详情
     */
    public static final String PEOPLE_DETAIL_S = Base_Url + "index.php/api/index/skillDetail.html";


    /**
     * Sits under the index group, unlike USER_INFO, which calls user/index.
     */
    public static final String userDetail = Base_Url + "index.php/api/index/userDetail.html";

    /**
     * Collection action of the user group; JIANZHI below calls myCollection in the same group.
     */
    public static final String JOB_COLLECTION = Base_Url +  "index.php/api/user/collection.html";

    /**
     * Resolves to the same URL as AGGE further down; both call order/agree.
     */
    public static final String JOB_Tongyi = Base_Url + "index.php/api/order/agree.html";

    //雇主第一次同意的接口
    public static final String JOB_TongyiNew = Base_Url + "index.php/api/order/agreecase.html";

    /**
     * agreework and disagreework are paired actions in the order group whose names differ only by
     * the dis prefix.
     */
    public static final String agreework = Base_Url + "index.php/api/order/agreework.html";
    public static final String disagreework = Base_Url + "index.php/api/order/disagreework.html";

    /**
     * Same path as UP_PICS further down; either constant reaches uploadImageGroup in the set
     * group.
     */
    public static final String UP_PIC = Base_Url + "index.php/api/set/uploadImageGroup.html";

    /**
     * EDIT_SKILL and MY_SKILL both use the user group, under editSkill and mySkill.
     */
    public static final String EDIT_SKILL = Base_Url + "index.php/api/user/editSkill.html";

    public static final String MY_SKILL = Base_Url + "index.php/api/user/mySkill.html";


    /**
     * userMoney action; the cash order (TI_XIAN) and money record (MONEY_DETAIL) endpoints follow
     * in the same group.
     */
    public static final String MY_MONEY = Base_Url + "index.php/api/user/userMoney.html";

    //提现
    public static final String TI_XIAN = Base_Url + "index.php/api/user/addCashOrder.html";

    //资金明细
    public static final String MONEY_DETAIL = Base_Url + "index.php/api/user/userMoneyRecord.html";


    //获取置顶时长列表
    public static final String TOP_MONEY = Base_Url + "index.php/api/set/addTaskView.html";

    //  index.php/api/payment/pay  支付后保存数据
    public static final String PAY = Base_Url + "index.php/api/payment/pay.html";
    //index.php/api/payment/pay_case  支付回调后改变状态
    public static final String PAY_LOOK = Base_Url + "index.php/api/payment/pay_case.html";

    //图片上传
    public static final String UP_PICS = Base_Url + "index.php/api/set/uploadImageGroup.html";

    //意见反馈
    public static final String FEED_BACK = Base_Url + "index.php/api/user/addFeedback.html";

    // 我发布的工作
    public static final String MY_RELEASE_WORK = Base_Url + "index.php/api/user/employ.html";
    //确认雇员
    public static final String QUEREN_GUYUAN = Base_Url + "index.php/api/order/confirm.html";
    //修改金额
    public static final String EDIT_PRICE = Base_Url + "index.php/api/order/edit_price.html";
    //支付修改的金额
    public static final String PAY_EDIT = Base_Url + "index.php/api/payment/pay_edit.html";
    //雇主确认完成工作
    public static final String QUEREN = Base_Url + "index.php/api/order/over.html";
    //删除订单
    public static final String DELETE_ORDER = Base_Url + "index.php/api/order/del1.html";
    //取消任务
    public static final String CANCEL_TASK = Base_Url + "index.php/api/task/cancel.html";
    //删除任务
    public static final String DELETE_TASK = Base_Url + "index.php/api/task/cancel.html";

    //我求职的工作
    public static final String MY_FIND_WORK = Base_Url + "index.php/api/user/beEmployed.html";

    /**
     * del2 of the order group, next to del1 used by DELETE_ORDER.
     */
    public static final String DELETE_WORK = Base_Url + "index.php/api/order/del2.html";

    /**
     * Same URL as JOB_Tongyi, so either name reaches order/agree.
     */
    public static final String AGGE = Base_Url + "index.php/api/order/agree.html";

    /**
     * getCustomerService action of the set group.
     */
    public static final String GET_KEFU = Base_Url + "index.php/api/set/getCustomerService.html";

    /**
     * myCollection of the user group, beside the collection action used by JOB_COLLECTION.
     */
    public static final String JIANZHI = Base_Url + "index.php/api/user/myCollection.html";

    /**
     * addSkillOrder of the order group; JOB_INVITE at the end of the class resolves to the same
     * URL.
     */
    public static final String GU = Base_Url + "index.php/api/order/addSkillOrder.html";

    /**
     * authLogin of the login group, alongside LOGIN, REGISTER and BDMOBILE.
     */
    public static final String THIRDLOGIN = Base_Url + "index.php/api/login/authLogin.html";

    //index.php/api/user/shareFriend
    public static final String SHAREFRIEND = Base_Url + "index.php/api/user/shareFriend.html";

    /**
     * The sharetask and shareskill actions are written in lower case and are sent exactly as
     * written.
     */
    public static final String SHARETASK = Base_Url + "index.php/api/index/sharetask.html";
    public static final String SHARESKILL = Base_Url + "index.php/api/index/shareskill.html";

    /**
     * Identical to GU; both resolve to order/addSkillOrder.
     */
    public static final String JOB_INVITE = Base_Url +"index.php/api/order/addSkillOrder.html";


}
