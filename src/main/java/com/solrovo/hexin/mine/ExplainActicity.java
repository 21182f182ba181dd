package com.solrovo.hexin.mine;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solrovo.hexin.TitleBarActivity;

/**
 * A titled web page: shows the "url" extra under the "title" extra (提现说明, 会员协议).
 */
public class ExplainActicity extends TitleBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
        setView(webView);
        setTitle(getIntent().getStringExtra("title"));
    }
}
