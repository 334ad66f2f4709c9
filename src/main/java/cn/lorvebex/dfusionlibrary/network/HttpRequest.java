package cn.lorvebex.dfusionlibrary.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.lorvebex.dfusionlibrary.dialog.loading.LoadingDialog;
import cn.lorvebex.dfusionlibrary.http.AsyncHttpRequest;
import cn.lorvebex.dfusionlibrary.http.HttpCommonUtil;
import cn.lorvebex.dfusionlibrary.tool.MapTool;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;
import java.util.Map;

/**
 * Requests to url + action through the shared client of AsyncHttpRequest.
 * Every request starts on the main thread (callers may be on a worker thread),
 * so the loading dialog shows there and the callback comes back there.
 */
public class HttpRequest {

	/**
	 * GET, the datas go in the query string.
	 */
	public static void sendGet(final Context context, final String url,
			final String action, final Map<String, Object> datas,
			final HttpRequestHanderCallBack callBack, final Boolean dialog) {
		post(context, callBack, dialog, new Runnable() {
			@Override
			public void run() {
				RequestParams params = new RequestParams();
				for (Map.Entry<String, Object> data : datas.entrySet()) {
					params.put(data.getKey(), data.getValue());
				}
				AsyncHttpRequest.getClient(context, url).get(context,
						url + action, params,
						getHandler(context, callBack, dialog));
			}
		});
	}

	/**
	 * PATCH, the datas go in the body as JSON. The last argument is not
	 * used.
	 */
	public static void sendPatch(final Context context, final String url,
			final String action, final Map<String, Object> datas,
			final HttpRequestHanderCallBack callBack, final boolean dialog,
			boolean ignored) {
		post(context, callBack, dialog, new Runnable() {
			@Override
			public void run() {
				StringEntity entity = new StringEntity(
						MapTool.convertToJson(datas), "UTF-8");
				AsyncHttpRequest.getClient(context, url).patch(context,
						url + action, entity, "application/json",
						getHandler(context, callBack, dialog));
			}
		});
	}

	/**
	 * POST, the datas go in the body as JSON.
	 */
	public static void sendPost(final Context context, final String url,
			final String action, final Map<String, Object> datas,
			final HttpRequestHanderCallBack callBack, final boolean dialog) {
		post(context, callBack, dialog, new Runnable() {
			@Override
			public void run() {
				StringEntity entity = new StringEntity(
						MapTool.convertToJson(datas), "UTF-8");
				AsyncHttpRequest.getClient(context, url).post(context,
						url + action, entity, "application/json",
						getHandler(context, callBack, dialog));
			}
		});
	}

	/**
	 * multipart POST, each file under the field, the params beside them. No
	 * loading dialog: the caller shows its own.
	 */
	public static void upload(final Context context, final String url,
			final List<Object> files, final String field,
			final Map<String, Object> params,
			final HttpRequestHanderCallBack callBack) {
		post(context, callBack, false, new Runnable() {
			@Override
			public void run() {
				RequestParams requestParams = new RequestParams();
				for (Map.Entry<String, Object> param : params.entrySet()) {
					requestParams.put(param.getKey(), param.getValue());
				}
				try {
					requestParams.put(field, files.toArray(new File[0]));
				} catch (FileNotFoundException e) {
					callBack.onReqFailed(context, "文件不存在！");
					return;
				}
				AsyncHttpRequest.getClient(context, url).post(context, url,
						requestParams, getHandler(context, callBack, false));
			}
		});
	}

	/**
	 * on the main thread: check the network, show loading, then send.
	 */
	private static void post(final Context context,
			final HttpRequestHanderCallBack callBack, final boolean dialog,
			final Runnable send) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (HttpCommonUtil.isNetworkAvailable(context)
						|| HttpCommonUtil.isWifiEnabled(context)) {
					if (dialog) {
						LoadingDialog.show(context);
					}
					send.run();
				} else {
					callBack.onReqFailed(context, "网络不可用！");
				}
			}
		});
	}

	private static TextHttpResponseHandler getHandler(final Context context,
			final HttpRequestHanderCallBack callBack, final boolean dialog) {
		return new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				close(dialog);
				String error = getError(responseString);
				if (error != null) {
					callBack.onReqFailed(context, error);
				} else if (responseString == null
						|| responseString.trim().length() == 0) {
					callBack.onReqFailed(context, "服务器链接失败！\n错误代码："
							+ statusCode);
				} else {
					callBack.onReqSuccess(responseString);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				close(dialog);
				String error = getError(responseString);
				callBack.onReqFailed(context, error != null ? error
						: "服务器链接失败！\n错误代码：" + statusCode);
			}
		};
	}

	private static void close(boolean dialog) {
		if (dialog) {
			LoadingDialog.close();
		}
	}

	/**
	 * @return the top-level "error" of a JSON body, else null.
	 */
	private static String getError(String body) {
		try {
			Object error = HttpResponse.toMap(body).get("error");
			return error == null ? null : error.toString();
		} catch (Exception e) {
			return null;
		}
	}
}
