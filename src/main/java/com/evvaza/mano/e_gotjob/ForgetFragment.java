/*
 * Password-reset screen: the button refuses an empty IC field, otherwise it shows the spinner and
 * starts ForgetTask. ForgetTask posts the IC as form field "icn" to the server's forgetpass
 * endpoint on a background thread. When the task ends, the spinner hides and a dialog shows the
 * server's reply text, or a fixed error message when the reply was empty or the request failed.
 * The IC is read on the main thread and handed to the task, which touches views only in
 * onPostExecute.
 */
package com.evvaza.mano.e_gotjob;

import android.app.AlertDialog;
import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

public class ForgetFragment extends Fragment {

    View view;
    public EditText icn;
    public TextView er;
    public ProgressBar pb;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_forget, container, false);

        icn = (EditText) view.findViewById(R.id.icn);
        er = (TextView) view.findViewById(R.id.error);
        pb = (ProgressBar) view.findViewById(R.id.progress);
        Button btnsend = (Button) view.findViewById(R.id.btnsend);

        btnsend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty field is refused; a field holding just spaces passes and is sent.
                if (icn.getText().toString().equalsIgnoreCase("")) {
                    er.setVisibility(View.VISIBLE);
                    er.setText("Sila masukkan No. KP");
                } else {
                    er.setVisibility(View.GONE);
                    pb.setVisibility(View.VISIBLE);
                    new ForgetTask(icn.getText().toString()).execute();
                }
            }
        });

        return view;
    }

    private class ForgetTask extends AsyncTask<Void, Void, Boolean> {

        String texts = "";
        private String ic;

        public ForgetTask(String ic) {
            this.ic = ic;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                // URLEncoder turns a space into "+", so an IC typed as "12 34" is sent as the body
                // "icn=12+34".
                String data = URLEncoder.encode("icn", "UTF-8") + "=" + URLEncoder.encode(ic, "UTF-8");

                URL urlObj = new URL(Configs.SERVER + "api/forgetpass.php");
                URLConnection conn = urlObj.openConnection();
                // Enabling output lets the body be written, and for an HTTP URL that sends the
                // request as a POST.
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
                    sb.append(line);
                }
                reader.close();
                // Lines are joined without separators, so a two-line reply "A" then "B" becomes
                // "AB".
                texts = sb.toString();
            } catch (Exception ex) {
                System.out.println(ex.getMessage());
            }
            // The result is always true; failure shows only through texts staying empty, which
            // onPostExecute turns into the error dialog.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            pb.setVisibility(View.GONE);
            new AlertDialog.Builder(getActivity())
                    .setMessage(texts.equalsIgnoreCase("") ? "ERROR PLEASE TRY AGAIN!" : texts)
                    .setPositiveButton("OK", null)
                    .show();
        }
    }
}
