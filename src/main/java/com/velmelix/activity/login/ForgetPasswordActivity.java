/*
 * Activity whose only role is to supply a ForgetPasswordPresenter, which the base class uses for
 * layout and lifecycle events.
 */
package com.velmelix.activity.login;

import com.velmelix.ui.login.ForgetPasswordPresenter;
import com.velmelix.uiframework.presenter.ActivityPresenter;
import com.velmelix.uiframework.activity.BaseActivity;

public class ForgetPasswordActivity extends BaseActivity {


    @Override
    public ActivityPresenter createPresenter() {
        return new ForgetPasswordPresenter(this);
    }
}
