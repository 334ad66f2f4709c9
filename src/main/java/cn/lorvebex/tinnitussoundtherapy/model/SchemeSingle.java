/*
 * Today's plan for the player, built from a map by turning it into JSON and parsing it with Gson.
 * The listen records are plain text lines, read by count and by index, with a blank for rows not
 * yet listened.
 */
package cn.lorvebex.tinnitussoundtherapy.model;

import cn.lorvebex.dfusionlibrary.tool.GsonTool;
import cn.lorvebex.dfusionlibrary.tool.MapTool;

import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 今天的声治疗计划（播放器用）
 */
public class SchemeSingle implements Serializable {

    private String selfUuid;
    private String section03Uuid;       // 复诊的uuid, 首诊计划为 null
    private String url;                 // 音频地址
    private String ear;                 // 左耳、右耳、双耳
    private int periodNumber;           // 第几疗程
    private int periodDay;              // 疗程第几天
    private int planTimeCount;          // 每日计划聆听次数
    private String planTimeText;        // 计划说明
    private List<String> factTimes;     // 今天的聆听时间, 如 08:30~08:31

    //------------------------------------------------------------------------

    public String getSelfUuid() {
        return selfUuid;
    }

    public String getSection03Uuid() {
        return section03Uuid;
    }

    public String getUrl() {
        return url;
    }

    public String getEar() {
        return ear;
    }

    public int getPeriodNumber() {
        return periodNumber;
    }

    public int getPeriodDay() {
        return periodDay;
    }

    public int getPlanTimeCount() {
        return planTimeCount;
    }

    public String getPlanTimeText() {
        return planTimeText;
    }

    public int getFactTimeCount() {
        // A missing list counts as zero listens.
        return factTimes == null ? 0 : factTimes.size();
    }

    /**
     * 第 index 次的聆听时间, 还没有聆听时为 ""
     */
    public String getFactTimeText(int index) {
        // With one record, index 0 gives that line and index 1 gives "".
        return index < getFactTimeCount() ? factTimes.get(index) : "";
    }

    //------------------------------------------------------------------------

    public static SchemeSingle toBean(Map map) {
        // The map goes to JSON and back so that Gson fills the private fields by name, so the map
        // keys must match the field names.
        return GsonTool.fromJson(MapTool.convertToJson(map), new TypeToken<SchemeSingle>(){}.getType());
    }
}
