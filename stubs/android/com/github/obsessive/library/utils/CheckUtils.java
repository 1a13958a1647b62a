// Stand-in for the obsessive library's CheckUtils: checks a mobile number, toasting when it is wrong.
package com.github.obsessive.library.utils;

import android.content.Context;
import android.text.TextUtils;

public class CheckUtils {
    /** True for 11 digits starting with 1; otherwise toasts and answers false. */
    public static boolean checkMobile(Context context, String mobile) {
        if (TextUtils.isEmpty(mobile)) {
            ToastUtils.toast(context, "请输入手机号");
            return false;
        }
        if (!mobile.matches("1\\d{10}")) {
            ToastUtils.toast(context, "请输入正确的手机号");
            return false;
        }
        return true;
    }
}
