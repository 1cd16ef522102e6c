package com.ixledor.application.activity;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.ixledor.application.Constants;
import com.ixledor.application.R;

/**
 * Payment page for a premium bundle: the Pesapal iframe page, given the amount (the "amount"
 * extra), the bundle id (the "id" extra, a CharSequence) and the user id. Once the payment goes
 * through, the server confirms it by push.
 */
public class PesapalWebView extends AppCompatActivity {

    WebView webView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Constants.credentialsSharedPreferences = getSharedPreferences(Constants.CREDENTIALSPREFERENCES, MODE_PRIVATE);
        if (Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false)) {
            setTheme(R.style.DarkTheme);
        } else {
            setTheme(R.style.LightTheme);
        }
        setContentView(R.layout.activity_pesapal_web_view);

        webView = findViewById(R.id.webView);
        // The payment form needs scripts, and its pages stay in this view.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());

        String url = Uri.parse(Constants.pesapal_iframe).buildUpon()
                .appendQueryParameter("amount", getIntent().getStringExtra("amount"))
                .appendQueryParameter("id", String.valueOf(getIntent().getCharSequenceExtra("id")))
                .appendQueryParameter("user_id", Constants.credentialsSharedPreferences.getString("user_id", ""))
                .build().toString();
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
