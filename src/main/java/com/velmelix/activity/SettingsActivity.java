/*
 * Activity whose only code returns a new SettingsPage, bound to this activity, from
 * createPresenter.
 */
package com.velmelix.activity;

import com.velmelix.page.SettingsPage;
import com.velmelix.uiframework.presenter.ActivityPresenter;
import com.velmelix.uiframework.activity.BaseActivity;

public class SettingsActivity extends BaseActivity {
    @Override
    public ActivityPresenter createPresenter() {
        return new SettingsPage(this);
    }
}
