/*
 * Uploads a list of pictures one at a time to HttpRegister.uploadUrl, and also posts JSON data,
 * over a lazily built synchronous client. postFiles stores its arguments in static fields, then
 * setRequestParams sends the first item. Each accepted reply removes that item and sends the next
 * one, until the list is empty and the handler gets the last reply. Because the client is
 * synchronous, the whole chain runs on the calling thread, with each upload nested inside the
 * previous reply's callback.
 */
package cn.lorvebex.dfusionlibrary.http;

import android.content.Context;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.extras.Base64;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackgroundUploadHttpRequest {

	private static Context mContext;

	private static HttpRequestHandler mHandler;

	private static List<UploadPictureModel> mDatas;

	private static SyncHttpClient client;

	private static String mUuid;

	/**
	 * The client is built only once, so its timeouts and https check come from the first URL
	 * passed; later calls reuse it unchanged.
	 */
	private static void getClient(String url) {
		if (client == null) {
			client = new SyncHttpClient();
			// 1000000 ms is about 16.7 minutes, for both connect and response.
			client.setConnectTimeout(1000000);
			client.setResponseTimeout(1000000);
			client.setLoggingEnabled(false);
			if (url.startsWith("https://")) {
				client.setSSLSocketFactory(HttpCommonUtil.getSSL(mContext));
			}
		}
	}

	public static void postFiles(Context context,
								 List<UploadPictureModel> datas, String uuid,
								 HttpRequestHandler handler) {

		mContext = context;

		mHandler = handler;

		// The caller's own list is kept here and shrunk by remove(0) as uploads succeed.
		mDatas = datas;

		mUuid = uuid;

		setRequestParams();
	}

	public static void postData(final Context context,
								Map<String, String> params, final HttpRequestHandler handler) {
		// Same connectivity test as the async requests: when offline, the handler gets status 404
		// and no request is made.
		if (HttpCommonUtil.isNetworkAvailable(context)
				|| HttpCommonUtil.isWifiEnabled(context)) {
		} else {
			/**
			 * feedback the error.
			 */
			handler.onFailure(context, 404, null);
			return;
		}

		mContext = context;
		getClient(HttpRegister.uploadUrl);

		StringEntity entity = new StringEntity(new JSONObject(params)
				.toString(), "UTF-8");
		client.post(context, HttpRegister.url, entity, "application/json",
				new TextHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
										  String responseString, Throwable throwable) {
						AsyncHttpRequest.handlerRespone(context, statusCode,
								throwable, handler, false);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  String responseString) {
						// The dialog flag is false, so handleSuccess shows no toast; the handler
						// still decides what to display.
						AsyncHttpRequest.handlerRespone(context, statusCode,
								responseString, handler, false);
					}

				});
	}

	private static void setRequestParams() {
		// A null or empty list counts as success at once, with a small JSON reply. If building
		// that reply throws, the handler gets -1 instead.
		if (mDatas == null || mDatas.size() == 0) {
			try {
				mHandler.onSuccess(mContext,new JSONObject().put("rsult", "ok").toString());
			} catch (JSONException e) {
				e.printStackTrace();
				mHandler.onFailure(mContext, -1, new Throwable("失败！"));
			}
			return;
		}

		UploadPictureModel model = mDatas.get(0);

		System.out.println(model.getPictureFile() + "      图片上传开始<<<<<<<<<<<<<<<<");

		// Any error while reading or encoding the file ends the chain with -1 and leaves the item
		// at the head of the list.
		try {
			sendPostFile(getRequestParams(model));
		} catch (Exception e) {
			e.printStackTrace();
			mHandler.onFailure(mContext, -1, new Throwable("失败！"));
		}
	}

	private static RequestParams getRequestParams(UploadPictureModel model)
			throws Exception {
		if (model == null) {
			return null;
		}

		RequestParams params = new RequestParams();

		params.put("photos", fileToString(model.getPictureFile()));

		// The slash is kept: "/sdcard/a/b.jpg" gives "/b.jpg". A path with no slash makes
		// substring(-1) throw, and setRequestParams reports that as a failure.
		params.put("names",
				model.getPictureFile().substring(
						model.getPictureFile().lastIndexOf("/")));

		params.put("uuid", mUuid);

		params.put("checkDate", model.getCheckDate());

		params.setContentEncoding("UTF-8");

		return params;
	}

	private static void sendPostFile(RequestParams params) {
		getClient(HttpRegister.uploadUrl);

		client.post(HttpRegister.uploadUrl, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
								  JSONObject response) {
				// Only a JSON object with a result key counts as accepted. Any other object, or a
				// JSON array reply, fails with -1 and stops the chain.
				if (response.has("result")) {
					System.out.println("      图片上传成功<<<<<<<<<<<<<<<<");
					mDatas.remove(0);
					if (mDatas.size() == 0) {
						// The handler gets only the reply to the final upload; e.g. three pictures
						// mean three posts and one onSuccess.
						mHandler.onSuccess(mContext, response.toString());
					} else {
						setRequestParams();
					}
				} else {
					System.out.println(response.toString());
					mHandler.onFailure(mContext, -1, new Throwable("失败！"));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
								  String res, Throwable throwable) {
				System.out.println(throwable.getMessage());
				mHandler.onFailure(mContext, statusCode, throwable);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
								  JSONArray response) {
				System.out.println(response.toString());
				mHandler.onFailure(mContext, -1, new Throwable("失败！"));
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
								  Throwable throwable, JSONObject errorResponse) {
				// Both JSON error overloads forward to the string form; a null body becomes the
				// text "null".
				onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
								  Throwable throwable, JSONArray errorResponse) {
				onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
			}
		});
	}

	private static String fileToString(String fileName) throws Exception {
		FileInputStream fin = new FileInputStream(fileName);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		// read returns -1 at end of file, and the whole file is held in memory before it is
		// encoded.
		while ((len = fin.read(buffer)) >= 0) {
			baos.write(buffer, 0, len);
		}
		fin.close();
		// Base64.DEFAULT inserts line breaks into the encoded output.
		return new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
	}

	public static class UploadPictureModel {

		private String checkDate;

		private String pictureFile;

		public UploadPictureModel(String checkDate, String pictureFile) {
			this.checkDate = checkDate;
			this.pictureFile = pictureFile;
		}

		String getPictureFile() {
			return pictureFile;
		}

		String getCheckDate() {
			return checkDate;
		}
	}

}
