/*
 * Activity whose only role is to supply a RegisterPresenter, which the base class uses for layout
 * and lifecycle events.
 */
package com.velmelix.activity.login;

import com.velmelix.ui.login.RegisterPresenter;
import com.velmelix.uiframework.presenter.ActivityPresenter;
import com.velmelix.uiframework.activity.BaseActivity;

public class RegisterActivity extends BaseActivity {


    @Override
    public ActivityPresenter createPresenter() {
        return new RegisterPresenter(this);
    }
}
