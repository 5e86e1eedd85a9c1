/*
 * On each broadcast, asks the server's getnotification endpoint for messages in the background and
 * posts one system notification for each entry of the JSON array it returns. onReceive keeps the
 * context in a field because publish, called later from onPostExecute on the main thread, needs it
 * for the NotificationManager. Network errors are swallowed. An empty reply, "NULL" or anything
 * that is not a JSON array shows nothing, and an entry missing a field stops the loop after the
 * earlier entries have been posted.
 */
package com.evvaza.mano.e_gotjob;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlarmReceiver extends BroadcastReceiver {
    /**
     * Context from the latest onReceive, used by publish to reach the notification service.
     */
    private Context cont;
    @Override
    public void onReceive(Context context, Intent intent) {
        cont = context;
        // onReceive returns at once; the network request runs on the AsyncTask's background
        // thread.
        new GetNotiTask().execute();
    }
    /**
     * msg becomes the notification text, and the small icon is R.drawable.btntwit.
     */
    public void publish(String Notitle,String msg, String ccont){
        // Build notification
        NotificationManager notificationManager = (NotificationManager) cont
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification noti = new Notification.Builder(cont)
                .setContentTitle(ccont).setContentText(msg)
                .setContentTitle(Notitle).setSmallIcon(R.drawable.btntwit).build();
        // Hide the notification after its selected
        noti.flags |= Notification.FLAG_AUTO_CANCEL;
        // one id for each notification, so that the next one does not replace it
        notificationManager.notify((Notitle + msg).hashCode(), noti);
    }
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
    /**
     * Creates the data folder if needed and overwrites the named file with data; errors are only
     * printed.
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
    /**
     * Posts "last" and "icn", both empty, to the endpoint. texts stays "" on any exception, which
     * onPostExecute treats as nothing to show.
     */
    private class GetNotiTask extends AsyncTask<Void, Void, Boolean> {
        String texts = "";
        private String action;
        public GetNotiTask() {

        }
        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // Construct data
                String data = URLEncoder.encode("last", "UTF-8")
                        + "=" + URLEncoder.encode("", "UTF-8");

                data += "&" + URLEncoder.encode("icn", "UTF-8") + "="
                        + URLEncoder.encode("", "UTF-8");

                System.out.println("XXXXXXXX! "+data+" Notification");

                // Send data
                URL url = new URL(Configs.SERVER + "api/getnotification.php");
                URLConnection conn = url.openConnection();
                // With output enabled the form body is sent, which turns the HTTP request into a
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
                    // Append server response in string
                    sb.append(line);
                }
                reader.close();
                texts = sb.toString();
            } catch (Exception ex) {

            }
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // An empty reply or "NULL", in any case, means no notifications. Any other reply must
            // be a JSON array of objects with title, cont and cont_title.
            if (texts.equalsIgnoreCase("") || texts.equalsIgnoreCase("NULL")) {

            }else{
                try {
                    JSONArray jb = new JSONArray(texts);
                    if(jb.length() > 0) {
                        for (int i = 0; i < jb.length(); i++) {
                            JSONObject jo = jb.getJSONObject(i);
                            // For example, {"title":"T","cont":"C","cont_title":"X"} becomes
                            // publish("T","C","X").
                            publish(jo.getString("title"), jo.getString("cont"), jo.getString("cont_title"));
                        }
                    }
                }catch(JSONException e){
                }
            }
        }
    }
}
