/*
 * Robolectric test that starts the app the way a launcher would. It asks the package manager for
 * the launch intent, loads that activity class by name, drives it through its lifecycle with
 * setup() and drains the main looper. It then prints each visible text in the window's view tree
 * and renders the decor view into a PNG.
 */
package com.evvaza.mano.e_gotjob;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

/**
 * The start: under Robolectric, Android's part and no more. The app is created as Android would
 * create it (its Application, Deman, then its launcher activity); the screen's visible texts are
 * printed and a picture of it is written to target/login-screen.png.
 * Run it with: mvn test -Dtest=StartApp [-Dserver=http://127.0.0.1:8080/ver001/apis/]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // asSubclass throws ClassCastException if the launcher class is not an Activity, which
        // fails the test before any view is built.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Runs work the activity posted during setup, so texts it sets afterwards are in place
        // before printing.
        ShadowLooper.idleMainLooper();
        System.out.println(app.getClass().getSimpleName() + " started " + launcher.getSimpleName() + ", server " + Configs.SERVER);

        View screen = activity.getWindow().getDecorView();
        printTexts(screen);
        // The bitmap takes the decor view's laid-out size; a zero width or height would make
        // createBitmap throw.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/login-screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen written to target/login-screen.png");
    }

    /**
     * Walks the tree depth first and skips a hidden or gone view together with all its children. A
     * TextView, which includes buttons and edit fields, prints its text, or its hint in brackets
     * when the text is empty, so an empty field hinted "IC" prints "  [IC]".
     */
    static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            System.out.println("  " + (text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
