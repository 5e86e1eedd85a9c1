/*
 * Static settings shared across the app: file names in the app folder, the server base URL and API
 * paths, access role names, and a few mutable flags. File names start with a slash because callers
 * append them to APPFOLDER, so DATA_DIR with APPFOLDER+PROFILE resolves to
 * ZABMUTARA14/userprofile.txt inside DATA_DIR.
 */
package com.evvaza.mano.e_gotjob;

import java.io.File;

public class Configs {

    // the app's own storage, which other apps can't read: the student's data is kept there (set by Deman)
    public static File DATA_DIR;

    public static final String UDATA = "/userdata.txt";
    public static final String STD_NOTIFICATION_FOLDER = "ZABMUTARANOTIFICATIONS14";
    public static final String APPFOLDER = "ZABMUTARA14";
    public static final String PROFILE_IMAGE_NAME = "imagename";
    public static final String PROFILE = "/userprofile.txt";
    public static final String ABMCORE = "/ambcore.txt";
    public static final String ALLUSERS = "/profiles.txt";
    /**
     * Relative paths, appended to SERVER, which ends in a slash.
     */
    public static final String API_GETSTUDENTDATA = "api/getInfo.php";
    public static final String API_GETJOBDATA = "api/getajob.php";
    public static final String API_GETCOREDATA = "api/getInfov2.php";
    // the job server's address: the system property "server" points a run at another one
    public static String SERVER = System.getProperty("server", "https://api.careers-portal.example/ver001/apis/");
    public static final String ACCESS_ABM = "abm";
    public static final String ACCESS_STUDENT = "student";
    public static final String ACCESS_TUSB = "xxx";

    /**
     * Mutable global state, shared by every caller in the process; setCallBack writes the same
     * field, which starts as "IDLE".
     */
    public static String CALL_BACK = "IDLE";
    public static String ADMIN_LOGOUT = "";

    public static boolean istogetstudentdata = false;
    public static boolean istoupdate = false;
    public static boolean NotificationIsSet = false;

    public static final int CV = 18;
    public static final int GALLERY = 13;

    public static void setCallBack(String callBack) {
        CALL_BACK = callBack;
    }

    public static final String CURRENTJOB_INDEX = "/currentjob.txt";
    public static final String CURRENTUSERID = "/userid.txt";
    public static final String CURRENTYEAR = "/currentyear.txt";
    public static final String YEARDATA = "/yearfile_";
    public static final int MAX_CONNECTION_TRIES = 2;
    public static final String CURRENT_JOB_FILE = "/currentjobfile.txt";

    public static int back_counts = 1;

    /**
     * Names the same file as PROFILE, userprofile.txt.
     */
    public static final String LAST_NOTIFIED = PROFILE;
    public static final String NOTIFICATIO_SEQ = "/notification.txt";
    public static final int NOTIFICATION_REQUEST_CODE = 1375;

    /**
     * Only F_JOBDISPLAY_FRAGMENT differs; the other five tags share "f1", so they can't be told
     * apart by tag value.
     */
    public static final String F_ABOUT_FRAGMENT = "f1";
    public static final String F_EDIT_FRAGMENT = "f1";
    public static final String F_JOBDISPLAY_FRAGMENT = "f2";
    public static final String F_NEWS_SFRAGMENT = "f1";
    public static final String F_PROFILE_FRAGMENT = "f1";
    public static final String F_SUPPORT_FRAGMENT = "f1";

}
