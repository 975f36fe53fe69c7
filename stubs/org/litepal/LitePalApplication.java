/*
 * Replacement for LitePal 1.x's org.litepal.LitePalApplication (the library is served by no package
 * registry): an Application that keeps itself as the context DataSupport opens the database with.
 */
package org.litepal;

import android.app.Application;
import android.content.Context;

public class LitePalApplication extends Application {

    private static Context sContext;

    public LitePalApplication() {
        sContext = this;
    }

    /**
     * Gives null before any instance exists, unlike LitePal, which throws.
     */
    public static Context getContext() {
        return sContext;
    }
}
