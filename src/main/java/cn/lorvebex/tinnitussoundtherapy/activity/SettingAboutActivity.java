/*
 * Shows the app name with its version and update date, and hands off to VersionTool.gotoAppStore
 * when the score row is tapped.
 */
package cn.lorvebex.tinnitussoundtherapy.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.lorvebex.dfusionlibrary.tool.DeviceTool;
import cn.lorvebex.dfusionlibrary.tool.VersionTool;
import cn.lorvebex.tinnitussoundtherapy.R;

/**
 * 设置的关于页面
 */

public class SettingAboutActivity extends BaseActivity implements View.OnClickListener{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarTranslucent(false);
        setContentView(R.layout.activity_setting_about);
        setTitle(getString(R.string.setting_item4));
        initBack();
        initWidget();
        initAction();
    }

    private void initWidget() {
        // Builds "<app name> V<version name>（<update date>）" with full-width brackets, taking both
        // values from DeviceTool for this app.
        String androidVersion = getString(R.string.app_name) + " V" + DeviceTool.getAppVersionName(this);
        String androidUpdate = "（" + DeviceTool.getAppUpdateDate(this) + "）";
        String androidInfo = androidVersion + androidUpdate;
        ((TextView)findViewById(R.id.setting_about_app_name)).setText(androidInfo);
    }

    private void initAction() {
        findViewById(R.id.setting_about_score).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the score row is registered with this listener, so it is the only id handled.
        switch (v.getId()){
            case R.id.setting_about_score:
                VersionTool.gotoAppStore(this);
                break;
        }
    }

}
