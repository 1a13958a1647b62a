/*
 * Holds the server addresses: ROOT_URL is the API host, PIC_URL is a second host on another port,
 * and every other entry adds an endpoint path to ROOT_URL. Classes reach these by implementing the
 * interface. Tokens such as @@@, ###, %%%, *** and &&& are placeholders that callers swap for real
 * values with String.replace before sending. HomeActivity does this for USERINFO_URL's userId.
 */
package com.rennovia.collectscrap;

public interface Constants {

    String ROOT_URL = "http://203.0.113.10:8030";
    String LOGIN_URL = ROOT_URL + "/api/rpUserInfo/login";
    String THIRDLOGIN = ROOT_URL + "/api/rpUserInfo/thirdLogin";
    String GET_MOBILE_CODE_URL = ROOT_URL + "/api/rpUserInfo/sendCheckCode";
    String REGIS_URL = ROOT_URL + "/api/rpUserInfo/register";
    String Sowing_Map = ROOT_URL + "/api/rpImgInfo/queryImgInfos";
    String RECOVERYGOODS = ROOT_URL + "/api/rpRecoveryGoods/queryRecoveryGoodsByTypeId?typeId=@@@";
    String QueryTransModels = ROOT_URL + "/api/rpTransModel/queryTransModels";
    String AREA_URL = ROOT_URL + "/api/sysArea/querySysArea?type=@@@&parentId=###";
    String ADDRESS = ROOT_URL + "/api/rpUserInfo/addAddress";
    /**
     * Three placeholders, each replaced separately: @@@ is userId, ### is pageSize and %%% is
     * pageNum.
     */
    String USERADDRESS_URL = ROOT_URL + "/api/rpUserInfo/queryUserAddressById?userId=@@@&pageSize=###&pageNum=%%%";
    String USERINFO_URL = ROOT_URL + "/api/rpUserInfo/queryUserInfoById?userId=@@@";
    String DELETE_URL = ROOT_URL + "/api/rpUserInfo/deleteUserAddressById?userId=@@@&addressId=###";
    String PIC_URL = "http://203.0.113.10:8081";
    String WALLET_URL = ROOT_URL + "/api/rpUserInfo/queryUserInfoBalById?userId=@@@";
    /**
     * Five placeholders map in order to userId, amount, withdrawFlag, account and trueName.
     */
    String GETCASH_URL = ROOT_URL + "/api/rpUserInfo/userGetWardCash?userId=@@@&amount=###&withdrawFlag=%%%&account=***&trueName=&&&";
    String UP_USERIN = ROOT_URL + "/api/rpUserInfo/thirdRegister";
    String CHOUJIANG_URL = ROOT_URL + "/api/rpUserInfo/redirectDraw?userId=@@@";
    String MESSAGELIST = ROOT_URL + "/api/rpUserInfo/queryUserMessageById";
    String DELETE_MSG_URL = ROOT_URL + "/api/rpUserInfo/delUserMessageByMesId?mesId=@@@";
    String MESSAGENUM = ROOT_URL + "/api/rpUserInfo/queryUserMessageByMesId";
    String UPDATE_USERINFO = ROOT_URL + "/api/rpUserInfo/updateUserInfo";
    String FORGETPWD_URL = ROOT_URL + "/api/rpUserInfo/findPwd";
    String CHANGE_PWD_URL = ROOT_URL + "/api/rpUserInfo/updatePwdById";
    String CHANGE_PHONE_URL = ROOT_URL + "/api/rpUserInfo/updateMobileById";
}
