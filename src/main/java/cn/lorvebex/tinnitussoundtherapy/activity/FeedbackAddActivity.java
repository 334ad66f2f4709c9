/*
 * Collects one message in a text field. When the button is tapped, it returns the text to the
 * caller with RESULT_OK under RESULT_VALUE_CONTENT and closes. FeedbackActivity reads that extra
 * in onActivityResult.
 */
package cn.lorvebex.tinnitussoundtherapy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import cn.lorvebex.tinnitussoundtherapy.R;

/**
 * 客户留言板（发表消息）
 */
public class FeedbackAddActivity extends BaseActivity {

    // 常量
    public static String RESULT_VALUE_CONTENT = "result_value_content";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarTranslucent(false);
        setContentView(R.layout.activity_feedback_add);
        setTitle(getString(R.string.feedback_add));
        // Leaving through this back button finishes without setResult, so the caller gets no
        // RESULT_OK.
        initBack();

        // 设置按钮点击事件
        View button = findViewById(R.id.feedback_add_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
    }

    private void send() {
        // 数据
        EditText editText = findViewById(R.id.feedback_add_editor);
        Editable editable = editText.getText();
        Intent result = new Intent();
        // A null Editable becomes "", so the extra is never null.
        result.putExtra(RESULT_VALUE_CONTENT, editable == null ? "" : editable.toString());
        setResult(RESULT_OK, result);
        finish();
    }
}
