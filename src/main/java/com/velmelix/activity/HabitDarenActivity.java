/*
 * Activity whose only code returns a new HabitDarenPage, bound to this activity, from
 * createPresenter.
 */
package com.velmelix.activity;

import com.velmelix.page.HabitDarenPage;
import com.velmelix.uiframework.presenter.ActivityPresenter;
import com.velmelix.uiframework.activity.BaseActivity;

public class HabitDarenActivity extends BaseActivity {

    @Override
    public ActivityPresenter createPresenter() {
        return new HabitDarenPage(this);
    }
}
