/*
 * Tests the profile page opened from home's info button. The page edits each field through a
 * library window (input, date, ethnic-group and address pickers) or through a list dialog. The new
 * value must appear in the page and also be saved to the server, where HttpUtil.informationGet
 * reads it back. Windows are driven by their forward and return buttons, and
 * AppSupport.returnResult hands each window's result back to the page.
 */
package cn.lorvebex.tinnitussoundtherapy.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.InputType;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import cn.lorvebex.dfusionlibrary.activity.AddressActivity;
import cn.lorvebex.dfusionlibrary.ui.window.rollpicker.RollPickerView;
import cn.lorvebex.dfusionlibrary.window.input.InputWindow;
import cn.lorvebex.dfusionlibrary.window.nationality.NationalityPickerWindow;
import cn.lorvebex.dfusionlibrary.window.time.DateModel;
import cn.lorvebex.dfusionlibrary.window.time.DatePickerWindow;
import cn.lorvebex.tinnitussoundtherapy.AppSupport;
import cn.lorvebex.tinnitussoundtherapy.R;
import cn.lorvebex.tinnitussoundtherapy.model.Section01;
import cn.lorvebex.tinnitussoundtherapy.util.HttpUtil;

import java.time.LocalDate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SettingUserActivityTest {

    /**
     * Set up afresh before each test: the signed-in home screen and the profile page opened from
     * it.
     */
    private HomeActivity home;
    /**
     * The page under test; all helpers below click its rows and read its texts.
     */
    private SettingUserActivity user;

    @Before
    public void setUp() {
        AppSupport.serve();
        home = AppSupport.signIn("13812345678", "123456");
        home.findViewById(R.id.home_info).performClick();
        user = AppSupport.open(home, SettingUserActivity.class);
    }

    /** Each row edits its field with the library's window, saves it and shows the new value. */
    @Test
    public void eachRowEditsSavesAndShowsItsField() {
        // The starting name comes from the signed-in account's stored details.
        assertEquals("张三", text(R.id.setting_user_name_detail));

        InputWindow name = openInput(R.id.setting_user_name, "王五");
        confirm(name);
        shows(R.id.setting_user_name_detail, "王五");
        confirm(openInput(R.id.setting_user_height, "172.5"));
        shows(R.id.setting_user_height_detail, "172.5");
        confirm(openInput(R.id.setting_user_weight, "65"));
        shows(R.id.setting_user_weight_detail, "65");

        // List indices start at 0, so index 1 of gender is 女 and index 3 of profession is 教师.
        chooseItem(R.id.setting_user_gender, 1);
        shows(R.id.setting_user_gender_detail, "女");
        chooseItem(R.id.setting_user_professional, 3);
        shows(R.id.setting_user_professional_detail, "教师");
        chooseItem(R.id.setting_user_handedness, 0);
        shows(R.id.setting_user_handedness_detail, "左手");

        // 生日：往前翻 30 年，点该月 1 日；年龄随之而来
        user.findViewById(R.id.setting_user_birthday).performClick();
        DatePickerWindow date = AppSupport.open(user, DatePickerWindow.class);
        // The calendar's adapter is filled asynchronously, so the year buttons are used only after
        // it is set.
        AppSupport.idleUntil("the calendar", () -> ((GridView) date.findViewById(R.id.grid_view_calendar)).getAdapter() != null);
        // Each press goes back one year, so 30 presses reach the same month 30 years earlier.
        for (int i = 0; i < 30; i++) date.findViewById(R.id.btn_pre_year).performClick();
        GridView grid = date.findViewById(R.id.grid_view_calendar);
        AppSupport.idleUntil("the month's days", () -> grid.getChildCount() > 0);
        int first = 0;
        while (((DateModel) grid.getAdapter().getItem(first)).day != 1) first++;
        grid.performItemClick(grid.getChildAt(first), first, first);
        confirm(date);
        // The 1st of the current month is never after today, so the age works out to a full 30;
        // for example, on the 15th the birthday is the 1st of this month, 30 years back.
        LocalDate birthday = LocalDate.now().minusYears(30).withDayOfMonth(1);
        shows(R.id.setting_user_birthday_detail, birthday.toString());
        assertEquals("30", text(R.id.setting_user_age_detail));

        // 籍贯：第三个民族
        user.findViewById(R.id.setting_user_birthday_place).performClick();
        NationalityPickerWindow nation = AppSupport.open(user, NationalityPickerWindow.class);
        RollPickerView nations = nation.findViewById(R.id.roll_picker_int);
        AppSupport.idleUntil("the ethnic groups", () -> nations.getDisplayedValues() != null);
        // Two steps up select the third entry in the list of ethnic groups.
        roll(nations, 2);
        confirm(nation);
        shows(R.id.setting_user_birthday_place_detail, "回族");

        // 现住址：广东省 深圳市 南山区
        user.findViewById(R.id.setting_user_current_place).performClick();
        AddressActivity address = AppSupport.open(user, AddressActivity.class);
        // Province, city and district are rolled by 2, 1 and 2 steps to pick the expected address.
        roll(address.findViewById(R.id.address_province), 2);
        roll(address.findViewById(R.id.address_city), 1);
        roll(address.findViewById(R.id.address_district), 2);
        confirm(address);
        shows(R.id.setting_user_current_place_detail, "广东省 深圳市 南山区");

        // 服务端存下了每一项
        Section01[] stored = new Section01[1];
        // Reads the details back from the server through the app's own request, waiting on the
        // callback.
        HttpUtil.informationGet(user, s -> stored[0] = s);
        AppSupport.idleUntil("the stored details", () -> stored[0] != null);
        assertEquals("王五", stored[0].getName());
        assertEquals("女", stored[0].getGender());
        assertEquals(birthday.toString(), stored[0].getBirthday());
        assertEquals("30", stored[0].getAge());
        assertEquals("回族", stored[0].getNativePlace());
        assertEquals("广东省 深圳市 南山区", stored[0].getCurrentPlace());
        assertEquals("172.5", stored[0].getHeight());
        assertEquals("65", stored[0].getWeight());
        assertEquals("教师", stored[0].getProfession());
        assertEquals("左手", stored[0].getHand());
    }

    /** 输入窗口的字数上限与数字键盘 */
    @Test
    public void inputWindowsKeepTheirLimits() {
        // Twenty-two characters are typed and only the first twenty are kept, which is the name's
        // limit.
        InputWindow name = openInput(R.id.setting_user_name, "一二三四五六七八九十一二三四五六七八九十多余");
        assertEquals("输入姓名", ((TextView) name.findViewById(R.id.window_bottom_title)).getText().toString());
        assertEquals("一二三四五六七八九十一二三四五六七八九十", ((EditText) name.findViewById(R.id.window_input_edit)).getText().toString());

        // Height keeps ten characters and drops the decimal part, and uses a decimal number
        // keyboard.
        InputWindow height = openInput(R.id.setting_user_height, "1234567890.5");
        EditText edit = height.findViewById(R.id.window_input_edit);
        assertEquals("1234567890", edit.getText().toString());
        assertEquals(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, edit.getInputType());
    }

    /** 取消的窗口、未选日期的确定、关掉的选项框都不改也不存；民族窗口可以再次打开 */
    @Test
    public void aCancelledWindowChangesNothing() {
        InputWindow name = openInput(R.id.setting_user_name, "王五");
        cancel(name);

        user.findViewById(R.id.setting_user_gender).performClick();
        // Cancels the gender list dialog without choosing an item.
        ShadowDialog.getLatestDialog().cancel();

        user.findViewById(R.id.setting_user_birthday).performClick();
        DatePickerWindow date = AppSupport.open(user, DatePickerWindow.class);
        AppSupport.idleUntil("the calendar", () -> ((GridView) date.findViewById(R.id.grid_view_calendar)).getAdapter() != null);
        date.findViewById(R.id.btn_prev_month).performClick(); // 单选时翻月清掉了选中的今天
        // Confirms after the month change has cleared the selected date, so the confirm carries no
        // date.
        confirm(date);

        // Opens the ethnic-group window twice, so a reopened window must list its groups again
        // starting with 汉族.
        for (int i = 0; i < 2; i++) {
            user.findViewById(R.id.setting_user_birthday_place).performClick();
            NationalityPickerWindow nation = AppSupport.open(user, NationalityPickerWindow.class);
            RollPickerView nations = nation.findViewById(R.id.roll_picker_int);
            AppSupport.idleUntil("the ethnic groups", () -> nations.getDisplayedValues() != null);
            assertEquals("汉族", nations.getDisplayedValues()[0]);
            cancel(nation);
        }

        // Gives any stray save time to land before the page and the server are checked.
        AppSupport.idleFor(500);
        assertEquals("张三", text(R.id.setting_user_name_detail));
        assertEquals("男", text(R.id.setting_user_gender_detail));
        // These are the account's original values, which must still be shown and stored.
        assertEquals("1980-05-12", text(R.id.setting_user_birthday_detail));
        assertEquals("浙江杭州", text(R.id.setting_user_birthday_place_detail));
        Section01[] stored = new Section01[1];
        HttpUtil.informationGet(user, s -> stored[0] = s);
        AppSupport.idleUntil("the stored details", () -> stored[0] != null);
        assertEquals("张三", stored[0].getName());
        assertEquals("1980-05-12", stored[0].getBirthday());
    }

    /**
     * Clicks a row, waits for its input window and types the value without confirming.
     */
    private InputWindow openInput(int row, String value) {
        user.findViewById(row).performClick();
        InputWindow input = AppSupport.open(user, InputWindow.class);
        ((EditText) input.findViewById(R.id.window_input_edit)).setText(value);
        return input;
    }

    /**
     * Presses the window's forward button and then passes the window's result back to the page.
     */
    private void confirm(Activity window) {
        window.findViewById(R.id.window_bottom_forward).performClick();
        AppSupport.returnResult(user, window);
    }

    /**
     * Presses the window's return button; the result is still handed back so the page sees a
     * cancel.
     */
    private void cancel(Activity window) {
        window.findViewById(R.id.window_bottom_return).performClick();
        AppSupport.returnResult(user, window);
    }

    /**
     * Clicks a row and then clicks the item at index on the list of the dialog the row opened.
     */
    private void chooseItem(int row, int index) {
        user.findViewById(row).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, index, index);
    }

    /** 像手指拖动一样把滚轮往上拨 steps 项 */
    private static void roll(RollPickerView picker, int steps) {
        // A picker with no height yet would scroll by 0 and the step would do nothing.
        assertTrue(picker.getHeight() > 0);
        // Each step scrolls up by a third of the picker's height, which the test counts as one
        // item.
        for (int i = 0; i < steps; i++) picker.scrollBy(0, -picker.getHeight() / 3);
    }

    private void shows(int id, String value) {
        // Waits until the row's detail text equals the value, since saves finish asynchronously.
        AppSupport.idleUntil(value + " shown", () -> value.equals(text(id)));
    }

    private String text(int id) {
        return AppSupport.text(user, id);
    }
}
