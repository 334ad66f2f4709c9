package cn.lorvebex.dfusionlibrary.network;

import android.content.Context;

import cn.lorvebex.dfusionlibrary.http.HttpCommonUtil;

/**
 * Callback of HttpRequest, called on the main thread. onReqSuccess gets a 2xx
 * body without a top-level "error"; onReqFailed gets the reason, which it shows
 * by default (overwrite it to solve the error by yourself).
 */
public abstract class HttpRequestHanderCallBack {

	public abstract void onReqSuccess(String result);

	public void onReqFailed(Context context, String message) {
		HttpCommonUtil.showToast(context, message, true);
	}
}
