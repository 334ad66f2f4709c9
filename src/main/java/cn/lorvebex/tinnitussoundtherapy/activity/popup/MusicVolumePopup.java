/*
 * Shows a modal volume dialog in which a seek bar picks the level and three radio buttons display
 * the channel choice passed in. The static show builds and opens it, and onCreate sizes it to 80%
 * of the screen width, presets the bar to 40 and wires the listeners. Every bar move recomputes
 * percentVolume, rounded down to a whole device volume step, and shows it as a percentage. Play
 * and Cancel both close the dialog before they report to the listener.
 */
package cn.lorvebex.tinnitussoundtherapy.activity.popup;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.lorvebex.dfusionlibrary.tool.ScreenTool;
import cn.lorvebex.tinnitussoundtherapy.R;
import cn.lorvebex.tinnitussoundtherapy.util.MusicTestUtil;

/**
 * <p>
 * Description: 音量弹框
 * <p>
 */

public class MusicVolumePopup extends Dialog implements
        SeekBar.OnSeekBarChangeListener,
        View.OnClickListener{
    /**
     * Field initializers run after the Dialog constructor, so getContext() already works here; the
     * value is the number of device volume steps that the fraction is snapped to.
     */
    private final int maxVolume=MusicTestUtil.getVolumeMax(getContext());
    private float percentVolume=0;
    private final String value;
    private final OnMusicVolumePopupListener listener;
    private RadioButton[] radioButtons;

    public static void show(Context context, String value, OnMusicVolumePopupListener listener) {
        new MusicVolumePopup(context, value,  listener).show();
    }

    private MusicVolumePopup(Context context, String value, OnMusicVolumePopupListener listener) {
        super(context);
        setCanceledOnTouchOutside(false);
        this.value=value;
        this.listener=listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.popup_music_volume, null);
        int width=(int)(ScreenTool.getScreenWidth(getContext())*0.8);
        setContentView(view, new LinearLayout.LayoutParams(
                width, LinearLayout.LayoutParams.WRAP_CONTENT));
        setCanceledOnTouchOutside(false);

        // The seek bar listener is not attached yet, so moving the bar here does not call back,
        // and this call has to compute and show the value itself.
        updateVolume(40, true);
        // value must be non-null because equals is called on it. A value that matches none of the
        // three strings leaves all three radios unchecked.
        updateVolumeSelected(value);

        SeekBar seekBar = findViewById(R.id.popup_music_volume_seekbar);
        seekBar.setOnSeekBarChangeListener(this);

        findViewById(R.id.popup_music_volume_cancel).setOnClickListener(this);
        findViewById(R.id.popup_music_volume_play).setOnClickListener(this);


    }

    private void updateVolumeSelected(String value){
        if(radioButtons==null || radioButtons.length==0){
            radioButtons=new RadioButton[3];
            radioButtons[0] = findViewById(R.id.popup_music_volume_left);
            radioButtons[1] = findViewById(R.id.popup_music_volume_right);
            radioButtons[2] = findViewById(R.id.popup_music_volume_all);
        }
        radioButtons[0].setChecked(value.equals(getContext().getString(R.string.music_volume_volume_left)));
        radioButtons[1].setChecked(value.equals(getContext().getString(R.string.music_volume_volume_right)));
        radioButtons[2].setChecked(value.equals(getContext().getString(R.string.music_volume_volume_all)));
    }


    /**
     * seekBar is true only for the first call from onCreate. The bar's own callback passes false,
     * so the bar is not set again from inside its own listener.
     */
    private void updateVolume(int progress, boolean seekBar) {
        if(seekBar){
            SeekBar bar = findViewById(R.id.popup_music_volume_seekbar);
            bar.setProgress(progress,true);
        }
        percentVolume=(float)(progress*1.0/100);
        // snap to the nearest lower step of the device volume
        percentVolume=(float)((int)(percentVolume*maxVolume)*1.0/(maxVolume*1.0));
        // Truncates to a whole percent for display. With 15 device steps, progress 50 gives 7.5
        // steps, cut to 7, and 7/15 ≈ 0.4667 shows as 46. Progress 40 gives exactly 6 steps and
        // shows 40.
        int value=(int)(percentVolume*100);
        TextView tv=findViewById(R.id.popup_music_volume_value);
        tv.setText(String.format("%d", value));

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        updateVolume(progress, false);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }



    @Override
    public void onClick(View v) {
        // Both buttons dismiss first and notify afterwards, so the listener runs once the dialog
        // is already closing.
        switch (v.getId()) {
            case R.id.popup_music_volume_cancel:
                dismiss();
                listener.onCancel();
                break;
            case R.id.popup_music_volume_play:
                dismiss();
                listener.onPlay(percentVolume);
                break;
        }

    }


    /**
     * onPlay receives the snapped volume as a fraction of the device maximum, not the raw seek bar
     * progress.
     */
    public interface OnMusicVolumePopupListener {
        void onCancel();

        void onPlay(float volume);

    }
}
