/*
 * Activity whose only code returns a new AddFriendsPage, bound to this activity, from
 * createPresenter.
 */
package com.velmelix.activity;

import com.velmelix.page.AddFriendsPage;
import com.velmelix.uiframework.presenter.ActivityPresenter;
import com.velmelix.uiframework.activity.BaseActivity;

public class AddFriendsActivity extends BaseActivity{
    @Override
    public ActivityPresenter createPresenter() {
        return new AddFriendsPage(this);
    }
}
