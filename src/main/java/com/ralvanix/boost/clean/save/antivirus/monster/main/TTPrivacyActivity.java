/*
 * Shows the privacy policy page from a string resource in a WebView under a titled header, with a
 * back button that acts like the system back. A chrome client feeds load progress into the
 * progress bar. A view client keeps navigation inside the WebView and turns mailto links into a
 * send intent.
 */
package com.ralvanix.boost.clean.save.antivirus.monster.main;

import android.content.Intent;
import android.net.MailTo;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.clean.junk.cleaner.fast.master.R;
import com.ralvanix.boost.clean.save.antivirus.monster.base.BaseActivity;

public class TTPrivacyActivity extends BaseActivity {

    RelativeLayout backButton;
    TextView titleView;
    WebView webView;
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        backButton = (RelativeLayout) findViewById(R.id.btn_left);
        backButton.setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(R.string.privacy_policy);

        progressBar = (ProgressBar) findViewById(R.id.pb);
        webView = (WebView) findViewById(R.id.web_view);
        webView.setWebChromeClient(new PrivacyWebChromeClient());
        webView.setWebViewClient(new PrivacyWebViewClient());
        // A failure to enable JavaScript is swallowed, so the page still loads without it.
        try {
            webView.getSettings().setJavaScriptEnabled(true);
        }catch (Exception e){

        }
        webView.loadUrl(getString(R.string.privacy_link));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                onBackPressed();
                break;
        }
    }

    private class PrivacyWebViewClient extends WebViewClient {

        /**
         * Returning true for every URL means the WebView never navigates on its own. A mailto link
         * is parsed into an ACTION_SEND intent with to, subject, cc and body, and the current page
         * is reloaded; any other URL is loaded here explicitly. The bar is reset to zero first, so
         * each navigation starts from an empty bar.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            progressBar.setProgress(0);
            if (url.startsWith("mailto:")) {
                MailTo mt = MailTo.parse(url);
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_EMAIL, new String[]{mt.getTo()});
                i.putExtra(Intent.EXTRA_SUBJECT, mt.getSubject());
                i.putExtra(Intent.EXTRA_CC, new String[]{mt.getCc()});
                i.putExtra(Intent.EXTRA_TEXT, mt.getBody());
                startActivity(i);
                view.reload();
            } else {
                view.loadUrl(url);
            }
            return true;
        }


        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    }


    private class PrivacyWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {

            progressBar.setProgress(newProgress);
            // At 100 the bar is cleared, so it is empty once a page has fully loaded rather than
            // staying full.
            if (newProgress == 100) {
                progressBar.setProgress(0);
            }
            super.onProgressChanged(view, newProgress);
        }

    }
}
