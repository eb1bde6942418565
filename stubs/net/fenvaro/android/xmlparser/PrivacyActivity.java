package net.fenvaro.android.xmlparser;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import photoeditor.plus.nuts.R;

/**
 * STAND-IN for the privacy screen of the maker's shared app library (net.fenvaro.android.xmlparser),
 * which can't be had here: it shows the privacy policy, its address as text and the page itself
 * in a WebView.
 */
public class PrivacyActivity extends AppCompatActivity {

    private static final String KEY_URL = "key_privacy_url";

    public static void start(Activity activity, String url) {
        Intent intent = new Intent(activity, PrivacyActivity.class);
        intent.putExtra(KEY_URL, url);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        String url = getIntent().getStringExtra(KEY_URL);
        TextView urlText = findViewById(R.id.tv_privacy_url);
        urlText.setText(url);
        WebView webView = findViewById(R.id.wv_privacy);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }
}
