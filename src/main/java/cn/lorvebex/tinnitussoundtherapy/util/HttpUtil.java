/*
 * Client for the therapy backend. Each public method fills a request map and sends it through the
 * private sendGet, sendPost or sendPatch helpers. Its success handler parses the response with
 * HttpResponse and the model classes' toBean or toBeanList, then calls the caller's callback.
 * Every method except login and questionnaireGet puts ConstantUtil.user.getOid() into its path, so
 * the shared user must be set before those calls. Failures go to HttpRequestHanderCallBack's
 * default handling, except that fileUpload forwards them and biofeedbackCheckMessage silences
 * them.
 */
package cn.lorvebex.tinnitussoundtherapy.util;

import android.content.Context;

import cn.lorvebex.dfusionlibrary.dialog.ToastDialog;
import cn.lorvebex.dfusionlibrary.network.HttpRequest;
import cn.lorvebex.dfusionlibrary.network.HttpRequestHanderCallBack;
import cn.lorvebex.dfusionlibrary.network.HttpResponse;
import cn.lorvebex.dfusionlibrary.tool.DateTimeTool;
import cn.lorvebex.dfusionlibrary.tool.MapTool;
import cn.lorvebex.tinnitussoundtherapy.constant.ConstantUtil;
import cn.lorvebex.tinnitussoundtherapy.model.Questionnaire;
import cn.lorvebex.tinnitussoundtherapy.model.Scheme;
import cn.lorvebex.tinnitussoundtherapy.model.SchemeSingle;
import cn.lorvebex.tinnitussoundtherapy.model.Section01;
import cn.lorvebex.tinnitussoundtherapy.model.Section02;
import cn.lorvebex.tinnitussoundtherapy.model.Section03;
import cn.lorvebex.tinnitussoundtherapy.model.Section04;
import cn.lorvebex.tinnitussoundtherapy.model.User;
import cn.lorvebex.tinnitussoundtherapy.model.VisitPlanDoctor;
import cn.lorvebex.tinnitussoundtherapy.model.VisitPlanPatient;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 网络帮助类
 */
public class HttpUtil {

    /**
     * Only fileUpload uses this pair; its fail() receives the raw result string from onReqFailed.
     */
    public interface CallBack {
        void success();
        void fail(String message);
    }
    public interface CallBackString {
        void getString(String value);
    }
    public interface CallBackArrayString {
        void getList(List<Object> list);
    }
    public interface CallBackNull {
        void success();
    }
    public interface CallBackBoolean {
        void ok(Boolean flag);
    }
    /**
     * Receives the User built from the patients map of a login response that carried no message.
     */
    public interface CallBackRegister { void getUser(User user); }
    public interface CallBackSection01 { void getModel(Section01 model); }
    public interface CallBackSection02 { void getModel(Section02 model); }
    /**
     * The three outcomes of returnVisitQuestionnaireGet: a server message, code 1 asking the
     * caller to create a follow-up record, or the parsed answers.
     */
    public interface CallBackSection03 { void getModel(Section03 model); void showMessage(String message); void createSection03(); }
    public interface CallBackSection04 { void getModel(Section04 model); }
    public interface CallBackScheme { void getList(List<Scheme> list); }
    /**
     * The outcomes of schemeGetAcousticTreatment; questinnaireUnfinished still receives the parsed
     * model.
     */
    public interface CallBackSchemeSingle { void success(SchemeSingle model); void showMessage(String message); void questinnaireUnfinished(SchemeSingle model); }
    public interface CallBackQuestionnaire { void getModel(Questionnaire model); }
    public interface CallBackVisitPlanDoctor { void getList(List<VisitPlanDoctor> list); }
    public interface CallBackVisitPlanPatient { void getList(List<VisitPlanPatient> list); }

    // 这两个函数是关于登录注册的！！！
    /*************************************************************************************
     *                         登录注册
     *************************************************************************************/
    /**
     * 登录
     */
    public static void login(final Context context, final String phone, final String password, final CallBackRegister callBack) {
        List<Object> sd2 = new ArrayList<>();
        // Device info goes as a one-element list serialised to a JSON string under sd_2, not as a
        // nested map.
        sd2.add(ConstantUtil.device(context));

        Map<String, Object> datas = new HashMap<>();
        datas.put("patientPhone", phone);
        datas.put("password", password);
        datas.put("sd_2", MapTool.convertToJson(sd2));

        // 密码放在请求体里，不进地址
        HttpUtil.sendPost(context, "patients/login", datas, new HttpRequestHanderCallBack() {
            @Override
            public void onReqSuccess(String result) {
                // A non-null message means the server refused the login: it is shown as a toast
                // and the callback never fires, so callers only hear about success.
                String fail = HttpResponse.getMessage(result);
                if (fail == null) {
                    callBack.getUser(User.toBean(HttpResponse.getMap(result, "patients")));
                } else
                    ToastDialog.show(context, fail);
            }
        });
    }

    /**
     * 密码更新
     */
    public static void signupUpdate(final Context context, final String password, final CallBackNull callBack) {
        Map<String, Object> datas = new HashMap<>();
        datas.put("password", password);
        // Success is reported without inspecting the result body, unlike login; the oid in the
        // path selects whose password changes.
        HttpUtil.sendPatch(context, "patients/password/" + ConstantUtil.user.getOid(), datas, new HttpRequestHanderCallBack() {
            @Override
            public void onReqSuccess(String result) {
                callBack.success();
            }
        });
    }

    /*************************************************************************************
     *                         首诊
     *************************************************************************************/
    /**
     * 首诊问卷获取
     */
    public static void informationGet(Context context, final CallBackSection01 callBack) {
        Map<String, Object> datas = new HashMap<>();
        HttpUtil.sendGet(context, "patients/section01/" + ConstantUtil.user.getOid(), datas, new HttpRequestHanderCallBack() {
            @Override
            public void onReqSuccess(String result) {
                callBack.getModel(Section01.toBean(HttpResponse.getMap(result, "patients")));
            }
        });
    }

    /**
     * 首诊问卷保存
     */
    public static void informationSave(Context context, Map<String, String> section01, final CallBackNull callBack) {
        Map<String, Object> datas = new HashMap<>();
        // The whole section01 map is nested under one key; the five-argument sendPatch is called
        // with true, the same value the four-argument helper uses.
        datas.put("section01", section01);
        HttpUtil.sendPatch(context, "patients/section01/" + ConstantUtil.user.getOid(), datas, new HttpRequestHanderCallBack() {
            @Override
            public void onReqSuccess(String result) {
                callBack.success();
            }
        }, true);
    }

    /**
     * 检查报告获取
     */
    public static void fileGet(Context context, final CallBackArrayString callBack) {
        Map<String, Object> datas = new HashMap<>();
        HttpUtil.sendGet(context, "files/report/" + ConstantUtil.user.getOid(), datas, new HttpRequestHanderCallBack() {
            @Override
            public void onReqSuccess(String result) {
                // Returns the raw files list without mapping it to model objects; its elements are
                // whatever HttpResponse.getList produces.
                callBack.getList(HttpResponse.getList(result, "files"));
            }
        });
    }

    /**
     * 检查报告上传
     */
    public static void fileUpload(Context context, String path, final CallBack callBack) {
        File file = new File(path);
        List<Object> files = new ArrayList<>();
        files.add(file);
        // Builds the full address itself because HttpRequest.upload is called directly instead of
        // through the base-URL helpers below, so a host change must be made here too.
        String url = "https://api.service.example/v1/files/report/" + ConstantUtil.user.getOid();

        Map<String, Object> params = new HashMap<>();
        // The File is built from path without checking that it exists, and it is sent under the
        // field name files with an empty params map.
        HttpRequest.upload(context, url, files, "files", params, new HttpRequestHanderCallBack() {
            @Override
            public void onReqSuccess(String result) {
                callBack.success();
            }

            @Override
            public void onReqFailed(Context context, String result) {
                // This is the only method that forwards a failure to its caller, passing the raw
                // result text.
                callBack.fail(result);
            }
        });
    }

    /*************************************************************************************
     *                         声疗
     *************************************************************************************/
    /**
     * 日历医嘱
     */
    public static void schemeGetCalender(Context context, Date date, final CallBackScheme callBack) {
        Map<String, Object> datas = new HashMap<>();
        // Year and month go as separate query values; the M pattern has no zero padding, so the
        // third month is sent as 3, not 03.
        datas.put("year", DateTimeTool.parseString(date, "yyyy"));
        datas.put("month", DateTimeTool.parseString(date, "M"));

        HttpUtil.sendGet(context, "patients/scheme/" + ConstantUtil.user.getOid(), datas, new HttpRequestHanderCallBack() {
            @Override public void onReqSuccess(String result) {
                callBack.getList(Scheme.toBeanList(HttpResponse.getList(result, "patients")));
            }
        });
    }

    /**
     * 声疗信息获取
     */
    public static void schemeGetAcousticTreatment(Context context, final CallBackSchemeSingle callBack) {
        Map<String, Object> datas = new HashMap<>();
        HttpUtil.sendGet(context, "patients/scheme/single/" + ConstantUtil.user.getOid(), datas, new HttpRequestHanderCallBack() {
            @Override
            public void onReqSuccess(String result) {
                // Order matters: a server message wins outright and no model is parsed; otherwise
                // the model is built first, so both remaining branches receive it.
                String fail = HttpResponse.getMessage(result);
                if (fail == null) {
                    SchemeSingle model = SchemeSingle.toBean(HttpResponse.getMap(result, "patients"));

                    Integer number = HttpResponse.getCode(result);
                    // Code 1 flags an outstanding questionnaire; a null code or any other code is
                    // treated as normal success.
                    if (number != null && number == 1)
                        callBack.questinnaireUnfinished(model);
                    else
                        callBack.success(model);
                } else callBack.showMessage(fail);
            }

        });
    }

    /**
     * 声疗数据上传
     */
    public static void muiscSaveForAcousticTreatment(Context context, Map<String, Object> sts, final CallBackNull callBack) {
        Map<String, Object> datas = new HashMap<>();
        datas.put("sts", sts);
        // Same body shape as muiscSaveForStar; only the path differs (scheme versus scheme/star).
        HttpUtil.sendPatch(context, "patients/scheme/" + ConstantUtil.user.getOid(), datas, new HttpRequestHanderCallBack() {
            @Override
            public void onReqSuccess(String result) {
                callBack.success();
            }
        }, true);
    }

    /**
     * 声疗调整
     */
    public static void muiscSaveForStar(Context context, Map<String, Object> sts, final CallBackNull callBack) {
        Map<String, Object> datas = new HashMap<>();
        datas.put("sts", sts);
        HttpUtil.sendPatch(context, "patients/scheme/star/" + ConstantUtil.user.getOid(), datas, new HttpRequestHanderCallBack() {
            @Override
            public void onReqSuccess(String result) {
                callBack.success();
            }
        }, true);
    }

    /*************************************************************************************
     *                         问卷
     *************************************************************************************/
    /**
     * 问卷获取
     * @param tableType 问卷类型
     */
    public static void questionnaireGet(final Context context, Questionnaire.TableType tableType, final CallBackQuestionnaire callBack) {
        Map<String, Object> datas = new HashMap<>();
        // tableType.value() selects which questionnaire; the path has no user oid, so this call
        // does not depend on ConstantUtil.user.
        datas.put("tableType", tableType.value());

        HttpUtil.sendGet(context, "questionnaires/single", datas, new HttpRequestHanderCallBack() {
            @Override
            public void onReqSuccess(String result) {
                // The questionnaires entry is read as a list and handed whole to
                // Questionnaire.toBean, which builds a single model from it.
                callBack.getModel(Questionnaire.toBean(HttpResponse.getList(result, "questionnaires")));
            }
        });
    }

    /*************************************************************************************
     *                         首诊
     *************************************************************************************/
    /**
     * 首诊问卷答案获取
     */
    public static void firstVisitQuestionnaireGet(final Context context, final CallBackSection02 callBack) {
        Map<String, Object> datas = new HashMap<>();
        HttpUtil.sendGet(context, "patients/section02/questionnaire/" + ConstantUtil.user.getOid(), datas, new HttpRequestHanderCallBack() {
            @Override
            public void onReqSuccess(String result) {callBack.getModel(Section02.toBean(HttpResponse.getMap(result, "patients")));}
        });
    }

    /**
     * 首诊问卷答案保存
     * @param model 填写问卷的数据
     * @param sectionName 对应的答卷数据字段名
     */
    public static void firstVisitQuestionnaireSave(final Context context, Map<String, Object> model, String sectionName, final CallBackNull callBack) {
        Map<String, Object> sectionDevice = new HashMap<>();
        sectionDevice.put("device", ConstantUtil.device(context));

        Map<String, Object> section = new HashMap<>();
        section.put(sectionName, model);
        // For sectionName s1, the body becomes {section02: {s1: model, s1_1: {device: …}}}, so the
        // device info travels as a sibling of each answer set.
        section.put(sectionName + "_1", sectionDevice);

        Map<String, Object> datas = new HashMap<>();
        datas.put("section02", section);
        HttpUtil.sendPatch(context, "patients/section02/questionnaire/" + ConstantUtil.user.getOid(), datas, new HttpRequestHanderCallBack() {
            @Override
            public void onReqSuccess(String result) {
                callBack.success();
            }
        }, true);
    }

    /*************************************************************************************
     *                         复诊
     *************************************************************************************/
    /**
     * 复诊答案获取
     */
    public static void returnVisitQuestionnaireGet(Context context, final CallBackSection03 callBack) {
        Map<String, Object> datas = new HashMap<>();
        HttpUtil.sendGet(context, "patients/section03/questionnaire/" + ConstantUtil.user.getOid(), datas, new HttpRequestHanderCallBack() {
            @Override
            public void onReqSuccess(String result) {
                String message = HttpResponse.getMessage(result);
                Integer number = HttpResponse.getCode(result);
                // Checked in this order: a message is shown even if a code is also present, code 1
                // sends the caller to createSection03, and anything else is parsed as Section03.
                if (message != null)
                    callBack.showMessage(message);
                else if (number != null && number == 1)
                    callBack.createSection03();
                else
                    callBack.getModel(Section03.toBean(HttpResponse.getMap(result, "patients")));
            }
        });
    }

    /**
     * 复诊数据新增
     */
    public static void returnVisitQuestionnaireCreate(Context context, final CallBackString callBack) {
        Map<String, Object> datas = new HashMap<>();
        // An empty PATCH to the append path; the uuid read as a String from the response's
        // patients map is what returnVisitQuestionnaireSave takes as its uuid argument.
        HttpUtil.sendPatch(context, "patients/section03/append/" + ConstantUtil.user.getOid(), datas, new HttpRequestHanderCallBack() {
            @Override
            public void onReqSuccess(String result) {
                Map<String, Object> map = HttpResponse.getMap(result, "patients");
                callBack.getString((String) map.get("uuid"));
            }
        });
    }

    /**
     * 复诊答案保存
     * @param model 填写问卷的数据
     * @param sectionName 对应的答卷数据字段名
     */
    public static void returnVisitQuestionnaireSave(final Context context, Map<String, Object> model, String uuid, String sectionName, final CallBackNull callBack) {
        Map<String, Object> sectionDevice = new HashMap<>();
        sectionDevice.put("device", ConstantUtil.device(context));

        Map<String, Object> section = new HashMap<>();
        // Unlike the first-visit save, the uuid goes inside section03 next to the answers, tying
        // them to the follow-up record it names.
        section.put("uuid", uuid);
        section.put(sectionName, model);
        section.put(sectionName + "_1", sectionDevice);

        Map<String, Object> datas = new HashMap<>();
        datas.put("section03", section);
        HttpUtil.sendPatch(context, "patients/section03/questionnaire/" + ConstantUtil.user.getOid(), datas, new HttpRequestHanderCallBack() {
            @Override
            public void onReqSuccess(String result) {
                callBack.success();
            }
        }, true);
    }

    /*************************************************************************************
     *                         生理反馈
     *************************************************************************************/

    /**
     * 系统消息检查
     */
    public static void biofeedbackCheckMessage(Context context, final CallBackBoolean callBack) {
        Map<String, Object> datas = new HashMap<>();
        // Passes false as the dialog flag, unlike most GETs, which take the four-argument default
        // of true.
        HttpUtil.sendGet(context, "patients/section04/message/" + ConstantUtil.user.getOid(), datas, new HttpRequestHanderCallBack() {
            @Override
            public void onReqSuccess(String result) {
                String have = (String) HttpResponse.getMap(result, "patients").get("have");
                // Only the exact string 1 yields true; any other value yields false.
                callBack.ok(have.equals("1"));
            }

            // 检查失败时不做提示
            @Override
            public void onReqFailed(Context context, String result) {}
        }, false);
    }

    /**
     * 系统消息获取
     */
    public static void biofeedbackGet(Context context, final CallBackSection04 callBack) {
        Map<String, Object> datas = new HashMap<>();
        HttpUtil.sendGet(context, "patients/section04/" + ConstantUtil.user.getOid(), datas, new HttpRequestHanderCallBack() {
            @Override
            public void onReqSuccess(String result) {
                callBack.getModel(Section04.toBean(HttpResponse.getMap(result, "patients")));
            }
        });
    }

    /**
     * 系统消息读取
     */
    public static void biofeedbackRead(Context context) {
        Map<String, Object> datas = new HashMap<>();
        // Fire-and-forget: the dialog flag is false and the success handler is empty, so the
        // caller gets no confirmation.
        HttpUtil.sendPatch(context, "patients/section04/read/" + ConstantUtil.user.getOid(), datas, new HttpRequestHanderCallBack() {
            @Override
            public void onReqSuccess(String result) {}
        }, false);
    }

    /**
     * 系统消息发送
     */
    public static void biofeedbackSend(Context context, Map<String, Object> section04, final CallBackNull callBack) {
        Map<String, Object> datas = new HashMap<>();
        // The caller's section04 map is nested whole under one key, the same wrapping pattern as
        // the other section saves.
        datas.put("section04", section04);
        HttpUtil.sendPatch(context, "patients/section04/message/" + ConstantUtil.user.getOid(), datas, new HttpRequestHanderCallBack() {
            @Override
            public void onReqSuccess(String result) {
                callBack.success();
            }
        }, true);
    }

    /*************************************************************************************
     *                         预约
     *************************************************************************************/
    /**
     * 医生的回访计划（当月）
     */
    public static void appointmentGetPlan(Context context, Date date, final CallBackVisitPlanDoctor callBack) {
        Map<String, Object> datas = new HashMap<>();
        datas.put("year", DateTimeTool.parseString(date, "yyyy"));
        datas.put("month", DateTimeTool.parseString(date, "M"));
        HttpUtil.sendGet(context, "patients/appointment/plan/" + ConstantUtil.user.getOid(), datas, new HttpRequestHanderCallBack() {
            @Override
            public void onReqSuccess(String result) {
                // The parsed list is turned back into JSON text with MapTool.convertToJson,
                // because VisitPlanDoctor.toBeanList is fed JSON text rather than the list itself.
                callBack.getList(VisitPlanDoctor.toBeanList(MapTool.convertToJson(HttpResponse.getList(result, "patients"))));
            }
        });
    }

    /**
     * 患者的预约
     * @param visitDate 某天的预约（不含已取消的）, null 为全部预约
     */
    public static void appointmentGetPatient(Context context, String visitDate, final CallBackVisitPlanPatient callBack) {
        Map<String, Object> datas = new HashMap<>();
        // Leaving visitDate out of the query, rather than sending null, is what selects all
        // appointments.
        if (visitDate != null)
            datas.put("visitDate", visitDate);
        HttpUtil.sendGet(context, "patients/appointment/" + ConstantUtil.user.getOid(), datas, new HttpRequestHanderCallBack() {
            @Override
            public void onReqSuccess(String result) {
                callBack.getList(VisitPlanPatient.toBeanList(MapTool.convertToJson(HttpResponse.getList(result, "patients"))));
            }
        });
    }

    /**
     * 预约保存: 没有 oid 为新预约, 否则更新其状态
     */
    public static void appointmentSavePatient(Context context, VisitPlanPatient appointment, final CallBackNull callBack) {
        Map<String, Object> datas = new HashMap<>();
        // The model object itself goes into the body; turning it into request data is left to
        // HttpRequest.sendPatch.
        datas.put("appointment", appointment);
        HttpUtil.sendPatch(context, "patients/appointment/" + ConstantUtil.user.getOid(), datas, new HttpRequestHanderCallBack() {
            @Override
            public void onReqSuccess(String result) {
                callBack.success();
            }
        }, true);
    }

    /**************************************************************************************
     *                                                                                    *
     *                          公共函数                                                 *
     *                                                                                    *
     **************************************************************************************/
    private static void sendGet(Context context, String action, Map<String, Object> datas, HttpRequestHanderCallBack hander) {
        // The four-argument GET defaults the dialog flag to true; only biofeedbackCheckMessage
        // passes false.
        sendGet(context, action, datas, hander, true);
    }

    private static void sendGet(Context context, String action, Map<String, Object> datas, HttpRequestHanderCallBack hander, Boolean dialog) {
        // The same base address is repeated in every helper and in fileUpload; action is passed
        // separately as the relative path.
        String url = "https://api.service.example/v1/";
        HttpRequest.sendGet(context, url, action, datas, hander, dialog);
    }

    private static void sendPost(Context context, String action, Map<String, Object> datas, HttpRequestHanderCallBack hander) {
        String url = "https://api.service.example/v1/";
        // POST has no dialog overload, so its flag is always true.
        HttpRequest.sendPost(context, url, action, datas, hander, true);
    }

    private static void sendPatch(Context context, String action, Map<String, Object> datas, HttpRequestHanderCallBack hander) {
        String url = "https://api.service.example/v1/";
        // Both PATCH overloads pass the same trailing true to HttpRequest.sendPatch; only the
        // dialog flag varies.
        HttpRequest.sendPatch(context, url, action, datas, hander, true, true);
    }

    private static void sendPatch(Context context, String action, Map<String, Object> datas, HttpRequestHanderCallBack hander, boolean dialog) {
        String url = "https://api.service.example/v1/";
        HttpRequest.sendPatch(context, url, action, datas, hander, dialog, true);
    }
}
