package cn.bingoogolapple.photopicker.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Stand-in for BGAImage of cn.bingoogolapple.photopicker, which no registry serves: loads a local
 * image file into a Bitmap and tells the delegate.
 */
public class BGAImage {

    public static void download(String path, BGAImageLoader.DownloadDelegate delegate) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap != null) {
            delegate.onSuccess(path, bitmap);
        } else {
            delegate.onFailed(path);
        }
    }
}
