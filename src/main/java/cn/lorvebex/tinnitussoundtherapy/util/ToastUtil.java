/*
 * Shows short fixed-text messages through ToastDialog for listening, appointment, and generic save
 * or load outcomes. Each method is a single call with no return value or callback.
 */
package cn.lorvebex.tinnitussoundtherapy.util;

import android.content.Context;

import cn.lorvebex.dfusionlibrary.dialog.ToastDialog;

/**
 * 警告工具类
 * 封装有底部提示框
 */
public class ToastUtil {

    // 聆听
    public static void showMusicPlaying(Context context) { ToastDialog.show(context, "正在聆听......"); }
    public static void showMusicTimeStart(Context context) { ToastDialog.show(context, "请选择开始时间!"); }

    // 预约
    public static void showAppointmentSaveSuccess(Context context) { ToastDialog.show(context, "预约成功！"); }

    // 通用
    public static void commonSaveSuccess(Context context) { ToastDialog.show(context, "保存成功！"); }
    public static void commonLoadedError(Context context) { ToastDialog.show(context, "加载失败！"); }
}
