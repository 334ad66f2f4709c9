/*
 * Decides whether a questionnaire map counts as answered, using its "values" list when present and
 * otherwise its numeric score.
 */
package cn.lorvebex.tinnitussoundtherapy.util;

import java.util.List;
import java.util.Map;

public class QuestionnaireUtil {
    public static boolean isFinished(Map<String, Object> map) {
        boolean result = false;
        if (map != null) {
            // A present values key decides alone: an empty list means unfinished even if the score
            // is positive.
            if (map.containsKey("values")) {
                result = ((List<Map<String, String>>) map.get("values")).size() > 0;
            } else {
                // Without values, a score that is 0, missing or non-numeric counts as unfinished.
                if (QuestionnaireUtil.getScore(map) > 0) {
                    result = true;
                }
            }
        }
        return result;
    }

    public static int getScore(Map<String, Object> map) {
        return JsonDataUtil.getIntValue(map, "score");
    }
}
