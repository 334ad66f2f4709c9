/*
 * Lists one row for each planned listening session of a SchemeSingle, giving a 1-based ordinal
 * title, that session's actual-time text and an icon. setData passes the scheme to drawLayout,
 * which inflates a row for each session and appends it. Existing children are not removed, so each
 * call adds rows after the ones already there.
 */
package cn.lorvebex.tinnitussoundtherapy.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lorvebex.tinnitussoundtherapy.R;
import cn.lorvebex.tinnitussoundtherapy.model.SchemeSingle;

public class MusicItemsView extends LinearLayout {

    public MusicItemsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MusicItemsView(Context context) {
        this(context, null);
    }

    @Override
    protected void onFinishInflate(){
        super.onFinishInflate();
    }

    public void setData(SchemeSingle scheme){
        drawLayout(scheme);
    }


    private void drawLayout(SchemeSingle single){

        // A session whose index is below the actual-time count gets the pause icon and the rest
        // get the play icon. For example, 3 planned and 1 actual give pause, play, play.
        for(int i=0;i<single.getPlanTimeCount();i++){

            drawLayout("第"+(i+1)+"次聆听时间：",
                    single.getFactTimeText(i),
                    i<single.getFactTimeCount()? R.drawable.icon_pause:R.drawable.icon_play);
        }


    }

    private void drawLayout(String title,String date,int playIcon){
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View itemView=inflater.inflate(R.layout.view_music_item,null);

        // Only the RelativeLayout found by its id is added to this view, not the inflated root.
        RelativeLayout layout = itemView.findViewById(R.id.music_item_layout);
         addView(layout);

        TextView titleView = layout.findViewById(R.id.music_item_title);
        titleView.setText(title);

        TextView timeView=layout.findViewById(R.id.music_item_time);
        timeView.setText(date);

        ImageView playView = layout.findViewById(R.id.music_item_play);
        playView.setImageResource(playIcon);

    }
}
