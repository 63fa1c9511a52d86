/*
 * Walks the app's start-up chain. After each screen is saved, the main looper's clock moves
 * forward four seconds, and the intent that screen started, if any, is built into the next
 * activity. Native graphics mode and the fixed 360x640dp xhdpi qualifier give the decor view real
 * pixels and a set size to draw.
 */
package com.alrelix.developer.biller;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import app.util.ScreenTracker;

/** The app's start (README): SplashActivity launched in Robolectric, each screen it shows saved as a PNG. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartRun {

    @Test
    public void start() throws Exception {
        // the user allows the permissions the splash screen asks for
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ScreenTracker.requiredPermissions);
        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The index numbers the saved files in the order the screens appear; the loop ends when a
        // screen starts nothing within its four seconds.
        for (int i = 1; screen != null; i++) {
            save(screen, i);
            // idleFor advances the paused main looper's clock, so work posted with a delay of up
            // to four seconds runs.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
            Intent next = shadowOf(screen).getNextStartedActivity();
            // The class is looked up by the name in the intent, so whichever activity was started
            // can be built, and it receives that intent.
            screen = next == null ? null : (Activity) Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
    }

    private static void save(Activity activity, int index) throws Exception {
        // Idling first lets pending layout and posted work finish, so the decor view has its size
        // before the bitmap is made.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screens", index + "-" + activity.getClass().getSimpleName() + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("screen " + index + ": " + activity.getClass().getSimpleName() + " -> " + out);
    }
}
