/*
 * Binds a list of image locations to square grid cells, where each entry is either an http URL or
 * a local file path. URLs are cached in the app's cache directory under their file name. A cached
 * file is shown directly; otherwise a DownloadThread fetches it while the cell shows percentage
 * progress. setImage decodes the file through BGAImage and switches the cell between its loading,
 * failure and image views. Cell size comes from setHeight and setWidth, which must be called
 * before any view holder is created.
 */
package cn.lorvebex.tinnitussoundtherapy.activity.check;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.photopicker.imageloader.BGAImage;
import cn.bingoogolapple.photopicker.imageloader.BGAImageLoader;
import cn.lorvebex.dfusionlibrary.tool.AssistTool;
import cn.lorvebex.tinnitussoundtherapy.R;
import cn.lorvebex.tinnitussoundtherapy.activity.popup.DownloadPopup;

import java.io.File;
import java.util.List;

public class CheckResultAdapter extends RecyclerView.Adapter<CheckResultAdapter.ViewHolder> {

    private final Context mContext;

    private final LayoutInflater mLayoutInflater;

    /**
     * Entries are cast to String when bound, so each must be a URL or path string. This is the
     * same list object CheckResultViewList holds.
     */
    private List<Object> data;

    private int height;

    private int width;

    CheckResultAdapter(Context context) {
        this.mContext = context;
        this.mLayoutInflater = LayoutInflater.from(context);
    }

    void setData(List<Object> list) {
        data = list;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        View view = mLayoutInflater.inflate(R.layout.adapter_check_result, viewGroup, false);
        // Forces every inflated cell to the square size computed by CheckResultViewList.init.
        view.getLayoutParams().height = height;
        view.getLayoutParams().width = width;

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int i) {
        if (AssistTool.isHttp((String) data.get(i))) {
            String url = (String) data.get(i);
            // The name keeps its leading separator, so a URL ending in "/a.jpg" gives "/a.jpg",
            // which appends directly to the cache path. URLs ending in the same name share one
            // cache file.
            String fileName = url.substring(url.lastIndexOf(File.separator));

            final String finalFilePath = mContext.getCacheDir().getPath() + fileName;
            File finalFile = new File(finalFilePath);
            if(finalFile.exists()){
                setImage(finalFilePath, holder);
            } else {
                new DownloadPopup.DownloadThread((String) data.get(i), finalFilePath, new DownloadPopup.DownloadThread.OnDownloadThreadListener() {
                    @Override
                    public void connectionSuccess() {
                        holder.loadingLayout.setVisibility(View.VISIBLE);
                        holder.fail.setVisibility(View.GONE);
                        holder.success.setVisibility(View.GONE);
                        holder.progress.setText("0%");
                    }

                    @Override
                    public void progress(double p) {
                        // Prints the raw double followed by a percent sign; 42.5 becomes "42.5%".
                        holder.progress.setText(String.format("%s%%", p));
                    }

                    @Override
                    public void success() {
                        setImage(finalFilePath, holder);
                    }

                    @Override
                    public void fail(String s) {
                        holder.loadingLayout.setVisibility(View.GONE);
                        holder.fail.setVisibility(View.VISIBLE);
                        holder.success.setVisibility(View.GONE);
                    }
                });
            }
        } else {
            setImage((String) data.get(i), holder);
        }
    }

    /**
     * After either callback exactly one state view is visible: the image on success, the failure
     * icon otherwise.
     */
    private void setImage(String path, final ViewHolder holder) {
        BGAImage.download(path, new BGAImageLoader.DownloadDelegate() {
            @Override
            public void onSuccess(String url, Bitmap bitmap) {
                holder.loadingLayout.setVisibility(View.GONE);
                holder.fail.setVisibility(View.GONE);
                holder.success.setVisibility(View.VISIBLE);
                holder.success.setImageBitmap(bitmap);
            }

            @Override
            public void onFailed(String url) {
                holder.loadingLayout.setVisibility(View.GONE);
                holder.fail.setVisibility(View.VISIBLE);
                holder.success.setVisibility(View.GONE);
            }
        });
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * Holds the three exclusive states of a cell: the loading layout with its progress text, the
     * failure icon and the loaded image.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout loadingLayout;
        TextView progress;
        ImageView fail, success;

        ViewHolder(View itemView) {
            super(itemView);

            loadingLayout = itemView.findViewById(R.id.check_result_loading);
            progress = itemView.findViewById(R.id.check_result_loading_progress);
            fail = itemView.findViewById(R.id.check_result_fail);
            success = itemView.findViewById(R.id.check_result_sucess);
        }
    }
}
