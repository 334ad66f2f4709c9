/*
 * Robolectric tests for the library's older asynchronous request helpers. Before each test, setUp
 * calls AppSupport.serve, registers a base address and an upload address, and starts an Activity.
 * The tests cover these cases: a GET whose parameters reach the server as JSON, with a loading
 * dialog shown until the answer arrives; a quiet POST that leaves someone else's dialog alone;
 * Wi-Fi detection; and network availability at API level 22 with no mobile network. The shared
 * handler writes each response into answer, and the tests poll for it.
 */
package cn.lorvebex.dfusionlibrary.http;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import cn.lorvebex.dfusionlibrary.dialog.loading.LoadingDialog;
import cn.lorvebex.tinnitussoundtherapy.AppSupport;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import standin.ClinicServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 库里旧的 GET / POST 请求 */
@RunWith(RobolectricTestRunner.class)
public class AsyncHttpRequestTest {

    /**
     * Registered as the base address in setUp. The quiet POST test also passes it directly.
     */
    private static final String URL = "https://api.service.example/v1/legacy";
    private Activity activity;
    /**
     * A one-element array lets the anonymous handler store the response. Null means no answer has
     * arrived yet.
     */
    private final String[] answer = new String[1];
    private final HttpRequestHandler handler = new HttpRequestHandler() {
        @Override
        public void onSuccess(Context context, String response) {
            answer[0] = response;
        }
    };

    @Before
    public void setUp() {
        AppSupport.serve();
        // The first argument is the address sendGet and sendPost talk to, and the second is used
        // for uploads.
        HttpRegister.register(URL, URL + "/upload");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** GET 把参数作为 JSON 发到注册的地址，转圈提示到回答为止 */
    @Test
    public void sendGet() {
        AsyncHttpRequest.sendGet(activity, Map.of("name", "张三"), handler);
        // The dialog is captured right after the call, before any answer, so the test can later
        // check that the answer closed it.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // The answer arrives asynchronously, so the test waits until the handler has set it
        // instead of asserting at once.
        AppSupport.idleUntil("the answer", () -> answer[0] != null);
        assertTrue(answer[0], answer[0].contains("\"name\":\"张三\""));
        // One entry means the server got exactly one request, with the parameters encoded as JSON.
        assertEquals("[{\"name\":\"张三\"}]", ClinicServer.legacyReceived().toString());
        assertFalse(loading.isShowing());
    }

    /** 不要提示的 POST 发到给定地址，不去关别人的转圈 */
    @Test
    public void quietSendPostLeavesTheLoadingDialog() {
        // The test opens its own dialog. Passing false to sendPost must leave it showing, and the
        // close at the end removes it.
        LoadingDialog.show(activity);
        AsyncHttpRequest.sendPost(activity, URL, Map.of("age", "30"), handler, false);
        AppSupport.idleUntil("the answer", () -> answer[0] != null);
        assertEquals("[{\"age\":\"30\"}]", ClinicServer.legacyReceived().toString());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        LoadingDialog.close();
    }

    /** 只有移动数据时不算 Wi-Fi；Wi-Fi 连上了才算 */
    @Test
    public void wifiIsWifiOnly() {
        ConnectivityManager network = activity.getSystemService(ConnectivityManager.class);
        // This assertion pins the starting state: Robolectric's default active network is mobile,
        // which must not count as Wi-Fi.
        assertEquals(ConnectivityManager.TYPE_MOBILE, network.getActiveNetworkInfo().getType());
        assertFalse(HttpCommonUtil.isWifiEnabled(activity));
        // Replaces the active network with a connected Wi-Fi entry, which should flip the result
        // to true.
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(HttpCommonUtil.isWifiEnabled(activity));
    }

    /** 5.1 的纯 Wi-Fi 平板没有移动网络：不崩，答没有 */
    @Test
    public void noMobileNetworkBefore23() {
        // A null mobile entry models a device with no cellular network.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        int sdk = Build.VERSION.SDK_INT;
        // Forcing SDK_INT to 22 runs the code path for levels below 23. The finally block restores
        // the real value even if the assertion fails, so later tests are not affected.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
        try {
            assertFalse(HttpCommonUtil.isNetworkAvailable(activity));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
