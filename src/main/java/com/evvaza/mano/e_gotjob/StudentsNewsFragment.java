/*
 * Lists job offers from the cached student data file and lets the student search them or open one.
 * onCreateView makes sure the cached profile exists, fetching it by ic when the file is missing,
 * and then builds the job list from the file's "jobs" array. Tapping a job saves its id to
 * currentjob.txt, fetches that job and opens JobDisplyFragment. A search fetches data for the
 * typed text and refills the adapter. The Back key uses the shared counter Configs.back_counts:
 * the first press arms it and the next press asks whether to leave.
 */
package com.evvaza.mano.e_gotjob;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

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

public class StudentsNewsFragment extends BackHandledFragment {

    private String f_name="students fragment";
    private AlertDialog.Builder builder;
    private DialogInterface.OnClickListener LogoutDialogClickListener;
    private ArrayList<Job> mData;
    View view;
    public ProgressBar pb;
    private ListView joblistView;
    public Button btnsearch;
    public MyAdapter adapter;
    public EditText searchtext;
    public Student currentStudent;
    public Toolbar tb;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_students_news, container, false);

        // Unlike the edit screen, the flag is only ever raised here, so a true value left by
        // earlier code also triggers the fetch below.
        if(!isStudentfile()) {
            System.out.println("ELSHAIKH FILE NOT HERE");
            Configs.istoupdate=true;
        }
        currentStudent = InternetTasks.getProfile(readFromFile("/userdata.txt"));
        if(Configs.istoupdate){
            InternetTasks.FetchStudentData s = new InternetTasks.FetchStudentData(getActivity() ,currentStudent.ic);
            s.runAndbackwhenfinis();
            Configs.istoupdate=false;
        }
        // The profile is read again after the possible fetch, so the file the fetch writes is what
        // gets displayed.
        currentStudent = InternetTasks.getProfile(readFromFile("/userdata.txt"));

        btnsearch = (Button) view.findViewById(R.id.btnsearch);
        searchtext = (EditText) view.findViewById(R.id.seachtext);
        mData =  getJobs();
        // An empty result shows the placeholder layout; this includes the case where the file
        // could not be read or parsed.
        if(mData.size()<1){LinearLayout nojobslay = (LinearLayout) view.findViewById(R.id.nojobs); nojobslay.setVisibility(View.VISIBLE);}
        pb = (ProgressBar) view.findViewById(R.id.progress);
        joblistView = (ListView) view.findViewById(R.id.joblist);
        tb = (Toolbar) getActivity().findViewById(R.id.toolbar);
        tb.setTitle("Tawaran Kerja");
        adapter = new MyAdapter(view.getContext(), mData);
        joblistView.setAdapter(adapter);

        joblistView.setOnItemClickListener(new ListView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                StudentsNewsFragment.hideKeyboard(getActivity());
                tb.setTitle(currentStudent.name);
                // The chosen job id is saved before the fetch, so the job screen can read it from
                // the file later.
                StudentsNewsFragment.this.writeToFile(""+mData.get(position).id,"/currentjob.txt");
                InternetTasks.FetchJobData s = new InternetTasks.FetchJobData(getActivity() ,currentStudent.ic,mData.get(position).id);
                s.runAndbackwhenfinishk();
                System.out.println("XXXXX JOB"+readFromFile("/currentjobfile.txt"));
                System.out.println("XXXXX JOB: ID " + mData.get(position).id + " , Name:" + mData.get(position).company);
                loadFragment(new JobDisplyFragment());

            }
        });
        btnsearch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // An empty search box skips the fetch, leaving the list unchanged, but the
                // keyboard is still hidden.
                if(!searchtext.getText().toString().equalsIgnoreCase("")) {
                    pb.setVisibility(View.VISIBLE);
                    InternetTasks.FetchStudentData s = new InternetTasks.FetchStudentData(getActivity() ,currentStudent.ic,searchtext.getText().toString());
                    s.runAndbackwhenfinis();
                    // The fetched results come from InternetTasks.getJobs, not from this class's
                    // getJobs, and they replace the whole adapter contents.
                    mData =  InternetTasks.getJobs();
                    adapter.deleteItems();
                    for(int i=0;i<mData.size();i++){
                        adapter.addItem(mData.get(i));
                    }
                    pb.setVisibility(View.GONE);
                }
                StudentsNewsFragment.hideKeyboard(getActivity());
            }
        });
        StudentsNewsFragment.hideKeyboard(getActivity());
        return view;
    }

    public boolean isStudentfile() {
        File ufile = new File(Configs.DATA_DIR, "ZABMUTARA14/userdata.txt");

        boolean fd = ufile.exists();
        boolean rts = false;
        if (fd) {
            rts = true;
        } else {
            rts = false;
        }
        return rts;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // HIDE_IMPLICIT_ONLY hides the keyboard only if it was not opened explicitly by the user.
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        // The token comes from the focused view, so nothing is hidden when no view has focus.
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        if ( !(getActivity() instanceof BackHandledFragment.BackHandlerInterface)) {
            throw new ClassCastException("Hosting activity must implement BackHandlerInterface:"+ getActivity().getClass().getName());
        }
        else {
            backHandlerInterface = (BackHandledFragment.BackHandlerInterface) getActivity();
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public String getTagText() {
        return f_name;
    }

    @Override
    public boolean onBackPressed() {
        StudentsNewsFragment.hideKeyboard(getActivity());
        // With the counter at 0, a press sets it to 1. At 1, a press shows the logout dialog.
        // "Tidak" resets it to 0, while "Ya" finishes the activity. Values above 1 swallow the
        // press. Every path returns true, so this fragment always consumes Back.
        if(Configs.back_counts>1) {
            System.out.println("XXXXXXXXXXXXX COUNTE1: "+Configs.back_counts);
            return true;
        } else if(Configs.back_counts==1) {
            System.out.println("XXXXXXXXXXXXX COUNTE2222: "+Configs.back_counts);
            builder = new AlertDialog.Builder(getActivity());
            LogoutDialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which){
                        case DialogInterface.BUTTON_POSITIVE:
                            StudentsNewsFragment.this.getActivity().finish();
                            break;

                        case DialogInterface.BUTTON_NEGATIVE:
                            Configs.back_counts = 0;
                            break;
                    }
                }
            };
            builder.setMessage("Log keluar ?").setPositiveButton("Ya", LogoutDialogClickListener)
                    .setNegativeButton("Tidak", LogoutDialogClickListener).show();
        } else {
            System.out.println("XXXXXXXXXXXXX COUNTE333: "+Configs.back_counts);
            Configs.back_counts = 1;
            System.out.println("XXXXXXXXXXXXX COUNTE333: "+Configs.back_counts);
        }
        return true;

    }

    private void loadFragment(Fragment fragment) {
        // load fragment
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.frameLayout, fragment);
        transaction.commit();
    }

    /**
     * FileWriter opens the file without append mode, so each call replaces the whole file; after
     * writing job id 42, currentjob.txt holds only "42". The ZABMUTARA14 folder is created first
     * when it is missing.
     */
    private void writeToFile(String data, String fname){
        try {
            File root = new File(Configs.DATA_DIR, "ZABMUTARA14");
            if (!root.exists()) {
                root.mkdirs(); // this will create folder.
            }
            File filepath = new File(root, fname);  // file path to save
            FileWriter writer = new FileWriter(filepath);
            writer.append(data);
            writer.flush();
            writer.close();
        } catch(IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins all lines with no separator and returns "" if the file cannot be opened, which makes
     * getJobs hit a JSONException and return an empty list.
     */
    private String readFromFile(String fileName) {
        String ret = "";
        String curline;
        File uData = new File(Configs.DATA_DIR, "ZABMUTARA14"+fileName);
        try {

            FileInputStream fIn = new FileInputStream(uData);
            DataInputStream myInput = new DataInputStream(fIn);

            BufferedReader vBufferReader = new BufferedReader(new InputStreamReader(myInput));

            while ((curline = vBufferReader.readLine()) != null) {
                ret += curline;
            }
            myInput.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Builds one Job per element of the "jobs" array in the cached profile. Each element must have
     * jid, name, company, detail, std_status and isnew. A missing key stops the loop, so only the
     * jobs parsed before it are returned.
     */
    public ArrayList<Job> getJobs(){
        ArrayList<Job> list = new ArrayList<Job>();
        String json = readFromFile("/userdata.txt");
        try {
            JSONObject jobs = new JSONObject(json);
            JSONArray arrayjobs = jobs.getJSONArray("jobs");
            for (int i = 0; i < arrayjobs.length(); i++) {
                JSONObject jobObject = arrayjobs.getJSONObject(i);
                Job job = new Job();
                job.id= jobObject.getString("jid");
                job.name= jobObject.getString("name");
                job.company= jobObject.getString("company");
                job.detail=jobObject.getString("detail");
                job.std_status=jobObject.getString("std_status");
                job.isNew=jobObject.getString("isnew");
                list.add(job);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return list;
    }
}
