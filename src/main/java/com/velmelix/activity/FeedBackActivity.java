/*
 * Activity whose only code returns a new FeedbackPage, bound to this activity, from
 * createPresenter.
 */
package com.velmelix.activity;

import com.velmelix.page.FeedbackPage;
import com.velmelix.uiframework.presenter.ActivityPresenter;
import com.velmelix.uiframework.activity.BaseActivity;

public class FeedBackActivity extends BaseActivity {
    @Override
    public ActivityPresenter createPresenter() {
        return new FeedbackPage(this);
    }
}
