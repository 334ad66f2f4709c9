/*
 * Runs the patient's home screen: profile fields, a month calendar of listening schemes, a message
 * badge, and buttons that lead to questionnaires, sound therapy, settings and feedback. The
 * calendar month is held in currentDate; horizontal flings, fed in through dispatchTouchEvent,
 * move it one month, and updateCalenderData fetches that month's schemes for CalendarHomeAdapter.
 * Patient details live in the shared ConstantUtil.section01; while it is null, a worker thread
 * requests it and informationHandler repaints the fields on the main thread. Child screens started
 * for a result make the calendar reload when they return RESULT_OK.
 */
package cn.lorvebex.tinnitussoundtherapy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import cn.lorvebex.dfusionlibrary.dialog.AlertDialog;
import cn.lorvebex.dfusionlibrary.dialog.ToastDialog;
import cn.lorvebex.dfusionlibrary.tool.DateTimeTool;
import cn.lorvebex.dfusionlibrary.tool.VersionTool;
import cn.lorvebex.tinnitussoundtherapy.R;
import cn.lorvebex.tinnitussoundtherapy.activity.adapter.CalendarHomeAdapter;
import cn.lorvebex.tinnitussoundtherapy.activity.music.MusicPlayerServiceUtil;
import cn.lorvebex.tinnitussoundtherapy.activity.popup.DownloadPopup;
import cn.lorvebex.tinnitussoundtherapy.activity.popup.MusicGuidePopup;
import cn.lorvebex.tinnitussoundtherapy.constant.ConstantUtil;
import cn.lorvebex.tinnitussoundtherapy.model.Scheme;
import cn.lorvebex.tinnitussoundtherapy.model.SchemeSingle;
import cn.lorvebex.tinnitussoundtherapy.model.Section01;
import cn.lorvebex.tinnitussoundtherapy.model.Section02;
import cn.lorvebex.tinnitussoundtherapy.model.Section03;
import cn.lorvebex.tinnitussoundtherapy.util.AlertUtil;
import cn.lorvebex.tinnitussoundtherapy.util.CalendarUtil;
import cn.lorvebex.tinnitussoundtherapy.util.HttpUtil;

import androidx.core.content.FileProvider;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.File;
import java.util.Date;
import java.util.List;

public class HomeActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener, GestureDetector.OnGestureListener{

    /**
     * Request codes for child screens. onActivityResult reloads the calendar for any of these
     * three, but only when the result is RESULT_OK.
     */
    private static final int REQUEST_CODE_MUSIC = 10001;
    private static final int REQUEST_CODE_CELL_STAR = 10002;
    private static final int REQUEST_CODE_MUSIC_TEST = 10003;

    /**
     * Player packages, tried in this order on the local-play path. The first one that is installed
     * receives the downloaded audio.
     */
    private static final String[] music_list = {
            "com.android.mediacenter",
            "com.oppo.music",
            "com.android.bbkmusic",
            "com.tencent.qqmusic",
            "com.kugou.android",
            "fm.xiami.main",
    };

    private View bottomMsg;
    private TextView patientName;
    private TextView patientId;
    private TextView patientGender;
    private TextView patientAge;
    private TextView patientBirthday;

    private TextView calendarNowMonth;
    private TextView calendarNowYear;
    private GridView calendarView;

    private CalendarHomeAdapter adapter;

    /**
     * Fed every touch by dispatchTouchEvent through onTouch, with this activity as its listener,
     * so its flings land in onFling below.
     */
    private GestureDetector gesture_detector;

    /**
     * Keeps the year-month prefix of today's formatted date and appends 01, so the calendar opens
     * on the first day of the current month. lastMonth and nextMonth replace this value.
     */
    private Date currentDate  = DateTimeTool.parseDate(DateTimeTool.parseDateString(new Date()).substring(0, 8) + "01");

    /**
     * 初始化个人信息
     */
    private final Handler informationHandler = new Handler() {
        // Created as a field on the main thread, so this runs on the UI thread. getInformationData
        // posts here after storing section01, and the call below then finds it non-null and fills
        // the fields.
        @Override
        public void handleMessage(Message msg) {
            initInformationView();
        }
    };

    /**
     * 未读消息
     */
    private final Handler messageHandler = new Handler() {
        // The badge state comes from getMessageData: what 1 means the server reported unread
        // messages, any other value hides the badge.
        @Override
        public void handleMessage(Message msg) {
            if (bottomMsg != null){
                if (msg.what == 1){
                    bottomMsg.setVisibility(View.VISIBLE);
                }else{
                    bottomMsg.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * findWidget must run before everything else because later steps use the views. The adapter
     * must exist before updateCalenderData, since its response callback writes into the adapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarTranslucent(false);
        setContentView(R.layout.activity_home);
        findWidget();
        initAction();

        // Only taps on unfinished days open a screen (HomeStarActivity, to back-fill a record).
        // Taps on finished days do nothing.
        adapter = new CalendarHomeAdapter(this, new CalendarHomeAdapter.CellListener() {
            @Override
            public void cellClickedUnfinished(Scheme model, Date date) {
                calendarCellClicked(model, date);
            }

            @Override
            public void cellClickedForFinished(Date date) {

            }
        });
        calendarView.setAdapter(adapter);

        // On first launch, both this method and onResume call getMessageData and
        // initInformationView.
        updateCalenderData();
        getMessageData();
        initInformationView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The calendar is reloaded only when a child screen reports success, for example after a
        // saved listening record.
        if(resultCode == RESULT_OK){
            if (requestCode == REQUEST_CODE_MUSIC || requestCode == REQUEST_CODE_CELL_STAR || requestCode == REQUEST_CODE_MUSIC_TEST){
                updateCalenderData();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // When the shared close flag is set, this instance skips the version check and finishes.
        // The flag stays set for the login screen below, which clears it in onRestart.
        if(!ConstantUtil.thisActivityClose) {
            VersionTool.version(this, "1000000004");
        }
        if(ConstantUtil.thisActivityClose){
            finish();
        }
    }

    /**
     * Runs every time the screen comes back. The badge is re-requested each time, but the profile
     * is fetched only while section01 is still null; otherwise the cached values are repainted.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getMessageData();
        initInformationView();
    }

    private void findWidget() {
        patientName = (TextView) findViewById(R.id.home_name);
        patientId = (TextView) findViewById(R.id.home_id);
        patientGender = (TextView) findViewById(R.id.home_gender);
        patientAge = (TextView) findViewById(R.id.home_age);
        patientBirthday = (TextView) findViewById(R.id.home_birthday);

        calendarNowMonth = (TextView) findViewById(R.id.calendar_now_month);
        calendarNowYear = (TextView) findViewById(R.id.calendar_now_year);
        calendarView = (GridView) findViewById(R.id.calendar_day);

        bottomMsg = findViewById(R.id.home_biofeedback_msg);
        // Hidden until messageHandler reports unread messages.
        bottomMsg.setVisibility(View.GONE);
    }

    private void initAction() {
        findViewById(R.id.home_setting).setOnClickListener(this);
        findViewById(R.id.home_info).setOnClickListener(this);
        findViewById(R.id.home_first).setOnClickListener(this);
        findViewById(R.id.home_music).setOnClickListener(this);
        findViewById(R.id.home_test).setOnClickListener(this);
        findViewById(R.id.home_biofeedback).setOnClickListener(this);
        // The activity itself is the listener, so the detector calls the gesture callbacks below.
        gesture_detector = new GestureDetector(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // A scheme day's cell is clickable and takes the touch stream before the grid sees it, so
        // the touches go through the gesture detector before they are dispatched, and horizontal
        // flings change the month.
        onTouch(calendarView, event);
        // The gesture detector only observes the events. Normal dispatch still goes ahead, so cell
        // and button clicks keep working.
        return super.dispatchTouchEvent(event);
    }

    /**
     * The year and month labels change at once, while the scheme list arrives later through the
     * callback.
     */
    private void updateCalenderData(){
        calendarNowYear.setText(DateTimeTool.parseString(currentDate, "yyyy"));
        calendarNowMonth.setText(DateTimeTool.parseString(currentDate, "MM"));
        // 回答到时已划到别的月份，就不画了
        final Date requested = currentDate;
        HttpUtil.schemeGetCalender(this, currentDate, new HttpUtil.CallBackScheme() {
            @Override
            public void getList(List<Scheme> list) {
                // This compares references. The list is dropped unless currentDate is still the
                // same object that was captured when the request was made.
                if (requested != currentDate) return;
                adapter.updateCurrentDate(currentDate, list, calendarView.getHeight());
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event){
        // The touch is dispatched on whatever this returns, so cell taps still work.
        return gesture_detector.onTouchEvent(event);
    }

    /**
     * Left flings go forward a month and right flings go back; CalendarUtil decides which, if
     * either, applies. Other gestures change nothing. The true return value is ignored by the
     * caller chain.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if(CalendarUtil.onFlingToLeft(this, e1, e2, velocityX)){
            nextMonth();
        }else if(CalendarUtil.onFlingToRight(this, e1, e2, velocityX)){
            lastMonth();
        }
        return true;
    }

    /**
     * This return value only flows back through onTouch, which dispatchTouchEvent ignores, so
     * false here does not stop fling detection.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onClick(View v) {
        // Each button has its own handler method. Hearing test only shows a "coming soon" toast.
        switch (v.getId()){
            case R.id.home_biofeedback:
                reviewOfFeedback();
                break;
            case R.id.home_first:
                firstQuestionnaire();
                break;
            case R.id.home_info:
                updateAccount();
                break;
            case R.id.home_music:
                acousticTreatment();
                break;
            case R.id.home_setting:
                setting();
                break;
            case R.id.home_test:
                hearingTest();
                break;
            default:
                break;
        }
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    /**
     * 上月
     */
    private void lastMonth() {
        currentDate = DateTimeTool.previousMonth(currentDate);
        updateCalenderData();
    }

    /**
     * 下月
     */
    private void nextMonth() {
        currentDate = DateTimeTool.nextMonth(currentDate);
        updateCalenderData();
    }

    /**
     * 系统设置
     */
    private void setting() {
        Intent intent = new Intent(this, SettingActivity.class);
        startActivity(intent);
    }

    /**
     * 个人信息
     */
    private void updateAccount() {
        // 患者资料还没到时不打开（页面要用它）
        if (ConstantUtil.section01 == null) return;
        // SettingUserActivity is opened without extras; it relies on the shared section01 checked
        // just above.
        Intent intent = new Intent(this, SettingUserActivity.class);
        startActivity(intent);
    }

    /**
     * 首诊问卷
     */
    private void firstQuestionnaire() {
        // The first-visit questionnaire is fetched before the list screen opens, and the screen
        // gets it as its Section02 model.
        HttpUtil.firstVisitQuestionnaireGet(this, new HttpUtil.CallBackSection02() {
            @Override
            public void getModel(Section02 section02) {
                questionnaireGotoPageForFirstVisit(section02);
            }
        });
    }

    /**
     * 声音治疗
     */
    private void acousticTreatment() {
        acousticTreatmentData();
    }

    /**
     * 听力测试
     */
    private void hearingTest() {
        ToastDialog.show(this, "开发中，敬请期待......");
    }

    /**
     * 反馈回顾
     */
    private void reviewOfFeedback() {
        showSheet();
    }

    /**
     * 单元格点击
     * @param model
     * @param date
     */
    private void calendarCellClicked(Scheme model, Date date){
        backTrackingGotoPage(model, date);
    }

    /**
     * Bottom弹出
     */
    private void showSheet() {
        // The feedback label adds an "unread" note when the home badge is visible, so the sheet
        // matches the badge state at the moment it opens. Every option dismisses the sheet before
        // acting.
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_review_feedback, null);
        bottomSheetDialog.setContentView(view);
        if (bottomMsg.getVisibility() == View.VISIBLE) {
            ((TextView)view.findViewById(R.id.dialog_review_feedback)).setText(String.format("%s（未读消息）", getString(R.string.home_bottom_feedback_message)));
        } else {
            ((TextView)view.findViewById(R.id.dialog_review_feedback)).setText(getString(R.string.home_bottom_feedback_message));
        }
        view.findViewById(R.id.dialog_review_visit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetDialog.dismiss();
                returnVisitForQuestionnaireQuery();
            }
        });
        view.findViewById(R.id.dialog_review_feedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetDialog.dismiss();
                biofeedbckTherpyGotoPage();
            }
        });
        view.findViewById(R.id.dialog_review_feedback_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetDialog.dismiss();
            }
        });
        bottomSheetDialog.show();

    }

    /**
     * 生物反馈治疗
     */
    private void biofeedbckTherpyGotoPage() {
        Intent intent = new Intent(this, FeedbackActivity.class);
        startActivity(intent);
    }

    /**
     * 回访问卷
     */
    private void returnVisitForQuestionnaireQuery() {
        // The server reply takes one of three paths: an existing Section03 opens the question
        // list, createSection03 asks the user whether to create one, and showMessage shows the
        // server's text in a dialog.
        HttpUtil.returnVisitQuestionnaireGet(this, new HttpUtil.CallBackSection03() {
            @Override
            public void getModel(Section03 model) {
                questionnaireGotoPageForReturnVisit(model);
            }

            @Override
            public void createSection03() {
               returnVisitForQuestionnaireCreate();
            }

            @Override
            public void showMessage(String message) {
               AlertDialog.showDialog(HomeActivity.this, message);
            }
        });
    }

    /**
     * 创建回访问卷提示
     */
    private void returnVisitForQuestionnaireCreate() {
        // A return-visit questionnaire is created only after the user confirms this prompt.
        AlertUtil.showQuestionForCreate(this, new AlertUtil.CallBack() {
            @Override
            public void ok() {
                returnVisitForQuestionnaireCreateAlert();
            }
        });
    }

    /**
     * 创建回访问卷
     */
    private void returnVisitForQuestionnaireCreateAlert() {
        // Only the uuid comes back, so the list screen gets a Section03 built from it alone.
        HttpUtil.returnVisitQuestionnaireCreate(this, new HttpUtil.CallBackString() {
            @Override
            public void getString(String uuid) {
                questionnaireGotoPageForReturnVisit(new Section03(uuid));
            }
        });
    }

    /**
     * 问卷跳转
     * @param model
     */
    private void questionnaireGotoPageForFirstVisit(Section02 model){
        // The first-visit and return-visit wrappers each pass exactly one model, leaving the other
        // null.
        questionnaireGotoPage(model, null);
    }

    /**
     * 问卷跳转
     * @param model
     */
    private void questionnaireGotoPageForReturnVisit(Section03 model){
        questionnaireGotoPage(null, model);
    }

    /**
     * 问卷跳转
     * @param section02
     * @param section03
     */
    private void questionnaireGotoPage(Section02 section02, Section03 section03){
        // 患者资料还没到时不打开（页面要用它）
        if (ConstantUtil.section01 == null) return;
        Bundle bundle = new Bundle();
        // The title is chosen by whether section02 is present: the first-visit string if it is,
        // otherwise the return-visit string. Only the non-null model is added to the bundle.
        bundle.putString(QuestionListActivity.INTENT_VALUE_TITLE, getString(section02 != null ? R.string.home_bottom_first : R.string.home_bottom_feedback_visit));
        if(section02 != null){
            bundle.putSerializable(QuestionListActivity.INTENT_MODEL_SECTION02, section02);
        }
        if(section03 != null){
            bundle.putSerializable(QuestionListActivity.INTENT_MODEL_SECTION03, section03);
        }

        Intent intent = new Intent(this, QuestionListActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * 声音治疗
     */
    private void acousticTreatmentData(){
        // Success opens playback. An unfinished questionnaire lets the user choose between the
        // questionnaire and playback. Any other reply is shown as a message.
        HttpUtil.schemeGetAcousticTreatment(this, new HttpUtil.CallBackSchemeSingle() {
            @Override
            public void success(SchemeSingle model) {
                acousticTreatmentGotoPage(model);
            }
            @Override
            public void questinnaireUnfinished(SchemeSingle model) {
                acousticTreatmentQestionnaireUnfinished(model);
            }

            @Override
            public void showMessage(String message) {
                AlertDialog.showDialog(HomeActivity.this, message);
            }
        });
    }

    /**
     * 声音治疗问卷未完成
     */
    private void acousticTreatmentQestionnaireUnfinished(final SchemeSingle model){
        // gotoQuestion opens the matching questionnaire, and gotoOther goes on to playback with
        // the same model.
        AlertUtil.showMusicQuestionUnfinished(this, "听音乐", new AlertUtil.CallBackQuestion() {
            @Override
            public void gotoQuestion() {
                acousticTreatmentGotoPageForQuestionnaire(model);
            }

            @Override
            public void gotoOther() {
                acousticTreatmentGotoPage(model);
            }
        });
    }

    /**
     * 声音治疗
     */
    private void acousticTreatmentGotoPageForQuestionnaire(SchemeSingle model){
        // A scheme without a Section03 uuid sends the user to the first-visit questionnaire; one
        // with a uuid goes through the return-visit query, which may offer to create one.
        if(model.getSection03Uuid() == null){
            firstQuestionnaire();
        } else {
            returnVisitForQuestionnaireQuery();
        }
    }

    /**
     * 声音治疗跳转
     * @param model
     */
    private void acousticTreatmentGotoPage(SchemeSingle model){
        // When the tip flag is set, the audio is downloaded and handed to an external player. Only
        // the MusicActivity path returns a result that refreshes the calendar. 患者资料还没到时用 app 里的播放器
        if (ConstantUtil.section01 != null && ConstantUtil.section01.needShowTipWhenHearing()) {
            acousticTreatmentGotoSoundPageForLocal(model);
        } else {
            // The whole SchemeSingle goes to MusicActivity as a serializable extra. Its RESULT_OK
            // reloads the calendar through REQUEST_CODE_MUSIC.
            Bundle bundle = new Bundle();
            bundle.putSerializable(MusicActivity.INTENT_MODEL, model);
            Intent intent = new Intent(this, MusicActivity.class);
            intent.putExtras(bundle);
            startActivityForResult(intent, REQUEST_CODE_MUSIC);
        }
    }



    /**
     * The date is passed as a formatted string, and HomeStarActivity parses it back for its times
     * text. A successful save there returns RESULT_OK, which reloads the calendar.
     */
    private void backTrackingGotoPage(Scheme model, Date date){
        Bundle bundle = new Bundle();
        bundle.putString(HomeStarActivity.INTENT_DATE, DateTimeTool.parseDateString(date));
        bundle.putSerializable(HomeStarActivity.INTENT_MODEL, model);
        Intent intent = new Intent(HomeActivity.this, HomeStarActivity.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_CODE_CELL_STAR);
    }


    /**
     * 声音治疗
     */
    private void acousticTreatmentGotoSoundPageForLocal(final SchemeSingle model) {
        // Downloads the scheme's audio URL behind a popup. success passes the local file path on
        // to the player guide; dismiss does nothing, and fail shows the message.
        DownloadPopup.show(this, model.getUrl(), new DownloadPopup.OnDownloadManagerListener() {
            @Override
            public void dismiss() {

            }

            @Override
            public void success(String path) {
                acousticTreatmentGotoSoundPageForLocalTip(path);
            }

            @Override
            public void fail(String message) {
                AlertDialog.showDialog(HomeActivity.this, message);
            }
        });
    }

    /**
     * 本地 声音播放
     */
    private void acousticTreatmentGotoSoundPageForLocalTip(final String path) {
        // Player lookup waits until the user taps play in the guide popup. If no package in
        // music_list is installed, an alert is shown instead.
        MusicGuidePopup.show(this, new MusicGuidePopup.OnMusicGuidePopupListener() {
            @Override
            public void onPlay() {
                Intent intent = null;
                for(String pkg:music_list) {
                    if(MusicPlayerServiceUtil.isInstallApp(HomeActivity.this, pkg)){
                        intent = new Intent();
                        intent.setPackage(pkg);
                        break;
                    }
                }
                if (intent != null) {
                    // 文件经 FileProvider 交给播放器，并允许它读取
                    intent.setDataAndType(FileProvider.getUriForFile(HomeActivity.this, getPackageName() + ".fileprovider", new File(path)), "audio/*");
                    // Without this grant, the other app could not open the content URI.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(intent);
                } else {
                    AlertDialog.showDialog(HomeActivity.this, "没有找到播放器！");
                }
            }
        });
    }




    /**
     * The request starts from a new thread. The callback stores the result in the shared
     * ConstantUtil field and posts to informationHandler instead of touching views, so the repaint
     * happens on the main thread.
     */
    private void getInformationData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpUtil.informationGet(HomeActivity.this, new HttpUtil.CallBackSection01() {
                    @Override
                    public void getModel(Section01 section01) {
                        ConstantUtil.section01 = section01;
                        informationHandler.sendEmptyMessage(1);
                    }
                });
            }
        }).start();
    }

    /**
     * 初始化检查
     */
    private void initInformationView(){
        // With no cached profile, this only starts the fetch and returns; the fields are filled
        // when informationHandler calls back in here.
        if (ConstantUtil.section01 == null){
            getInformationData();
            return;
        }

        patientName.setText(ConstantUtil.section01.getName());
        patientId.setText(ConstantUtil.section01.getIdNumber());
        patientGender.setText(ConstantUtil.section01.getGender());
        patientAge.setText(ConstantUtil.section01.getAge());
        patientBirthday.setText(ConstantUtil.section01.getBirthday());
    }

    /**
     * As with the profile fetch, a worker thread makes the request and messageHandler applies the
     * result: success true shows the badge, false hides it.
     */
    private void getMessageData(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpUtil.biofeedbackCheckMessage(HomeActivity.this, new HttpUtil.CallBackBoolean() {
                    @Override
                    public void ok(Boolean success) {
                        messageHandler.sendEmptyMessage(success ? 1 : 0);
                    }
                });
            }
        }).start();
    }
}
