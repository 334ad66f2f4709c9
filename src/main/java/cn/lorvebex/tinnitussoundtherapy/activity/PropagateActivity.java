/*
 * Shows one HTML page in a WebView under a title taken from the intent. It loads the URL extra or,
 * without it, a bundled science page. A progress bar follows the load through the chrome and view
 * clients and hides at 100 or on error. Navigation inside the WebView is blocked; pages open links
 * in the system instead through the domain JavaScript bridge.
 */
package cn.lorvebex.tinnitussoundtherapy.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import cn.lorvebex.tinnitussoundtherapy.R;
import cn.lorvebex.tinnitussoundtherapy.util.ToastUtil;

public class PropagateActivity extends BaseActivity {
    /**
     * Extra keys; MainActivity passes bundled asset URLs under INTENT_VALUE_HTTP.
     */
    public static String INTENT_VALUE_TITLE = "intent_value_title", INTENT_VALUE_HTTP = "intent_value_http";

    private ProgressBar progressBar;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStatusBarTranslucent(false);
        setContentView(R.layout.activity_propagate);
        setTitle(getIntent().getStringExtra(INTENT_VALUE_TITLE));
        initBack();

        progressBar = findViewById(R.id.propagate_progress);
        webView = findViewById(R.id.propagate_web);

        // Shows a small bar before the first load callback; progressBar must be bound first.
        updateProgress(5);

        initWebView();
    }

    private void initWebView() {
        initWebView(webView);

        // 供页面调用，用系统打开链接
        webView.addJavascriptInterface(
                new Object() {
                    @JavascriptInterface
                    public void gogo(String action, String value) {
                        try {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            Uri mUri = Uri.parse(action);
                            intent.setData(mUri);
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                "domain"
        );

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                updateProgress(newProgress);

                super.onProgressChanged(view, newProgress);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                updateProgress(100);

                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                updateProgress(0);

                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                updateProgress(100);

                ToastUtil.commonLoadedError(PropagateActivity.this);

                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading any navigated URL, so the page
                // stays put and links must go through gogo.
                return true;
            }
        });

        if (getIntent().hasExtra(INTENT_VALUE_HTTP)) {
            webView.loadUrl(getIntent().getStringExtra(INTENT_VALUE_HTTP));
        } else {
            webView.loadUrl("file:///android_asset/science_popularization.html");
        }
    }

    /**
     * 初始化WEB WebView
     *
     * @param webView webView对象
     */
    private void initWebView(WebView webView) {
        WebSettings settings = webView.getSettings();

        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        // 是否允许执行js，默认为false。设置true时，会提醒可能造成XSS漏洞
        settings.setJavaScriptEnabled(true);

        settings.setAllowFileAccess(true);// 设置允许访问文件数据

        // Scripts in file pages may not read other file URLs or other origins.
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setSupportMultipleWindows(true);

        settings.setDomStorageEnabled(true);// 打开本地缓存提供JS调用
    }

    /**
     * 更新进度
     */
    private void updateProgress(int process) {
        // Any value below 100 shows and animates the bar; 100, sent on finish, on error or at full
        // chrome progress, hides it.
        if (process < 100) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(process, true);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }
}
