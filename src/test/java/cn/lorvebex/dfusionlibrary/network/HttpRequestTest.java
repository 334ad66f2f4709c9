/*
 * Tests HttpUtil's requests against the server that AppSupport.serve starts and resets, checking
 * four things: which thread callbacks run on, what values requests carry, how failures reach the
 * user as toasts, and how the response's message and code choose a callback. Each test starts from
 * setUp's state, with the patient of oid 1 signed in. It fires requests and then pumps the main
 * looper through AppSupport.idleUntil until a result or a toast appears. Callbacks append to the
 * shared answers list in the order they arrive, so the asserts read results by position.
 */
package cn.lorvebex.dfusionlibrary.network;

import android.app.Activity;
import android.app.Dialog;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import cn.lorvebex.tinnitussoundtherapy.AppSupport;
import cn.lorvebex.tinnitussoundtherapy.constant.ConstantUtil;
import cn.lorvebex.tinnitussoundtherapy.model.Section03;
import cn.lorvebex.tinnitussoundtherapy.model.User;
import cn.lorvebex.tinnitussoundtherapy.util.HttpUtil;
import cn.lorvebex.tinnitussoundtherapy.util.MusicDataUtil;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules of HttpRequest and HttpResponse, through HttpUtil as the app calls it, against the
 * clinic-service stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {

    /**
     * Each callback appends here and later asserts index into it by arrival order; the
     * synchronized list lets additions from any thread be seen by the test thread.
     */
    private final List<Object> answers = Collections.synchronizedList(new ArrayList<>());
    private Activity activity;

    @Before
    public void setUp() {
        // serve resets the server's data and clears ConstantUtil.user, so the user has to be set
        // after this call, not before it.
        AppSupport.serve();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Requests build their paths from this user's oid; with no oid the path ends in "null", as
        // the 404 case in failuresShowTheirReason shows.
        ConstantUtil.user = user(1);
    }

    /** A request started on a worker thread (as home does) shows the loading dialog and answers on the main thread */
    @Test
    public void workerThreadRequestAnswersOnMainThreadWithLoadingDialog() throws Exception {
        // The call is made off the main thread, and its callback asserts that it still runs on the
        // main looper's thread.
        Thread worker = new Thread(() -> HttpUtil.informationGet(activity, model -> {
            assertSame(Looper.getMainLooper().getThread(), Thread.currentThread());
            answers.add(model.getName());
        }));
        worker.start();
        // Joining first makes sure the worker has posted the request before the looper runs that
        // one task.
        worker.join();
        ShadowLooper.runMainLooperOneTask(); // the request starts on the main thread
        // The loading dialog must already be showing after that single task, before any answer has
        // arrived.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());

        // idleUntil pumps the main looper that the answer comes through; by the time the answer
        // lands, the dialog must have closed.
        AppSupport.idleUntil("the patient's details", () -> !answers.isEmpty());
        assertEquals("张三", answers.get(0));
        assertFalse(loading.isShowing());
    }

    /** GET values go in the query string, a PATCH body is JSON, an upload is multipart under its field */
    @Test
    public void requestsCarryTheirValues() throws Exception {
        Calendar longAgo = Calendar.getInstance();
        longAgo.set(2000, Calendar.JANUARY, 1);
        // A month that far back has no plan entries, so the first answer is 0 and the current
        // month's answer is 1, giving [0, 1].
        HttpUtil.schemeGetCalender(activity, longAgo.getTime(), list -> answers.add(list.size()));
        AppSupport.idleUntil("an old month", () -> answers.size() == 1);
        HttpUtil.schemeGetCalender(activity, new java.util.Date(), list -> answers.add(list.size()));
        AppSupport.idleUntil("this month", () -> answers.size() == 2);
        assertEquals(List.of(0, 1), answers);

        Map<String, String> section01 = new HashMap<>();
        section01.put("tst1_10", "工程师");
        // The read is chained inside the save's callback, so it runs only after the save succeeds
        // and lands as answers[2].
        HttpUtil.informationSave(activity, section01, () -> HttpUtil.informationGet(activity, model -> answers.add(model.getProfession())));
        AppSupport.idleUntil("the saved profession", () -> answers.size() == 3);
        assertEquals("工程师", answers.get(2));

        File report = File.createTempFile("report", ".png");
        report.deleteOnExit();
        Files.write(report.toPath(), new byte[]{1, 2, 3});
        // Success chains fileGet and failure adds the message, so either way the wait on four
        // answers ends; a failure then fails the pattern below.
        HttpUtil.fileUpload(activity, report.getPath(), new HttpUtil.CallBack() {
            @Override
            public void success() {
                HttpUtil.fileGet(activity, answers::add);
            }

            @Override
            public void fail(String message) {
                answers.add(message);
            }
        });
        AppSupport.idleUntil("the report list", () -> answers.size() == 4);
        // The list's toString must be a single bracketed entry: a png URL under files/report/1/
        // whose name is word characters.
        assertTrue(answers.get(3).toString().matches("\\[https://api.service.example/v1/files/report/1/\\w+\\.png]"));
    }

    /** An error body, a non-2xx answer and no network go to onReqFailed, which shows why; the dialog closes */
    @Test
    public void failuresShowTheirReason() {
        // A date one year back has no sound-therapy plan, so the server replies with an error body
        // whose message becomes the toast.
        String star = LocalDate.now().minusYears(1).toString();
        HttpUtil.muiscSaveForStar(activity, MusicDataUtil.getDate(activity, star, "08:00", "08:01", null, "患者补录数据", null, null), () -> answers.add("saved"));
        AppSupport.idleUntil("an error body", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("该日期没有声治疗计划！", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // A User built from an empty map has no oid, which sends the GET to section01/null and
        // yields the 404 toast; the count reaches 2 because the error-body toast came first.
        ConstantUtil.user = User.toBean(new HashMap<>());
        HttpUtil.informationGet(activity, model -> answers.add(model));
        AppSupport.idleUntil("a 404", () -> ShadowToast.shownToastCount() == 2);
        assertEquals("找不到：GET /v1/patients/section01/null", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // With no active network and both mobile and Wi-Fi disconnected, the request fails before
        // it is sent.
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        for (int type : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            shadowOf(connectivity).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, NetworkInfo.State.DISCONNECTED));
        }
        // Keeping the latest dialog lets the check below prove that no new loading dialog opened
        // for the offline request.
        Dialog last = ShadowDialog.getLatestDialog();
        // The user is made valid again, so that only the network state can cause this failure.
        ConstantUtil.user = user(1);
        HttpUtil.informationGet(activity, model -> answers.add(model));
        AppSupport.idleUntil("no network", () -> ShadowToast.shownToastCount() == 3);
        assertEquals("网络不可用！", ShadowToast.getTextOfLatestToast());
        assertSame(last, ShadowDialog.getLatestDialog());
        // None of the three failing requests reached its success callback, so nothing was
        // recorded.
        assertTrue(answers.isEmpty());
    }

    /** HttpResponse reads the top-level message and code: refused, none open yet, the open one */
    @Test
    public void messageAndCodeChooseTheBranch() {
        // Records which of the three branches the response chose: the model's uuid, a message, or
        // create.
        HttpUtil.CallBackSection03 returnVisit = new HttpUtil.CallBackSection03() {
            @Override
            public void getModel(Section03 model) {
                answers.add("model " + model.getUuid());
            }

            @Override
            public void showMessage(String message) {
                answers.add(message);
            }

            @Override
            public void createSection03() {
                answers.add("create");
            }
        };
        // Patient 1 has not finished the first questionnaire, so the top-level message is passed
        // to showMessage.
        HttpUtil.returnVisitQuestionnaireGet(activity, returnVisit);
        AppSupport.idleUntil("patient 1's refusal", () -> answers.size() == 1);
        assertEquals("请先完成首诊问卷，再填写复诊问卷！", answers.get(0));

        // Patient 2 has no return visit open yet, so the code 1 branch calls createSection03.
        ConstantUtil.user = user(2);
        HttpUtil.returnVisitQuestionnaireGet(activity, returnVisit);
        AppSupport.idleUntil("code 1", () -> answers.size() == 2);
        assertEquals("create", answers.get(1));

        // The new uuid becomes answers[2]; the Get chained after it must return that same record
        // as answers[3], and no toast may appear anywhere in the test.
        HttpUtil.returnVisitQuestionnaireCreate(activity, uuid -> {
            answers.add(uuid);
            HttpUtil.returnVisitQuestionnaireGet(activity, returnVisit);
        });
        AppSupport.idleUntil("the new return visit", () -> answers.size() == 4);
        assertEquals("model " + answers.get(2), answers.get(3));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    /**
     * Builds a User whose map holds only the oid, which is all these requests read from it.
     */
    private static User user(long oid) {
        Map<String, Object> map = new HashMap<>();
        map.put("oid", oid);
        return User.toBean(map);
    }
}
