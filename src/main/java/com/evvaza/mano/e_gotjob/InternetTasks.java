/*
 * Sends an IC number, with an optional search term or a job id, as a form-encoded POST body to two
 * server endpoints on a background thread, and saves each raw response as a file under
 * Configs.DATA_DIR. FetchStudentData writes userdata.txt, which getJobs and isNotify later read
 * back; FetchJobData writes currentjobfile.txt. getProfile parses a JSON string it is handed into
 * a Student. The readers see only what the last successful fetch saved, so a fetch must finish
 * before parsing gives fresh data.
 */
package com.evvaza.mano.e_gotjob;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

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
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * POST requests to the job server and local caching of their JSON responses.
 */
public class InternetTasks {

    /**
     * Posts the student's IC number to getInfo.php while showing a horizontal progress dialog, and
     * returns true once the response has been read and handed to writeToFile.
     */
    public static class FetchStudentData extends AsyncTask<Void, Void, Boolean> {
        public String icn;         //student ic no
        /**
         * When null, the search parameter is left out of the request body.
         */
        public String searchtext=null;
        String text = "";
        Context theactivity;
        ProgressDialog pd;

        public FetchStudentData(Context theactivity, String ic_no) {
            icn=ic_no;
            this.theactivity = theactivity;
            // The dialog is only built here; it is shown in onPreExecute and dismissed in
            // onPostExecute, both of which AsyncTask runs on the UI thread.
            pd=new ProgressDialog(this.theactivity);
        }
        public FetchStudentData(Context theactivity, String ic_no, String sstext) {
            icn=ic_no;
            this.theactivity = theactivity;
            pd=new ProgressDialog(this.theactivity);
            searchtext=sstext;
        }

        @Override
        protected void onPreExecute() {
            pd.setMax(100);
            pd.setMessage("Sila Tunggu ...");
            pd.setTitle("Sedang mendapatkan data dari pelayan");
            pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            pd.show();
        }

        @Override
        protected Boolean doInBackground(Void... arg0) {
            try {
                // Example: icn "900101" with searchtext "a b" gives the body
                // "icn=900101&search=a+b", since URLEncoder turns spaces into plus signs.
                String data = URLEncoder.encode("icn", "UTF-8")
                        + "=" + URLEncoder.encode(icn, "UTF-8");
                if(searchtext!=null) {
                    data = data + "&" + URLEncoder.encode("search", "UTF-8")
                            + "=" + URLEncoder.encode(searchtext, "UTF-8");
                }
                // Defined URL  where to send data
                URL url = new URL(Configs.SERVER + "api/getInfo.php");
                // Send POST data request
                URLConnection conn = url.openConnection();
                // Setting doOutput makes an HTTP connection send this request as a POST.
                conn.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                wr.write(data);
                wr.flush();
                // The body must be fully written and closed before getInputStream, which sends the
                // request and waits for the reply.
                wr.close();
                // Get the server response
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                // readLine drops line breaks, so a multi-line response is joined into one string
                // without them.
                StringBuilder sb = new StringBuilder();
                String line = null;
                // Read Server Response
                while ((line = reader.readLine()) != null) {
                    // Append server response in string
                    sb.append(line);
                }
                reader.close();
                text = sb.toString();
                // writeToFile catches its own IOException, so a failed save still returns true
                // here.
                writeToFile(text,"/userdata.txt");
                System.out.println("DEBUG AT FETCHSTUDENTDATA-response:"+text);
                return true;
            } catch (Exception e) {
                System.out.println(e.getMessage());
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            pd.dismiss();         //dismiss progress dialogue
        }
        /**
         * executes the task and blocks the calling thread until its result is available; a failed
         * try is made again, up to three in all, each by a task of its own (a task runs only once)
         */
        public void runAndbackwhenfinis(){
            boolean result=false;
            int TRYNo=0;
            while (!result||TRYNo>=2) {
                try {
                   // An AsyncTask can be executed only once, so the first attempt uses this task
                   // and each retry builds a new one with the same IC number and search text; get
                   // blocks until doInBackground returns.
                   result = (TRYNo == 0 ? this : new FetchStudentData(theactivity, icn, searchtext)).execute().get();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }
                // Trace: attempts with TRYNo 0, 1 and 2 all fail, and at the third the TRYNo>=2
                // check breaks, giving three requests in all.
                if (result||TRYNo>=2) {
                    break;
                }else{
                    System.out.println("QQQQQQQQQQQ-TRY NO:"+TRYNo);
                    TRYNo++;
                }
            }
        }
    }

    /**
     * Posts the IC number and a job id to getajob.php and saves the response to
     * currentjobfile.txt; nothing is shown while it runs, since onPreExecute is empty.
     */
    public static class FetchJobData extends AsyncTask<Void, Void,Boolean> {

        public String icn;         //student ic no
        public String jid;         //job id
        String text = "";
        Context theactivity;
        ProgressDialog pd;

        public FetchJobData(Context theact, String ic_no, String job_id) {
            icn=ic_no;
            jid=job_id;
            theactivity = theact;
            pd=new ProgressDialog(this.theactivity);
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(Void... arg0) {
            try {
                // Example: icn "900101" and jid "7" give the body "icn=900101&jid=7".
                String data = URLEncoder.encode("icn", "UTF-8")
                        + "=" + URLEncoder.encode(icn, "UTF-8")
                        + "&" + URLEncoder.encode("jid", "UTF-8")
                        + "=" + URLEncoder.encode(jid, "UTF-8");
                // Defined URL  where to send data
                URL url = new URL(Configs.SERVER + "api/getajob.php");
                // Send POST data request
                URLConnection conn = url.openConnection();
                conn.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                wr.write(data);
                wr.flush();
                wr.close();
                // Get the server response
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line = null;
                // Read Server Response
                while ((line = reader.readLine()) != null) {
                    // Append server response in string
                    sb.append(line);
                }
                reader.close();
                text = sb.toString();
                writeToFile(text,"/currentjobfile.txt");
                System.out.println("DEBUG AT FETCHJOBDATA-response:"+text);
                return true;
            } catch (Exception e) {
                System.out.println(e.getMessage());
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            pd.dismiss();         //dismiss progress dialogue
        }

        /**
         * executes the task and waits up to one second per attempt for its result
         */
        public void runAndbackwhenfinishk(){
            boolean result=false;
            int TRYNo=0;
            // The task is executed once; after a timeout result stays false and the loop below
            // waits again.
            this.execute();
            try {
                result=this.get(1000, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (TimeoutException e) {
                e.printStackTrace();
            }
            // Each retry waits on the same running task rather than starting a new request. Trace:
            // the initial wait, then waits at TRYNo 0 and 1, after which TRYNo is 2 and the loop
            // ends, so the caller blocks for up to about three seconds. If the task has already
            // returned false, each get returns false at once.
            while (!result&& TRYNo< 2) {
                try {
                    result = this.get(1000,TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                } catch (TimeoutException e) {
                    e.printStackTrace();
                }
                if (result||TRYNo>= 2) {
                    break;
                }else{
                    System.out.println("QQQQQQQQQQQ-TRY NO:"+TRYNo);
                    TRYNo++;
                }
            }
        }
    }
    /**
     * checks the cached jobs for one marked as new
     *
     * @return true if any job has isnew set to "yes"
     */
    public static boolean isNotify(){
        // getJobs yields an empty list when the cache file is absent or unparsable, so the result
        // is then false.
        ArrayList<Job> jlist=getJobs();
        boolean isN=false;
        // The scan does not stop at the first match; the result is the same either way.
        for (int i = 0; i < jlist.size(); i++) {
            if (jlist.get(i).isNew!=null && jlist.get(i).isNew.equalsIgnoreCase("yes")) {
                isN=true;
            }
        }
        return isN;
    }
    /**
     * from the user data file read the json string and use JSONObject to map all jobs into a job list
     *
     * @return a list of jobs
     */
    public static ArrayList<Job> getJobs() {
        ArrayList<Job> list = new ArrayList<>();
        // A missing file gives "", so the JSONObject constructor throws and the catch below
        // returns the empty list.
        String jstr=readFromFile("/userdata.txt");

        try {
            JSONArray jsonobj = new JSONObject(jstr).getJSONArray("jobs");
            for (int i = 0; i < jsonobj.length();i++) {
                JSONObject logitem = jsonobj.getJSONObject(i);
                Job job=new Job();
                // getString throws on a missing key, which ends the loop. Jobs added before that
                // are kept: if the third entry has no "detail", the list holds two jobs.
                job.id=logitem.getString("jid");
                job.name=logitem.getString("name");
                job.company=logitem.getString("company");
                job.detail=logitem.getString("detail");
                job.std_status=logitem.getString("std_status");
                job.isNew=logitem.getString("isnew");
                list.add(job);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * parse the json string and use JSONObject to map all student data into a student object
     * @param jstr         json str
     * @return             student class
     */
    public static Student getProfile(String jstr) {
        Student student=new Student();
        try {
            // If "studentinfo" or any key is missing, parsing stops at that key; the fields
            // already set keep their values and the rest keep what a new Student holds.
            JSONObject jsonobj = new JSONObject(jstr).getJSONObject("studentinfo");
            student.name=jsonobj.getString("name");
            student.add1=jsonobj.getString("address");
            student.email=jsonobj.getString("email");
            student.phone=jsonobj.getString("phone");
            student.jstat=jsonobj.getString("jstatus");
            student.acad=jsonobj.getString("acad");
            student.areas=jsonobj.getString("areas");
            student.kadhijau=jsonobj.getString("kadhijau");
            student.bidang=jsonobj.getString("bidang");
            student.ic = jsonobj.getString("ic");
            student.image = jsonobj.getString("image");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return student;
    }
    /**
     *
     * @param fnamePostFix  file name which is appended to the data folder name
     * @return              the data read from this file
     */
    public static String readFromFile( String fnamePostFix) {
        String ret = "";
        // Example: "/userdata.txt" resolves to DATA_DIR/ZABMUTARA14/userdata.txt, the same file
        // writeToFile builds from its folder and name.
        File jsonfile= new File(Configs.DATA_DIR, "ZABMUTARA14" + fnamePostFix);
        try {
            FileInputStream inputStream = new FileInputStream(jsonfile);
            DataInputStream in = new DataInputStream(inputStream);
            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            String strLine;
            while ((strLine = br.readLine()) != null)   {
                // Lines are concatenated without line breaks; a missing file is logged and "" is
                // returned.
                ret += strLine;
            }
            in.close();
        }catch (IOException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Creates the ZABMUTARA14 folder if needed and replaces the named file's contents with data.
     */
    public static  void writeToFile(String data, String fname) {
        FileWriter fileWri = null;
        File jsonfile;
        try {
            File folder=new File(Configs.DATA_DIR,"ZABMUTARA14");
            if (!folder.exists()) {
                folder.mkdirs();
            }
            jsonfile= new File(folder, fname );
            // A FileWriter opened without the append flag empties the file first, so append below
            // adds data to an empty file.
            fileWri = new FileWriter(jsonfile);
            fileWri.append(data);
            fileWri.flush();
            fileWri.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
