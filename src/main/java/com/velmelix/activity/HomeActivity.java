/*
 * Returns a HomePage from createPresenter. It logs the result code of every screen started for a
 * result, and closes itself when that code is 5.
 */
package com.velmelix.activity;

import android.content.Intent;
import android.os.Bundle;

import com.velmelix.page.home.HomePage;
import com.velmelix.util.AppLogger;
import com.velmelix.uiframework.presenter.ActivityPresenter;
import com.velmelix.uiframework.activity.BaseActivity;

public class HomeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public ActivityPresenter createPresenter() {
        return new HomePage(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppLogger.log(HomeActivity.class.getSimpleName(), "resultCode:" + resultCode);
        // The requestCode is ignored. Any other code, including RESULT_OK (-1) and RESULT_CANCELED
        // (0), leaves the home screen open.
        if (resultCode == 5) {
            finish();
        }
    }
}
