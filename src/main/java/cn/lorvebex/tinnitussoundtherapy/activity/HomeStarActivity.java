/*
 * Lets the patient back-fill a listening session for one calendar day. It shows the date passed
 * from HomeActivity and the scheme's text for that day, takes a start time from a time picker, and
 * derives the end time by adding the scheme's file length in minutes. After a confirmation dialog
 * it saves the record, and on success returns RESULT_OK so the home calendar reloads.
 */
package cn.lorvebex.tinnitussoundtherapy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.lorvebex.dfusionlibrary.tool.DateTimeTool;
import cn.lorvebex.dfusionlibrary.window.time.TimePickerWindow;
import cn.lorvebex.tinnitussoundtherapy.R;
import cn.lorvebex.tinnitussoundtherapy.model.Scheme;
import cn.lorvebex.tinnitussoundtherapy.util.AlertUtil;
import cn.lorvebex.tinnitussoundtherapy.util.HttpUtil;
import cn.lorvebex.tinnitussoundtherapy.util.MusicDataUtil;
import cn.lorvebex.tinnitussoundtherapy.util.ToastUtil;

import java.util.Date;

public class HomeStarActivity extends BaseActivity {

    /**
     * Extra keys read in onCreate. HomeActivity puts the date string and the Scheme under these
     * same keys.
     */
    public static String INTENT_DATE = "intent_date";
    public static String INTENT_MODEL = "intent_model_scheme_single";

    private TextView mDate;
    private TextView mTimeStart;
    private TextView mTimeEnd;

    private Scheme model;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker's time arrives in the "RESULT_INTENT_TIME" extra. The request code is not
        // checked, so any RESULT_OK result carrying data overwrites the start time and recomputes
        // the end.
        if(resultCode == RESULT_OK){
            if(data != null){
                mTimeStart.setText(data.getStringExtra("RESULT_INTENT_TIME"));
                updateTimeEnd();
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarTranslucent(false);
        setContentView(R.layout.activity_home_star);
        setTitle("记录聆听时间");

        initBack();

        // The model must be read before findWidget, which uses it to build the times text.
        model = (Scheme) getIntent().getSerializableExtra(INTENT_MODEL);
        findWidget();

        initAction();

    }

    private void findWidget(){
        mDate = (TextView) findViewById(R.id.home_star_date);
        mTimeStart = (TextView) findViewById(R.id.home_star_time_start);
        mTimeEnd = (TextView) findViewById(R.id.home_star_time_end);

        // The date text serves both for display and, parsed back into a Date, for the scheme's
        // times text on the next line.
        mDate.setText(getIntent().getStringExtra(INTENT_DATE));
        ((TextView)findViewById(R.id.home_start_times)).setText(model.getFactTimeText(DateTimeTool.parseDate(mDate.getText().toString())));
    }

    private void initAction(){
        mTimeStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimePickerWindow.show(HomeStarActivity.this, null, 1001);
            }
        });
        findViewById(R.id.home_start_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commit();
            }
        });
    }




    private void commit() {
        // The record is accepted only once the start holds a five-character HH:mm value; otherwise
        // a toast asks for a start time. The dialog repeats the date and the start–end range for
        // confirmation.
        if(mTimeStart.getText().length() == 5){
            AlertUtil.showMusicStarCheck(this, getResources().getString(R.string.home_star_date) + "：" + mDate.getText().toString() + "\n聆听时间：" + mTimeStart.getText().toString() + "～" + mTimeEnd.getText().toString(), new AlertUtil.CallBack() {
                @Override
                public void ok() {
                    save();
                }
            });
        }else{
            ToastUtil.showMusicTimeStart(this);
        }
    }

    private void save() {
        // The record is saved with the fixed remark "患者补录数据" and the scheme's Section03 uuid. The
        // activity finishes only after the user acknowledges the success dialog.
        HttpUtil.muiscSaveForStar(this, MusicDataUtil.getDate(this, mDate.getText().toString(), mTimeStart.getText().toString(), mTimeEnd.getText().toString(), null, "患者补录数据", null, model.getSection03Uuid()), new HttpUtil.CallBackNull() {
            @Override
            public void success() {
                AlertUtil.showMusicFinished(HomeStarActivity.this, new AlertUtil.CallBack() {
                    @Override
                    public void ok() {
                        // RESULT_OK makes HomeActivity reload the calendar.
                        setResult(RESULT_OK);
                        finish();
                    }
                });
            }
        });
    }

    /**
     * A fixed placeholder day only carries the time, and only HH:mm is shown. Example: start
     * "08:15" with fileTime 30 adds 30*60*1000 = 1,800,000 ms, giving "08:45"; a start of "23:50"
     * plus 30 shows "00:20".
     */
    private void updateTimeEnd(){
        int fileTime = model.getFileTime();
        Date date = DateTimeTool.parseTime("2020-01-01 " + mTimeStart.getText().toString() + ":00");
        date.setTime(date.getTime() + fileTime * 60 * 1000);
        mTimeEnd.setText(DateTimeTool.parseString(date, "HH:mm"));
    }

}
