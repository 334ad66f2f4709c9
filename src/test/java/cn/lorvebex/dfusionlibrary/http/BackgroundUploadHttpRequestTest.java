/*
 * Tests the library's older picture upload and data submission, which answer on the calling
 * thread, so each assertion comes right after the call with no waiting. postFiles is checked to
 * send each picture as its own request, in order, carrying its name, the uuid and its checkDate,
 * and to report once at the end. An error status must reach onFailure with its code. postData must
 * send a map as JSON to the registered address.
 */
package cn.lorvebex.dfusionlibrary.http;

import android.app.Activity;
import android.content.Context;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.lorvebex.tinnitussoundtherapy.AppSupport;
import standin.ClinicServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** 库里旧的图片上传和数据提交（同步，在调用的线程里回答） */
@RunWith(RobolectricTestRunner.class)
public class BackgroundUploadHttpRequestTest {

    private Activity activity;
    /**
     * Holds the latest response from the handler. Because the calls are synchronous, it is already
     * set when they return.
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
        // The second address is the upload target. The failure test re-registers with a different
        // one.
        HttpRegister.register("https://api.service.example/v1/legacy", "https://api.service.example/v1/legacy/upload");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** 两张图一张张 base64 上传，都传完才报成功 */
    @Test
    public void postFiles() throws Exception {
        // A fresh temporary folder gives the files known names, and the request bodies are checked
        // for those names.
        File dir = Files.createTempDirectory("photos").toFile();
        File a = new File(dir, "a.jpg"), b = new File(dir, "b.png");
        // The contents just need to be readable. The assertions look only at names and fields, not
        // at the encoded data.
        Files.write(a.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        Files.write(b.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        // List.of gives an immutable list, so a mutable ArrayList copy is what gets passed.
        BackgroundUploadHttpRequest.postFiles(activity, new java.util.ArrayList<>(List.of(
                new BackgroundUploadHttpRequest.UploadPictureModel("2024-02-10", a.getPath()),
                new BackgroundUploadHttpRequest.UploadPictureModel("2024-02-11", b.getPath()))), "U1", handler);
        // Only the last picture's response remains, so a name from the second file shows that both
        // uploads ran before success was reported.
        assertTrue(answer[0], answer[0].contains("b.png"));   // 最后一张的回答
        List<String> received = ClinicServer.legacyReceived();
        assertEquals(2, received.size());
        // The first request carries the file name with a leading slash, the uuid U1 and that
        // picture's own checkDate, in this key order.
        assertTrue(received.get(0), received.get(0).contains("\"names\":\"/a.jpg\",\"uuid\":\"U1\",\"checkDate\":\"2024-02-10\""));
        assertTrue(received.get(1), received.get(1).contains("\"names\":\"/b.png\""));
    }

    /** 服务端以错误状态回答（JSON 内容）时，调用方的 onFailure 收到状态码 */
    @Test
    public void postFilesReportsAnErrorStatus() throws Exception {
        // Points uploads at an address the server answers with an error status. The test expects
        // 404.
        HttpRegister.register("https://api.service.example/v1/legacy", "https://api.service.example/v1/legacy/none");
        File a = File.createTempFile("photo", ".jpg");
        // Stays 0 if onFailure is never called, which would fail the assertion below.
        int[] status = {0};
        BackgroundUploadHttpRequest.postFiles(activity, new java.util.ArrayList<>(List.of(
                new BackgroundUploadHttpRequest.UploadPictureModel("2024-02-10", a.getPath()))), "U1", new HttpRequestHandler() {
            @Override
            public void onFailure(Context context, int statusCode, Throwable throwable) {
                status[0] = statusCode;
            }
        });
        assertEquals(404, status[0]);
    }

    /** 数据以 JSON 提交到注册的地址 */
    @Test
    public void postData() {
        // postData takes no address and goes to the base address registered in setUp.
        BackgroundUploadHttpRequest.postData(activity, Map.of("state", "1"), handler);
        // The server's reply is checked for "result" set to "ok".
        assertTrue(answer[0], answer[0].contains("\"result\":\"ok\""));
        assertEquals("[{\"state\":\"1\"}]", ClinicServer.legacyReceived().toString());
    }
}
