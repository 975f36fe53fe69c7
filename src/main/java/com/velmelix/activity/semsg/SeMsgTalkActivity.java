/*
 * Activity whose only role is to supply a SeMsgTalkPresenter, which the base class uses for layout
 * and lifecycle events.
 */
package com.velmelix.activity.semsg;

import com.velmelix.ui.semsg.SeMsgTalkPresenter;
import com.velmelix.uiframework.presenter.ActivityPresenter;
import com.velmelix.uiframework.activity.BaseActivity;

public class SeMsgTalkActivity extends BaseActivity {


    @Override
    public ActivityPresenter createPresenter() {
        return new SeMsgTalkPresenter(this);
    }
}
