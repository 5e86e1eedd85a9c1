/*
 * Shows the signed-in student's job applications as a list and opens one on tap. onCreateView
 * rebuilds the Student from the saved user data file, then starts GetApplicationTask, which posts
 * the student's ic to getapplications.php on a background thread. Its onPostExecute hands the
 * reply text to dothelist, which parses a JSON array into job_list and binds it to the ListView
 * through MyAdapter. Tapping a row stores that job's id, fetches the job through
 * InternetTasks.FetchJobData and swaps in JobDisplyFragment, while Back swaps in
 * StudentsNewsFragment.
 */
package com.evvaza.mano.e_gotjob;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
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
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApplicationFragment extends BackHandledFragment {

    public AlertDialog.Builder builder;
    public TextView btnsend;
    View view;
    public TextView er;
    public EditText newpass;
    public EditText oldpass;
    public ProgressBar pb;
    private ListView joblistView;
    public MyAdapter adapter;
    /**
     * Filled by dothelist and read by position in the row click listener, so it must hold the rows
     * the adapter was built from, in the same order.
     */
    public ArrayList<Job> job_list = new ArrayList<>();
    public Student currentStudent;
    public DialogInterface.OnClickListener ApplyDialogClickListener;



    public ApplicationFragment() {
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        view = inflater.inflate(R.layout.fragment_application, container, false);

        // Must be set before the task starts, because doInBackground reads currentStudent.ic to
        // build the request.
        currentStudent = InternetTasks.getProfile(readFromFile(Configs.UDATA));

        // The task's onPostExecute is posted to the main thread, so it can't run before this
        // method returns; joblistView, assigned below, is therefore set by the time dothelist uses
        // it.
        new GetApplicationTask().execute();

        this.joblistView = ((ListView) view.findViewById(R.id.joblist));

        return view;
    }

    @Override
    public boolean onBackPressed() {
        loadFragment(new StudentsNewsFragment());
        return true;
    }

    private void loadFragment(BackHandledFragment fragment)
    {

        FragmentManager manager = getFragmentManager();
        FragmentTransaction trans = manager.beginTransaction();

        trans.replace(R.id.frameLayout, fragment);
        trans.commit();


    }

    /**
     * Joins every line of DATA_DIR/APPFOLDER+filePath with no line breaks, e.g. APPFOLDER plus
     * "/userdata.txt" gives ZABMUTARA14/userdata.txt. A missing file or read error is printed and
     * yields "" or whatever was read so far.
     */
    private String readFromFile(String filePath) {

        String ret = "";

        File file = new File(Configs.DATA_DIR,
                Configs.APPFOLDER + filePath);

        FileInputStream stream = null;
        try {
            stream = new FileInputStream(file);
            DataInputStream in = new DataInputStream(stream);
            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            String strLine;
            while ((strLine = br.readLine()) != null) {
                ret += strLine;
            }
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return ret;

    }

    private class GetApplicationTask extends AsyncTask<Void, Void, Boolean> {

        String texts = "";

        @Override
        protected Boolean doInBackground(Void... voids) {

            try {
                // Form-encoded body with one field, icn=<ic>; URL-encoding keeps an & or a space
                // in the ic from breaking the field.
                String data = URLEncoder.encode("icn", "UTF-8") + "=" + URLEncoder.encode(currentStudent.ic, "UTF-8");

                URL urlObj = new URL(Configs.SERVER + "api/getapplications.php");
                URLConnection conn = urlObj.openConnection();
                // Needed before getOutputStream, which throws otherwise; on an HTTP URL it also
                // makes the request a POST.
                conn.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());

                wr.write(data);
                wr.flush();
                wr.close();


                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line = null;

                // Read Server Response
                while ((line = reader.readLine()) != null) {
                    // Append server response in string
                    sb.append(line);
                }

                reader.close();
                texts = sb.toString();

            } catch (Exception ex) {

            }
            // Always true: the outcome is judged in onPostExecute by texts, which stays "" when
            // any exception is caught here.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            if (texts.equalsIgnoreCase("")) {
                // no reply: tell the student, rather than show no list at all
                Toast.makeText(view.getContext(), R.string.checkinternet, Toast.LENGTH_SHORT).show();
            }
            // Runs even on an empty reply; new JSONArray("") throws, so dothelist leaves job_list
            // and the list view as they were.
            dothelist(texts);
            System.out.println("SSSS get application: " + texts);
        }
    }

    public void dothelist(String texts) {

        boolean isnewdata = true;
        try {
            JSONArray array = new JSONArray(texts);

            // Cleared only after the reply has parsed as an array, so a repeated call replaces
            // rows instead of appending duplicates.
            job_list.clear();
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                Job job = new Job();

                // getString throws JSONException on a missing key, which stops the loop midway and
                // skips the adapter binding below.
                job.name = object.getString("name");
                job.company = object.getString("company");
                job.id = object.getString("jid");
                job.detail = object.getString("detail");
                job.std_status = object.getString("std_status");
                job.isNew = object.getString("isnew");

                job_list.add(job);
            }

        } catch (JSONException e) {
            isnewdata = false;
        }

        // Only a fully parsed array rebuilds the adapter and installs the click listener.
        if (isnewdata)
        {
            adapter = new MyAdapter(view.getContext(), job_list);
            joblistView.setAdapter(adapter);
            joblistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                    // position indexes job_list directly, which holds because the adapter above
                    // was built from that same list. The id overwrites currentjob.txt in the app
                    // folder.
                    writeToFile(job_list.get(position).id, Configs.CURRENTJOB_INDEX);

                    InternetTasks.FetchJobData fetchJobData = new InternetTasks.FetchJobData(getActivity(), currentStudent.ic, job_list.get(position).id);
                    System.out.println("XXXXX JOB2 :"  );
                    fetchJobData.runAndbackwhenfinishk();

                    System.out.println("XXXXX JOB1 : " + readFromFile(Configs.CURRENT_JOB_FILE));

                    loadFragment(new JobDisplyFragment());
                    System.out.println("TTTTTTTT NEWS BTN");


                }
            });
        }
    }

    /**
     * Creates the app folder if needed, then writes data as the file's entire content, since
     * FileWriter(File) truncates an existing file. A filename with a leading slash, like
     * CURRENTJOB_INDEX, still lands inside folder, the same path readFromFile builds. Write errors
     * are only printed.
     */
    private void writeToFile(String data, String filename) {
        File folder = new File(Configs.DATA_DIR, Configs.APPFOLDER);

        if (!folder.exists())
            folder.mkdirs();


        File newpath = new File(folder, filename);

        FileWriter out = null;
        try {
            out = new FileWriter(newpath);
            out.append(data);
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getTagText() {
        return "ChangePassFragment";
    }


}
