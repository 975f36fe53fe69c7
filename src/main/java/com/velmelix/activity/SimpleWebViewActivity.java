/*
 * Activity whose only code returns a new SimpleWebViewPage, bound to this activity, from
 * createPresenter.
 */
package com.velmelix.activity;

import com.velmelix.page.SimpleWebViewPage;
import com.velmelix.uiframework.presenter.ActivityPresenter;
import com.velmelix.uiframework.activity.BaseActivity;

public class SimpleWebViewActivity extends BaseActivity {
    @Override
    public ActivityPresenter createPresenter() {
        return new SimpleWebViewPage(this);
    }
}
