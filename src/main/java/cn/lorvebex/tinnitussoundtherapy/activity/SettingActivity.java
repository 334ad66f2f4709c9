/*
 * Main settings menu that sends tapped items to their screen or action: account management, a
 * contact-us dialog, the about page, or leaving. Leaving raises the static
 * ConstantUtil.thisActivityClose flag and then finishes this screen.
 */
package cn.lorvebex.tinnitussoundtherapy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.lorvebex.tinnitussoundtherapy.R;
import cn.lorvebex.tinnitussoundtherapy.constant.ConstantUtil;
import cn.lorvebex.tinnitussoundtherapy.util.AlertUtil;

/**
 * 设置的页面
 */

public class SettingActivity extends BaseActivity implements View.OnClickListener{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarTranslucent(false);
        setContentView(R.layout.activity_setting);
        setTitle(getString(R.string.setting));
        initBack();
        initWidget();
        initAction();
    }

    private void initWidget(){

    }

    private void initAction() {
        // All five rows share this activity as their listener, and onClick picks the action by
        // view id.
        findViewById(R.id.setting_item1).setOnClickListener(this);
        findViewById(R.id.setting_item2).setOnClickListener(this);
        findViewById(R.id.setting_item3).setOnClickListener(this);
        findViewById(R.id.setting_item4).setOnClickListener(this);
        findViewById(R.id.setting_item5).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.setting_item1:
                // 账号管理
                startActivity(new Intent(this, SettingAccountActivity.class));
                break;
            case R.id.setting_item3:
                // 联系我们
                AlertUtil.showSettingContactUs(this);
                break;
            case R.id.setting_item4:
                // 关于
                startActivity(new Intent(this, SettingAboutActivity.class));
                break;
            case R.id.setting_item5:
                // 退出
                ConstantUtil.thisActivityClose = true;
                finish();
                break;
        }
    }

}
