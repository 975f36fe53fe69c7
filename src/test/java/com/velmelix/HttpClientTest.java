/*
 * Checks that a login against a stopped backend stays on the login screen. The refusal message is
 * toasted, no next screen starts, and no login name is written to sp_user.
 */
package com.velmelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.velmelix.qcz.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class HttpClientTest extends AppTest {

    @Test
    public void unreachableServerStillAnswersTheScreen() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The screen is fully set up before the server stops, so the stop affects the login
        // request sent by the click.
        server.stop();
        ((EditText) login.findViewById(R.id.phone_et)).setText("13800000000");
        ((EditText) login.findViewById(R.id.pwd_et)).setText("secret");
        login.findViewById(R.id.login_btn).performClick();
        String refusal = login.getString(R.string.error_username_or_pwd);
        // The toast only comes once the failed request returns, so the test waits for it rather
        // than asserting at once.
        waitFor(() -> refusal.equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("", login.getSharedPreferences("sp_user", 0).getString("loginname", ""));
    }
}
