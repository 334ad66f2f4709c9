/*
 * A plain year, 1-based month and day value used for the picker's selection entries, with value
 * equality through equalTo, date ordering through compareTo and a zero-padded text form.
 */
package cn.lorvebex.dfusionlibrary.window.time;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

public class DateModel implements Serializable, Comparable {
    public int year;
    public int month;
    public int day;

    public void parseDateModel(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        year = calendar.get(Calendar.YEAR);
        // Reads in the default time zone and shifts Calendar's 0-based month to 1-based.
        month = calendar.get(Calendar.MONTH) + 1;
        day = calendar.get(Calendar.DAY_OF_MONTH);
    }

    public boolean equalTo(DateModel dateModel) {
        return year == dateModel.year && month == dateModel.month && day == dateModel.day;
    }

    @Override
    public int compareTo(Object another) {
        if (another instanceof DateModel) {
            DateModel dm = (DateModel) another;
            if (dm.year == year) {
                if (dm.month == month) {
                    return day - dm.day;
                } else {
                    return month - dm.month;
                }
            } else {
                return year - dm.year;
            }
        } else {
            return 0;
        }
    }

    @Override
    public String toString() {
        // Month and day are padded to two digits but the year is not, e.g. 2024, 3, 5 gives
        // 2024-03-05.
        String date = year + "-";
        if (month < 10) date += "0";
        date += month + "-";
        if (day < 10) date += "0";
        date += day;
        return date;
    }
}
