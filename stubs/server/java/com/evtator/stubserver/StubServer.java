/*
 * Stand-in for the platform's backend, which can't be had here: a small HTTP server (JDK
 * com.sun.net.httpserver + Gson) that answers the endpoints the app's URL builders make
 * (utils.HttpUtil, installDevice.net.UrlUtils, the log server of LogFileUpload) from in-memory
 * state seeded from stubs/server/data.json. Logins, SMS codes, name/phone changes, wallet binds
 * and uploads change what later replies say. Start: see README ("Start the program").
 */
package com.evtator.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Function;

public class StubServer {
    public static final int PORT = 18080;
    private static final String C = "/charge/customer/api/v1", M = "/charge/manager/api/v1";

    private final HttpServer http;
    private final JsonObject data;
    private final Map<String, Function<Request, Object>> routes = new HashMap<>();
    /** last SMS code sent to each phone (what the SMS gateway would deliver) */
    public final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, JsonObject> tokens = new HashMap<>();
    /** the path of every request, in order */
    public final List<String> requests = new java.util.concurrent.CopyOnWriteArrayList<>();
    /** every upload received: path, query and body size */
    public final List<String> uploads = new ArrayList<>();
    private final Random random = new Random();
    private int nextToken = 1;

    public static class Request {
        public final String path, method;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final byte[] body;
        public final JsonObject user;

        Request(String path, String method, byte[] body, JsonObject user) {
            this.path = path;
            this.method = method;
            this.body = body;
            this.user = user;
        }

        String p(String k) {
            return params.get(k);
        }
    }

    public StubServer(int port, String dataFile) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8)).getAsJsonObject();
        // The server binds to the loopback address only, so only clients on this machine can
        // connect. State read from the data file stays in memory and is never written back, so
        // each restart begins from the file again.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        routes();
        moreRoutes();
    }

    public StubServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    /** the state, for tests and for the routes */
    public JsonObject data() {
        return data;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        String file = args.length > 1 ? args[1] : "stubs/server/data.json";
        new StubServer(port, file).start();
        System.out.println("stub server on http://127.0.0.1:" + port);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        requests.add(path);
        byte[] body = readAll(ex.getRequestBody());
        String token = ex.getRequestHeaders().getFirst("token");
        // Tokens live only in this map. They never expire and a restart forgets them, so a client
        // sending an old token gets a null r.user and is treated as logged out.
        Request req = new Request(path, ex.getRequestMethod(), body, token == null ? null : tokens.get(token));
        parse(ex.getRequestURI().getRawQuery(), req.params);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parse(new String(body, StandardCharsets.UTF_8), req.params);
        }
        Function<Request, Object> route = routes.get(path);
        // Any /h5/ path without its own route gets a placeholder page that only echoes the path.
        if (route == null && path.startsWith("/h5/")) {
            route = r -> "<html><body>" + r.path + "</body></html>";
        }
        Object reply = route == null ? null : route.apply(req);
        byte[] out;
        int status = 200;
        if (reply == null) {
            status = 404;
            out = "{\"code\":-1,\"msg\":\"not found\"}".getBytes(StandardCharsets.UTF_8);
        } else {
            out = reply instanceof byte[] ? (byte[]) reply : reply.toString().getBytes(StandardCharsets.UTF_8);
        }
        System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + status);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void parse(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) return;
        for (String pair : query.split("&")) {
            int i = pair.indexOf('=');
            String k = dec(i < 0 ? pair : pair.substring(0, i)), v = i < 0 ? "" : dec(pair.substring(i + 1));
            into.merge(k, v, (a, b) -> a + ";" + b);
        }
    }

    private static String dec(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    // ---- reply helpers
    static JsonObject result(boolean ok, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("resultCode", ok ? "SUCCESS" : "FAIL");
        o.addProperty("resultMessage", message);
        return o;
    }

    static JsonObject code(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        return o;
    }

    /** code 0 carrying one field (datas, obj) */
    static JsonObject ok(String key, JsonElement value) {
        return with(code(0, ""), key, value);
    }

    /** the reply with one more field */
    static JsonObject with(JsonObject reply, String key, JsonElement value) {
        reply.add(key, value);
        return reply;
    }

    JsonArray list(String name) {
        return data.getAsJsonArray(name);
    }

    JsonObject find(String list, String key, String value) {
        if (value == null) return null;
        for (JsonElement e : list(list)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(key) && value.equals(o.get(key).getAsString())) return o;
        }
        return null;
    }

    private JsonObject login(JsonObject user) {
        String token = "tk" + (nextToken++) + "-" + user.get("userId").getAsString();
        tokens.put(token, user);
        JsonObject reply = result(true, "登录成功");
        JsonObject u = user.deepCopy();
        u.remove("merchants");
        u.addProperty("token", token);
        reply.add("user", u);
        return reply;
    }

    private JsonObject userOf(Request r) {
        if (r.user != null) return r.user;
        return find("users", "userId", r.p("userId"));
    }

    private boolean checkSms(String phone, String code) {
        return phone != null && code != null && code.equals(smsCodes.get(phone));
    }

    private void routes() {
        // ---- account
        routes.put(C + "/sms/send.htm", r -> {
            String phone = r.p("phoneNumber");
            if (phone == null || !phone.matches("1[3-9]\\d{9}")) return result(false, "手机号格式错误");
            String code = String.format("%06d", random.nextInt(1000000));
            smsCodes.put(phone, code);
            // No text message is sent. The code is printed here and kept in smsCodes, where the
            // SMS login, phone-change and wallet-bind routes check it and then drop it once it has
            // been used.
            System.out.println("SMS to " + phone + ": " + code);
            return result(true, "验证码已发送");
        });
        routes.put(C + "/login/sms.htm", r -> {
            String phone = r.p("phoneNumber");
            if (!checkSms(phone, r.p("verificationCode"))) return result(false, "验证码错误");
            smsCodes.remove(phone);
            JsonObject user = find("users", "phoneNumber", phone);
            if (user == null) return result(false, "账号不存在");
            return login(user);
        });
        routes.put(C + "/login/auth.htm", r -> {
            JsonObject user = find("users", "phoneNumber", r.p("phoneNumber"));
            if (user == null || !user.get("password").getAsString().equals(r.p("password")))
                return result(false, "账号或密码错误");
            return login(user);
        });
        routes.put(C + "/user/update.htm", r -> {
            JsonObject user = userOf(r);
            if (user == null) return code(-2, "请重新登录");
            if (r.p("realName") != null) user.addProperty("realName", r.p("realName"));
            if (r.p("userName") != null && !r.p("userName").isEmpty()) user.addProperty("userName", r.p("userName"));
            if (r.p("portrait") != null && !r.p("portrait").isEmpty()) user.addProperty("portraitUrl", "http://127.0.0.1:" + PORT + "/resource/" + r.p("portrait"));
            return code(0, "修改成功");
        });
        routes.put(C + "/user/changePhone.htm", r -> {
            if (r.user == null) return result(false, "请重新登录");
            String phone = r.p("phoneNumber");
            if (!checkSms(phone, r.p("verificationCode"))) return result(false, "验证码错误");
            if (find("users", "phoneNumber", phone) != null) return result(false, "该手机号已注册");
            smsCodes.remove(phone);
            r.user.addProperty("phoneNumber", phone);
            return result(true, "修改成功");
        });
        routes.put(C + "/resource/upload.htm", r -> {
            // The uploaded bytes are not kept, only a line with path, parameters and body size. No
            // route serves /resource/, so the URL returned below answers 404.
            uploads.add(r.path + "?" + r.params + " " + r.body.length);
            String fileId = "f" + uploads.size();
            JsonObject o = code(0, "ok");
            JsonArray arr = new JsonArray();
            JsonObject f = new JsonObject();
            f.addProperty("fileId", fileId);
            f.addProperty("url", "http://127.0.0.1:" + PORT + "/resource/" + fileId);
            arr.add(f);
            o.add("obj", arr);
            return o;
        });
        routes.put(C + "/wallet/info.htm", r -> {
            JsonObject user = userOf(r);
            if (user == null) return result(false, "请重新登录");
            JsonObject o = result(true, "");
            o.addProperty("balance", user.has("balance") ? user.get("balance").getAsInt() : 0);
            return o;
        });
        routes.put(C + "/merchant/wechatWallet.htm", r -> {
            JsonObject m = find("merchants", "merchantId", r.p("merchantId"));
            if (m == null) return result(false, "商户不存在");
            JsonObject o = result(true, "");
            String nick = m.get("wechatNickname").getAsString();
            o.addProperty("type", nick.isEmpty() ? 0 : 1);
            o.addProperty("merchantWechatNickname", nick);
            return o;
        });
        routes.put(C + "/merchant/wechatWallet/bind.htm", r -> {
            JsonObject m = find("merchants", "merchantId", r.p("merchantId"));
            if (m == null || r.user == null) return result(false, "商户不存在");
            if ("2".equals(r.p("type"))) {
                m.addProperty("wechatNickname", "");
                return result(true, "解绑成功");
            }
            String phone = r.user.get("phoneNumber").getAsString();
            if (r.p("code") == null || r.p("code").isEmpty()) return result(false, "微信授权码为空");
            if (!checkSms(phone, r.p("smscode"))) return result(false, "验证码错误");
            smsCodes.remove(phone);
            m.addProperty("wechatNickname", "微信用户" + r.p("code"));
            return result(true, "绑定成功");
        });
        // ---- merchant, menu
        routes.put(M + "/merchant/list.htm", r -> {
            JsonObject user = userOf(r);
            if (user == null) return result(false, "请重新登录");
            JsonArray arr = new JsonArray();
            for (JsonElement id : user.getAsJsonArray("merchants")) arr.add(find("merchants", "merchantId", id.getAsString()));
            return with(result(true, ""), "merchantList", arr);
        });
        routes.put(M + "/merchant/menu.htm", r -> with(result(true, ""), "menu", find("merchants", "merchantId", r.p("merchantId")) == null ? new JsonArray() : list("menu")));
        routes.put("/park/api/v1/menu.htm", r -> ok("datas", list("parkMenu")));
        routes.put(M + "/terminal/errorLog/count.htm", r -> {
            JsonObject o = result(true, "");
            o.addProperty("count", data.get("errorLogCount").getAsInt());
            return o;
        });
        // ---- app version, log server
        routes.put("/charge/customer/api/v1/easyad/client/appversion.htm", r -> {
            JsonObject o = code(0, "");
            JsonObject obj = new JsonObject();
            obj.addProperty("url", "http://127.0.0.1:" + PORT + "/app/version.json");
            o.add("obj", obj);
            return o;
        });
        routes.put("/app/version.json", r -> {
            JsonObject v = data.getAsJsonObject("appVersion").deepCopy();
            v.addProperty("url", "http://127.0.0.1:" + PORT + "/app/smartpark.apk");
            return v;
        });
        // The download is the three bytes of the text APK, not an installable package.
        routes.put("/app/smartpark.apk", r -> "APK".getBytes(StandardCharsets.UTF_8));
        routes.put("/app/uploadConfig.json", r -> {
            JsonObject o = data.getAsJsonObject("logConfig").deepCopy();
            o.addProperty("code", 0);
            o.addProperty("msg", "");
            return o;
        });
        routes.put("/edu/easyad/cmd/client/resource/upload.htm", r -> {
            if (r.p("fileName") == null || r.p("sign") == null) return code(1, "参数错误");
            uploads.add(r.path + "?" + r.params + " " + r.body.length);
            return code(0, "ok");
        });
    }

    // ---- terminals, sites, firmware, door: state in the data file
    private JsonObject terminal(String mac) {
        return find("terminals", "areastr", mac == null ? null : mac.toUpperCase());
    }

    private String aes(String plain) {
        try {
            javax.crypto.Cipher c = javax.crypto.Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(javax.crypto.Cipher.ENCRYPT_MODE, new javax.crypto.spec.SecretKeySpec(
                    data.get("aesKey").getAsString().getBytes(StandardCharsets.UTF_8), "AES"));
            StringBuilder hex = new StringBuilder();
            for (byte b : c.doFinal(plain.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** the bytes of a firmware file: a fixed pattern of its size */
    public static byte[] firmware(JsonObject f) {
        byte[] b = new byte[f.get("size").getAsInt()];
        for (int i = 0; i < b.length; i++) b[i] = (byte) (i * 7 + f.get("name").getAsString().length());
        return b;
    }

    private static String md5(byte[] b) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte x : java.security.MessageDigest.getInstance("MD5").digest(b)) hex.append(String.format("%02x", x));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private JsonObject findGroup(JsonArray groups, int id) {
        for (JsonElement e : groups) {
            JsonObject g = e.getAsJsonObject();
            if (g.get("groupId").getAsInt() == id) return g;
            JsonObject inner = findGroup(g.getAsJsonArray("childrenList"), id);
            if (inner != null) return inner;
        }
        return null;
    }

    private JsonArray adminGroups(JsonArray groups) {
        JsonArray out = new JsonArray();
        for (JsonElement e : groups) {
            JsonObject g = e.getAsJsonObject(), a = new JsonObject();
            a.add("id", g.get("groupId"));
            a.add("name", g.get("title"));
            for (String k : new String[]{"pid", "type", "useStatus"}) a.add(k, g.get(k));
            a.add("childrenList", adminGroups(g.getAsJsonArray("childrenList")));
            out.add(a);
        }
        return out;
    }

    /** the region of this code and its children; the whole tree for no code */
    private JsonObject region(JsonObject node, String code) {
        if (code == null || code.isEmpty() || node.get("code").getAsString().equals(code)) return node;
        if (!node.has("children")) return null;
        for (JsonElement c : node.getAsJsonArray("children")) {
            JsonObject found = region(c.getAsJsonObject(), code);
            if (found != null) return found;
        }
        return null;
    }

    /** the name of a park group or place, as the install list shows it */
    private String parkGroupName(String id) {
        for (JsonElement e : list("parkGroups")) {
            JsonObject g = e.getAsJsonObject();
            if (g.get("id").getAsString().equals(id)) return g.get("name").getAsString();
            for (JsonElement c : g.getAsJsonArray("children")) {
                if (c.getAsJsonObject().get("id").getAsString().equals(id)) return c.getAsJsonObject().get("name").getAsString();
            }
        }
        return "";
    }

    /** the registered terminal of this Bluetooth MAC, added when new; it shows in the install list */
    private JsonObject olderTerminal(String mac, String model) {
        JsonObject t = terminal(mac);
        if (t == null) {
            t = new JsonObject();
            t.addProperty("terminalid", "S" + (7000 + list("terminals").size()));
            t.addProperty("areastr", mac.toUpperCase());
            list("terminals").add(t);
        }
        t.addProperty("deviceModel", model);
        t.addProperty("olstate", "在线");
        t.addProperty("txtTerminalState", 1);
        t.addProperty("createtime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
        t.addProperty("installed", true);
        return t;
    }

    private int nextGroupId = 100;

    private JsonObject saveGroup(JsonObject g, Request r) {
        if (r.p("name") != null) g.addProperty("title", r.p("name"));
        if (r.p("area") != null) g.addProperty("area", r.p("area"));
        if (r.p("address") != null) g.addProperty("address", r.p("address"));
        JsonArray fees = new JsonArray();
        if (r.p("feeId") != null && !r.p("feeId").equals("-1")) fees.add(Integer.parseInt(r.p("feeId")));
        g.add("feeIdList", fees);
        for (String k : new String[]{"maintainIds", "contactName", "contactPhone", "electricFee", "whiteFeeIds", "discountId"})
            if (r.p(k) != null) g.addProperty(k, r.p(k));
        if (r.p("contactName") != null) {
            JsonObject c = new JsonObject();
            c.addProperty("contactsName", r.p("contactName"));
            c.addProperty("contactsPhone", r.p("contactPhone"));
            JsonArray contacts = new JsonArray();
            contacts.add(c);
            g.add("contactsList", contacts);
        }
        JsonArray maintain = g.has("maintainList") ? g.getAsJsonArray("maintainList") : new JsonArray();
        if (r.p("maintainIds") != null) {
            maintain = new JsonArray();
            for (String id : r.p("maintainIds").split(";")) {
                JsonObject admin = find("admins", "userId", id);
                if (admin == null) continue;
                JsonObject m = new JsonObject();
                m.addProperty("userId", admin.get("userId").getAsInt());
                m.addProperty("maintainName", admin.get("realName").getAsString());
                m.addProperty("maintainPhone", admin.get("phoneNumber").getAsString());
                maintain.add(m);
            }
        }
        g.add("maintainList", maintain);
        return g;
    }

    private void moreRoutes() {
        routes.put(M + "/terminal/detail.htm", r -> {
            JsonObject t = terminal(r.p("mac"));
            if (t == null || !t.get("installed").getAsBoolean()) return result(false, "设备不存在");
            JsonObject o = result(true, "");
            o.add("terminal", t);
            o.addProperty("terminalAble", t.get("terminalAble").getAsInt());
            JsonObject zw = new JsonObject();
            // Every terminal reports this same fixed maintainer name and phone, whatever the data
            // file holds.
            zw.addProperty("realName", "李工");
            zw.addProperty("phoneNumber", "13700137000");
            o.add("terminalZwUser", zw);
            return o;
        });
        routes.put(M + "/terminal/key.htm", r -> {
            JsonObject t = terminal(r.p("mac"));
            JsonObject o = result(true, "");
            boolean installed = t != null && t.get("installed").getAsBoolean();
            o.addProperty("terminalKey", installed ? aes(t.get("terminalKey").getAsString()) : "");
            o.addProperty("terminalUpdateTime", installed ? t.get("createtime").getAsString() : "");
            return o;
        });
        routes.put(M + "/terminal/install.htm", r -> {
            String mac = r.p("mac");
            if (mac == null || r.user == null) return result(false, "参数错误");
            JsonObject t = terminal(mac);
            if (t != null && t.get("installed").getAsBoolean()) return result(false, "设备已安装");
            if (t == null) {
                t = new JsonObject();
                t.addProperty("areastr", mac.toUpperCase());
                list("terminals").add(t);
            }
            StringBuilder key = new StringBuilder();
            for (int i = 0; i < 16; i++) key.append(String.format("%02x", random.nextInt(256)));
            t.addProperty("terminalid", "T" + (2000 + list("terminals").size()));
            t.addProperty("terminalKey", key.toString());
            t.addProperty("installed", false);
            t.addProperty("deviceModel", r.p("termode"));
            t.addProperty("swversion", r.p("swVersion"));
            t.addProperty("installplace", r.p("location"));
            t.addProperty("groupId", r.p("groupId"));
            JsonObject site = r.p("groupId") == null ? null : findGroup(list("groups"), Integer.parseInt(r.p("groupId")));
            t.addProperty("bsgroup", site == null ? "" : site.get("title").getAsString());
            t.addProperty("softver", r.p("remark"));
            t.addProperty("txtTerminalState", 0);
            t.addProperty("terminalAble", 1);
            t.addProperty("createtime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
            JsonObject o = result(true, "");
            o.addProperty("terminalKey", aes(key.toString()));
            o.addProperty("terminalUpdateTime", "");
            return o;
        });
        routes.put(M + "/terminal/installSuccess.htm", r -> {
            JsonObject t = terminal(r.p("mac"));
            if (t == null) return result(false, "设备不存在");
            t.addProperty("installed", true);
            JsonObject o = result(true, "");
            o.addProperty("terminalKeyUpdateTime", t.get("createtime").getAsString());
            return o;
        });
        routes.put(M + "/terminal/uninstall.htm", r -> {
            JsonObject t = terminal(r.p("mac"));
            if (t == null) return result(false, "设备不存在");
            list("terminals").remove(t);
            return result(true, "拆除成功");
        });
        routes.put(M + "/terminal/update.htm", r -> {
            JsonObject t = terminal(r.p("mac"));
            if (t == null) return result(false, "设备不存在");
            t.addProperty("swversion", r.p("version"));
            return result(true, "");
        });
        routes.put(M + "/terminal/report.htm", r -> {
            JsonObject o = code(0, "");
            JsonObject datas = new JsonObject();
            // The report always comes back with an empty data list, whatever the request asks for.
            datas.add("data", new JsonArray());
            o.add("datas", datas);
            return o;
        });
        Function<Request, Object> terminalList = r -> {
            String state = r.p("txtTerminalState");
            JsonArray all = new JsonArray();
            for (JsonElement e : list("terminals")) {
                JsonObject t = e.getAsJsonObject();
                if (!t.get("installed").getAsBoolean()) continue;
                int s = t.has("txtTerminalState") ? t.get("txtTerminalState").getAsInt() : 0;
                if ("1".equals(state) && s != 0 || "2".equals(state) && s == 0) continue;
                all.add(t);
            }
            int page = Integer.parseInt(r.params.getOrDefault("page", "1")), size = Integer.parseInt(r.params.getOrDefault("pageSize", "20"));
            JsonArray datas = new JsonArray();
            for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) datas.add(all.get(i));
            JsonObject o = code(0, "");
            o.addProperty("page", page);
            o.addProperty("pageSize", size);
            o.addProperty("fullListSize", all.size());
            o.add("datas", datas);
            return o;
        };
        routes.put("/charge/install/terminal/list.htm", terminalList);
        routes.put("/install/terminal/list.htm", terminalList);
        // ---- sites
        routes.put(M + "/group/list.htm", r -> with(result(true, ""), "groups", list("groups")));
        // the install pages' site picker reads id, name, pid, type, useStatus and childrenList
        routes.put("/admin/api/v1/group/list", r -> with(result(true, ""), "groups", adminGroups(list("groups"))));
        routes.put(M + "/group/site.htm", r -> {
            JsonObject site = data.getAsJsonObject("sites").getAsJsonObject(r.p("groupId"));
            if (site == null) return result(false, "站点不存在");
            return with(result(true, ""), "data", site);
        });
        routes.put(M + "/group/add.htm", r -> {
            JsonObject parent = findGroup(list("groups"), Integer.parseInt(r.params.getOrDefault("pid", "0")));
            if (parent == null || r.p("name") == null || r.p("name").isEmpty()) return result(false, "参数错误");
            JsonObject g = new JsonObject();
            g.addProperty("groupId", ++nextGroupId);
            g.addProperty("pid", parent.get("groupId").getAsInt());
            g.addProperty("type", Integer.parseInt(r.params.getOrDefault("type", "2")));
            g.addProperty("useStatus", 1);
            g.addProperty("merchantId", parent.get("merchantId").getAsInt());
            g.add("childrenList", new JsonArray());
            parent.getAsJsonArray("childrenList").add(saveGroup(g, r));
            JsonObject o = result(true, "添加成功");
            o.addProperty("groupId", nextGroupId);
            return o;
        });
        routes.put(M + "/group/edit.htm", r -> {
            JsonObject g = findGroup(list("groups"), Integer.parseInt(r.params.getOrDefault("groupId", "0")));
            if (g == null) return result(false, "站点不存在");
            saveGroup(g, r);
            JsonObject o = result(true, "修改成功");
            o.addProperty("groupId", g.get("groupId").getAsInt());
            return o;
        });
        routes.put(M + "/merchant/add.htm", r -> {
            if (r.p("name") == null || r.p("name").isEmpty()) return code(-1, "名称为空");
            JsonObject m = new JsonObject();
            m.addProperty("merchantId", "M" + (list("merchants").size() + 1));
            m.addProperty("name", r.p("name"));
            m.addProperty("type", 2);
            m.addProperty("useStatus", 1);
            m.addProperty("wechatNickname", "");
            list("merchants").add(m);
            return code(0, "添加成功");
        });
        routes.put(M + "/admin/list.htm", r -> with(result(true, ""), "users", list("admins")));
        // ---- firmware
        routes.put("/edu/charge/portal/api/v1/easyad/cmd/app/json.htm", r -> {
            JsonArray datas = new JsonArray();
            for (JsonElement e : list("firmware")) {
                JsonObject f = e.getAsJsonObject().deepCopy();
                f.addProperty("path", "http://127.0.0.1:" + PORT + "/fw/" + f.get("name").getAsString());
                f.addProperty("md5", md5(firmware(e.getAsJsonObject())));
                f.addProperty("size", "" + f.get("size").getAsInt());
                datas.add(f);
            }
            return ok("datas", datas);
        });
        for (JsonElement e : list("firmware")) {
            final JsonObject f = e.getAsJsonObject();
            routes.put("/fw/" + f.get("name").getAsString(), r -> firmware(f));
        }
        // Online reports are acknowledged without reading any parameter or changing any state.
        routes.put("/edu/easyad/cmd/client/att/devonline.htm", r -> code(0, "ok"));
        // ---- legacy install service: a terminal registered by its Bluetooth MAC
        routes.put("/regdev.htm", r -> {
            if (r.user == null) return code(-2, "请重新登录");
            if (r.p("btmac") == null || r.p("groupId") == null) return code(1, "参数错误");
            JsonObject t = olderTerminal(r.p("btmac"), r.p("termode"));
            t.addProperty("installplace", r.p("location"));
            t.addProperty("groupId", r.p("groupId"));
            t.addProperty("bsgroup", parkGroupName(r.p("groupId")));
            JsonObject o = code(0, "注册成功");
            JsonObject d = new JsonObject();
            d.addProperty("terminalId", t.get("terminalid").getAsString());
            o.add("data", d);
            return o;
        });
        // ---- older terminals' install (classic Bluetooth / QR): type menu, region, company, park groups, registration
        for (String install : new String[]{"/install", "/charge/install"}) {
            routes.put(install + "/cmd/terminalmode/query/list.htm", r -> ok("datas", list("terminalModes")));
            routes.put(install + "/city.htm", r -> {
                JsonObject region = region(data.getAsJsonObject("regions"), r.p("code"));
                if (region == null) return code(1, "无此地区");
                JsonObject o = code(0, ""), obj = region.deepCopy();
                if (!obj.has("children")) obj.add("children", new JsonArray());
                for (JsonElement c : obj.getAsJsonArray("children")) c.getAsJsonObject().remove("children");
                o.add("obj", obj);
                return o;
            });
            routes.put(install + "/company.htm", r -> list("companies"));
            routes.put(install + "/cmd/getschoolgroup.htm", r -> {
                JsonArray datas = new JsonArray();
                for (JsonElement e : list("parkGroups")) {
                    JsonObject g = e.getAsJsonObject(), s2 = new JsonObject();
                    s2.add("groupId", g.get("id"));
                    s2.add("name", g.get("name"));
                    datas.add(s2);
                }
                return ok("datas", datas);
            });
            routes.put(install + "/group/list.htm", r -> {
                if (r.p("parent") == null) return list("parkGroups");
                for (JsonElement e : list("parkGroups")) {
                    if (e.getAsJsonObject().get("id").getAsString().equals(r.p("parent"))) return e.getAsJsonObject().get("children");
                }
                return new JsonArray();
            });
            // the staff an S1703 is bound to, of a place or of the whole park
            routes.put(install + "/cmd/student/list.htm", r -> ok("datas", list("staff")));
            routes.put(install + "/businesstype.htm", r -> ok("obj", list("businessTypes")));
            routes.put(install + "/equipmentType.htm", r -> ok("obj", list("equipmentTypes")));
            routes.put(install + "/terminal/query/list.htm", r -> {
                JsonArray datas = new JsonArray();
                for (JsonElement e : list("terminals")) {
                    JsonObject t = e.getAsJsonObject();
                    if (!t.has("groupId") || !t.get("groupId").getAsString().equals(r.p("groups"))) continue;
                    JsonObject q = new JsonObject();
                    q.add("termodename", t.get("deviceModel"));
                    q.add("terminalid", t.get("terminalid"));
                    q.add("btmac", t.get("areastr"));
                    q.addProperty("wifimac", t.has("wifimac") ? t.get("wifimac").getAsString() : "");
                    q.addProperty("lanmac", t.has("lanmac") ? t.get("lanmac").getAsString() : "");
                    datas.add(q);
                }
                return ok("datas", datas);
            });
            routes.put(install + "/regterminal.htm", r -> {
                if (r.user == null) return code(-2, "请重新登录");
                if (r.p("btmac") == null && r.p("lanmac") == null) return code(1, "参数错误");
                JsonObject t = olderTerminal(r.p("btmac") != null ? r.p("btmac") : r.p("lanmac"), r.p("termode"));
                t.addProperty("bsgroup", r.p("company"));
                t.addProperty("installplace", r.p("location"));
                JsonObject o = code(0, "注册成功");
                o.addProperty("obj1", t.get("terminalid").getAsString());
                o.add("obj", data.getAsJsonObject("terminalAccount"));
                return o;
            });
            routes.put(install + "/binddev.htm", r -> {
                if (r.user == null) return code(-2, "请重新登录");
                // an S1703 is bound by the id on its QR code, the others by their Bluetooth MAC
                if (r.p("btmac") == null && r.p("terminalId") == null || r.p("groupId") == null) return code(1, "参数错误");
                JsonObject t = r.p("btmac") != null ? olderTerminal(r.p("btmac"), r.p("termode")) : find("terminals", "terminalid", r.p("terminalId"));
                if (t == null) {
                    t = olderTerminal(r.p("terminalId"), r.p("termode"));
                    t.addProperty("areastr", "");
                }
                if (r.p("terminalId") != null) t.addProperty("terminalid", r.p("terminalId"));
                t.addProperty("groupId", r.p("groupId"));
                t.addProperty("bsgroup", parkGroupName(r.p("groupId")));
                t.addProperty("installplace", r.p("location"));
                return code(0, "绑定成功");
            });
        }
        // the remote-control models the Bluetooth lists accept (AdapterManager)
        routes.put("/edu/easyad/cmd/client/terminalmode/query/list.htm", r -> {
            JsonArray datas = new JsonArray();
            for (JsonElement e : list("terminalModes")) {
                if (!"1".equals(r.p("brc")) || e.getAsJsonObject().get("brc").getAsInt() == 1) datas.add(e);
            }
            return ok("datas", datas);
        });
        // ---- door
        routes.put("/easyad/cmd/client/s1907/userintime.htm", r -> {
            if (find("users", "phoneNumber", r.p("phone")) == null) return code(1, "请重新登录");
            JsonObject o = code(0, "");
            o.addProperty("phone", r.p("phone"));
            o.add("datas", list("whitelist"));
            return o;
        });
        routes.put("/easyad/cmd/client/s1907/phone/upload.htm", r -> {
            uploads.add(r.path + "?" + r.params);
            return code(0, "ok");
        });
    }

    /** JSON for tests */
    public static String json(Object o) {
        return new Gson().toJson(o);
    }
}
