/*
 * Static date helpers for the picker. They all work with 1-based months and convert to
 * java.util.Calendar's 0-based months at each call. getCurrentViewDateModelList lays out a month
 * as whole weeks starting on Sunday. It uses isLeapYear and getDaysOfMonth for month lengths,
 * getWeekdayOfMonth for the leading offset, and the previous and next month calendars for the
 * fill-in cells. The remaining helpers supply level and weekday constants with lookups,
 * year-month-day arrays, an ordering test for those arrays and a Chinese weekday label.
 */
package cn.lorvebex.dfusionlibrary.window.time;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DateAssistTool {
    static final int LEVEL_YEAR = 0;
    static final int LEVEL_MONTH = 1;
    static final int LEVEL_DAY = 2;
    private static final int LEVEL_HOUR = 3;//不支持
    private static final int LEVEL_MINUTE = 4;//不支持
    private static final int LEVEL_SECOND = 5;//不支持
    /**
     * isContainLevel accepts any value from 0 to 5, including the three private levels.
     */
    private static final int[] LEVELS = {LEVEL_YEAR, LEVEL_MONTH, LEVEL_DAY, LEVEL_HOUR, LEVEL_MINUTE, LEVEL_SECOND};

    static final String NAME_YEAR = "年";
    static final String NAME_MONTH = "月";
    static final String NAME_DAY = "日";

    static boolean isContainLevel(int level) {
        for (int i : LEVELS) {
            if (level == i) {
                return true;
            }
        }
        return false;
    }

    static class Day {
        /**
         * Calendar numbers Sunday as 1 through Saturday as 7, so subtracting 1 gives 0 for Sunday
         * through 6 for Saturday, which also indexes DAY_OF_WEEK_NAMES.
         */
        static final int TYPE_SUNDAY = Calendar.SUNDAY - 1;
        static final int TYPE_MONDAY = Calendar.MONDAY - 1;
        static final int TYPE_TUESDAY = Calendar.TUESDAY - 1;
        static final int TYPE_WEDNESDAY = Calendar.WEDNESDAY - 1;
        static final int TYPE_THURSDAY = Calendar.THURSDAY - 1;
        static final int TYPE_FRIDAY = Calendar.FRIDAY - 1;
        static final int TYPE_SATURDAY = Calendar.SATURDAY - 1;
        static final String NAME_SUNDAY = "日";
        static final String NAME_MONDAY = "一";
        static final String NAME_TUESDAY = "二";
        static final String NAME_WEDNESDAY = "三";
        static final String NAME_THURSDAY = "四";
        static final String NAME_FRIDAY = "五";
        static final String NAME_SATURDAY = "六";
        static final int[] DAY_OF_WEEK_TYPES = {TYPE_SUNDAY,
                TYPE_MONDAY,
                TYPE_TUESDAY,
                TYPE_WEDNESDAY,
                TYPE_THURSDAY,
                TYPE_FRIDAY,
                TYPE_SATURDAY};
        static final String[] DAY_OF_WEEK_NAMES = {NAME_SUNDAY,
                NAME_MONDAY,
                NAME_TUESDAY,
                NAME_WEDNESDAY,
                NAME_THURSDAY,
                NAME_FRIDAY,
                NAME_SATURDAY};

        static boolean isContainType(int dayOfWeek) {
            for (int i : DAY_OF_WEEK_TYPES) {
                if (dayOfWeek == i) {
                    return true;
                }
            }
            return false;
        }

        static String getDayNameOfWeek(int dayOfWeek) {
            // Any value outside 0 to 6 gives an empty string rather than an index error.
            return isContainType(dayOfWeek) ? DAY_OF_WEEK_NAMES[0 + dayOfWeek] : "";
        }


    }

    /**
     * 根据日期获取日期详细数值
     * @param date 日期
     * @return int数组 顺序为:年，月，日
     */

    static int[] getDateDetail(Date date) {
        if (date == null) return null;
        return getDateDetail(date.getTime());
    }

    static int[] getDateDetail(long timeInMillis) {
        // Uses the default time zone; the month is shifted to 1-based, so Calendar's 0 for January
        // gives 1.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillis);
        return new int[]{calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH)};
    }

    /**
     * 逐位比较，前者大于后者时返回true，其余情况返回false
     */

    static boolean fomerIsBigger(int[] former, int[] latter) {
        if (former == null || latter == null) return false;
        // Compares field by field over the shorter length only: {2024,5,1} against {2024,4,30} is
        // decided at index 1 and gives true, while equal prefixes give false.
        int minLength = former.length < latter.length ? former.length : latter.length;
        for (int i = 0; i < minLength; i++) {
            if (former[i] < latter[i]) return false;
            else if (former[i] > latter[i]) return true;
        }
        return false;
    }

    /**
     * 根据年份判断是否为闰年
     *
     * @param year 年份
     * @return 是闰年返回true，不是返回false
     */
    public static boolean isLeapYear(int year) {
        boolean isLeapYear = false;
        // Gregorian rule: a century year must divide by 400 (2000 is leap, 1900 is not), and any
        // other year by 4 (2024 is leap).
        if (year % 100 == 0 && year % 400 == 0) {
            isLeapYear = true;
        } else {
            if (year % 100 != 0 && year % 4 == 0) {
                isLeapYear = true;
            } else {
                isLeapYear = false;
            }
        }
        return isLeapYear;
    }

    /**
     * 根据年份及月份获取偏移因数，即月中的第一天为星期中的第几天
     */
    public static int getWeekdayOfMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        // Only year, month and day are set, so the current time of day remains; the result runs
        // from 0 for Sunday to 6 for Saturday.
        calendar.set(year, month - 1, 1);// 这里月份减一，转为系统的月份
        int weekday = calendar.get(Calendar.DAY_OF_WEEK) - 1;// 星期中的第几天
        return weekday;
    }

    /**
     * 根据时间获取该日为星期中的第几天
     */
    public static int getWeekdayOfMonth(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int weekday = calendar.get(Calendar.DAY_OF_WEEK) - 1;// 星期中的第几天
        return weekday;
    }

    /**
     * 获取日期的上个月,并按照该日期转换成日历对象
     */
    public static Calendar getPreviousFromDate(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        // The time is reset to midnight, and Calendar.add clamps the day when the earlier month is
        // shorter (31 March becomes 28 or 29 February), so the year and month still come out
        // right.
        calendar.set(year, month - 1, day, 0, 0, 0);// 这里月份减一，转为系统的月份
        calendar.add(Calendar.MONTH, -1);// 上个月
        return calendar;
    }

    /**
     * 获取日期的下个月,并按照该日期转换成日历对象
     */
    public static Calendar getNextMonthFromDate(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month - 1, day, 0, 0, 0);// 这里月份减一，转为系统的月份
        calendar.add(Calendar.MONTH, 1);
        return calendar;
    }

    public static int getCurrentViewDateModelList(int year, int month, int day, List<DateModel> currentViewDateModelList) {
        boolean isLeapYear = isLeapYear(year);
        int daysOfMonth = DateAssistTool.getDaysOfMonth(isLeapYear, month);
        int weekdayOfMonth = DateAssistTool.getWeekdayOfMonth(year, month);// 星期中的第几天
        int addtionColNum;
        int restNumWithoutAddtionRow;
        if (weekdayOfMonth == 7) {
            restNumWithoutAddtionRow = daysOfMonth;
            addtionColNum = 0;
        } else {
            // The first row holds 7 - weekdayOfMonth days of this month; the remaining days fill
            // whole rows, rounded up, and one row is added for the first.
            restNumWithoutAddtionRow = daysOfMonth - (7 - weekdayOfMonth);// 被减的是第一行已经占了的剩下的天数
            addtionColNum = 1;
        }
        // Example: a 31-day month starting on Wednesday has offset 3, so 31 - 4 = 27 remaining
        // days need 3 full rows plus 1 partial row, plus the first row, giving 5 rows or 35 cells.
        int row_c = restNumWithoutAddtionRow / 7 + (restNumWithoutAddtionRow % 7 != 0 ? 1 : 0) + addtionColNum;
        int dayIndex = 1;// 下个月填充的日期
        for (int i = 0; i < row_c; i++) {
            for (int j = 0; j < 7; j++) {
                DateModel dateModel = new DateModel();
                // Offset cells all lie in the first row, since the offset is below 7, so j alone
                // fixes their day.
                if (weekdayOfMonth != 7 && i * 7 + j < weekdayOfMonth) {// 还在偏移量内，填充上个月
                    Calendar previousCalendarDate = DateAssistTool.getPreviousFromDate(year, month, day);
                    int previousCalendarDays = DateAssistTool.getDaysOfMonth(isLeapYear, month == 1 ? 12 : month - 1);// 上个月天数
                    // Continuing the example with a 30-day previous month, cells 0 to 2 get days
                    // 28, 29 and 30.
                    int dayOfPreviousMonth = previousCalendarDays - weekdayOfMonth + j + 1;
                    dateModel.year = previousCalendarDate.get(Calendar.YEAR);
                    dateModel.month = previousCalendarDate.get(Calendar.MONTH) + 1;
                    dateModel.day = dayOfPreviousMonth;
                } else {// 走过了偏移量
                    int position = i * 7 + j + 1;// 在日历上的位置
                    // In the example, cells 3 to 33 (positions 4 to 34) get days 1 to 31 of the
                    // shown month.
                    if (position - (weekdayOfMonth == 7 ? 0 : weekdayOfMonth) <= daysOfMonth) {// 是本月日历
                        dateModel.year = year;
                        dateModel.month = month;
                        dateModel.day = position - (weekdayOfMonth == 7 ? 0 : weekdayOfMonth);
                    } else {// 被填充到下个月
                        Calendar nextMonthCalendarDate = DateAssistTool.getNextMonthFromDate(year, month, day);
                        dateModel.year = nextMonthCalendarDate.get(Calendar.YEAR);
                        dateModel.month = nextMonthCalendarDate.get(Calendar.MONTH) + 1;
                        // Trailing cells count up from 1 in the next month; in the example, cell
                        // 34 becomes day 1.
                        dateModel.day = dayIndex;
                        dayIndex++;
                    }
                }
                // Cells are appended to the caller's list without clearing it, in row order
                // starting from Sunday.
                currentViewDateModelList.add(dateModel);
            }
        }
        // The list has gained row_c times 7 entries.
        return row_c;
    }

    /**
     * 根据日期获取中文星期的字符串
     *
     * @param dateModel 日期
     * @return 中文星期
     */
    public static String getChineseWeek(DateModel dateModel) {
        final String[] weekDays = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
        Calendar cal = Calendar.getInstance();
        cal.set(dateModel.year, dateModel.month - 1, dateModel.day);// 月份要减一再设置，否则是显示下个月对应的周
        // DAY_OF_WEEK is 1 for Sunday, so subtracting 1 indexes weekDays from its Sunday entry.
        return weekDays[cal.get(Calendar.DAY_OF_WEEK) - 1];
    }

    /**
     * 根据该月是否为闰年及月份，获取月份的天数
     */
    public static int getDaysOfMonth(boolean isLeapYear, int month) {
        int daysOfMonth = 0;// 某月的天数
        // Months outside 1 to 12 match no case and give 0.
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                daysOfMonth = 31;
                break;
            case 4:
            case 6:
            case 9:
            case 11:
                daysOfMonth = 30;
                break;
            case 2:
                daysOfMonth = isLeapYear ? 29 : 28;
                break;
        }
        return daysOfMonth;
    }
}
