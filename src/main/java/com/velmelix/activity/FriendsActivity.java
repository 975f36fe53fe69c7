/*
 * Returns a FriendsPage bound to this activity, passing the launch intent's int extra
 * "extra_init_page", or 0 when that extra is absent.
 */
package com.velmelix.activity;

import com.velmelix.page.friends.FriendsPage;
import com.velmelix.uiframework.presenter.ActivityPresenter;
import com.velmelix.uiframework.activity.BaseActivity;

public class FriendsActivity extends BaseActivity{
    @Override
    public ActivityPresenter createPresenter() {
        return new FriendsPage(this, getIntent().getIntExtra("extra_init_page", 0));
    }
}
