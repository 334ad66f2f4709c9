/*
 * Shows the app name with its installed version and, when the rating entry is tapped, opens this
 * app's store detail page on Huawei or Xiaomi devices. onCreate sets up the layout, then
 * initWidget fills the name label and initAction wires the click. The click goes to lauchAppDetail
 * with a fixed package and the device vendor's market package.
 */
package cn.lorvebex.tinnitussoundtherapy.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.lorvebex.dfusionlibrary.tool.DeviceTool;
import cn.lorvebex.tinnitussoundtherapy.R;

public class SettingAbountActivity extends BaseActivity implements View.OnClickListener{


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarTranslucent(true);
        setContentView(R.layout.activity_setting_abount);

        setTitle(getString(R.string.setting_item4));

        initBack();
        initWidget();

        initAction();
    }


    private void initWidget() {
        String appInfo = getString(R.string.app_name);
        try {
            PackageInfo pi= getPackageManager().getPackageInfo(getPackageName(), 0);
            // Appends the version after a space with a V prefix.
            appInfo += String.format(" V%s", pi.versionName);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        TextView appName = findViewById(R.id.setting_about_app_name);
        appName.setText(appInfo);
    }

    private void initAction(){
        findViewById(R.id.setting_about_score).setOnClickListener(this);
    }

    @Override
    public void onClick(View v){
        // Only these two vendors are handled; on any other device a tap does nothing.
        if (DeviceTool.isHuawei()){
            lauchAppDetail("cn.lorvebex.tinnitussoundtherapy","com.huawei.appmarket");
        } else if (DeviceTool.isXiaomi()){
            lauchAppDetail("cn.lorvebex.tinnitussoundtherapy","com.xiaomi.market");
        }
    }


    /**
     * 启动到应用商店app详情界面
     *
     * @param appPkg    目标App的包名
     * @param marketPkg 应用商店包名 ,如果为""则由系统弹出应用商店列表供用户选择,否则调转到目标 市场的应用详情界面，
     *
     * 华为手机应用商店包名：com.huawei.appmarket
     * 小米手机应用商店包名：com.xiaomi.market
     *
     */
    private void lauchAppDetail(String appPkg, String marketPkg) {
        try {
            if (TextUtils.isEmpty(appPkg)) return;

            Uri uri = Uri.parse("market://details?id=" + appPkg);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // With an empty market package the intent is left open, so the system resolves it
            // among installed apps that handle market links.
            if (!TextUtils.isEmpty(marketPkg)) {
                intent.setPackage(marketPkg);
            }
            // Lets the store open in its own task, separate from this activity's task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
