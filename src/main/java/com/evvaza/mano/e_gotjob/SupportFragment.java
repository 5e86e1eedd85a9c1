/*
 * Shows the signed-in student's Aduan entries (subject, answer, dates) in a list, and lets the
 * student send a new one or delete one by swiping it left. onCreateView loads the student profile
 * from a local file and then starts GetAduanTask. Each of the three background tasks posts the
 * student's ic as a form field to a server script and hands the text reply to onPostExecute on the
 * UI thread. Replies to a fetch or a delete go to doAduansList, which refills the shared
 * current_aduan_list and rebuilds the RecyclerView through doListView. Replies to a send go
 * through upadteAduansList first, which shows a result dialog before refreshing.
 */
package com.evvaza.mano.e_gotjob;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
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

public class SupportFragment extends BackHandledFragment implements RecyclerItemTouchHelper.RecyclerItemTouchHelperListener{
 public static int back_counts = 0;
    /**
     * Set from the text box on the UI thread just before SendAduanTask starts, and read by that
     * task on its background thread.
     */
    public String comment;
    /**
     * Shared by every task and adapter. doAduansList clears and refills this same object in place
     * rather than replacing it.
     */
    public ArrayList<Aduan> current_aduan_list = new ArrayList<Aduan>();
    private DialogInterface.OnClickListener LogoutDialogClickListener;
    private AlertDialog.Builder builder;
    public Student currentStudent;
    protected BackHandlerInterface backHandlerInterface;
    private String f_name = "support fragment";


    private RecyclerView listaduan2;
    public AduanListAdapter adapter;
    private LinearLayout coordinatorLayout;
    private ItemTouchHelper.SimpleCallback itemTouchHelperCallback;
    TextView btnsend;
    EditText aduantext;

    View view;
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept in a field because doListView looks up the list inside it later, when a reply
        // arrives after onCreateView has returned.
        view= inflater.inflate(R.layout.fragment_support, container, false);
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        // readFromFile returns "" when the file can't be read. currentStudent must be set here,
        // because all three tasks read its ic.
        String profile = readFromFile("/userdata.txt");
        currentStudent = InternetTasks.getProfile(profile);
        coordinatorLayout=(LinearLayout) view.findViewById(R.id.coordinator_layout);
        toolbar.setTitle("Support");

        // The toolbar background is one of two drawables, chosen by InternetTasks.isNotify().
        if(InternetTasks.isNotify()){
            toolbar.setBackground(ContextCompat.getDrawable(getActivity().getApplicationContext(), R.drawable.appheadbell));
        }else{
            toolbar.setBackground(ContextCompat.getDrawable(getActivity().getApplicationContext(), R.drawable.appheadblank));
        }
        aduantext=(EditText)view.findViewById(R.id.aduannew);
        btnsend=(TextView)view.findViewById(R.id.btnsend);
        btnsend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an exactly empty box is skipped. Text made only of spaces still passes and
                // is sent.
                if(aduantext.getText().toString().equalsIgnoreCase("")){
                    System.out.println("SSSSSSSSSSSS EMPTY TEXT");
                }else {
                    comment=aduantext.getText().toString();
                    new SendAduanTask().execute();

                }
            }
        });
        // The fetch starts at once, but the list is only built when the reply reaches
        // onPostExecute.
        new GetAduanTask().execute();
        return view;
    }




    public void doListView(){
        listaduan2 = (RecyclerView) view.findViewById(R.id.aduanlist);

        // A new adapter is made on each refresh over the same list object. The adapter field then
        // points at it, and onSwiped removes rows through that field.
        adapter = new AduanListAdapter(getActivity(), current_aduan_list);


        RecyclerView.LayoutManager mLayoutManager2 = new LinearLayoutManager(getActivity().getApplicationContext());
        listaduan2.setLayoutManager(mLayoutManager2);
        listaduan2.setItemAnimator(new DefaultItemAnimator());
        // the divider and the swipe helper are added once, not again on each refresh of the list
        if (listaduan2.getItemDecorationCount() == 0) {
            listaduan2.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
            // The swipe helper is registered for left swipes only, so onSwiped only ever sees that
            // direction from this helper.
            itemTouchHelperCallback = new RecyclerItemTouchHelper(0, ItemTouchHelper.LEFT, this);
            new ItemTouchHelper(itemTouchHelperCallback).attachToRecyclerView(listaduan2);
        }
        listaduan2.setAdapter(adapter);


    }

    @Override
    public void onSwiped(final RecyclerView.ViewHolder viewHolder, int direction, int position)
    {
        if (viewHolder instanceof AduanListAdapter.MyViewHolder) {

            // The item and index are captured when the dialog opens. On confirm, the row is
            // removed at the holder's position read again at click time, while the delete request
            // uses the captured item's id.
            final Aduan deletedItem = current_aduan_list.get(viewHolder.getAdapterPosition());
            final int deletedIndex = viewHolder.getAdapterPosition();

            if (direction == ItemTouchHelper.LEFT) {

                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which){
                            case DialogInterface.BUTTON_POSITIVE:

                                adapter.removeItem(viewHolder.getAdapterPosition());
                                new DeleteAduanTask(deletedItem.id).execute();

                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                // Cancelling redraws the row at its old index, so the swiped-away
                                // row returns to its place.
                                adapter.notifyItemChanged(deletedIndex);

                                break;

                        }
                    }
                };
                builder = new AlertDialog.Builder(getActivity());
                // Both buttons share one listener, which branches on the button id it receives.
                builder.setMessage(" Padam aduan ini?").setPositiveButton("Ya", dialogClickListener)
                        .setNegativeButton("Tidak", dialogClickListener).show();


            }
        }

        }

    @Override
    public String getTagText() {
        return f_name;
    }

    @Override
    public boolean onBackPressed() {
        // A back press replaces this fragment in frameLayout with StudentsNewsFragment and returns
        // true.
        loadFragment(new StudentsNewsFragment());
        return true;
    }
    private void loadFragment(Fragment fragment) {
        // load fragment
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.frameLayout, fragment);
        transaction.commit();
    }
    /**
     * Reads Configs.DATA_DIR joined with a fixed prefix plus str, and joins the lines with no
     * separator: lines "ab" and "cd" give "abcd". An IOException is printed, and whatever was read
     * so far is returned, which is "" if the file can't be opened.
     */
    private String readFromFile(String str) {

        String ret = "";
        File root = new File(Configs.DATA_DIR, "ZABMUTARA14"+str);
        try {
            FileInputStream fis = new FileInputStream(root);
            DataInputStream in = new DataInputStream(fis);
            BufferedReader br =
                    new BufferedReader(new InputStreamReader(in));
            String strLine;
            while ((strLine = br.readLine()) != null) {
                ret += strLine;

            }
            // Closing the outer stream also closes the FileInputStream it wraps.
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return ret;
    }
    /**
     * Fetches all entries for the current student and shows them, or shows a toast if no reply
     * text came back.
     */
    private class GetAduanTask extends AsyncTask<Void, Void, Boolean> {
        String texts = "";
        public GetAduanTask() {
        }

        @Override
        protected Boolean doInBackground(Void... voids) {



            try
            {
                // The ic is the only form field. If currentStudent or its ic is null, encode
                // throws, the catch below swallows it, and texts stays "".
                String postData = URLEncoder.encode("icn", "UTF-8") + "=" + URLEncoder.encode(currentStudent.ic, "UTF-8");

                URL url = new URL(Configs.SERVER + "api/getaduan.php");
                URLConnection conn = url.openConnection();
                // Enabling output makes the connection send postData as the request body.
                conn.setDoOutput(true);
                final OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());

                wr.write(postData);
                wr.flush();
                wr.close();


                // The reply's line breaks are dropped, so a JSON array spread over several lines
                // still parses as one string.
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line = null;

                // Read Server Response
                while ((line = reader.readLine()) != null)
                {
                    // Append server response in string
                    sb.append(line);
                }
                reader.close();
                texts = sb.toString();
            }catch (Exception ex){

            }

            // This always returns true, so success is never used. An empty texts is the real
            // failure signal, whether from any exception above or from an empty reply.
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // the student has left this screen before the reply came
            if (!isAdded()) return;
            // isAdded has already been checked, so getActivity is available for the toast.
            if(!texts.equalsIgnoreCase("")){
                doAduansList(texts);

            } else {
                Toast.makeText(getActivity(), R.string.checkinternet, Toast.LENGTH_SHORT).show();
            }

        }
    }
    public void doAduansList(String textlist){
        try {
            // If the text is not a JSON array, the exception is thrown here before clear(), so the
            // old entries stay. If a later element lacks a key, the list keeps only the entries
            // added before it.
            JSONArray jsonArray = new JSONArray(textlist);

            current_aduan_list.clear();

            for (int i=0; i<jsonArray.length(); i++){
                JSONObject json = jsonArray.getJSONObject(i);
                Aduan aduan = new Aduan();
                aduan.id=json.getString("id");
                aduan.student_ic=json.getString("student_ic");
                aduan.answerby=json.getString("answerby");
                aduan.subject=json.getString("subject");
                aduan.date_in=json.getString("date_in");
                aduan.date_answer=json.getString("date_answer");
                aduan.answer=json.getString("answer");
                // The sender name comes from the local profile, not from the reply.
                aduan.sender_name=currentStudent.name;

                current_aduan_list.add(aduan);


            }
        }catch (JSONException e) {
            System.out.println("XXXXXX11" +textlist);
        }

        // This runs even after a JSONException, so the list is redrawn with whatever
        // current_aduan_list holds at that point.
        doListView();

    }
    private class SendAduanTask extends AsyncTask<Void, Void, Boolean> {
        String texts = "";
        public SendAduanTask() {


        }

        @Override
        protected Boolean doInBackground(Void... voids) {



            try
            {
                String postData = URLEncoder.encode("icn", "UTF-8") + "=" + URLEncoder.encode(currentStudent.ic, "UTF-8");
                // The text is sent as the subject field, next to the ic.
                postData += "&" + URLEncoder.encode("subject", "UTF-8") + "=" + URLEncoder.encode(comment, "UTF-8");

                URL url = new URL(Configs.SERVER + "api/setaduan.php");
                URLConnection conn = url.openConnection();
                conn.setDoOutput(true);
                final OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());

                wr.write(postData);
                wr.flush();
                wr.close();


                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line = null;

                // Read Server Response
                while ((line = reader.readLine()) != null)
                {
                    // Append server response in string
                    sb.append(line);
                }
                reader.close();
                texts = sb.toString();
            }catch (Exception ex){

            }

            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            if (!isAdded()) return;
            // no reply: the complaint was not sent, and stays in the box to be sent again
            if (texts.equalsIgnoreCase("")) {
                Toast.makeText(getActivity(), R.string.checkinternet, Toast.LENGTH_SHORT).show();
                return;
            }
            aduantext.setText("");
                // upadteAduansList shows the result dialog and then refreshes the list from the
                // same reply.
                upadteAduansList(texts);

        }
    }
    private class DeleteAduanTask extends AsyncTask<Void, Void, Boolean> {
        String texts = "";
        String id = "";
        /**
         * The id is captured when the swipe is confirmed, so the request deletes that entry
         * whatever the list holds by the time the task runs.
         */
        public DeleteAduanTask(String id) {
            this.id=id;


        }

        @Override
        protected Boolean doInBackground(Void... voids) {



            try
            {
                String postData = URLEncoder.encode("icn", "UTF-8") + "=" + URLEncoder.encode(currentStudent.ic, "UTF-8");
                postData += "&" + URLEncoder.encode("id", "UTF-8") + "=" + URLEncoder.encode(id, "UTF-8");

                URL url = new URL(Configs.SERVER + "api/deleteaduan.php");
                URLConnection conn = url.openConnection();
                conn.setDoOutput(true);
                final OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());

                wr.write(postData);
                wr.flush();
                wr.close();


                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line = null;

                // Read Server Response
                while ((line = reader.readLine()) != null)
                {
                    // Append server response in string
                    sb.append(line);
                }
                reader.close();
                texts = sb.toString();
                System.out.println("Delete ADUAN RESULTS SSSSS!" +texts);
            }catch (Exception ex){

            }

            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // When the reply is empty, nothing is refreshed and no message is shown.
            if(!texts.equalsIgnoreCase("") && isAdded()){
                doAduansList(texts);

            }

        }
    }
    /**
     * Parses a send reply, picks a success or failure dialog by comparing the old and new entry
     * counts, then rebuilds the list.
     */
    public void upadteAduansList(String textlist){
        try {
            System.out.println("SSSSSSS" +textlist);
            JSONArray jsonArray = new JSONArray(textlist);
            // The entry count before the send, used in the comparison below.
            int count1 = current_aduan_list.size();
            current_aduan_list.clear();

            // Fetching element 0 throws JSONException on an empty array, which skips both dialogs
            // and the refresh. The loop starts at 1, so element 0 is left out of the count.
            jsonArray.getJSONObject(0);
            for (int i=1; i<jsonArray.length(); i++){
                JSONObject json = jsonArray.getJSONObject(i);
                Aduan aduan = new Aduan();
                aduan.id=json.getString("id");
                aduan.student_ic=json.getString("student_ic");
                aduan.answerby=json.getString("answerby");
                aduan.subject=json.getString("subject");
                aduan.date_in=json.getString("date_in");
                aduan.date_answer=json.getString("date_answer");
                aduan.answer=json.getString("answer");
                aduan.sender_name=currentStudent.name;

                current_aduan_list.add(aduan);


            }
            // Example: 3 entries before, and a reply of 5 elements, gives 4 counted; 4 >= 3, so
            // the sent dialog shows. A reply of 3 elements gives 2 < 3, so the failure dialog
            // shows.
            if(current_aduan_list.size()>=count1) {

                // Neither button does anything beyond closing the dialog.
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:


                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                break;

                        }
                    }
                };
                builder = new AlertDialog.Builder(getActivity());
                builder.setMessage("Aduan anda telah di hantar").setPositiveButton("Tutup", dialogClickListener)
                        .show();


            }
            else{

                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which){
                            case DialogInterface.BUTTON_POSITIVE:


                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                break;

                        }
                    }
                };
                builder = new AlertDialog.Builder(getActivity());
                builder.setMessage("Aduan anda tidak berjaya").setPositiveButton("Ya", dialogClickListener)
                        .show();

            }

            // The list shown is rebuilt by doAduansList, which parses the same text from element
            // 0. The count built above only chooses which dialog appears.
            doAduansList(textlist);
        }catch (JSONException e) {
            System.out.println("XXXXXX2222" +textlist);
        }

    }
    }
