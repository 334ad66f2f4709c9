/*
 * Connectivity checks, reply screening, toasts and the SSL socket factory used by the HTTP request
 * classes. Each network check looks at one transport, mobile or Wi-Fi, and callers accept either
 * one. handleSuccess decides whether a 200 reply counts as success, and showToast shows messages
 * only when the caller's dialog flag is set.
 */
package cn.lorvebex.dfusionlibrary.http;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import cn.lorvebex.dfusionlibrary.dialog.ToastDialog;

import com.loopj.android.http.MySSLSocketFactory;

import java.io.InputStream;
import java.security.KeyStore;

import org.json.JSONObject;

public class HttpCommonUtil {

	/**
	 * When true, exceptions caught in handleSuccess and throwables passed to
	 * HttpRequestHandler.onFailure print their stack traces.
	 */
	static boolean LOG_TAG = true;

	/**
	 * check the network.
	 *
	 * @param context context
	 * @return true or false
	 */
	public static boolean isNetworkAvailable(Context context) {
		// Before Android 6.0 the mobile network is queried directly. From 6.0 on, every reported
		// network is scanned for a connected mobile one, and any exception gives false.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			ConnectivityManager connectivity = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mobNetInfo = connectivity
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

			return mobNetInfo != null && mobNetInfo.isConnected();
		}
		ConnectivityManager mConnectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		try {
			for (NetworkInfo mTempNetworkInfo : mConnectivityManager
					.getAllNetworkInfo()) {
				if (mTempNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
					if (mTempNetworkInfo.isConnected()) {
						return true;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * check the WIFI.
	 *
	 * @param context context
	 * @return true or false
	 */
	public static boolean isWifiEnabled(Context context) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mWiFiNetInfo = connectivityManager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

			return mWiFiNetInfo.isConnected();
		}

		ConnectivityManager mConnectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		try {
			for (NetworkInfo mTempNetworkInfo : mConnectivityManager
					.getAllNetworkInfo()) {
				if (ConnectivityManager.TYPE_WIFI == mTempNetworkInfo.getType()) {
					if (mTempNetworkInfo.isConnected()) {
						return true;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// When no Wi-Fi entry is connected, the active network is checked as a last resort.
		ConnectivityManager mConnectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		return (mConnectivity.getActiveNetworkInfo() != null
				&& mConnectivity.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI
				&& mConnectivity.getActiveNetworkInfo().getState() == NetworkInfo.State.CONNECTED);
	}

	static boolean handleSuccess(Context context, String response,
			boolean showDialog) {
		boolean success = false;

		try {
			// A null or blank body is thrown and caught below, so it ends in the generic bad-data
			// toast and a false result.
			if (response == null || response.trim().length() == 0) {
				throw new Exception("null");
			}

			String error = "";
			// This is a plain substring test: { "error": ... } with a space after the brace is not
			// matched and counts as success. A match is parsed, its error value is toasted, and
			// the result stays false.
			if (response.contains("{\"error\":")) {
				JSONObject json = new JSONObject(response);
				error = json.get("error").toString();
				showToast(context, error, showDialog);
			} else {
				success = true;
			}
		} catch (Exception e) {
			if (LOG_TAG) {
				e.printStackTrace();
			}
			showToast(context, "接收数据异常！", showDialog);
		}
		return success;
	}

	public static void showToast(Context context, String msg, Boolean showDialog) {
		// The flag is unboxed, so messages appear only when the caller asked for dialogs.
		if (showDialog)
			ToastDialog.show(context, msg);
	}

	public static MySSLSocketFactory getSSL(Context context) {
		try {
			MySSLSocketFactory mMySSLSocketFactory;

			// Loads a PKCS12 keystore from the app's assets and wraps it in the library's socket
			// factory; any failure is printed and null is returned.
			KeyStore keyStore = KeyStore.getInstance("PKCS12");

			AssetManager assetManager = context.getAssets();

			InputStream inputStream = assetManager
					.open("server.p12");

			char[] password = "KEYSTORE_PASSWORD".toCharArray();

			keyStore.load(inputStream, password);

			mMySSLSocketFactory = new MySSLSocketFactory(keyStore);

			inputStream.close();

			return mMySSLSocketFactory;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
