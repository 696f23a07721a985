/*
 * Opens a page in an embedded WebView under a title bar whose back button closes the screen.
 * onCreate binds the views and installs the WebViewClient before showData calls loadUrl, so the
 * progress indicator already follows the first page load. The title and URL are read from the
 * intent and used as given.
 */
package com.valtalor.arca.app.common;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valtalor.arca.R;

/**
 * In-app browser: shows the "title" extra and loads the "url" extra.
 */
public class WebViewActivity extends AppCompatActivity {

    @BindView(R.id.btnBack) View mBackView;
    @BindView(R.id.imgLogo) View mLogoView;
    @BindView(R.id.txtTitle) TextView mTitleView;
    @BindView(R.id.webView) WebView mWebView;
    @BindView(R.id.prb) View mPrbView;

    private String mTitle;
    private String mUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        initViews();
        initData(getIntent());
        showData();
    }

    private void initViews() {
        ButterKnife.bind(this);

        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Links open inside the view; the progress shows while a page loads.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Also fires for each later navigation inside the view, so the indicator reappears
                // for every page.
                mPrbView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                mPrbView.setVisibility(View.GONE);
            }
        });
    }

    private void initData(Intent intent) {
        mTitle = intent.getStringExtra("title");
        mUrl = intent.getStringExtra("url");
    }

    private void showData() {
        mTitleView.setText(mTitle);
        // The WebView settings are not changed here, so JavaScript stays disabled, which is the
        // WebView default.
        mWebView.loadUrl(mUrl);
    }

}
