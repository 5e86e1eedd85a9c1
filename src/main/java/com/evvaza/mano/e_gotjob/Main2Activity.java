package com.evvaza.mano.e_gotjob;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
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
import android.widget.FrameLayout;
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
    File appFolder = new File(Configs.DATA_DIR, "ZABMUTARA14");
    File notificationsFolder = new File(Configs.DATA_DIR, "ZABMUTARANOTIFICATIONS14");

    public class UserLoginTask extends AsyncTask<Void, Void, Boolean> {
        String text = "";

        UserLoginTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Main2Activity.this.pb.setVisibility(0);
        }

        @Override
        protected Boolean doInBackground(Void... voidArr) {
            try {
                String str = URLEncoder.encode("icn", "UTF-8") + "=" + URLEncoder.encode(Main2Activity.this.username, "UTF-8") + "&pass=" + Main2Activity.this.getEncodePass(Main2Activity.this.password);
                URL url = new URL(Configs.SERVER + "api/access.php");
                URLConnection openConnection = url.openConnection();
                openConnection.setDoOutput(true);
                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(openConnection.getOutputStream());
                outputStreamWriter.write(str);
                outputStreamWriter.flush();
                outputStreamWriter.close();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(openConnection.getInputStream()));
                StringBuilder sb = new StringBuilder();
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
        protected void onPostExecute(Boolean bool) {
            Main2Activity.this.pb.setVisibility(8);
            if (!bool) {
                // no reply from the server: a connection error, not a wrong IC or password
                Main2Activity.this.er.setVisibility(0);
                Main2Activity.this.er.setText(Main2Activity.this.getResources().getString(R.string.checkinternet));
                return;
            }
            if (Main2Activity.this.chechloginstring(this.text)) {
                System.out.println("FFFFRRRRRRXXXXX");
                String level = Main2Activity.this.getLevel(this.text);
                Main2Activity.this.getisFirst(this.text);
                if (level.equalsIgnoreCase("student")) {
                    if (Main2Activity.this.generateProfile(this.text) && Main2Activity.this.writeToFile("0", "/userid.txt")) {
                        Main2Activity.this.startActivity(new Intent(Main2Activity.this, StudentMain.class));
                        return;
                    }
                    return;
                } else if (level.equalsIgnoreCase("abm") && Main2Activity.this.generateProfile(this.text) && Main2Activity.this.writeToFile("0", "/userid.txt")) {
                    Main2Activity.this.startActivity(new Intent(Main2Activity.this, AbmMain.class));
                    return;
                } else {
                    return;
                }
            }
            Main2Activity.this.wrongpass();
        }

        @Override
        protected void onCancelled() {
        }
    }

    @Override
    @RequiresApi(api = 23)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.out.println("TTTXXXXXXXXX333" + Configs.CALL_BACK);
        setContentView(R.layout.activity_main2);
        show();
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
        this.btnlogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Main2Activity.this.isInternet()) {
                    Main2Activity.this.dologin();
                    return;
                }
                Main2Activity.this.er.setVisibility(0);
                Main2Activity.this.er.setText(Main2Activity.this.getResources().getString(R.string.checkinternet));
            }
        });
        this.btnforget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Main2Activity.this.isInternet()) {
                    Main2Activity.this.doforget();
                    return;
                }
                Main2Activity.this.er.setVisibility(0);
                Main2Activity.this.er.setText(Main2Activity.this.getResources().getString(R.string.checkinternet));
            }
        });
        this.er = (TextView) findViewById(R.id.error);
        ImageView imageView = (ImageView) findViewById(R.id.btnabout);
        ((TextView) findViewById(R.id.btnabout2)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Main2Activity.this.isInternet()) {
                    Main2Activity.this.loadFragment(new FragmentAbout2());
                    return;
                }
                Main2Activity.this.er.setVisibility(0);
                Main2Activity.this.er.setText(Main2Activity.this.getResources().getString(R.string.checkinternet));
            }
        });
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Main2Activity.this.isInternet()) {
                    Main2Activity.this.loadFragment(new FragmentAbout2());
                    return;
                }
                Main2Activity.this.er.setVisibility(0);
                Main2Activity.this.er.setText(Main2Activity.this.getResources().getString(R.string.checkinternet));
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
        if (Configs.CALL_BACK.equalsIgnoreCase("finish2")) {
            Configs.CALL_BACK = "IDLE2";
            finish();
        }
    }

    public ArrayList<Student> getProfiles() {
        ArrayList<Student> arrayList = new ArrayList<>();
        String readFromFile = readFromFile("/profiles.txt");
        System.out.println("HHHHHHHHHHH" + readFromFile);
        try {
            System.out.println("HHHHHHHHHHH");
            JSONArray jSONArray = new JSONArray(readFromFile);
            for (int i = 0; i < jSONArray.length(); i++) {
                JSONObject jSONObject = jSONArray.getJSONObject(i);
                Student student = new Student();
                student.name = jSONObject.getString("name");
                student.level = jSONObject.getString("level");
                student.ic = jSONObject.getString("ic");
                System.out.println("HHHHHHHHHHH" + student.name);
                arrayList.add(student);
            }
            return arrayList;
        } catch (JSONException e) {
            e.printStackTrace();
            return arrayList;
        }
    }

    @RequiresApi(api = 23)
    public int createappfolder() {
        if (Build.VERSION.SDK_INT >= 19) {
            if (checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") != 0 || this.appFolder.exists() || !this.appFolder.mkdirs()) {
                return 0;
            }
            return 1;
        } else if (!this.appFolder.exists()) {
            return this.appFolder.mkdirs() ? 1 : 0;
        } else {
            return 1;
        }
    }

    @RequiresApi(api = 23)
    public int createappfolder2() {
        if (Build.VERSION.SDK_INT >= 21) {
            if (checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") != 0 || this.notificationsFolder.exists() || !this.notificationsFolder.mkdirs()) {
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
    @RequiresApi(api = 23)
    public void onRequestPermissionsResult(int i, String[] strArr, int[] iArr) {
        super.onRequestPermissionsResult(i, strArr, iArr);
        // An empty result means the request was interrupted
        if (iArr.length > 0 && iArr[0] == 0) {
            if (i != 252) {
                if (i == 255 && createappfolder() == 0) {
                    createappfolder();
                }
            } else {
                createappfolder2();
            }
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

    @SuppressLint({"InlinedApi"})
    private void show() {
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.hide();
        }
    }

    public void dologin() {
        if (!isInternet()) {
            this.er.setVisibility(0);
            this.er.setText("Check Internet Connection, and try again");
        } else if (this.uname.getText().toString().equalsIgnoreCase("") || this.pass.getText().toString().equalsIgnoreCase("")) {
            this.er.setVisibility(0);
            this.er.setText("Sila Masukan No.KP dan Kata laluan");
        } else {
            this.username = this.uname.getText().toString();
            this.password = this.pass.getText().toString();
            new UserLoginTask().execute(new Void[0]);
        }
    }

    public boolean isInternet() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService("connectivity");
        NetworkInfo mobile = connectivityManager.getNetworkInfo(0);
        NetworkInfo wifi = connectivityManager.getNetworkInfo(1);
        return (mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED) || (wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED);
    }

    public void wrongpass() {
        this.er.setVisibility(0);
        this.er.setText("No. KP atau Kata Laluan Tidak Tepat");
    }

    public void doforget() {
        loadFragment(new ForgetFragment());
    }

    private void loadFragment(Fragment fragment) {
        FragmentTransaction beginTransaction = getFragmentManager().beginTransaction();
        ((FrameLayout) findViewById(R.id.forgetframe)).setVisibility(0);
        beginTransaction.replace(R.id.forgetframe, fragment);
        beginTransaction.commit();
    }

    public String getLevel(String str) {
        try {
            return new JSONObject(str).getString("level");
        } catch (JSONException unused) {
            return "UNKNOWN";
        }
    }

    public String getisFirst(String str) {
        try {
            return new JSONObject(str).getString("isfirst");
        } catch (JSONException unused) {
            return "UNKNOWN";
        }
    }

    public boolean generateProfile(String str) {
        File file = new File(Configs.DATA_DIR, "ZABMUTARA14");
        if (!file.exists()) {
            file.mkdirs();
        }
        System.out.println("XXXXXXX dddddd");
        return writeToFile("[" + str + "]", "/profiles.txt") && writeToFile(str, "/userprofile.txt");
    }

    // Lowercase hex SHA-512 digest of the given text
    public String getEncodePass(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-512").digest(str.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(Integer.toString((b & 0xff) + 256, 16).substring(1));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }

    private String readFromFile(String str) {
        String str2 = "";
        File file = new File(Configs.DATA_DIR, "ZABMUTARA14" + str);
        try {
            FileInputStream fileInputStream = new FileInputStream(file);
            DataInputStream dataInputStream = new DataInputStream(fileInputStream);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(dataInputStream));
            while (true) {
                String readLine = bufferedReader.readLine();
                if (readLine == null) {
                    break;
                }
                str2 = str2 + readLine;
            }
            dataInputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return str2;
    }

    private boolean writeToFile(String str, String str2) {
        try {
            File file = new File(Configs.DATA_DIR, "ZABMUTARA14");
            if (!file.exists()) {
                file.mkdirs();
            }
            File file2 = new File(file, str2);
            FileWriter fileWriter = new FileWriter(file2);
            fileWriter.append(str);
            fileWriter.flush();
            fileWriter.close();
            Toast.makeText(getApplicationContext(), "Saved", 0).show();
            return true;
        } catch (IOException e) {
            System.out.println("XXXXXX Error: " + e);
            return false;
        }
    }

    private void appendToFile(String str, String str2) {
        try {
            File file = new File(Configs.DATA_DIR, "ZABMUTARA14");
            if (!file.exists()) {
                file.mkdirs();
            }
            FileWriter fileWriter = new FileWriter(new File(file, str2));
            fileWriter.append(str);
            fileWriter.flush();
            fileWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public boolean chechloginstring(String str) {
        return !str.isEmpty() && str.split("name").length > 1 && str.split("email").length > 1 && str.split("level").length > 1 && str.split("ic").length > 1;
    }
}
