/*
 * Runs one BackendServer per test JVM and, on first use, points the http proxy system properties
 * at it so plain http requests reach it. Tests reach the server through server(), create users
 * through register, which drives the sendCheckCode, register and login calls over
 * HttpURLConnection, and through loggedIn, which also writes the login preferences. await pumps
 * the Robolectric main looper until a condition holds.
 */
package com.rennovia.collectscrap;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.rennovia.collectscrap.bean.LoginBean;
import com.rennovia.collectscrap.util.SignUtil;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import scrapserver.BackendServer;

/** Shared by the tests and the start: the backend stand-in on a loopback port, reached through the proxy setting. */
public final class TestBackend {
    /**
     * Created once and shared by every test in the JVM, so users accumulate and each test
     * registers a fresh mobile.
     */
    private static BackendServer server;
    /**
     * Counter behind newMobile, seeded from System.nanoTime() modulo 10,000,000 so the numbers
     * vary from run to run.
     */
    private static final AtomicInteger mobiles = new AtomicInteger((int) (System.nanoTime() % 10000000));

    /**
     * synchronized so racing first callers still create one server. start(0) returns the port it
     * listens on, and pointing http.proxyHost and http.proxyPort at it sends http requests made
     * with HttpURLConnection to this server whatever host their URL names.
     */
    public static synchronized BackendServer start() {
        if (server == null) {
            server = new BackendServer();
            int port = server.start(0);
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(port));
        }
        return server;
    }

    /** Runs the main looper, where Volley, Rx and Glide answer, until the condition holds. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Idling first lets queued callbacks run before each check, so a condition already
            // true passes after one idle; checks repeat every 10 ms and fail with AssertionError
            // after 15 s or on interrupt.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static String newMobile() {
        // 139 plus the counter padded to 8 digits, e.g. counter 1234567 gives 13901234567, 11
        // digits starting with 1.
        return String.format("139%08d", mobiles.incrementAndGet() % 100000000);
    }

    /** Registers a user of the given type through the backend's own API and answers its login bean. */
    public static LoginBean register(String mobile, String password, String userType) {
        // start comes first so the proxy is set before any post. The answers to sendCheckCode and
        // register are not read, so a failure there surfaces only at login.
        start();
        post("sendCheckCode", "mobile=" + mobile + "&type=1&sign=" + SignUtil.signStr("sendCheckCode"));
        post("register", "mobile=" + mobile + "&pwd=" + md5(password) + "&userType=" + userType
                + "&checkCode=" + server.checkCode(mobile));
        JsonObject res = post("login", "mobile=" + mobile + "&pwd=" + md5(password)).getAsJsonObject("res");
        return new Gson().fromJson(res, LoginBean.class);
    }

    /** A registered user, logged in on this device as the login screen leaves it. */
    public static LoginBean loggedIn(Context context, String userType) {
        // Every such user has password 123456; the three preferences and the LOGININFO JSON in
        // XIYA are committed synchronously, so activities built right after read this user.
        LoginBean bean = register(newMobile(), "123456", userType);
        ShareprefenceUtil.setLoginUID(context, bean.getUserId());
        ShareprefenceUtil.setUserType(context, bean.getUserType());
        ShareprefenceUtil.setMobile(context, bean.getMobile());
        context.getSharedPreferences("XIYA", Context.MODE_PRIVATE).edit()
                .putString("LOGININFO", new Gson().toJson(bean)).commit();
        return bean;
    }

    public static BackendServer server() {
        return start();
    }

    /**
     * Answers SignUtil.signStr(s), the function register also uses for the pwd field, so results
     * compare with the server's stored pwd.
     */
    static String md5(String s) {
        return SignUtil.signStr(s);
    }

    private static JsonObject post(String api, String form) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://203.0.113.10:8030/api/rpUserInfo/" + api).openConnection();
            // setDoOutput(true) makes the connection send a POST; the form goes as given, not
            // URL-encoded, so values must not contain & or =.
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
            // The \A delimiter makes the whole body one token; any failure, an empty body
            // included, is rethrown as AssertionError.
            String body = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
            return new Gson().fromJson(body, JsonObject.class);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
