/*
 * Shows a message thread in a list and lets the user add to it. On start it fetches the thread
 * through HttpUtil.biofeedbackGet, adds a local greeting if the thread is empty and keeps the
 * result in model. The editor button opens FeedbackAddActivity for a result. Non-empty text that
 * comes back is sent through HttpUtil.biofeedbackSend and, once that succeeds, appended to model
 * and shown. model stays null until the first fetch returns, and save has to allow for that.
 */
package cn.lorvebex.tinnitussoundtherapy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import cn.lorvebex.dfusionlibrary.tool.DateTimeTool;
import cn.lorvebex.dfusionlibrary.tool.MapTool;
import cn.lorvebex.tinnitussoundtherapy.R;
import cn.lorvebex.tinnitussoundtherapy.activity.adapter.FeedbackAdapter;
import cn.lorvebex.tinnitussoundtherapy.model.Section04;
import cn.lorvebex.tinnitussoundtherapy.util.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 客户留言板
 */
public class FeedbackActivity extends BaseActivity {

    // 常量
    public static int REQUEST_CODE_PAGE = 10001;

    // 变量
    private Section04 model;
    private FeedbackAdapter adapter;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarTranslucent(false);
        setContentView(R.layout.activity_feedback);
        setTitle(getString(R.string.home_bottom_feedback_message));
        initBack();

        // The order matters: findWidget sets listView, which initWidget needs, and the adapter
        // must exist before updateData's callback calls updateView.
        findWidget();
        initWidget();
        updateData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An editor left without sending gives no RESULT_OK.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_PAGE && data != null) {
            String content = data.getStringExtra(FeedbackAddActivity.RESULT_VALUE_CONTENT);
            // FeedbackAddActivity returns "" when nothing was typed; in that case nothing is sent.
            if (content.length() > 0) {
                save(content);
            }
        }
    }

    // 初始化控件
    private void findWidget() {
        // 取得控件
        listView = findViewById(R.id.feedback_list);
        View writeButton = findViewById(R.id.feedback_editor);
        writeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonClicked();
            }
        });
    }

    // 初始化微件
    private void initWidget() {
        // 设置适配器
        adapter = new FeedbackAdapter(this);
        listView.setAdapter(adapter);
    }

    // 更新数据
    private void updateData() {
        // biofeedbackRead runs on its own thread and is not waited for, so it and the fetch below
        // may finish in either order.
        new Thread(new Runnable() {
            @Override
            public void run() {
               HttpUtil.biofeedbackRead(FeedbackActivity.this);
            }
        }).start();
        // 读取留言
        HttpUtil.biofeedbackGet(this, new HttpUtil.CallBackSection04() {
            @Override
            public void getModel(Section04 model) {
                handlerGetMessageSuccess(model);
            }
        });
    }

    // 处理读取数据之后的事情
    private void handlerGetMessageSuccess(Section04 model) {
        // 初始化数据
        if (model.getMessages().size() == 0) {
            // The greeting gets flag "0", which save later uses to recognise it.
            String message = "您好，请问有什么问题需要咨询？";
            model.appendMessage(getContent(message, "0"));
        }
        this.model = model;
        updateView();
    }

    // 点击之后
    private void buttonClicked() {
        Intent nextPage = new Intent(this, FeedbackAddActivity.class);
        startActivityForResult(nextPage, REQUEST_CODE_PAGE);
    }

    // 保存数据
    private void save(String message) {
        List<Map<String, Object>> messages = new ArrayList<>();
        // A model holding exactly one message not flagged as the patient's, such as the greeting
        // added for an empty thread, has that message converted to a map and sent before the new
        // one. So messages holds two entries in that case and one otherwise.
        if (model != null && model.getMessages().size() == 1 && !model.isPatient(0)) {
            Map<String, Object> first = MapTool.convertToMap(model.getMessages().get(0));
            messages.add(first);
        }
        // Final, because the success callback appends this same map to model.
        final Map<String, Object> content = getContent(message, "1");
        messages.add(content);
        // 更新数据
        Map<String, Object> data = new HashMap<>();
        data.put("tst4_3", messages);
        HttpUtil.biofeedbackSend(this, data, new HttpUtil.CallBackNull() {
            @Override
            public void success() {
                // 留言还没读到：重新读取，新的一条在里面
                if (model == null) {
                    // Until the first fetch returns there is no model to append to, so the whole
                    // thread is fetched again instead.
                    updateData();
                    return;
                }
                model.appendMessage(content);
                updateView();
            }
        });
    }

    private void updateView() {
        adapter.update(model);
        // Scrolls to the newest message.
        listView.setSelection(adapter.getCount() - 1);
    }


    // 获取内容
    private Map<String, Object> getContent(String message, String isPatient) {
        // Each message carries the current time string, the text and the flag passed as isPatient:
        // "1" for messages from save, "0" for the greeting.
        Map<String, Object> content = new HashMap<>();
        content.put("tst4_3_1", DateTimeTool.getCurrentTimeString());
        content.put("tst4_3_2",message);
        content.put("tst4_3_3", isPatient);
        return content;
    }
}
