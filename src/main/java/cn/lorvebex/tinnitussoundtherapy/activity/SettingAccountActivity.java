/*
 * Account settings screen whose two wired items open the password screen and the user screen.
 */
package cn.lorvebex.tinnitussoundtherapy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.lorvebex.tinnitussoundtherapy.R;

/**
 * 设置的账号管理的页面
 */

public class SettingAccountActivity extends BaseActivity implements View.OnClickListener{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarTranslucent(false);
        setContentView(R.layout.activity_setting_account);
        setTitle(getString(R.string.setting_item1));
        initBack();
        initWidget();
        initAction();
    }

    private void initWidget(){

    }

    private void initAction() {
        // Both rows share this activity as their click listener; onClick tells them apart by view
        // id.
        findViewById(R.id.setting_account_item2).setOnClickListener(this);
        findViewById(R.id.setting_account_item3).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each id starts its own screen on top of this one, so back returns here.
        switch (v.getId()){
            case R.id.setting_account_item2:
                startActivity(new Intent(this, SettingPasswordActivity.class));
                break;
            case R.id.setting_account_item3:
                startActivity(new Intent(this, SettingUserActivity.class));
                break;
        }
    }

}
