/*
 * Activity whose only code returns a new SetAddressPage, bound to this activity, from
 * createPresenter.
 */
package com.velmelix.activity;

import com.velmelix.page.SetAddressPage;
import com.velmelix.uiframework.presenter.ActivityPresenter;
import com.velmelix.uiframework.activity.BaseActivity;

public class SetAddressActivity extends BaseActivity {
    @Override
    public ActivityPresenter createPresenter() {
        return new SetAddressPage(this);
    }
}
