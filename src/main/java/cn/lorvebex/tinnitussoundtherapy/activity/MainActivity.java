/*
 * Runs the splash-then-login screen. The welcome layout shows first and the saved account is
 * filled in. A delayed handler message two seconds later swaps in the login layout and, if the
 * saved account has a positive oid, logs in automatically. A login result is compared with the
 * previous user in ConstantUtil.user, and a different account must be confirmed in an alert.
 * gotoHomeActivity then saves the new user, clears the cached section01 data and opens
 * HomeActivity. The shared flag ConstantUtil.thisActivityClose lets another screen make this one
 * finish when the user comes back to it.
 */
package cn.lorvebex.tinnitussoundtherapy.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;

import cn.lorvebex.dfusionlibrary.tool.PermissionTool;
import cn.lorvebex.tinnitussoundtherapy.R;
import cn.lorvebex.tinnitussoundtherapy.constant.ConstantUtil;
import cn.lorvebex.tinnitussoundtherapy.model.User;
import cn.lorvebex.tinnitussoundtherapy.util.AlertUtil;
import cn.lorvebex.tinnitussoundtherapy.util.HttpUtil;

import java.lang.ref.WeakReference;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Created in a field initializer, so on the main thread; its Looper is the main one and
     * handleMessage runs on the UI thread even though the message is sent from a worker thread.
     */
    private final MyHandler handler = new MyHandler(this);
    private EditText userName, password;
    private CheckBox passowrdIcon;
    private RelativeLayout welcomePage, loginPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStatusBarTranslucent(true);
        setContentView(R.layout.activity_main);

        checkPermissions();
        initWidget();
        initAction();

        // Loads the user that gotoHomeActivity stored with User.saveToLocal on an earlier login;
        // it stays in ConstantUtil.user so login() can tell whether a different account is signing
        // in.
        ConstantUtil.user = User.getModelFromLocal(this);
        if (ConstantUtil.user != null) {
            userName.setText(ConstantUtil.user.getPatientPhone());
            password.setText(ConstantUtil.user.getPassword());
        }
        // 过度画面延时2秒
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 1;
                handler.sendMessageDelayed(message, 2 * 1000);
            }
        }).start();
    }

    /**
     * 根据标记关闭登录界面
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        // Clearing the flag before finishing makes it one-shot, so a later restart of another
        // instance is not closed as well.
        if (ConstantUtil.thisActivityClose) {
            ConstantUtil.thisActivityClose = false;
            this.finish();
        }
    }

    /**
     * 检查权限
     */
    private void checkPermissions() {
        PermissionTool.checkAndRequestPermissions(this);
    }

    private void initWidget() {
        userName = findViewById(R.id.login_username);
        password = findViewById(R.id.login_password);
        passowrdIcon = findViewById(R.id.login_passowrd_icon);
        welcomePage = findViewById(R.id.login_welcome);
        loginPage = findViewById(R.id.login_login);
        welcomePage.setVisibility(View.VISIBLE);
        loginPage.setVisibility(View.GONE);
    }

    private void initAction() {
        findViewById(R.id.login_button).setOnClickListener(this);
        findViewById(R.id.login_passowrd_icon).setOnClickListener(this);
        findViewById(R.id.login_service).setOnClickListener(this);
        findViewById(R.id.login_privacy).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.login_service:
                showPolicy(true);
                break;
            case R.id.login_privacy:
                showPolicy(false);
                break;
            case R.id.login_passowrd_icon:
                passwordEyeChanged();
                break;
            case R.id.login_button:
                login();
                break;
            default:
                break;
        }
    }

    /**
     * service picks the bundled service agreement page, otherwise the privacy policy;
     * PropagateActivity reads the title and page URL from these extras.
     */
    private void showPolicy(boolean service) {
        Intent intent = new Intent(this, PropagateActivity.class);
        if (service) {
            intent.putExtra(PropagateActivity.INTENT_VALUE_TITLE, getString(R.string.login_policy_title_service));
            intent.putExtra(PropagateActivity.INTENT_VALUE_HTTP, "file:///android_asset/service_agreement.html");
        } else {
            intent.putExtra(PropagateActivity.INTENT_VALUE_TITLE, getString(R.string.login_policy_title_privacy));
            intent.putExtra(PropagateActivity.INTENT_VALUE_HTTP, "file:///android_asset/privacy_policy.html");
        }
        startActivity(intent);
    }

    /**
     * 密码可见与不可见
     */
    private void passwordEyeChanged() {
        // CheckBox 在 onClick 之前已切换了勾选状态
        if (!passowrdIcon.isChecked()) {
            passowrdIcon.setChecked(false);
            password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        } else {
            passowrdIcon.setChecked(true);
            password.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
    }

    /**
     * 登录
     */
    private void login() {
        // Raw lengths are checked, so input of only spaces passes here and is sent as typed; the
        // trimmed phone is used only in the account comparison below.
        if (userName.getText().length() == 0 || password.getText().length() == 0) {
            AlertUtil.showLoginCheckEmpty(this);
            return;
        }

        HttpUtil.login(this, userName.getText().toString(), password.getText().toString(), new HttpUtil.CallBackRegister() {
            @Override
            public void getUser(final User user) {
                // No saved user, a saved user without a phone, or the same phone (compared after
                // trimming) counts as the same account and goes straight on; any other phone means
                // another account is logging in.
                if (ConstantUtil.user == null || ConstantUtil.user.getPatientPhone() == null || ConstantUtil.user.getPatientPhone().equals(userName.getText().toString().trim())) {
                    gotoHomeActivity(user);
                } else {
                    // 如果登录的用户不是上一次登录的，先提示用户已切换
                    AlertUtil.showLoginChanged(MainActivity.this, new AlertUtil.CallBackSuccess() {
                        @Override
                        public void success() {
                            gotoHomeActivity(user);
                        }
                    });
                }
            }
        });
    }

    /**
     * 跳转到主界面
     *
     * @param user 即将要登录的账号
     */
    private void gotoHomeActivity(User user) {
        // A null user still opens HomeActivity, but leaves the saved user and section01 untouched.
        if (user != null) {
            // 记录这一次的用户
            User.saveToLocal(this, user);
            ConstantUtil.user = user;
            // 患者信息按这次的账号重新获取
            ConstantUtil.section01 = null;
        }

        Intent intent = new Intent(this, HomeActivity.class);
        startActivity(intent);
    }

    /**
     * Holds the activity only weakly so the pending two-second message does not keep a closed
     * screen alive; once it has been collected the message does nothing.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<Context> reference;

        MyHandler(Context context) {
            reference = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            MainActivity activity = (MainActivity) reference.get();

            if (activity != null) {
                activity.welcomePage.setVisibility(View.GONE);
                activity.loginPage.setVisibility(View.VISIBLE);

                // Auto-login needs a saved user with a positive oid; login() then sends what is in
                // the two fields, and an empty field stops it with the empty-input alert.
                if (ConstantUtil.user != null && ConstantUtil.user.getOid() != null && ConstantUtil.user.getOid() > 0) {
                    activity.login();
                }
            }
        }
    }
}
