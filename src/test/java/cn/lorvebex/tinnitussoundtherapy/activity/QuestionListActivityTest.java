/*
 * Drives the questionnaire list screen through Robolectric, from the home screen's entry rows to
 * answering a questionnaire and reading back what was saved. Each test either signs in or fills
 * ConstantUtil's static user and section fields, then opens the list and steps into a question
 * page or the VAS slider screen. It answers, confirms the submit dialog, waits until that screen
 * is finishing and passes its result back to the list. Saved answers are checked by tapping a home
 * entry again and reading the Section02 or Section03 extra from the intent it starts. The dialog
 * helpers always act on the latest dialog Robolectric recorded, so they must run right after the
 * click that showed it.
 */
package cn.lorvebex.tinnitussoundtherapy.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TimePicker;

import cn.lorvebex.dfusionlibrary.window.time.TimePickerWindow;
import cn.lorvebex.tinnitussoundtherapy.AppSupport;
import cn.lorvebex.tinnitussoundtherapy.R;
import cn.lorvebex.tinnitussoundtherapy.constant.ConstantUtil;
import cn.lorvebex.tinnitussoundtherapy.model.Section01;
import cn.lorvebex.tinnitussoundtherapy.model.Section02;
import cn.lorvebex.tinnitussoundtherapy.model.Section03;
import cn.lorvebex.tinnitussoundtherapy.model.User;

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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Robolectric runner gives these tests real Android views, dialogs and activity starts without
 * a device, so clicks, visibility and enabled state can be checked directly.
 */
@RunWith(RobolectricTestRunner.class)
public class QuestionListActivityTest {

    /**
     * JUnit runs this before each test, so every test below starts after AppSupport.serve().
     */
    @Before
    public void setUp() {
        AppSupport.serve();
    }


    /**
     * Clicks the choice control inside the row at index in the page's sections container; index
     * counts rows in layout order, so 0 is the first option of the current question.
     */
    private static void option(Activity page, int index) {
        ((ViewGroup) page.findViewById(R.id.question_page_sections)).getChildAt(index)
                .findViewById(R.id.questionnaire_section).performClick();
    }

    /**
     * Casts whatever dialog was shown last; if that is not an AlertDialog the cast throws, which
     * is why the return visit tests first wait until the latest dialog is one.
     */
    private static AlertDialog alert() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Reads the message through the Robolectric shadow rather than through the dialog's own views.
     */
    private static String alertMessage() {
        return shadowOf(alert()).getMessage().toString();
    }

    /**
     * Accepts the latest dialog, which is the submit prompt after a page or the new-questionnaire
     * question after the return visit row.
     */
    private static void confirm() {
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * The biofeedback entry shows a chooser dialog and its return visit row is clicked; what
     * follows depends on the signed-in patient's data.
     */
    private static void openReturnVisit(HomeActivity home) {
        home.findViewById(R.id.home_biofeedback).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_review_visit).performClick();
    }

    /** home_first opens the list; PSQI is answered page by page (time, input, single), saved, shown done. */
    @Test
    public void firstVisitQuestionnaireIsAnsweredAndSaved() {
        // Signs in as the first patient, whose first visit is not finished, and opens the list
        // that the home_first click starts.
        HomeActivity home = AppSupport.signIn("13812345678", "123456");
        home.findViewById(R.id.home_first).performClick();
        QuestionListActivity list = AppSupport.open(home, QuestionListActivity.class);
        assertEquals("张三", AppSupport.text(list, R.id.question_list_name));
        // On this patient's data the new history row shows instead of the old one, and HADS shows
        // while SAS stays hidden, the reverse of the last test where SAS has an answer.
        assertEquals(View.VISIBLE, list.findViewById(R.id.question_list_history_new).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.question_list_history).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.question_list_sas).getVisibility());
        assertEquals(View.VISIBLE, list.findViewById(R.id.question_list_hads).getVisibility());

        list.findViewById(R.id.question_list_psqi).performClick();
        QuestionPageActivity page = AppSupport.open(list, QuestionPageActivity.class);
        assertEquals("以下问题与您最近一个月的睡眠有关。", AppSupport.text(page, R.id.question_page_instruction));
        // The PSQI page holds three questions, and Next stays disabled until the current one is
        // answered.
        assertEquals("1/3题", AppSupport.text(page, R.id.question_page_count));
        View next = page.findViewById(R.id.question_page_next);
        assertFalse(next.isEnabled());

        // The time question opens a picker window; setting 22:30 and pressing forward hands the
        // time back to the page, which fills the field and enables Next.
        page.findViewById(R.id.question_page_datetime).performClick();
        TimePickerWindow picker = AppSupport.open(page, TimePickerWindow.class);
        TimePicker time = picker.findViewById(cn.lorvebex.dfusionlibrary.R.id.time_picker);
        AppSupport.idleUntil("the picker's start time", time::is24HourView); // set from a thread of its own
        time.setHour(22);
        time.setMinute(30);
        picker.findViewById(cn.lorvebex.dfusionlibrary.R.id.window_bottom_forward).performClick();
        AppSupport.returnResult(page, picker);
        assertEquals("22:30", AppSupport.text(page, R.id.question_page_datetime));
        assertTrue(next.isEnabled());

        next.performClick();
        assertEquals("2/3题", AppSupport.text(page, R.id.question_page_count));
        ((EditText) page.findViewById(R.id.question_page_input)).setText("7");
        next.performClick();
        // On the last question Next is relabelled as the submit button.
        assertEquals("提交", AppSupport.text(page, R.id.question_page_next));
        // The chosen option's title, not its index, is what gets stored as psqi_3.
        option(page, 1);
        next.performClick();
        // Confirming starts the save; the wait ends once the page is finishing, and only then is
        // its result fed back to the list.
        confirm();
        AppSupport.idleUntil("the answers saved", page::isFinishing);
        AppSupport.returnResult(list, page);
        // A disabled icon marks a finished questionnaire, and clicking its row then only shows the
        // completed message instead of reopening it.
        assertFalse(list.findViewById(R.id.question_list_psqi_icon).isEnabled());
        list.findViewById(R.id.question_list_psqi).performClick();
        assertEquals("您的调查问卷已完成！", alertMessage());

        // Tapping home_first again passes the stored Section02, which proves the three answers
        // were kept under psqi_1 to psqi_3.
        home.findViewById(R.id.home_first).performClick();
        Section02 saved = (Section02) AppSupport.nextStarted(home).getSerializableExtra(QuestionListActivity.INTENT_MODEL_SECTION02);
        assertEquals(Map.of("psqi_1", "22:30", "psqi_2", "7", "psqi_3", "较好"), saved.getPsqi());
    }

    /** The VAS row's two sliders, saved as vas_1 and vas_2, shown done. */
    @Test
    public void vasScoresAreSaved() {
        HomeActivity home = AppSupport.signIn("13812345678", "123456");
        home.findViewById(R.id.home_first).performClick();
        QuestionListActivity list = AppSupport.open(home, QuestionListActivity.class);
        list.findViewById(R.id.question_list_vas).performClick();
        QuestionVasActivity vas = AppSupport.open(list, QuestionVasActivity.class);
        ((SeekBar) vas.findViewById(R.id.question_vas_volume_seekbar)).setProgress(30);
        ((SeekBar) vas.findViewById(R.id.question_vas_trouble_seekbar)).setProgress(100);
        assertEquals("30", AppSupport.text(vas, R.id.question_vas_volume_score));
        assertEquals("100", AppSupport.text(vas, R.id.question_vas_trouble_score));
        vas.findViewById(R.id.question_vas_button).performClick();
        confirm();
        AppSupport.idleUntil("the scores saved", vas::isFinishing);
        AppSupport.returnResult(list, vas);
        assertFalse(list.findViewById(R.id.question_list_vas_icon).isEnabled());

        home.findViewById(R.id.home_first).performClick();
        Section02 saved = (Section02) AppSupport.nextStarted(home).getSerializableExtra(QuestionListActivity.INTENT_MODEL_SECTION02);
        // The volume slider is saved as vas_1 and the trouble slider as vas_2, both as strings.
        assertEquals(Map.of("vas_1", "30", "vas_2", "100"), saved.getVas());
    }

    /** Patient 2 has no return visit: asked, one is created, HADS saved under its uuid, then it is the current one. */
    @Test
    public void returnVisitIsCreatedAnsweredAndReopened() {
        // The second patient has no return visit yet, so the chooser asks whether to fill in a new
        // questionnaire.
        HomeActivity home = AppSupport.signIn("13987654321", "654321");
        openReturnVisit(home);
        // The question appears after the chooser, so wait until the latest dialog is an
        // AlertDialog before reading it.
        AppSupport.idleUntil("the question", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals("是否填写新的问卷？", alertMessage());
        confirm();
        QuestionListActivity list = AppSupport.open(home, QuestionListActivity.class);
        assertEquals("复诊问卷", AppSupport.text(list, R.id.navigation_title));
        // A return visit list shows only THI, HADS, PSQI and VAS; both history rows and SAS and
        // SDS are hidden.
        for (int id : new int[]{R.id.question_list_history, R.id.question_list_history_new, R.id.question_list_sas, R.id.question_list_sds}) {
            assertEquals(View.GONE, list.findViewById(id).getVisibility());
        }
        for (int id : new int[]{R.id.question_list_thi, R.id.question_list_hads, R.id.question_list_psqi, R.id.question_list_vas}) {
            assertEquals(View.VISIBLE, list.findViewById(id).getVisibility());
        }

        list.findViewById(R.id.question_list_hads).performClick();
        QuestionPageActivity page = AppSupport.open(list, QuestionPageActivity.class);
        // Options 0 and 2 of the two HADS questions are saved as their titles under hads_1 and
        // hads_2.
        option(page, 0);
        page.findViewById(R.id.question_page_next).performClick();
        option(page, 2);
        page.findViewById(R.id.question_page_next).performClick();
        confirm();
        AppSupport.idleUntil("the answers saved", page::isFinishing);
        AppSupport.returnResult(list, page);
        assertFalse(list.findViewById(R.id.question_list_hads_icon).isEnabled());

        // Once a return visit exists, the same row starts the list directly with it, without
        // asking again.
        openReturnVisit(home);
        Section03 current = (Section03) AppSupport.nextStarted(home).getSerializableExtra(QuestionListActivity.INTENT_MODEL_SECTION03);
        Section03 created = (Section03) list.getIntent().getSerializableExtra(QuestionListActivity.INTENT_MODEL_SECTION03);
        // The matching uuid shows that the reopened visit is the one created above, not a second
        // new one.
        assertEquals(created.getUuid(), current.getUuid());
        assertEquals(Map.of("hads_1", "很少", "hads_2", "经常"), current.getHads());
    }

    /** Patient 1's first visit is unfinished, so the stand-in's message shows. */
    @Test
    public void returnVisitRefusedShowsTheMessage() {
        // The first patient's first visit is unfinished, so the return visit row only shows a
        // refusal message.
        HomeActivity home = AppSupport.signIn("13812345678", "123456");
        openReturnVisit(home);
        AppSupport.idleUntil("the message", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals("请先完成首诊问卷，再填写复诊问卷！", alertMessage());
        // No list is started when the return visit is refused.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    /** The old history row replaces the new one when answered; SAS and SDS replace HADS when either is. */
    @Test
    public void answeredOldHistoryAndSasChooseTheRows() {
        // Builds the list straight from an intent instead of signing in, so the static user and
        // section01 are set by hand first.
        ConstantUtil.user = User.toBean(Map.of("oid", 1, "patientPhone", "13812345678"));
        ConstantUtil.section01 = Section01.toBean(Map.of("tst1_2", "张三"));
        // tst2_2 carries an old history answer and tst2_4 an SAS answer; these two answers drive
        // which rows appear below.
        Section02 section02 = Section02.toBean(Map.of("tst2_2", Map.of("tmh_1", "左耳"), "tst2_4", Map.of("sas_2", "很少")));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuestionListActivity.class)
                .putExtra(QuestionListActivity.INTENT_MODEL_SECTION02, section02);
        QuestionListActivity list = Robolectric.buildActivity(QuestionListActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, list.findViewById(R.id.question_list_history).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.question_list_history_new).getVisibility());
        assertEquals(View.VISIBLE, list.findViewById(R.id.question_list_sas).getVisibility());
        assertEquals(View.VISIBLE, list.findViewById(R.id.question_list_sds).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.question_list_hads).getVisibility());
        // The old history row counts as finished because tst2_2 has an answer.
        assertFalse(list.findViewById(R.id.question_list_history_icon).isEnabled());

        // SDS shows alongside SAS but has no answers of its own, so its icon stays enabled while
        // SAS is treated as done.
        assertTrue(list.findViewById(R.id.question_list_sds_icon).isEnabled());
        list.findViewById(R.id.question_list_sas).performClick();
        assertEquals("您的调查问卷已完成！", alertMessage());
    }
}
