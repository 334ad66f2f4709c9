/*
 * Binds a grid of picture items, each with two text lines, a RadioGroupView, an image and an
 * optional right button, plus an optional final add cell that shows a plus icon. Style values and
 * item size are stored by setters and applied to each holder at create or bind time, so they
 * affect only views created or bound afterwards. Images load either over HTTP with AsyncHttpClient
 * or from a local path on a new thread whose result returns through the Handler. An Object token
 * in the image view's tag lets each holder drop results for requests it no longer shows. Item
 * clicks and radio changes go to the layout listener with the holder's current adapter position,
 * while the add cell goes to the camera listener.
 */
package cn.lorvebex.dfusionlibrary.widget.dragRecycler;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.lorvebex.dfusionlibrary.R;
import cn.lorvebex.dfusionlibrary.http.HttpCommonUtil;
import cn.lorvebex.dfusionlibrary.util.DensityTool;
import cn.lorvebex.dfusionlibrary.util.ImageTool;
import cn.lorvebex.dfusionlibrary.widget.choice.RadioGroupView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DragPictureViewAdapter extends RecyclerView.Adapter<DragPictureViewAdapter.ViewHolder> {
    private final Context mContext;
    private final LayoutInflater mLayoutInflater;
    /**
     * Read by getItemCount and by the binding code; with showAddView, index mDatas.size() is the
     * add cell.
     */
    private List<Model> mDatas;
    private boolean showAddView;

    //控件属性
    private float attrSize;
    private float attrLoadingSize;
    private int attrColor;
    private boolean iconRightShow;
    private float iconRightSize;
    private int height;
    private int width;

    //相关事件监听
    private OnOpenCameraClickListener openCameraClickListener;
    private DragRecyclerPictureLayout.OnDragRecyclerPictureLayoutListener dragRecyclerPictureLayoutListener;

    /**
     * Created with the no-argument constructor, this Handler runs on the thread that built the
     * adapter, so the local-file thread posts its bitmap here before any view is touched.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                Map<String, Object> source = (Map<String, Object>) msg.obj;
                // The tag holds the holder's current request token; a mismatch means the holder
                // was rebound or asked for another image after the thread started.
                if (((ViewHolder) source.get("holder")).mImageView.getTag() != source.get("request")) {
                    return;
                }
                setImage((Bitmap) source.get("bitmap"), (ViewHolder) source.get("holder"), (int) source.get("degree"));
            }
        }
    };

    DragPictureViewAdapter(Context context) {
        this.mContext = context;
        this.mLayoutInflater = LayoutInflater.from(context);
    }

    void setDragRecyclerPictureLayoutListener(DragRecyclerPictureLayout.OnDragRecyclerPictureLayoutListener dragRecyclerPictureLayoutListener) {
        this.dragRecyclerPictureLayoutListener = dragRecyclerPictureLayoutListener;
    }

    void setOpenCameraClickListener(OnOpenCameraClickListener openCameraClickListener) {
        this.openCameraClickListener = openCameraClickListener;
    }

    /**
     * Keeps the caller's list reference, then rebinds every item.
     */
    void setDatas(List<Model> datas, boolean showAddView) {
        this.mDatas = datas;
        this.showAddView = showAddView;
        notifyDataSetChanged();
    }

    /**
     * Only the view is rotated and Model.degree is not changed, so an image loaded again on a
     * later bind uses the model's value.
     */
    void setRotation(RecyclerView.ViewHolder holder, int degree) {
        ((ViewHolder) holder).mImageView.setRotation(degree);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.item_drag_picture_grid, parent, false);
        // Every cell gets the size set by setHeight and setWidth; holders created before those
        // calls keep the old size.
        view.getLayoutParams().height = this.height;
        view.getLayoutParams().width = this.width;

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        //设置控件属性
        setAttrForTextSize(this.attrSize, holder);
        setAttrForLoadingStateTextSize(this.attrLoadingSize, holder);
        holder.mLoadingStateView.setTextColor(Color.parseColor("#999999"));
        // A value of 0 leaves the item's text colors as they are; opaque colors are negative ints.
        if (this.attrColor != 0) {
            setAttrForTexColor(this.attrColor, holder);
        }
        holder.mLoadingStateView.setVisibility(View.GONE);
        // An image still loading for the holder's previous item is dropped when it arrives.
        holder.mImageView.setTag(null);

        //数据操作
        if (this.showAddView && position == this.mDatas.size()) {
            holder.mTextView1.setVisibility(View.GONE);
            holder.mTextView2.setVisibility(View.GONE);
            holder.mRadioGroup.setVisibility(View.GONE);
            holder.mImageView.setVisibility(View.VISIBLE);
            holder.mImageView.setImageResource(R.drawable.icon_plus);
            holder.mButton.setVisibility(View.GONE);
        } else {
            Model model = this.mDatas.get(position);
            holder.mTextView1.setVisibility(View.VISIBLE);
            holder.mTextView2.setVisibility(View.VISIBLE);
            holder.mRadioGroup.setVisibility(View.VISIBLE);
            // The image stays hidden until a bitmap arrives in setImage(Bitmap); an item with no
            // resource shows no image.
            holder.mImageView.setVisibility(View.GONE);
            holder.mTextView1.setText(model.text1);
            holder.mTextView2.setText(model.text2);
            holder.mRadioGroup.setDataChecked(model.radioChecked);

            setImage(model.resource, holder, model.degree);

            if (this.iconRightShow) {
                holder.mButton.setVisibility(View.VISIBLE);
                // The height is iconRightSize in pixels, and the width is 20 pixels more.
                holder.mButton.getLayoutParams().height = (int) this.iconRightSize;
                holder.mButton.getLayoutParams().width = (int) (this.iconRightSize + 20);
            } else {
                holder.mButton.setVisibility(View.GONE);
            }

            // A null drawable leaves the button with the drawable it already had.
            if(model.imageResource != null) {
                holder.mButton.setImageDrawable(model.imageResource);
            }
        }

        //事件绑定
        holder.mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, since drags and deletes move holders without
                // binding them again. mDatas.size() identifies the add cell, and any other index
                // reports an item click.
                if (holder.getAdapterPosition() == mDatas.size()) {
                    openCameraClickListener.onOpenCameraClick();
                } else {
                    if (null != dragRecyclerPictureLayoutListener) {
                        dragRecyclerPictureLayoutListener.onDragRecyclerPictureLayoutItemClick(holder.getAdapterPosition());
                    }
                }
            }
        });

        holder.mRadioGroup.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (null != dragRecyclerPictureLayoutListener) {
                    // Reports the checked value as read from the RadioGroupView at the moment of
                    // the change.
                    dragRecyclerPictureLayoutListener.onDragRecyclerPictureLayoutItemRadioChange(holder.getAdapterPosition(), holder.mRadioGroup.getDataChecked());
                }
            }
        });

        holder.mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != dragRecyclerPictureLayoutListener) {
                    dragRecyclerPictureLayoutListener.onDragRecyclerPictureLayoutItemButtonClick(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        int count = 0;
        // Null data gives 0 even when showAddView is set; otherwise the add view adds one cell, so
        // 3 items give 4.
        if (this.mDatas != null) {
            count = this.showAddView ? this.mDatas.size() + 1 : this.mDatas.size();
        }
        return count;
    }

    /**
     * 设置属性
     */
    public void setTextSize(float textSize) {
        // Pixels, converted with px2sp at each bind; this and the setters below affect only items
        // bound afterwards.
        this.attrSize = textSize;
    }

    void setLoadingStateTextSize(float textSize) {
        this.attrLoadingSize = textSize;
    }

    /**
     * 0 leaves the layout's text colors unchanged, as checked in onBindViewHolder.
     */
    void setTexColor(int textColor) {
        this.attrColor = textColor;
    }

    void setIconRightShow(boolean iconRightShow) {
        this.iconRightShow = iconRightShow;
    }

    void setIconRightSize(float iconRightSize) {
        this.iconRightSize = iconRightSize;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * LoadingState样式设置
     */
    private void setAttrForLoadingStateTextSize(float textSize, ViewHolder holder) {
        holder.mLoadingStateView.setTextSize(TypedValue.COMPLEX_UNIT_SP, DensityTool.px2sp(this.mContext, textSize));
    }

    /**
     * TextSize样式设置
     */
    private void setAttrForTextSize(float textSize, ViewHolder holder) {
        holder.mTextView1.setTextSize(TypedValue.COMPLEX_UNIT_SP, DensityTool.px2sp(this.mContext, textSize));
        holder.mTextView2.setTextSize(TypedValue.COMPLEX_UNIT_SP, DensityTool.px2sp(this.mContext, textSize));
        // The RadioGroupView receives the pixel value without conversion.
        holder.mRadioGroup.setTextSize(textSize);
    }

    /**
     * TextColor样式设置
     */
    private void setAttrForTexColor(int textColor, ViewHolder holder) {
        holder.mTextView1.setTextColor(textColor);
        holder.mTextView2.setTextColor(textColor);
        holder.mRadioGroup.setTextColor(textColor);
    }

    /**
     * 设置图片
     */
    private void setImage(final String urlStr, final ViewHolder holder, final int degree) {
        // A null or empty resource starts no load and leaves the loading text hidden.
        if (urlStr != null && urlStr.length() > 0) {
            // The holder keeps its latest request; a result for an older one is dropped.
            final Object request = new Object();
            holder.mImageView.setTag(request);
            if (urlStr.startsWith("http://") || urlStr.startsWith("https://")) {
                // The loading text stays visible until success hides it; failure or a missing
                // network leaves a message in its place.
                holder.mLoadingStateView.setVisibility(View.VISIBLE);
                if (HttpCommonUtil.isWifiEnabled(this.mContext) || HttpCommonUtil.isNetworkAvailable(this.mContext)) {
                    holder.mLoadingStateView.setText(this.mContext.getResources().getString(R.string.common_text_loading));
                    // getClient builds a new client for each request.
                    getClient().get(urlStr, new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            if (holder.mImageView.getTag() != request) {
                                return;
                            }
                            // decodeByteArray returns null for data it cannot decode, and setImage
                            // then shows an empty image view.
                            Bitmap bitmap = BitmapFactory.decodeByteArray(responseBody, 0, responseBody.length);
                            setImage(bitmap, holder, degree);
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            if (holder.mImageView.getTag() != request) {
                                return;
                            }
                            holder.mLoadingStateView.setText(DragPictureViewAdapter.this.mContext.getResources().getString(R.string.common_text_loading_fail));
                        }
                    });
                } else {
                    // No request is made and none is retried later; only the message is shown.
                    holder.mLoadingStateView.setText(this.mContext.getResources().getString(R.string.common_text_loading_wifi_umenabled));
                }
            } else {
                // Resizing runs off the calling thread. The map carries the holder, bitmap, degree
                // and token to the Handler, which compares the token again before touching any
                // view.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap bitmap = ImageTool.resizeImage(urlStr);
                        Map<String, Object> source = new HashMap<String, Object>();
                        source.put("holder", holder);
                        source.put("bitmap", bitmap);
                        source.put("degree", degree);
                        source.put("request", request);

                        Message message = new Message();
                        // 1 is the only what value the Handler acts on.
                        message.what = 1;
                        message.obj = source;
                        handler.sendMessage(message);
                    }
                }).start();
            }
        }
    }

    private void setImage(Bitmap bitmap, ViewHolder holder, int degree) {
        // Hides the loading text, shows the image and applies the rotation in degrees; reached
        // from the Handler or from the HTTP success callback.
        holder.mLoadingStateView.setVisibility(View.GONE);
        holder.mImageView.setVisibility(View.VISIBLE);
        holder.mImageView.setImageBitmap(bitmap);
        holder.mImageView.setRotation(degree);
    }

    /**
     * 创建HTTP客户端
     */
    private AsyncHttpClient getClient() {
        AsyncHttpClient client = new AsyncHttpClient();
        // Both the connect and response timeouts are 20000 ms, that is 20 seconds.
        client.setConnectTimeout(20000);
        client.setResponseTimeout(20000);
        client.setLoggingLevel(Log.DEBUG);

        return client;
    }

    /**
     * 内置ViewHolder
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView mImageView;
        private TextView mTextView1;
        private TextView mTextView2;
        private ImageButton mButton;
        private RadioGroupView mRadioGroup;
        private TextView mLoadingStateView;

        /**
         * Views are looked up once per holder, so binding does not repeat the findViewById calls.
         */
        ViewHolder(View itemView) {
            super(itemView);

            mImageView = (ImageView) itemView.findViewById(R.id.item_drag_picture_grid_imageView_image);
            mTextView1 = (TextView) itemView.findViewById(R.id.item_drag_picture_grid_textView1);
            mTextView2 = (TextView) itemView.findViewById(R.id.item_drag_picture_grid_textView2);
            mButton = (ImageButton) itemView.findViewById(R.id.item_drag_picture_grid_button);
            mRadioGroup = (RadioGroupView) itemView.findViewById(R.id.item_drag_picture_grid_quality);
            mLoadingStateView = (TextView) itemView.findViewById(R.id.item_drag_picture_grid_textView_state);
        }
    }

    /**
     * 内置DataBean
     */
    public static class Model {
        private String text1;       //第一行显示文字
        private String text2;       //第二行显示文字
        /**
         * Passed to RadioGroupView.setDataChecked on each bind.
         */
        private String radioChecked;    //标签选中数据
        /**
         * An http or https URL is downloaded; any other non-empty value is read as a local path.
         */
        public String resource;     //图片地址
        /**
         * Applied with setRotation, in degrees, after the image has loaded.
         */
        public int degree;          //旋转角度
        public Drawable imageResource;  //图标资源

        public Model(String text1, String text2, String radioChecked, String resource, int degree, Drawable imageResource) {
            this.text1 = text1;
            this.text2 = text2;
            this.radioChecked = radioChecked;
            this.resource = resource;
            this.degree = degree;
            this.imageResource = imageResource;
        }
    }

    /**
     * OnOpenCameraClickListener
     */
    abstract static class OnOpenCameraClickListener {
        /**
         * Called when the image view of the add cell is clicked.
         */
        abstract void onOpenCameraClick();
    }
}
