/*
 * Stand-in (stubs/): the servers the app talks to, which cannot be had here. One process on
 * loopback serves the account and billing service of the older screens and the VoIP platform
 * (HTTP, TCP and the UDP echo), as stubs/README.md describes. The app reaches it through the JVM
 * proxy settings (useAsProxy); it answers by path, whatever host the app names. Billing answers
 * unpaid: only this class's own methods, called by a test, give money or make a card valid.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.bson.RawBsonDocument;
import org.bson.BsonDocument;
import org.bson.BsonInt32;
import org.bson.BsonBinaryWriter;
import org.bson.codecs.BsonDocumentCodec;
import org.bson.codecs.EncoderContext;
import org.bson.io.BasicOutputBuffer;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class StandInServer {

    /** The sign key the app's settings give (Resource.key). */
    static final String SIGN_KEY = "YOUR_SIGN_KEY";
    /** The RC4 key of the TCP frames (the SDK's RC4Tools). */
    static final byte[] RC4_KEY = "yzx-tcp-rc4".getBytes(StandardCharsets.UTF_8);
    static final String UPDATE_PATH = "/update/UU2011.apk";

    static class Account {
        String kcid, password, phone, answer = "", newPhone, code;
        int balance;
    }

    static class Client {
        String sid, token, pwd, issuedToken;
        boolean paid;
    }

    private final Map<String, Account> accounts = new ConcurrentHashMap<>();
    private final Map<String, Client> clients = new ConcurrentHashMap<>();
    private final Map<String, List<String>> sms = new ConcurrentHashMap<>();
    private final Map<String, String> validCards = new ConcurrentHashMap<>();
    private final List<String[]> sysmsgs = new ArrayList<>();
    private final Random random = new Random();
    private byte[] updateFile = null;
    private volatile boolean answerHeartbeats = true;
    private volatile int busyLogins = 0;
    private int callCount = 0;
    private int accountCount = 0;

    /** Every call frame (type 2) the TCP server received, for tests to read. */
    public final List<JSONObject> callFrames = Collections.synchronizedList(new ArrayList<>());

    private HttpServer http;
    private ServerSocket tcp;
    private DatagramSocket udp;
    private final List<Socket> sockets = Collections.synchronizedList(new ArrayList<>());
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();

    public static StandInServer start() throws IOException {
        StandInServer server = new StandInServer();
        server.load();
        server.listen();
        return server;
    }

    private void load() throws IOException {
        Properties data = new Properties();
        data.load(new InputStreamReader(StandInServer.class.getResourceAsStream("/stand-in-data.properties"),
                StandardCharsets.UTF_8));
        for (String key : new java.util.TreeSet<>(data.stringPropertyNames())) {
            String[] v = data.getProperty(key).split(",");
            String name = key.substring(key.indexOf('.') + 1);
            if (key.startsWith("account.")) {
                Account a = new Account();
                a.kcid = name;
                a.password = v[0];
                a.phone = v[1];
                accounts.put(name, a);
            } else if (key.startsWith("client.")) {
                Client c = new Client();
                c.sid = v[0];
                c.token = v[1];
                c.pwd = v[2];
                clients.put(name, c);
            } else if (key.startsWith("sysmsg.")) {
                sysmsgs.add(new String[]{name, data.getProperty(key)});
            }
        }
    }

    private void listen() throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        http.createContext("/", this::handleHttp);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        tcp = new ServerSocket(0, 50, loopback);
        udp = new DatagramSocket(0, loopback);
        daemon(this::acceptTcp);
        daemon(this::echoUdp);
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r);
        t.setDaemon(true);
        t.start();
    }

    public int httpPort() {
        return http.getAddress().getPort();
    }

    /** Sends every http:// request of this JVM to the stand-in. */
    public void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(httpPort()));
    }

    public void stop() {
        http.stop(0);
        timer.shutdownNow();
        closeQuietly(tcp);
        udp.close();
        dropConnections();
    }

    private static void closeQuietly(java.io.Closeable c) {
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }

    // ---- calls a test makes (never reachable from the app) ----

    public void giveBalance(String kcid, int yuan) {
        accounts.get(kcid).balance += yuan;
    }

    public void makeCardValid(String cardno, String cardpwd) {
        validCards.put(cardno, cardpwd);
    }

    public void payClient(String clientNumber) {
        clients.get(clientNumber).paid = true;
    }

    public void setUpdateFile(byte[] apk) {
        updateFile = apk;
    }

    /** The next logins are answered -10, the service busy. */
    public void busyLogins(int times) {
        busyLogins = times;
    }

    public void answerHeartbeats(boolean answer) {
        answerHeartbeats = answer;
    }

    /** Cuts every TCP connection, as a lost link does. */
    public void dropConnections() {
        synchronized (sockets) {
            for (Socket s : sockets) {
                closeQuietly(s);
            }
        }
    }

    /** The texts the service sent by SMS to a phone. */
    public List<String> smsTo(String phone) {
        return sms.getOrDefault(phone, Collections.emptyList());
    }

    public String phoneOf(String kcid) {
        return accounts.get(kcid).phone;
    }

    public String answerOf(String kcid) {
        return accounts.get(kcid).answer;
    }

    public int balanceOf(String kcid) {
        return accounts.get(kcid).balance;
    }

    // ---- HTTP ----

    private void handleHttp(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
        byte[] answer;
        try {
            if (path.equals(UPDATE_PATH) && updateFile != null) {
                answer = updateFile;
            } else {
                answer = route(path, q).toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return q;
    }

    private JSONObject route(String path, Map<String, String> q) throws Exception {
        switch (path) {
            case "/mobile/logging": return logging(q);
            case "/mobile/call": return call(q);
            case "/mobile/search_balance": return searchBalance(q);
            case "/mobile/charge": return charge(q);
            case "/mobile/setcaller": return setCaller(q);
            case "/mobile/find_password": return findPassword(q);
            case "/mobile/change_phone": return changePhone(q);
            case "/mobile/bind_new_phone": return bindNewPhone(q);
            case "/mobile/register": return register(q);
            case "/sysmsg/": return sysmsg();
            case "/sysmsg/s": return sysmsgContent(q);
            case "/ams2/login.act": return amsLogin(q);
            case "/v3/getcslist": return result(0).put("cslist", new JSONArray().put("127.0.0.1:" + tcp.getLocalPort()));
            case "/v4/getrtpplist": return new JSONObject()
                    .put("rtpp", new JSONArray().put("http://127.0.0.1:" + udp.getLocalPort()))
                    .put("stun", new JSONArray().put("127.0.0.1:" + udp.getLocalPort()));
            default: throw new IllegalArgumentException(path);
        }
    }

    /** The account service sends result as a string. */
    private static JSONObject code(int result) throws Exception {
        return new JSONObject().put("result", String.valueOf(result));
    }

    private static JSONObject result(int result) throws Exception {
        return new JSONObject().put("result", result);
    }

    static String md5(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean signed(Map<String, String> q, String field) {
        return md5(q.getOrDefault(field, "") + SIGN_KEY).equals(q.get("sign"));
    }

    /** The account of kcid when pwd is the md5 of its password, else null. */
    private Account authorised(Map<String, String> q, String idField) {
        Account a = accounts.get(q.getOrDefault(idField, ""));
        return a != null && md5(a.password).equals(q.get("pwd")) ? a : null;
    }

    private static boolean isPhone(String number) {
        return number != null && number.matches("1\\d{10}");
    }

    private synchronized JSONObject logging(Map<String, String> q) throws Exception {
        if (busyLogins > 0) {
            busyLogins--;
            return code(-10);
        }
        if (!signed(q, "account")) return code(-6);
        if (!accounts.containsKey(q.getOrDefault("account", ""))) return code(-2);
        Account a = authorised(q, "account");
        if (a == null) return code(-1);
        return code(0).put("mobile", a.phone).put("kcid", a.kcid);
    }

    private JSONObject call(Map<String, String> q) throws Exception {
        if (!signed(q, "kcid")) return code(-6);
        Account a = authorised(q, "kcid");
        if (a == null) return code(-2);
        String called = q.getOrDefault("called_number", "");
        if (!called.matches("\\d{3,}")) return code(-3);
        if (a.phone == null || a.phone.isEmpty()) return code(-5);
        if (a.balance <= 0) return code(-1);
        return code(0);
    }

    private JSONObject searchBalance(Map<String, String> q) throws Exception {
        if (!signed(q, "kcid")) return code(-6);
        if (!accounts.containsKey(q.getOrDefault("kcid", ""))) return code(8);
        Account a = authorised(q, "kcid");
        if (a == null) return code(-1);
        return code(0).put("balance", a.balance + ".00").put("valid_date", "2027-12-31 23:59:59")
                .put("packagelist", new JSONArray()).put("vip_validtime", "");
    }

    private JSONObject charge(Map<String, String> q) throws Exception {
        if (!signed(q, "kcid")) return code(-2);
        Account a = accounts.get(q.getOrDefault("kcid", ""));
        if (a == null) return code(-3);
        String cardno = q.getOrDefault("cardno", "");
        String cardpwd = validCards.get(cardno);
        if (cardpwd == null || !cardpwd.equals(q.get("cardpwd"))) return code(-9);
        validCards.remove(cardno);
        a.balance += Integer.parseInt(q.get("money"));
        return code(0);
    }

    private JSONObject setCaller(Map<String, String> q) throws Exception {
        if (!signed(q, "kcid")) return code(-6);
        Account a = authorised(q, "kcid");
        if (a == null) return code(-1);
        String caller = q.getOrDefault("caller", "");
        if (caller.equals(a.answer)) return code(-2);
        a.answer = caller;
        return code(0);
    }

    private Account byPhone(String phone) {
        for (Account a : accounts.values()) {
            if (phone.equals(a.phone)) return a;
        }
        return null;
    }

    private void sendSms(String phone, String text) {
        sms.computeIfAbsent(phone, p -> Collections.synchronizedList(new ArrayList<>())).add(text);
    }

    private JSONObject findPassword(Map<String, String> q) throws Exception {
        if (!signed(q, "phone")) return code(-6);
        Account a = byPhone(q.getOrDefault("phone", ""));
        if (a == null) return code(-9);
        sendSms(a.phone, "【UU电话】您的账号：" + a.kcid + "，密码：" + a.password + "，请妥善保管。");
        return code(0);
    }

    private JSONObject changePhone(Map<String, String> q) throws Exception {
        if (!signed(q, "kcid")) return code(-6);
        if (!accounts.containsKey(q.getOrDefault("kcid", ""))) return code(-2);
        Account a = authorised(q, "kcid");
        if (a == null) return code(-1);
        String newPhone = q.get("new_phone");
        if (!isPhone(newPhone)) return code(-3);
        if (newPhone.equals(a.phone)) return code(-4);
        a.newPhone = newPhone;
        a.code = String.valueOf(1000 + random.nextInt(9000));
        sendSms(newPhone, "【UU电话】您的验证码：" + a.code + "，请在UU中输入。");
        return code(0);
    }

    private JSONObject bindNewPhone(Map<String, String> q) throws Exception {
        if (!signed(q, "kcid")) return code(-6);
        if (!accounts.containsKey(q.getOrDefault("kcid", ""))) return code(-2);
        Account a = authorised(q, "kcid");
        if (a == null) return code(-1);
        if (a.code == null || !a.code.equals(q.get("code"))) return code(-7);
        a.phone = a.newPhone;
        a.code = null;
        return code(0);
    }

    private synchronized JSONObject register(Map<String, String> q) throws Exception {
        if (!signed(q, "phone")) return code(-6);
        String phone = q.get("phone");
        if (!isPhone(phone)) return code(-3);
        if (byPhone(phone) != null) return code(-14);
        Account a = new Account();
        a.kcid = String.valueOf(2000001 + accountCount++);
        a.password = String.valueOf(100000 + random.nextInt(900000));
        a.phone = phone;
        accounts.put(a.kcid, a);
        sendSms(phone, "【UU电话】注册成功，您的账号：" + a.kcid + "，密码：" + a.password + "，请妥善保管。");
        return code(0);
    }

    private JSONObject sysmsg() throws Exception {
        JSONArray list = new JSONArray();
        for (String[] m : sysmsgs) {
            list.put(new JSONObject().put("id", m[0]).put("msg", m[1]));
        }
        return code(0).put("syslist", list).put("getnum_addr", "")
                .put("update_addr", updateFile == null ? "" : "http://update.uu.example" + UPDATE_PATH)
                .put("service_phone", "4000000000").put("vip_validtime", "").put("bind_phone", "");
    }

    private JSONObject sysmsgContent(Map<String, String> q) throws Exception {
        for (String[] m : sysmsgs) {
            if (m[0].equals(q.get("id"))) return code(0).put("content", m[1]);
        }
        return code(-2);
    }

    private JSONObject amsLogin(Map<String, String> q) throws Exception {
        Client c = clients.get(q.getOrDefault("clientNumber", ""));
        if (c == null) return result(101);
        if (!c.sid.equals(q.get("accountSid")) || !c.token.equals(q.get("accountToken"))) return result(102);
        if (!c.pwd.equals(q.get("clientPwd"))) return result(103);
        c.issuedToken = md5(q.get("clientNumber") + random.nextLong());
        return result(0).put("token", c.issuedToken);
    }

    // ---- TCP ----

    private void acceptTcp() {
        while (!tcp.isClosed()) {
            try {
                Socket s = tcp.accept();
                sockets.add(s);
                daemon(() -> serve(s));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket s) {
        Client client = null;
        try {
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            while (true) {
                int headLength = in.readUnsignedShort();
                int bodyLength = in.readUnsignedShort();
                if (headLength == 0 && bodyLength == 0) {
                    if (answerHeartbeats) write(out, new byte[4]);
                    continue;
                }
                byte[] head = new byte[headLength];
                in.readFully(head);
                byte[] body = new byte[bodyLength];
                in.readFully(body);
                RawBsonDocument h = new RawBsonDocument(head);
                int type = h.getInt32("type").getValue();
                int op = h.getInt32("op").getValue();
                if (h.getInt32("enc").getValue() == 1) body = rc4(body);
                JSONObject json = new JSONObject(new String(body, StandardCharsets.UTF_8));
                if (type == 1) {
                    Client c = clients.get(json.optString("clientNumber"));
                    boolean ok = c != null && c.issuedToken != null && c.issuedToken.equals(json.optString("token"));
                    if (ok) client = c;
                    send(out, 1, result(ok ? 0 : 104));
                } else if (type == 2 && client != null) {
                    callFrames.add(json.put("op", op));
                    onCall(out, client, op, json);
                }
            }
        } catch (Exception e) {
            closeQuietly(s);
        }
    }

    private void onCall(OutputStream out, Client client, int op, JSONObject json) throws Exception {
        if (op == 1) {
            String callId;
            synchronized (this) {
                callId = "call" + (++callCount);
            }
            String called = json.optString("called");
            if (!called.matches("\\d{3,}")) {
                send(out, 2, event("dialfailed", callId).put("reason", 20));
            } else if (!client.paid) {
                send(out, 2, event("dialfailed", callId).put("reason", 3));
            } else {
                send(out, 2, event("alerting", callId));
                timer.schedule(() -> {
                    try {
                        send(out, 2, event("answer", callId));
                    } catch (Exception ignored) {
                    }
                }, 300, TimeUnit.MILLISECONDS);
            }
        } else if (op == 2) {
            send(out, 2, event("hangup", json.optString("callId")).put("reason", 12));
        } else if (op == 3) {
            send(out, 2, event("dtmf", json.optString("callId")).put("dtmf", json.optInt("dtmf")));
        }
    }

    private static JSONObject event(String name, String callId) throws Exception {
        return new JSONObject().put("event", name).put("callId", callId).put("msg", "");
    }

    private void send(OutputStream out, int type, JSONObject body) throws Exception {
        BsonDocument doc = new BsonDocument("type", new BsonInt32(type)).append("op", new BsonInt32(type == 2 ? 4 : 1))
                .append("enc", new BsonInt32(1));
        BasicOutputBuffer buffer = new BasicOutputBuffer();
        new BsonDocumentCodec().encode(new BsonBinaryWriter(buffer), doc, EncoderContext.builder().build());
        byte[] head = buffer.toByteArray();
        byte[] data = rc4(body.toString().getBytes(StandardCharsets.UTF_8));
        byte[] frame = new byte[4 + head.length + data.length];
        frame[0] = (byte) (head.length >> 8);
        frame[1] = (byte) head.length;
        frame[2] = (byte) (data.length >> 8);
        frame[3] = (byte) data.length;
        System.arraycopy(head, 0, frame, 4, head.length);
        System.arraycopy(data, 0, frame, 4 + head.length, data.length);
        write(out, frame);
    }

    private static void write(OutputStream out, byte[] frame) throws IOException {
        synchronized (out) {
            out.write(frame);
            out.flush();
        }
    }

    static byte[] rc4(byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("RC4");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(RC4_KEY, "RC4"));
        return cipher.doFinal(data);
    }

    // ---- UDP: the RTPP ping is echoed ----

    private void echoUdp() {
        byte[] buf = new byte[512];
        while (!udp.isClosed()) {
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                udp.receive(p);
                udp.send(new DatagramPacket(p.getData(), p.getLength(), p.getSocketAddress()));
            } catch (IOException e) {
                return;
            }
        }
    }
}
