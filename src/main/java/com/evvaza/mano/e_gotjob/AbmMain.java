/*
 * Lets the user pick a year from a list the server supplies, then opens the ABMman screen. On
 * create, if a mobile or Wi-Fi connection is up, FetchYearsTask posts to the getInfoABM endpoint
 * off the main thread. Its onPostExecute writes the reply to ambcore.txt in the shared data folder
 * and calls setListView, which reads that file back through getYears to fill the spinner. Choosing
 * a year writes its name to currentyear.txt before starting ABMman. The logout button, or a return
 * to this screen while Configs.ADMIN_LOGOUT is "finish", deletes the whole data folder and closes
 * the activity.
 */
package com.evvaza.mano.e_gotjob;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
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
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AbmMain extends AppCompatActivity {
    public Spinner yearslist;
    /**
     * Years parsed from ambcore.txt; spinner positions index straight into this list, so it is
     * refilled together with the adapter in setListView.
     */
    private ArrayList<Year> mYears;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_abm_main);
        Button btnback = (Button)findViewById(R.id.btn_logout);
        btnback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records the logout in the shared Configs.CALL_BACK field before the data folder,
                // with every cached file in it, is removed.
                Configs.CALL_BACK = "finish2";
                File dir = new File(Configs.DATA_DIR, "ZABMUTARA14");
                deleteDirectory(dir);
                finish();
            }
        });
        if(isToupdate()){
            // onPostExecute runs on the main thread only after onCreate returns, so yearslist
            // below is already set when setListView uses it.
            new FetchYearsTask().execute();
        }
        yearslist = (Spinner)findViewById(R.id.yearslist);
    }

    /**
     * Only the mobile and Wi-Fi types are checked, and either one in state CONNECTED is enough. A
     * null NetworkInfo, for a type the device lacks, counts as not connected.
     */
    public boolean isInternet(){
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo mobile = cm.getNetworkInfo(cm.TYPE_MOBILE);
        NetworkInfo wifi = cm.getNetworkInfo(cm.TYPE_WIFI);
        if((mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED)
                || (wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED))
        {
            return true;
        }else{
            return false;
        }

    }
    /**
     * Deletes depth first, removing files and subfolders before the folder itself, because
     * File.delete does not remove a non-empty directory. A missing path does nothing, and a failed
     * delete is not reported.
     */
    public void deleteDirectory(File path) {
        if( path.exists() ) {
            if (path.isDirectory() == true) {
                File[] files = path.listFiles();
                for(int i=0; i<files.length; i++) {
                    if(files[i].isDirectory()) {
                        deleteDirectory(files[i]);
                    }
                    else {
                        files[i].delete();
                    }
                }
            }
            path.delete();
        }
    }
    @Override
    protected void onRestart() {
        super.onRestart();
        // Runs when the user comes back here from another activity. The match ignores case, and
        // the steps are the same as the logout button's.
        if(Configs.ADMIN_LOGOUT.equalsIgnoreCase("finish")){
            Configs.CALL_BACK = "finish2";
            File dir = new File(Configs.DATA_DIR, "ZABMUTARA14");
            deleteDirectory(dir);
            finish();
        }
    }
    /**
     * Parses the cached file as an object holding a "years" array and keeps each entry's "name",
     * so {"years":[{"name":"A"},{"name":"B"}]} gives two Year items. A missing file makes
     * readFromFile return "", which fails to parse. That error, bad JSON or a missing field is
     * printed, and the years parsed so far are returned, possibly none.
     */
    public ArrayList<Year> getYears(){
        ArrayList<Year> years = new ArrayList<Year>();
        String jsonString = readFromFile("/ambcore.txt");
        try {
            JSONObject jsonRootObject = new JSONObject(jsonString);
            JSONArray jsonArray = jsonRootObject.getJSONArray("years");
            for(int i=0; i<jsonArray.length(); i++){
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                Year mYear = new Year();
                mYear.name = jsonObject.getString("name");
                years.add(mYear);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return years;
    }
    /**
     * Rebuilds the spinner from the cache, then sets the button's click handler, which reads the
     * current mYears when it runs.
     */
    private void setListView(){
        mYears = getYears();
        List<String> yearNames = new ArrayList<String>();
        for (int i=0; i<mYears.size(); i++){
            yearNames.add(mYears.get(i).name);
        }
        ArrayAdapter<String> cls = new ArrayAdapter<String>(getApplicationContext(),
                android.R.layout.simple_spinner_item, yearNames);
        cls.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        yearslist.setAdapter(cls);
        Button btnlogin = (Button)findViewById(R.id.btnlogin);
        btnlogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // no year to choose: the server's reply held none
                if (yearslist.getSelectedItemPosition() == Spinner.INVALID_POSITION) return;
                // The spinner position indexes mYears directly; this holds because yearNames was
                // built from mYears in the same order.
                writeToFile(mYears.get(yearslist.getSelectedItemPosition()).name, "/currentyear.txt");
                Intent intent = new Intent(AbmMain.this,ABMman.class);
                AbmMain.this.startActivity(intent);
            }
        });
    }
    private boolean isToupdate(){
        if(isInternet()){
            return true;
        }else{
            return false;
        }
    }
    /**
     * texts starts as the marker "NULL" and stays so if any exception occurs. doInBackground
     * returns true either way, so onPostExecute tells failure from success by texts alone.
     */
    public class FetchYearsTask extends AsyncTask<Void, Void, Boolean> {
        String texts = "NULL";
        FetchYearsTask() {
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                String data = URLEncoder.encode("icn", "UTF-8")
                        + "=" + URLEncoder.encode("HELLO", "UTF-8");

                URL url = new URL(Configs.SERVER + "api/getInfoABM.php");
                URLConnection conn = url.openConnection();
                // With output enabled the body below is sent, which turns the HTTP request into a
                // POST.
                conn.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                wr.write(data);
                wr.flush();
                wr.close();
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line = null;
                // Read Server Response
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                reader.close();
                texts = sb.toString();
            } catch (Exception ex) {
                System.out.println(ex.getMessage());
            }
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Any reply other than the literal "NULL", in any case, is cached and shown, even an
            // empty one; an empty reply then parses to no years. Only a failed request shows the
            // check-internet toast.
            if (!texts.equalsIgnoreCase("NULL")){
                writeToFile(texts, "/ambcore.txt");
                setListView();
            } else {
                Toast.makeText(AbmMain.this, R.string.checkinternet, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onCancelled() {
        }
    }
    /**
     * Joins the file's lines with their breaks removed, and returns "" after printing the error if
     * the file cannot be opened or read. The leading "/" in names such as "/ambcore.txt" still
     * resolves inside myDir, since File(parent, child) appends the child to the parent.
     */
    private String readFromFile(String fileName) {
        String ret = "";
        File myDir = new File(Configs.DATA_DIR, "ZABMUTARA14");
        File yFile = new File(myDir,fileName);
        try {
            FileInputStream inputStream = new FileInputStream(yFile);

            DataInputStream in = new DataInputStream ( inputStream ) ;
            BufferedReader br = new BufferedReader( new InputStreamReader (in) ) ;
            String strLine ;
            while (( strLine = br.readLine()) != null)
            {
                ret += strLine ;
            }

            in.close () ;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ret;
    }
    /**
     * Creates the data folder on first use. FileWriter opens without append mode, so the file's
     * old contents are replaced by data. Errors are printed and otherwise ignored, so a caller
     * cannot tell that a write failed.
     */
    private void writeToFile(String data, String to) {
        try {
            File myDir = new File(Configs.DATA_DIR, "ZABMUTARA14");
            if (!myDir.exists()) {
                myDir.mkdirs();
            }

            File yFile = new File(myDir,to);
            FileWriter yWriter = new FileWriter(yFile);
            yWriter.append(data);

            yWriter.flush();
            yWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
