/*
 * Launch screen that runs AppInitializer.init and shows a splash chosen by the release channel in
 * the manifest meta-data. It then forwards to the guide, login or home screen and finishes itself.
 * showChannelSplash queues message 0 on a SplashHandler, either after 3000 ms or at once. The
 * handler reaches the activity only through a weak reference, and onDestroy removes pending
 * messages, so a destroyed router does not navigate.
 */
package com.velmelix.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.sdk.launch.LaunchAgent;
import com.velmelix.AppInitializer;
import com.velmelix.R;
import com.velmelix.activity.login.LoginOptionActivity;
import com.velmelix.account.AccountSession;
import com.velmelix.prefs.FirstLaunchPrefs;
import com.velmelix.prefs.LoginState;

import java.lang.ref.WeakReference;

public class RouterActivity extends Activity {

    private SplashHandler splashHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This plain View is the whole layout; showChannelSplash paints either a drawable or a
        // transparent background onto it.
        View contentView = new View(this);
        setContentView(contentView);
        AppInitializer.init(this);

        showChannelSplash(contentView);
        LaunchAgent.onLaunch(this);
    }

    // Release channels with their own splash keep it on screen for 3 seconds before routing on.
    private void showChannelSplash(View contentView) {
        try {
            // Any failure here, such as absent meta-data, lands in the catch below before a
            // message is queued.
            String channel = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData.getString("UMENG_CHANNEL");
            boolean channelWithSplash = true;
            if ("first_release_360".equals(channel)) {
                contentView.setBackgroundResource(R.drawable.flash_360);
            } else if ("first_release_yyb".equals(channel)) {
                contentView.setBackgroundResource(R.drawable.flash_yyb);
            } else if ("first_release_pp".equals(channel)) {
                contentView.setBackgroundResource(R.drawable.flash_pp);
            } else {
                channelWithSplash = false;
                contentView.setBackgroundColor(Color.TRANSPARENT);
            }
            // Reuses an existing handler, so every queued message targets the one instance that
            // onDestroy clears.
            if (splashHandler == null) {
                splashHandler = new SplashHandler(this);
            }
            if (channelWithSplash) {
                // Even the immediate send below is handled only after onCreate returns, so
                // LaunchAgent.onLaunch always runs before navigation.
                splashHandler.sendEmptyMessageDelayed(0, 3000);
            } else {
                splashHandler.sendEmptyMessage(0);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        if (splashHandler != null) {
            // Cancels a pending delayed navigation when the router is destroyed during the
            // 3-second splash.
            splashHandler.removeMessages(0);
        }
        super.onDestroy();
    }

    private void dispatchSplashMessage(Message msg) {
        if (msg.what == 0) {
            navigateNext();
        }
    }

    private void navigateNext() {
        AccountSession session = AccountSession.getInstance();
        Intent intent;
        // The first-launch guide takes priority over the login checks. The flag is cleared before
        // the guide starts, so the guide branch runs at most once.
        if (FirstLaunchPrefs.isFirstLaunch()) {
            FirstLaunchPrefs.setFirstLaunch(false);
            intent = new Intent(this, GuideActivity.class);
            intent.putExtra("extra_is_about", false);
        } else if (session == null || !session.isValid() || !LoginState.isActive()) {
            intent = new Intent(this, LoginOptionActivity.class);
        } else {
            intent = new Intent(this, HomeActivity.class);
        }

        startActivity(intent);
        finish();
        // Passing 0 and 0 right after startActivity and finish suppresses the transition
        // animation.
        overridePendingTransition(0, 0);
    }

    /**
     * Static, and holds the activity weakly, so queued messages do not keep a finished
     * RouterActivity alive; a cleared reference makes handleMessage do nothing.
     */
    private static final class SplashHandler extends Handler {

        private WeakReference<RouterActivity> activityRef;

        public SplashHandler(RouterActivity activity) {
            this.activityRef = new WeakReference<RouterActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (activityRef != null) {
                RouterActivity activity = activityRef.get();
                if (activity != null) {
                    activity.dispatchSplashMessage(msg);
                }
            }
        }
    }
}
