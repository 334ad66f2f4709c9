/*
 * Checks for a newer version by a silent GET and offers a download link in a two-button alert. It
 * also opens the store page for this package. Failures of either step are not reported to the
 * user.
 */
package cn.lorvebex.dfusionlibrary.tool;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import cn.lorvebex.dfusionlibrary.dialog.AlertDialog;
import cn.lorvebex.dfusionlibrary.network.HttpRequest;
import cn.lorvebex.dfusionlibrary.network.HttpRequestHanderCallBack;
import cn.lorvebex.dfusionlibrary.network.HttpResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * 版本更新
 */
public class VersionTool {

    private static final String URL = "https://version.service.example/";

    // 检查更新：服务器的版本号大于当前版本时提示下载；检查失败时不做提示
    public static void version(final Activity activity, String appId) {
        // The empty map sends no query parameters, and false means no loading dialog.
        HttpRequest.sendGet(activity, URL, "versions/" + appId, new HashMap<String, Object>(), new HttpRequestHanderCallBack() {
            @Override
            public void onReqSuccess(String result) {
                // getMap returns an empty map when "versions" is absent, so the get below yields
                // null and the instanceof check quietly skips the prompt.
                Map<String, Object> versions = HttpResponse.getMap(result, "versions");
                Object versionCode = versions.get("versionCode");
                PackageInfo info = DeviceTool.getPackageInfo(activity);
                // Gson reads JSON numbers into the map as Double, so Number is matched. longValue
                // truncates, so a server value of 12.0 against an installed versionCode of 11
                // shows the prompt.
                if (versionCode instanceof Number && info != null && ((Number) versionCode).longValue() > info.versionCode) {
                    final String url = (String) versions.get("url");
                    // Only the "更新" button has a listener. "取消" just closes the alert.
                    AlertDialog.showDialog(activity, "发现新版本 V" + versions.get("versionName") + "，是否更新？", "更新", new AlertDialog.OnDialogButtonClickListener() {
                        @Override
                        public void onDialogButtonClick() {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        }
                    }, "取消");
                }
            }

            // This empty override replaces the default toast, so a failed check stays silent.
            @Override
            public void onReqFailed(Context context, String message) {
            }
        }, false);
    }

    // 打开应用商店的本应用详情
    public static void gotoAppStore(Activity activity) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
