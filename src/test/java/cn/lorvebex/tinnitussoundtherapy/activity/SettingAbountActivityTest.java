/*
 * Checks the about screen's name and version label, and that its rating row opens an app store
 * only on the two device makers it handles.
 */
package cn.lorvebex.tinnitussoundtherapy.activity;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import cn.lorvebex.tinnitussoundtherapy.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingAbountActivityTest {

    /** 旧的关于页：应用名和版本；去评分只在华为、小米手机上打开各自的应用商店 */
    @Test
    public void versionAndTheMakersStores() {
        SettingAbountActivity about = Robolectric.buildActivity(SettingAbountActivity.class).setup().get();
        // The name label carries the app name together with its version.
        assertEquals("耳鸣声治疗 V1.0.01", ((TextView) about.findViewById(R.id.setting_about_app_name)).getText().toString());

        // The manufacturer is read when the row is clicked, so changing it between clicks switches
        // the store; any other maker starts no activity.
        ShadowBuild.setManufacturer("HUAWEI");
        about.findViewById(R.id.setting_about_score).performClick();
        assertStore(shadowOf(about).getNextStartedActivity(), "com.huawei.appmarket");
        ShadowBuild.setManufacturer("Xiaomi");
        about.findViewById(R.id.setting_about_score).performClick();
        assertStore(shadowOf(about).getNextStartedActivity(), "com.xiaomi.market");
        ShadowBuild.setManufacturer("samsung");
        about.findViewById(R.id.setting_about_score).performClick();
        assertNull(shadowOf(about).getNextStartedActivity());
    }

    /**
     * Both store intents view the same market details URI for this app and differ only in the
     * package they target.
     */
    private static void assertStore(Intent intent, String market) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("market://details?id=cn.lorvebex.tinnitussoundtherapy"), intent.getData());
        assertEquals(market, intent.getPackage());
    }
}
