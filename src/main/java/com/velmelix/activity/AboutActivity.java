/*
 * Activity whose only code returns a new AboutPage, bound to this activity, from createPresenter.
 */
package com.velmelix.activity;

import com.velmelix.page.AboutPage;
import com.velmelix.uiframework.presenter.ActivityPresenter;
import com.velmelix.uiframework.activity.BaseActivity;

public class AboutActivity extends BaseActivity {
    @Override
    public ActivityPresenter createPresenter() {
        return new AboutPage(this);
    }
}
