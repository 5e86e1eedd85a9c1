/*
 * Lets the student change their password. onCreateView binds the form; tapping btnsend checks both
 * fields, shows the progress bar and starts ChangePassTask. The task posts newpass, oldpass and
 * the ic that geticn reads from the saved profile file to resetpass.php on a background thread.
 * onPostExecute hides the progress bar and shows either the server's reply or a fixed error in a
 * dialog whose OK finishes the host activity. Back swaps in StudentsNewsFragment.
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
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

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

import org.json.JSONException;
import org.json.JSONObject;

public class ChangPassFragment extends BackHandledFragment {

    public AlertDialog.Builder builder;
    public TextView btnsend;
    View view;
    public TextView er;
    public EditText newpass;
    public EditText oldpass;
    public ProgressBar pb;
    public DialogInterface.OnClickListener ApplyDialogClickListener;



    public ChangPassFragment() {
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        view = inflater.inflate(R.layout.fragment_chang_pass, container, false);

        btnsend = (TextView) view.findViewById(R.id.btnsend);
        pb = (ProgressBar) view.findViewById(R.id.progress);
        er = (TextView) view.findViewById(R.id.error);
        oldpass = (EditText) view.findViewById(R.id.oldpass);
        newpass = (EditText) view.findViewById(R.id.newpass);

        // Finishes the host activity on either button, the same effect as the OK handlers set in
        // onPostExecute.
        this.ApplyDialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                switch (id){
                    case DialogInterface.BUTTON_POSITIVE:
                        getActivity().finish();
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:

                        getActivity().finish();
                        break;
                }
            }
        };
        // Created once here and reused by both branches of onPostExecute to build the result
        // dialog.
        builder = new AlertDialog.Builder(getActivity());

        btnsend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only truly empty fields are refused: a field holding a single space, " ", is not
                // equal to "" and is sent as is.
                if (oldpass.getText().toString().equalsIgnoreCase("") || newpass.getText().toString().equalsIgnoreCase(""))
                {
                    er.setVisibility(View.VISIBLE);
                    er.setText("Sila masukkan kata laluan baru dan lama");
                } else {

                    pb.setVisibility(View.VISIBLE);

                    // Field texts are read at tap time and passed in, so the background thread
                    // never touches the EditTexts.
                    new ChangePassTask(oldpass.getText().toString(), newpass.getText().toString()).execute();
                }
            }
        });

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
     * Reads the profile file and returns its "ic" value. A missing file gives "", whose parse
     * throws, so the result is "UNKNOWN"; it runs inside doInBackground, which keeps the file read
     * off the main thread.
     */
    private String geticn(){

        String ret = "UNKNOWN";

        try {
            ret = new JSONObject(readFromFile(Configs.PROFILE)).getString("ic");
        } catch (JSONException e) {
            return ret;
        }

        return ret;
    }
    /**
     * Same reader as in ApplicationFragment: lines of DATA_DIR/APPFOLDER+filePath joined with no
     * line breaks, "" if the file can't be opened.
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

    private class ChangePassTask extends AsyncTask<Void, Void, Boolean> {

        String texts = "";
        private String oldpass;
        private String newpass;

        public ChangePassTask(String oldpass, String newpass){
            this.oldpass = oldpass;
            this.newpass = newpass;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {

            try {
                // URL-encoding keeps user text from splitting fields: an old password of "a&b c"
                // is sent as oldpass=a%26b+c, not as a second parameter.
                String data = URLEncoder.encode("newpass", "UTF-8") + "=" + URLEncoder.encode(newpass, "UTF-8") +
                        "&" + URLEncoder.encode("oldpass", "UTF-8") + "=" + URLEncoder.encode(oldpass, "UTF-8") +
                        "&" + URLEncoder.encode("icn", "UTF-8") + "=" + URLEncoder.encode(geticn(), "UTF-8");

                URL urlObj = new URL(Configs.SERVER + "api/resetpass.php");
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
            // Always true; onPostExecute judges the outcome by texts, which stays "" if any step
            // above throws.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {

            // Hidden on both paths, before either dialog is shown.
            pb.setVisibility(View.GONE);

            // Any non-empty reply is shown verbatim, whether the server accepted or refused the
            // change; only an empty reply or a caught exception reaches the fixed error message.
            if (!texts.equalsIgnoreCase(""))
            {
                // setCancelable(false) blocks dismissal by Back or an outside tap, so OK, which
                // finishes the activity, is the only way out.
                builder.setMessage(texts).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        getActivity().finish();

                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();


            }else
            {
                builder.setMessage("ERROR PLEASE TRY AGAIN!").setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        getActivity().finish();

                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();


            }
        }
    }

    @Override
    public String getTagText() {
        return "ChangePassFragment";
    }


}
