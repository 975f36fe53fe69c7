/*
 * Activity whose only role is to supply a CommunityPresenter, which the base class uses for layout
 * and lifecycle events.
 */
package com.velmelix.activity.community;

import com.velmelix.ui.community.CommunityPresenter;
import com.velmelix.uiframework.presenter.ActivityPresenter;
import com.velmelix.uiframework.activity.BaseActivity;

public class CommunityActivity extends BaseActivity {


    @Override
    public ActivityPresenter createPresenter() {
        return new CommunityPresenter(this);
    }
}
