/*
 * Sends a PATCH with a JSON body holding the phone, template id, app id and template parameters.
 * No loading dialog is shown, a success needs no handling, and failures show the default toast.
 */
package cn.lorvebex.dfusionlibrary.tool;

import android.content.Context;

import cn.lorvebex.dfusionlibrary.network.HttpRequest;
import cn.lorvebex.dfusionlibrary.network.HttpRequestHanderCallBack;

import java.util.HashMap;
import java.util.Map;

/**
 * 短信验证码：请短信网关按模板把参数发到手机；发送失败时提示原因
 */
public class VerificationCodeTool {

    private static final String URL = "https://sms.service.example/";

    public static void sendMessage(Context context, String phone, String[] params, String appId, String templateId) {
        Map<String, Object> datas = new HashMap<>();
        datas.put("phone", phone);
        // Gson serialises the String array as a JSON array in the body.
        datas.put("params", params);
        datas.put("appId", appId);
        datas.put("templateId", templateId);
        // Only onReqSuccess is overridden, so the inherited onReqFailed shows the failure reason
        // as a toast.
        HttpRequest.sendPatch(context, URL, "sms/send", datas, new HttpRequestHanderCallBack() {
            @Override
            public void onReqSuccess(String result) {
            }
        }, false, true);
    }
}
