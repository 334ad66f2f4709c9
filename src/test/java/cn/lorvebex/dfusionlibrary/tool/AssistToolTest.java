/*
 * Checks that AssistTool.getAge counts whole years between two yyyy-MM-dd dates, adding a year
 * only once the birthday's month and day are reached: for example, 1990-06-15 to 2024-06-14 gives
 * 33岁.
 */
package cn.lorvebex.dfusionlibrary.tool;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class AssistToolTest {

    /** 周岁：今年生日未到减一岁，生日当天和之后满岁 */
    @Test
    public void ageCountsOnlyBirthdaysReached() {
        assertEquals("33岁", AssistTool.getAge("1990-06-15", "2024-06-14"));
        assertEquals("34岁", AssistTool.getAge("1990-06-15", "2024-06-15"));
        assertEquals("33岁", AssistTool.getAge("1990-12-31", "2024-01-01"));
        assertEquals("34岁", AssistTool.getAge("1990-01-31", "2024-02-01"));
        assertEquals("0岁", AssistTool.getAge("2024-03-01", "2024-12-31"));
    }
}
