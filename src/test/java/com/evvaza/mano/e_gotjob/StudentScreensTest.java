/*
 * Covers the drawer screens other than offers and profile: the complaints list with sending and
 * swipe-to-delete, password change, the about links, drawer navigation with back, and logout.
 * Complaint checks compare the RecyclerView rows with server.aduans, and one test holds the
 * server's lock so the student can leave the screen before its list arrives. Back from the offers
 * asks to log out, and logging out from the drawer deletes the app folder and finishes the
 * activity.
 */
package com.evvaza.mano.e_gotjob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

public class StudentScreensTest extends AppTestBase {

    static RecyclerView complaints(StudentMain main) {
        return main.findViewById(R.id.aduanlist);
    }

    @Test
    public void complaintsAreListedAndANewOneIsSent() {
        StudentMain main = login(AHMAD, "rahsia1", StudentMain.class);
        drawer(main, R.id.tabsupport);
        // getChildCount counts laid-out rows, so the wait covers both the adapter being set and
        // both rows being drawn.
        waitFor(() -> complaints(main).getAdapter() != null && complaints(main).getChildCount() == 2);
        View answered = complaints(main).getChildAt(0);
        // Only the answered complaint shows its answer area; the second row's answer area is GONE.
        assertEquals(View.VISIBLE, answered.findViewById(R.id.answerview).getVisibility());
        assertEquals("Setiap minggu, sila semak semula.", ((TextView) answered.findViewById(R.id.answer)).getText().toString());
        assertEquals(View.GONE, complaints(main).getChildAt(1).findViewById(R.id.answerview).getVisibility());

        SupportFragment support = (SupportFragment) shown(main);
        support.btnsend.performClick();
        idle();
        // Sending with an empty box adds nothing on the server.
        assertEquals(2, server.aduans.size());

        support.aduantext.setText("Mohon semak status permohonan saya");
        support.btnsend.performClick();
        waitFor(() -> "Aduan anda telah di hantar".equals(dialogMessage()));
        // After a send, both the list and the server hold three complaints.
        assertEquals(3, complaints(main).getAdapter().getItemCount());
        assertEquals(3, server.aduans.size());
        dialog().dismiss();

        // with no reply the complaint stays in the box, and the student is told
        server.stop();
        support.aduantext.setText("Aduan kedua");
        support.btnsend.performClick();
        settle();
        assertEquals(app.getString(R.string.checkinternet), ShadowToast.getTextOfLatestToast());
        // The unsent text stays in the box, so the student can try again.
        assertEquals("Aduan kedua", support.aduantext.getText().toString());
    }

    @Test
    public void leavingTheComplaintsBeforeTheirListComesIsSafe() {
        StudentMain main = login(AHMAD, "rahsia1", StudentMain.class);
        NavigationView nav = main.findViewById(R.id.nav_view);
        synchronized (server) { // the server answers only once the student has left the screen
            // The drawer item is selected directly rather than through drawer, so nothing waits
            // for the list before back is pressed.
            main.onNavigationItemSelected(nav.getMenu().findItem(R.id.tabsupport));
            main.getFragmentManager().executePendingTransactions();
            main.onBackPressed();
            main.getFragmentManager().executePendingTransactions();
        }
        settle();
        // An exact class match, so a subclass on screen would fail the check.
        assertEquals(StudentsNewsFragment.class, shown(main).getClass());
    }

    @Test
    public void swipingAComplaintLeftAsksBeforeDeletingIt() {
        StudentMain main = login(AHMAD, "rahsia1", StudentMain.class);
        drawer(main, R.id.tabsupport);
        waitFor(() -> complaints(main).getChildCount() == 2);
        RecyclerView list = complaints(main);
        ItemTouchHelper helper = null;
        // The ItemTouchHelper is attached as an item decoration, so it is found by scanning the
        // decorations.
        for (int i = 0; i < list.getItemDecorationCount(); i++) {
            if (list.getItemDecorationAt(i) instanceof ItemTouchHelper) helper = (ItemTouchHelper) list.getItemDecorationAt(i);
        }
        // The callback is read from the helper's private field so onSwiped can be called directly,
        // without simulating a drag gesture.
        ItemTouchHelper.Callback swipe = ReflectionHelpers.getField(helper, "mCallback");

        swipe.onSwiped(list.findViewHolderForAdapterPosition(0), ItemTouchHelper.LEFT);
        assertEquals(" Padam aduan ini?", dialogMessage());
        // The negative answer cancels: the list and the server both keep two complaints.
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(2, server.aduans.size());

        swipe.onSwiped(list.findViewHolderForAdapterPosition(0), ItemTouchHelper.LEFT);
        // The positive answer deletes: the server drops to one first, then the list follows.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> server.aduans.size() == 1);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
    }

    @Test
    public void changedPasswordLogsInAndTheOldOneNot() {
        StudentMain main = login(AHMAD, "rahsia1", StudentMain.class);
        drawer(main, R.id.changpass);
        ChangPassFragment change = (ChangPassFragment) shown(main);
        change.btnsend.performClick();
        // With both fields empty the error appears at once, before any request.
        assertEquals("Sila masukkan kata laluan baru dan lama", change.er.getText().toString());

        change.oldpass.setText("rahsia1");
        change.newpass.setText("baru123");
        change.btnsend.performClick();
        waitFor(() -> "Kata laluan anda telah ditukar".equals(dialogMessage()));

        Main2Activity old = loginScreen();
        typeLogin(old, AHMAD, "rahsia1");
        // The old password is refused after the change, and the new one must then log in.
        waitFor(() -> old.er.getText().toString().equals("No. KP atau Kata Laluan Tidak Tepat"));
        login(AHMAD, "baru123", StudentMain.class);
    }

    @Test
    public void aboutLinksOpenTheBrowser() {
        wifiOnly();
        StudentMain main = login(AHMAD, "rahsia1", StudentMain.class);
        drawer(main, R.id.tababout);
        String[] expected = {"http://www.sampleacademy.example/", "https://www.facebook.com/sampleacademyofficials/",
                "http://instagram.com/sampleacademy", "https://twitter.com/SAMPLEACADEMY"};
        // ids and expected are parallel arrays: click i must open URL i.
        int[] ids = {R.id.abmwebsite, R.id.imgfb, R.id.imgig, R.id.imgtwit};
        for (int i = 0; i < ids.length; i++) {
            main.findViewById(ids[i]).performClick();
            // Each click's browser intent is taken off the queue before the next click.
            Intent browse = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, browse.getAction());
            assertEquals(expected[i], browse.getDataString());
        }
    }

    @Test
    public void drawerOpensEachScreenAndBackReturnsToTheOffers() {
        StudentMain main = login(AHMAD, "rahsia1", StudentMain.class);
        int[] items = {R.id.tabprofile, R.id.tabapplication, R.id.tabsupport, R.id.changpass, R.id.tababout};
        // items and screens are parallel: drawer item i must show screen i, and back must return
        // to the offers each time.
        Class<?>[] screens = {StudentsProfileFragment.class, ApplicationFragment.class, SupportFragment.class,
                ChangPassFragment.class, AboutFragment.class};
        for (int i = 0; i < items.length; i++) {
            drawer(main, items[i]);
            assertEquals(screens[i], shown(main).getClass());
            main.onBackPressed();
            idle();
            assertEquals(StudentsNewsFragment.class, shown(main).getClass());
        }
        drawer(main, R.id.tabnotification);
        // The notification item leaves the offers screen in place.
        assertEquals(StudentsNewsFragment.class, shown(main).getClass());

        main.onBackPressed();
        assertEquals("Log keluar ?", dialogMessage());
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Back from the offers asks to log out, and the positive answer finishes the activity.
        assertTrue(main.isFinishing());
    }

    @Test
    public void logoutDeletesTheAppFolderAndFinishes() {
        StudentMain main = login(AHMAD, "rahsia1", StudentMain.class);
        File folder = new File(Configs.DATA_DIR, Configs.APPFOLDER);
        assertTrue(folder.exists());
        drawer(main, R.id.tablogout);
        // No idle is needed: the folder is already gone as soon as the drawer call returns.
        assertFalse(folder.exists());
        assertTrue(main.isFinishing());
    }
}
