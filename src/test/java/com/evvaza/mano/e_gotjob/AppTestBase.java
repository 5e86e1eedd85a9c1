package com.evvaza.mano.e_gotjob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import jobserver.JobServer;

/** Starts the server stand-in for each test and points the app at it; helpers to drive the app. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    static final String AHMAD = "950101025001";
    static final String LIM = "970303045003";
    static final String ABM = "700101015555";

    protected JobServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        server = new JobServer(0);
        Configs.SERVER = server.url();
        // the app's static state lives on between tests in one sandbox
        Configs.CALL_BACK = "IDLE";
        Configs.ADMIN_LOGOUT = "";
        Configs.istoupdate = false;
        Configs.NotificationIsSet = false;
        Configs.back_counts = 1;
        StudentMain.pre_fragment = null;
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.CAMERA");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper, where the app's server replies land, until cond holds. */
    static void waitFor(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (cond.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Takes the device off every network, as Robolectric's ConnectivityManager lets a test. */
    void disconnect() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        for (int type : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, false, NetworkInfo.State.DISCONNECTED));
        }
    }

    /** A device on wifi with no mobile radio: it has no NetworkInfo for TYPE_MOBILE. */
    void wifiOnly() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
    }

    static Main2Activity loginScreen() {
        return Robolectric.buildActivity(Main2Activity.class).setup().get();
    }

    /** Types IC and password on the login screen and taps "log in". */
    static void typeLogin(Main2Activity login, String ic, String password) {
        login.uname.setText(ic);
        login.pass.setText(password);
        login.btnlogin.performClick();
    }

    /** Logs in as the app does and starts the activity the login screen opens. */
    static <T extends Activity> T login(String ic, String password, Class<T> next) {
        return loginController(ic, password, next).get();
    }

    static <T extends Activity> ActivityController<T> loginController(String ic, String password, Class<T> next) {
        Main2Activity login = loginScreen();
        typeLogin(login, ic, password);
        Intent started = nextStarted(login);
        assertEquals(next.getName(), started.getComponent().getClassName());
        ActivityController<T> activity = Robolectric.buildActivity(next, started).setup();
        idle();
        return activity;
    }

    /** The next activity that activity starts, passing over permission requests. */
    static Intent nextStarted(Activity activity) {
        Intent[] started = new Intent[1];
        waitFor(() -> {
            Intent i;
            while ((i = shadowOf(activity).getNextStartedActivity()) != null) {
                if (i.getComponent() != null) {
                    started[0] = i;
                    return true;
                }
            }
            return false;
        });
        return started[0];
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Chooses an item of StudentMain's drawer and waits until the screen has its server replies. */
    static void drawer(StudentMain main, int itemId) {
        MenuItem item = ((android.support.design.widget.NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(itemId);
        main.onNavigationItemSelected(item);
        settle();
    }

    /**
     * Runs what the main looper has, waits until the app's server requests are done (AsyncTask runs
     * them one after another, so a mark put behind them runs last), then runs their replies.
     */
    static void settle() {
        idle();
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        waitFor(() -> done.getCount() == 0);
        idle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /** The message of the dialog showing now. */
    static String dialogMessage() {
        AlertDialog d = dialog();
        return d == null || !d.isShowing() ? null : shadowOf(d).getMessage().toString();
    }

    /** The fragment StudentMain shows now. */
    static Object shown(Activity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.frameLayout);
    }
}
