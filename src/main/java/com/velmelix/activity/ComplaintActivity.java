/*
 * Activity whose only code returns a new ComplaintPage, bound to this activity, from
 * createPresenter.
 */
package com.velmelix.activity;

import com.velmelix.page.ComplaintPage;
import com.velmelix.uiframework.presenter.ActivityPresenter;
import com.velmelix.uiframework.activity.BaseActivity;

public class ComplaintActivity extends BaseActivity {
    @Override
    public ActivityPresenter createPresenter() {
        return new ComplaintPage(this);
    }
}
