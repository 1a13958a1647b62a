package com.rennovia.collectscrap.bean;

/**
 * 列表接口返回：{"code":200,"message":"…","res":[…]}，res 交给 Gson 按 TypeToken 再解析
 */
public class HttpResult2 extends HttpResult {
}
