/*
 * Delegates signing to LoginActivity.md5, so both always give the same result for the same input.
 */
package com.rennovia.collectscrap.util;

import com.rennovia.collectscrap.login.LoginActivity;

/**
 * 接口签名：字符串的 MD5（小写十六进制），服务端按同样方式校验
 */
public class SignUtil {

    public static String signStr(String str) {
        return LoginActivity.md5(str);
    }
}
