/*
 * Keeps one process-wide, non-cancelable loading dialog that shows a spinning ring on a rounded
 * dark-gray panel. show builds the dialog lazily, then shows it and starts the ring. close stops
 * the ring, dismisses the dialog and drops it. Because this state is static, one caller's close
 * hides the dialog for every other caller that showed it.
 */
package cn.lorvebex.dfusionlibrary.dialog.loading;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.lorvebex.dfusionlibrary.R;
import cn.lorvebex.dfusionlibrary.http.CircularRing;

public class LoadingDialog {

	private static Dialog mLoadingDialog;

	private static CircularRing mLoadingView;

	/**
	 * Show loading dialog.The appearance to be adjusted
	 * 
	 * @param context
	 *            context
	 */
	public static void show(Context context) {
		if (mLoadingDialog == null) {
			addLoadingDialog(context);
		}

		// Skipping when the dialog is already visible means repeated show calls neither stack
		// dialogs nor restart the ring.
		if (!mLoadingDialog.isShowing()) {
			mLoadingDialog.show();
			mLoadingView.startAnimation();
		}
	}

	/**
	 * Close loading dialog, cancel the Dialog
	 */
	public static void close() {
		if (mLoadingDialog != null) {
			mLoadingView.stopAnimation();
			mLoadingDialog.dismiss();
			// Nulling the field makes the next show build a new dialog with that caller's context
			// instead of reusing one bound to an older context.
			mLoadingDialog = null;
		}
	}

	private static void addLoadingDialog(Context context) {

		LinearLayout mLinearLayout = new LinearLayout(context);
		mLinearLayout.setGravity(Gravity.CENTER);
		mLinearLayout.setOrientation(LinearLayout.VERTICAL);

		LinearLayout mLinearLayout_background = new LinearLayout(context);
		// Sizes are raw pixels: a 190-pixel square panel holding a 120-pixel ring.
		mLinearLayout_background.setLayoutParams(new ViewGroup.LayoutParams(
				190, 190));

		// setBackground exists only from API 16, so older devices get the panel without its
		// rounded background.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			mLinearLayout_background.setBackground(createBackgroundDrawable());
		}
		mLinearLayout_background
				.setGravity(Gravity.CENTER);
		mLinearLayout.addView(mLinearLayout_background);

		ViewGroup.LayoutParams paramsImage = new ViewGroup.LayoutParams(120, 120);
		mLoadingView = new CircularRing(
				context);
		mLoadingView.setLayoutParams(paramsImage);
		mLinearLayout_background.addView(mLoadingView);

		mLoadingDialog = new Dialog(context, R.style.DialogLoadingStyle);
		mLoadingDialog.setCancelable(false);
		mLoadingDialog.setContentView(mLinearLayout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
	}

	private static ShapeDrawable createBackgroundDrawable() {
		// RoundRectShape reads eight radii as x,y pairs for the four corners, so filling all eight
		// with 11 rounds every corner equally.
		float[] radiusf = new float[8];
		float[] radiusi = new float[8];
		RectF r = new RectF(0, 0, 0, 0);

		for (int i = 0; i < 8; i++) {
			radiusf[i] = 11;
			radiusi[i] = 10;
		}
		ShapeDrawable background = new ShapeDrawable(new RoundRectShape(
				radiusf, r, radiusi));
		background.getPaint().setColor(Color.DKGRAY);
		// Alpha 200 out of 255 makes the panel slightly see-through.
		background.getPaint().setAlpha(200);
		background.getPaint().setStyle(Paint.Style.FILL);
		return background;
	}
}
