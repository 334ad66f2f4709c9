/*
 * Tests the change-password page reached from settings, where an SMS code must be entered before a
 * new password is saved. Codes are read back from ClinicServer by phone number, and the button's
 * count-down is awaited on the main looper. The field timeLength is shortened by reflection to end
 * the count-down early. Each test ends the count-down itself so its thread does not carry into the
 * next test.
 */
package cn.lorvebex.tinnitussoundtherapy.activity;

import android.app.AlertDialog;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.lorvebex.tinnitussoundtherapy.AppSupport;
import cn.lorvebex.tinnitussoundtherapy.R;
import cn.lorvebex.tinnitussoundtherapy.constant.ConstantUtil;
import cn.lorvebex.tinnitussoundtherapy.model.User;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import standin.ClinicServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingPasswordActivityTest {

    /**
     * The same number is used to sign in and to look up the codes that ClinicServer recorded for
     * it.
     */
    private static final String PHONE = "13812345678";

    @Before
    public void serve() {
        AppSupport.serve();
    }

    /** 设置 → 账号管理 → 修改密码：短信验证码，新密码保存后下次登录用它 */
    @Test
    public void resetThePasswordWithTheSmsCode() {
        // Reaches the page by the real route: home, settings, account management, change password.
        HomeActivity home = AppSupport.signIn(PHONE, "123456");
        home.findViewById(R.id.home_setting).performClick();
        SettingActivity setting = AppSupport.open(home, SettingActivity.class);
        setting.findViewById(R.id.setting_item1).performClick();
        SettingAccountActivity account = AppSupport.open(setting, SettingAccountActivity.class);
        account.findViewById(R.id.setting_account_item2).performClick();
        SettingPasswordActivity page = AppSupport.open(account, SettingPasswordActivity.class);

        // The phone is shown masked, with only the first three and last four digits visible.
        assertEquals("138****5678", ((TextView) page.findViewById(R.id.setting_password_phone)).getText().toString());
        // No button is pressed: opening the page sends the first code by itself.
        String code = awaitCode(1);
        Button button = page.findViewById(R.id.setting_password_code_button);
        // The label may read 60 or 59, since one tick can pass before the check runs.
        AppSupport.idleUntil("the count-down", () -> !button.isEnabled() && button.getText().toString().matches("重新发送（(60|59)秒）"));

        save(page, code, "new-pass7");
        AppSupport.idleUntil("the page closed", page::isFinishing);
        // The new password must reach both the in-memory user and the copy stored locally.
        assertEquals("new-pass7", ConstantUtil.user.getPassword());
        assertEquals("new-pass7", User.getModelFromLocal(page).getPassword());
        endCountDown(page);

        // Signing in with the new password must succeed and load the same account.
        AppSupport.signIn(PHONE, "new-pass7");
        assertEquals(PHONE, ConstantUtil.user.getPatientPhone());
    }

    /** 验证码不对、密码长度不在 6-16 都提示而不保存；倒计时结束后可重发，只认最新的验证码 */
    @Test
    public void codeAndLengthChecksAndTheCountDownsEnd() {
        AppSupport.signIn(PHONE, "123456");
        // Built directly rather than through settings; signing in first still gives the page a
        // current user.
        SettingPasswordActivity page = Robolectric.buildActivity(SettingPasswordActivity.class).setup().get();
        String first = awaitCode(1);
        Button button = page.findViewById(R.id.setting_password_code_button);

        // The wrong code is chosen so it can never equal the real one: if the real code is 123456,
        // then 654321 is sent.
        save(page, first.equals("123456") ? "654321" : "123456", "abcdef");
        assertAlert("验证码错误！");
        // Length checks use the real code, so only the length can fail: 5 and 17 characters are
        // both rejected.
        save(page, first, "abcde");
        assertAlert("密码长度只能为6-16！");
        save(page, first, "abcdefghijklmnopq");
        assertAlert("密码长度只能为6-16！");
        assertFalse(page.isFinishing());

        AppSupport.idleUntil("the count-down", () -> !button.isEnabled());
        // With timeLength at 1, the next tick ends the count-down and the button is enabled again.
        ReflectionHelpers.setField(page, "timeLength", 1);
        AppSupport.idleUntil("the count-down's end", () -> button.isEnabled() && button.getText().toString().equals("获取验证码"));
        button.performClick();
        String second = awaitCode(2);
        AppSupport.idleUntil("a new count-down", () -> !button.isEnabled());
        // The server may send the same code twice, so the old code is only checked for rejection
        // when it differs.
        if (!second.equals(first)) {
            save(page, first, "abcdef");
            assertAlert("验证码错误！");
        }
        // 16 characters is the upper limit and is accepted together with the newest code.
        save(page, second, "abcdefghijklmnop");
        AppSupport.idleUntil("the page closed", page::isFinishing);
        assertEquals("abcdefghijklmnop", ConstantUtil.user.getPassword());
        endCountDown(page);
    }

    /**
     * Polls ClinicServer until exactly count codes exist for PHONE, then returns the newest one,
     * which must be six digits.
     */
    private static String awaitCode(int count) {
        // One-element array holder, since the lambda cannot assign a local variable.
        List<String>[] codes = new List[1];
        AppSupport.idleUntil("the SMS code", () -> (codes[0] = ClinicServer.smsCodes(PHONE)).size() == count);
        String code = codes[0].get(count - 1);
        assertTrue(code, code.matches("\\d{6}"));
        return code;
    }

    /**
     * Fills in the code and the password, then presses save; the caller checks the result.
     */
    private static void save(SettingPasswordActivity page, String code, String password) {
        ((EditText) page.findViewById(R.id.setting_password_code)).setText(code);
        ((EditText) page.findViewById(R.id.setting_password_password)).setText(password);
        page.findViewById(R.id.setting_password_button).performClick();
    }

    /**
     * Checks the newest alert's text and dismisses it, so the next check sees a new alert.
     */
    private static void assertAlert(String message) {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** 倒计时的线程跑完，不留到下一个测试（设 1：已发出未处理的一拍也会数到 0） */
    private static void endCountDown(SettingPasswordActivity page) {
        Button button = page.findViewById(R.id.setting_password_code_button);
        // Drains pending main-looper work before timeLength is changed.
        shadowOf(getMainLooper()).idle();
        ReflectionHelpers.setField(page, "timeLength", 1);
        AppSupport.idleUntil("the count-down's end", button::isEnabled);
    }
}
