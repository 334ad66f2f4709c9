/*
 * The builder keeps only the folder path in the intent; onCreate reads it back, falling back to
 * the public Pictures folder, and a tap finishes with RESULT_OK and a one-item path list, which
 * getSelectedPhotos reads from the result intent.
 */
package cn.bingoogolapple.photopicker.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * Stand-in for the photo picker of cn.bingoogolapple.photopicker, which no registry serves: with
 * only the members the app calls. Its screen lists the image files (jpg, jpeg, png) of the folder
 * given to cameraFileDir (else the Pictures folder of external storage); tapping one returns it.
 */
public class BGAPhotoPickerActivity extends Activity {

    private static final String EXTRA_FOLDER = "EXTRA_FOLDER";
    private static final String EXTRA_SELECTED_PHOTOS = "EXTRA_SELECTED_PHOTOS";

    public static class IntentBuilder {
        private final Intent mIntent;

        public IntentBuilder(Context context) {
            mIntent = new Intent(context, BGAPhotoPickerActivity.class);
        }

        /** 列出这个目录里的图片 */
        public IntentBuilder cameraFileDir(File cameraFileDir) {
            mIntent.putExtra(EXTRA_FOLDER, cameraFileDir.getAbsolutePath());
            return this;
        }

        // 一次点选返回一张：选几张、已选哪些、滚动时暂停加载，这里都无事可做
        public IntentBuilder maxChooseCount(int maxChooseCount) {
            return this;
        }

        public IntentBuilder selectedPhotos(ArrayList<String> selectedPhotos) {
            return this;
        }

        public IntentBuilder pauseOnScroll(boolean pauseOnScroll) {
            return this;
        }

        public Intent build() {
            return mIntent;
        }
    }

    public static ArrayList<String> getSelectedPhotos(Intent intent) {
        return intent.getStringArrayListExtra(EXTRA_SELECTED_PHOTOS);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("选择图片");

        String folder = getIntent().getStringExtra(EXTRA_FOLDER);
        File dir = folder != null ? new File(folder) : Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File[] images = dir.listFiles((d, name) -> name.toLowerCase().matches(".*\\.(jpe?g|png)"));
        final ArrayList<String> paths = new ArrayList<>();
        for (File image : images == null ? new File[0] : images) paths.add(image.getAbsolutePath());
        Collections.sort(paths);

        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, paths));
        list.setOnItemClickListener((parent, view, position, id) -> {
            Intent data = new Intent();
            data.putStringArrayListExtra(EXTRA_SELECTED_PHOTOS, new ArrayList<>(Arrays.asList(paths.get(position))));
            setResult(RESULT_OK, data);
            finish();
        });
        setContentView(list);
    }
}
