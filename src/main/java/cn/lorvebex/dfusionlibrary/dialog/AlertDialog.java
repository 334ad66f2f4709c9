/*
 * Shows a modal Android alert whose overloads all fill defaults and funnel into the seven-argument
 * showDialog. The positive button is always present, while the title and the negative button
 * appear only when their text is non-null. Each button is wrapped by onClick, which tolerates a
 * null listener. Because the dialog is not cancelable, back presses and outside taps do not close
 * it.
 */
package cn.lorvebex.dfusionlibrary.dialog;

import android.content.Context;
import android.content.DialogInterface;

/**
 * 提示框：消息、可选的标题与一到两个按钮；点击按钮关闭提示框并回调该按钮的监听（可为 null）。
 * 只能通过按钮关闭。
 */
public class AlertDialog {

    public interface OnDialogButtonClickListener {
        void onDialogButtonClick();
    }

    private static final String BUTTON_DEFAULT = "确定";

    public static void showDialog(Context context, String message) {
        showDialog(context, message, BUTTON_DEFAULT);
    }

    public static void showDialog(Context context, String message, String button) {
        showDialog(context, message, button, null);
    }

    public static void showDialog(Context context, String message, OnDialogButtonClickListener listener) {
        showDialog(context, message, BUTTON_DEFAULT, listener);
    }

    public static void showDialog(Context context, String message, String button, OnDialogButtonClickListener listener) {
        // These overloads have no title and no negative button, so they show a single button.
        showDialog(context, null, message, button, listener, null, null);
    }

    public static void showDialog(Context context, String message, String positive, OnDialogButtonClickListener positiveListener, String negative) {
        showDialog(context, null, message, positive, positiveListener, negative, null);
    }

    public static void showDialog(Context context, String message, String positive, OnDialogButtonClickListener positiveListener,
                                  String negative, OnDialogButtonClickListener negativeListener) {
        showDialog(context, null, message, positive, positiveListener, negative, negativeListener);
    }

    public static void showDialog(Context context, String title, String message, String positive, OnDialogButtonClickListener positiveListener,
                                  String negative, OnDialogButtonClickListener negativeListener) {
        // The standard builder's buttons dismiss the dialog on click, and then the wrapped
        // listener runs.
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(positive, onClick(positiveListener));
        if (title != null) {
            builder.setTitle(title);
        }
        if (negative != null) {
            builder.setNegativeButton(negative, onClick(negativeListener));
        }
        builder.show();
    }

    private static DialogInterface.OnClickListener onClick(final OnDialogButtonClickListener listener) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A null listener means the click only closes the dialog.
                if (listener != null) {
                    listener.onDialogButtonClick();
                }
            }
        };
    }
}
