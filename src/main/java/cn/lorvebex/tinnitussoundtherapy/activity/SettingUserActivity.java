/*
 * Shows the user's profile fields from the shared ConstantUtil.section01 model and lets each one
 * be edited and saved to the server. Name, birthday, places, height and weight open a picker whose
 * result comes back through onActivityResult, tagged with one of the REQUEST_CODE constants.
 * Gender, profession and handedness use a list dialog whose callback acts at once. In both paths
 * the chosen value is first written into section01. Only the changed fields are then sent under
 * their server keys through save, and initWidget redraws the labels from section01 once the server
 * reports success.
 */
package cn.lorvebex.tinnitussoundtherapy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.TextView;

import cn.lorvebex.dfusionlibrary.activity.AddressActivity;
import cn.lorvebex.dfusionlibrary.dialog.ItemDialog;
import cn.lorvebex.dfusionlibrary.tool.AssistTool;
import cn.lorvebex.dfusionlibrary.tool.DateTimeTool;
import cn.lorvebex.dfusionlibrary.window.input.InputWindow;
import cn.lorvebex.dfusionlibrary.window.nationality.NationalityPickerWindow;
import cn.lorvebex.dfusionlibrary.window.time.DatePickerWindow;
import cn.lorvebex.tinnitussoundtherapy.R;
import cn.lorvebex.tinnitussoundtherapy.activity.check.CheckResultActivity;
import cn.lorvebex.tinnitussoundtherapy.constant.ConstantUtil;
import cn.lorvebex.tinnitussoundtherapy.util.HttpUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 用户信息
 */

public class SettingUserActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Each picker has its own request code so onActivityResult can tell which field a result
     * belongs to; the values must not repeat.
     */
    private static final int REQUEST_CODE_NAME = 10001;
    private static final int REQUEST_CODE_BIRTHDAY = 10002;
    private static final int REQUEST_CODE_BIRTHDAY_PLACE = 10003;
    private static final int REQUEST_CODE_CURRENT_PLACE = 10004;
    private static final int REQUEST_CODE_HEIGHT = 10005;
    private static final int REQUEST_CODE_WEIGHT = 10006;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 一些界面的基础属性（可能会复用到）
        setStatusBarTranslucent(false);

        // 设置页面的布局，需要在super.onCreate之后执行
        setContentView(R.layout.activity_setting_user);

        // 函数初始化
        setTitle(getString(R.string.setting_account_item3));
        initBack();
        initWidget();
        initAction();
    }

    /**
     * Reads every label from section01, so calling it again after a save shows all current values
     * at once, not just the edited one.
     */
    private void initWidget() {
        ((TextView) findViewById(R.id.setting_user_name_detail)).setText(ConstantUtil.section01.getName());
        ((TextView) findViewById(R.id.setting_user_gender_detail)).setText(ConstantUtil.section01.getGender());
        ((TextView) findViewById(R.id.setting_user_birthday_detail)).setText(ConstantUtil.section01.getBirthday());
        ((TextView) findViewById(R.id.setting_user_age_detail)).setText(ConstantUtil.section01.getAge());
        ((TextView) findViewById(R.id.setting_user_birthday_place_detail)).setText(ConstantUtil.section01.getNativePlace());
        ((TextView) findViewById(R.id.setting_user_current_place_detail)).setText(ConstantUtil.section01.getCurrentPlace());
        ((TextView) findViewById(R.id.setting_user_height_detail)).setText(ConstantUtil.section01.getHeight());
        ((TextView) findViewById(R.id.setting_user_weight_detail)).setText(ConstantUtil.section01.getWeight());
        ((TextView) findViewById(R.id.setting_user_professional_detail)).setText(ConstantUtil.section01.getProfession());
        ((TextView) findViewById(R.id.setting_user_handedness_detail)).setText(ConstantUtil.section01.getHand());
    }

    /**
     * Every row, including the check-result row, is handled by the shared onClick.
     */
    private void initAction() {
        findViewById(R.id.setting_user_name).setOnClickListener(this);
        findViewById(R.id.setting_user_gender).setOnClickListener(this);
        findViewById(R.id.setting_user_birthday).setOnClickListener(this);
        findViewById(R.id.setting_user_birthday_place).setOnClickListener(this);
        findViewById(R.id.setting_user_current_place).setOnClickListener(this);
        findViewById(R.id.setting_user_height).setOnClickListener(this);
        findViewById(R.id.setting_user_weight).setOnClickListener(this);
        findViewById(R.id.setting_user_professional).setOnClickListener(this);
        findViewById(R.id.setting_user_handedness).setOnClickListener(this);
        findViewById(R.id.setting_user_check_result).setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker, or one that returned no Intent, changes nothing and sends nothing.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        // Holds only the fields changed by this result, keyed by their server names.
        Map<String, String> params = new HashMap<>();
        switch (requestCode) {
            case REQUEST_CODE_NAME:
                // Each picker returns its value under its own extra key, and the key read here
                // must match it.
                ConstantUtil.section01.setName(data.getStringExtra("RESULT_VALUE"));
                params.put("tst1_2", ConstantUtil.section01.getName());
                break;
            case REQUEST_CODE_BIRTHDAY:
                String birthday = data.getStringExtra("RESULT_DATE_DETAIL");
                // The age is not typed in; it is worked out from the chosen birthday and today's
                // date.
                String age = AssistTool.getAge(birthday, DateTimeTool.getCurrentDateString());
                // Keeps the text before the first 岁, so "30岁" becomes "30". A result without that
                // character makes indexOf return -1, and substring then throws.
                age = age.substring(0, age.indexOf("岁"));

                ConstantUtil.section01.setBirthday(birthday);
                ConstantUtil.section01.setAge(age);

                // The birthday and the derived age are sent together in one request, under two
                // keys.
                params.put("tst1_5", birthday);
                params.put("tst1_4", age);
                break;
            case REQUEST_CODE_BIRTHDAY_PLACE:
                ConstantUtil.section01.setNativePlace(data.getStringExtra("RESULT_NATIONALIT"));
                params.put("tst1_6", ConstantUtil.section01.getNativePlace());
                break;
            case REQUEST_CODE_CURRENT_PLACE:
                ConstantUtil.section01.setCurrentPlace(data.getStringExtra("RESULT_PLACE"));
                params.put("tst1_7", ConstantUtil.section01.getCurrentPlace());
                break;
            case REQUEST_CODE_HEIGHT:
                ConstantUtil.section01.setHeight(data.getStringExtra("RESULT_VALUE"));
                params.put("tst1_8", ConstantUtil.section01.getHeight());
                break;
            case REQUEST_CODE_WEIGHT:
                ConstantUtil.section01.setWeight(data.getStringExtra("RESULT_VALUE"));
                params.put("tst1_9", ConstantUtil.section01.getWeight());
                break;
        }
        // A request code not listed above reaches here with an empty map, and save is still called
        // with it.
        save(params);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_user_name:
                // The typed name comes back in onActivityResult under REQUEST_CODE_NAME.
                InputWindow.show(this, "输入姓名", 20, REQUEST_CODE_NAME);
                break;
            case R.id.setting_user_gender:
                // List-dialog fields skip onActivityResult: the callback writes the choice into
                // section01 and saves that single key at once.
                ItemDialog.showDialog(this, new String[]{"男", "女"}, new ItemDialog.OnDialogItemClickListener() {
                    @Override
                    public void onDialogItemClick(int position, String result) {
                        ConstantUtil.section01.setGender(result);
                        save(getSection01("tst1_3", result));
                    }
                });
                break;
            case R.id.setting_user_birthday:
                // The chosen date comes back in onActivityResult, where the age is also worked out
                // from it.
                DatePickerWindow.show(this, 0, REQUEST_CODE_BIRTHDAY);
                break;
            case R.id.setting_user_birthday_place:
                NationalityPickerWindow.show(this, REQUEST_CODE_BIRTHDAY_PLACE);
                break;
            case R.id.setting_user_current_place:
                AddressActivity.show(this, "选择地址", getResources().getColor(R.color.colorCommonBlue), REQUEST_CODE_CURRENT_PLACE);
                break;
            case R.id.setting_user_height:
                // Height and weight use numeric input with the decimal flag, so values like 172.5
                // can be typed.
                InputWindow.show(this, "身高", 10, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, REQUEST_CODE_HEIGHT);
                break;
            case R.id.setting_user_weight:
                InputWindow.show(this, "体重", 10, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, REQUEST_CODE_WEIGHT);
                break;
            case R.id.setting_user_professional:
                ItemDialog.showDialog(this,
                        new String[]{"职业工人", "农民", "医护", "教师", "公务员", "警察", "军人", "学生", "退休", "自由职业者"},
                        new ItemDialog.OnDialogItemClickListener() {
                            @Override
                            public void onDialogItemClick(int position, String result) {
                                ConstantUtil.section01.setProfession(result);
                                save(getSection01("tst1_10", result));
                            }
                        });
                break;
            case R.id.setting_user_handedness:
                ItemDialog.showDialog(this, new String[]{"左手", "右手"}, new ItemDialog.OnDialogItemClickListener() {
                    @Override
                    public void onDialogItemClick(int position, String result) {
                        ConstantUtil.section01.setHand(result);
                        save(getSection01("tst1_12", result));
                    }
                });
                break;
            case R.id.setting_user_check_result:
                // Only opens the check result screen; nothing is changed or saved here.
                startActivity(new Intent(this, CheckResultActivity.class));
                break;
        }
    }

    /**
     * Wraps one key and its value in a new map for the single-field saves from the list dialogs.
     */
    private Map<String, String> getSection01(String key, String value) {
        Map<String, String> params = new HashMap<>();
        params.put(key, value);
        return params;
    }

    /**
     * By the time this runs, section01 already holds the new value; the screen is redrawn from it
     * only if the server reports success.
     */
    private void save(Map<String, String> params) {
        HttpUtil.informationSave(this, params, new HttpUtil.CallBackNull() {
            @Override
            public void success() {
                initWidget();
            }
        });
    }
}
