package com.star.union.starunion.unity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.star.union.network.StarUnionSDK;

/**
 * Shows a questionnaire page. The page calls StarUnion.finish() when it is filled in; the
 * questionnaire's id then goes to the SDK's QuestionListener and the screen closes.
 */
public class QuestionActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("title"));
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new Page(), "StarUnion");
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("link"));
    }

    /** What the page can call. */
    public class Page {
        @JavascriptInterface
        public void finish() {
            runOnUiThread(() -> {
                StarUnionSDK.getInstance().getQuestionListener().onQue(getIntent().getStringExtra("question_id"));
                QuestionActivity.this.finish();
            });
        }
    }
}
