/*
 * Lets the signed-in user set a new password after confirming a code sent by SMS to the phone
 * number held in ConstantUtil.user. onCreate builds the screen and sends a first code right away,
 * and the code button calls the same method again. Each send stores newly generated values in
 * verificationCodeParams and starts a background thread. That thread ticks once a second into
 * MyHandler, which runs on the main thread, shows the countdown on the button and re-enables it
 * when timeLength reaches zero. save checks the typed code and the password length, sends the
 * password to the server and, on success, stores it locally and closes.
 */
package cn.lorvebex.tinnitussoundtherapy.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.lorvebex.dfusionlibrary.tool.AssistTool;
import cn.lorvebex.dfusionlibrary.tool.VerificationCodeTool;
import cn.lorvebex.tinnitussoundtherapy.R;
import cn.lorvebex.tinnitussoundtherapy.constant.ConstantUtil;
import cn.lorvebex.tinnitussoundtherapy.model.User;
import cn.lorvebex.tinnitussoundtherapy.util.AlertUtil;
import cn.lorvebex.tinnitussoundtherapy.util.HttpUtil;
import cn.lorvebex.tinnitussoundtherapy.util.ToastUtil;

import java.lang.ref.WeakReference;

/**
 * 重置密码
 */

public class SettingPasswordActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Countdown length in seconds; each send resets timeLength to it, and the handler lowers
     * timeLength by one per tick.
     */
    private static final int TIME_LENGTH_MAX = 60;
    private int timeLength = TIME_LENGTH_MAX;
    /**
     * Replaced on every send. Element 0 is the value the user must type back, so after a resend
     * only the newest code is accepted.
     */
    private String[] verificationCodeParams;

    private EditText codeEditor, passwordEditor;
    private Button codeBtn;
    /**
     * Ticks from the timer thread pass through this handler so that the button is changed on the
     * main thread.
     */
    private final MyHandler handler = new MyHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 一些界面的基础属性（可能会复用到）
        setStatusBarTranslucent(false);

        // 设置页面的布局，需要在super.onCreate之后执行
        setContentView(R.layout.activity_setting_password);

        // 函数初始化
        setTitle(getString(R.string.setting_password));
        initBack();
        initWidget();
        initAction();
        // Sends a code as soon as the screen opens, so the user does not have to press the button
        // first.
        sendVerificationCode();
    }

    private void initWidget() {
        // Masks the middle of the number, so "13812345678" becomes "138****5678". The number needs
        // at least seven characters, or substring throws.
        String phone = ConstantUtil.user.getPatientPhone();
        ((TextView) findViewById(R.id.setting_password_phone)).setText(
                String.format("%s****%s", phone.substring(0, 3), phone.substring(7)));
        codeEditor = (EditText) findViewById(R.id.setting_password_code);
        passwordEditor = (EditText) findViewById(R.id.setting_password_password);
        // Text input with the password variation, so typed characters are hidden.
        passwordEditor.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        codeBtn = (Button) findViewById(R.id.setting_password_code_button);
    }

    private void initAction() {
        codeBtn.setOnClickListener(this);
        findViewById(R.id.setting_password_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_password_button:
                save();
                break;
            case R.id.setting_password_code_button:
                sendVerificationCode();
                break;
            default:
                break;
        }
    }

    /**
     * 保存
     */
    private void save() {
        // An empty field is rejected first; otherwise the text must equal element 0 of the most
        // recently sent values.
        if (codeEditor.getText().length() == 0 || !codeEditor.getText().toString().equals(verificationCodeParams[0])) {
            AlertUtil.showSettingPasswordCodeError(this);
            return;
        }
        // Accepts 6 to 16 characters inclusive, so a length of 5 or 17 shows the length alert.
        if (passwordEditor.getText().length() < 6 || passwordEditor.getText().length() > 16) {
            AlertUtil.showSettingPasswordLengthError(this);
            return;
        }
        HttpUtil.signupUpdate(this, passwordEditor.getText().toString(), new HttpUtil.CallBackNull() {
            @Override
            public void success() {
                ToastUtil.commonSaveSuccess(SettingPasswordActivity.this);
                // The in-memory user and its saved local copy change only after the server accepts
                // the new password.
                ConstantUtil.user.setPassword(passwordEditor.getText().toString());
                User.saveToLocal(SettingPasswordActivity.this, ConstantUtil.user);
                SettingPasswordActivity.this.finish();
            }
        });
    }

    /**
     * 发送验证码
     */
    private void sendVerificationCode() {
        verificationCodeParams = new String[]{AssistTool.getRandomNumber(6), AssistTool.getRandomNumber(2)};
        VerificationCodeTool.sendMessage(this, ConstantUtil.user.getPatientPhone(), verificationCodeParams, "YOUR_SMS_APP_ID", "442176");

        // 加个计时器
        timeLength = TIME_LENGTH_MAX;
        // timeLength has just been reset, so a resend starts again at 60. The loop checks
        // timeLength before each message: from 60 it sends 60 type-1 ticks while the handler
        // counts down to 0, then one type-2 message, and then it stops, about 61 seconds after the
        // start.
        new Thread(() -> {
            while (true) {
                try {
                    Thread.sleep(1000);
                    Message message = new Message();
                    message.what = 1;
                    if (timeLength <= 0) {
                        message.what = 2;
                        handler.sendMessage(message);
                        break;
                    } else {
                        handler.sendMessage(message);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private static class MyHandler extends Handler {
        /**
         * Holds the activity only weakly, so a pending tick does not keep a closed screen in
         * memory.
         */
        private final WeakReference<Context> reference;

        MyHandler(Context context) {
            reference = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            SettingPasswordActivity activity = (SettingPasswordActivity) reference.get();
            switch (msg.what) {
                case 1:
                    // Type 1 disables the button and shows the remaining seconds, then lowers
                    // timeLength. At 60 the label reads the send text, 60 and the unit text, and
                    // the thread's next check sees 59.
                    activity.codeBtn.setEnabled(false);
                    activity.codeBtn.setText(String.format("%s%s%s", activity.getResources().getString(R.string.setting_password_send), activity.timeLength--, activity.getResources().getString(R.string.setting_password_send_unit)));
                    break;
                case 2:
                    // Type 2 re-enables the button and restores its label so that a new code can
                    // be requested.
                    activity.codeBtn.setEnabled(true);
                    activity.codeBtn.setText(activity.getResources().getString(R.string.setting_password_code));
                    break;
                default:
                    break;
            }
        }
    }
}
