package com.alrelix.developer.biller;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.goldfieldtech.retailbarcode.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import app.billing2.UserProfile;
import app.util.AppSettings;
import app.util.ScreenTracker;
import db.AppDataHelper;

/** Starts the app's screens as a user reaches them, each test in a fresh process. */
public final class TestSupport {

    private TestSupport() {
    }

    /** What a new process would have: no cached DAOs or Bluetooth service, no current screen; AsyncTasks run in line. */
    public static void freshProcess() throws Exception {
        // Only static fields that are not final and not primitive are reset: final ones cannot be
        // set and primitives cannot hold null.
        for (Field field : MainActivity.class.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) && !field.getType().isPrimitive() && !Modifier.isFinal(field.getModifiers())) {
                field.setAccessible(true);
                // Handler fields get a new main-looper handler rather than null, so code posting
                // to them still has one.
                field.set(null, field.getType() == Handler.class ? new Handler(Looper.getMainLooper()) : null);
            }
        }
        ScreenTracker.currentScreen = "";
        // AsyncTasks run in line on the calling thread, so their results are in place when the
        // call returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** A registered user, logged in as LoginActivity does it. */
    public static UserProfile logIn() {
        AppDataHelper users = new AppDataHelper(RuntimeEnvironment.getApplication());
        UserProfile user = new UserProfile();
        user.setFirstName("Asha");
        user.setLastName("Patel");
        user.setEmail("asha@example.com");
        user.setPassword("secret1");
        users.insertUser(user);
        // The profile that login returns is kept rather than the one built here.
        user = users.login("asha@example.com", "secret1");
        AppSettings.getInstance().setLoggedIn(true);
        AppSettings.getInstance().setUserProfile(user);
        return user;
    }

    /** MainActivity started for a logged-in user, on its home screen. */
    public static MainActivity startMain() throws Exception {
        // Static state is reset before logging in and starting, so this test's login is the one
        // MainActivity sees.
        freshProcess();
        logIn();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    /** Taps a side-menu item and returns the screen it shows. */
    public static Fragment open(MainActivity activity, int sideMenuId) {
        activity.findViewById(sideMenuId).performClick();
        // The fragment transaction commits on the main looper, and before that findFragmentById
        // can still return the old screen.
        idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fl_fragment_container);
    }

    /** A picture as the gallery hands it on: an 8x8 red PNG. */
    public static File redPicture() throws IOException {
        File picked = File.createTempFile("picked", ".png");
        // A PNG keeps the red exact; any loss comes later.
        Bitmap red = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return picked;
    }

    /** Whether Glide, on its own threads, has put the red picture in the view: red within a JPEG's losses (the placeholder is not). */
    public static boolean showsRed(ImageView view) throws InterruptedException {
        // Glide loads on its own threads, so the view is polled up to 200 times at 10 ms plus an
        // idle call each time.
        for (int i = 0; i < 200; i++) {
            idle();
            if (view.getDrawable() instanceof BitmapDrawable) {
                int pixel = ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(0, 0);
                // The thresholds of 240 and 16 allow for JPEG error, while the placeholder fails
                // the test.
                if (Color.red(pixel) > 240 && Color.green(pixel) < 16 && Color.blue(pixel) < 16) return true;
            }
            Thread.sleep(10);
        }
        return false;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    public static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }
}
