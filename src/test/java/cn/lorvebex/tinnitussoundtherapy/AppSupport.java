package cn.lorvebex.tinnitussoundtherapy;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import cn.lorvebex.dfusionlibrary.dialog.loading.LoadingDialog;
import cn.lorvebex.tinnitussoundtherapy.activity.HomeActivity;
import cn.lorvebex.tinnitussoundtherapy.activity.MainActivity;
import cn.lorvebex.tinnitussoundtherapy.constant.ConstantUtil;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import standin.ClinicServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part in the tests: the clinic-service stand-in, the main looper that loopj answers
 * through, and the activities the system would start.
 */
public final class AppSupport {

    private AppSupport() {}

    /** The stand-in runs with its seed data; the app's shared state is as at a fresh start. */
    public static void serve() {
        ClinicServer.start();
        ClinicServer.reset();
        ConstantUtil.user = null;
        ConstantUtil.section01 = null;
        ConstantUtil.thisActivityClose = false;
        // 上一个测试留下的回调和加载框：新启动的程序没有
        shadowOf(getMainLooper()).idle();
        LoadingDialog.close();
    }

    /** Runs the main looper until the condition holds; fails after thirty seconds (a loaded machine is slow). */
    public static void idleUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30_000;
        while (true) {
            shadowOf(getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for: " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper until the grid's adapter has changed; each time it changes, the condition must hold. */
    public static void holdsAtEachChange(GridView grid, String what, BooleanSupplier condition) {
        int[] changes = new int[2];
        DataSetObserver check = new DataSetObserver() {
            @Override
            public void onChanged() {
                changes[condition.getAsBoolean() ? 0 : 1]++;
            }
        };
        grid.getAdapter().registerDataSetObserver(check);
        idleUntil("the grid drawn", () -> changes[0] + changes[1] > 0);
        idleFor(2000);
        grid.getAdapter().unregisterDataSetObserver(check);
        assertEquals(what, 0, changes[1]);
    }

    /** Runs the main looper for a while, for answers that should change nothing. */
    public static void idleFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        idleUntil(millis + " ms", () -> System.currentTimeMillis() >= end);
    }

    /** Waits for the next activity the given one starts and returns its intent. */
    public static Intent nextStarted(Activity from) {
        ShadowActivity shadow = shadowOf(from);
        Intent[] next = new Intent[1];
        idleUntil("an activity started from " + from.getClass().getSimpleName(),
                () -> (next[0] = shadow.getNextStartedActivity()) != null);
        return next[0];
    }

    /** Builds, through its whole start, the activity the given one starts next. */
    public static <T extends Activity> T open(Activity from, Class<T> type) {
        Intent intent = nextStarted(from);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Hands a finished child's result back to the activity that started it for one. */
    public static void returnResult(Activity parent, Activity child) {
        ShadowActivity shadow = shadowOf(child);
        shadowOf(parent).receiveResult(child.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
    }

    /**
     * Fills the login form and taps sign in, once the form shows after the 2-second welcome page;
     * signing in before that would leave its timer to sign in a second time (a retried request
     * sleeps the shared clock on).
     */
    public static void submitLogin(MainActivity main, String phone, String password) {
        View form = main.findViewById(R.id.login_login);
        idleUntil("the login form", () -> {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
            return form.getVisibility() == View.VISIBLE;
        });
        ((EditText) main.findViewById(R.id.login_username)).setText(phone);
        ((EditText) main.findViewById(R.id.login_password)).setText(password);
        main.findViewById(R.id.login_button).performClick();
    }

    /** The text that a TextView of the activity shows. */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A horizontal fling across the middle of the calendar grid, from and to fractions of its width. */
    public static void fling(Activity activity, float from, float to) {
        GridView grid = activity.findViewById(R.id.calendar_day);
        int[] at = new int[2];
        grid.getLocationInWindow(at);
        float y = at[1] + grid.getHeight() / 2f, width = grid.getWidth();
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, width * from, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, width * (from + to) / 2, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, width * to, y, 0));
    }

    /** Signs in through the login form as the patient would and opens the home screen. */
    public static HomeActivity signIn(String phone, String password) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        submitLogin(main, phone, password);
        HomeActivity home = open(main, HomeActivity.class);
        idleUntil("the patient's details", () -> ConstantUtil.section01 != null);
        return home;
    }
}
