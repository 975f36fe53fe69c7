/*
 * Activity whose only code returns a new GuidePage, bound to this activity, from createPresenter.
 */
package com.velmelix.activity;

import com.velmelix.page.GuidePage;
import com.velmelix.uiframework.presenter.ActivityPresenter;
import com.velmelix.uiframework.activity.BaseActivity;

public class GuideActivity extends BaseActivity {
    @Override
    public ActivityPresenter createPresenter() {
        return new GuidePage(this);
    }
}
