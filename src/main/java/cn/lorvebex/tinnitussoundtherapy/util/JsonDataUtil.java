/*
 * Reads a parsed JSON map that holds a "plan" map and a "fact" list of daily listening records,
 * each with a "date" string and a "time" list. The two overdue checks count the entries in today's
 * "time" list and compare that count with the plan's "times_day", read through getIntValue. Today
 * is ConstantUtil.nowDate. The remaining helpers read course dates and the sound path from the
 * plan.
 */
package cn.lorvebex.tinnitussoundtherapy.util;

import cn.lorvebex.dfusionlibrary.util.DateTimeTool;
import cn.lorvebex.tinnitussoundtherapy.constant.ConstantUtil;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class JsonDataUtil {
    public static boolean isOverdueForTimes(Map<String, Object> map) {
        List<Map<String, Object>> facts = (List<Map<String, Object>>) map.get("fact");
        Map<String, Object> plan = (Map<String, Object>) map.get("plan");
        Date end_date = DateTimeTool.getDateFromDateString((String) plan.get("course_date_end"));
        // 还没有聆听记录时同 isOverdueForTodayTimes：false
        if (facts != null && CalendarUtil.isSameDay(end_date, ConstantUtil.nowDate)) {
            // A missing times_day reads as 0, so any record for today counts as done.
            int times = getIntValue(plan, "times_day");
            for (int i = 0; i < facts.size(); i++) {
                // Finds today's record by comparing its date string with today as formatted by
                // DateTimeTool, so the stored format must match exactly. The first match decides:
                // with times_day 3, a record with 3 times gives true and one with 2 gives false.
                if (facts.get(i).get("date").equals(DateTimeTool.getDateString(ConstantUtil.nowDate))) {
                    if (((List<String>) facts.get(i).get("time")).size() >= times) {
                        return true;
                    } else {
                        return false;
                    }
                }
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * Unlike isOverdueForTimes, this works on any day of the course. It parses each record's date
     * and compares calendar days rather than strings.
     */
    public static boolean isOverdueForTodayTimes(Map<String, Object> map) {
        int times = getIntValue((Map<String, Object>) map.get("plan"), "times_day");

        List<Map<String, Object>> facts = (List<Map<String, Object>>) map.get("fact");
        if (facts != null && facts.size() > 0) {
            for (int i = 0; i < facts.size(); i++) {
                Date date = DateTimeTool.getDateFromDateString((String) facts.get(i).get("date"));
                if (CalendarUtil.isSameDay(ConstantUtil.nowDate, date)) {
                    // The first record that falls on today decides, so later records for the same
                    // day are ignored.
                    if (((List<String>) facts.get(i).get("time")).size() >= times) {
                        return true;
                    } else {
                        return false;
                    }
                }
            }
        }
        return false;
    }

    public static String getSoundPath(Map<String, Object> map) {
        String sound_path = (String) ((Map<String, Object>) map.get("plan")).get("sound_therapy_path");
        // A missing path becomes an empty string, so this method never returns null.
        if (sound_path == null) {
            sound_path = "";
        }
        return sound_path;
    }
    /**
     * Both date getters parse the plan's course bounds with DateTimeTool. getDateEnd reads the
     * same field that isOverdueForTimes checks.
     */
    public static Date getDateStart(Map<String, Object> map) {
        return DateTimeTool.getDateFromDateString((String) ((Map<String, Object>) map.get("plan")).get("course_date_start"));
    }

    public static Date getDateEnd(Map<String, Object> map) {
        return DateTimeTool.getDateFromDateString((String) ((Map<String, Object>) map.get("plan")).get("course_date_end"));
    }

    // Numbers may arrive as Integer or as Double; anything else counts as 0
    public static int getIntValue(Map<String, Object> map, String key) {
        int value = 0;
        if (map.containsKey(key)) {
            if (map.get(key) instanceof Integer) {
                value = (int) map.get(key);
            } else if (map.get(key) instanceof Double) {
                // Rounds half up, e.g. 2.5 becomes 3 and 2.4 becomes 2.
                value = (int) Math.round((double) map.get(key));
            }
        }
        return value;
    }
}
