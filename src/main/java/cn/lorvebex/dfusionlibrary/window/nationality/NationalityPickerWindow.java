/*
 * Nationality picker built on ValueRollPickerWindow. show loads the names from NationalityDB in
 * the app's files directory and opens the picker with them. setResult copies the chosen value to
 * RESULT_NATIONALIT.
 */
package cn.lorvebex.dfusionlibrary.window.nationality;

import android.app.Activity;

import cn.lorvebex.dfusionlibrary.ui.window.rollpicker.ValueRollPickerWindow;

/**
 * 民族选择：从 NationalityDB 读取民族名称，用滚动选择窗口选择
 */
public class NationalityPickerWindow extends ValueRollPickerWindow {

    public static final String RESULT_NATIONALIT = "RESULT_NATIONALIT";

    /**
     * 打开民族选择，结果 RESULT_NATIONALIT 为民族名称
     */
    public static void show(Activity activity, int requestCode) {
        String[] names = NationalityDB.getInstance(activity, activity.getFilesDir().getPath())
                .getNames().toArray(new String[0]);
        // The names serve as both display texts and values, so the chosen value is the name
        // itself.
        activity.startActivityForResult(createIntent(activity, names, names)
                .setClass(activity, NationalityPickerWindow.class), requestCode);
    }

    @Override
    public String getTitleName() {
        return "选择民族";
    }

    @Override
    protected void setResult() {
        super.setResult();
        // 名称即代码
        intent.putExtra(RESULT_NATIONALIT, intent.getStringExtra(RESULT_INTENT_RADIO_GROUP_RESULT));
        // Set again so that the result is the intent now carrying the added extra.
        setResult(RESULT_OK, intent);
    }
}
