/*
 * Process-wide static state: the logged-in user, the patient's basic info and a flag for closing
 * lower screens, plus a device map matching the login device fields.
 */
package cn.lorvebex.tinnitussoundtherapy.constant;

import android.content.Context;
import android.os.Build;

import cn.lorvebex.tinnitussoundtherapy.model.Section01;
import cn.lorvebex.tinnitussoundtherapy.model.User;

import java.util.HashMap;
import java.util.Map;

/**
 * 全局数据
 */
public class ConstantUtil {

    // 当前登录的用户
    public static User user;
    // 患者基本信息
    public static Section01 section01;
    // 退出时关闭下层界面的标记
    public static boolean thisActivityClose = false;

    /**
     * 设备信息, 与登录时的设备字段相同
     */
    public static Map<String, Object> device(Context context) {
        Map<String, Object> device = new HashMap<>();
        // The map holds one entry: key "dvc_1" with the build's product name.
        device.put("dvc_1", Build.PRODUCT);
        return device;
    }
}
