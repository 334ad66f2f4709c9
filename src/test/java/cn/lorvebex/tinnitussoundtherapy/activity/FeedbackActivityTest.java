/*
 * Drives the patient-to-doctor message screens the way a user would, under Robolectric: sign in,
 * open the message list, compose a message on the add screen, and check the rows. The @Before
 * method starts the served backend through AppSupport.serve before any sign-in. The send helper
 * opens FeedbackAddActivity from the list, types and submits, then passes the add screen's result
 * back to the list, which is expected to load its messages again. The assertRow helper reads each
 * row's side from its horizontal gravity and also requires a full timestamp.
 */
package cn.lorvebex.tinnitussoundtherapy.activity;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import cn.lorvebex.tinnitussoundtherapy.AppSupport;
import cn.lorvebex.tinnitussoundtherapy.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    @Before
    public void serve() {
        // Every test signs in, so the backend must be served before the test body runs.
        AppSupport.serve();
    }

    /** 患者 1：有一条医生的未读留言；打开留言板读过后角标消失，写一条发出去排在最后 */
    @Test
    public void readAndSendThroughTheBottomSheet() {
        HomeActivity home = AppSupport.signIn("13812345678", "123456");
        View badge = home.findViewById(R.id.home_biofeedback_msg);
        // The badge depends on an unread-count reply that arrives asynchronously, so the test
        // polls for it instead of checking once.
        AppSupport.idleUntil("the unread badge", () -> badge.getVisibility() == View.VISIBLE);

        home.findViewById(R.id.home_biofeedback).performClick();
        // While an unread message exists, the bottom sheet's entry carries the unread suffix.
        TextView entry = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_review_feedback);
        assertEquals("医患留言（未读消息）", entry.getText().toString());
        entry.performClick();
        FeedbackActivity feedback = AppSupport.open(home, FeedbackActivity.class);
        ListView list = feedback.findViewById(R.id.feedback_list);
        // This patient has exactly one seeded message, from the doctor, so one row means the load
        // has finished.
        AppSupport.idleUntil("the messages", () -> list.getAdapter().getCount() == 1);
        assertRow(list, 0, false, "您好，请每天按计划完成声治疗，并尽快填写首诊问卷。");

        send(feedback, "耳鸣好些了");
        AppSupport.idleUntil("the message sent", () -> list.getAdapter().getCount() == 2);
        assertRow(list, 1, true, "耳鸣好些了");

        // Resuming home makes it query the unread state again; opening the list has marked the
        // message as read, so the badge must end up GONE.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
        AppSupport.idleUntil("the badge gone", () -> badge.getVisibility() == View.GONE);
    }

    /** 患者 2 还没有留言：只显示医生一侧的问候；空的不发；第一条连同问候一起存下 */
    @Test
    public void greetingAndEmptyText() {
        AppSupport.signIn("13987654321", "654321");
        ListView list = openFeedback();
        // This patient has no stored messages, so the only row is the doctor-side greeting.
        AppSupport.idleUntil("the greeting", () -> list.getAdapter().getCount() == 1);
        assertRow(list, 0, false, "您好，请问有什么问题需要咨询？");

        FeedbackActivity feedback = (FeedbackActivity) list.getContext();
        send(feedback, "");
        // Waits a fixed 500 ms instead of polling, because the expected result is that nothing
        // changes.
        AppSupport.idleFor(500);
        assertEquals(1, list.getAdapter().getCount());
        // A fresh screen also shows only the greeting, which proves the empty text was never
        // stored.
        assertEquals(1, openFeedbackAndWait().getAdapter().getCount());

        send(feedback, "晚上耳鸣更响");
        AppSupport.idleUntil("the message sent", () -> list.getAdapter().getCount() == 2);
        // A freshly built screen reads two rows back, greeting first, so the greeting was stored
        // together with the first real message.
        ListView again = openFeedbackAndWait();
        assertEquals(2, again.getAdapter().getCount());
        assertRow(again, 0, false, "您好，请问有什么问题需要咨询？");
        assertRow(again, 1, true, "晚上耳鸣更响");
    }

    /** 网络断着时打开，留言没读到；网络好了写一条：发出去，列表重新读取，有它 */
    @Test
    public void sendBeforeTheMessagesAreIn() {
        AppSupport.signIn("13812345678", "123456");
        ShadowConnectivityManager network = shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class));
        // Marks the mobile network as disconnected before the screen is built, so its first load
        // fails.
        network.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // The toast proves the first load was attempted and failed before the network comes back.
        AppSupport.idleUntil("no network", () -> "网络不可用！".equals(ShadowToast.getTextOfLatestToast()));
        network.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        send(feedback, "耳鸣好些了");
        ListView list = feedback.findViewById(R.id.feedback_list);
        // The count can reach 2, the seeded message plus the new one, only if the list fetches
        // again after the send.
        AppSupport.idleUntil("the message sent", () -> list.getAdapter().getCount() == 2);
        assertRow(list, 1, true, "耳鸣好些了");
    }

    /**
     * Builds a fresh screen through its whole lifecycle with no extras and returns its list at
     * once, without waiting for any data.
     */
    private static ListView openFeedback() {
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        return feedback.findViewById(R.id.feedback_list);
    }

    /**
     * Any row counts as loaded, because the list always shows at least the seeded message or the
     * greeting.
     */
    private static ListView openFeedbackAndWait() {
        ListView list = openFeedback();
        AppSupport.idleUntil("the messages", () -> list.getAdapter().getCount() > 0);
        return list;
    }

    private static void send(FeedbackActivity feedback, String text) {
        feedback.findViewById(R.id.feedback_editor).performClick();
        FeedbackAddActivity add = AppSupport.open(feedback, FeedbackAddActivity.class);
        ((EditText) add.findViewById(R.id.feedback_add_editor)).setText(text);
        add.findViewById(R.id.feedback_add_button).performClick();
        // Without handing the add screen's result back, the list would not learn that a message
        // was sent.
        AppSupport.returnResult(feedback, add);
    }

    private static void assertRow(ListView list, int position, boolean patient, String text) {
        LinearLayout row = (LinearLayout) list.getAdapter().getView(position, null, list);
        // Patient rows are right-aligned and doctor rows left-aligned; masking out the vertical
        // bits lets a combined gravity such as RIGHT|CENTER_VERTICAL still pass.
        assertEquals(patient ? android.view.Gravity.RIGHT : android.view.Gravity.LEFT, row.getGravity() & android.view.Gravity.HORIZONTAL_GRAVITY_MASK);
        assertEquals(text, ((TextView) row.findViewById(R.id.feedback_item_text)).getText().toString());
        // Requires a full date and time, for example four-digit year, two-digit month and day,
        // then hh:mm:ss.
        assertTrue(((TextView) row.findViewById(R.id.feedback_item_time)).getText().toString()
                .matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));
    }
}
