/*
 * Drives the settings screen end to end under Robolectric. It signs in through the login screen,
 * opens settings from home, then checks the contact dialog and the about page's title and store
 * link. Finally it presses exit and restarts each stopped screen under settings to confirm that
 * each one finishes.
 */
package cn.lorvebex.tinnitussoundtherapy.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.widget.TextView;

import cn.lorvebex.dfusionlibrary.tool.DateTimeTool;
import cn.lorvebex.tinnitussoundtherapy.AppSupport;
import cn.lorvebex.tinnitussoundtherapy.R;
import cn.lorvebex.tinnitussoundtherapy.constant.ConstantUtil;

import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Before
    public void serve() {
        AppSupport.serve();
    }

    /** 设置：联系我们、关于（版本、安装日期、去评分）、退出关掉设置、首页和登录页 */
    @Test
    public void contactAboutAndExit() throws Exception {
        // The login screen is kept as a controller so it can be stopped now and restarted after
        // exit.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        AppSupport.submitLogin(main.get(), "13812345678", "123456");
        // Home is built from the intent that login started, so it receives whatever extras login
        // passed on.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, AppSupport.nextStarted(main.get())).setup();
        main.pause().stop();
        home.get().findViewById(R.id.home_setting).performClick();
        SettingActivity setting = AppSupport.open(home.get(), SettingActivity.class);

        // The contact row shows a plain alert; its positive button is clicked so the alert is gone
        // before the next row is tried.
        setting.findViewById(R.id.setting_item3).performClick();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请发送邮件至“contact@mail.example”", ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        setting.findViewById(R.id.setting_item4).performClick();
        SettingAboutActivity about = AppSupport.open(setting, SettingAboutActivity.class);
        PackageInfo info = about.getPackageManager().getPackageInfo(about.getPackageName(), 0);
        // The title joins the app name, the version and the package's lastUpdateTime formatted by
        // DateTimeTool, inside full-width brackets.
        assertEquals("耳鸣声治疗 V1.0.01（" + DateTimeTool.parseDateString(new Date(info.lastUpdateTime)) + "）",
                ((TextView) about.findViewById(R.id.setting_about_app_name)).getText().toString());
        about.findViewById(R.id.setting_about_score).performClick();
        // The score button must start an ACTION_VIEW intent pointing at this package's market
        // details page.
        Intent store = AppSupport.nextStarted(about);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=cn.lorvebex.tinnitussoundtherapy"), store.getData());

        // Home is stopped before exit, like login, so each one's finish shows up only when it is
        // restarted below.
        home.pause().stop();
        assertEquals("退出", ((TextView) setting.findViewById(R.id.setting_item5)).getText().toString());
        setting.findViewById(R.id.setting_item5).performClick();
        assertTrue(setting.isFinishing());
        home.restart();
        assertTrue(home.get().isFinishing());
        main.restart();
        assertTrue(main.get().isFinishing());
        // Once every screen has finished, the shared close flag must be false again.
        assertFalse(ConstantUtil.thisActivityClose);
    }
}
