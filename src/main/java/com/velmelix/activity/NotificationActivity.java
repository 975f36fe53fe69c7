/*
 * Activity whose only code returns a new NotificationPage, bound to this activity, from
 * createPresenter.
 */
package com.velmelix.activity;

import com.velmelix.page.notification.NotificationPage;
import com.velmelix.uiframework.presenter.ActivityPresenter;
import com.velmelix.uiframework.activity.BaseActivity;

public class NotificationActivity extends BaseActivity {
    @Override
    public ActivityPresenter createPresenter() {
        return new NotificationPage(this);
    }
}
