/*
 * Creates one page, habit, feed and user cache per process when the Application starts, and keeps
 * the application Context in a static field. The getters return null until onCreate has run.
 */
package com.velmelix;

import android.app.Application;
import android.content.Context;

import com.velmelix.cache.FeedCache;
import com.velmelix.cache.HabitCache;
import com.velmelix.cache.PageCache;
import com.velmelix.cache.UserCache;

public class ZZApplication extends Application {

    /**
     * Static, so code without a component can reach it through getAppContext. It holds the
     * application context, not an Activity, so it does not keep a screen alive.
     */
    private static Context appContext;
    private PageCache pageCache;
    private HabitCache habitCache;
    private FeedCache feedCache;
    private UserCache userCache;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        this.pageCache = new PageCache();
        this.habitCache = new HabitCache();
        this.feedCache = new FeedCache();
        this.userCache = new UserCache();
    }

    public static Context getAppContext() {
        return ZZApplication.appContext;
    }

    public PageCache getPageCache() {
        return pageCache;
    }

    public HabitCache getHabitCache() {
        return habitCache;
    }

    public FeedCache getFeedCache() {
        return feedCache;
    }

    public UserCache getUserCache() {
        return userCache;
    }

}
