/*
 * isOk is true only for code 200; any other code counts as failure, with message carrying the
 * text.
 */
package com.rennovia.collectscrap.bean;

import com.google.gson.JsonElement;

/**
 * 接口统一返回：{"code":200,"message":"…","res":…}，res 为对象或字符串，交给 Gson 再解析
 */
public class HttpResult<T> {
    private int code;
    private String message;
    private JsonElement res;

    public boolean isOk() {
        return code == 200;
    }

    public String getMessage() {
        return message;
    }

    public JsonElement getRes() {
        return res;
    }
}
