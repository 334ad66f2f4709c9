package cn.bingoogolapple.photopicker.imageloader;

import android.graphics.Bitmap;

/**
 * Stand-in for the image loader of cn.bingoogolapple.photopicker, which no registry serves: only
 * the callback that BGAImage.download reports to.
 */
public abstract class BGAImageLoader {

    public interface DownloadDelegate {
        void onSuccess(String path, Bitmap bitmap);

        void onFailed(String path);
    }
}
