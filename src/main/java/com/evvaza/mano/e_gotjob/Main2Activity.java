/*
 * Login screen that posts an IC number and a SHA-512-hashed password to the server's access
 * endpoint and routes the user by the returned account level. A click on the login button runs
 * dologin, which validates the fields and starts UserLoginTask; the task reads the reply off the
 * UI thread and then, on the UI thread, checks it, saves it as profile files in the app data
 * folder and opens the student or abm home screen. Two data folders under Configs.DATA_DIR are
 * created at start-up, and a storage permission is requested when creation fails. The shared
 * static Configs.CALL_BACK lets another screen close this one on resume.
 */
package com.evvaza.mano.e_gotjob;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Main2Activity extends AppCompatActivity {
    /**
     * Request codes let onRequestPermissionsResult tell which of the two folder-creation requests
     * a grant belongs to.
     */
    public static final int REQUEST_CODE = 255;
    public static final int REQUEST_CODE2 = 252;
    public static final int REQUEST_CODE_OPPO = 256;
    public Button btnforget;
    public Button btnlogin;
    TextView er;
    private ArrayList<Student> mProfiles;
    private AlarmManager manager;
    public EditText pass;
    public String password;
    public ProgressBar pb;
    public EditText uname;
    public String username;
    /**
     * Every profile file read or written below lives in this folder; the same path is also rebuilt
     * inline in several methods.
     */
    File appFolder = new File(Configs.DATA_DIR, "ZABMUTARA14");
    File notificationsFolder = new File(Configs.DATA_DIR, "ZABMUTARANOTIFICATIONS14");

    /**
     * Its constructor and onCancelled do nothing; the work is split between doInBackground
     * (network) and onPostExecute (UI and files).
     */
    public class UserLoginTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Holds the raw server reply between doInBackground and onPostExecute; it stays empty if
         * the request failed.
         */
        String text = "";

        UserLoginTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pb.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // Form body such as "icn=<ic>&pass=<hash>"; the hash is 128 lowercase hex
                // characters, which need no URL encoding, so only the IC is encoded.
                String data = URLEncoder.encode("icn", "UTF-8") + "=" + URLEncoder.encode(username, "UTF-8") + "&pass=" + getEncodePass(password);
                URL url = new URL(Configs.SERVER + "api/access.php");
                URLConnection conn = url.openConnection();
                // Enabling output makes the HTTP request a POST carrying the form body written
                // below.
                conn.setDoOutput(true);
                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(conn.getOutputStream());
                outputStreamWriter.write(data);
                outputStreamWriter.flush();
                outputStreamWriter.close();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                // Lines are joined without separators, so the reply is kept as one string for the
                // JSON parsing done later.
                while (true) {
                    String readLine = bufferedReader.readLine();
                    if (readLine != null) {
                        sb.append(readLine);
                    } else {
                        bufferedReader.close();
                        this.text = sb.toString();
                        System.out.println("FFFFFRESULT: " + this.text);
                        return Boolean.TRUE;
                    }
                }
            } catch (Exception e) {
                System.out.println(e.getMessage());
                return Boolean.FALSE;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            pb.setVisibility(View.GONE);
            if (!result) {
                // no reply from the server: a connection error, not a wrong IC or password
                er.setVisibility(View.VISIBLE);
                er.setText(getResources().getString(R.string.checkinternet));
                return;
            }
            // Only replies that pass the key check are parsed; anything else, such as an empty
            // body, falls through to wrongpass.
            if (chechloginstring(this.text)) {
                System.out.println("FFFFRRRRRRXXXXX");
                String level = getLevel(this.text);
                getisFirst(this.text);
                // Level matching ignores case, so "Student" and "STUDENT" both open StudentMain;
                // getLevel's "UNKNOWN" or any other level matches neither branch and leaves the
                // user on this screen with no message.
                if (level.equalsIgnoreCase("student")) {
                    // Short-circuit order matters: the next screen opens only if both profile
                    // files and userid.txt were written, so a failed write stops navigation
                    // silently.
                    if (generateProfile(this.text) && writeToFile("0", "/userid.txt")) {
                        startActivity(new Intent(Main2Activity.this, StudentMain.class));
                        return;
                    }
                    return;
                } else if (level.equalsIgnoreCase("abm") && generateProfile(this.text) && writeToFile("0", "/userid.txt")) {
                    startActivity(new Intent(Main2Activity.this, AbmMain.class));
                    return;
                } else {
                    return;
                }
            }
            wrongpass();
        }

        @Override
        protected void onCancelled() {
        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.out.println("TTTXXXXXXXXX333" + Configs.CALL_BACK);
        setContentView(R.layout.activity_main2);
        show();
        // createappfolder is only reached when the folder is missing, so a 0 here means the
        // permission is absent or mkdirs failed; the permission request then retries in
        // onRequestPermissionsResult.
        if (!this.appFolder.exists() && createappfolder() == 0) {
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, REQUEST_CODE);
        }
        if (!this.notificationsFolder.exists() && createappfolder2() == 0) {
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, REQUEST_CODE2);
        }
        this.pb = (ProgressBar) findViewById(R.id.waiting);
        this.btnlogin = (Button) findViewById(R.id.btnlogin);
        this.btnforget = (Button) findViewById(R.id.btnforget);
        this.uname = (EditText) findViewById(R.id.uname);
        this.pass = (EditText) findViewById(R.id.pass);
        // Click handlers are set before er is looked up further down; that is fine because they
        // only touch er when clicked, after onCreate has returned.
        this.btnlogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isInternet()) {
                    dologin();
                    return;
                }
                er.setVisibility(View.VISIBLE);
                er.setText(getResources().getString(R.string.checkinternet));
            }
        });
        this.btnforget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isInternet()) {
                    doforget();
                    return;
                }
                er.setVisibility(View.VISIBLE);
                er.setText(getResources().getString(R.string.checkinternet));
            }
        });
        this.er = (TextView) findViewById(R.id.error);
        ImageView imageView = (ImageView) findViewById(R.id.btnabout);
        // Both about controls open the same fragment in the shared forgetframe container, and like
        // login they require a connection first.
        findViewById(R.id.btnabout2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isInternet()) {
                    loadFragment(new FragmentAbout2());
                    return;
                }
                er.setVisibility(View.VISIBLE);
                er.setText(getResources().getString(R.string.checkinternet));
            }
        });
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isInternet()) {
                    loadFragment(new FragmentAbout2());
                    return;
                }
                er.setVisibility(View.VISIBLE);
                er.setText(getResources().getString(R.string.checkinternet));
            }
        });
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Another screen sets this shared flag to "finish2" to close the login screen; it is reset
        // to "IDLE2" before finishing so a later login screen is not closed on its own resume.
        if (Configs.CALL_BACK.equalsIgnoreCase("finish2")) {
            Configs.CALL_BACK = "IDLE2";
            finish();
        }
    }

    /**
     * Reads profiles.txt, which generateProfile writes as a one-element JSON array, and builds a
     * Student per element from its name, level and ic.
     */
    public ArrayList<Student> getProfiles() {
        ArrayList<Student> profiles = new ArrayList<>();
        String json = readFromFile("/profiles.txt");
        System.out.println("HHHHHHHHHHH" + json);
        try {
            System.out.println("HHHHHHHHHHH");
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                Student student = new Student();
                student.name = jsonObject.getString("name");
                student.level = jsonObject.getString("level");
                student.ic = jsonObject.getString("ic");
                System.out.println("HHHHHHHHHHH" + student.name);
                profiles.add(student);
            }
            return profiles;
        } catch (JSONException e) {
            e.printStackTrace();
            return profiles;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public int createappfolder() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED || this.appFolder.exists() || !this.appFolder.mkdirs()) {
                return 0;
            }
            return 1;
        } else if (!this.appFolder.exists()) {
            return this.appFolder.mkdirs() ? 1 : 0;
        } else {
            return 1;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public int createappfolder2() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED || this.notificationsFolder.exists() || !this.notificationsFolder.mkdirs()) {
                return 0;
            }
            return 1;
        } else if (!this.notificationsFolder.exists()) {
            return this.notificationsFolder.mkdirs() ? 1 : 0;
        } else {
            return 1;
        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result means the request was interrupted
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode != REQUEST_CODE2) {
                if (requestCode == REQUEST_CODE && createappfolder() == 0) {
                    createappfolder();
                }
            } else {
                createappfolder2();
            }
            // Whatever the request code, both folders are checked again: a missing one is created
            // with mkdirs, falling back to the matching create method if that fails.
            File file = new File(Configs.DATA_DIR, "ZABMUTARA14");
            if (!file.exists()) {
                if (file.mkdirs()) {
                    System.out.println("44444DONE");
                } else {
                    createappfolder();
                }
            }
            File file2 = new File(Configs.DATA_DIR, "ZABMUTARANOTIFICATIONS14");
            if (file2.exists()) {
                return;
            }
            if (file2.mkdirs()) {
                System.out.println("44444DONE");
            } else {
                createappfolder2();
            }
        }
    }

    @SuppressLint("InlinedApi")
    private void show() {
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.hide();
        }
    }

    /**
     * Repeats the connection check done by the click handler, then requires both fields to be
     * non-empty before storing them in the fields that the background task reads.
     */
    public void dologin() {
        if (!isInternet()) {
            this.er.setVisibility(View.VISIBLE);
            this.er.setText("Check Internet Connection, and try again");
        } else if (this.uname.getText().toString().equalsIgnoreCase("") || this.pass.getText().toString().equalsIgnoreCase("")) {
            this.er.setVisibility(View.VISIBLE);
            this.er.setText("Sila Masukan No.KP dan Kata laluan");
        } else {
            this.username = this.uname.getText().toString();
            this.password = this.pass.getText().toString();
            new UserLoginTask().execute();
        }
    }

    /**
     * True when either the mobile or the wifi network reports CONNECTED; other network types are
     * not checked.
     */
    public boolean isInternet() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return (mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED) || (wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED);
    }

    public void wrongpass() {
        this.er.setVisibility(View.VISIBLE);
        this.er.setText("No. KP atau Kata Laluan Tidak Tepat");
    }

    public void doforget() {
        loadFragment(new ForgetFragment());
    }

    /**
     * The container is made visible before its content is replaced, because it is hidden until the
     * first fragment is loaded; the platform fragment manager is used, not the support one.
     */
    private void loadFragment(Fragment fragment) {
        FragmentTransaction beginTransaction = getFragmentManager().beginTransaction();
        findViewById(R.id.forgetframe).setVisibility(View.VISIBLE);
        beginTransaction.replace(R.id.forgetframe, fragment);
        beginTransaction.commit();
    }

    /**
     * Returns "UNKNOWN" when the reply is not a JSON object or has no "level" key.
     */
    public String getLevel(String json) {
        try {
            return new JSONObject(json).getString("level");
        } catch (JSONException e) {
            return "UNKNOWN";
        }
    }

    /**
     * Same fallback as getLevel, for the "isfirst" key.
     */
    public String getisFirst(String json) {
        try {
            return new JSONObject(json).getString("isfirst");
        } catch (JSONException e) {
            return "UNKNOWN";
        }
    }

    /**
     * The reply is stored twice: wrapped in brackets in profiles.txt so getProfiles can parse it
     * as a JSON array, and as-is in userprofile.txt. The second write is skipped if the first
     * fails, and the result is false then.
     */
    public boolean generateProfile(String profile) {
        File file = new File(Configs.DATA_DIR, "ZABMUTARA14");
        if (!file.exists()) {
            file.mkdirs();
        }
        System.out.println("XXXXXXX dddddd");
        return writeToFile("[" + profile + "]", "/profiles.txt") && writeToFile(profile, "/userprofile.txt");
    }

    // Lowercase hex SHA-512 digest of the given text
    public String getEncodePass(String password) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-512").digest(password.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Adding 256 yields a three-digit hex number whose first digit is dropped, giving
                // two zero-padded digits: byte 0x0a gives 266, "10a", "0a"; byte -1 gives 511,
                // "1ff", "ff".
                sb.append(Integer.toString((b & 0xff) + 256, 16).substring(1));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // With null the login body ends in "pass=null".
            return null;
        }
    }

    /**
     * fileName carries its own leading slash, so "/profiles.txt" resolves to a file inside the app
     * folder; lines are concatenated without separators.
     */
    private String readFromFile(String fileName) {
        String ret = "";
        File file = new File(Configs.DATA_DIR, "ZABMUTARA14" + fileName);
        try {
            FileInputStream fileInputStream = new FileInputStream(file);
            DataInputStream dataInputStream = new DataInputStream(fileInputStream);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(dataInputStream));
            while (true) {
                String readLine = bufferedReader.readLine();
                if (readLine == null) {
                    break;
                }
                ret = ret + readLine;
            }
            dataInputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Replaces the file's contents, creating the folder when needed, and shows a "Saved" toast,
     * which is why it must run on the UI thread as it does from onPostExecute.
     */
    private boolean writeToFile(String data, String fileName) {
        try {
            File file = new File(Configs.DATA_DIR, "ZABMUTARA14");
            if (!file.exists()) {
                file.mkdirs();
            }
            FileWriter fileWriter = new FileWriter(new File(file, fileName));
            fileWriter.append(data);
            fileWriter.flush();
            fileWriter.close();
            Toast.makeText(getApplicationContext(), "Saved", Toast.LENGTH_SHORT).show();
            return true;
        } catch (IOException e) {
            System.out.println("XXXXXX Error: " + e);
            return false;
        }
    }

    private void appendToFile(String data, String fileName) {
        try {
            File file = new File(Configs.DATA_DIR, "ZABMUTARA14");
            if (!file.exists()) {
                file.mkdirs();
            }
            FileWriter fileWriter = new FileWriter(new File(file, fileName));
            fileWriter.append(data);
            fileWriter.flush();
            fileWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public boolean chechloginstring(String reply) {
        // split drops trailing empty strings, so each test passes only when the key text occurs
        // somewhere other than at the very end. A reply like
        // {"name":"A","email":"b","level":"abm","ic":"1"} splits into two parts for each key and
        // passes.
        return !reply.isEmpty() && reply.split("name").length > 1 && reply.split("email").length > 1 && reply.split("level").length > 1 && reply.split("ic").length > 1;
    }
}
