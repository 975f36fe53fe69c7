/*
 * Activity whose only code returns a new ReminderPage, bound to this activity, from
 * createPresenter.
 */
package com.velmelix.activity;

import com.velmelix.page.ReminderPage;
import com.velmelix.uiframework.presenter.ActivityPresenter;
import com.velmelix.uiframework.activity.BaseActivity;

public class ReminderActivity extends BaseActivity {
    @Override
    public ActivityPresenter createPresenter() {
        return new ReminderPage(this);
    }
}
