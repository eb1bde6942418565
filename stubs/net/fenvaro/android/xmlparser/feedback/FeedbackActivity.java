package net.fenvaro.android.xmlparser.feedback;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import photoeditor.plus.nuts.R;

/**
 * STAND-IN for the feedback screen of the maker's shared app library
 * (net.fenvaro.android.xmlparser), which can't be had here: a message and an optional contact address, sent with FeedbackSender. The theme
 * given to start is 1 for light colours and 2 for dark ones.
 */
public class FeedbackActivity extends AppCompatActivity {

    private static final String KEY_THEME = "key_feedback_theme";

    public static void start(Activity activity, int theme) {
        Intent intent = new Intent(activity, FeedbackActivity.class);
        intent.putExtra(KEY_THEME, theme);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        boolean dark = getIntent().getIntExtra(KEY_THEME, 1) == 2;
        int background = getResources().getColor(dark ? R.color.black : R.color.white);
        int foreground = getResources().getColor(dark ? R.color.white : R.color.black);
        findViewById(R.id.ll_feedback).setBackgroundColor(background);
        ((TextView) findViewById(R.id.tv_feedback_title)).setTextColor(foreground);
        EditText content = findViewById(R.id.et_feedback_content);
        EditText contact = findViewById(R.id.et_feedback_contact);
        content.setTextColor(foreground);
        contact.setTextColor(foreground);
        findViewById(R.id.btn_feedback_send).setOnClickListener(v -> {
            String text = content.getText().toString().trim();
            if (TextUtils.isEmpty(text)) {
                Toast.makeText(this, R.string.feedback_empty, Toast.LENGTH_SHORT).show();
                return;
            }
            FeedbackSender.send(getApplicationContext(), text, contact.getText().toString().trim());
            Toast.makeText(this, R.string.feedback_sent, Toast.LENGTH_SHORT).show();
            finish();
        });
    }
}
