package com.velmelix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.velmelix.qcz.model.HttpClient;
import com.velmelix.qcz.model.httpevent.HttpEvent;
import com.velmelix.server.BackendServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Base of the app's tests: the replacement server in-process, the app's HTTP routed to it, and helpers to wait and navigate. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected BackendServer server;

    @Before
    public void startServer() {
        // Port 0 lets the server take any free port.
        server = BackendServer.start(0);
        // Sends the app's plain HTTP through the local server. Tests set http.proxyPort to 1 to
        // make requests fail and set it back to recover.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds (the app's requests answer on worker threads). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Each wait gives up after 30 seconds with an AssertionError.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            // Runs queued main-thread work first, so replies posted from worker threads are
            // handled before the check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // A short pause lets the worker threads move on between checks.
            Thread.sleep(20);
        }
    }

    /** Sends one of the app's requests through its HttpClient and waits for the reply to be delivered. */
    protected static <T extends HttpEvent> T send(T event) throws Exception {
        List<Object> replies = new ArrayList<Object>();
        // The reply arrives through a handler on the main looper, so it only lands while waitFor
        // idles that looper.
        new HttpClient(app(), new Handler(Looper.getMainLooper(), m -> replies.add(m.obj)), event).send();
        waitFor(() -> !replies.isEmpty());
        // Returns the event it was given, so callers can read the reply fields from it.
        return event;
    }

    /** A small JPEG in the app's cache, as a picked or uploaded image. */
    protected static File jpeg(String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        File file = new File(app().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** Launches the screen that the given one started, as Android would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError("no screen started from " + from.getClass().getSimpleName());
        }
        // The started intent must name its component explicitly.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Logs a stored user in, as LoginActivity leaves sp_user. */
    protected static void storeUser(int id, String loginName, String nickname) {
        // commit() writes before returning, so a screen started next reads the stored user.
        app().getSharedPreferences("sp_user", Context.MODE_PRIVATE).edit()
                .putInt("id", id).putString("loginname", loginName).putString("nickname", nickname).commit();
    }
}
