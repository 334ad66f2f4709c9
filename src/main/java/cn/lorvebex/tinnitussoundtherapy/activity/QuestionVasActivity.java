/*
 * Collects two visual analogue scores from sliders and saves them for either a first or a return
 * visit. initData keeps whichever section model the intent carries. The sliders mirror their
 * progress into two number labels, and the submit button asks for confirmation before calling
 * commit. commit builds the score map from the label text, stores it on the model and posts it. On
 * success it returns the model as the activity result.
 */
package cn.lorvebex.tinnitussoundtherapy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.lorvebex.tinnitussoundtherapy.R;
import cn.lorvebex.tinnitussoundtherapy.model.Section02;
import cn.lorvebex.tinnitussoundtherapy.model.Section03;
import cn.lorvebex.tinnitussoundtherapy.util.AlertUtil;
import cn.lorvebex.tinnitussoundtherapy.util.HttpUtil;
import cn.lorvebex.tinnitussoundtherapy.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * VAS视觉模拟量表
 */

public class QuestionVasActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener {

    /**
     * Intent extra keys. The two section keys also carry the updated model back in the result.
     */
    public static String INTENT_VALUE_TITLE = "intent_value_title";
    public static String INTENT_MODEL_SECTION02 = "intent_model_section02";
    public static String INTENT_MODEL_SECTION03 = "intent_model_section03";

    /**
     * Besides showing the values, these labels are the source getVas reads the scores from.
     */
    private TextView volumeScore, troubleScore;//两个模拟量的数值显示
    private Section02 section02 = null;
    private Section03 section03 = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarTranslucent(true);
        setContentView(R.layout.activity_question_vas);
        setTitle(getIntent().getStringExtra(INTENT_VALUE_TITLE));
        initBack();
        initData(getIntent(), INTENT_MODEL_SECTION02, INTENT_MODEL_SECTION03);
        initView();
    }

    /**
     * Keeps one model: section02 wins if both extras are present. Which one is non-null later
     * decides the endpoint in commit.
     */
    private void initData(Intent intent, String section02Key, String section03Key) {
        if (intent.hasExtra(section02Key)) {
            section02 = (Section02) intent.getSerializableExtra(section02Key);
        } else if (intent.hasExtra(section03Key)) {
            section03 = (Section03) intent.getSerializableExtra(section03Key);
        }
    }

    private void initView() {
        volumeScore = findViewById(R.id.question_vas_volume_score);
        troubleScore = findViewById(R.id.question_vas_trouble_score);
        // Labels start at "0", so a slider left untouched is reported as 0.
        volumeScore.setText("0");
        troubleScore.setText("0");

        ((SeekBar) findViewById(R.id.question_vas_volume_seekbar)).setProgress(0);
        ((SeekBar) findViewById(R.id.question_vas_trouble_seekbar)).setProgress(0);
        ((SeekBar) findViewById(R.id.question_vas_volume_seekbar)).setOnSeekBarChangeListener(this);
        ((SeekBar) findViewById(R.id.question_vas_trouble_seekbar)).setOnSeekBarChangeListener(this);

        // Saving starts only after the user confirms the dialog.
        findViewById(R.id.question_vas_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertUtil.showQuestionCommit(QuestionVasActivity.this, new AlertUtil.CallBack() {
                    @Override
                    public void ok() {
                        commit();
                    }
                });
            }
        });
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Both sliders share this listener and are told apart by view id. Progress is written as
        // plain decimal text, for example 37 becomes "37".
        switch (seekBar.getId()) {
            case R.id.question_vas_volume_seekbar:
                volumeScore.setText(String.format("%d", progress));
                break;
            case R.id.question_vas_trouble_seekbar:
                troubleScore.setText(String.format("%d", progress));
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * The non-null model decides the endpoint and whether the uuid is sent. The map stored on the
     * model is also the map posted, and only success closes the page.
     */
    private void commit() {
        if (section02 != null) {
            section02.setVas(getVas());
            HttpUtil.firstVisitQuestionnaireSave(this, section02.getVas(), "tst2_7", new HttpUtil.CallBackNull() {
                @Override
                public void success() {
                    saveSuccess();
                }
            });
        } else {
            section03.setVas(getVas());
            HttpUtil.returnVisitQuestionnaireSave(this, section03.getVas(), section03.getUuid(), "tst3_4", new HttpUtil.CallBackNull() {
                @Override
                public void success() {
                    saveSuccess();
                }
            });
        }
    }

    /**
     * Returns the updated model under the key it arrived with, then finishes.
     */
    private void saveSuccess() {
        ToastUtil.commonSaveSuccess(this);

        Bundle bundle = new Bundle();
        if (section02 != null) {
            bundle.putSerializable(INTENT_MODEL_SECTION02, section02);
        } else {
            bundle.putSerializable(INTENT_MODEL_SECTION03, section03);
        }

        Intent intent = new Intent();
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    //获取VAS的分值
    private Map<String, Object> getVas() {
        // Scores come from the label text, so they are strings, not integers. vas_1 holds the
        // volume slider and vas_2 holds the trouble slider.
        Map<String, Object> result = new HashMap<>();
        result.put("vas_1", volumeScore.getText().toString());
        result.put("vas_2", troubleScore.getText().toString());
        return result;
    }

}
