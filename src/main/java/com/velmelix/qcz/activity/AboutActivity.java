/*
 * Shows an about screen whose version line is built from the installed package's versionName,
 * reports page entry and time on screen to Umeng analytics while visible, and closes when the back
 * icon is tapped.
 */
package com.velmelix.qcz.activity;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.velmelix.R;
import com.umeng.analytics.MobclickAgent;

public class AboutActivity extends AppCompatActivity implements View.OnClickListener{

    @ViewInject(R.id.back_iv)
    private ImageView backIv;

    @ViewInject(R.id.version_tv)
    private TextView versionTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        ViewUtils.inject(this);

        // If the package lookup throws, the trace is printed and the version label keeps whatever
        // text the layout gave it.
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionTv.setText("版本号：v" + packageInfo.versionName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        backIv.setOnClickListener(this);
    }
    @Override
    public void onResume() {
        super.onResume();
        // The same page name goes to onPageStart here and to onPageEnd in onPause, so each visit
        // is reported as one start and end pair.
        MobclickAgent.onPageStart("进入关于页面"); // 统计页面
        MobclickAgent.onResume(this); // 统计时长
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("进入关于页面");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_iv:
                finish();
                break;
        }
    }
}
