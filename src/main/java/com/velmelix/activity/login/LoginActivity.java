/*
 * Activity that supplies a LoginPresenter, which the base class uses for its layout and lifecycle
 * events.
 */
package com.velmelix.activity.login;

import com.velmelix.ui.login.LoginPresenter;
import com.velmelix.uiframework.presenter.ActivityPresenter;
import com.velmelix.uiframework.activity.BaseActivity;

public class LoginActivity extends BaseActivity {


    @Override
    public ActivityPresenter createPresenter() {
        return new LoginPresenter(this);
    }
}
