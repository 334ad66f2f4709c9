/*
 * Shows a grid of check-result images fetched from the server and lets the user add one by picking
 * a photo and uploading it. onCreate wires the upload button and must call mGridView.init before
 * getData, since init creates the adapter that setData and addData use. A picked photo comes back
 * through onActivityResult and is uploaded. On success its local path is appended to the grid
 * without refetching.
 */
package cn.lorvebex.tinnitussoundtherapy.activity.check;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerActivity;
import cn.lorvebex.dfusionlibrary.dialog.ToastDialog;
import cn.lorvebex.dfusionlibrary.dialog.loading.LoadingDialog;
import cn.lorvebex.tinnitussoundtherapy.R;
import cn.lorvebex.tinnitussoundtherapy.activity.BaseActivity;
import cn.lorvebex.tinnitussoundtherapy.util.HttpUtil;
import cn.lorvebex.tinnitussoundtherapy.util.ToastUtil;

import java.io.File;
import java.util.List;

public class CheckResultActivity extends BaseActivity {

    private CheckResultViewList mGridView;

    private final int REQUEST_CODE_OPEN_PHOTO = 1001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarTranslucent(false);

        setContentView(R.layout.activity_check_result);
        setTitle(getString(R.string.setting_user_check_result));
        initBack();
        findViewById(R.id.navigation_upload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLibrary();
            }
        });

        mGridView = findViewById(R.id.check_result_grid_view);
        mGridView.init(this);

        getData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled picks and missing result data are ignored. Only a single selected photo is
        // uploaded, matching the picker limit of one.
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case REQUEST_CODE_OPEN_PHOTO:
                    List<String> choosePic = BGAPhotoPickerActivity.getSelectedPhotos(data);
                    if(choosePic != null && choosePic.size() == 1){
                        upload(choosePic.get(0));
                    }
                    break;
            }
        }
    }

    private void getData() {
        HttpUtil.fileGet(this, new HttpUtil.CallBackArrayString() {
            @Override
            public void getList(List<Object> list) {
                // An empty result shows a message and leaves the grid untouched, so any earlier
                // contents stay.
                if (list.size() == 0) {
                    ToastDialog.show(CheckResultActivity.this, "无" + getString(R.string.setting_user_check_result) + "！");
                }else {
                    mGridView.setData(list);
                }
            }
        });
    }

    private void openLibrary() {
        // Photos taken from inside the picker are saved under the Camera folder of DCIM on
        // external storage.
        File takePhotoDir = new File(Environment.getExternalStorageDirectory() + File.separator + "DCIM", "Camera");
        Intent photoPickerIntent = new BGAPhotoPickerActivity.IntentBuilder(this)
                .cameraFileDir(takePhotoDir)
                .maxChooseCount(1)
                .selectedPhotos(null)
                .pauseOnScroll(false) 
                .build();
        startActivityForResult(photoPickerIntent, REQUEST_CODE_OPEN_PHOTO);
    }


    /**
     * The loading dialog is closed on both success and failure. The path is final so the success
     * callback can append it to the grid.
     */
    private void upload(final String path) {
        LoadingDialog.show(this);
        HttpUtil.fileUpload(this, path, new HttpUtil.CallBack() {
            @Override
            public void success() {
                LoadingDialog.close();
                ToastUtil.commonSaveSuccess(CheckResultActivity.this);
                mGridView.addData(path);
            }

            @Override
            public void fail(String msg) {
                LoadingDialog.close();
                ToastDialog.show(CheckResultActivity.this, msg);
            }
        });
    }
}
