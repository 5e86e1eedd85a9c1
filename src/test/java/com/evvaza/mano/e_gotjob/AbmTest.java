/*
 * Robolectric tests of the abm user's screens against the server AppTestBase starts for each test.
 * Logging in opens AbmMain, whose spinner lists years, and its button opens ABMman with three
 * chart pages. charts drives the login and year choice, and assertPages checks the pie data on the
 * pages.
 */
package com.evvaza.mano.e_gotjob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import lecho.lib.hellocharts.model.PieChartData;
import lecho.lib.hellocharts.model.SliceValue;
import lecho.lib.hellocharts.view.PieChartView;

public class AbmTest extends AppTestBase {

    /** Logs the abm user in, chooses a year and opens the charts. */
    static ActivityController<ABMman> charts(String year) {
        AbmMain years = login(ABM, "abm123", AbmMain.class);
        Spinner list = years.findViewById(R.id.yearslist);
        waitFor(() -> list.getAdapter() != null);
        // Selects each item equal to year; if none is equal, the spinner keeps its current
        // selection and the charts open for that year instead.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).equals(year)) list.setSelection(i);
        }
        years.findViewById(R.id.btnlogin).performClick();
        // nextStarted skips intents without a component, so a permission request is never taken
        // for the charts screen.
        Intent started = nextStarted(years);
        assertEquals(ABMman.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(ABMman.class, started).setup();
    }

    /**
     * Adds the slice values; slices of 62.5 and 37.5 give 100, which assertPages accepts within
     * 0.01.
     */
    static float sum(PieChartData pie) {
        float sum = 0;
        for (SliceValue slice : pie.getValues()) sum += slice.getValue();
        return sum;
    }

    /** Checks the three pages: every pie adds up to 100 %, one list row per trade. */
    static void assertPages(ABMman abm) {
        ViewPager pager = abm.findViewById(R.id.view_pager);
        // Waits until the pager has an adapter and an attached page, since the chart data comes
        // from a server reply.
        waitFor(() -> pager.getAdapter() != null && pager.getChildCount() > 0);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, ((LinearLayout) abm.findViewById(R.id.layoutDots)).getChildCount());
        PieChartData overall = ((PieChartView) pager.getChildAt(0).findViewById(R.id.chartv)).getPieChartData();
        assertEquals(8, overall.getValues().size());
        assertEquals(100f, sum(overall), 0.01f);

        // Moving to page 2 and idling lets the pager build that page, and the list is then looked
        // for in every attached child rather than at a fixed index.
        pager.setCurrentItem(2);
        idle();
        ListView perTrade = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).findViewById(R.id.listView1) != null) perTrade = pager.getChildAt(i).findViewById(R.id.listView1);
        }
        assertEquals(2, perTrade.getAdapter().getCount());
        for (int i = 0; i < 2; i++) {
            // Each list item is itself a PieChartData for one trade.
            assertEquals(100f, sum((PieChartData) perTrade.getAdapter().getItem(i)), 0.01f);
        }
    }

    @Test
    public void yearsAreListedAndAChosenYearIsKept() {
        AbmMain years = login(ABM, "abm123", AbmMain.class);
        Spinner list = years.findViewById(R.id.yearslist);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("2019", list.getAdapter().getItem(1));

        list.setSelection(1);
        years.findViewById(R.id.btnlogin).performClick();
        assertEquals(ABMman.class.getName(), nextStarted(years).getComponent().getClassName());
        // Opening the charts saves the chosen year to the CURRENTYEAR file.
        assertEquals("2019", InternetTasks.readFromFile(Configs.CURRENTYEAR));
    }

    @Test
    public void withNoYearsTheChartsButtonOpensNothing() {
        // With every student-level user removed, the server has no years to list.
        server.users.values().removeIf(u -> u.level.equals("student"));
        AbmMain years = login(ABM, "abm123", AbmMain.class);
        Spinner list = years.findViewById(R.id.yearslist);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(0, list.getAdapter().getCount());
        years.findViewById(R.id.btnlogin).performClick();
        assertNull(shadowOf(years).getNextStartedActivity());
    }

    @Test
    public void chartsComeFromTheServerAndOfflineFromTheCache() {
        // wifiOnly leaves TYPE_MOBILE with no NetworkInfo, and the charts must still load.
        wifiOnly();
        assertPages(charts("2018").get());
        assertTrue(InternetTasks.readFromFile("/yearfile_2018.txt").contains("ELEKTRIK"));

        // a download that fails leaves the cached year as it was
        server.stop();
        // Built without an intent, ABMman downloads again; settle waits out that failed request
        // before the cache is checked.
        Robolectric.buildActivity(ABMman.class).setup();
        settle();
        assertTrue(InternetTasks.readFromFile("/yearfile_2018.txt").contains("ELEKTRIK"));

        // With no network and no server, the pages can only come from the cached year file.
        disconnect();
        server.stop();
        assertPages(Robolectric.buildActivity(ABMman.class).setup().get());
    }

    @Test
    public void logoutFromChartsEndsTheYearsScreenAndLogoutThereDeletesTheAppFolder() {
        login(ABM, "abm123", AbmMain.class);
        ActivityController<AbmMain> years = Robolectric.buildActivity(AbmMain.class).setup();
        ABMman abm = Robolectric.buildActivity(ABMman.class).setup().get();
        abm.findViewById(R.id.btn_logout).performClick();
        assertTrue(abm.isFinishing());
        // Stopping and restarting the years screen makes it react to the logout done on the charts
        // and finish.
        years.stop().restart();
        assertTrue(years.get().isFinishing());

        // Clears the static logout value so that the second login's years screen is not ended on
        // start.
        Configs.ADMIN_LOGOUT = "";
        AbmMain again = login(ABM, "abm123", AbmMain.class);
        File folder = new File(Configs.DATA_DIR, Configs.APPFOLDER);
        assertTrue(folder.exists());
        again.findViewById(R.id.btn_logout).performClick();
        assertFalse(folder.exists());
        assertTrue(again.isFinishing());
    }
}
