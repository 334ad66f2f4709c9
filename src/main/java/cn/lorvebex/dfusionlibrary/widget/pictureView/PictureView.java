/*
 * A compound view shows an image between two text lines, plus a status text while a remote image
 * loads. The constructor reads styled attributes into fields, and onFinishInflate looks up the
 * child views and applies those fields, so every setter needs onFinishInflate to have run first.
 * setImage(String) fetches http/https addresses with an AsyncHttpClient, and decodes any other
 * string on a background thread that posts the bitmap back through handler. Every non-empty call
 * increments imageRequest, and results belonging to an older number are dropped.
 */
package cn.lorvebex.dfusionlibrary.widget.pictureView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lorvebex.dfusionlibrary.R;
import cn.lorvebex.dfusionlibrary.http.HttpCommonUtil;
import cn.lorvebex.dfusionlibrary.util.DensityTool;
import cn.lorvebex.dfusionlibrary.util.ImageTool;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

public class PictureView extends LinearLayout {

    /**
     * 显示图表
     */
    private TouchImageView mImageView;

    /**
     * 显示文字1 在图表上方
     */
    private TextView mTextView1;

    /**
     * 显示文字2 在图表下方
     */
    private TextView mTextView2;

    /**
     * 显示外链提示文字
     */
    private TextView mLoadingStateView;

    /**
     * 文字大小
     */
    private float textSize;

    /**
     * 加载提示文字大小
     */
    private float loadingTextSize;

    /**
     * 字体颜色
     */
    private int textColor;

    /**
     * 图表上方文字
     */
    private String textOne;

    /**
     * 图表下方文字
     */
    private String textTwo;

    /**
     * 图片
     */
	private Drawable image;

    /**
     * 最近一次图片请求的序号，较早请求的结果不再显示
     */
    private int imageRequest;

    public PictureView(Context context) {
        this(context, null);
        // Built in code, this view is not inflated from XML, so the framework never calls
        // onFinishInflate; calling it here binds the child views and applies the default
        // attributes.
        onFinishInflate();
    }

    public PictureView(Context context, AttributeSet attrs){
        super(context, attrs);

        LayoutInflater inflate = LayoutInflater.from(context);
        inflate.inflate(R.layout.widget_picture_view, this, true);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.PictureView);
        // textSize and loadingTextSize hold pixel values, with defaults of 14 and 36 run through
        // DensityTool.sp2px; the setters convert them back with DensityTool.px2sp before applying
        // them in sp units.
        textSize = ta.getDimension(R.styleable.PictureView_pv_text_size, DensityTool.sp2px(context, 14));
        loadingTextSize = ta.getDimensionPixelSize(R.styleable.PictureView_pv_loading_text_size, DensityTool.sp2px(context, 36));
        textColor = ta.getColor(R.styleable.PictureView_pv_text_color, Color.RED);

        textOne = ta.getString(R.styleable.PictureView_pv_text_one);
        textTwo = ta.getString(R.styleable.PictureView_pv_text_two);

        image = ta.getDrawable(R.styleable.PictureView_pv_src);

        ta.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mImageView = (TouchImageView) findViewById(R.id.widget_picture_view_imageView_image);
        mTextView1 = (TextView) findViewById(R.id.widget_picture_view_textView1);
        mTextView2 = (TextView) findViewById(R.id.widget_picture_view_textView2);
        mLoadingStateView = (TextView) findViewById(R.id.widget_picture_view_textView_state);

        mLoadingStateView.setVisibility(View.GONE);

        setTextSize(textSize);
        setTexColor(textColor);
        setTextOne(textOne);
        setTextTwo(textTwo);
        setLoadingTextSize(loadingTextSize);
        // image is typed Drawable, so this resolves to the private Drawable overload, which also
        // hides the status text; without pv_src it is null and no image is shown.
        setImage(image);

        setFocusable(true);
    }

    /**
     * Click, long-click and id are forwarded to the image view rather than kept on this layout, so
     * they rely on mImageView already being bound.
     */
    @Override
    public void setOnLongClickListener(OnLongClickListener l) {
        mImageView.setOnLongClickListener(l);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        mImageView.setOnClickListener(l);
    }

    @Override
    public void setId(int id) {
        mImageView.setId(id);
    }

	/**
	 * 设置url 自动评估图表是否加载
	 *
	 * @param urlStr value can be a local image or url
	 */
	public void setImage(String urlStr){
		// A null or empty string returns before the counter moves, so a load already in flight can
		// still deliver its result.
		if (urlStr == null || urlStr.length() <= 0)
			return;
		// Example: call A gets 1 and call B gets 2; when A's response arrives, 1 != 2 and it is
		// ignored.
		final int request = ++imageRequest;

		if (urlStr.startsWith("http://") || urlStr.startsWith("https://")) {
			// The previous image is cleared so it does not stay on screen behind the loading text.
			mImageView.setImageBitmap(null);

			mLoadingStateView.setVisibility(View.VISIBLE);

            // When either HttpCommonUtil check fails, no request is sent and the status view keeps
            // showing a different message.
            if (HttpCommonUtil.isWifiEnabled(getContext()) && HttpCommonUtil.isNetworkAvailable(getContext())) {
				mLoadingStateView.setText(getResources().getString(R.string.common_text_loading));

				getClient().get(urlStr, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						if (request != imageRequest)
							return;
						// decodeByteArray returns null for bytes it cannot decode, in which case
						// the image is cleared and the status text hidden.
						Bitmap bmp = BitmapFactory.decodeByteArray(responseBody, 0, responseBody.length);

						setImage(bmp);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						if (request != imageRequest)
							return;
						// On failure the status view stays visible and only its text changes.
						mLoadingStateView.setText(getResources().getString(R.string.common_text_loading_fail));
					}
				});
			} else {
				mLoadingStateView.setText(getResources().getString(R.string.common_text_loading_wifi_umenabled));
			}
		} else {
			// The local image is decoded off the main thread and passed back through the handler
			// with what = 1 and the request's number in arg1.
			new Thread(new Runnable() {
				@Override
				public void run() {
					Bitmap bmp = ImageTool.resizeImage(urlStr);

					Message msg = new Message();
					msg.what = 1;
					msg.arg1 = request;
					msg.obj = bmp;

					// handler is bound to the looper of the thread that constructed this view, so
					// the bitmap is applied on that thread.
					handler.sendMessage(msg);
				}
			}).start();
		}
	}

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Both the message type and the request number must match; a path decoded for an
            // earlier call is discarded.
            if (msg.what == 1 && msg.arg1 == imageRequest) {
                setImage((Bitmap) msg.obj);
            }
        }
    };

    private void setImage(Bitmap bitmap) {
        mLoadingStateView.setVisibility(View.GONE);
        mImageView.setImageBitmap(bitmap);
    }

    public void setTextSize(float textSize){
        this.textSize = textSize;
        // The stored pixel size is converted to sp because setTextSize is called with
        // COMPLEX_UNIT_SP.
        mTextView1.setTextSize(TypedValue.COMPLEX_UNIT_SP, DensityTool.px2sp(getContext(), this.textSize));
        mTextView2.setTextSize(TypedValue.COMPLEX_UNIT_SP, DensityTool.px2sp(getContext(), this.textSize));
    }

    public void setTexColor(int textColor){
        this.textColor = textColor;
        mTextView1.setTextColor(this.textColor);
        mTextView2.setTextColor(this.textColor);
    }

    public void setTextOne(String textOne){
        mTextView1.setText(textOne);
    }

    public void setTextTwo(String textTwo){
        mTextView2.setText(textTwo);
    }

    public void setLoadingTextSize(float loadingTextSize) {
        this.loadingTextSize = loadingTextSize;
        mLoadingStateView.setTextSize(TypedValue.COMPLEX_UNIT_SP, DensityTool.px2sp(getContext(), this.loadingTextSize));
    }

    private void setImage(Drawable drawable) {
        mLoadingStateView.setVisibility(View.GONE);
        mImageView.setImageDrawable(drawable);
    }

    /**
     * A new client is built for each request, with 20000 ms connect and response timeouts.
     */
    private AsyncHttpClient getClient() {
        AsyncHttpClient client = new AsyncHttpClient();

        client.setConnectTimeout(20000);
        client.setResponseTimeout(20000);
        client.setLoggingLevel(Log.DEBUG);

        return client;
    }

}
