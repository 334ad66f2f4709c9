/*
 * Walks the user through a questionnaire addressed by section and row, then saves the answers.
 * onCreate reads the questionnaire and one of two section models from the launching intent.
 * updateView draws the current question as a choice list, a text box or a date field, and restores
 * any stored answer. Every change from SectionsView, the text box or the time picker goes through
 * sectionChanged into the shared responses list, which also decides whether next is enabled. On
 * the last question a confirmation leads to commit, which flattens the answers, stores them on the
 * section model, posts them and returns the model as the activity result.
 */
package cn.lorvebex.tinnitussoundtherapy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lorvebex.dfusionlibrary.window.time.TimePickerWindow;
import cn.lorvebex.tinnitussoundtherapy.R;
import cn.lorvebex.tinnitussoundtherapy.activity.view.SectionsView;
import cn.lorvebex.tinnitussoundtherapy.model.Questionnaire;
import cn.lorvebex.tinnitussoundtherapy.model.Section02;
import cn.lorvebex.tinnitussoundtherapy.model.Section03;
import cn.lorvebex.tinnitussoundtherapy.util.AlertUtil;
import cn.lorvebex.tinnitussoundtherapy.util.HttpUtil;
import cn.lorvebex.tinnitussoundtherapy.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 答卷的页面
 */

public class QuestionPageActivity extends BaseActivity {

    /**
     * Intent extra keys: the caller passes a title, a table type, the questionnaire and a section
     * model. The two section keys are reused to return the updated model in the result intent.
     */
    public static String INTENT_VALUE_TITLE = "intent_value_title";
    public static String INTENT_VALUE_TYPE = "intent_value_type";
    public static String INTENT_MODEL_QUESTION = "intent_model_question";
    public static String INTENT_MODEL_SECTION02 = "intent_model_section02";
    public static String INTENT_MODEL_SECTION03 = "intent_model_section03";

    private TextView titleView;//问卷的标题（例如：THI）

    private TextView instruction;//文字说明（指令）
    /**
     * Shows the "position/total" progress text built by getNumberText.
     */
    private TextView countView;

    private LinearLayout sectionsLayout;//单选、多选、双选的选项布局
    private SectionsView sectionsView;//单选、多选、双选的选项View

    private LinearLayout sectionInputLayout;//文本输入、日期选择的选项布局
    private EditText sectionInput;//文本输入的编辑框
    private TextView sectionDatetime;//日期选择的View

    private Button lastButton, nextButton;//上一题、下一题的按钮

    private Questionnaire questionnaire;
    private Section02 section02 = null;
    private Section03 section03 = null;
    /**
     * Current question position, starting at the first row of the first section; the IndexPath
     * constructor takes the row first.
     */
    private IndexPath currentIndexPath = new IndexPath(0, 0);
    /**
     * Answers indexed as responses[section][row], one answer map per question. Lists grow only by
     * appending at the current position, which stays in step because next remains disabled until
     * the current row has an answer.
     */
    private final List<List<Map<String, String>>> responses = new ArrayList<>();
    /**
     * Total question count; -1 until getNumberText first sums and caches it.
     */
    private int total = -1;

    /**
     * Receives the reply of the time picker opened with request code 1001 in inputDateTimeChanged;
     * the request code is not checked. The date view has no text watcher, so the picked text is
     * recorded as the answer by calling inputChanged explicitly.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            sectionDatetime.setText(data.getStringExtra("RESULT_INTENT_TIME"));
            inputChanged(sectionDatetime.getText().toString());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarTranslucent(true);
        setContentView(R.layout.activity_question_page);
        setTitle(getIntent().getStringExtra(INTENT_VALUE_TITLE));
        initBack();
        // Views must be looked up before initAction attaches listeners and updateData draws the
        // first question.
        findWidget();
        initAction();
        updateData(getIntent(), INTENT_MODEL_QUESTION, INTENT_MODEL_SECTION02, INTENT_MODEL_SECTION03);
    }

    private void findWidget() {
        instruction = findViewById(R.id.question_page_instruction);//文字说明（指令）
        countView = findViewById(R.id.question_page_count);//总题目数

        sectionsLayout = findViewById(R.id.question_page_sections_layout);//单选、多选、双选的选项布局
        sectionsView = findViewById(R.id.question_page_sections);//单选、多选、双选的选项View

        sectionInputLayout = findViewById(R.id.question_page_input_layout);//文本输入、日期选择的选项布局
        sectionInput = findViewById(R.id.question_page_input);//文本输入的编辑框
        sectionDatetime = findViewById(R.id.question_page_datetime);//日期选择的View

        lastButton = findViewById(R.id.question_page_last);//上一题、下一题的按钮
        nextButton = findViewById(R.id.question_page_next);//上一题、下一题的按钮
        titleView = findViewById(R.id.question_page_title);//问卷的标题（例如：THI）
    }

    private void initAction() {
        //监听选项被点击
        sectionsView.setOnValueChangeListener(new SectionsView.OnValueChangedListener() {
            @Override
            public void onValueChanged(Map<String, String> value) {
                sectionChanged(value);
            }
        });
        //监听输入框被输入
        sectionInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires for typing and also when updateView calls setText, so opening an input
                // question records its current text, possibly empty, as that row's answer.
                inputChanged(s.toString());
            }
        });
        //监听日期选择被点击
        sectionDatetime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputDateTimeChanged();
            }
        });
        //上一题的监听
        lastButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preQuestion();
            }
        });
        //下一题的监听
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextQuestion();
            }
        });
    }

    //初始化数据
    private void updateData(Intent intent, String questionKey, String section02Key, String section03Key) {
        // The questionnaire is used without a null check by updateView, so the caller must supply
        // it.
        questionnaire = (Questionnaire) intent.getSerializableExtra(questionKey);
        // Only one section model is kept: section02 wins if both extras are present. Which one is
        // non-null later picks the save path in commit and the result key in saveSuccess.
        if (intent.hasExtra(section02Key)) {
            section02 = (Section02) intent.getSerializableExtra(section02Key);
        } else if (intent.hasExtra(section03Key)) {
            section03 = (Section03) intent.getSerializableExtra(section03Key);
        }
        //更新View
        updateView();
    }

    //更新所有View
    private void updateView() {
        //更新问卷的说明（例如：以下二十五个句子描述THI的L1亚量表）
        instruction.setText(questionnaire.instruction(currentIndexPath.section));
        //总题目数
        countView.setText(getNumberText());

        //题目
        Map<String, Object> content = questionnaire.questions(currentIndexPath.section)
                .get(currentIndexPath.row);
        //标题
        String title = Questionnaire.getTitle(content);
        titleView.setText(title);
        //问卷内容题目类型
        Questionnaire.ContentOptionType type = Questionnaire.getType(content);
        switch (type) {
            case SINGLE:
            case DOUBLE:
            case MULTIPLE:
                sectionsLayout.setVisibility(View.VISIBLE);
                sectionInputLayout.setVisibility(View.GONE);
                // If this row already has a stored answer it is passed in so the choice list shows
                // the earlier selection when the user navigates back; otherwise null gives a blank
                // list.
                if (responses.size() - 1 >= currentIndexPath.section && responses.get(currentIndexPath.section).size() - 1 >= currentIndexPath.row) {
                    sectionsView.setSections(Questionnaire.getSelections(content), responses.get(currentIndexPath.section).get(currentIndexPath.row), type);
                } else {
                    sectionsView.setSections(Questionnaire.getSelections(content), null, type);
                }
                break;
            case INPUT:
                sectionsLayout.setVisibility(View.GONE);
                sectionInputLayout.setVisibility(View.VISIBLE);
                sectionInput.setVisibility(View.VISIBLE);
                sectionDatetime.setVisibility(View.GONE);
                // setText fires the TextWatcher, which writes this text back as the row's answer
                // and refreshes the next button.
                sectionInput.setText(getInputText(content));
                break;
            case DATETIME:
                sectionsLayout.setVisibility(View.GONE);
                sectionInputLayout.setVisibility(View.VISIBLE);
                sectionInput.setVisibility(View.GONE);
                sectionDatetime.setVisibility(View.VISIBLE);
                // Only displays the stored value; an answer is recorded when the time picker
                // returns through onActivityResult.
                sectionDatetime.setText(getInputText(content));
                break;
            default:
                break;
        }

        // Runs after the content is drawn and after any setText above has stored an answer, so the
        // enabled state reflects the current row.
        updateButtons();
    }

    private void updateButtons() {
        // Back is disabled only at the very first question, which keeps preQuestion from stepping
        // below section 0.
        lastButton.setEnabled(!(currentIndexPath.section == 0 && currentIndexPath.row == 0));

        // On the last row of the last section the next button turns into the commit button;
        // nextQuestion applies the same test to choose between advancing and committing.
        if (currentIndexPath.section == questionnaire.content().size() - 1 && currentIndexPath.row == questionnaire.questions(currentIndexPath.section).size() - 1) {
            nextButton.setText(R.string.question_commit);
        } else {
            nextButton.setText(R.string.question_next);
        }
        updateNextButtonEnabled();
    }

    /**
     * Enables next only when the current row has an acceptable answer, expressed as a count that
     * must end above zero.
     */
    private void updateNextButtonEnabled() {
        Map<String, Object> content = questionnaire.questions(currentIndexPath.section)
                .get(currentIndexPath.row);
        Questionnaire.ContentOptionType type = Questionnaire.getType(content);
        int selectCount = 0;
        // A row with no stored answer keeps the count at 0, so next stays disabled.
        if (responses.size() > currentIndexPath.section && responses.get(currentIndexPath.section).size() > currentIndexPath.row) {
            if (type == Questionnaire.ContentOptionType.SINGLE) {
                // SINGLE: any entry counts as one selection.
                selectCount = responses.get(currentIndexPath.section).get(currentIndexPath.row).size() > 0 ? 1 : 0;
            } else if (type == Questionnaire.ContentOptionType.DOUBLE) {
                // DOUBLE needs at least two entries; a map with one entry gives 0 and disables
                // next.
                selectCount = responses.get(currentIndexPath.section).get(currentIndexPath.row).size() > 1 ? 2 : 0;
            } else {
                // MULTIPLE, INPUT and DATETIME use the number of entries directly.
                selectCount = responses.get(currentIndexPath.section).get(currentIndexPath.row).size();
            }

            //任一值为空时不可进入下一题
            if (type == Questionnaire.ContentOptionType.SINGLE && responses.get(currentIndexPath.section).get(currentIndexPath.row).size() > 1) {
                for (String value : responses.get(currentIndexPath.section).get(currentIndexPath.row).values()) {
                    if (value.length() == 0) {
                        selectCount = 0;
                        break;
                    }
                }
            } else if (type == Questionnaire.ContentOptionType.INPUT || type == Questionnaire.ContentOptionType.DATETIME) {
                // Input and date answers need at least one entry and no empty value; for example
                // {key: ""} from an untouched text box has size 1 but is reset to 0.
                Map<String, String> map = responses.get(currentIndexPath.section).get(currentIndexPath.row);
                if (map.size() == 0) {
                    selectCount = 0;
                } else {
                    for (String value : map.values()) {
                        if (value.length() == 0) {
                            selectCount = 0;
                            break;
                        }
                    }
                }
            }
        }

        nextButton.setEnabled(selectCount > 0);
    }

    private String getInputText(Map<String, Object> content) {
        // Returns the value stored under the question's key for the current row, or "" when the
        // row has no answer yet or the key is absent.
        if (responses.size() - 1 >= currentIndexPath.section && responses.get(currentIndexPath.section).size() - 1 >= currentIndexPath.row) {
            String inputKey = Questionnaire.getKey(content);
            Map<String, String> map = responses.get(currentIndexPath.section).get(currentIndexPath.row);
            if (map.containsKey(inputKey)) {
                return map.get(inputKey);
            }
        }
        return "";
    }

    private String getNumberText() {
        // Position counts all rows of earlier sections plus the current row index plus one. For
        // example, with section sizes 3 and 5 at section 1, row 2, this gives 3 + 3 = 6, and with
        // a total of 8 the text is "6/8题".
        int number = 0;
        for (int i = 0; i <= currentIndexPath.section; i++) {
            number += i == currentIndexPath.section ? currentIndexPath.row + 1 : questionnaire.questions(i).size();
        }

        // The total is summed over all sections once and cached; the questionnaire is assigned
        // only in onCreate.
        if (total == -1) {
            total = 0;
            for (int i = 0; i < questionnaire.content().size(); i++) {
                total += questionnaire.questions(i).size();
            }
        }
        return String.format("%d/%d题", number, total);
    }

    /**
     * Stores value as the current row's answer, replacing any earlier one, then rechecks the next
     * button. The first branch starts a new section list and the second appends a row; both add at
     * the end, so the new index must equal the current list size, which forward navigation keeps
     * true.
     */
    private void sectionChanged(final Map<String, String> value) {
        if (responses.size() - 1 < currentIndexPath.section) {
            List<Map<String, String>> list = new ArrayList<>();
            list.add(value);
            responses.add(list);
        } else if (responses.get(currentIndexPath.section).size() - 1 < currentIndexPath.row) {
            responses.get(currentIndexPath.section).add(value);
        } else {
            // Remove followed by insert at the same index replaces the answer and keeps the list
            // length unchanged.
            responses.get(currentIndexPath.section).remove(currentIndexPath.row);
            responses.get(currentIndexPath.section).add(currentIndexPath.row, value);
        }
        updateNextButtonEnabled();
    }

    /**
     * Wraps the text in a one-entry map under the question's key. Null becomes "" and whitespace
     * is trimmed, so an all-blank entry counts as empty in updateNextButtonEnabled.
     */
    private void inputChanged(String text) {
        Map<String, Object> content = questionnaire.questions(currentIndexPath.section).get(currentIndexPath.row);
        String key = Questionnaire.getKey(content);
        Map<String, String> value = new HashMap<>();
        value.put(key, text == null ? "" : text.trim());
        sectionChanged(value);
    }

    private void inputDateTimeChanged() {
        // Opens the picker seeded with the value currently shown; the picked value arrives in
        // onActivityResult.
        TimePickerWindow.show(this, sectionDatetime.getText().toString(), 1001);
    }

    private void preQuestion() {

        // At the first row, steps back to the last row of the previous section; the back button is
        // disabled at (0,0), so the section never goes negative.
        if (currentIndexPath.row == 0) {
            currentIndexPath.section--;
            currentIndexPath.row = questionnaire.questions(currentIndexPath.section).size() - 1;
        } else {
            currentIndexPath.row--;
        }

        updateView();
    }

    private void nextQuestion() {
        // On the final question nothing moves; commit runs only after the user confirms the
        // dialog.
        if (currentIndexPath.section == questionnaire.content().size() - 1
                && currentIndexPath.row == questionnaire.questions(currentIndexPath.section).size() - 1) {
            AlertUtil.showQuestionCommit(this, new AlertUtil.CallBack() {
                @Override
                public void ok() {
                    commit();
                }
            });
        } else {
            if (currentIndexPath.row == questionnaire.questions(currentIndexPath.section).size() - 1) {
                // The constructor takes the row first, so this is row 0 of the next section.
                currentIndexPath = new IndexPath(0, currentIndexPath.section + 1);
            } else {
                currentIndexPath.row++;
            }
            updateView();
        }
    }

    private void commit() {
        // Flattens every answer map into one map. Keys are expected to be unique across questions;
        // a repeated key keeps the value from the later question.
        Map<String, Object> result = new HashMap<>();
        for (List<Map<String, String>> sections : responses) {
            for (Map<String, String> map : sections) {
                result.putAll(map);
            }
        }

        // The save path follows whichever section model was supplied, and INTENT_VALUE_TYPE
        // selects the table within it.
        if (section02 != null) {
            saveSection02(result, (Questionnaire.TableType) getIntent().getSerializableExtra(INTENT_VALUE_TYPE));
        } else {
            saveSection03(result, (Questionnaire.TableType) getIntent().getSerializableExtra(INTENT_VALUE_TYPE));
        }
    }

    /**
     * Stores the answers through the setter for the chosen table and picks that table's endpoint
     * name. The same map is posted, and only the success callback closes the page.
     */
    private void saveSection02(Map<String, Object> result, Questionnaire.TableType type) {
        String url = "";
        switch (type) {
            case SAS:
                section02.setSas(result);
                url = "tst2_4";
                break;
            case SDS:
                section02.setSds(result);
                url = "tst2_5";
                break;
            case THI:
                section02.setThi(result);
                url = "tst2_3";
                break;
            case PSQI:
                section02.setPsqi(result);
                url = "tst2_6";
                break;
            case TMH2:
                section02.setMh(result);
                url = "tst2_10";
                break;
            case HADS:
                section02.setHads(result);
                url = "tst2_11";
                break;
        }

        HttpUtil.firstVisitQuestionnaireSave(this, result, url, new HttpUtil.CallBackNull() {
            @Override
            public void success() {
                saveSuccess();
            }
        });
    }

    /**
     * Same as saveSection02, but for the return-visit model; it covers three table types.
     */
    private void saveSection03(Map<String, Object> result, Questionnaire.TableType type) {
        String url = "";
        switch (type) {
            case THI:
                section03.setThi(result);
                url = "tst3_2";
                break;
            case PSQI:
                section03.setPsqi(result);
                url = "tst3_3";
                break;
            case HADS:
                section03.setHads(result);
                url = "tst3_7";
                break;
        }

        // Return-visit saves also send the section03 uuid with the answers.
        HttpUtil.returnVisitQuestionnaireSave(this, result, section03.getUuid(), url, new HttpUtil.CallBackNull() {
            @Override
            public void success() {
                saveSuccess();
            }
        });
    }

    /**
     * Gives the updated model back to the caller under the same extra key it arrived with, then
     * closes the page.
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

    /**
     * Mutable position of the current question. The constructor takes (row, section), the reverse
     * of the field order.
     */
    static class IndexPath {
        int section;
        int row;

        IndexPath(int row, int section) {
            this.section = section;
            this.row = row;
        }
    }

}
