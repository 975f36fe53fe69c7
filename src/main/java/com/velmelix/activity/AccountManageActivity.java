/*
 * Built on TakePhotoActivity rather than BaseActivity; its only code returns a new
 * AccountManagePage bound to this activity.
 */
package com.velmelix.activity;

import com.velmelix.page.AccountManagePage;
import com.velmelix.uiframework.presenter.ActivityPresenter;
import com.velmelix.uiframework.activity.TakePhotoActivity;

public class AccountManageActivity extends TakePhotoActivity {

    @Override
    public ActivityPresenter createPresenter() {
        return new AccountManagePage(this);
    }
}
