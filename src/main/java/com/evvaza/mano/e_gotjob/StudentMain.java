/*
 * Serves as the signed-in student's home screen. On creation it reads cached JSON from files under
 * Configs.DATA_DIR, may fetch fresh student data, puts the student's name in the drawer header and
 * shows the news fragment. Drawer choices swap fragments into one frame through loadFragment,
 * which also records the fragment asked first on back presses. Background work is started by
 * broadcasting to StartServiceReceiver and stopped by cancelling every JobScheduler job. Logout, a
 * back press with the drawer closed, and destruction not caused by a configuration change all run
 * the same teardown: cancel jobs, set Configs.CALL_BACK, delete the cache directory, finish.
 */
package com.evvaza.mano.e_gotjob;

import android.Manifest;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudentMain extends AppCompatActivity
        implements
        BackHandledFragment.BackHandlerInterface,
        NavigationView.OnNavigationItemSelectedListener{
    /**
     * First taken from the first entry of profiles.txt so its ic can drive the fetch, then
     * replaced by the profile parsed from userdata.txt; its name feeds the drawer header and the
     * profile title.
     */
    public Student currentStudent;
    public Toolbar toolbar;
    private DialogInterface.OnClickListener LogoutDialogClickListener;
    private AlertDialog.Builder builder;
    /**
     * Set by loadFragment and by fragments through BackHandlerInterface; onBackPressed lets it
     * consume the press before any drawer or teardown handling.
     */
    private BackHandledFragment selectedFragment;
    /**
     * Used for the storage request made from onRequestPermissionsResult; REQUEST_CODE_OPPO tags
     * the batch sent by requestPermission.
     */
    public static final int REQUEST_CODE = 255;
    public static final int REQUEST_CODE_OPPO = 256;
    public static String pre_fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_main);

        String userid = readFromFile("/userid.txt");
        System.out.println("XXXXXXXXX ID: "+userid);
        // profiles.txt must hold a JSON array with at least one entry, because get(0) on an empty
        // list throws.
        currentStudent = getProfiles().get(0);

        // A missing userdata.txt is the only thing that triggers a fetch here; once the file
        // exists the cached copy is reused.
        if(!isStudentfile())
          Configs.istoupdate = true;
        else
          Configs.istoupdate = false;

        if(Configs.istoupdate){
            new InternetTasks.FetchStudentData(this,currentStudent.ic)
                    .runAndbackwhenfinis();

            Configs.istoupdate = false;
        }

        // The profile comes from whatever userdata.txt holds when this line runs, so it depends on
        // the fetch above having written the file by then.
        String res = readFromFile("/userdata.txt");
        currentStudent = InternetTasks.getProfile(res);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Tawaran Kerja");
        setSupportActionBar(toolbar);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();


        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        TextView navTitle = (TextView) navigationView.getHeaderView(0).findViewById(R.id.loginname);
        navTitle.setText(currentStudent.name);

        navigationView.setNavigationItemSelectedListener(this);
        toolbar.setTitle("e-GotJob");
         // Both branches show the news fragment with frommain set; only a launch without the extra
         // may start background work, and only while Configs.NotificationIsSet is still false,
         // which scheduleJob sets to true.
         if(getIntent().hasExtra("isNotification")) {
             StudentsNewsFragment myFragment = new StudentsNewsFragment();
             Bundle bundle = new Bundle();
             bundle.putBoolean("frommain",true);
             myFragment.setArguments(bundle);
             System.out.println("XXXXXXXXXX is notification1");
             loadFragment(myFragment);

         }else{
             System.out.println("XXXXXXXXXX is notification2");
             if(!Configs.NotificationIsSet) // notification is not started
                startAlarm();

             StudentsNewsFragment myFragment = new StudentsNewsFragment();
             Bundle bundle = new Bundle();
             bundle.putBoolean("frommain",true);
             myFragment.setArguments(bundle);
             loadFragment(myFragment);
         }
        hideSoftKeyboard();

    }

    /**
     * Checks the same path that readFromFile("/userdata.txt") opens.
     */
    public boolean isStudentfile(){
        File file = new File(Configs.DATA_DIR, "ZABMUTARA14"+"/userdata.txt");
        if (file.exists()) {
            return true;
        }
        return false;
    }

    public void hideSoftKeyboard() {
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // a configuration change, such as a rotation, makes the activity anew: the student stays in
        if (isChangingConfigurations()) return;
        //Cancel all notifications before clear cache file
        stopnotification();
        // Same teardown as logout and the final back press; deleting the directory drops every
        // cached file, so the next onCreate finds no userdata.txt.
        Configs.CALL_BACK = "finish2";
        deleteDirectory(new File(Configs.DATA_DIR, "ZABMUTARA14"));
        finish();
    }

    /**
     * Order matters: the broadcast goes out first, then the device-specific startup screen, and
     * only then the permission check. A request is made when any of the checked permissions is not
     * granted.
     */
    public void startAlarm(){
        scheduleJob();
        autostartoppo();
        if(!((ContextCompat.checkSelfPermission(this, "oppo.permission.OPPO_COMPONENT_SAFE") == PackageManager.PERMISSION_GRANTED)&&(ContextCompat.checkSelfPermission(this, Manifest.permission.CHANGE_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED)&&(ContextCompat.checkSelfPermission(this, Manifest.permission.CHANGE_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED)))
        {
            System.out.println("YYYYYYYY The Permission is granted11");
            requestPermission();
        }else{
            System.out.println("YYYYYYYY The Permission is granted22");
        }
    }

    /**
     * cancelAll removes every job this app has scheduled; below Lollipop nothing is cancelled
     * here.
     */
    private void stopnotification(){
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            JobScheduler mScheduler = (JobScheduler)getSystemService(Context.JOB_SCHEDULER_SERVICE);
            mScheduler.cancelAll();
        }
    }

    /**
     * Both branches reload the news fragment without the frommain argument; any request code other
     * than NOTIFICATION_REQUEST_CODE also restarts background work.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        if(requestCode==Configs.NOTIFICATION_REQUEST_CODE){
            System.out.println("XXXXXXXXXX is notification3");
            StudentsNewsFragment myFragment = new StudentsNewsFragment();
            loadFragment(myFragment);
        }else{
            System.out.println("XXXXXXXXXX is notification4");
            StudentsNewsFragment myFragment = new StudentsNewsFragment();
            loadFragment(myFragment);
            startAlarm();
        }
    }

    /**
     * Sends an explicit broadcast to StartServiceReceiver. The flag is set as soon as the
     * broadcast is sent, not when the receiver has run.
     */
    private void scheduleJob() {
        Intent intent = new Intent(this, StartServiceReceiver.class);
        System.out.println("XXXXXXXXXXXXXXXXXXX Alarm starts");
        sendBroadcast(intent);
       Configs.NotificationIsSet = true;
    }

    /**
     * On devices whose Build.MANUFACTURER matches, it tries three startup-settings component names
     * in turn. A failing startActivity, such as an unknown component, falls through to the next
     * name, and a failure of the last one is swallowed.
     */
    private void autostartoppo(){
        System.out.println("YYYYYYYY Auto start oppo 111");
        if(Build.MANUFACTURER.equalsIgnoreCase("oppo")){
            System.out.println("YYYYYYYY Auto start oppo 111");
            try{
                Intent intent = new Intent();
                intent.setClassName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity");
                startActivity(intent);
                System.out.println("YYYYYYYY Auto start oppo 222");
            }catch (Exception e){
                try{
                    Intent intent = new Intent();
                    intent.setClassName("com.oppo.safe", "com.oppo.safe.permission.startup.StartupAppListActivity");
                    startActivity(intent);
                    System.out.println("YYYYYYYY Auto start oppo 333");
                }catch (Exception e2){
                    try{
                        Intent intent = new Intent();
                        intent.setClassName("com.coloros.safecenter", "com.coloros.safecenter.startupapp.StartupAppListActivity");
                        startActivity(intent);
                        System.out.println("YYYYYYYY Auto start oppo 444");
                    }catch (Exception e3){
                        System.out.println("YYYYYYYY Auto start oppo 555");
                    }
                }
            }
        }
    }

    /**
     * When a rationale should be shown, nothing is requested. Otherwise four permission names go
     * out in one request under REQUEST_CODE_OPPO, and the outcome arrives in
     * onRequestPermissionsResult.
     */
    private void requestPermission() {
        System.out.println("YYYYYYYYY Check and request oppo permission1");
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CHANGE_NETWORK_STATE)) {

            System.out.println("YYYYYYYYY Check and request oppo permission155");
        } else {
            System.out.println("YYYYYYYYY Check and request oppo permission1666");
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CHANGE_NETWORK_STATE,"oppo.permission.OPPO_COMPONENT_SAFE","android.permission.CONNECTIVITY_INTERNAL","android.permisson.CHANGE_NETWORK_STATE"}, REQUEST_CODE_OPPO);
        }

        System.out.println("YYYYYYYYY Check and request oppo permission2");
    }

    @Override
    public void onBackPressed() {
        // A fragment that returns true consumes the press; the drawer and teardown are then
        // untouched.
        if (selectedFragment != null && selectedFragment.onBackPressed()) {
            if(Configs.back_counts>1){
                System.out.println("XXXXXXXXXXXXX COUNTE1: "+Configs.back_counts);
            }else if(Configs.back_counts==1){

                Configs.back_counts = 1;
            }
        } else {
            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            // An open drawer is closed first, so teardown needs a second press with the drawer
            // shut.
            if (drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START);

            } else {
                stopnotification();
                Configs.CALL_BACK = "finish2";
                deleteDirectory(new File(Configs.DATA_DIR, "ZABMUTARA14"));
                finish();
                super.onBackPressed();
            }
        }
    }

    @Override
    public void setSelectedFragment(BackHandledFragment selectedFragment) {
        this.selectedFragment = selectedFragment;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first result is inspected, whatever the request code. If it was denied, storage
        // write access is requested under REQUEST_CODE.
        if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_CODE);
        }

    }

    /**
     * Each array element must carry name, level and ic strings. A JSONException stops parsing and
     * the entries added so far are returned: if the third object lacks "ic", the list holds two
     * students.
     */
    public ArrayList<Student> getProfiles(){
        ArrayList<Student> myprofiles = new ArrayList<Student>();

            String json = readFromFile("/profiles.txt");
            System.out.println("HHHHHHHHHHH"+json);
        try {
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                Student user = new Student();
                user.name = obj.getString("name");
                user.level = obj.getString("level");
                user.ic = obj.getString("ic");
                System.out.println("HHHHHHHHHHH"+user.name);

                myprofiles.add(user);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return myprofiles;
    }

    /**
     * Lines are joined with no separator, so a file holding "a" and "b" on two lines yields "ab".
     * The name must begin with "/" because it is appended to the directory name: "/userid.txt"
     * opens DATA_DIR/ZABMUTARA14/userid.txt. On an IOException the trace is printed and whatever
     * text was read so far is returned.
     */
    private String readFromFile(String filename){
        String ret="";
        File file = new File(Configs.DATA_DIR, "ZABMUTARA14"+filename);
        try{
            FileInputStream fis = new FileInputStream(file);
            DataInputStream dis = new DataInputStream(fis);
            BufferedReader br = new BufferedReader(new InputStreamReader(dis));
            String strline;
            while ((strline=br.readLine())!=null){
                ret += strline;
            }
            dis.close();

        }catch (IOException e){
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Here the name is resolved through File(directory, filename), so no leading slash is needed.
     * FileWriter without the append flag truncates first, so the file ends up holding only data.
     */
    private void writeToFile(String data, String filename) {
        try {
            File directory = new File(Configs.DATA_DIR, "ZABMUTARA14");
            if(!directory.exists()){
                directory.mkdirs();
            }

            File file = new File(directory, filename);

            FileWriter writer = new FileWriter(file);
            writer.append(data);
            writer.flush();
            writer.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.student_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The settings item is consumed with no action.
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Each branch sets the toolbar title and swaps in a fresh fragment, except logout, which runs
     * the teardown. The drawer is closed on every path, and returning true shows the item as
     * selected.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.tabprofile) {
            toolbar.setTitle(currentStudent.name);
            StudentsProfileFragment mprofile = new StudentsProfileFragment();
            loadFragment(mprofile);
        } else if (id == R.id.tabnotification) {
            toolbar.setTitle("NOTIFIKASI");
            loadFragment(new StudentsNewsFragment());
        } else if (id == R.id.tabsupport) {
            toolbar.setTitle("TENTANG e-GotJob");
            SupportFragment myTab = new SupportFragment();
            loadFragment(myTab);
        } else if (id == R.id.tababout) {
            toolbar.setTitle("TENTANG e-GotJob");
            AboutFragment myTab = new AboutFragment();
            loadFragment(myTab);
        } else if (id == R.id.tablogout) {
            stopnotification();
            Configs.CALL_BACK = "finish2";
            deleteDirectory(new File(Configs.DATA_DIR, "ZABMUTARA14"));
            finish();
        } else if (id == R.id.changpass) {
          toolbar.setTitle("Tukar Kata Laluan");

          ChangPassFragment myTab = new ChangPassFragment();
            loadFragment(myTab);
        }else if (id == R.id.tabapplication) {
            toolbar.setTitle("Status Permohonan");
            ApplicationFragment myTab = new ApplicationFragment();
            loadFragment(myTab);
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Depth-first: a directory's children are removed before the directory itself, because
     * File.delete does not remove a directory that still has entries. Given a plain file, it just
     * deletes that file.
     */
    public void deleteDirectory(java.io.File targetDirectory) {
        if(targetDirectory.exists()) {
            if (targetDirectory.isDirectory()) {
                File[] files = targetDirectory.listFiles();
                for (int i = 0; i < files.length; i++)
                {
                    if (files[i].isDirectory())
                    {
                        deleteDirectory(files[i]);
                    }
                    else
                    {
                        files[i].delete();
                    }
                }
            }
            targetDirectory.delete();
        }
    }

    /**
     * Uses the framework FragmentManager, so every fragment passed here must be an
     * android.app.Fragment subclass. replace removes whatever occupied frameLayout, and since
     * nothing is added to the back stack, back presses go to onBackPressed rather than to the
     * previous fragment.
     */
    private void loadFragment(BackHandledFragment mio) {
        // load fragment
        FragmentManager mm = getFragmentManager();
        setSelectedFragment(mio);
        FragmentTransaction transaction = mm.beginTransaction();
        transaction.replace(R.id.frameLayout, mio);
        transaction.commit();
    }
}
