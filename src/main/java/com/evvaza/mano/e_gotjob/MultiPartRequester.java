/*
 * Starts the upload as soon as it is constructed. An AsyncTask writes every map entry except "url"
 * and "profileimage" as a text part, then streams the file named by "profileimage" as the last
 * part, closes the body with the final boundary and reads the reply. onPostExecute passes the
 * reply, or "" after any error, to the listener on the main thread. The service code goes along
 * with it, so one listener can tell its requests apart.
 */
package com.evvaza.mano.e_gotjob;

import android.app.Activity;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends map's file ("profileimage") and its other entries as one multipart/form-data POST to
 * map's "url", and hands the reply to the listener together with the service code.
 */
public class MultiPartRequester {
    private static final String BOUNDARY = "----eGotJobBoundary";
    private static final String LINE_END = "\r\n";

    private HashMap<String, String> map;
    private int serviceCode;
    private AsyncTaskCompleteListener listener;

    public MultiPartRequester(Activity activity, HashMap<String, String> map, int serviceCode, AsyncTaskCompleteListener listener) {
        this.map = map;
        this.serviceCode = serviceCode;
        this.listener = listener;
        new UploadTask().execute();
    }

    private class UploadTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... voids) {
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(map.get("url")).openConnection();
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);

                DataOutputStream out = new DataOutputStream(conn.getOutputStream());
                // HashMap keeps no fixed order, so the text parts go out in any order. For "x"="1"
                // each part is written as "------eGotJobBoundary\r\nContent-Disposition:
                // form-data; name=\"x\"\r\n\r\n1\r\n".
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    if (entry.getKey().equals("url") || entry.getKey().equals("profileimage")) {
                        continue;
                    }
                    out.writeBytes("--" + BOUNDARY + LINE_END);
                    out.writeBytes("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END + LINE_END);
                    out.write(entry.getValue().getBytes("UTF-8"));
                    out.writeBytes(LINE_END);
                }
                // A missing "profileimage" entry makes new File(null) throw; like any other
                // failure it ends in the catch, which returns an empty reply.
                File file = new File(map.get("profileimage"));
                out.writeBytes("--" + BOUNDARY + LINE_END);
                out.writeBytes("Content-Disposition: form-data; name=\"profileimage\"; filename=\"" + file.getName() + "\"" + LINE_END);
                out.writeBytes("Content-Type: application/octet-stream" + LINE_END + LINE_END);
                FileInputStream in = new FileInputStream(file);
                byte[] buf = new byte[4096];
                int len;
                // Copies up to 4096 bytes at a time until read returns -1 at the end of the file.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                in.close();
                // The delimiter with "--" after the boundary marks the end of the multipart body,
                // as the form-data format requires.
                out.writeBytes(LINE_END + "--" + BOUNDARY + "--" + LINE_END);
                out.flush();

                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                return sb.toString();
            } catch (Exception e) {
                System.out.println("MULTIPART ERROR: " + e);
                return "";
            }
        }

        @Override
        protected void onPostExecute(String response) {
            listener.onTaskCompleted(response, serviceCode);
        }
    }
}
