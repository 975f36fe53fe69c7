/*
 * Activity whose only code returns a new FeedLikersPage, bound to this activity, from
 * createPresenter.
 */
package com.velmelix.activity;

import com.velmelix.page.FeedLikersPage;
import com.velmelix.uiframework.presenter.ActivityPresenter;
import com.velmelix.uiframework.activity.BaseActivity;

public class FeedLikersActivity extends BaseActivity {

    @Override
    public ActivityPresenter createPresenter() {
        return new FeedLikersPage(this);
    }
}
