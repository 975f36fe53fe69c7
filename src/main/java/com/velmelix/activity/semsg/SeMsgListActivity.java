/*
 * Activity whose only role is to supply a SeMsgListPresenter, which the base class uses for layout
 * and lifecycle events.
 */
package com.velmelix.activity.semsg;

import com.velmelix.ui.semsg.SeMsgListPresenter;
import com.velmelix.uiframework.presenter.ActivityPresenter;
import com.velmelix.uiframework.activity.BaseActivity;

public class SeMsgListActivity extends BaseActivity {


    @Override
    public ActivityPresenter createPresenter() {
        return new SeMsgListPresenter(this);
    }
}
