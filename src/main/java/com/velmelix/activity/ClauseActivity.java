/*
 * Activity whose only code returns a new ClausePage, bound to this activity, from createPresenter.
 */
package com.velmelix.activity;

import com.velmelix.page.ClausePage;
import com.velmelix.uiframework.presenter.ActivityPresenter;
import com.velmelix.uiframework.activity.BaseActivity;

public class ClauseActivity extends BaseActivity {
    @Override
    public ActivityPresenter createPresenter() {
        return new ClausePage(this);
    }
}
