/*
 * Parses and formats the two fixed patterns with a new SimpleDateFormat on each call, in the
 * default locale and time zone. Month arithmetic, day counts and weekdays go through DateModel and
 * DateAssistTool. toModel splits a Date into year, month and day, and every comparison method
 * compares those models, so times of day are ignored.
 */
package cn.lorvebex.dfusionlibrary.tool;

import cn.lorvebex.dfusionlibrary.window.time.DateAssistTool;
import cn.lorvebex.dfusionlibrary.window.time.DateModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期时间工具：日期字符串为 yyyy-MM-dd，时间字符串为 yyyy-MM-dd HH:mm:ss；
 * 星期按星期日为0到星期六为6；比较与同一天的判断只看年月日。
 * 月份与星期的计算交给 DateAssistTool 与 DateModel。
 */
public class DateTimeTool {

    private static final String PATTERN_DATE = "yyyy-MM-dd";
    private static final String PATTERN_TIME = "yyyy-MM-dd HH:mm:ss";

    // 字符串转日期，格式不对时为 null
    public static Date parseDate(String date) {
        return parse(date, PATTERN_DATE);
    }

    public static Date parseTime(String time) {
        return parse(time, PATTERN_TIME);
    }

    private static Date parse(String text, String pattern) {
        try {
            // A new formatter is built on each call, so no formatter instance is shared between
            // callers.
            return new SimpleDateFormat(pattern).parse(text);
        } catch (ParseException e) {
            e.printStackTrace();
            // A parse failure is logged and null is returned. Callers that pass the result to
            // toModel must expect this.
            return null;
        }
    }

    // 日期转字符串
    public static String parseString(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }

    public static String parseDateString(Date date) {
        return parseString(date, PATTERN_DATE);
    }

    public static String parseTimeString(Date date) {
        return parseString(date, PATTERN_TIME);
    }

    public static String getCurrentDateString() {
        return parseDateString(new Date());
    }

    public static String getCurrentTimeString() {
        return parseTimeString(new Date());
    }

    // 上个月、下个月的同一天（大月的31日落到小月的最后一天）
    public static Date previousMonth(Date date) {
        DateModel model = toModel(date);
        return DateAssistTool.getPreviousFromDate(model.year, model.month, model.day).getTime();
    }

    public static Date nextMonth(Date date) {
        DateModel model = toModel(date);
        return DateAssistTool.getNextMonthFromDate(model.year, model.month, model.day).getTime();
    }

    // 当月天数
    public static int daysInMonth(Date date) {
        DateModel model = toModel(date);
        return DateAssistTool.getDaysOfMonth(DateAssistTool.isLeapYear(model.year), model.month);
    }

    // 当月第一天是星期几
    public static int weekdayFirstDayInMonth(Date date) {
        DateModel model = toModel(date);
        return DateAssistTool.getWeekdayOfMonth(model.year, model.month);
    }

    // 当月最后一天是星期几
    public static int weekdayLastDayInMonth(Date date) {
        // The last weekday is the first weekday plus the day count minus one, modulo 7. Example: a
        // 31-day month starting on weekday 3 gives (3 + 31 - 1) % 7 = 5.
        return (weekdayFirstDayInMonth(date) + daysInMonth(date) - 1) % 7;
    }

    // 星期几，如“星期一”
    public static String weekdayString(Date date) {
        return DateAssistTool.getChineseWeek(toModel(date));
    }

    public static boolean isSameDay(Date date1, Date date2) {
        return toModel(date1).equalTo(toModel(date2));
    }

    public static boolean moreThan(Date date1, Date date2) {
        return toModel(date1).compareTo(toModel(date2)) > 0;
    }

    public static boolean moreThanEques(Date date1, Date date2) {
        return toModel(date1).compareTo(toModel(date2)) >= 0;
    }

    public static boolean lessThan(Date date1, Date date2) {
        return toModel(date1).compareTo(toModel(date2)) < 0;
    }

    public static boolean lessThanEques(Date date1, Date date2) {
        return toModel(date1).compareTo(toModel(date2)) <= 0;
    }

    /**
     * Package-private so that AssistTool can reach year, month and day directly.
     */
    static DateModel toModel(Date date) {
        DateModel model = new DateModel();
        model.parseDateModel(date);
        return model;
    }
}
