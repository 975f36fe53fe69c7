/*
 * Activity whose only code returns a new HabitHotFeedsPage, bound to this activity, from
 * createPresenter.
 */
package com.velmelix.activity;

import com.velmelix.page.HabitHotFeedsPage;
import com.velmelix.uiframework.presenter.ActivityPresenter;
import com.velmelix.uiframework.activity.BaseActivity;

public class HabitHotFeedsActivity extends BaseActivity {

    @Override
    public ActivityPresenter createPresenter() {
        return new HabitHotFeedsPage(this);
    }
}
