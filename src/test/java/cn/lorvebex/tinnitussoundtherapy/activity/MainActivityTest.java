/*
 * Checks the launcher screen from the moment the app starts it: a two-second welcome page, then
 * the sign-in form. startWelcome builds the activity and saves in welcomeEnds the time at which
 * the welcome timer fires; tests then move the main looper clock to just before that time or
 * exactly to it. The tests cover automatic sign-in of a stored user, empty-field and
 * wrong-password alerts, the confirmation before switching accounts, the password eye toggle, and
 * the two policy pages.
 */
package cn.lorvebex.tinnitussoundtherapy.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import cn.lorvebex.tinnitussoundtherapy.AppSupport;
import cn.lorvebex.tinnitussoundtherapy.R;
import cn.lorvebex.tinnitussoundtherapy.constant.ConstantUtil;
import cn.lorvebex.tinnitussoundtherapy.model.User;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The launcher screen as the app starts it, against the clinic-service stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Uptime, in ms, at which the welcome page's timer is due; set by startWelcome and read by the
     * tests and loginForm.
     */
    private long welcomeEnds;

    @Before
    public void setUp() {
        AppSupport.serve();
    }

    /** Welcome page for 2 s, then the form, prefilled, and the stored user (oid > 0) is signed in without a tap */
    @Test
    public void welcomePageThenStoredUserSignsInOnItsOwn() {
        Map<String, Object> stored = new HashMap<>();
        stored.put("oid", 2);
        stored.put("patientPhone", "13987654321");
        stored.put("password", "654321");
        // The user is stored before the activity is built, so the screen finds it and prefills the
        // form on start.
        User.saveToLocal(RuntimeEnvironment.getApplication(), User.toBean(stored));

        long start = SystemClock.uptimeMillis();
        MainActivity main = startWelcome();
        assertEquals("13987654321", AppSupport.text(main, R.id.login_username));
        assertEquals("654321", AppSupport.text(main, R.id.login_password));
        // The timer must be due at least 2000 ms after the test began and at most 2000 ms after
        // the build finished.
        assertTrue(welcomeEnds >= start + 2000 && welcomeEnds <= SystemClock.uptimeMillis() + 2000);
        // Advances to 1 ms before the timer is due, so the welcome page must still be showing.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(welcomeEnds - 1 - SystemClock.uptimeMillis()));
        assertEquals(View.VISIBLE, main.findViewById(R.id.login_welcome).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.login_login).getVisibility());

        // The last millisecond runs the timer, which swaps the welcome page for the form.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(View.GONE, main.findViewById(R.id.login_welcome).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.login_login).getVisibility());
        // A stored user with oid > 0 reaches home with no tap, and the signed-in user then carries
        // oid 2.
        AppSupport.open(main, HomeActivity.class);
        assertEquals(Long.valueOf(2), ConstantUtil.user.getOid());
    }

    /** Empty field, wrong password, sign in, then another account after confirming */
    @Test
    public void signInAlertsAndAsksBeforeSwitchingAccount() {
        MainActivity main = loginForm();
        AppSupport.submitLogin(main, "13812345678", "");
        AlertDialog empty = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("用户名或密码不能为空！", ((TextView) empty.findViewById(android.R.id.message)).getText().toString());
        AppSupport.idleFor(300);
        // The only dialog shown is the alert; no loading dialog means no request was sent.
        assertEquals(1, ShadowDialog.getShownDialogs().size()); // 没有发请求（没有加载框）
        empty.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        AppSupport.submitLogin(main, "13812345678", "000000");
        // The server's error text is shown as a toast, and no activity is started.
        AppSupport.idleUntil("the stand-in's message", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        AppSupport.submitLogin(main, "13812345678", "123456");
        HomeActivity home = AppSupport.open(main, HomeActivity.class);
        AppSupport.idleUntil("张三's details", () -> "张三".equals(AppSupport.text(home, R.id.home_name)));
        // A successful sign-in stores the user locally; the account switch below depends on this.
        assertEquals("13812345678", User.getModelFromLocal(main).getPatientPhone());

        AppSupport.submitLogin(main, "13987654321", "654321");
        // Excludes the earlier empty-field alert, so only the new switch question ends the wait.
        AppSupport.idleUntil("the switch question", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog() != empty);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("切换账号本地数据将被清除，是否继续？", ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        HomeActivity other = AppSupport.open(main, HomeActivity.class);
        AppSupport.idleUntil("李四's details", () -> "李四".equals(AppSupport.text(other, R.id.home_name)));
        // After confirming, the new account replaces the stored user.
        assertEquals("13987654321", User.getModelFromLocal(main).getPatientPhone());
    }

    /** The eye shows the password, a second tap hides it */
    @Test
    public void eyeShowsAndHidesThePassword() {
        MainActivity main = loginForm();
        EditText password = main.findViewById(R.id.login_password);
        password.setText("123456");
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        main.findViewById(R.id.login_passowrd_icon).performClick();
        assertTrue(!(password.getTransformationMethod() instanceof PasswordTransformationMethod));
        main.findViewById(R.id.login_passowrd_icon).performClick();
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    /** The two links open their bundled page with its title; the progress bar hides once it has loaded */
    @Test
    public void policyLinksOpenTheirPages() throws Exception {
        MainActivity main = loginForm();
        // Each title and asset file pair matches the link at the same index in links.
        String[][] pages = {{"服务协议", "service_agreement.html"}, {"隐私政策", "privacy_policy.html"}};
        int[] links = {R.id.login_service, R.id.login_privacy};
        for (int i = 0; i < links.length; i++) {
            main.findViewById(links[i]).performClick();
            PropagateActivity page = AppSupport.open(main, PropagateActivity.class);
            assertEquals(pages[i][0], AppSupport.text(page, R.id.navigation_title));
            WebView web = page.findViewById(R.id.propagate_web);
            assertEquals("file:///android_asset/" + pages[i][1], shadowOf(web).getLastLoadedUrl());
            try (InputStream in = page.getAssets().open(pages[i][1])) {
                // The bundled page's own title must match the navigation title shown above it.
                assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<title>" + pages[i][0] + "</title>"));
            }
            assertEquals(View.VISIBLE, page.findViewById(R.id.propagate_progress).getVisibility());
            // Robolectric's WebView does not load pages, so the test calls the page client's
            // onPageFinished itself to make the progress bar hide.
            shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
            assertEquals(View.GONE, page.findViewById(R.id.propagate_progress).getVisibility());
        }
    }

    /** Builds the launcher screen and waits until its welcome timer, queued from a thread of its own, is set. */
    private MainActivity startWelcome() {
        long start = SystemClock.uptimeMillis();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper looper = shadowOf(getMainLooper());
        // The timer is queued from a thread of its own, so the test polls until the main looper
        // holds a task due at least 2 s after the start.
        AppSupport.idleUntil("the welcome timer", () -> looper.getLastScheduledTaskTime().toMillis() >= start + 2000);
        welcomeEnds = looper.getLastScheduledTaskTime().toMillis();
        return main;
    }

    private MainActivity loginForm() {
        MainActivity main = startWelcome();
        // Advances exactly to the due time, so the timer runs and the form is showing.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(welcomeEnds - SystemClock.uptimeMillis()));
        return main;
    }
}
