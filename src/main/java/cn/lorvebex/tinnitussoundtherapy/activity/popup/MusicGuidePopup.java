/*
 * Dialog shown before listening with an external player. It fills 80% of the screen width, and its
 * play button closes it and calls onPlay on the listener.
 */
package cn.lorvebex.tinnitussoundtherapy.activity.popup;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import cn.lorvebex.dfusionlibrary.tool.ScreenTool;
import cn.lorvebex.tinnitussoundtherapy.R;

/**
 * <p>
 * Description: 聆听指导弹框（用外部播放器聆听）
 * <p>
 */
public class MusicGuidePopup extends Dialog implements View.OnClickListener {

    private final OnMusicGuidePopupListener listener;

    public static void show(Context context, OnMusicGuidePopupListener listener) {
        new MusicGuidePopup(context, listener).show();
    }

    private MusicGuidePopup(Context context, OnMusicGuidePopupListener listener) {
        super(context);
        // Only outside touches are blocked. The back key can still cancel the dialog, and then
        // onPlay is not called.
        setCanceledOnTouchOutside(false);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.popup_music_guide, null);
        int width = (int) (ScreenTool.getScreenWidth(getContext()) * 0.8);
        setContentView(view, new LinearLayout.LayoutParams(
                width, LinearLayout.LayoutParams.WRAP_CONTENT));

        // The play button is the only view given a click handler, so onClick does not check which
        // view was clicked.
        findViewById(R.id.popup_music_guide_play).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // dismiss comes first, so the dialog is closed before onPlay runs.
        dismiss();
        listener.onPlay();
    }

    public interface OnMusicGuidePopupListener {
        void onPlay();
    }
}
