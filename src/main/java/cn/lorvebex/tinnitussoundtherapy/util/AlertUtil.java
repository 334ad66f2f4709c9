/*
 * Wraps the library AlertDialog so the app's fixed prompts for login, settings, listening
 * sessions, questionnaires and appointments each come from one static call. Each method hard-codes
 * the message and button labels. When the caller must react, the method adapts an
 * AlertDialog.OnDialogButtonClickListener to one of the three small callback interfaces declared
 * at the top. Only a button that carries a listener reaches caller code; a button passed as a bare
 * label gets no listener here, so the caller learns nothing when it is pressed. No state is kept
 * between calls.
 */
package cn.lorvebex.tinnitussoundtherapy.util;

import android.app.Activity;
import android.content.Context;

import cn.lorvebex.dfusionlibrary.dialog.AlertDialog;

/*
* 警告工具类
* 封装通用项目警告
* */
public class AlertUtil {
    /**
     * Single-action callback for the account-switch confirmation; success() runs only when the
     * continue button is clicked.
     */
    public interface CallBackSuccess { void success(); }
    /**
     * Shared single-action callback: ok() is invoked from the one listener-bearing button of each
     * dialog that takes it.
     */
    public interface CallBack { void ok(); }
    /**
     * Two-way callback for the unfinished-questionnaire dialog, one method per button, so either
     * choice reaches the caller.
     */
    public interface CallBackQuestion {
        void gotoQuestion();
        void gotoOther();
    }

    /**************************************************************************************
     *                                                                                    *
     *                          登录注册                                                   *
     *                                                                                    *
     **************************************************************************************/
    /**
     * 输入检验
     */
    public static void showLoginCheckEmpty(Context context) {
        // Message plus one button label and no listener: purely informational, nothing is reported
        // back to the caller.
        AlertDialog.showDialog(context, "用户名或密码不能为空！", "确定");
    }

    /**
     * 切换账号确认
     */
    public static void showLoginChanged(Context context, final CallBackSuccess callBack) {
        // Only the continue button carries a listener, which forwards to callBack.success(); the
        // give-up label is passed without one, so only continuing reaches the caller.
        AlertDialog.showDialog(context, "切换账号本地数据将被清除，是否继续？", "继续", new AlertDialog.OnDialogButtonClickListener() {
            @Override
            public void onDialogButtonClick() {
                callBack.success();
            }
        }, "放弃");
    }

    /**************************************************************************************
     *                                                                                    *
     *                          设置                                                       *
     *                                                                                    *
     **************************************************************************************/
    /**
     * 信息
     */
    public static void showSettingContactUs(Context context) {
        // Message-only overload: no button label or listener is supplied here.
        AlertDialog.showDialog(context, "请发送邮件至“contact@mail.example”");
    }

    /**
     * 重置密码檢驗驗證碼
     */
    public static void showSettingPasswordCodeError(Context context) {
        AlertDialog.showDialog(context, "验证码错误！");
    }

    /**
     * 重置密码檢驗密碼
     */
    public static void showSettingPasswordLengthError(Context context) {
        // The text states the 6–16 length rule, but this method only displays it; no length is
        // checked here, so keep the text in step with wherever the check is made.
        AlertDialog.showDialog(context, "密码长度只能为6-16！");
    }

    /**************************************************************************************
     *                                                                                    *
     *                          诊治                                                       *
     *                                                                                    *
     **************************************************************************************/
    public static void showMusicFinished(Context context, final CallBack callBack) {
        // Single-button dialog whose only button calls callBack.ok(), so the caller reacts to the
        // end of listening only after the user acknowledges it.
        AlertDialog.showDialog(context, "恭喜您，已完成聆听！", "关闭", new AlertDialog.OnDialogButtonClickListener() {
            @Override
            public void onDialogButtonClick() {
                callBack.ok();
            }
        });
    }

    /**
     * 声疗确认
     */
    public static void showMusicStarCheck(Context context, String content, final CallBack callBack) {
        // Title/content overload: the caller's content string is shown under a fixed heading for
        // review; submit calls ok(), and cancel is given an explicit null listener.
        AlertDialog.showDialog(context, "核对提交内容", content, "提交", new AlertDialog.OnDialogButtonClickListener() {
            @Override
            public void onDialogButtonClick() {
                callBack.ok();
            }
        }, "取消", null);
    }

    public static void showMusicForPause(Context context, final CallBack callBack) {
        // Shown when playback was paused from outside; the single resume button hands control back
        // through ok(), and what resuming means is left to the caller.
        AlertDialog.showDialog(context, "检测到播放被其它应用暂停！", "继续播放", new AlertDialog.OnDialogButtonClickListener() {
            @Override
            public void onDialogButtonClick() {
                callBack.ok();
            }
        });
    }

    /**
     * 未完成问卷
     */
    public static void showMusicQuestionUnfinished(Context context, String otherText, final CallBackQuestion callBack) {
        // Both buttons have listeners: the fixed fill-in button routes to gotoQuestion(), and the
        // second button, labelled with the caller's otherText, routes to gotoOther().
        AlertDialog.showDialog(context, "您有未完成的问卷，是否去填写？", "填写问卷", new AlertDialog.OnDialogButtonClickListener() {
            @Override
            public void onDialogButtonClick() {
                callBack.gotoQuestion();
            }
        }, otherText, new AlertDialog.OnDialogButtonClickListener() {
            @Override
            public void onDialogButtonClick() {
                callBack.gotoOther();
            }
        });
    }

    /**
     * 完成问卷
     */
    public static void showQuestionFinished(Context context) {
        AlertDialog.showDialog(context, "您的调查问卷已完成！", "确定");
    }

    /**
     * 新增一份问卷
     */
    public static void showQuestionForCreate(Context context, final CallBack callBack) {
        // Same confirm pattern as the other yes/no prompts: the first label fires ok(), and the
        // second label has no listener.
        AlertDialog.showDialog(context, "是否填写新的问卷？", "去填写", new AlertDialog.OnDialogButtonClickListener() {
            @Override
            public void onDialogButtonClick() {
                callBack.ok();
            }
        }, "取消");
    }

    public static void showQuestionCommit(Context context, final CallBack callBack) {
        // Shown before a questionnaire is sent, because, per its text, answers cannot be changed
        // afterwards; only submit reaches ok().
        AlertDialog.showDialog(context, "提交后将无法修改？", "提交", new AlertDialog.OnDialogButtonClickListener() {
            @Override
            public void onDialogButtonClick() {
                callBack.ok();
            }
        }, "取消");
    }

    /**************************************************************************************
     *                                                                                    *
     *                          预约                                                       *
     *                                                                                    *
     **************************************************************************************/
    /**
     * 当天已有预约
     */
    public static void showAppointmentIsExist(Context context, String date) {
        AlertDialog.showDialog(context, "您在" + date + "已有预约！", "确定");
    }

    /**
     * 预约确认
     */
    public static void showAppointmentCommit(Context context, final CallBack callBack) {
        AlertDialog.showDialog(context, "是否确认预约？", "预约", new AlertDialog.OnDialogButtonClickListener() {
            @Override
            public void onDialogButtonClick() {
                callBack.ok();
            }
        }, "取消");
    }

    /**
     * 取消预约确认
     */
    public static void showAppointmentCancle(Context context, final CallBack callBack) {
        // Here the confirm label is cancel-appointment and the plain label is return, so ok()
        // means the user chose to cancel the booking.
        AlertDialog.showDialog(context, "是否取消该预约？", "取消预约", new AlertDialog.OnDialogButtonClickListener() {
            @Override
            public void onDialogButtonClick() {
                callBack.ok();
            }
        }, "返回");
    }

    /**
     * 测试 - 获取数据失败
     */
    public static void showTestFail(final Activity context, final CallBack callRefresh) {
        // Takes an Activity rather than a Context because the first button finishes it directly
        // instead of going through a callback.
        AlertDialog.showDialog(context, "获取数据失败，是否重新加载？", "返回首页", new AlertDialog.OnDialogButtonClickListener() {
            @Override
            public void onDialogButtonClick() {
                context.finish();
            }
        }, "重新加载", new AlertDialog.OnDialogButtonClickListener() {
            @Override
            public void onDialogButtonClick() {
                // The dialog itself retries nothing; what reloading does is left to callRefresh.
                callRefresh.ok();
            }
        });
    }
}
