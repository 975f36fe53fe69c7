/*
 * Activity whose only code returns a new SelectGiftPage, bound to this activity, from
 * createPresenter.
 */
package com.velmelix.activity;

import com.velmelix.page.SelectGiftPage;
import com.velmelix.uiframework.presenter.ActivityPresenter;
import com.velmelix.uiframework.activity.BaseActivity;

public class SelectGiftActivity extends BaseActivity {
    @Override
    public ActivityPresenter createPresenter() {
        return new SelectGiftPage(this);
    }
}
