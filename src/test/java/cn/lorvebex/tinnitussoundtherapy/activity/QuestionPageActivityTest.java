/*
 * Runs QuestionPageActivity on a small inline questionnaire to check how each question type
 * enables Next and how answers are kept across pages and merged on submit. setUp parses the JSON
 * with Gson into a Questionnaire and starts the page with type TMH2, that questionnaire and an
 * empty Section02. It keeps the page and its Next button in fields for the tests. The helpers find
 * the row at an index in the sections container and its choice or sub-input view, and check
 * compares the page counter and Next's enabled state in one call.
 */
package cn.lorvebex.tinnitussoundtherapy.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.lorvebex.tinnitussoundtherapy.AppSupport;
import cn.lorvebex.tinnitussoundtherapy.R;
import cn.lorvebex.tinnitussoundtherapy.constant.ConstantUtil;
import cn.lorvebex.tinnitussoundtherapy.model.Questionnaire;
import cn.lorvebex.tinnitussoundtherapy.model.Section02;
import cn.lorvebex.tinnitussoundtherapy.model.User;

import com.google.gson.Gson;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QuestionPageActivityTest {

    /** Two pages: single (with an input sub), double, multiple (with an input sub); input, single (with a single sub). */
    private static final String QUESTIONNAIRE = "[{'oid':9,'title':'T','tableType':'TMH2','content':{'content':["
            + "{'instruction':'甲','questions':["
            + "{'type':'single','title':'单','selections':[{'option_key':'a','option_title':'是'},"
            + "{'option_key':'a','option_title':'其他','option_sub':[{'type':'input','title':'请描述','key':'a_1'}]}]},"
            + "{'type':'double','title':'双','selections':[{'option_key':'b1','option_title':'一'},"
            + "{'option_key':'b2','option_title':'二'},{'option_key':'b3','option_title':'三'}]},"
            + "{'type':'multiple','title':'多','selections':[{'option_key':'c1','option_title':'一'},"
            + "{'option_key':'c2','option_title':'其他','option_sub':[{'type':'input','title':'请描述','key':'c2_1'}]}]}]},"
            + "{'instruction':'乙','questions':[{'type':'input','title':'输入','key':'d'},"
            + "{'type':'single','title':'程度','selections':[{'option_key':'e','option_title':'有','option_sub':[{'type':'single','title':'多重',"
            + "'selections':[{'option_key':'e_1','option_title':'轻'},{'option_key':'e_1','option_title':'重'}]}]},"
            + "{'option_key':'e','option_title':'无'}]}]}]}}]";

    /**
     * Set fresh by setUp before each test, so no answers carry over between tests.
     */
    private QuestionPageActivity page;
    private TextView next;

    @Before
    public void setUp() {
        AppSupport.serve();
        // Gson accepts the single-quoted JSON here and yields plain lists and maps, which
        // Questionnaire.toBean turns into the model.
        Questionnaire questionnaire = Questionnaire.toBean(new Gson().fromJson(QUESTIONNAIRE, List.class));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuestionPageActivity.class)
                .putExtra(QuestionPageActivity.INTENT_VALUE_TYPE, Questionnaire.TableType.TMH2)
                .putExtra(QuestionPageActivity.INTENT_MODEL_QUESTION, questionnaire)
                .putExtra(QuestionPageActivity.INTENT_MODEL_SECTION02, new Section02());
        page = Robolectric.buildActivity(QuestionPageActivity.class, intent).setup().get();
        next = page.findViewById(R.id.question_page_next);
    }

    /**
     * Each child of the sections container is one option row of the current question, in option
     * order.
     */
    private ViewGroup row(int index) {
        return (ViewGroup) ((ViewGroup) page.findViewById(R.id.question_page_sections)).getChildAt(index);
    }

    private RadioButton option(int index) {
        return row(index).findViewById(R.id.questionnaire_section);
    }

    /**
     * The text field of an option's input sub-question, found only on rows whose option has one.
     */
    private EditText sub(int index) {
        return row(index).findViewById(R.id.questionnaire_section_sub_editor);
    }

    private void check(String count, boolean nextOn) {
        assertEquals(count, ((TextView) page.findViewById(R.id.question_page_count)).getText().toString());
        assertEquals(nextOn, next.isEnabled());
    }

    /** Next stays off until the question is answered as its type asks; the count and instruction follow the page. */
    @Test
    public void nextFollowsTheAnswerOfEachType() {
        assertEquals("甲", ((TextView) page.findViewById(R.id.question_page_instruction)).getText().toString());
        // Previous is disabled on the first question.
        assertFalse(page.findViewById(R.id.question_page_last).isEnabled());
        check("1/5题", false);
        // Choosing the option with an input sub does not count as an answer until its description
        // has text.
        option(1).performClick();
        check("1/5题", false); // its description is still empty
        sub(1).setText("耳胀");
        check("1/5题", true);

        // The double question needs two choices: one leaves Next off and two turn it on.
        next.performClick();
        option(0).performClick();
        check("2/5题", false);
        option(1).performClick();
        check("2/5题", true);
        option(2).performClick(); // a third choice drops the first
        assertFalse(option(0).isChecked());
        check("2/5题", true);

        next.performClick();
        option(0).performClick();
        assertFalse(option(1).isChecked());
        check("3/5题", true);
        option(1).performClick();
        sub(1).setText("嗡");
        option(0).performClick();
        assertTrue(option(1).isChecked()); // typing and choosing another keep the described one
        assertEquals("嗡", sub(1).getText().toString());
        option(1).performClick();
        check("3/5题", false);
        // Leaves the multiple question answered with option 0 so that Next can move on.
        option(0).performClick();

        next.performClick();
        assertEquals("乙", ((TextView) page.findViewById(R.id.question_page_instruction)).getText().toString());
        EditText input = page.findViewById(R.id.question_page_input);
        // Whitespace-only text does not count as an answer to an input question.
        input.setText("  ");
        check("4/5题", false);
        input.setText("3");
        check("4/5题", true);

        next.performClick();
        assertEquals("提交", next.getText().toString());
        check("5/5题", false);
        // Child 1 of row 0's sub container is the RadioGroup of the nested single question; its
        // second button is clicked.
        RadioGroup subGroup = (RadioGroup) ((ViewGroup) row(0).findViewById(R.id.questionnaire_section_sub_radio_group)).getChildAt(1);
        subGroup.getChildAt(1).performClick(); // choosing a sub answer chooses its row
        assertTrue(option(0).isChecked());
        check("5/5题", true);
    }

    /** Previous keeps the answers; the submit merges every page's answers, changed ones replaced, under the key. */
    @Test
    public void previousKeepsAnswersAndSubmitMergesThem() {
        // Submitting runs with this static user set, as it would be after sign-in.
        ConstantUtil.user = User.toBean(Map.of("oid", 1, "patientPhone", "13812345678"));
        // Answers every page: a, then b1 and b2, then c2 with its description, d as 3, and finally
        // e's second option.
        option(0).performClick();
        next.performClick();
        option(0).performClick();
        option(1).performClick();
        next.performClick();
        option(1).performClick();
        sub(1).setText("嗡");
        next.performClick();
        ((EditText) page.findViewById(R.id.question_page_input)).setText("3");
        next.performClick();
        option(1).performClick();

        // Going back restores each page's answers, including the sub text and both double choices.
        page.findViewById(R.id.question_page_last).performClick();
        check("4/5题", true);
        assertEquals("3", ((EditText) page.findViewById(R.id.question_page_input)).getText().toString());
        page.findViewById(R.id.question_page_last).performClick();
        check("3/5题", true);
        assertTrue(option(1).isChecked());
        assertEquals("嗡", sub(1).getText().toString());
        page.findViewById(R.id.question_page_last).performClick();
        assertTrue(option(0).isChecked() && option(1).isChecked());
        // A third double choice drops b1, leaving b2 and b3.
        option(2).performClick();
        // Walking forward again keeps the answers already given, and the last click brings up the
        // submit prompt.
        next.performClick();
        next.performClick();
        next.performClick();
        assertTrue(option(1).isChecked());
        next.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppSupport.idleUntil("the answers saved", page::isFinishing);

        // With the TMH2 type the answers land in the mh map: b1 is gone because it was replaced,
        // the description sits under c2_1, and single questions store the chosen title under their
        // shared key.
        Section02 result = (Section02) shadowOf(page).getResultIntent().getSerializableExtra(QuestionPageActivity.INTENT_MODEL_SECTION02);
        assertEquals(Map.of("a", "是", "b2", "二", "b3", "三", "c2", "其他", "c2_1", "嗡", "d", "3", "e", "无"), result.getMh());
    }
}
