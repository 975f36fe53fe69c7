/*
 * Robolectric tests of app start-up. SplashActivity is set up, one second of main-looper time runs
 * its delayed step, and the screen it opened is checked: LoginActivity with no stored user, or
 * MainActivity after storeUser.
 */
package com.velmelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.velmelix.qcz.activity.LoginActivity;
import com.velmelix.qcz.activity.MainActivity;
import com.velmelix.qcz.activity.SplashActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTest {

    private Activity startApp() throws Exception {
        // setup() runs create through resume; idleFor then advances the main looper's clock by one
        // second, and next(splash) returns the started screen.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return next(splash);
    }

    @Test
    public void withoutStoredUserReachesLogin() throws Exception {
        Activity screen = startApp();
        assertEquals(LoginActivity.class, screen.getClass());
        assertNotNull(screen.findViewById(R.id.login_btn));
    }

    @Test
    public void withStoredUserReachesMain() throws Exception {
        // The stored id, phone and nickname select MainActivity instead of LoginActivity.
        storeUser(7, "13800000000", "小明");
        Activity screen = startApp();
        assertEquals(MainActivity.class, screen.getClass());
        assertNotNull(screen.findViewById(R.id.content_fyt));
    }
}
