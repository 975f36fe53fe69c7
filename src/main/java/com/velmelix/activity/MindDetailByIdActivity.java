/*
 * Activity whose only code returns a new MindDetailByIdPage, bound to this activity, from
 * createPresenter.
 */
package com.velmelix.activity;

import com.velmelix.page.MindDetailByIdPage;
import com.velmelix.uiframework.presenter.ActivityPresenter;
import com.velmelix.uiframework.activity.BaseActivity;

public class MindDetailByIdActivity extends BaseActivity {
    @Override
    public ActivityPresenter createPresenter() {
        return new MindDetailByIdPage(this);
    }
}
