/*
 * Walks a logged-in student through the job offers: reading list rows, opening an offer into its
 * detail fragment, and confirming apply, accept or withdraw against the test server. The static
 * helpers are built to chain. open taps a row and returns the detail fragment that appears. act
 * taps an action, answers its dialog and blocks until the offers list is back. statusShown reopens
 * an offer, reads its status and presses back. The tests rely on the AHMAD account's seeded offers
 * in a fixed order, and the apply test changes server state, so each of its checks depends on the
 * steps before it.
 */
package com.evvaza.mano.e_gotjob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class JobsTest extends AppTestBase {

    /**
     * The application-status screen uses the same list id, so callers must open the right screen
     * before calling this.
     */
    static ListView jobList(StudentMain main) {
        return main.findViewById(R.id.joblist);
    }

    /**
     * Builds the row view afresh from the adapter instead of reading a laid-out child, so any
     * position works even when it is off screen. It returns null when the child view is not
     * VISIBLE, which lets a test assert that a mark is hidden: row(list, 1, R.id.isnew) gives
     * null.
     */
    static String row(ListView list, int position, int id) {
        View row = list.getAdapter().getView(position, null, list);
        TextView view = row.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    /** Taps an offer in the list on screen and returns the job screen it opens. */
    static JobDisplyFragment open(StudentMain main, int position) {
        ListView list = jobList(main);
        // The freshly built row is passed in, and position doubles as the item id, which fires the
        // list's item click listener the way a real tap would.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // Reading shown before idle could still return the list instead of the fragment the tap
        // opened.
        idle();
        return (JobDisplyFragment) shown(main);
    }

    /** Taps an action of the job screen, answers its dialog and waits for the offers to come back. */
    static void act(StudentMain main, TextView action, int dialogButton) {
        action.performClick();
        dialog().getButton(dialogButton).performClick();
        // Waits for the offers to reappear, so act only suits answers that lead back to the list;
        // a request that gets no reply never meets this wait.
        waitFor(() -> shown(main) instanceof StudentsNewsFragment);
    }

    @Test
    public void offersAreListedWithStatusAndNewMark() {
        StudentMain main = login(AHMAD, "rahsia1", StudentMain.class);
        assertTrue(shown(main) instanceof StudentsNewsFragment);
        ListView list = jobList(main);
        // The account starts with three offers; row 0 is not applied and carries the new mark,
        // while row 1 is accepted and its mark is hidden.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Juruteknik Elektrik", row(list, 0, R.id.jobname));
        assertEquals("Syarikat Kuasa Utara Sdn Bhd", row(list, 0, R.id.compnayname));
        assertEquals("NOT APPLIED", row(list, 0, R.id.std_status));
        assertEquals("BARU", row(list, 0, R.id.isnew));
        assertEquals("ACCEPTED", row(list, 1, R.id.std_status));
        assertEquals(null, row(list, 1, R.id.isnew));
        // The no-jobs placeholder stays hidden whenever the list has rows.
        assertEquals(View.GONE, main.findViewById(R.id.nojobs).getVisibility());
    }

    @Test
    public void aStudentWithNoOffersSeesNoJobs() {
        StudentMain lim = login(LIM, "rahsia3", StudentMain.class);
        assertEquals(View.VISIBLE, lim.findViewById(R.id.nojobs).getVisibility());
    }

    @Test
    public void searchListsOnlyTheMatchingOffers() {
        StudentMain main = login(AHMAD, "rahsia1", StudentMain.class);
        StudentsNewsFragment news = (StudentsNewsFragment) shown(main);
        news.btnsearch.performClick();
        // An empty search box keeps all three offers; a keyword narrows them to the one match.
        assertEquals(3, jobList(main).getAdapter().getCount());

        news.searchtext.setText("kilang");
        news.btnsearch.performClick();
        assertEquals(1, jobList(main).getAdapter().getCount());
        assertEquals("Pembantu Penyelenggaraan", row(jobList(main), 0, R.id.jobname));
    }

    @Test
    public void anOpenedOfferShowsItsDetailStatusAndActions() {
        StudentMain main = login(AHMAD, "rahsia1", StudentMain.class);
        // Position 0 is the not-applied offer, so apply is the only action shown.
        JobDisplyFragment job = open(main, 0);
        assertEquals("Syarikat Kuasa Utara Sdn Bhd", job.companyname.getText().toString());
        assertEquals("Juruteknik Elektrik", job.jobname.getText().toString());
        assertEquals("Memasang dan menyelenggara pendawaian.\nLesen PW2 diutamakan.", job.jobdetail.getText().toString());
        assertEquals("Anda tidak memohon pekerjaan ini", job.stdstatus.getText().toString());
        assertEquals(View.VISIBLE, job.btnapply.getVisibility());
        assertEquals(View.GONE, job.btnaccept.getVisibility());
        assertEquals(View.GONE, job.btnwithdrow.getVisibility());
    }

    /** Opens an offer again, reads the status it shows and goes back to the offers. */
    static String statusShown(StudentMain main, int position) {
        String status = open(main, position).stdstatus.getText().toString();
        // Back plus idle puts the offers list on screen again, so the next open can find its rows.
        main.onBackPressed();
        idle();
        return status;
    }

    @Test
    public void applyAcceptAndWithdrawChangeTheStatusOnTheServer() {
        StudentMain main = login(AHMAD, "rahsia1", StudentMain.class);
        // In these dialogs the negative button goes ahead with the action; the positive one opens
        // the profile editor instead, as a later test shows.
        act(main, open(main, 0).btnapply, AlertDialog.BUTTON_NEGATIVE);
        assertEquals("APPLIED", row(jobList(main), 0, R.id.std_status));
        assertEquals("Anda telah memohon pekerjaan ini", statusShown(main, 0));

        act(main, open(main, 0).btnwithdrow, AlertDialog.BUTTON_NEGATIVE);
        assertEquals("Anda telah menarik diri dari pekerjaan ini", statusShown(main, 0));

        // What accept does depends on the row: row 1 gets the interview-attendance text, row 2 the
        // text for taking the job offer.
        act(main, open(main, 1).btnaccept, AlertDialog.BUTTON_NEGATIVE);
        assertEquals("Anda telah bersetuju untuk HADIR temuduga", statusShown(main, 1));

        act(main, open(main, 2).btnaccept, AlertDialog.BUTTON_NEGATIVE);
        assertEquals("Selamat Maju Jaya, anda telah menerima tawaran pekerjaan ini", statusShown(main, 2));

        drawer(main, R.id.tabapplication);
        waitFor(() -> jobList(main).getAdapter() != null);
        // The application tab lists two jobs at first; after all three offers have been acted on
        // it lists three, and row 0 now reads as withdrawn.
        assertEquals(3, jobList(main).getAdapter().getCount());
        assertEquals("WITHDRAWN", row(jobList(main), 0, R.id.std_status));
    }

    @Test
    public void anActionLeftEarlyOrWithNoReplyDoesNotMoveOn() {
        StudentMain main = login(AHMAD, "rahsia1", StudentMain.class);
        JobDisplyFragment job = open(main, 0);
        // Every step inside the block, including the back press and its transaction, completes
        // before the lock is released. settle then lets the late reply run, and the check confirms
        // it did not move the screen off the offers.
        synchronized (server) { // the server answers only once the student has left the job
            job.btnapply.performClick();
            dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            idle();
            main.onBackPressed();
            // Forces the back navigation to finish while the lock is still held, instead of on a
            // later loop pass.
            main.getFragmentManager().executePendingTransactions();
        }
        settle();
        assertTrue(shown(main) instanceof StudentsNewsFragment);

        job = open(main, 1);
        // With the server stopped the accept gets no reply. The same fragment instance stays
        // shown, and the no-connection toast appears.
        server.stop();
        job.btnaccept.performClick();
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        settle();
        assertTrue(shown(main) == job);
        assertEquals(app.getString(R.string.checkinternet), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void kemaskiniInTheDialogOpensTheProfileEditor() {
        StudentMain main = login(AHMAD, "rahsia1", StudentMain.class);
        open(main, 0).btnapply.performClick();
        // The positive answer pushes the profile editor, and pressing back returns to the job
        // detail, which shows the editor was put on the back stack.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(shown(main) instanceof StudentsEditProfileFragment);
        main.onBackPressed();
        idle();
        assertTrue(shown(main) instanceof JobDisplyFragment);
    }

    @Test
    public void applicationStatusListsTheAppliedJobsAndOpensThem() {
        StudentMain main = login(AHMAD, "rahsia1", StudentMain.class);
        drawer(main, R.id.tabapplication);
        // The list adapter is set only after the server's reply arrives, hence the wait for a
        // non-null adapter.
        waitFor(() -> jobList(main).getAdapter() != null);
        ListView list = jobList(main);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Penjaga Stor Elektrik", row(list, 1, R.id.jobname));
        assertEquals("OFFERED", row(list, 1, R.id.std_status));

        // Row 1 here is the offered job, so its detail shows the accept button.
        JobDisplyFragment job = open(main, 1);
        assertEquals("Tahniah, anda telah ditawarkan pekerjaan ini", job.stdstatus.getText().toString());
        assertEquals(View.VISIBLE, job.btnaccept.getVisibility());
    }
}
