/*
 * Shows an about screen in which the website text and three social icons each open a web page
 * through an ACTION_VIEW intent. Only the website link first checks for a mobile or Wi-Fi
 * connection. The hosting activity must implement BackHandledFragment.BackHandlerInterface, and
 * onCreate checks this before anything else. The back key is handled here by swapping a
 * StudentsNewsFragment into R.id.frameLayout. getJobs and readFromFile parse a cached userdata.txt
 * from the shared data folder into Job items.
 */
package com.evvaza.mano.e_gotjob;

import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AboutFragment extends BackHandledFragment {

    public static int back_counts = 0;
    /**
     * Tag text returned by getTagText.
     */
    private String f_name = "students profile fragment";
    public Spinner clasification;
    public Bidangs bds = new Bidangs();

    View view;
    private DialogInterface.OnClickListener LogoutDialogClickListener;
    private AlertDialog.Builder builder;
    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        view =  inflater.inflate(R.layout.fragment_about,container, false);
        ImageView fb_icon = (ImageView)view.findViewById(R.id.imgfb);
        ImageView ig_icon = (ImageView)view.findViewById(R.id.imgig);
        ImageView twit_icon = (ImageView)view.findViewById(R.id.imgtwit);
        TextView abmwebsite = (TextView)view.findViewById(R.id.abmwebsite);
        Toolbar toolbar = (Toolbar)getActivity().findViewById(R.id.toolbar);
        abmwebsite
            .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a connection the tap does nothing, and no message is shown.
                    if (isInternet()) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.sampleacademy.example/"));
                        startActivity(browserIntent);
                    }
                }
                });

        fb_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/sampleacademyofficials/"));
                startActivity(browserIntent);
            }
        });
        ig_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/sampleacademy"));
                startActivity(browserIntent);
            }
        });
        twit_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/SAMPLEACADEMY"));
                startActivity(browserIntent);
            }
        });
        return view;
    }

    /**
     * Reaches the system service through getActivity(), so it only works while the fragment is
     * attached; here it is called from a click handler. Only the mobile and Wi-Fi types count, and
     * a null NetworkInfo counts as not connected.
     */
    public boolean isInternet() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The check runs before super.onCreate, so a host without the interface fails at once with
        // a ClassCastException naming its class.
        if (getActivity() instanceof BackHandledFragment.BackHandlerInterface) {
            backHandlerInterface =  (BackHandledFragment.BackHandlerInterface) getActivity();
        } else {
            throw new ClassCastException("Hosting activity must implement BackHandlerInterface:"
                    + getActivity().getClass().getName());
        }
        super.onCreate(savedInstanceState);
    }
    @Override
    public String getTagText() {
        return f_name;
    }
    @Override
    public boolean onBackPressed() {
        // Replaces this screen with a new StudentsNewsFragment and returns true.
        BackHandledFragment bh = new StudentsNewsFragment();
        this.loadFragment(bh);
        return true;
    }
    private void loadFragment(BackHandledFragment frag){
        // replace removes whatever fragment sits in R.id.frameLayout. The transaction is not added
        // to the back stack, so back cannot return to this screen.
        android.app.FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.frameLayout, frag);
        transaction.commit();
    }
    /**
     * Set in onCreate to the hosting activity.
     */
    protected BackHandledFragment.BackHandlerInterface backHandlerInterface;
    /**
     * Joins the file's lines with their breaks removed; returns "" after printing the error if the
     * file cannot be opened or read.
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

    private ArrayList<Job> mData;
    /**
     * Takes name, company and detail from each entry of the "jobs" array. A missing field, bad
     * JSON or an empty file throws inside the try, so the list parsed up to that point is
     * returned.
     */
    public ArrayList<Job> getJobs(){
        ArrayList<Job> jobs = new ArrayList<Job>();
        String jsonString = readFromFile("/userdata.txt");
        try {
            JSONObject jsonRootObject = new JSONObject(jsonString);
            JSONArray jsonArray = jsonRootObject.getJSONArray("jobs");
            for(int i=0; i<jsonArray.length(); i++){
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                Job mJob = new Job();
                mJob.name = jsonObject.getString("name");
                mJob.company = jsonObject.getString("company");
                mJob.detail = jsonObject.getString("detail");
                jobs.add(mJob);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jobs;
    }
}
