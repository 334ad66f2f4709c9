/*
 * Shows a plain list dialog of the given strings. A tap reports the tapped index and its text to
 * the listener.
 */
package cn.lorvebex.dfusionlibrary.dialog;

import android.content.Context;
import android.content.DialogInterface;

/**
 * 选项列表框：点击一项关闭列表并回调该项的位置与文字
 */
public class ItemDialog {

    public interface OnDialogItemClickListener {
        void onDialogItemClick(int position, String result);
    }

    public static void showDialog(Context context, final String[] items, final OnDialogItemClickListener listener) {
        new android.app.AlertDialog.Builder(context)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the tapped row's index in items, so items[which] is the text
                        // shown on that row.
                        listener.onDialogItemClick(which, items[which]);
                    }
                })
                .show();
    }
}
