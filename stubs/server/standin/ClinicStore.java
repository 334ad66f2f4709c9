/*
 * Keeps one mutable JSON tree parsed from the seed, plus maps for uploaded files and sent SMS, and
 * its request methods read or change that tree in place. The constructor first replaces relative
 * date strings such as today-3 or month+1-09 with real dates. It also fills a missing tst1_4 with
 * the whole years since tst1_5 and numbers the visit plans and appointments. Treatment plans sit
 * under section02 and under each section03; schemes gathers them, sorted by start date, for
 * calendar, schemeSingle, saveListen and hasScheme. Several answers are deep-copied views with
 * derived fields, and arr attaches an empty array wherever one is missing.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Period;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the clinic service's database (not the real service): all data in memory, seeded
 * from clinic-data.json, and the rules that turn it and what the app sends into answers.
 * Every method returns the JSON body of the answer; a refusal throws {@link Refused}.
 */
final class ClinicStore {

    static final String API = "https://api.service.example/v1/";
    private static final String VERSIONS = "https://version.service.example/versions/";
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final Pattern DAY = Pattern.compile("today([+-]\\d+)?(.*)");
    private static final Pattern MONTH = Pattern.compile("month([+-]\\d+)-(\\d{2})");

    /** 拒绝：以 {"error": 文字} 回答 */
    static final class Refused extends RuntimeException {
        Refused(String message) {
            super(message);
        }
    }

    /** 一个声治疗计划，和它所在的复诊（首诊为 null） */
    private record Owned(JsonObject scheme, JsonObject section03) {
        String section03Uuid() {
            return section03 == null ? null : str(section03, "uuid");
        }
    }

    private final JsonObject data;
    private final Map<String, byte[]> files = new HashMap<>();     // "report/1/x.png" -> 内容
    private final Map<String, JsonArray> sms = new HashMap<>();    // 手机号 -> 发出的短信
    private final List<JsonObject> legacy = new ArrayList<>();     // 旧接口收到的数据
    private long nextBooking = 1;

    ClinicStore(String json) {
        data = resolveDates(JsonParser.parseString(json)).getAsJsonObject();
        for (JsonElement p : data.getAsJsonArray("patients")) {
            JsonObject section01 = p.getAsJsonObject().getAsJsonObject("section01");
            if (!section01.has("tst1_4") && section01.has("tst1_5"))
                section01.addProperty("tst1_4", String.valueOf(Period.between(LocalDate.parse(str(section01, "tst1_5")), LocalDate.now()).getYears()));
        }
        JsonArray plans = data.getAsJsonArray("visitPlan");
        for (int i = 0; i < plans.size(); i++) plans.get(i).getAsJsonObject().addProperty("oid", i + 1);
        for (JsonElement b : data.getAsJsonArray("appointments")) {
            b.getAsJsonObject().addProperty("oid", nextBooking++);
            b.getAsJsonObject().addProperty("gmtCreate", System.currentTimeMillis());
        }
    }

    /** 种子里的相对日期：today、today-3、today+1 09:30:00、month+1-09 */
    private static JsonElement resolveDates(JsonElement e) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) entry.setValue(resolveDates(entry.getValue()));
        } else if (e.isJsonArray()) {
            JsonArray array = e.getAsJsonArray();
            for (int i = 0; i < array.size(); i++) array.set(i, resolveDates(array.get(i)));
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            Matcher m;
            if ((m = DAY.matcher(e.getAsString())).matches())
                return new JsonPrimitive(LocalDate.now().plusDays(m.group(1) == null ? 0 : Integer.parseInt(m.group(1))) + m.group(2));
            if ((m = MONTH.matcher(e.getAsString())).matches())
                return new JsonPrimitive(YearMonth.now().plusMonths(Integer.parseInt(m.group(1))).atDay(Integer.parseInt(m.group(2))).toString());
        }
        return e;
    }

    /*************************************************************************************
     *                         登录、资料
     *************************************************************************************/
    JsonObject login(String phone, String password, String device) {
        for (JsonElement e : data.getAsJsonArray("patients")) {
            JsonObject p = e.getAsJsonObject();
            if (str(p, "patientPhone").equals(phone) && str(p, "password").equals(password)) {
                p.addProperty("sd_2", device);
                return reply("patients", user(p));
            }
        }
        return message("手机号或密码错误");
    }

    JsonObject password(long oid, JsonObject body) {
        String password = str(body, "password");
        if (password == null || password.isEmpty()) throw new Refused("密码不能为空！");
        JsonObject p = patient(oid);
        p.addProperty("password", password);
        return reply("patients", user(p));
    }

    JsonObject section01(long oid) {
        return reply("patients", patient(oid).getAsJsonObject("section01"));
    }

    JsonObject saveSection01(long oid, JsonObject body) {
        JsonObject section01 = patient(oid).getAsJsonObject("section01");
        merge(section01, obj(body, "section01"));
        return reply("patients", section01);
    }

    /*************************************************************************************
     *                         检查报告、文件
     *************************************************************************************/
    JsonObject reports(long oid) {
        return reply("files", arr(patient(oid), "reports"));
    }

    JsonObject upload(long oid, List<ClinicServer.Part> parts) {
        JsonArray urls = new JsonArray();
        for (ClinicServer.Part part : parts) {
            if (!"files".equals(part.name()) || part.filename() == null) continue;
            String path = "report/" + oid + "/" + unique() + extension(part.filename());
            files.put(path, part.content());
            urls.add(API + "files/" + path);
        }
        if (urls.isEmpty()) throw new Refused("没有收到文件！");
        arr(patient(oid), "reports").addAll(urls);
        return reply("files", urls);
    }

    byte[] file(String path) {
        return files.get(path);
    }

    boolean hasScheme(String selfUuid) {
        for (JsonElement p : data.getAsJsonArray("patients"))
            for (Owned o : schemes(p.getAsJsonObject()))
                if (selfUuid.equals(str(o.scheme(), "selfUuid"))) return true;
        return false;
    }

    /*************************************************************************************
     *                         声治疗
     *************************************************************************************/
    JsonObject calendar(long oid, int year, int month) {
        YearMonth ym = YearMonth.of(year, month);
        JsonArray list = new JsonArray();
        for (Owned o : schemes(patient(oid))) {
            if (!start(o).isAfter(ym.atEndOfMonth()) && !end(o).isBefore(ym.atDay(1))) list.add(view(o));
        }
        return reply("patients", list);
    }

    JsonObject schemeSingle(long oid) {
        JsonObject p = patient(oid);
        LocalDate today = LocalDate.now();
        List<Owned> all = schemes(p);
        for (int i = all.size() - 1; i >= 0; i--) {
            Owned o = all.get(i);
            if (!covers(o, today)) continue;
            JsonObject single = view(o);
            single.remove("sts2");
            single.remove("dateStart");
            single.remove("dateEnd");
            single.addProperty("periodNumber", i + 1);
            single.addProperty("periodDay", ChronoUnit.DAYS.between(start(o), today) + 1);
            JsonArray facts = new JsonArray();
            for (JsonElement t : dayListens(o.scheme(), today.toString()))
                facts.add(str(t.getAsJsonObject(), "sts2_2_1") + "~" + str(t.getAsJsonObject(), "sts2_2_2"));
            single.add("factTimes", facts);

            JsonObject reply = reply("patients", single);
            boolean finished = o.section03() == null ? section02Finished(p.getAsJsonObject("section02")) : section03Finished(o.section03());
            if (!finished) reply.addProperty("code", 1);
            return reply;
        }
        return message("今天没有声治疗计划！");
    }

    /**
     * 保存聆听记录：声治疗按 sts_uuid 找计划，补录（star）按日期落在哪个计划里找；有 uuid 时只在那次复诊里找
     */
    JsonObject saveListen(long oid, JsonObject body, boolean star) {
        JsonObject sts = obj(body, "sts");
        JsonObject sts2 = obj(sts, "sts2");
        String day = str(sts2, "sts2_1");
        String uuid = str(sts, "uuid");
        for (Owned o : schemes(patient(oid))) {
            if (uuid != null && !uuid.equals(o.section03Uuid())) continue;
            boolean match = star
                    ? covers(o, LocalDate.parse(day))
                    : str(o.scheme(), "selfUuid").equals(str(sts, "sts_uuid"));
            if (match) {
                dayListens(o.scheme(), day).addAll(arr(sts2, "sts2_2"));
                return reply("patients", view(o));
            }
        }
        throw new Refused(star ? "该日期没有声治疗计划！" : "声治疗计划不存在！");
    }

    /*************************************************************************************
     *                         问卷
     *************************************************************************************/
    JsonObject questionnaire(String tableType) {
        for (JsonElement q : data.getAsJsonArray("questionnaires")) {
            if (str(q.getAsJsonObject(), "tableType").equalsIgnoreCase(tableType)) {
                JsonArray list = new JsonArray();
                list.add(q);
                return reply("questionnaires", list);
            }
        }
        throw new Refused("问卷不存在：" + tableType);
    }

    JsonObject section02(long oid) {
        return reply("patients", section02View(patient(oid)));
    }

    JsonObject saveSection02(long oid, JsonObject body) {
        JsonObject p = patient(oid);
        merge(p.getAsJsonObject("section02"), obj(body, "section02"));
        return reply("patients", section02View(p));
    }

    /** 首诊没完成时拒绝；没有复诊或最近一次已完成时 code 1；否则最近一次复诊 */
    JsonObject section03(long oid) {
        JsonObject p = patient(oid);
        if (!section02Finished(p.getAsJsonObject("section02"))) return message("请先完成首诊问卷，再填写复诊问卷！");
        JsonArray list = arr(p, "section03");
        if (list.isEmpty() || section03Finished(list.get(list.size() - 1).getAsJsonObject())) {
            JsonObject reply = new JsonObject();
            reply.addProperty("code", 1);
            return reply;
        }
        return reply("patients", section03View(list.get(list.size() - 1).getAsJsonObject()));
    }

    JsonObject appendSection03(long oid) {
        JsonObject section03 = new JsonObject();
        section03.addProperty("uuid", UUID.randomUUID().toString());
        section03.addProperty("tst3_1", LocalDate.now().toString());
        section03.add("tst3_6", new JsonArray());
        arr(patient(oid), "section03").add(section03);

        JsonObject created = new JsonObject();
        created.addProperty("uuid", str(section03, "uuid"));
        return reply("patients", created);
    }

    JsonObject saveSection03(long oid, JsonObject body) {
        JsonObject answers = obj(body, "section03");
        for (JsonElement e : arr(patient(oid), "section03")) {
            JsonObject section03 = e.getAsJsonObject();
            if (str(section03, "uuid").equals(str(answers, "uuid"))) {
                merge(section03, answers);
                return reply("patients", section03View(section03));
            }
        }
        throw new Refused("复诊记录不存在！");
    }

    /** 首诊完成：病史（旧或新）、THI、SAS 和 SDS 或 HADS、PSQI、VAS 都已作答 */
    private static boolean section02Finished(JsonObject s) {
        return (answered(s, "tst2_2") || answered(s, "tst2_10")) && answered(s, "tst2_3")
                && ((answered(s, "tst2_4") && answered(s, "tst2_5")) || answered(s, "tst2_11"))
                && answered(s, "tst2_6") && answered(s, "tst2_7");
    }

    /** 复诊完成：THI、PSQI、VAS、HADS 都已作答 */
    private static boolean section03Finished(JsonObject s) {
        return answered(s, "tst3_2") && answered(s, "tst3_3") && answered(s, "tst3_4") && answered(s, "tst3_7");
    }

    private static boolean answered(JsonObject section, String key) {
        JsonElement e = section.get(key);
        return e != null && e.isJsonObject() && e.getAsJsonObject().size() > 0;
    }

    /*************************************************************************************
     *                         医生留言
     *************************************************************************************/
    JsonObject section04(long oid) {
        JsonArray messages = arr(patient(oid).getAsJsonObject("section04"), "tst4_3");
        JsonObject view = new JsonObject();
        if (!messages.isEmpty()) {
            JsonObject last = messages.get(messages.size() - 1).getAsJsonObject();
            view.addProperty("tst4_1", str(last, "tst4_3_1"));
            view.addProperty("tst4_2", str(last, "tst4_3_3"));
        }
        view.add("tst4_3", messages);
        return reply("patients", view);
    }

    JsonObject unread(long oid) {
        JsonObject have = new JsonObject();
        have.add("have", patient(oid).getAsJsonObject("section04").get("have"));
        return reply("patients", have);
    }

    JsonObject read(long oid) {
        patient(oid).getAsJsonObject("section04").addProperty("have", "0");
        return unread(oid);
    }

    /** 追加患者的留言，已有的同一条不再追加 */
    JsonObject sendMessages(long oid, JsonObject body) {
        JsonArray messages = arr(patient(oid).getAsJsonObject("section04"), "tst4_3");
        for (JsonElement m : arr(obj(body, "section04"), "tst4_3")) {
            if (!messages.contains(m)) messages.add(m);
        }
        return section04(oid);
    }

    JsonObject doctorReply(long oid, String text) {
        JsonObject section04 = patient(oid).getAsJsonObject("section04");
        JsonObject m = new JsonObject();
        m.addProperty("tst4_3_1", LocalDateTime.now().format(TIME));
        m.addProperty("tst4_3_2", text);
        m.addProperty("tst4_3_3", "0");
        arr(section04, "tst4_3").add(m);
        section04.addProperty("have", "1");
        return section04(oid);
    }

    /*************************************************************************************
     *                         预约
     *************************************************************************************/
    /** 医生当月的出诊计划，已约人数按未取消的预约算 */
    JsonObject visitPlan(int year, int month) {
        String prefix = YearMonth.of(year, month).toString();
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("visitPlan")) {
            JsonObject plan = e.getAsJsonObject().deepCopy();
            if (!str(plan, "visitDate").startsWith(prefix)) continue;
            int booked = 0;
            for (JsonElement b : data.getAsJsonArray("appointments")) {
                if (str(b.getAsJsonObject(), "visitDate").equals(str(plan, "visitDate")) && b.getAsJsonObject().get("state").getAsInt() != 1) booked++;
            }
            plan.addProperty("visitCountFact", booked);
            list.add(plan);
        }
        return reply("patients", list);
    }

    /** 患者的全部预约；给了日期时只要那天未取消的 */
    JsonObject bookings(long oid, String visitDate) {
        patient(oid);
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("appointments")) {
            JsonObject b = e.getAsJsonObject();
            if (b.get("patientOid").getAsLong() != oid) continue;
            if (visitDate != null && (!str(b, "visitDate").equals(visitDate) || b.get("state").getAsInt() == 1)) continue;
            list.add(bookingView(b));
        }
        return reply("patients", list);
    }

    /** 没有 oid 是新预约，有 oid 是改状态（取消） */
    JsonObject saveBooking(long oid, JsonObject body) {
        JsonObject sent = obj(body, "appointment");
        JsonObject p = patient(oid);
        if (sent.has("oid") && !sent.get("oid").isJsonNull()) {
            for (JsonElement e : data.getAsJsonArray("appointments")) {
                JsonObject b = e.getAsJsonObject();
                if (b.get("oid").getAsLong() == sent.get("oid").getAsLong() && b.get("patientOid").getAsLong() == oid) {
                    b.add("state", sent.get("state"));
                    return reply("patients", bookingView(b));
                }
            }
            throw new Refused("预约不存在！");
        }
        if (str(sent, "visitDate") == null) throw new Refused("请选择预约日期！");
        JsonObject section01 = p.getAsJsonObject("section01");
        JsonObject b = new JsonObject();
        b.addProperty("oid", nextBooking++);
        b.addProperty("patientOid", oid);
        b.addProperty("visitDate", str(sent, "visitDate"));
        b.addProperty("state", 0);
        b.addProperty("gmtCreate", System.currentTimeMillis());
        b.addProperty("organizationName", or(str(sent, "organizationName"), str(data, "organizationName")));
        b.addProperty("userDoctorName", or(str(sent, "userDoctorName"), str(section01, "doctor")));
        b.addProperty("createPatientName", or(str(sent, "createPatientName"), str(section01, "tst1_2")));
        data.getAsJsonArray("appointments").add(b);
        return reply("patients", bookingView(b));
    }

    private static JsonObject bookingView(JsonObject booking) {
        JsonObject view = booking.deepCopy();
        view.remove("patientOid");
        return view;
    }

    /*************************************************************************************
     *                         版本、短信、旧接口
     *************************************************************************************/
    JsonObject version(String appId) {
        JsonElement version = data.getAsJsonObject("versions").get(appId);
        if (version == null) throw new Refused("应用不存在！");
        JsonObject view = version.getAsJsonObject().deepCopy();
        view.addProperty("url", VERSIONS + appId + "/app.apk");
        return reply("versions", view);
    }

    JsonObject publishVersion(String appId, JsonObject version) {
        data.getAsJsonObject("versions").add(appId, version);
        return version(appId);
    }

    /** 按模板拼出短信正文，记在手机号下 */
    JsonObject sendSms(JsonObject body) {
        JsonElement template = data.getAsJsonObject("smsTemplates").get(str(body, "templateId"));
        if (template == null) throw new Refused("短信模板不存在！");
        String text = template.getAsString();
        JsonArray params = arr(body, "params");
        for (int i = 0; i < params.size(); i++) text = text.replace("{" + (i + 1) + "}", params.get(i).getAsString());

        JsonObject sent = body.deepCopy();
        sent.addProperty("text", text);
        sent.addProperty("time", LocalDateTime.now().format(TIME));
        sms.computeIfAbsent(str(body, "phone"), k -> new JsonArray()).add(sent);
        JsonObject reply = new JsonObject();
        reply.addProperty("result", "ok");
        return reply;
    }

    JsonObject sms(String phone) {
        return reply("messages", sms.getOrDefault(phone, new JsonArray()));
    }

    /** 每条短信的第一个参数（验证码） */
    List<String> smsCodes(String phone) {
        List<String> codes = new ArrayList<>();
        for (JsonElement sent : sms.getOrDefault(phone, new JsonArray()))
            codes.add(arr(sent.getAsJsonObject(), "params").get(0).getAsString());
        return codes;
    }

    /** 旧的单一接口：记下收到的参数，原样回给调用方 */
    JsonObject legacy(JsonObject params) {
        legacy.add(params);
        JsonObject reply = new JsonObject();
        reply.addProperty("result", "ok");
        reply.add("params", params);
        return reply;
    }

    /** 旧的图片上传：photos 是 base64 的图片，names 是 "/名字.jpg" */
    JsonObject legacyUpload(Map<String, String> form) {
        String photo = form.get("photos");
        if (photo == null || photo.isEmpty()) throw new Refused("没有收到图片！");
        String path = "legacy/" + unique() + "-" + or(form.get("names"), "photo.jpg").replace("/", "");
        files.put(path, Base64.getMimeDecoder().decode(photo));

        JsonObject received = new JsonObject();
        for (String key : new String[]{"names", "uuid", "checkDate"}) received.addProperty(key, form.get(key));
        received.addProperty("url", API + "files/" + path);
        legacy.add(received);
        JsonObject reply = new JsonObject();
        reply.addProperty("result", API + "files/" + path);
        return reply;
    }

    List<String> legacyReceived() {
        List<String> list = new ArrayList<>();
        for (JsonObject o : legacy) list.add(o.toString());
        return list;
    }

    /*************************************************************************************
     *                         公共函数
     *************************************************************************************/
    private JsonObject patient(long oid) {
        for (JsonElement p : data.getAsJsonArray("patients")) {
            if (p.getAsJsonObject().get("oid").getAsLong() == oid) return p.getAsJsonObject();
        }
        throw new Refused("患者不存在！");
    }

    private JsonObject user(JsonObject p) {
        JsonObject user = new JsonObject();
        for (String key : new String[]{"oid", "patientPhone", "password"}) user.add(key, p.get(key));
        user.add("organizationName", data.get("organizationName"));
        return user;
    }

    /** 患者的全部计划（首诊的和每次复诊的），按开始日期排 */
    private static List<Owned> schemes(JsonObject p) {
        List<Owned> list = new ArrayList<>();
        for (JsonElement s : arr(p.getAsJsonObject("section02"), "tst2_9")) list.add(new Owned(s.getAsJsonObject(), null));
        for (JsonElement section03 : arr(p, "section03")) {
            for (JsonElement s : arr(section03.getAsJsonObject(), "tst3_6")) list.add(new Owned(s.getAsJsonObject(), section03.getAsJsonObject()));
        }
        list.sort(Comparator.comparing(ClinicStore::start));
        return list;
    }

    /** 发给 app 的计划：加上所属复诊、音频地址和计划文字 */
    private static JsonObject view(Owned o) {
        JsonObject view = o.scheme().deepCopy();
        view.addProperty("section03Uuid", o.section03Uuid());
        view.addProperty("url", API + "files/audio/" + str(o.scheme(), "selfUuid") + ".wav");
        view.addProperty("planTimeText", String.format("每日%d次，每次%d分钟",
                o.scheme().get("planTimeCount").getAsInt(), o.scheme().get("fileTime").getAsInt()));
        return view;
    }

    private static JsonObject section02View(JsonObject p) {
        JsonObject view = p.getAsJsonObject("section02").deepCopy();
        JsonArray plans = new JsonArray();
        for (Owned o : schemes(p)) if (o.section03() == null) plans.add(view(o));
        view.add("tst2_9", plans);
        return view;
    }

    private static JsonObject section03View(JsonObject section03) {
        JsonObject view = section03.deepCopy();
        JsonArray plans = new JsonArray();
        for (JsonElement s : arr(section03, "tst3_6")) plans.add(view(new Owned(s.getAsJsonObject(), section03)));
        view.add("tst3_6", plans);
        return view;
    }

    /** 某天的聆听记录（sts2_2），没有那天的条目就建一个 */
    private static JsonArray dayListens(JsonObject scheme, String day) {
        JsonArray days = arr(scheme, "sts2");
        for (JsonElement d : days) {
            if (day.equals(str(d.getAsJsonObject(), "sts2_1"))) return arr(d.getAsJsonObject(), "sts2_2");
        }
        JsonObject entry = new JsonObject();
        entry.addProperty("sts2_1", day);
        entry.add("sts2_2", new JsonArray());
        days.add(entry);
        return entry.getAsJsonArray("sts2_2");
    }

    private static LocalDate start(Owned o) {
        return LocalDate.parse(str(o.scheme(), "dateStart"));
    }

    private static LocalDate end(Owned o) {
        return LocalDate.parse(str(o.scheme(), "dateEnd"));
    }

    /** 这一天在计划的起止日期之内 */
    private static boolean covers(Owned o, LocalDate day) {
        return !start(o).isAfter(day) && !end(o).isBefore(day);
    }

    private static void merge(JsonObject target, JsonObject values) {
        for (Map.Entry<String, JsonElement> entry : values.entrySet()) target.add(entry.getKey(), entry.getValue());
    }

    private static JsonObject reply(String key, JsonElement payload) {
        JsonObject reply = new JsonObject();
        reply.add(key, payload);
        return reply;
    }

    private static JsonObject message(String text) {
        JsonObject reply = new JsonObject();
        reply.addProperty("message", text);
        return reply;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static JsonObject obj(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || !e.isJsonObject()) throw new Refused("缺少 " + key + "！");
        return e.getAsJsonObject();
    }

    /** key 下的数组，没有时建一个空的挂上 */
    private static JsonArray arr(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || !e.isJsonArray()) {
            e = new JsonArray();
            o.add(key, e);
        }
        return e.getAsJsonArray();
    }

    private static String or(String value, String fallback) {
        return value == null || value.isEmpty() ? fallback : value;
    }

    private static String unique() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 16);
    }

    private static String extension(String filename) {
        int dot = filename.lastIndexOf('.');
        return dot < 0 ? ".jpg" : filename.substring(dot).toLowerCase();
    }
}
