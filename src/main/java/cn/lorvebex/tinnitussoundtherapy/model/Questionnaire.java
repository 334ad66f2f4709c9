/*
 * Holds one questionnaire whose pages sit in a loosely typed map under the key "content", as a
 * list of page maps that may each carry an "instruction" string and a "questions" list. Instance
 * methods read that list by page position, while static helpers read single fields from one
 * question map and return null when a field is missing. toBean builds an instance from the first
 * element of a raw list by round-tripping it through JSON. content must be set before content(),
 * instruction or questions is called.
 */
package cn.lorvebex.tinnitussoundtherapy.model;

import cn.lorvebex.dfusionlibrary.tool.GsonTool;
import cn.lorvebex.dfusionlibrary.tool.MapTool;

import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Questionnaire implements Serializable {

    private Long oid;
    private String title;
    private TableType tableType;
    private Map<String, Object> content; // include all the pages

    public List<Map<String, Object>> content() {
        // Unchecked cast; a null content map throws NullPointerException, and a missing "content"
        // key returns null, so the page accessors below would then throw.
        return (List<Map<String, Object>>) getContent().get("content");
    }

    public String instruction(int position) {
        // position must lie within the page list, or get throws IndexOutOfBoundsException.
        Map<String, Object> page = content().get(position);
        if (page.containsKey("instruction")) {
            return (String) page.get("instruction");
        } else {
            // A missing instruction gives an empty string here, while the static helpers give null
            // for missing fields.
            return "";
        }
    }

    public List<Map<String, Object>> questions(int position) {
        Map<String, Object> page = content().get(position);
        if (page.containsKey("questions")) {
            return (List<Map<String, Object>>) page.get("questions");
        } else {
            // A new empty list is built on each call, so adding to it does not change the page.
            return new ArrayList<>();
        }
    }

    public static ContentOptionType getType(Map<String, Object> question) {
        // SINGLE is the fallback for a null question, a missing "type" or an unmatched string;
        // matching is case-sensitive, so "Multiple" also yields SINGLE.
        ContentOptionType optionType = ContentOptionType.SINGLE;
        if (question != null && question.containsKey("type")) {
            // A key that is present but maps to null throws NullPointerException on toString.
            String strType = question.get("type").toString();
            switch (strType) {
                case "single":
                    optionType = ContentOptionType.SINGLE;
                    break;
                case "double":
                    optionType = ContentOptionType.DOUBLE;
                    break;
                case "multiple":
                    optionType = ContentOptionType.MULTIPLE;
                    break;
                case "input":
                    optionType = ContentOptionType.INPUT;
                    break;
                case "datetime":
                    optionType = ContentOptionType.DATETIME;
                    break;
            }
        }

        return optionType;
    }

    public static String getDatetimeFormat(Map<String, Object> question) {
        return stringValue(question, "datetime_format");
    }

    public static String getTitle(Map<String, Object> question) {
        return stringValue(question, "title");
    }

    public static String getKey(Map<String, Object> question) {
        return stringValue(question, "key");
    }

    public static String getOptionTitle(Map<String, Object> question) {
        return stringValue(question, "option_title");
    }

    public static String getOptionKey(Map<String, Object> question) {
        return stringValue(question, "option_key");
    }

    public static List<Map<String, Object>> getSelections(Map<String, Object> question) {
        return listValue(question, "selections");
    }

    public static List<Map<String, Object>> getOptionSub(Map<String, Object> question) {
        return listValue(question, "option_sub");
    }

    private static String stringValue(Map<String, Object> mapData, String key) {
        String value = null;
        if (mapData != null && mapData.containsKey(key)) {
            Object valueObj = mapData.get(key);
            // Empty text counts as absent: "" gives null, while the number 0 gives "0".
            if (valueObj != null && valueObj.toString().length() > 0) {
                value = valueObj.toString();
            }
        }
        return value;
    }

    private static List<Map<String, Object>> listValue(Map<String, Object> mapData, String key) {
        if (mapData != null && mapData.containsKey(key)) {
            // Unchecked cast; a wrong element type only fails later, when elements are read as
            // maps.
            return (List<Map<String, Object>>) mapData.get(key);
        }
        return null;
    }

    public static Questionnaire toBean(List<Object> list) {
        // Only the first element is used; an empty list throws IndexOutOfBoundsException.
        Map<String, Object> map = (Map<String, Object>) list.get(0);
        // Serialising the map and parsing it back lets the JSON fields fill oid, title, tableType
        // and content by name.
        return GsonTool.fromJson(
                MapTool.convertToJson(map),
                new TypeToken<Questionnaire>() {
                }.getType()
        );
    }

    public Long getOid() {
        return oid;
    }

    public void setOid(Long oid) {
        this.oid = oid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public TableType getTableType() {
        return tableType;
    }

    public void setTableType(TableType tableType) {
        this.tableType = tableType;
    }

    public Map<String, Object> getContent() {
        return content;
    }

    public void setContent(Map<String, Object> content) {
        this.content = content;
    }

    public enum TableType {
        TMH("tmh"), // 耳鸣睡眠障碍问卷
        TMH2("tmh2"), // 耳鸣睡眠障碍问卷_2
        THI("thi"), // 1、THI 耳鸣严重程度自测表
        SAS("sas"), // 焦虑自测表(SAS）
        SDS("sds"), // 抑郁自测表(SDS)
        PSQI("psqi"), // 睡眠自我评估(PSQI)
        VAS("vas"), // 视觉模拟评分表
        HADS("hads"); // 焦虑抑郁量表

        /**
         * Lowercase code for each table, such as "thi" for THI, returned by value().
         */
        private final String value;

        TableType(String value) {
            this.value = value;
        }

        public String value() {
            return value;
        }
    }

    public enum ContentOptionType {
        SINGLE, DOUBLE, MULTIPLE, INPUT, DATETIME
    }
}
