/*
 * Base activity that hands its screen to a presenter supplied by each subclass. onCreate builds
 * the presenter, sets its content view and then calls its onCreate. Later pause, resume, stop,
 * destroy, activity-result and back events are forwarded to it, and pause and resume are also
 * reported to the analytics agent.
 */
package com.velmelix.uiframework.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.umeng.analytics.MobclickAgent;
import com.velmelix.uiframework.presenter.ActivityPresenter;

public abstract class BaseActivity extends Activity {

    private ActivityPresenter presenter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before the presenter exists, so subclasses can prepare state that createPresenter
        // or the content view needs.
        prepareBeforeCreate();

        presenter = createPresenter();
        setContentView(presenter.getContentView());
        
        presenter.onCreate();

    }


    protected void prepareBeforeCreate() {
    }


    @Override
    protected void onPause() {
        super.onPause();
        presenter.onPause();
        MobclickAgent.onPause(this);

    }


    @Override
    protected void onStop() {

        super.onStop();
       presenter.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.onResume();
        MobclickAgent.onResume(this);

    }

    public abstract ActivityPresenter createPresenter();


    @Override
    protected void onDestroy() {
        // The presenter is torn down before the framework's own destroy runs.
        presenter.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        presenter.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onBackPressed() {

        // super always runs afterwards, so the presenter can react to back but cannot stop the
        // default back action.
        presenter.onBackPressed();
        super.onBackPressed();
    }
}
