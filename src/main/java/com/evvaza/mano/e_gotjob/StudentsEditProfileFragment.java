/*
 * Shows the stored student profile in editable fields and posts the edited values back to the
 * server. onCreateView reads the profile text cached under Configs.DATA_DIR, refetches it when
 * that file is missing, and fills the fields, the bidang spinner and the read-only date field. The
 * edit button passes the entered values to UserInfoTask, which posts them off the main thread. On
 * the main thread, UserInfoTask then reports the reply, refreshes the fields when the reply is
 * "0", and always moves to the profile screen. The profile is held in currentStudent and the
 * spinner labels in bds, and both the button handler and the task use them.
 */
package com.evvaza.mano.e_gotjob;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class StudentsEditProfileFragment extends BackHandledFragment implements View.OnClickListener{

    private String f_name="students profile fragment";
    protected BackHandledFragment.BackHandlerInterface backHandlerInterface;
    private AlertDialog.Builder builder;
    private DialogInterface.OnClickListener LogoutDialogClickListener;
    View view;
    /**
     * Parsed from the cached userdata file, and replaced by updateall after a successful save.
     */
    public Student currentStudent;
    public EditText stdaddress,std_kad;
    public EditText stdphone;
    public EditText stdemail;
    public TextView stdic;
    public TextView stdtred;
    public Spinner clasification;
    /**
     * Maps between the full bidang labels shown in the spinner and the short codes stored in the
     * profile.
     */
    public Bidangs bds = new Bidangs();
    private ProgressBar bp;
    public Calendar myCalendar;
    /**
     * Uses the four-digit year, two-digit month and two-digit day, joined by hyphens, both for
     * parsing the stored kadhijau value and for writing the chosen date.
     */
    private SimpleDateFormat dateFormatter;
    private DatePickerDialog fromDatePickerDialog;
    private DatePickerDialog toDatePickerDialog;

    @RequiresApi(api = Build.VERSION_CODES.M)
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_students_edit_profile, container, false);

        // The profile is read before the existence check, so when the file is missing readFromFile
        // returns "" and that is what getProfile receives.
        currentStudent = InternetTasks.getProfile(readFromFile("/userdata.txt"));

        // The flag is forced to match the file: true only when ZABMUTARA14/userdata.txt is absent,
        // so a fetch is started only in that case.
        if(!isStudentfile()) {
            System.out.println("ELSHAIKH FILE NOT HERE");
            Configs.istoupdate=true;
        } else {
            Configs.istoupdate = false;
        }
        if(Configs.istoupdate){
            // The fetch is keyed on the ic taken from the profile read just above.
            InternetTasks.FetchStudentData s = new InternetTasks.FetchStudentData(getActivity() ,currentStudent.ic);
            s.runAndbackwhenfinis();
            Configs.istoupdate=false;
        }
        if(Configs.istoupdate){
            InternetTasks.FetchStudentData s = new InternetTasks.FetchStudentData(getActivity() ,currentStudent.ic);
            s.runAndbackwhenfinis();
        }
        bp = (ProgressBar) view.findViewById(R.id.progress);
        Toolbar tb = (Toolbar) getActivity().findViewById(R.id.toolbar);
        tb.setTitle("Kemaskini Profil");

        TextView stdname = (TextView) view.findViewById(R.id.std_name);
        ((TextView) view.findViewById(R.id.std_ic)).setText(currentStudent.ic);
        stdaddress = (EditText) view.findViewById(R.id.std_address);
        stdphone = (EditText) view.findViewById(R.id.std_phone);
        stdemail = (EditText) view.findViewById(R.id.std_email);
        stdtred = (TextView) view.findViewById(R.id.std_tred);
        stdtred.setText(currentStudent.areas);

        stdname.setText(currentStudent.name);
        stdaddress.setText(currentStudent.add1);
        stdphone.setText(currentStudent.phone);
        stdemail.setText(currentStudent.email);
        // This overwrites the areas text set a few lines earlier, so the view ends up showing the
        // bidang code.
        stdtred.setText(currentStudent.bidang);
        clasification = (Spinner) view.findViewById(R.id.bidang);
        List<String> values = bds.getFULLS(); //dataset for the spinner
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this.getContext(), android.R.layout.simple_spinner_item,values);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        clasification.setAdapter(adapter);
        // The stored profile holds the short code, so it is converted to its position in the
        // full-label list to preselect the spinner.
        int bidangIndex = bds.getIndexOfShort(currentStudent.bidang);
        clasification.setSelection(bidangIndex);

        myCalendar = Calendar.getInstance();
        std_kad = (EditText) view.findViewById(R.id.std_kadhijau);

        dateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // findViewsById needs currentStudent already loaded because it copies kadhijau into the
        // date field, and setDateTimeField needs std_kad bound first.
        findViewsById();
        setDateTimeField();

        Button btnreg = (Button) view.findViewById(R.id.std_edit);
        btnreg.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String address = stdaddress.getText().toString();
                String ph = stdphone.getText().toString();
                String email = stdemail.getText().toString();
                String kadhijau = std_kad.getText().toString();
                // The spinner shows full labels, so the selected label is mapped back to its short
                // code before it is sent.
                String kerjabidang = bds.getShortByFull(""+clasification.getSelectedItem().toString());

                String sts= "NOT WORKING";
                // Only the short code TB, compared ignoring case, gives "NOT WORKING", so "tb"
                // counts too; any other code gives "WORKING".
                if(kerjabidang.equalsIgnoreCase("TB")){
                    sts = "NOT WORKING";
                } else {
                    sts = "WORKING";
                }
                // The task takes the ic from the loaded profile rather than from an input field,
                // because the ic view is read-only text.
                UserInfoTask send_userinfo = new UserInfoTask(address,currentStudent.ic ,sts,ph,email,kerjabidang,kadhijau);
                send_userinfo.execute();
            }
        });

        return view;
    }

    /**
     * Fetches the profile again for the same ic, rereads the cached file and rewrites the name,
     * ic, address, phone, email and bidang views. The spinner and the date field keep their
     * current values.
     */
    public void updateall(){
        InternetTasks.FetchStudentData s = new InternetTasks.FetchStudentData(getActivity() ,currentStudent.ic);
        s.runAndbackwhenfinis();
        Configs.istoupdate=false;
        currentStudent = InternetTasks.getProfile(readFromFile("/userdata.txt"));
        TextView stdname = (TextView) view.findViewById(R.id.std_name);
        ((TextView) view.findViewById(R.id.std_ic)).setText(currentStudent.ic);
        stdname.setText(currentStudent.name);
        stdaddress.setText(currentStudent.add1);
        stdphone.setText(currentStudent.phone);
        stdemail.setText(currentStudent.email);
        stdtred.setText(currentStudent.bidang);
    }

    /**
     * Reports whether the cached profile file exists. This is the same file that
     * readFromFile("/userdata.txt") opens, because "ZABMUTARA14" + "/userdata.txt" gives the same
     * relative path.
     */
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

    private void findViewsById() {
        std_kad = (EditText) view.findViewById(R.id.std_kadhijau);
        // With TYPE_NULL the soft keyboard does not open, so the date can only be changed through
        // the picker dialog opened from onClick.
        std_kad.setInputType(InputType.TYPE_NULL);
        std_kad.setText(currentStudent.kadhijau);
    }

    /**
     * The host check runs before super.onCreate, so a host activity that does not implement
     * BackHandlerInterface fails with ClassCastException before the fragment finishes being
     * created.
     */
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
        // StudentMain.pre_fragment decides where Back goes: the profile screen, the job display
        // screen, or the news list for any other value. Returning true means the back press has
        // been handled.
        if(StudentMain.pre_fragment.equalsIgnoreCase(Configs.F_PROFILE_FRAGMENT)){
            loadFragment(new StudentsProfileFragment());
        } else if (StudentMain.pre_fragment.equalsIgnoreCase(Configs.F_JOBDISPLAY_FRAGMENT)){
            loadFragment(new JobDisplyFragment());
        } else {
            loadFragment(new StudentsNewsFragment());
        }
        return true;

    }

    /**
     * Registers this fragment as the date field's click listener and builds the picker, which
     * opens on the current day each time it is shown.
     */
    private void setDateTimeField() {
        std_kad.setOnClickListener(this);

        Calendar newCalendar = Calendar.getInstance();

        fromDatePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                try {
                    java.util.Date date = dateFormatter.parse(currentStudent.kadhijau);
                    newDate.setTime(date);
                } catch (ParseException e) {
                    newDate.set(year, monthOfYear, dayOfMonth);
                }
                newDate.set(year, monthOfYear, dayOfMonth);
                // Whatever happens in the parse attempt, the date the user picked is set last, so
                // that date is what gets formatted into the field.
                std_kad.setText(dateFormatter.format(newDate.getTime()));
            }
        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));

    }

    @Override
    public void onClick(View view) {
        // Only the date field is registered with this listener, and the identity check keeps any
        // other view from opening the picker.
        if(view == std_kad) {
            fromDatePickerDialog.show();
        }
    }

    private void loadFragment(BackHandledFragment fragment) {
        // load fragment
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.frameLayout, fragment);
        transaction.commit();
    }

    /**
     * Joins all lines of the file under ZABMUTARA14 with no separator, so lines "{" and "}" become
     * "{}". On an IOException it returns what was read up to that point, which is "" if the file
     * cannot be opened.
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
     * Posts the edited profile to the server in the background, then shows the reply and navigates
     * away on the main thread. The server's reply text is kept in texts, which starts as "".
     */
    private class UserInfoTask extends AsyncTask<Void, Void, Boolean> {
        private String address;
        private String status;
        private String id;
        String phone,email,kerjabidang,kadhijau;
        String texts;
        public UserInfoTask(String address,String id, String status,String phone,String mail,String bidang,String kadhijau) {
            this.address = address;
            this.id=id;
            this.status = status;
            this.phone=phone;
            this.email=mail;
            this.kerjabidang=bidang;
            this.kadhijau=kadhijau;
            texts = "";
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress bar is shown before the request starts and hidden in onPostExecute,
            // whatever the outcome.
            bp.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // Enter URL address where your php file resides
                URL url = new URL(Configs.SERVER + "api/updateInfo.php");

                // Builds a form-encoded body of key=value pairs joined by "&". URLEncoder turns an
                // address such as "Jalan 1" into "Jalan+1".
                String data = URLEncoder.encode("id", "UTF-8") + "=" + URLEncoder.encode(id, "UTF-8");
                data += "&" + URLEncoder.encode("address", "UTF-8") + "=" + URLEncoder.encode(address, "UTF-8");
                data += "&" + URLEncoder.encode("status", "UTF-8") + "=" + URLEncoder.encode(status, "UTF-8");
                // The bidang value comes from the spinner's current position in bds.FULLS, not
                // from the kerjabidang field passed to the constructor.
                data += "&" + URLEncoder.encode("bidang", "UTF-8") + "=" + URLEncoder.encode(bds.FULLS.get(clasification.getSelectedItemPosition()).Short, "UTF-8");
                data += "&" + URLEncoder.encode("ph", "UTF-8") + "=" + URLEncoder.encode(phone, "UTF-8");
                data += "&" + URLEncoder.encode("email", "UTF-8") + "=" + URLEncoder.encode(email, "UTF-8");
                data += "&" + URLEncoder.encode("kadhijau", "UTF-8") + "=" + URLEncoder.encode(kadhijau, "UTF-8");

                URLConnection conn = url.openConnection();

                // Enabling output makes the request send the body written below.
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
                // Every response line is joined with no separator, so a reply of "0" followed by a
                // newline still compares equal to "0".
                texts = sb.toString();
                System.out.println("OUTSSSSS#######!"+texts+"++");
            } catch (Exception ex) {
                System.out.println("URL: ID:" + id + " , ADDRESS: " + address + "  ,status:" + status + " , PH:" + currentStudent.phone);
            }
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            bp.setVisibility(View.GONE);
            // the student has left this screen before the reply came
            if (!isAdded()) return;
            // Only a reply of exactly "0", compared ignoring case, counts as a successful save.
            // That branch refreshes the fields from a fresh fetch before showing the dialog.
            if (texts.equalsIgnoreCase("0")) {
                AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
                adb.setMessage("PROFIL ANDA TELAH BERJAYA DI KEMASKINI");
                updateall();
                adb.setPositiveButton("OK", null);
                adb.create().show();
            } else {
                AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
                adb.setMessage("PROFIL ANDA TIDAK DI KEMASKINI, CUBA LAGI");
                adb.setPositiveButton("OK", null);
                adb.create().show();

            }
            // Both outcomes end on the profile screen once the dialog has been shown.
            loadFragment(new StudentsProfileFragment());
        }
    }
}
