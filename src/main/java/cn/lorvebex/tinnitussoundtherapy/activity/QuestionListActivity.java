/*
 * Shows a patient's header details and a list of questionnaires for either a first visit (a
 * Section02 record) or a follow-up visit (a Section03 record), as received in the starting intent.
 * Each row's icon is enabled while its questionnaire still has no answers and disabled once
 * answers exist. Tapping an enabled row fetches the questionnaire from the server and opens
 * QuestionPageActivity, or opens QuestionVasActivity directly for VAS. Each child returns an
 * updated section record, which replaces the held copy and refreshes the icons.
 */
package cn.lorvebex.tinnitussoundtherapy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.lorvebex.tinnitussoundtherapy.R;
import cn.lorvebex.tinnitussoundtherapy.constant.ConstantUtil;
import cn.lorvebex.tinnitussoundtherapy.model.Questionnaire;
import cn.lorvebex.tinnitussoundtherapy.model.Section02;
import cn.lorvebex.tinnitussoundtherapy.model.Section03;
import cn.lorvebex.tinnitussoundtherapy.util.AlertUtil;
import cn.lorvebex.tinnitussoundtherapy.util.HttpUtil;

import java.util.Map;

/**
 * 问卷列表
 */
public class QuestionListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Extra keys read from the starting intent; callers must put exactly one of the two section
     * records, because updateView reads section03 whenever section02 is null.
     */
    public static String INTENT_MODEL_SECTION02 = "intent_model_section02";
    public static String INTENT_MODEL_SECTION03 = "intent_model_section03";
    public static String INTENT_VALUE_TITLE = "intent_value_title";
    /**
     * Request codes tell onActivityResult which child activity returned, so it reads that child's
     * own extra keys.
     */
    public static int REQUEST_CODE_PAGE = 10001;
    public static int REQUEST_CODE_VAS = 10002;

    /**
     * Set for first visits; when non-null it takes priority over section03 in every branch and in
     * the intents sent to child activities.
     */
    private Section02 section02 = null;//病史
    private Section03 section03 = null;//复诊采集的数据


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initTop and updateData, since both look up views;
        // updateData must run before the branch below, which reads section02.
        super.onCreate(savedInstanceState);
        setStatusBarTranslucent(false);
        setContentView(R.layout.activity_question_list);
        setTitle(getIntent().getStringExtra(INTENT_VALUE_TITLE));
        initBack();
        initTop();
        updateData(getIntent(), INTENT_MODEL_SECTION02, INTENT_MODEL_SECTION03);

        // Follow-up visits show only THI, HADS, PSQI and VAS, so the history, SAS and SDS rows are
        // hidden.
        if (section02 == null) {//复诊
            findViewById(R.id.question_list_history).setVisibility(View.GONE);
            findViewById(R.id.question_list_history_new).setVisibility(View.GONE);
            findViewById(R.id.question_list_sas).setVisibility(View.GONE);
            findViewById(R.id.question_list_sds).setVisibility(View.GONE);
        } else {
            // Only one history row stays visible: the old one if the old history already has
            // answers, otherwise the new editable one. The old row gets no click listener in
            // initTop.
            if (answersIsNull(section02.getMhOld())) {
                findViewById(R.id.question_list_history).setVisibility(View.GONE);
            } else {
                findViewById(R.id.question_list_history_new).setVisibility(View.GONE);
            }
            // SAS and SDS replace HADS only when at least one of them has answers; if both are
            // empty, HADS is shown instead.
            if (answersIsNull(section02.getSas()) && answersIsNull(section02.getSds())) {
                findViewById(R.id.question_list_sas).setVisibility(View.GONE);
                findViewById(R.id.question_list_sds).setVisibility(View.GONE);
            } else {
                findViewById(R.id.question_list_hads).setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed child screens change nothing, so the icons keep their previous
        // state.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_PAGE && data != null) {
                updateData(data, QuestionPageActivity.INTENT_MODEL_SECTION02, QuestionPageActivity.INTENT_MODEL_SECTION03);
            } else if (requestCode == REQUEST_CODE_VAS && data != null) {
                updateData(data, QuestionVasActivity.INTENT_MODEL_SECTION02, QuestionVasActivity.INTENT_MODEL_SECTION03);
            }
        }
    }

    /**
     * 初始化顶部信息
     */
    private void initTop() {
        ((TextView) findViewById(R.id.question_list_name)).setText(ConstantUtil.section01.getName());
        ((TextView) findViewById(R.id.question_list_doctor)).setText(ConstantUtil.section01.getDoctor());
        ((TextView) findViewById(R.id.question_list_gender)).setText(ConstantUtil.section01.getGender());
        ((TextView) findViewById(R.id.question_list_age)).setText(ConstantUtil.section01.getAge());
        ((TextView) findViewById(R.id.question_list_birthday)).setText(ConstantUtil.section01.getBirthday());
        ((TextView) findViewById(R.id.question_list_height)).setText(ConstantUtil.section01.getHeight());
        ((TextView) findViewById(R.id.question_list_weight)).setText(ConstantUtil.section01.getWeight());
        ((TextView) findViewById(R.id.question_list_handednes)).setText(ConstantUtil.section01.getHand());
        ((TextView) findViewById(R.id.question_list_professional)).setText(ConstantUtil.section01.getProfession());
        ((TextView) findViewById(R.id.question_list_native_place)).setText(ConstantUtil.section01.getNativePlace());
        ((TextView) findViewById(R.id.question_list_phone)).setText(ConstantUtil.user.getPatientPhone());

        findViewById(R.id.question_list_history_new).setOnClickListener(this);
        findViewById(R.id.question_list_thi).setOnClickListener(this);
        findViewById(R.id.question_list_sas).setOnClickListener(this);
        findViewById(R.id.question_list_sds).setOnClickListener(this);
        findViewById(R.id.question_list_hads).setOnClickListener(this);
        findViewById(R.id.question_list_psqi).setOnClickListener(this);
        findViewById(R.id.question_list_vas).setOnClickListener(this);
    }

    /**
     * 更新数据
     *
     * @param intent     intent
     * @param key02      section02 Key
     * @param key03      section03 Key
     */
    private void updateData(Intent intent, String key02, String key03) {
        // Reads only one record. If both keys are present, only section02 is taken. A record that
        // is absent leaves the current field unchanged, so a returned Section03 never clears a
        // held Section02.
        if (intent.hasExtra(key02)) {
            section02 = (Section02) intent.getSerializableExtra(key02);
        } else if (intent.hasExtra(key03)) {
            section03 = (Section03) intent.getSerializableExtra(key03);
        }
        updateView();
    }

    /**
     * 更新列表UI
     */
    private void updateView() {
        // A first visit refreshes all eight icons, including rows hidden in onCreate. A follow-up
        // refreshes only its four visible rows.
        if (section02 != null) {
            updateView(Questionnaire.TableType.TMH, section02.getMhOld());
            updateView(Questionnaire.TableType.TMH2, section02.getMh());
            updateView(Questionnaire.TableType.THI, section02.getThi());
            updateView(Questionnaire.TableType.SAS, section02.getSas());
            updateView(Questionnaire.TableType.SDS, section02.getSds());
            updateView(Questionnaire.TableType.HADS, section02.getHads());
            updateView(Questionnaire.TableType.PSQI, section02.getPsqi());
            updateView(Questionnaire.TableType.VAS, section02.getVas());
        } else {
            updateView(Questionnaire.TableType.THI, section03.getThi());
            updateView(Questionnaire.TableType.PSQI, section03.getPsqi());
            updateView(Questionnaire.TableType.VAS, section03.getVas());
            updateView(Questionnaire.TableType.HADS, section03.getHads());
        }
    }

    /**
     * An icon's enabled flag stores whether the questionnaire is still open. For example, a THI
     * map holding 20 answers gives false, so the icon is disabled and the row counts as finished.
     */
    private void updateView(Questionnaire.TableType type, Map<String, Object> map) {
        switch (type) {
            case TMH:
                findViewById(R.id.question_list_history_icon).setEnabled(answersIsNull(map));
                break;
            case TMH2:
                findViewById(R.id.question_list_history_icon_new).setEnabled(answersIsNull(map));
                break;
            case THI:
                findViewById(R.id.question_list_thi_icon).setEnabled(answersIsNull(map));
                break;
            case SDS:
                findViewById(R.id.question_list_sds_icon).setEnabled(answersIsNull(map));
                break;
            case SAS:
                findViewById(R.id.question_list_sas_icon).setEnabled(answersIsNull(map));
                break;
            case HADS:
                findViewById(R.id.question_list_hads_icon).setEnabled(answersIsNull(map));
                break;
            case PSQI:
                findViewById(R.id.question_list_psqi_icon).setEnabled(answersIsNull(map));
                break;
            case VAS:
                findViewById(R.id.question_list_vas_icon).setEnabled(answersIsNull(map));
                break;
            default:
                break;
        }
    }


    /**
     * 判断问卷是否有数据
     *
     * @return 没有答题数据时返回 true
     */
    private boolean answersIsNull(Map<String, Object> map) {
        // A null map and an empty map both count as unanswered, so a section without a given
        // questionnaire leaves that icon enabled.
        return map == null || map.size() == 0;
    }


    @Override
    public void onClick(View v) {
        // Every row maps to its own icon, display title and table type. The old history row is not
        // listed, since it has no listener.
        switch (v.getId()) {
            case R.id.question_list_thi: {//THI
                itemClicked(R.id.question_list_thi_icon,
                        getString(R.string.question_item_thi), Questionnaire.TableType.THI);
            }
            break;

            case R.id.question_list_history_new: {//既往史
                itemClicked(R.id.question_list_history_icon_new,
                        getString(R.string.question_item_history_new), Questionnaire.TableType.TMH2);
            }
            break;
            case R.id.question_list_sds: {//SDS
                itemClicked(R.id.question_list_sds_icon,
                        getString(R.string.question_item_sds), Questionnaire.TableType.SDS);
            }
            break;
            case R.id.question_list_sas: {//SAS
                itemClicked(R.id.question_list_sas_icon,
                        getString(R.string.question_item_sas), Questionnaire.TableType.SAS);
            }
            break;
            case R.id.question_list_hads: {//HADS
                itemClicked(R.id.question_list_hads_icon,
                        getString(R.string.question_item_hads), Questionnaire.TableType.HADS);
            }
            break;
            case R.id.question_list_psqi: {//PSQI
                itemClicked(R.id.question_list_psqi_icon,
                        getString(R.string.question_item_psqi), Questionnaire.TableType.PSQI);
            }
            break;
            case R.id.question_list_vas: {//VAS
                itemClicked(R.id.question_list_vas_icon,
                        getString(R.string.question_item_vas), Questionnaire.TableType.VAS);
            }
            break;
            default:
                break;
        }
    }

    private void itemClicked(int iconId, String title, Questionnaire.TableType type) {
        // Reads the icon state set by updateView instead of checking the maps again. A finished
        // questionnaire only shows an alert and opens nothing.
        if (!findViewById(iconId).isEnabled()) {
            AlertUtil.showQuestionFinished(QuestionListActivity.this);
            return;
        }
        // TMH and any other type not listed fall to default and do nothing. VAS skips the server
        // fetch because its page needs no questionnaire model.
        switch (type) {
            default:
                break;
            case TMH2:
            case THI:
            case SDS:
            case SAS:
            case HADS:
            case PSQI:
                getQuestion(title, type);
                break;
            case VAS:
                gotoVasPageView(title);
                break;
        }
    }

    private void getQuestion(String title, Questionnaire.TableType type) {
        // The fetch is asynchronous. Navigation happens only inside the callback, using the title
        // and type captured here, so nothing opens until the questionnaire model arrives.
        HttpUtil.questionnaireGet(this, type, new HttpUtil.CallBackQuestionnaire() {
            @Override
            public void getModel(Questionnaire question) {
                gotoPageView(title, type, question);
            }
        });
    }

    /**
     * 进入问卷页面
     *
     * @param title    title
     * @param question 问卷数据
     */
    private void gotoPageView(String title, Questionnaire.TableType type, Questionnaire question) {
        // The child gets the title, type, fetched questionnaire and whichever section record this
        // screen holds. It is expected to send the updated record back under
        // QuestionPageActivity's section keys, which onActivityResult reads for REQUEST_CODE_PAGE.
        Bundle bundle = new Bundle();
        bundle.putString(QuestionPageActivity.INTENT_VALUE_TITLE, title);
        bundle.putSerializable(QuestionPageActivity.INTENT_VALUE_TYPE, type);
        bundle.putSerializable(QuestionPageActivity.INTENT_MODEL_QUESTION, question);
        if (section02 != null) {
            bundle.putSerializable(QuestionPageActivity.INTENT_MODEL_SECTION02, section02);
        } else {
            bundle.putSerializable(QuestionPageActivity.INTENT_MODEL_SECTION03, section03);
        }
        Intent intent = new Intent(this, QuestionPageActivity.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_CODE_PAGE);
    }

    /**
     * 进入 vas 页面
     *
     * @param title title
     */
    private void gotoVasPageView(String title) {
        Bundle bundle = new Bundle();
        // The title is stored with putSerializable, which works because String is Serializable. No
        // questionnaire model is passed, only the held section record.
        bundle.putSerializable(QuestionVasActivity.INTENT_VALUE_TITLE, title);
        if (section02 != null) {
            bundle.putSerializable(QuestionVasActivity.INTENT_MODEL_SECTION02, section02);
        } else {
            bundle.putSerializable(QuestionVasActivity.INTENT_MODEL_SECTION03, section03);
        }
        Intent intent = new Intent(this, QuestionVasActivity.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_CODE_VAS);
    }
}
