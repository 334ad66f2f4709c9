/*
 * Non-cancelable dialog that downloads one URL into the app cache and shows percent progress.
 * onCreate sizes it to 80% of the screen width, binds the bar, the text and the cancel button,
 * then calls download. download builds a DownloadThread whose callbacks update the progress views.
 * On success or failure the callbacks dismiss the dialog and pass the file path or an error
 * message to the caller's listener. The cancel button instead stops the request, dismisses the
 * dialog and calls listener.dismiss.
 */
package cn.lorvebex.tinnitussoundtherapy.activity.popup;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.lorvebex.dfusionlibrary.http.HttpCommonUtil;
import cn.lorvebex.dfusionlibrary.tool.ScreenTool;
import cn.lorvebex.tinnitussoundtherapy.R;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.MySSLSocketFactory;
import com.loopj.android.http.RequestHandle;

import cz.msebera.android.httpclient.Header;

import java.io.File;

/**
 * <p>
 * Description: 下载弹框
 * <p>
 */
public class DownloadPopup extends Dialog implements View.OnClickListener {

    private final String url;
    private final OnDownloadManagerListener listener;
    private DownloadThread thread;
    private ProgressBar progressBar;
    private TextView progressText;

    public static void show(Context context, String url, OnDownloadManagerListener listener) {
        new DownloadPopup(context, url, listener).show();
    }

    private DownloadPopup(Context context, String url, OnDownloadManagerListener listener) {
        super(context);
        // 只能用取消按钮关闭
        setCancelable(false);
        this.url = url;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.popup_download, null);
        // A 1080 px wide screen gives an 864 px dialog.
        int width = (int) (ScreenTool.getScreenWidth(getContext()) * 0.8);
        setContentView(view, new LinearLayout.LayoutParams(
                width, LinearLayout.LayoutParams.WRAP_CONTENT));

        progressBar = findViewById(R.id.popup_download_progress);
        progressText = findViewById(R.id.popup_download_value);
        findViewById(R.id.popup_download_cancel).setOnClickListener(this);

        download();
    }

    /**
     * 文件存在应用的缓存目录，文件名取自地址
     */
    private void download() {
        File dir = getContext().getCacheDir();
        // The name is the text after the last slash, so ".../audio/a.mp3" becomes "a.mp3". A URL
        // with no slash keeps its whole text, because lastIndexOf gives -1 and the substring
        // starts at 0.
        final String path = new File(dir, url.substring(url.lastIndexOf("/") + 1)).getPath();
        thread = new DownloadThread(getContext(), url, path, new DownloadThread.OnDownloadThreadListener() {
            @Override
            public void connectionSuccess() {}

            @Override
            public void progress(double percent) {
                // percent arrives already scaled to 0–100, and the cast drops any fraction.
                progressBar.setProgress((int) percent);
                progressText.setText(String.format("%d%%", (int) percent));
            }

            @Override
            public void success() {
                dismiss();
                listener.success(path);
            }

            @Override
            public void fail(String message) {
                dismiss();
                listener.fail(message);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // 患者取消下载
        thread.cancel();
        dismiss();
        listener.dismiss();
    }

    public interface OnDownloadManagerListener {
        void success(String path);

        void fail(String message);

        void dismiss();
    }

    /**
     * 下载文件到 path, 创建后自动开始, 回调都在主线程
     */
    public static class DownloadThread {

        /**
         * One static client is shared by every DownloadThread, so the SSL factory set in start
         * applies to all of them.
         */
        private static final AsyncHttpClient client = new AsyncHttpClient();
        private RequestHandle handle;
        /**
         * The posted start and every callback check this flag, so after cancel no listener method
         * runs.
         */
        private boolean canceled = false;

        public DownloadThread(String url, String path, OnDownloadThreadListener listener) {
            this(null, url, path, listener);
        }

        DownloadThread(final Context context, final String url, final String path, final OnDownloadThreadListener listener) {
            // 在主线程发起请求, 回调随之回到主线程
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // If cancel ran before this posted task, no request is made and handle stays
                    // null.
                    if (!canceled) start(context, url, path, listener);
                }
            });
        }

        private void start(Context context, String url, final String path, final OnDownloadThreadListener listener) {
            // 与其它请求相同的证书设置; 没有 context 时用 loopj 的同类 SSLSocketFactory
            if (url.startsWith("https://")) {
                client.setSSLSocketFactory(context != null ? HttpCommonUtil.getSSL(context) : MySSLSocketFactory.getFixedSocketFactory());
            }
            handle = client.get(url, new FileAsyncHttpResponseHandler(new File(path)) {
                @Override
                public void onStart() {
                    if (!canceled) listener.connectionSuccess();
                }

                @Override
                public void onProgress(long bytesWritten, long totalSize) {
                    // Integer division gives a whole percent: 512 of 2048 bytes gives 25. A
                    // totalSize of zero or less skips the update, so there is no division by zero.
                    if (!canceled && totalSize > 0) listener.progress(bytesWritten * 100 / totalSize);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, File file) {
                    if (!canceled) listener.success();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                    // 失败时不留下不完整的文件
                    new File(path).delete();
                    if (!canceled) listener.fail("下载失败！\n错误代码：" + statusCode);
                }
            });
        }

        public void cancel() {
            canceled = true;
            // When handle is still null the request has not started, and the flag alone stops it.
            if (handle != null) handle.cancel(true);
        }

        public interface OnDownloadThreadListener {
            void connectionSuccess();

            void progress(double percent);

            void success();

            void fail(String message);
        }
    }
}
