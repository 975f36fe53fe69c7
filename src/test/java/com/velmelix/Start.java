package com.velmelix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.velmelix.qcz.activity.SplashActivity;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app with Robolectric as its host: the replacement server, SplashActivity as the launcher
 * opens it, its one-second delay, then the screen it reaches, printed and drawn to target/start.png.
 * -Dstart.userId=N starts with a stored user id (sp_user/id).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start extends AppTest {

    @Test
    public void start() throws Exception {
        // Optional; an empty value is ignored and a non-number fails in parseInt.
        String userId = System.getProperty("start.userId");
        if (userId != null && !userId.isEmpty()) {
            storeUser(Integer.parseInt(userId), "", "");
        }
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Runs the main looper past the splash's one-second delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Activity screen = next(splash);
        waitFor(() -> true);
        System.out.println("Reached screen: " + screen.getClass().getName());
        View root = screen.getWindow().getDecorView();
        // At xhdpi the 360 x 640 dp screen is 720 x 1280 px, so the shot is laid out and drawn at
        // that size.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap shot = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            // PNG is lossless, so the quality of 100 plays no part.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
