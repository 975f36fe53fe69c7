/*
 * Activity whose only code returns a new MindDetailPage, bound to this activity, from
 * createPresenter.
 */
package com.velmelix.activity;

import com.velmelix.page.MindDetailPage;
import com.velmelix.uiframework.presenter.ActivityPresenter;
import com.velmelix.uiframework.activity.BaseActivity;

public class MindDetailActivity extends BaseActivity {

    @Override
    public ActivityPresenter createPresenter() {
        return new MindDetailPage(this);
    }
}
