/*
 * Activity whose only code returns a new JsApiWebViewPage, bound to this activity, from
 * createPresenter.
 */
package com.velmelix.activity;

import com.velmelix.page.JsApiWebViewPage;
import com.velmelix.uiframework.presenter.ActivityPresenter;
import com.velmelix.uiframework.activity.BaseActivity;

public class JSAPIWebViewActivity extends BaseActivity {
    @Override
    public ActivityPresenter createPresenter() {
        return new JsApiWebViewPage(this);
    }
}
