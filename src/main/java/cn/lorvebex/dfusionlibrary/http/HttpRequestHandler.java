package cn.lorvebex.dfusionlibrary.http;

import android.content.Context;

/**
 * Default is don't need dispose when onFailure. but if you want solve the error
 * of your by yourself,please overwrite the method.
 * 
 */
public class HttpRequestHandler {

	public void onSuccess(Context context, String response) {

	}

	public void onFailure(Context context, int statusCode, Throwable throwable) {
		if (statusCode == 404) {
			HttpCommonUtil.showToast(context, "网络不可用！", true);
		} else {
			HttpCommonUtil.showToast(context, "服务器链接失败！\n错误代码：" + statusCode, true);
			if (throwable != null && HttpCommonUtil.LOG_TAG) {
				throwable.printStackTrace();
			}
		}
	}
}
