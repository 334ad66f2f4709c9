/*
 * Tests the check-result page opened from the profile page. A photo is picked through
 * BGAPhotoPickerActivity from image files written to external storage, uploaded, and shown as one
 * grid tile. On reopening, the report is downloaded into the cache once and not downloaded again.
 * An upload with no network shows the failure message and leaves the grid unchanged.
 */
package cn.lorvebex.tinnitussoundtherapy.activity.check;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerActivity;
import cn.lorvebex.tinnitussoundtherapy.AppSupport;
import cn.lorvebex.tinnitussoundtherapy.R;
import cn.lorvebex.tinnitussoundtherapy.activity.HomeActivity;
import cn.lorvebex.tinnitussoundtherapy.activity.SettingUserActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CheckResultActivityTest {

    private SettingUserActivity user;

    @Before
    public void setUp() {
        AppSupport.serve();
        HomeActivity home = AppSupport.signIn("13812345678", "123456");
        home.findViewById(R.id.home_info).performClick();
        user = AppSupport.open(home, SettingUserActivity.class);
    }

    /** No reports yet; a photo from the picker is uploaded and shown; the list then holds it, cached once. */
    @Test
    public void uploadsAPhotoAndListsItsReport() throws Exception {
        CheckResultActivity check = openCheck();
        // With no reports, the page only shows a toast; it is awaited because loading is
        // asynchronous.
        AppSupport.idleUntil("the empty notice", () -> "无检查结果！".equals(ShadowToast.getTextOfLatestToast()));

        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        image(new File(camera, "ear.png"));
        image(new File(camera, "scan.jpg"));
        // The text file sits in the same folder, but the picker must list only the two images.
        new File(camera, "notes.txt").createNewFile();
        String photo = pick(check, 0);
        assertEquals(new File(camera, "ear.png").getAbsolutePath(), photo);
        // The upload's success toast is awaited before the grid is checked.
        AppSupport.idleUntil("the upload", () -> "保存成功！".equals(ShadowToast.getTextOfLatestToast()));
        tileShown(check);

        // 再次打开：列表里是服务端的新报告，下载进缓存后显示
        CheckResultActivity again = openCheck();
        tileShown(again);
        // Exactly one downloaded PNG must be in the cache after the report is shown.
        File[] cached = again.getCacheDir().listFiles((d, name) -> name.endsWith(".png"));
        assertEquals(1, cached.length);
        // The timestamp is set to 1000 so a second download would be detectable by its changed
        // time.
        assertTrue(cached[0].setLastModified(1000));
        tileShown(openCheck());
        // Gives a needless download time to happen before the timestamp is checked.
        AppSupport.idleFor(500);
        assertEquals(1000, cached[0].lastModified()); // 已在缓存里的不再下载

        // 上传失败时显示原因，网格不变
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) again.getSystemService(Context.CONNECTIVITY_SERVICE));
        network.clearAllNetworks();
        // Clears the networks and the active network info so the next upload fails at once.
        network.setActiveNetworkInfo(null);
        pick(again, 1);
        AppSupport.idleUntil("the failure", () -> "网络不可用！".equals(ShadowToast.getTextOfLatestToast()));
        // The failed upload adds no tile; the single earlier report stays.
        assertEquals(1, grid(again).getAdapter().getItemCount());
    }

    private CheckResultActivity openCheck() {
        user.findViewById(R.id.setting_user_check_result).performClick();
        return AppSupport.open(user, CheckResultActivity.class);
    }

    /** 打开照片选择，点第 index 张，把结果交回 */
    private String pick(CheckResultActivity check, int index) {
        check.findViewById(R.id.navigation_upload).performClick();
        BGAPhotoPickerActivity picker = AppSupport.open(check, BGAPhotoPickerActivity.class);
        // The picker's list is taken as the first child of its content view.
        ListView list = (ListView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(list.getChildAt(index), index, index);
        AppSupport.returnResult(check, picker);
        // Returns the path carried in the picker's result intent, which is what the page received.
        return BGAPhotoPickerActivity.getSelectedPhotos(shadowOf(picker).getResultIntent()).get(0);
    }

    private static RecyclerView grid(CheckResultActivity check) {
        return check.findViewById(R.id.list_picture_recycler);
    }

    private static void tileShown(CheckResultActivity check) {
        RecyclerView grid = grid(check);
        // Waits for exactly one tile whose success marker is visible.
        AppSupport.idleUntil("the report image", () -> grid.getChildCount() == 1
                && grid.getChildAt(0).findViewById(R.id.check_result_sucess).getVisibility() == View.VISIBLE);
    }

    private static void image(File file) throws Exception {
        // Creates the camera folder on first use.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Always writes an 8×8 PNG, even for the .jpg name.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
