/*
 * Opens the page given by the "url" extra in a WebView, titled with the "title" extra, with a
 * progress bar that disappears when loading reaches 100. Links tapped in the page load in the same
 * WebView.
 */
package com.evbebex.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evbebex.R;

public class WebActivity extends BaseActivity {
    @BindView(R.id.ll_back)
    LinearLayout llBack;
    @BindView(R.id.tv_title)
    TextView tvCenterText;

    @BindView(R.id.wv_shuom)
    WebView wvShuom;
    @BindView(R.id.pb)
    ProgressBar pb;
    private String url;
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        ButterKnife.bind(this);
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        initView();
    }

    private void initView() {
        tvCenterText.setText(title);
        // Matches the 0 to 100 range that onProgressChanged reports.
        pb.setMax(100);
        WebSettings webSettings = wvShuom.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setDisplayZoomControls(false);
        wvShuom.setWebChromeClient(new ProgressChromeClient());
        wvShuom.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //使用WebView加载显示url
                view.loadUrl(url);
                //返回true
                return true;
            }
        });
        wvShuom.loadUrl(url);
    }


    @OnClick(R.id.ll_back)
    public void onViewClicked() {
        finish();
    }

    private class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            pb.setProgress(newProgress);
            // The bar is hidden once a load reports 100.
            if (newProgress == 100) {
                pb.setVisibility(View.GONE);
            }
            super.onProgressChanged(view, newProgress);
        }
    }
}
