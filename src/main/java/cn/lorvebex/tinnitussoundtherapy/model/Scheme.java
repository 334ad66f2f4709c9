/*
 * One sound therapy plan as parsed from JSON by Gson: a date range, a daily planned listen count,
 * the audio length and URL, and a per-day log in sts2. The date getters parse the stored strings
 * on every call. The per-day queries go through factTimes, which finds the log entry whose sts2_1
 * equals the given day.
 */
package cn.lorvebex.tinnitussoundtherapy.model;

import cn.lorvebex.dfusionlibrary.tool.DateTimeTool;
import cn.lorvebex.dfusionlibrary.tool.GsonTool;
import cn.lorvebex.dfusionlibrary.tool.MapTool;

import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 声治疗计划（日历用）
 */
public class Scheme implements Serializable {

    private String section03Uuid;       // 复诊的uuid, 首诊计划为 null
    private String dateStart;           // 开始日期 yyyy-MM-dd
    private String dateEnd;             // 结束日期 yyyy-MM-dd
    private int planTimeCount;          // 每日计划聆听次数
    private int fileTime;               // 音频时长（分钟）
    private String url;                 // 音频地址
    private List<Map<String, Object>> sts2 = new ArrayList<>();    // 聆听记录 [{sts2_1: 日期, sts2_2: [{sts2_2_1: 开始, sts2_2_2: 结束}]}]

    //------------------------------------------------------------------------

    public String getSection03Uuid() {
        return section03Uuid;
    }

    public Date getDateStart() {
        return DateTimeTool.parseDate(dateStart);
    }

    public Date getDateEnd() {
        return DateTimeTool.parseDate(dateEnd);
    }

    public int getPlanTimeCount() {
        return planTimeCount;
    }

    public int getFileTime() {
        return fileTime;
    }

    public String url() {
        return url;
    }

    /**
     * 当天的聆听次数
     */
    public int getFactTimeCount(Date date) {
        return factTimes(date).size();
    }

    /**
     * 当天的聆听时间, 每次一行, 如 08:30~08:31
     */
    public String getFactTimeText(Date date) {
        StringBuilder text = new StringBuilder();
        for (Map<String, Object> time : factTimes(date)) {
            if (text.length() > 0) text.append("\n");
            // Records 08:30 to 08:31 and 09:00 to 09:01 give "08:30~08:31\n09:00~09:01". No
            // records give "".
            text.append(time.get("sts2_2_1")).append("~").append(time.get("sts2_2_2"));
        }
        return text.toString();
    }

    // 当天已聆听完计划的次数
    public boolean isFinished(Date date) {
        // A planned count of 0 marks every day finished, because the listen count is never
        // negative.
        return getFactTimeCount(date) >= getPlanTimeCount();
    }

    // 日期在计划内
    public boolean isEffective(Date date) {
        // Both ends are inclusive, so the start and end days themselves count.
        return DateTimeTool.moreThanEques(date, getDateStart()) && DateTimeTool.lessThanEques(date, getDateEnd());
    }

    // 当天的聆听记录
    public List<Map<String, Object>> factTimes(Date date) {
        String day = DateTimeTool.parseDateString(date);
        // sts2 starts as an empty list, but parsing can replace it, so null is still checked.
        if (sts2 != null) {
            for (Map<String, Object> item : sts2) {
                if (day.equals(item.get("sts2_1")) && item.get("sts2_2") != null)
                    return (List<Map<String, Object>>) item.get("sts2_2");
            }
        }
        // A day with no entry, or with an entry lacking sts2_2, gives a new empty list.
        return new ArrayList<>();
    }

    //------------------------------------------------------------------------

    public static Scheme toBean(String json) {
        // Null or empty JSON gives null rather than an empty plan.
        if (json == null || json.length() == 0) return null;
        return GsonTool.fromJson(json, new TypeToken<Scheme>(){}.getType());
    }

    public static List<Scheme> toBeanList(List<Object> list) {
        if (list == null) return new ArrayList<>();
        // The maps are turned back into JSON so Gson can build typed Scheme objects.
        return GsonTool.fromJson(MapTool.convertToJson(list), new TypeToken<List<Scheme>>(){}.getType());
    }
}
