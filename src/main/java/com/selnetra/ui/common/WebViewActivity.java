/*
 * Shows a web page inside the app. The address and the title bar text come from the "url" and
 * "title" intent extras. The back key and the back button both close it with a slide animation.
 */
package com.selnetra.ui.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.selnetra.JDDD.R;
import com.selnetra.core.utils.UIUtils;
import com.selnetra.ui.base.JDDDActivity;

/**
 * 网页界面
 * */
public class WebViewActivity extends JDDDActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        initView();
    }

    private void initView() {
        findViewById(R.id.btn_back).setOnClickListener(this);

        String title = getIntent().getStringExtra("title");
        String cUrl = getIntent().getStringExtra("url");

        ((TextView) findViewById(R.id.tv_title)).setText(title);

        // 创建webView并自适应窗口
        WebView mWebView = (WebView) findViewById(R.id.wv_webView);
        // Wide viewport together with overview mode lays the page out at its own width and zooms
        // out to fit the screen.
        mWebView.getSettings().setUseWideViewPort(true);// 设置此属性，可任意比例缩放
        mWebView.getSettings().setLoadWithOverviewMode(true);
        // Passing true also removes disk-cached files, so each opening fetches the page again.
        mWebView.clearCache(true);
        mWebView.loadUrl(cUrl);
        // 不调用第三方浏览器
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link in the same view and returning true keeps navigation inside
                // this WebView rather than opening another app.
                view.loadUrl(url);
                // 如果不需要其他对点击链接事件的处理返回true，否则返回false
                return true;
            }
        });

        UIUtils.fitsWindowSize(findViewById(R.id.navigation_bar), 7);
        UIUtils.fitsWindowSize(findViewById(R.id.wv_webView), 13);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // overridePendingTransition must follow finish so the custom animations apply to this
        // closing.
        finish();
        overridePendingTransition(R.anim.anim_enter_from_left, R.anim.anim_exit_2_right);
    }


    @Override
    public void onClick(View view) {
        // The on-screen back button goes through onBackPressed, so it shares the same exit
        // animation.
        if (view.getId() == R.id.btn_back) {
            onBackPressed();
        }
    }
}
