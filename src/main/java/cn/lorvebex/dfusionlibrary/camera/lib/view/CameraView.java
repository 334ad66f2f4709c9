/*
 * Callbacks a camera screen implements: switching state by type, playing and stopping video,
 * showing a picture, focusing at a point, and setting tip text.
 */
package cn.lorvebex.dfusionlibrary.camera.lib.view;

import android.graphics.Bitmap;

public interface CameraView {
    //切换类型
    void resetState(int type);

    //切换类型
    void confirmState(int type);

    void playVideo(Bitmap firstFrame, String url);

    void stopVideo();

    void showPicture(boolean showBitmap, String url);

    /**
     * 设置聚焦
     */
    boolean handlerFoucs(float x, float y);

    void setTip(String tip);
}
