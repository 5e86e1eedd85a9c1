package com.evvaza.mano.e_gotjob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.Test;

import java.io.File;

public class LoginTest extends AppTestBase {

    @Test
    public void studentLoginOpensStudentMainWithTheirName() {
        StudentMain main = login(AHMAD, "rahsia1", StudentMain.class);

        File folder = new File(Environment.getExternalStorageDirectory(), Configs.APPFOLDER);
        assertTrue(new File(folder, "profiles.txt").exists());
        assertTrue(InternetTasks.readFromFile(Configs.PROFILE).contains(AHMAD));
        android.support.design.widget.NavigationView nav = main.findViewById(R.id.nav_view);
        assertEquals("Ahmad bin Ali", ((android.widget.TextView) nav.getHeaderView(0).findViewById(R.id.loginname)).getText().toString());
    }
}
