package cn.lorvebex.dfusionlibrary.http;

public class HttpRegister {

	public static String url;

	public static String uploadUrl;

	/**
	 * register the url to send request.
	 * 
	 * @param url
	 *            access url
	 */
	public static void register(String url) {
		register(url, null);
	}

	/**
	 * register the url to send request.
	 * 
	 * @param url
	 *            access url
	 * @param uploadUrl
	 *            upload url
	 */
	public static void register(String url, String uploadUrl) {
		HttpRegister.url = url;
		HttpRegister.uploadUrl = uploadUrl;
	}
}
