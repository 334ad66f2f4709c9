/*
 * Serves the app's HTTPS calls in-process: the static block fills ROUTES once, and handle reads
 * each whole body. Dispatch then runs the first route whose method and path patterns both match in
 * full, holding the class lock while the handler works on the shared ClinicStore. A JsonObject
 * reply becomes UTF-8 JSON and a Binary keeps its own type; null gives 404, a Refused gives an
 * error JSON with status 200, and any other exception gives 500. start calls reset before binding,
 * so store exists when requests arrive. The RUNNING system property lets a copy of this class from
 * another class loader stop the previous server.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stand-in for the clinic service (api.service.example), its update check (version.service.example)
 * and its SMS gateway (sms.service.example), which can't be had: one HTTPS server on 127.0.0.1:443
 * (stubs/hosts points the three names here) with the app's own server.p12 as key store. The data
 * and its rules are in {@link ClinicStore}; this class holds the route table and the wire format.
 * Started in-process by the tests and the launcher: {@link #start()}, {@link #reset()}.
 */
public final class ClinicServer {

    private static final String KEY_STORE = "src/main/assets/server.p12";
    private static final char[] KEY_STORE_PASSWORD = "KEYSTORE_PASSWORD".toCharArray();
    private static final String DATA = "stubs/server/standin/clinic-data.json";
    /** 系统属性里放着正在运行的 HttpServer：Robolectric 的每个沙盒各有一份本类 */
    private static final String RUNNING = "standin.ClinicServer";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private static final List<Route> ROUTES = new ArrayList<>();
    private static HttpServer server;
    private static ClinicStore store;

    /** 上传的一个部分 */
    record Part(String name, String filename, byte[] content) {}

    private record Binary(String type, byte[] content) {}

    private interface Handler {
        Object handle(Request r) throws Exception;
    }

    private record Route(String method, Pattern path, Handler handler) {}

    private static void route(String method, String path, Handler handler) {
        ROUTES.add(new Route(method, Pattern.compile(path.replace("{oid}", "(\\d+)")), handler));
    }

    static {
        // 诊疗服务 https://api.service.example/v1/...
        route("POST", "/v1/patients/login", r -> {
            JsonObject j = r.json();
            return store.login(ClinicStore.str(j, "patientPhone"), ClinicStore.str(j, "password"), ClinicStore.str(j, "sd_2"));
        });
        route("PATCH", "/v1/patients/password/{oid}", r -> store.password(r.oid(), r.json()));
        route("GET", "/v1/patients/section01/{oid}", r -> store.section01(r.oid()));
        route("PATCH", "/v1/patients/section01/{oid}", r -> store.saveSection01(r.oid(), r.json()));
        route("GET", "/v1/files/report/{oid}", r -> store.reports(r.oid()));
        route("POST|PUT|PATCH", "/v1/files/report/{oid}", r -> store.upload(r.oid(), r.parts()));
        route("GET", "/v1/files/audio/([^/]+)\\.wav", r -> store.hasScheme(r.group(1)) ? new Binary("audio/wav", wav()) : null);
        route("GET", "/v1/files/((?:report/\\d+|legacy)/[^/]+)", r -> binary(r.group(1), store.file(r.group(1))));
        route("GET", "/v1/patients/scheme/{oid}", r -> store.calendar(r.oid(), r.number("year"), r.number("month")));
        route("GET", "/v1/patients/scheme/single/{oid}", r -> store.schemeSingle(r.oid()));
        route("PATCH", "/v1/patients/scheme/{oid}", r -> store.saveListen(r.oid(), r.json(), false));
        route("PATCH", "/v1/patients/scheme/star/{oid}", r -> store.saveListen(r.oid(), r.json(), true));
        route("GET", "/v1/questionnaires/single", r -> store.questionnaire(r.query("tableType")));
        route("GET", "/v1/patients/section02/questionnaire/{oid}", r -> store.section02(r.oid()));
        route("PATCH", "/v1/patients/section02/questionnaire/{oid}", r -> store.saveSection02(r.oid(), r.json()));
        route("GET", "/v1/patients/section03/questionnaire/{oid}", r -> store.section03(r.oid()));
        route("PATCH", "/v1/patients/section03/append/{oid}", r -> store.appendSection03(r.oid()));
        route("PATCH", "/v1/patients/section03/questionnaire/{oid}", r -> store.saveSection03(r.oid(), r.json()));
        route("GET", "/v1/patients/section04/message/{oid}", r -> store.unread(r.oid()));
        route("GET", "/v1/patients/section04/{oid}", r -> store.section04(r.oid()));
        route("PATCH", "/v1/patients/section04/read/{oid}", r -> store.read(r.oid()));
        route("PATCH", "/v1/patients/section04/message/{oid}", r -> store.sendMessages(r.oid(), r.json()));
        route("GET", "/v1/patients/appointment/plan/{oid}", r -> store.visitPlan(r.number("year"), r.number("month")));
        route("GET", "/v1/patients/appointment/{oid}", r -> store.bookings(r.oid(), r.query("visitDate")));
        route("PATCH", "/v1/patients/appointment/{oid}", r -> store.saveBooking(r.oid(), r.json()));
        // 库里旧的请求方式（HttpRegister 注册的地址）
        route("GET|POST", "/v1/legacy", r -> store.legacy(r.json()));
        route("POST", "/v1/legacy/upload", r -> store.legacyUpload(r.form()));
        // 版本检查、短信网关
        route("GET", "/versions/(\\d+)", r -> store.version(r.group(1)));
        route("PATCH", "/sms/send", r -> store.sendSms(r.json()));
        route("GET", "/sms/(\\d+)", r -> store.sms(r.group(1)));
        // 医生和发布者那一边，app 里没有
        route("POST", "/admin/section04/{oid}", r -> store.doctorReply(r.oid(), new String(r.body, UTF_8)));
        route("POST", "/admin/versions/(\\d+)", r -> store.publishVersion(r.group(1), r.json()));
    }

    /*************************************************************************************
     *                         启动、重置、读取
     *************************************************************************************/
    /**
     * Starts the server once per JVM; again from another class loader, that one takes the port over.
     */
    public static synchronized void start() {
        Object running = System.getProperties().get(RUNNING);
        if (server != null && running == server) return;
        if (running instanceof HttpServer) ((HttpServer) running).stop(0);
        try {
            reset();
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(KEY_STORE)) {
                keyStore.load(in, KEY_STORE_PASSWORD);
            }
            KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            keys.init(keyStore, KEY_STORE_PASSWORD);
            SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
            ssl.init(keys.getKeyManagers(), null, null);

            // 绑在 stubs/hosts 给服务名指的地址上
            HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("api.service.example"), 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            https.createContext("/", ClinicServer::handle);
            https.start();
            server = https;
            System.getProperties().put(RUNNING, server);
        } catch (Exception e) {
            throw new IllegalStateException("clinic service stand-in failed to start", e);
        }
    }

    /** 重新按种子数据建库（日期按今天重算） */
    public static synchronized void reset() {
        try {
            store = new ClinicStore(Files.readString(Path.of(DATA)));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** 发到这个手机号的验证码，按发送顺序 */
    public static synchronized List<String> smsCodes(String phone) {
        return store.smsCodes(phone);
    }

    /** 发布一个新版本 */
    public static synchronized void publishVersion(String appId, int versionCode, String versionName) {
        JsonObject version = new JsonObject();
        version.addProperty("versionCode", versionCode);
        version.addProperty("versionName", versionName);
        store.publishVersion(appId, version);
    }

    /** 旧接口收到的每次数据（JSON） */
    public static synchronized List<String> legacyReceived() {
        return store.legacyReceived();
    }

    /*************************************************************************************
     *                         请求、回答
     *************************************************************************************/
    private static void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        Object reply;
        try {
            byte[] body = exchange.getRequestBody().readAllBytes();
            reply = dispatch(exchange, body);
            if (reply == null) {
                status = 404;
                reply = error("找不到：" + exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath());
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            reply = error(e.toString());
        }

        byte[] bytes = reply instanceof Binary ? ((Binary) reply).content() : (byte[]) reply;
        exchange.getResponseHeaders().set("Content-Type", reply instanceof Binary ? ((Binary) reply).type() : "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** 找到路由并回答；JSON 在锁里就写成字节 */
    private static Object dispatch(HttpExchange exchange, byte[] body) throws Exception {
        String path = exchange.getRequestURI().getPath();
        for (Route route : ROUTES) {
            Matcher m = route.path().matcher(path);
            if (!exchange.getRequestMethod().matches(route.method()) || !m.matches()) continue;
            synchronized (ClinicServer.class) {
                try {
                    Object reply = route.handler().handle(new Request(exchange, m, body));
                    return reply instanceof JsonObject ? GSON.toJson(reply).getBytes(UTF_8) : reply;
                } catch (ClinicStore.Refused e) {
                    return error(e.getMessage());
                }
            }
        }
        return null;
    }

    private static byte[] error(String text) {
        JsonObject error = new JsonObject();
        error.addProperty("error", text);
        return GSON.toJson(error).getBytes(UTF_8);
    }

    private static Binary binary(String name, byte[] content) {
        if (content == null) return null;
        return new Binary(name.endsWith(".png") ? "image/png" : "image/jpeg", content);
    }

    /** 2 秒 8 kHz 单声道 16 位的 440 Hz 正弦波 */
    private static byte[] wav() {
        int rate = 8000, samples = rate * 2;
        ByteBuffer b = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(ISO_8859_1)).putInt(36 + samples * 2).put("WAVEfmt ".getBytes(ISO_8859_1))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes(ISO_8859_1)).putInt(samples * 2);
        for (int i = 0; i < samples; i++) b.putShort((short) (8000 * Math.sin(2 * Math.PI * 440 * i / rate)));
        return b.array();
    }

    private static final class Request {
        private final HttpExchange exchange;
        private final Matcher path;
        final byte[] body;

        Request(HttpExchange exchange, Matcher path, byte[] body) {
            this.exchange = exchange;
            this.path = path;
            this.body = body;
        }

        long oid() {
            return Long.parseLong(path.group(1));
        }

        String group(int i) {
            return path.group(i);
        }

        String query(String key) {
            return decode(exchange.getRequestURI().getRawQuery()).get(key);
        }

        int number(String key) {
            try {
                return Integer.parseInt(query(key));
            } catch (NumberFormatException e) {
                throw new ClinicStore.Refused("参数错误：" + key);
            }
        }

        /** JSON 体；空的当作 {} */
        JsonObject json() {
            String text = new String(body, UTF_8).trim();
            return text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
        }

        /** application/x-www-form-urlencoded 体 */
        Map<String, String> form() {
            return decode(new String(body, ISO_8859_1));
        }

        /** multipart/form-data 体的各个部分 */
        List<Part> parts() {
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
            if (!boundary.find()) throw new ClinicStore.Refused("请用 multipart/form-data 上传！");
            List<Part> parts = new ArrayList<>();
            for (String chunk : new String(body, ISO_8859_1).split(Pattern.quote("--" + boundary.group(1)))) {
                int head = chunk.indexOf("\r\n\r\n");
                if (head < 0) continue; // 开头和结尾的 "--"
                String headers = chunk.substring(0, head);
                String content = chunk.substring(head + 4, chunk.endsWith("\r\n") ? chunk.length() - 2 : chunk.length());
                parts.add(new Part(param(headers, "name"), param(headers, "filename"), content.getBytes(ISO_8859_1)));
            }
            return parts;
        }

        private static String param(String headers, String key) {
            Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
            return m.find() ? new String(m.group(1).getBytes(ISO_8859_1), UTF_8) : null;
        }

        private static Map<String, String> decode(String encoded) {
            Map<String, String> values = new HashMap<>();
            if (encoded == null) return values;
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) values.put(URLDecoder.decode(pair.substring(0, eq), UTF_8), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
            }
            return values;
        }
    }
}
