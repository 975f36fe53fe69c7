/*
 * Activity that hands a CheckInPresenter to the base lifecycle; extending TakePhotoActivity gives
 * that presenter photo capture.
 */
package com.velmelix.activity.checkin;

import com.velmelix.ui.checkin.CheckInPresenter;
import com.velmelix.uiframework.presenter.ActivityPresenter;
import com.velmelix.uiframework.activity.TakePhotoActivity;

public class CheckInActivity extends TakePhotoActivity {


    @Override
    public ActivityPresenter createPresenter() {
        return new CheckInPresenter(this);
    }
}
