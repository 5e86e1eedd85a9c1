/*
 * Shows one job to the signed-in student and lets them act on it. onCreateView reads the stored
 * profile and the current job as JSON from files under Configs.DATA_DIR. It fills the text views,
 * picks a status message from the job's std_status, and uses setBtns to decide which action
 * buttons are visible. Each visible button opens a dialog on one shared builder: the positive
 * choice opens profile editing, and the negative choice starts a DoJobTask that posts the action
 * to the server and then returns to StudentsNewsFragment. The hosting activity must implement
 * BackHandlerInterface, which onCreate checks before anything else runs.
 */
package com.evvaza.mano.e_gotjob;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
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

/**
 * Holds the student and job loaded in onCreateView, which every listener and the background task
 * later read, so the views and state are all set up there before any button can be pressed.
 */
public class JobDisplyFragment extends BackHandledFragment {
    /**
     * Tag text handed back by getTagText for the back-handling base class.
     */
    private String f_name = "students profile fragment";
    protected BackHandlerInterface backHandlerInterface;

    /**
     * The four btn fields are plain TextViews used as buttons; setBtns alone decides which of them
     * show for the current status.
     */
    public TextView companyname,jobname,jobdetail,stdstatus, btnapply, btnreject, btnwithdrow, btnaccept;

    View view;
    /**
     * One builder is shared by all four buttons; each click resets the message and both buttons on
     * it before show(), so the dialog always reflects the button just pressed.
     */
    private AlertDialog.Builder builder;
    private DialogInterface.OnClickListener ApplyDialogClickListener,
            AcceptDialogClickListener,RejectDialogClickListener,WithdrowDialogClickListener, LogoutDialogClickListener;

    /**
     * Filled from the profile file; its ic becomes the std_ic field that DoJobTask sends.
     */
    public Student currentStudent;
    /**
     * Parsed from the current-job file; its id and std_status drive the request, the status text
     * and the button set.
     */
    public Job current_job;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_job_disply, container, false);
        // Records this screen in the activity's shared pre_fragment, so other code there can tell
        // which fragment was shown last.
        StudentMain.pre_fragment = Configs.F_JOBDISPLAY_FRAGMENT;
        // Both files are read before any view is bound, because the texts, listeners and setBtns
        // below all depend on these two objects.
        currentStudent = InternetTasks.getProfile(readFromFile("/userdata.txt"));
        System.out.print("JOBAPP AT Dis " +readFromFile("/currentjobfile.txt"));
        current_job = getJobfromtext(readFromFile("/currentjobfile.txt"));
        System.out.println();

        companyname = (TextView) view.findViewById(R.id.compnayname);
        jobname = (TextView) view.findViewById(R.id.jobname);
        jobdetail = (TextView) view.findViewById(R.id.jobdetail);
        stdstatus = (TextView) view.findViewById(R.id.std_status);

        //clear the toolbar title
        Toolbar menuStd = (Toolbar) getActivity().findViewById(R.id.toolbar);
        menuStd.setTitle("");

        btnapply = (TextView) view.findViewById(R.id.btnapply);
        btnaccept = (TextView) view.findViewById(R.id.btnaccept);
        btnreject = (TextView) view.findViewById(R.id.btnreject);
        btnwithdrow = (TextView) view.findViewById(R.id.btnwithdrow);

        builder = new AlertDialog.Builder(getActivity());

        // In every dialog the positive button ("Kemaskini") leaves for profile editing without
        // sending anything, while the negative button confirms the action and sends it.
        ApplyDialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE://if user want to edit his profile befor applay
                        loadFragment(new StudentsEditProfileFragment());
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        new DoJobTask("APPLY").execute();
                        break;
                }
            }
        };
        WithdrowDialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE://if user want to edit his profile first
                        loadFragment(new StudentsEditProfileFragment());
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        new DoJobTask("WITHDRAWN").execute();
                        break;
                }
            }
        };
        // The accept action depends on the current stage: ACCEPTED becomes CONFIRMED and OFFERED
        // becomes HIRED. setBtns shows the accept button only in those two states, so status is
        // always one of these values when it is sent.
        AcceptDialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Worked case: a job in OFFERED whose student presses "Terima" sends dojob=HIRED.
                String status = "";
                if (current_job.std_status.equalsIgnoreCase("ACCEPTED")) {
                    status = "CONFIRMED";
                }
                else if (current_job.std_status.equalsIgnoreCase("OFFERED")) {
                    status = "HIRED";
                }
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE://if user want to edit his profile first
                        loadFragment(new StudentsEditProfileFragment());
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        new DoJobTask(status).execute();
                        break;
                }
            }
        };
        RejectDialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE://if user want to edit his profile first
                        loadFragment(new StudentsEditProfileFragment());
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        new DoJobTask("REJECTED").execute();
                        break;
                }
            }
        };

        // Each click rebuilds the dialog from the shared builder so the right listener receives
        // both buttons.
        btnapply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.setMessage("Kemaskini Profil sebelum mohon (Kemaskini), Mohon tanpa Kemaskini Profil (Tidak)?")
                        .setPositiveButton("Kemaskini", ApplyDialogClickListener)
                        .setNegativeButton("Mohon", ApplyDialogClickListener).show();
            }
        });

        btnaccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.setMessage("Kemaskini Profil sebelum terima (Kemaskini), Terima tanpa Kemaskini Profil (Terima)?")
                        .setPositiveButton("Kemaskini", AcceptDialogClickListener)
                        .setNegativeButton("Terima", AcceptDialogClickListener).show();
            }
        });

        btnwithdrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.setMessage("Kemaskini Profil sebelum tarik diri (Kemaskini), Tarik diri tanpa Kemaskini Profile (Tarik diri)?")
                        .setPositiveButton("Kemaskini", WithdrowDialogClickListener)
                        .setNegativeButton("Tarik diri", WithdrowDialogClickListener).show();
            }
        });

        // The reject button is given a dialog here, but setBtns hides it for every status it
        // handles.
        btnreject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.setMessage("Kemaskini Profil sebelum mohon (Kemaskini), Di tolak tanpa Kemaskini Profile (Di tolak)?")
                        .setPositiveButton("Kemaskini", RejectDialogClickListener)
                        .setNegativeButton("Di tolak", RejectDialogClickListener).show();
            }
        });


        companyname.setText(current_job.company);

        String detail = current_job.detail;
        System.out.println("XXXXXXXXX JOBAPP AT detail: "+ current_job.detail);
        // The stored detail marks line breaks with the token --n--, which contains no regex
        // metacharacters; for example "Gaji--n--Lokasi" becomes two lines.
        String detailText = detail.replaceAll("--n--", System.getProperty("line.separator"));//for newline symbol


        jobname.setText(current_job.name);
        jobdetail.setText(detailText);

        //show the student's status for this job
        if (current_job.std_status.equalsIgnoreCase("ACCEPTED")){
            stdstatus.setText("Anda di pohon hadir temuduga untuk pekerjaan ini");
        }else if (current_job.std_status.equalsIgnoreCase("REJECTED")) {
            stdstatus.setText("Permohonan anda untuk pekerjaan ini telah di tolak");
        }else if (current_job.std_status.equalsIgnoreCase("WITHDRAWN")) {
            stdstatus.setText("Anda telah menarik diri dari pekerjaan ini");
        }else if (current_job.std_status.equalsIgnoreCase("NOT APPLIED")) {
            stdstatus.setText("Anda tidak memohon pekerjaan ini");
        }else if (current_job.std_status.equalsIgnoreCase("APPLIED")) {
            stdstatus.setText("Anda telah memohon pekerjaan ini");
        }else if (current_job.std_status.equalsIgnoreCase("CONFIRMED")){
            stdstatus.setText("Anda telah bersetuju untuk HADIR temuduga");
        }else if (current_job.std_status.equalsIgnoreCase("COMPANYREJECTED")) {
            stdstatus.setText("Permohonan anda telah di tolak");
        }else if (current_job.std_status.equalsIgnoreCase("OFFERED")) {
            stdstatus.setText("Tahniah, anda telah ditawarkan pekerjaan ini");
        }else if (current_job.std_status.equalsIgnoreCase("HIRED")) {
            stdstatus.setText("Selamat Maju Jaya, anda telah menerima tawaran pekerjaan ini");
        }

        //update std status button
        setBtns(current_job.std_status);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The host check comes before super.onCreate, so a wrong host fails at once instead of
        // later on a back press.
        if(getActivity() instanceof BackHandlerInterface){
            backHandlerInterface = (BackHandlerInterface) getActivity();
        }else{
            throw new ClassCastException("Hosting activity must implement BackHandlerInterface:"+ getActivity().getClass().getName());
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public String getTagText() {
        return f_name;
    }

    @Override
    public boolean onBackPressed(){
        loadFragment(new StudentsNewsFragment());
        return true;

    }

    /**
     * Swaps the frameLayout contents without addToBackStack, so this screen is not restored by the
     * fragment back stack; commit is applied asynchronously by the fragment manager.
     */
    private void loadFragment (BackHandledFragment fragment){
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.frameLayout, fragment);
        transaction.commit();
    }
    /**
     * Same replacement for fragments that are not BackHandledFragment, such as
     * StudentsEditProfileFragment.
     */
    private void loadFragment (Fragment fragment){
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.frameLayout, fragment);
        transaction.commit();
    }


    /**
     * Maps status to buttons: NOT APPLIED and COMPANYREJECTED show only apply; APPLIED and
     * CONFIRMED show only withdraw; ACCEPTED and OFFERED show withdraw and accept; WITHDRAWN,
     * REJECTED and HIRED show none. Any other status leaves the layout's own visibility in place.
     */
    private void setBtns(String std_status) {
        if (std_status.equalsIgnoreCase("APPLIED")) {
            btnapply.setVisibility(View.GONE);
            btnreject.setVisibility(View.GONE);
            btnwithdrow.setVisibility(View.VISIBLE);
            btnaccept.setVisibility(View.GONE);
        } else if (std_status.equalsIgnoreCase("WITHDRAWN")) {
            btnapply.setVisibility(View.GONE);
            btnreject.setVisibility(View.GONE);
            btnwithdrow.setVisibility(View.GONE);
            btnaccept.setVisibility(View.GONE);
        } else if (std_status.equalsIgnoreCase("REJECTED")) {
            btnapply.setVisibility(View.GONE);
            btnreject.setVisibility(View.GONE);
            btnwithdrow.setVisibility(View.GONE);
            btnaccept.setVisibility(View.GONE);
        } else if (std_status.equalsIgnoreCase("ACCEPTED")) {
            btnapply.setVisibility(View.GONE);
            btnreject.setVisibility(View.GONE);
            btnwithdrow.setVisibility(View.VISIBLE);
            btnaccept.setVisibility(View.VISIBLE);
        } else if (std_status.equalsIgnoreCase("NOT APPLIED")) {
            btnapply.setVisibility(View.VISIBLE);
            btnreject.setVisibility(View.GONE);
            btnwithdrow.setVisibility(View.GONE);
            btnaccept.setVisibility(View.GONE);
        }else if (std_status.equalsIgnoreCase("CONFIRMED")) {
            btnapply.setVisibility(View.GONE);
            btnreject.setVisibility(View.GONE);
            btnwithdrow.setVisibility(View.VISIBLE);
            btnaccept.setVisibility(View.GONE);
        } else if (std_status.equalsIgnoreCase("COMPANYREJECTED")) {
            btnapply.setVisibility(View.VISIBLE);
            btnreject.setVisibility(View.GONE);
            btnwithdrow.setVisibility(View.GONE);
            btnaccept.setVisibility(View.GONE);
        } else if (std_status.equalsIgnoreCase("OFFERED")) {
            btnapply.setVisibility(View.GONE);
            btnreject.setVisibility(View.GONE);
            btnwithdrow.setVisibility(View.VISIBLE);
            btnaccept.setVisibility(View.VISIBLE);
        } else if (std_status.equalsIgnoreCase("HIRED")) {
            btnapply.setVisibility(View.GONE);
            btnreject.setVisibility(View.GONE);
            btnwithdrow.setVisibility(View.GONE);
            btnaccept.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the file as one string by joining lines with no separator, which keeps JSON text
     * intact. If opening or reading fails, the error is printed and the text read so far is
     * returned, which is "" when the file cannot be opened.
     */
    private String readFromFile(String filename) {

        String ret = "";
        // filename begins with "/", so the result is a path under a ZABMUTARA14 folder inside
        // DATA_DIR, for example ZABMUTARA14/userdata.txt.
        File file = new File(Configs.DATA_DIR, "ZABMUTARA14" + filename);

        try {
            FileInputStream inputStream = new FileInputStream(file);
            DataInputStream in = new DataInputStream(inputStream);
            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            String strLine;
            while ((strLine = br.readLine()) != null) {
                ret += strLine;
            }
            // Closing the outermost DataInputStream also closes the wrapped FileInputStream.
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Builds a list from the "jobs" array in the profile file. A JSONException stops the loop, so
     * the list holds only the jobs parsed before the bad entry, and it is empty if the file is not
     * valid JSON. Unlike getJobfromtext, it does not read isnew.
     */
    public ArrayList<Job> getJobs() {
        ArrayList<Job> ret = new ArrayList<Job>();
        String data = readFromFile("/userdata.txt");
        try {
            JSONObject user = new JSONObject(data);
            JSONArray jobs = user.getJSONArray("jobs");
            for (int i=0; i<jobs.length(); i++) {
                JSONObject currentJobObj = jobs.getJSONObject(i);
                Job currentJob = new Job();
                currentJob.id = currentJobObj.getString("jid");
                currentJob.name = currentJobObj.getString("name");
                currentJob.company = currentJobObj.getString("company");
                currentJob.detail = currentJobObj.getString("detail");
                currentJob.std_status = currentJobObj.getString("std_status");
                ret.add(currentJob);
            }
        } catch (JSONException e) {
            e.printStackTrace();

        }
        return ret;
    }
    /**
     * Always returns a Job object. The keys are read in order, and a missing key throws, so every
     * field after the failing key stays unassigned.
     */
    public Job getJobfromtext(String data) {
        Job currentJob1 = new Job();
        System.out.println("JOBAPP AT Displayjob job text from frile1: " +data);
        try {
            JSONObject currentJobObj = new JSONObject(data);

                currentJob1.id = currentJobObj.getString("jid");
                currentJob1.company = currentJobObj.getString("company");
                currentJob1.detail = currentJobObj.getString("detail");
                currentJob1.std_status = currentJobObj.getString("std_status");
                currentJob1.name = currentJobObj.getString("name");
                currentJob1.isNew = currentJobObj.getString("isnew");
            System.out.println("JOBAPP AT Displayjob job text from frile2: " +data);

        } catch (JSONException e) {
            e.printStackTrace();

        }
        return currentJob1;
    }

    /**
     * Sends one status change for current_job and currentStudent off the main thread, then
     * navigates on the main thread in onPostExecute.
     */
    private class DoJobTask extends AsyncTask<Void, Void, Boolean> {
        private String action;

        /**
         * Filled with the raw reply body once the response has been read.
         */
        String texts ="";

        public DoJobTask(String action) {
            this.action = action;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                String data = URLEncoder.encode("dojob", "UTF-8") + "=" + URLEncoder.encode(action, "UTF-8");
                data += "&" + URLEncoder.encode("std_ic", "UTF-8") + "=" + URLEncoder.encode(currentStudent.ic, "UTF-8");
                data += "&" + URLEncoder.encode("job_id", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(current_job.id), "UTF-8");
                BufferedReader reader = null;
                URL url = new URL(Configs.SERVER + "api/studenttojob.php");
                URLConnection conn = url.openConnection();
                // Enabling output makes the HTTP connection send the body as a POST request.
                conn.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                wr.write(data);
                wr.flush();
                wr.close();
                // Reading the response completes the exchange; the request is sent when the writer
                // is flushed and closed above.
                reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                reader.close();
                texts = sb.toString();
            } catch (Exception ex) {
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result){
            // The update flag is set whatever the result and before the isAdded check, so the next
            // screen that reads Configs.istoupdate is told to refresh even when this request
            // failed.
            Configs.istoupdate=true;
            // the student has left this screen before the reply came
            if (!isAdded()) return;
            // no reply: nothing was done, so the job stays on screen
            if (!result) {
                Toast.makeText(getActivity(), R.string.checkinternet, Toast.LENGTH_SHORT).show();
                return;
            }
            //call frag  stds news
            loadFragment(new StudentsNewsFragment());
        }


    }
}
