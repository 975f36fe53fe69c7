/*
 * Activity whose only code returns a new SearchHabitPage, bound to this activity, from
 * createPresenter.
 */
package com.velmelix.activity;

import com.velmelix.page.SearchHabitPage;
import com.velmelix.uiframework.presenter.ActivityPresenter;
import com.velmelix.uiframework.activity.BaseActivity;

public class SearchHabitActivity extends BaseActivity{
    @Override
    public ActivityPresenter createPresenter() {
        return new SearchHabitPage(this);
    }
}
