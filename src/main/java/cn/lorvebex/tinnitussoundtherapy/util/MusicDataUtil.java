package cn.lorvebex.tinnitussoundtherapy.util;

import android.app.Activity;

import cn.lorvebex.tinnitussoundtherapy.constant.ConstantUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用来创建playlist用的参数
 */
public class MusicDataUtil {

    /**
     * 生成sts_data
     * @param category 类别
     * @param startTime 开始时间
     * @param endTime 结束时间
     * @param satisfaction 满意度
     * @param volume 音量
     * @param stsUuid sts_uuid
     * @param uuid uuid
     */
    public static Map<String, Object> getDate(Activity context, String category, String startTime, String endTime, String satisfaction, String volume, String stsUuid, String uuid) {
        /**
         * 构建： sts2_2_{}
         */
        Map<String, Object> map = new HashMap<>();
        map.put("sts2_2_1", startTime);         // 开始时间
        map.put("sts2_2_2", endTime);           // 结束时间
        map.put("sts2_2_7", ConstantUtil.device(context));
        // 可用传值：
        if (satisfaction != null)
            map.put("sts2_2_6", satisfaction);  // 满意度
        if (volume != null)
            map.put("sts2_2_3", volume);        // 音量

        List<Object> sts2_2 = new ArrayList<>();
        sts2_2.add(map);

        Map<String, Object> sts2 = new HashMap<>();
        sts2.put("sts2_2", sts2_2);
        sts2.put("sts2_1", category);

        // 构建： 根节点数据
        Map<String, Object> playlist = new HashMap<>();
        playlist.put("sts2", sts2);
        // 可用传值：
        if (stsUuid != null)
            playlist.put("sts_uuid", stsUuid);
        if (uuid != null)
            playlist.put("uuid", uuid);

        return playlist;
    }
}
