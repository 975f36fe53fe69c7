/*
 * Activity whose only code returns a new TaskCardPage, bound to this activity, from
 * createPresenter.
 */
package com.velmelix.activity;

import com.velmelix.page.TaskCardPage;
import com.velmelix.uiframework.presenter.ActivityPresenter;
import com.velmelix.uiframework.activity.BaseActivity;

public class TaskCardActivity extends BaseActivity {
    @Override
    public ActivityPresenter createPresenter() {
        return new TaskCardPage(this);
    }

}
