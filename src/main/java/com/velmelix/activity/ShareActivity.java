/*
 * Activity whose only code returns a new SharePage, bound to this activity, from createPresenter.
 */
package com.velmelix.activity;

import com.velmelix.page.SharePage;
import com.velmelix.uiframework.presenter.ActivityPresenter;
import com.velmelix.uiframework.activity.BaseActivity;

public class ShareActivity extends BaseActivity {
    @Override
    public ActivityPresenter createPresenter() {
        return new SharePage(this);
    }
}
