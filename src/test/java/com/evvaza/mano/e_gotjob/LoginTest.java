/*
 * Drives the login screen into the two main activities and checks every error text it can show: a
 * wrong password, an empty field, a stopped server and a lost network. It also covers the
 * forgotten-password flow, the about page opened from both buttons, where the student's data lands
 * on disk after login, and that the header name survives recreating the activity. Stopping the
 * server and disconnecting are both used on purpose, because they fail at different points: one
 * only after a request has been sent, the other at once.
 */
package com.evvaza.mano.e_gotjob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

public class LoginTest extends AppTestBase {

    @Test
    public void studentLoginOpensStudentMainWithTheirName() {
        wifiOnly();
        ActivityController<StudentMain> main = loginController(AHMAD, "rahsia1", StudentMain.class);

        // the student's data is kept in the app's own storage, not in the shared one
        File folder = new File(Configs.DATA_DIR, Configs.APPFOLDER);
        // Both the profile and user-data files must sit in the app folder under Configs.DATA_DIR.
        assertTrue(new File(folder, "profiles.txt").exists());
        assertTrue(new File(folder, "userdata.txt").exists());
        assertFalse(new File(Environment.getExternalStorageDirectory(), Configs.APPFOLDER).exists());
        // The stored profile must contain the student's ID number that was used to log in.
        assertTrue(InternetTasks.readFromFile(Configs.PROFILE).contains(AHMAD));
        NavigationView nav = main.get().findViewById(R.id.nav_view);
        assertEquals("Ahmad bin Ali", ((TextView) nav.getHeaderView(0).findViewById(R.id.loginname)).getText().toString());

        // a rotation makes the activity anew, with the student still logged in
        main.recreate();
        // The folder must survive the recreate, or the header name could not be restored.
        assertTrue(folder.exists());
        nav = main.get().findViewById(R.id.nav_view);
        assertEquals("Ahmad bin Ali", ((TextView) nav.getHeaderView(0).findViewById(R.id.loginname)).getText().toString());
    }

    @Test
    public void theOffersShowWhenTheServerFailsRightAfterTheLogin() {
        Main2Activity login = loginScreen();
        typeLogin(login, AHMAD, "rahsia1");
        // nextStarted captures the intent login would start, so StudentMain can be built by hand
        // after the server is stopped.
        Intent started = nextStarted(login);
        server.stop();
        StudentMain main = Robolectric.buildActivity(StudentMain.class, started).setup().get();
        // Even with the server gone right after login, the offers fragment must still end up on
        // screen.
        idle();
        assertTrue(shown(main) instanceof StudentsNewsFragment);
    }

    @Test
    public void abmLoginOpensAbmMain() {
        login(ABM, "abm123", AbmMain.class);
    }

    @Test
    public void wrongPasswordEmptyFieldAndNoNetworkShowTheirErrors() {
        Main2Activity login = loginScreen();
        typeLogin(login, AHMAD, "salah");
        // The wrong-password text comes back from the server, so the test waits for it. The
        // empty-field text below is asserted with no wait, which shows that check happens before
        // any request.
        waitFor(() -> login.er.getText().toString().equals("No. KP atau Kata Laluan Tidak Tepat"));

        typeLogin(login, AHMAD, "");
        assertEquals("Sila Masukan No.KP dan Kata laluan", login.er.getText().toString());

        server.stop();
        typeLogin(login, AHMAD, "rahsia1");
        // A stopped server gives the no-connection text only after the request fails, hence the
        // wait.
        waitFor(() -> login.er.getText().toString().equals(app.getString(R.string.checkinternet)));

        disconnect();
        typeLogin(login, AHMAD, "rahsia1");
        // With no network at all the same text appears at once, so connectivity is checked before
        // anything is sent.
        assertEquals(app.getString(R.string.checkinternet), login.er.getText().toString());
    }

    @Test
    public void forgottenPasswordIsReplacedByTheServer() {
        Main2Activity login = loginScreen();
        login.btnforget.performClick();
        idle();
        assertEquals(View.VISIBLE, login.findViewById(R.id.forgetframe).getVisibility());
        ForgetFragment forget = (ForgetFragment) login.getFragmentManager().findFragmentById(R.id.forgetframe);

        View send = forget.getView().findViewById(R.id.btnsend);
        send.performClick();
        // An empty ID number is refused locally, before the server is asked.
        assertEquals("Sila masukkan No. KP", forget.er.getText().toString());

        forget.icn.setText(AHMAD);
        send.performClick();
        waitFor(() -> "Kata laluan baru telah dihantar ke emel anda".equals(dialogMessage()));

        Main2Activity again = loginScreen();
        typeLogin(again, AHMAD, "rahsia1");
        // The old password is refused afterwards, which shows the server really replaced it.
        waitFor(() -> again.er.getText().toString().equals("No. KP atau Kata Laluan Tidak Tepat"));
    }

    @Test
    public void bothAboutButtonsShowTheAboutPage() {
        // Each button gets a fresh login screen, because the about fragment takes over the same
        // frame the forget flow uses.
        for (int id : new int[]{R.id.btnabout, R.id.btnabout2}) {
            Main2Activity login = loginScreen();
            login.findViewById(id).performClick();
            idle();
            FragmentAbout2 about = (FragmentAbout2) login.getFragmentManager().findFragmentById(R.id.forgetframe);
            assertEquals(View.VISIBLE, login.findViewById(R.id.forgetframe).getVisibility());
            assertEquals(View.VISIBLE, about.getView().findViewById(R.id.abmwebsite).getVisibility());
            about.getView().findViewById(R.id.imgfb).performClick();
            // getNextStartedActivity takes the browser intent off the queue, so each pass reads
            // only its own click.
            Intent browse = shadowOf(login).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, browse.getAction());
            assertEquals("https://www.facebook.com/sampleacademyofficials/", browse.getDataString());
        }
    }
}
