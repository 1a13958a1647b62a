package com.rennovia.collectscrap.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 接口签名：字符串的 MD5（小写十六进制），服务端按同样方式校验
 */
public class SignUtil {

    public static String signStr(String str) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] bt = md5.digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bt) {
                String hex = Integer.toHexString(b & 0xFF);
                if (hex.length() == 1) {
                    sb.append("0");
                }
                sb.append(hex);
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
    }
}
