/*
 * Builds a grid of picture cells that can be reordered by long-press drag and deleted by dropping
 * a cell on a bar. The constructor reads styled attributes into fields, and onFinishInflate finds
 * the RecyclerView and the hidden delete bar. init then creates the adapter, DragItemTouchHelper
 * and ItemTouchHelper, sizes square cells from the screen width, and wires the camera, gallery,
 * drag and delete callbacks. The datas list is shared state: setDatas hands it to the adapter and
 * the drag helper, and the delete callback removes from it. The adapter and drag helper exist only
 * after init, so setDatas and setDragRecyclerPictureLayoutListener must be called after it.
 */
package cn.lorvebex.dfusionlibrary.widget.dragRecycler;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import cn.lorvebex.dfusionlibrary.R;
import cn.lorvebex.dfusionlibrary.ui.window.dialog.AlertDialog;
import cn.lorvebex.dfusionlibrary.util.CameralPhotoTool;
import cn.lorvebex.dfusionlibrary.util.DensityTool;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片拖动创建
 */
public class DragRecyclerPictureLayout extends LinearLayout {
    private RecyclerView mRecyclerView;
    private TextView mDeleteView;
    private float textSize;
    private int textColor;
    private float stateTextSize;
    private int columnNumber;
    private boolean iconRightShow;
    private float iconRightSize;
    private DragPictureViewAdapter adapter;
    private DragItemTouchHelper dragItemHelper;
    private ItemTouchHelper itemTouchHelper;
    /**
     * Current picture list, never null once setDatas has run because a null argument becomes an
     * empty list. A long press compares positions against its size to tell the add cell from a
     * picture.
     */
    private List<DragPictureViewAdapter.Model> datas;
    /**
     * Path returned by CameralPhotoTool.openCamera on the latest open-camera callback from the
     * adapter; it stays null until that callback has fired.
     */
    private String takePhotoPath;
    private OnDragRecyclerPictureLayoutListener dragRecyclerPictureLayoutListener;
    /**
     * True only when init received a requestCamera other than -1; it is passed to the adapter's
     * setDatas together with the list.
     */
    private boolean showAddView;

    /**
     * A view built in code goes through no XML inflation, so onFinishInflate is called by hand to
     * look up the child views that the two-argument constructor has already inflated.
     */
    public DragRecyclerPictureLayout(Context context) {
        this(context, null);
        onFinishInflate();
    }

    public DragRecyclerPictureLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attaching to this layout makes the RecyclerView and the delete bar its children, which
        // lets onFinishInflate find them by id.
        LayoutInflater.from(context).inflate(R.layout.widget_drag_recycler_picture_layout, this, true);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DragRecyclerPictureLayout);
        // Defaults when an attribute is absent: 14sp text, red text color, 36sp loading text, 2
        // columns, right icon hidden and 30dp icon size. All dimensions are stored as pixels.
        textSize = typedArray.getDimension(R.styleable.DragRecyclerPictureLayout_dp_text_size, DensityTool.sp2px(context, 14));
        textColor = typedArray.getColor(R.styleable.DragRecyclerPictureLayout_dp_text_color, Color.RED);
        stateTextSize = typedArray.getDimension(R.styleable.DragRecyclerPictureLayout_dp_loading_text_size, DensityTool.sp2px(context, 36));
        columnNumber = typedArray.getInteger(R.styleable.DragRecyclerPictureLayout_dp_column_number, 2);
        iconRightShow = typedArray.getBoolean(R.styleable.DragRecyclerPictureLayout_dp_icon_right_show, false);
        iconRightSize = typedArray.getDimension(R.styleable.DragRecyclerPictureLayout_dp_icon_right_size, DensityTool.dip2px(context, 30));
        typedArray.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mRecyclerView = findViewById(R.id.widget_drag_recycler_picture_recycler);
        mDeleteView = findViewById(R.id.widget_drag_recycler_picture_delete);
        // The delete bar stays hidden until a drag starts.
        mDeleteView.setVisibility(GONE);
        // These setters only store values into fields; nothing reaches the adapter until init
        // copies the fields into it.
        setTextSize(textSize);
        setLoadingTextSize(stateTextSize);
        setTextColor(textColor);
        setColumnNumber(columnNumber);
    }

    /**
     * 设置监听
     */
    public void setDragRecyclerPictureLayoutListener(OnDragRecyclerPictureLayoutListener dragRecyclerPictureLayoutListener) {
        this.dragRecyclerPictureLayoutListener = dragRecyclerPictureLayoutListener;
        // adapter is null before init, so this must follow an init call.
        adapter.setDragRecyclerPictureLayoutListener(this.dragRecyclerPictureLayoutListener);
    }

    public void setDatas(List<DragPictureViewAdapter.Model> datas) {
        this.datas = datas == null ? new ArrayList<>() : datas;
        // The adapter and the drag helper both receive this list, and the delete callback later
        // removes items from it by position.
        adapter.setDatas(this.datas, showAddView);
        dragItemHelper.setDatas(this.datas);
    }

    public String getTakePhotoPath() {
        return this.takePhotoPath;
    }

    public void rotate(List<Integer> list) {
        // Entry i applies to the i-th child currently attached to the RecyclerView, that is, the
        // cells laid out on screen, not to data position i.
        for (int i = 0; i < list.size(); i++) {
            adapter.setRotation(mRecyclerView.getChildViewHolder(mRecyclerView.getChildAt(i)), list.get(i));
        }
    }

    public void init(Activity context) {
        // Passing no request codes leaves showAddView false and uses the default 60dp delete bar
        // height.
        init(-1, -1, context);
    }

    /**
     * @param requestCamera 打开摄像头的请求码
     * @param requestPhotos 打开图库的请求码
     */
    public void init(int requestCamera, int requestPhotos, Activity context) {
        // The delete bar height defaults to 60dp converted to pixels.
        init(DensityTool.dip2px(context, 60), requestCamera, requestPhotos, context);
    }

    /**
     * @param height 图片栏目高度
     */
    public void init(int height, Activity context) {
        init(height, -1, -1, context);
    }

    /**
     * @param height        图片栏目高度
     * @param requestCamera 打开摄像头的请求码
     * @param requestPhotos 打开图库的请求码
     */
    public void init(int height, int requestCamera, int requestPhotos, Activity context) {
        int itemWhiteSpacing = DensityTool.dip2px(context, 4);
        int screenWidth = this.getResources().getDisplayMetrics().widthPixels;
        // Cell side in pixels, used for both width and height. The RecyclerView padding and the
        // per-item offsets each add itemWhiteSpacing on both sides: 2 + 2 * columnNumber gaps, 6 with
        // 2 columns. Example: a 1080px screen with 12px spacing and 2 columns gives
        // (1080 - 72) / 2 = 504. The screen width is used here, not this view's width.
        final int width = (screenWidth - (2 * columnNumber + 2) * itemWhiteSpacing) / columnNumber;
        mRecyclerView.setPadding(itemWhiteSpacing, itemWhiteSpacing, itemWhiteSpacing, itemWhiteSpacing);
        // Only requestCamera decides whether the add cell is shown; requestPhotos is not checked
        // here.
        showAddView = requestCamera == -1 ? false : true;
        LinearLayout.LayoutParams params = (LayoutParams) mDeleteView.getLayoutParams();
        // height sets the delete bar's height in pixels; it does not set the cell size.
        params.height = height;
        mDeleteView.setLayoutParams(params);
        // textSize is held in pixels, so it is converted back to sp for the SP unit. For example,
        // 42px at a density scale of 3 becomes 14sp.
        mDeleteView.setTextSize(TypedValue.COMPLEX_UNIT_SP, DensityTool.px2sp(context, textSize));
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, columnNumber);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        mRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Each init call creates a new adapter and new helpers, but the item decoration and touch
        // listener added below pile up on the same RecyclerView.
        adapter = new DragPictureViewAdapter(context);
        adapter.setTextSize(textSize);
        adapter.setLoadingStateTextSize(stateTextSize);
        adapter.setTexColor(textColor);
        adapter.setIconRightShow(iconRightShow);
        adapter.setIconRightSize(iconRightSize);
        // Cells are square: the computed side is used for both width and height.
        adapter.setHeight(width);
        adapter.setWidth(width);
        mRecyclerView.setAdapter(adapter);
        dragItemHelper = new DragItemTouchHelper(adapter);
        // ItemTouchHelper drives dragging through DragItemTouchHelper, which reports drag start
        // and stop, hovering over the bar, drops on the bar and moves to the DragListener set
        // below.
        itemTouchHelper = new ItemTouchHelper(dragItemHelper);
        itemTouchHelper.attachToRecyclerView(mRecyclerView);
        //设置初始数据集
        setDatas(datas);
        //添加分隔线
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                //设置item四个方向的间距为itemWhiteSpacing
                outRect.set(itemWhiteSpacing, itemWhiteSpacing, itemWhiteSpacing, itemWhiteSpacing);
            }
        });
        adapter.setOpenCameraClickListener(new DragPictureViewAdapter.OnOpenCameraClickListener() {
            @Override
            public void onOpenCameraClick() {
                // The returned path is kept so that getTakePhotoPath can report it later.
                takePhotoPath = CameralPhotoTool.openCamera(context, requestCamera);
            }
        });
        mRecyclerView.addOnItemTouchListener(new OnDragRecyclerItemClickListener(mRecyclerView) {
            @Override
            public void onItemLongClick(RecyclerView.ViewHolder vh) {
                // A holder whose position equals the list size lies past the last picture, in the
                // add cell. A long press there opens the gallery with requestPhotos; a long press
                // on any other cell starts a drag.
                if (vh.getLayoutPosition() != datas.size()) {
                    //如果不是添加图片
                    itemTouchHelper.startDrag(vh);
                } else {
                    //打开图库
                    CameralPhotoTool.openPhotos(context, requestPhotos);
                }
            }

            // Single taps on cells are ignored at this level.
            @Override
            public void onItemClick(RecyclerView.ViewHolder vh) {
            }
        });
        dragItemHelper.setDragListener(new DragItemTouchHelper.DragListener() {
            @Override
            public void deleteState(boolean isDelete) {
                // isDelete tells whether the dragged cell is over the bar; the bar's text and
                // background switch between two states to match.
                if (isDelete) {
                    //拖拽到删除处
                    mDeleteView.setBackgroundColor(Color.parseColor("#ffcc0000"));
                    mDeleteView.setText(getResources().getString(R.string.widget_drag_picture_grid_text_delete_s));
                } else {
                    //拖拽到其他地方
                    mDeleteView.setText(getResources().getString(R.string.widget_drag_picture_grid_text_delete_d));
                    mDeleteView.setBackgroundColor(Color.parseColor("#ffff4444"));
                }
            }

            @Override
            public void delete(int position) {
                // Removal waits for the dialog callback. The list and the adapter are updated
                // before the outer listener receives the position, so that listener sees the list
                // already shortened.
                AlertDialog.showDialog(context, getResources().getString(R.string.common_tip_delete), new AlertDialog.OnDialogButtonClickListener() {
                    @Override
                    public void onDialogButtonClick(int which) {
                        datas.remove(position);
                        adapter.notifyItemRemoved(position);
                        if (dragRecyclerPictureLayoutListener != null) {
                            dragRecyclerPictureLayoutListener.onDragRecyclerPictureLayoutItemDelete(position);
                        }
                    }
                });
            }

            @Override
            public void dragState(boolean isStart) {
                // The bar is visible only while a drag lasts.
                if (isStart) {
                    //拖动开始，开启删除栏
                    mDeleteView.setVisibility(VISIBLE);
                } else {
                    //拖动停止，隐藏删除栏
                    mDeleteView.setVisibility(GONE);
                }
            }

            @Override
            public void moved(int fromPosition, int toPosition) {
                // A move with a negative position, such as RecyclerView.NO_POSITION (-1), is not
                // reported.
                if (fromPosition >= 0 && toPosition >= 0) {
                    if (dragRecyclerPictureLayoutListener != null) {
                        // The whole shared list is passed, not only the moved item.
                        dragRecyclerPictureLayoutListener.onDragRecyclerPictureLayoutItemMove(datas, fromPosition, toPosition);
                    }
                }
            }
        });
    }

    /**
     * 设置图片上标题字体的大小
     *
     * @param textSize 字体大小默认14sp
     */
    private void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    /**
     * 设置正在加载状态时，文字的大小
     *
     * @param stateTextSize 字体大小默认36sp
     */
    private void setLoadingTextSize(float stateTextSize) {
        this.stateTextSize = stateTextSize;
    }

    /**
     * 设置标题的字体颜色
     *
     * @param textColor 字体颜色
     */
    private void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    /**
     * 设置列数
     *
     * @param columnNumber 列数默认为2
     */
    private void setColumnNumber(int columnNumber) {
        this.columnNumber = columnNumber;
    }

    /**
     * 设置 是否显示右侧图标
     *
     * @param iconRightShow true显示，false不显示，默认为false
     */
    private void setIconRightShow(boolean iconRightShow) {
        this.iconRightShow = iconRightShow;
    }

    /**
     * 设置右侧图标大小
     *
     * @param iconRightSize 图标尺寸，默认30dp
     */
    private void setIconRightSize(float iconRightSize) {
        this.iconRightSize = iconRightSize;
    }

    /**
     * 监听
     */
    public interface OnDragRecyclerPictureLayoutListener {
        /**
         * Called for each drag step whose positions are both non-negative.
         */
        void onDragRecyclerPictureLayoutItemMove(List<DragPictureViewAdapter.Model> datas, int fromposition, int toPosition);

        /**
         * Called only after the user answers the delete dialog and the item has been removed and
         * the adapter notified.
         */
        void onDragRecyclerPictureLayoutItemDelete(int position);

        /**
         * This class never invokes this callback or the two that follow; the listener is also
         * handed to the adapter in setDragRecyclerPictureLayoutListener.
         */
        void onDragRecyclerPictureLayoutItemButtonClick(int id);

        void onDragRecyclerPictureLayoutItemClick(int id);

        void onDragRecyclerPictureLayoutItemRadioChange(int id, String oldCode);
    }
}
