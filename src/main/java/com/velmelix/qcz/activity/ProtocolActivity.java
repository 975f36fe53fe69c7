/*
 * Shows the user agreement from the app's bundled protocol.html in a WebView. A back button closes
 * the screen, and onResume and onPause report the page to analytics.
 */
package com.velmelix.qcz.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.velmelix.R;
import com.umeng.analytics.MobclickAgent;

public class ProtocolActivity extends AppCompatActivity {

    private ImageView backIv;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_protocol);
        backIv = (ImageView)findViewById(R.id.back_iv);
        webView = (WebView)findViewById(R.id.webview);
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        webView.loadUrl("file:///android_asset/protocol.html");
    }

    @Override
    public void onResume() {
        super.onResume();
        // onPause ends this same page name, so the two strings must match.
        MobclickAgent.onPageStart("进入用户协议页面");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("进入用户协议页面");
        MobclickAgent.onPause(this);
    }
}
