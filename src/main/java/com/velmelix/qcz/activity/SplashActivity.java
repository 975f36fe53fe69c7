/*
 * Shows the splash layout for one second, then sends the user to the main screen if a user id is
 * stored, or to the login screen if not. The delay is an empty message posted through
 * BaseActivity's handler, which later arrives in onMessage and calls navigateToNext. Before going
 * to the main screen, the saved nickname is copied into Constants.nickname. onStop detaches the
 * background drawable from the layout.
 */
package com.velmelix.qcz.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.widget.RelativeLayout;

import com.velmelix.R;
import com.velmelix.qcz.common.Constants;
import com.umeng.analytics.MobclickAgent;

/**
 * Splash 页面
 */
public class SplashActivity extends BaseActivity {

    private RelativeLayout backgroundLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        backgroundLayout = (RelativeLayout) findViewById(R.id.splash_bg_id);
        // The message content does not matter: onMessage navigates on any message, so the
        // one-second delay is the only thing this call controls.
        super.getHandler().sendEmptyMessageDelayed(0, 1000);
    }

    @Override
    public void onMessage(Message msg) {
        navigateToNext();
    }

    private void navigateToNext() {
        Intent intent = new Intent();

        SharedPreferences pref = getSharedPreferences("sp_user", Activity.MODE_PRIVATE);
        // A missing id reads as the default -1 and is handled like a logged-out user; logout in
        // SettingActivity writes -1 as well.
        if (pref.getInt("id", -1) != -1) {
            intent.setClass(this, MainActivity.class);
            if (pref.getString("nickname", "") != null) {
                Constants.nickname = pref.getString("nickname", "");
            }
        } else {
            intent.setClass(this, LoginActivity.class);
        }
        startActivity(intent);
        // Finishing the splash screen means Back from the next screen leaves the app instead of
        // returning here.
        finish();
    }




    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("进入闪屏页面");
        MobclickAgent.onResume(this);       //统计时长
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("进入闪屏页面");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(backgroundLayout != null) {
            Drawable background = backgroundLayout.getBackground();
            if(background != null) {
                // Clearing the callback drops the drawable's reference back to the view before the
                // background is removed, so the view can be released once the screen is gone.
                background.setCallback(null);
            }
            backgroundLayout.setBackgroundDrawable(null);
        }
    }

}
