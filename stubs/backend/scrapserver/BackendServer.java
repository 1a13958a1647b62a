// Stand-in for the app's backend (the fixed 203.0.113.x addresses): a small in-memory HTTP server.
package scrapserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {
    static final String PIC_HOST = "http://203.0.113.10:8081";
    static final String DRAW_URL = "http://203.0.113.10:8030/baseInfo/toLucky?userId=";

    public static class User {
        public String userId, mobile = "", pwd = "", userType = "", trueName = "", sex = "", headimg = "";
        public String thirdType = "", thirdCode = "";
        public long awardBalance, frozenBalance;
        public int prizeCnt;
        public final List<Address> addresses = new ArrayList<>();
        public final List<Message> messages = new ArrayList<>();
    }

    public static class Address {
        public String addressId, pid, pname, cid, cname, did, dname, streeCode, streetName, address,
                longitude, latitude, contactsName, contactsTel;
    }

    public static class Message {
        public String msgId, msgTitle, msgContent, createTime;
        public boolean read;
    }

    private static class Fail extends RuntimeException {
        Fail(String message) {
            super(message);
        }
    }

    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final JsonObject seed;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Random random = new Random();
    private int seq = 10000;
    private HttpServer server;

    public BackendServer() {
        InputStream in = BackendServer.class.getResourceAsStream("/stub-data.json");
        seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    public int start(int port) {
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized String checkCode(String mobile) {
        return codes.get(mobile);
    }

    public synchronized User user(String mobile) {
        for (User u : users.values()) {
            if (!mobile.isEmpty() && u.mobile.equals(mobile)) return u;
        }
        return null;
    }

    public synchronized User userById(String userId) {
        return users.get(userId);
    }

    public static void main(String[] args) {
        int port = new BackendServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8030);
        System.out.println("后台已启动，端口 " + port);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            if (path.startsWith("/upload/") || path.startsWith("/img/")) {
                byte[] bytes = path.startsWith("/upload/") ? uploads.get(path) : resource(path);
                if (bytes == null) {
                    send(ex, 404, "text/plain; charset=UTF-8", "图片不存在".getBytes(StandardCharsets.UTF_8));
                } else {
                    String type = URLConnection.guessContentTypeFromName(path);
                    send(ex, 200, type == null ? "application/octet-stream" : type, bytes);
                }
                return;
            }
            if (path.equals("/api/rpImgInfo/uploadImg")) {
                String stored = upload(ex.getRequestHeaders().getFirst("Content-Type"), body);
                send(ex, stored == null ? 400 : 200, "text/plain; charset=UTF-8",
                        (stored == null ? "上传失败" : stored).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, String> p = params(ex.getRequestURI().getRawQuery());
            p.putAll(params(new String(body, StandardCharsets.UTF_8)));
            JsonObject answer = new JsonObject();
            try {
                JsonElement res = gson.toJsonTree(api(path, p));
                answer.addProperty("code", 200);
                answer.addProperty("message", "成功");
                answer.add("res", res);
            } catch (Fail f) {
                answer.addProperty("code", 400);
                answer.addProperty("message", f.getMessage());
                answer.add("res", null);
            }
            send(ex, 200, "application/json; charset=UTF-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=UTF-8", "服务器错误".getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private Object api(String path, Map<String, String> p) {
        String mobile = p.getOrDefault("mobile", "");
        User u;
        switch (path) {
            case "/api/rpUserInfo/sendCheckCode":
                if (!md5("sendCheckCode").equals(p.get("sign"))) throw new Fail("签名错误");
                if (mobile.isEmpty()) throw new Fail("请输入手机号");
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(mobile, code);
                System.out.println("【短信】" + mobile + " 的验证码：" + code);
                return new JsonObject();
            case "/api/rpUserInfo/register":
                if (mobile.isEmpty()) throw new Fail("请输入手机号");
                if (user(mobile) != null) throw new Fail("该手机号已注册");
                useCode(mobile, p.get("checkCode"));
                u = newUser(p.getOrDefault("userType", ""));
                u.mobile = mobile;
                u.pwd = p.getOrDefault("pwd", "");
                return loginRes(u);
            case "/api/rpUserInfo/login":
                u = user(mobile);
                if (u == null) throw new Fail("该手机号未注册");
                if (u.pwd.isEmpty() || !u.pwd.equals(p.get("pwd"))) throw new Fail("密码错误");
                return loginRes(u);
            case "/api/rpUserInfo/thirdLogin":
                String thirdType = p.getOrDefault("thirdType", ""), thirdCode = p.getOrDefault("thirdCode", "");
                if (thirdCode.isEmpty()) throw new Fail("非法请求");
                for (User t : users.values()) {
                    if (t.thirdType.equals(thirdType) && t.thirdCode.equals(thirdCode)) return loginRes(t);
                }
                u = newUser("");
                u.thirdType = thirdType;
                u.thirdCode = thirdCode;
                u.trueName = p.getOrDefault("nickName", "");
                u.headimg = p.getOrDefault("headimg", "");
                return loginRes(u);
            case "/api/rpUserInfo/thirdRegister":
                u = user(p);
                mobileFree(u, mobile);
                useCode(mobile, p.get("checkCode"));
                u.mobile = mobile;
                u.userType = p.getOrDefault("userType", "");
                return loginRes(u);
            case "/api/rpUserInfo/findPwd":
                u = user(mobile);
                if (u == null) throw new Fail("该手机号未注册");
                useCode(mobile, p.get("checkCode"));
                u.pwd = p.getOrDefault("newPwd", "");
                return new JsonObject();
            case "/api/rpUserInfo/updatePwdById":
                u = user(p);
                if (!md5(p.getOrDefault("oriPwd", "")).equals(u.pwd)) throw new Fail("原密码错误");
                u.pwd = p.getOrDefault("newPwd", "");
                return new JsonObject();
            case "/api/rpUserInfo/updateMobileById":
                u = user(p);
                mobileFree(u, mobile);
                useCode(mobile, p.get("checkCode"));
                u.mobile = mobile;
                return new JsonObject();
            case "/api/rpUserInfo/updateUserInfo":
                u = user(p);
                if (p.containsKey("trueName")) u.trueName = p.get("trueName");
                if (p.containsKey("sex")) u.sex = p.get("sex");
                if (p.containsKey("userType")) u.userType = p.get("userType");
                if (p.containsKey("headimg")) u.headimg = p.get("headimg");
                return new JsonObject();
            case "/api/rpUserInfo/queryUserInfoById":
                u = user(p);
                JsonObject info = new JsonObject();
                info.addProperty("mobile", u.mobile);
                info.addProperty("userType", u.userType);
                info.addProperty("userTypeDesc", u.userType.equals("1") ? "普通用户" : u.userType.equals("2") ? "回收人员" : "");
                info.addProperty("trueName", u.trueName);
                info.addProperty("sexDesc", u.sex.equals("0") ? "女" : u.sex.equals("1") ? "男" : "");
                info.addProperty("headimg", u.headimg.startsWith("/") ? PIC_HOST + u.headimg : u.headimg);
                info.addProperty("awardBalance", String.valueOf(u.awardBalance));
                return info;
            case "/api/rpUserInfo/queryUserInfoBalById":
                u = user(p);
                JsonObject bal = new JsonObject();
                bal.addProperty("awardBalance", String.valueOf(u.awardBalance));
                bal.addProperty("frozenBalance", String.valueOf(u.frozenBalance));
                return bal;
            case "/api/rpUserInfo/userGetWardCash":
                u = user(p);
                String amount = p.getOrDefault("amount", "");
                if (!amount.matches("\\d{1,12}") || Long.parseLong(amount) == 0) throw new Fail("请输入正确的提现金额");
                long cents = Long.parseLong(amount);
                if (cents > u.awardBalance) throw new Fail("余额不足");
                u.awardBalance -= cents;
                u.frozenBalance += cents;
                message(u, "提现申请", String.format("您申请提现%.2f元至%s账户%s，款项处理中。", cents / 100.0,
                        "2".equals(p.get("withdrawFlag")) ? "微信" : "支付宝", p.getOrDefault("account", "")));
                return new JsonObject();
            case "/api/rpUserInfo/redirectDraw":
                u = user(p);
                JsonObject draw = new JsonObject();
                draw.addProperty("prizeCnt", String.valueOf(u.prizeCnt));
                draw.addProperty("drawUrl", DRAW_URL + u.userId);
                return draw;
            case "/api/rpUserInfo/queryUserMessageById":
                u = user(p);
                List<Message> shown = page(u.messages, p);
                JsonArray msgs = new JsonArray();
                for (Message m : shown) {
                    m.read = true;
                    JsonObject o = new JsonObject();
                    o.addProperty("msgId", m.msgId);
                    o.addProperty("msgTitle", m.msgTitle);
                    o.addProperty("msgContent", m.msgContent);
                    o.addProperty("createTime", m.createTime);
                    msgs.add(o);
                }
                return msgs;
            case "/api/rpUserInfo/queryUserMessageByMesId":
                u = user(p);
                int unread = 0;
                for (Message m : u.messages) if (!m.read) unread++;
                JsonObject num = new JsonObject();
                num.addProperty("unreadCnt", String.valueOf(unread));
                return num;
            case "/api/rpUserInfo/delUserMessageByMesId":
                for (User t : users.values()) {
                    if (t.messages.removeIf(m -> m.msgId.equals(p.get("mesId")))) return new JsonObject();
                }
                throw new Fail("消息不存在");
            case "/api/rpUserInfo/addAddress":
                u = user(p);
                Address a = gson.fromJson(gson.toJsonTree(p), Address.class);
                a.addressId = String.valueOf(++seq);
                u.addresses.add(a);
                return new JsonObject();
            case "/api/rpUserInfo/queryUserAddressById":
                u = user(p);
                JsonArray list = new JsonArray();
                for (Address ad : page(u.addresses, p)) {
                    JsonObject o = new JsonObject();
                    o.addProperty("addressId", ad.addressId);
                    o.addProperty("addressDesc", ad.pname + ad.cname + ad.dname + ad.streetName + ad.address);
                    o.addProperty("addressShortDesc", ad.dname + ad.streetName + ad.address);
                    o.addProperty("contactsName", ad.contactsName);
                    o.addProperty("contactsTel", ad.contactsTel);
                    list.add(o);
                }
                return list;
            case "/api/rpUserInfo/deleteUserAddressById":
                u = user(p);
                if (!u.addresses.removeIf(ad -> ad.addressId.equals(p.get("addressId")))) throw new Fail("地址不存在");
                return new JsonObject();
            case "/api/sysArea/querySysArea":
                JsonArray areas = new JsonArray();
                for (JsonElement e : seed.getAsJsonArray("areas")) {
                    JsonObject area = e.getAsJsonObject();
                    if (area.get("type").getAsString().equals(p.get("type"))
                            && area.get("parentId").getAsString().equals(p.getOrDefault("parentId", ""))) {
                        JsonObject o = new JsonObject();
                        o.add("areaId", area.get("areaId"));
                        o.add("name", area.get("name"));
                        areas.add(o);
                    }
                }
                return areas;
            case "/api/rpImgInfo/queryImgInfos":
                return seed.get("banners");
            case "/api/rpTransModel/queryTransModels":
                return seed.get("models");
            case "/api/rpRecoveryGoods/queryRecoveryGoodsByTypeId":
                JsonArray goods = new JsonArray();
                for (JsonElement e : seed.getAsJsonArray("goods")) {
                    if (e.getAsJsonObject().get("typeId").getAsString().equals(p.get("typeId"))) goods.add(e);
                }
                return goods;
            default:
                throw new Fail("接口不存在");
        }
    }

    private User user(Map<String, String> p) {
        User u = users.get(p.getOrDefault("userId", ""));
        if (u == null) throw new Fail("非法请求");
        return u;
    }

    private User newUser(String userType) {
        User u = new User();
        u.userId = String.valueOf(++seq);
        u.userType = userType;
        u.prizeCnt = 1;
        users.put(u.userId, u);
        message(u, "注册成功", "欢迎注册！送您1次抽奖机会。");
        return u;
    }

    private void mobileFree(User u, String mobile) {
        if (mobile.isEmpty()) throw new Fail("请输入手机号");
        User other = user(mobile);
        if (other != null && other != u) throw new Fail("该手机号已注册");
    }

    private void useCode(String mobile, String code) {
        if (code == null || code.isEmpty()) throw new Fail("请输入验证码");
        if (!code.equals(codes.get(mobile))) throw new Fail("验证码错误");
        codes.remove(mobile);
    }

    private void message(User u, String title, String content) {
        Message m = new Message();
        m.msgId = String.valueOf(++seq);
        m.msgTitle = title;
        m.msgContent = content;
        m.createTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        u.messages.add(0, m);
    }

    private static JsonObject loginRes(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("userId", u.userId);
        o.addProperty("userType", u.userType);
        o.addProperty("mobile", u.mobile);
        return o;
    }

    private static <T> List<T> page(List<T> all, Map<String, String> p) {
        int size = Integer.parseInt(p.getOrDefault("pageSize", String.valueOf(Math.max(all.size(), 1))));
        int from = (Integer.parseInt(p.getOrDefault("pageNum", "1")) - 1) * size;
        return new ArrayList<>(all.subList(Math.min(from, all.size()), Math.min(from + size, all.size())));
    }

    /** multipart/form-data with parts imgBelong and file; keeps the file and answers its path. */
    private String upload(String contentType, byte[] body) {
        if (contentType == null || !contentType.contains("boundary=")) return null;
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
        String belong = null, ext = "jpg";
        byte[] file = null;
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0) continue;
            String head = part.substring(0, h);
            byte[] content = part.substring(h + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            String name = attr(head, "name"), fileName = attr(head, "filename");
            if ("imgBelong".equals(name)) belong = new String(content, StandardCharsets.UTF_8);
            if ("file".equals(name)) {
                file = content;
                if (fileName != null && fileName.contains(".")) ext = fileName.substring(fileName.lastIndexOf('.') + 1);
            }
        }
        if (belong == null || file == null) return null;
        long millis = System.currentTimeMillis();
        while (uploads.containsKey("/upload/" + belong + "/" + millis + "." + ext)) millis++;
        String path = "/upload/" + belong + "/" + millis + "." + ext;
        uploads.put(path, file);
        return path;
    }

    private static String attr(String head, String key) {
        Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static byte[] resource(String path) throws IOException {
        try (InputStream in = BackendServer.class.getResourceAsStream(path)) {
            return in == null ? null : in.readAllBytes();
        }
    }

    private static Map<String, String> params(String encoded) {
        Map<String, String> map = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) return map;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
