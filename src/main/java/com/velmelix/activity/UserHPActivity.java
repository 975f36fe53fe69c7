/*
 * Activity whose only code returns a new UserHpPage, bound to this activity, from createPresenter.
 */
package com.velmelix.activity;

import com.velmelix.page.UserHpPage;
import com.velmelix.uiframework.presenter.ActivityPresenter;
import com.velmelix.uiframework.activity.BaseActivity;

public class UserHPActivity extends BaseActivity {
    @Override
    public ActivityPresenter createPresenter() {
        return new UserHpPage(this);
    }
}
