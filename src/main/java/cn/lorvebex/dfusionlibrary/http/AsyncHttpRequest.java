/*
 * Sends GET and POST requests with JSON bodies through one shared asynchronous client and routes
 * each reply to a HttpRequestHandler. The shorter overloads fill in HttpRegister.url and set
 * showDialog to true. Each request first checks for a mobile or Wi-Fi connection, shows the shared
 * loading dialog if asked, reconfigures the shared client and then sends. The reply goes to a
 * handlerRespone overload, which calls the handler before it closes the dialog. The upload class
 * reuses the handlerRespone methods with the dialog turned off.
 */
package cn.lorvebex.dfusionlibrary.http;

import android.content.Context;
import android.util.Log;

import cn.lorvebex.dfusionlibrary.dialog.loading.LoadingDialog;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.Map;

import org.json.JSONObject;

public class AsyncHttpRequest {
	/**
	 * Once this is non-null, it is added as a token header each time the client is configured.
	 */
	public static String token;

	/**
	 * A single client serves every request, so settings applied for one request stay in place for
	 * later ones.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();

	public static void sendGet(final Context context,
			final Map<String, String> params, final HttpRequestHandler handler) {
		sendGet(context, params, handler, true);
	}

	public static void sendGet(final Context context,
			final Map<String, String> params, final HttpRequestHandler handler,
			boolean showDialog) {
		sendGet(context, HttpRegister.url, params, handler, showDialog);
	}

	public static void sendGet(final Context context, String url,
			final Map<String, String> params, final HttpRequestHandler handler) {
		sendGet(context, url, params, handler, true);
	}

	public static synchronized void sendGet(final Context context, String url,
			final Map<String, String> params,
			final HttpRequestHandler handler, final boolean showDialog) {

		// With neither mobile nor Wi-Fi connected, the handler gets status 404 with no throwable,
		// and no request is sent or dialog shown. The default handler turns a 404 into a
		// network-unavailable toast.
		if (HttpCommonUtil.isNetworkAvailable(context)
				|| HttpCommonUtil.isWifiEnabled(context)) {
			/**
			 * show loading。
			 */
			if (showDialog) {
				LoadingDialog.show(context);
			}
		} else {
			/**
			 * feedback the error.
			 */
			handler.onFailure(context, 404, null);
			return;
		}

		// The params map becomes a JSON object body, e.g. {a=1} gives {"a":"1"}, sent as UTF-8
		// application/json even for GET.
		StringEntity entity = new StringEntity(new JSONObject(params)
				.toString(), "UTF-8");

		setClientParams(context, url);
		client.get(context, url, entity, "application/json",
				new TextHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						handlerRespone(context, statusCode, throwable, handler,
								showDialog);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						handlerRespone(context, statusCode, responseString,
								handler, showDialog);
					}

				});
	}

	public static void sendPost(final Context context,
			final Map<String, String> params, final HttpRequestHandler handler) {
		sendPost(context, params, handler, true);
	}

	public static void sendPost(final Context context,
			final Map<String, String> params,
			final HttpRequestHandler handler, boolean showDialog) {
		sendPost(context, HttpRegister.url, params, handler, showDialog);
	}

	public static void sendPost(final Context context, String url,
			final Map<String, String> params,
			final HttpRequestHandler handler) {
		sendPost(context, url, params, handler, true);
	}

	public static void sendPost(final Context context, String url,
			final Map<String, String> params,
			final HttpRequestHandler handler, boolean showDialog) {
		if (HttpCommonUtil.isNetworkAvailable(context)
				|| HttpCommonUtil.isWifiEnabled(context)) {
			/**
			 * Show loading.
			 */
			if (showDialog) {
				LoadingDialog.show(context);
			}
		} else {
			/**
			 * feedback the error.
			 */
			handler.onFailure(context, 404, null);
			return;
		}

		StringEntity entity = new StringEntity(new JSONObject(params)
				.toString(), "UTF-8");
		setClientParams(context, url);
		client.post(context, url, entity, "application/json",
				new TextHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						handlerRespone(context, statusCode, throwable, handler,
								showDialog);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						handlerRespone(context, statusCode, responseString,
								handler, showDialog);
					}

				});
	}

	static void handlerRespone(Context context, int statusCode,
			String response, HttpRequestHandler handler, boolean showDialog) {
		// A 200 reply still fails when handleSuccess finds an empty body or an error field; in
		// that case onFailure gets 200 and a null throwable.
		if (statusCode == 200) {
			if (HttpCommonUtil.handleSuccess(context, response, showDialog)) {
				handler.onSuccess(context, response);
			} else {
				handler.onFailure(context, statusCode, null);
			}
		} else {
			handler.onFailure(context, statusCode, null);
		}

		/**
		 * close the Dialog,release the resource.
		 */
		if (showDialog) {
			LoadingDialog.close();
		}
	}

	static void handlerRespone(Context context, int statusCode,
			Throwable throwable, HttpRequestHandler handler, boolean showDialog) {
		// Network and HTTP errors bypass handleSuccess and pass the throwable straight to the
		// handler.
		handler.onFailure(context, statusCode, throwable);

		if (showDialog) {
			/**
			 * close the Dialog,release the resource.
			 */
			LoadingDialog.close();
		}
	}

	/**
	 * the shared client, set up for the url.
	 */
	public static AsyncHttpClient getClient(final Context context, String url) {
		// Applies the same timeouts, SSL and token setup as outgoing requests before handing the
		// client out.
		setClientParams(context, url);
		return client;
	}

	private static void setClientParams(final Context context, String url) {
		/**
		 * set the time out.
		 */
		client.setConnectTimeout(20000);
		client.setResponseTimeout(20000);
		client.setLoggingLevel(Log.DEBUG);

		/**
		 * if is https.
		 */
		if (url.startsWith("https://")) {
			client.setSSLSocketFactory(HttpCommonUtil.getSSL(context));
		}

		/**
		 * set Header.
		 */
		if (token != null) {
			client.addHeader("token", token);
		}
	}
}
