/*
 * Small standalone helpers for random digit strings such as verification codes, age from two date
 * strings, and detecting http(s) paths. getAge relies on DateTimeTool to parse dates and split
 * them into year, month and day.
 */
package cn.lorvebex.dfusionlibrary.tool;

import cn.lorvebex.dfusionlibrary.window.time.DateModel;

import java.util.Random;

/**
 * 辅助工具
 */
public class AssistTool {

    private static final Random RANDOM = new Random();

    // 指定位数的随机数字串，如验证码
    public static String getRandomNumber(int digits) {
        StringBuilder number = new StringBuilder();
        for (int i = 0; i < digits; i++) {
            // Each position is an independent digit from 0 to 9, so leading zeros are possible. A
            // digits value of 0 gives an empty string.
            number.append(RANDOM.nextInt(10));
        }
        return number.toString();
    }

    // 周岁，如“35岁”；日期为 yyyy-MM-dd，今年生日未到时减一岁
    public static String getAge(String birthday, String today) {
        DateModel birth = DateTimeTool.toModel(DateTimeTool.parseDate(birthday));
        DateModel now = DateTimeTool.toModel(DateTimeTool.parseDate(today));
        int age = now.year - birth.year;
        if (now.month < birth.month || (now.month == birth.month && now.day < birth.day)) {
            // Example: a birthday on 5-20 and today on 5-19, 35 years later, gives 35 - 1 = 34, so
            // the result is "34岁".
            age--;
        }
        return age + "岁";
    }

    // 是否为网络地址
    public static boolean isHttp(String path) {
        return path.startsWith("http://") || path.startsWith("https://");
    }
}
