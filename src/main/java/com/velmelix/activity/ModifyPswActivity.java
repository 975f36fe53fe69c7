/*
 * Activity whose only code returns a new ModifyPswPage, bound to this activity, from
 * createPresenter.
 */
package com.velmelix.activity;

import com.velmelix.page.ModifyPswPage;
import com.velmelix.uiframework.presenter.ActivityPresenter;
import com.velmelix.uiframework.activity.BaseActivity;

public class ModifyPswActivity extends BaseActivity {
    @Override
    public ActivityPresenter createPresenter() {
        return new ModifyPswPage(this);
    }
}
