/*
 * Loads one year's figures as a JSON array, parses them into CoreData and shows them on a
 * three-page ViewPager of charts with a row of page dots. onCreate reads the year from a local
 * file, then getDataofTheYear either starts FetchAnalysisTask or parses the cached year file
 * straight away. On a non-empty reply, FetchAnalysisTask caches the text, parses it and builds the
 * pager. The adapter's page builders read CoreData and currentYear directly, so both must be set
 * before doview attaches the adapter. Page 0 is an overall percentage pie, page 1 a column of
 * summed counts, and page 2 a list with one pie per row whose total is positive.
 */
package com.evvaza.mano.e_gotjob;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.LargeValueFormatter;
import com.github.mikephil.charting.utils.ColorTemplate;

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
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.PieChartData;
import lecho.lib.hellocharts.model.SliceValue;
import lecho.lib.hellocharts.model.SubcolumnValue;
import lecho.lib.hellocharts.util.ChartUtils;
import lecho.lib.hellocharts.view.ColumnChartView;
import lecho.lib.hellocharts.view.PieChartView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one year's analysis as a three-page ViewPager. The data is downloaded when a network is
 * connected, otherwise it is read from the cached year file in the app's own storage.
 */
public class ABMman extends AppCompatActivity {
    /**
     * Rebuilt from scratch by each StringToDataYear call, one YData per array element. If a
     * JSONException stops the parse partway, it keeps the rows added so far. Every page builder in
     * the adapter reads it without a null check, so it must be assigned before doview runs.
     */
    public ArrayList<YData> CoreData;
    /**
     * Read once in onCreate from currentyear.txt. It names the cached year file, fills the
     * request's year parameter and appears in chart titles. It is "" when that file is missing,
     * because readFromFile returns "" on failure.
     */
    private String currentYear;
    /**
     * Shown by FetchAnalysisTask while the request runs, and hidden again when it finishes or is
     * cancelled.
     */
    ProgressBar pbar;

    public int slid1Id;
    public int slid2Id;
    public int slid3Id;
    public int slid4Id;


    private ViewPager viewPager;
    private MyViewPagerAdapter myViewPagerAdapter;
    private LinearLayout dotsLayout;
    /**
     * Recreated on every addBottomDots call, one TextView per entry in layouts.
     */
    private TextView[] dots;
    /**
     * Ordered slide layouts. Its length fixes both the page count and the dot count.
     * instantiateItem picks a builder by the same position, so reordering this array changes which
     * layout each builder inflates.
     */
    private int[] layouts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_abmman);

        currentYear = getCurrentyear();
        pbar = (ProgressBar) findViewById(R.id.simpleProgressBar);

        Button btnlogout = (Button) findViewById(R.id.btn_logout);
        btnlogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records the logout in the shared Configs flag before closing. Only this activity
                // is finished here.
                Configs.ADMIN_LOGOUT = "finish";
                ABMman.this.finish();
            }
        });

        // An empty year means currentyear.txt was missing or empty. AbmMain is started, and the
        // setup below still runs with the empty year.
        if(currentYear.equalsIgnoreCase("")){
            Intent x = new Intent(this,AbmMain.class);
            startActivity(x);

        }
        // These resource ids feed the layouts array, which must exist before getDataofTheYear
        // because the offline path calls doview at once.
        slid1Id = R.layout.slide1;
        slid3Id = R.layout.slide3;
        slid4Id = R.layout.slide4;


        layouts = new int[]{
                slid1Id,
                slid3Id,slid4Id};

        // Both paths end in doview, which needs the layouts array above: offline it runs at once,
        // online later in onPostExecute.
        getDataofTheYear();

    }

/**
 * Builds the dots and the pager, after CoreData has been filled. dotsLayout must be looked up
 * before addBottomDots uses it.
 */
public void doview(){
    viewPager = findViewById(R.id.view_pager);
    dotsLayout = findViewById(R.id.layoutDots);

    // adding bottom dots
    addBottomDots(0);

    // making notification bar transparent
    changeStatusBarColor();
    // Each doview call makes a fresh adapter, so its pages read CoreData as it stands at this
    // point.
    myViewPagerAdapter = new MyViewPagerAdapter();
    viewPager.setAdapter(myViewPagerAdapter);
    // Of the listener's callbacks, only onPageSelected does anything: it redraws the dots for the
    // new page.
    viewPager.addOnPageChangeListener(viewPagerPageChangeListener);

}
    /**
     * A connected mobile or wifi network counts as online. A device without one of them, such as
     * a wifi-only tablet, has no NetworkInfo for it.
     */
    public boolean isInternet() {
        ConnectivityManager conMgr =  (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if ((mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED) ||
                (wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED) )
        {
            return true;
        }
        return false;
    }
    /**
     * Online status alone chooses between downloading and reading the cache. The cached file's age
     * plays no part.
     */
    private boolean isToUpdate(){
        boolean isUp = false;
        if(isInternet()){
            isUp = true;
        }else{
            isUp = false;
        }
        return isUp;
    }

    /**
     * The whole file is the year string; readFromFile drops its line breaks. A missing file yields
     * "".
     */
    private String getCurrentyear(){

        return readFromFile("/currentyear.txt").toString();
    }

    /**
     * Picks the data source and makes sure doview runs once data is in CoreData: immediately when
     * offline, or from onPostExecute after a successful download.
     */
    private void getDataofTheYear(){
        if(isToUpdate()){
            new FetchAnalysisTask().execute();
        }else{
            // Offline with no cached file for this year, readFromFile returns "". The JSON parse
            // then fails, CoreData stays an empty list and the pager is still built, with
            // zero-valued charts and an empty list page.
            StringToDataYear(readFromFile("/yearfile_"+currentYear+".txt"));
            doview();
        }
    }

    //   *************************   READING FROM FILE    *****************************
    private String readFromFile(String filestr) {

        // The path is the shared data directory, a fixed subfolder, then filestr, which therefore
        // must start with a slash. Lines are joined with no separator, so a file holding the lines
        // "[{" and "}]" reads as "[{}]". Any IOException, including a missing file, is printed,
        // and the text read so far is returned, usually "".
        String ret = "";
        File appDirectory = new File( Configs.DATA_DIR + "/ZABMUTARA14" );
        File logDirectory = new File( appDirectory + filestr );

        try {
            FileInputStream inputStream = new FileInputStream(logDirectory);

            DataInputStream ds1 = new DataInputStream(inputStream);
            BufferedReader br = new BufferedReader(new InputStreamReader(ds1));
            String receiveString = "";

            while ( (receiveString = br.readLine()) != null ) {
                ret = ret + receiveString;
            }

            // Closing the DataInputStream also closes the FileInputStream it wraps.
            ds1.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return ret;
    }
    /**
     * Does the network request off the main thread, while onPreExecute and onPostExecute touch
     * views on the main thread. The text field carries the reply from doInBackground to
     * onPostExecute.
     */
    public class FetchAnalysisTask extends AsyncTask<Void, Void, Boolean> {
        String text = "";

        FetchAnalysisTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pbar.setVisibility( ProgressBar.VISIBLE );
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            // The year is appended to the server address as the year query parameter.
            String data = Configs.SERVER + "api/getAnalysis.php?year="+currentYear;

            try {
                URL url = new URL(data);
                URLConnection conn = url.openConnection();
                // Enabling output makes an HTTP connection send a body and switches it to POST;
                // the body written below is the same URL string.
                conn.setDoOutput(true);

                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                wr.write(data);
                wr.flush();
                wr.close();

                // Reply lines are joined with no separator into a single string before text is
                // set.
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line;

                while((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                reader.close();
                text = sb.toString();

            } catch(Exception e) {
                // text is assigned only after the whole reply has been read, so any exception
                // here, whether from the URL, the connection or the read, leaves it "".
                // onPostExecute treats that as no data.
                System.out.println("XXXURLLLLLLEEERRR: "+ e.getMessage());
            }

            // The flag is always true and onPostExecute ignores it; success is judged from text
            // alone.
            return true;
        }
        @Override
        protected void onPostExecute(Boolean result) {
            pbar.setVisibility( ProgressBar.GONE );
            // A reply equal to "NULL" in any case means no data, and an empty text a failed
            // request: neither touches the cache or the pager, so the cached year stays.
            if(!text.equalsIgnoreCase("NULL") && !text.isEmpty()){
                 // The raw reply is cached before parsing, so a later offline start reads the same
                 // JSON through the else branch of getDataofTheYear.
                 writeToFile(text, "/yearfile_" + currentYear + ".txt");
                StringToDataYear(text);
                doview();

            }
        }
        @Override
        protected void onCancelled() {

            // Hides the progress bar if the task is cancelled, since onPostExecute is not called
            // in that case.
            pbar.setVisibility( ProgressBar.GONE );
        }
    }

    //   *************************   WRITING  TO FILE    *****************************

    private void writeToFile(String data, String file) {
        // Creates the subfolder if needed. A FileWriter opened without the append flag replaces
        // earlier content, so each successful fetch overwrites that year's cache. The file
        // argument keeps its leading slash, and File(parent, child) still resolves it under
        // fileDir.
        try {
            File fileDir = new File(Configs.DATA_DIR + "/ZABMUTARA14");
            if (!fileDir.exists())
                fileDir.mkdirs();
            File newFile = new File(fileDir, file);
            FileWriter myWriter = new FileWriter(newFile);

            myWriter.append(data);

            myWriter.flush();
            myWriter.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects a JSON array of objects in which every one of the eleven keys is present. Numbers
     * are read as text and parsed, so "bdb":"2.5" becomes 2.5, while "nsesi" and "total" must
     * parse as integers. A missing key ends the loop through the JSONException catch, keeping
     * earlier rows. Example: {"bidang":"A","bdb":"2",…,"nsesi":"1","total":"10"} adds a YData with
     * bdb 2.0 and total 10.
     */
    public void StringToDataYear(String json){
        CoreData = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                YData yData = new YData();
                yData.bidang =jsonObject.getString("bidang");
                yData.bdb =Double.parseDouble(jsonObject.getString("bdb"));
                yData.blb =Double.parseDouble(jsonObject.getString("blb")) ;
                yData.bsdb  =Double.parseDouble(jsonObject.getString("bsdb"));
                yData.bslb =Double.parseDouble(jsonObject.getString("bslb"));
                yData.sbdb  =Double.parseDouble(jsonObject.getString("sbdb"));
                yData.sblb  =Double.parseDouble(jsonObject.getString("sblb"));
                yData.tb  =Double.parseDouble(jsonObject.getString("tb"));
                yData.ll  =Double.parseDouble(jsonObject.getString("ll"));
                yData.num_sesi  =Integer.parseInt(jsonObject.getString("nsesi"));
                yData.total  =Integer.parseInt(jsonObject.getString("total"));

                CoreData.add(yData);

            }
        } catch (JSONException e) {
            System.out.println("XXXXXXXXXXXXXXXXYYYYYYYYY6");
        }

    }

    /**
     * Reads profiles.txt from the same data folder and returns one Student per array element,
     * holding its name and level. With a missing file or bad JSON it returns the students parsed
     * so far, which may be an empty list.
     */
    public ArrayList<Student> getProfiles(){
        ArrayList<Student> allStudent = new ArrayList<Student>();

        String json = readFromFile("/profiles.txt");
        try {
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                  Student std = new Student();
                std.name=jsonObject.getString("name");
                std.level=jsonObject.getString("level");

                allStudent.add(std);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        return allStudent;
    }

    //viewpager change listener
    ViewPager.OnPageChangeListener viewPagerPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            addBottomDots(position);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    };

    /**
     * Removes and recreates all dots on every call instead of recolouring them. Both colour arrays
     * are indexed by the current page, so each resource array needs at least layouts.length
     * entries. Example for page 1 of three: all three dots get colorsInactive[1], then dot 1 gets
     * colorsActive[1].
     */
    private void addBottomDots(int currentPage) {
        dots = new TextView[layouts.length];

        int[] colorsActive = getResources().getIntArray(R.array.array_dot_active);
        int[] colorsInactive = getResources().getIntArray(R.array.array_dot_inactive);

        dotsLayout.removeAllViews();
        for (int i = 0; i < dots.length; i++) {
            dots[i] = new TextView(this);
            // The HTML entity renders as a bullet character, which serves as the dot.
            dots[i].setText(Html.fromHtml("&#8226;"));
            dots[i].setTextSize(35);
            dots[i].setTextColor(colorsInactive[currentPage]);
            dotsLayout.addView(dots[i]);
        }

        // The guard keeps an empty layouts array from indexing past the end of dots.
        if (dots.length > 0)
            dots[currentPage].setTextColor(colorsActive[currentPage]);
    }

    private int getItem(int i) {
        return viewPager.getCurrentItem() + i;
    }

    //  Making notification bar transparent
    private void changeStatusBarColor() {
        // The status bar colour can only be set from API 21, hence the version check. The
        // system-bar-backgrounds flag must be set for the colour to take effect. Older devices
        // keep their default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * View pager adapter
     */
    public class MyViewPagerAdapter extends PagerAdapter {
        /**
         * Fetched again by instantiateItem and by each builder, so it carries nothing between
         * pages.
         */
        private LayoutInflater layoutInflater;

        public MyViewPagerAdapter() {
        }


        /**
         * The layout at layouts[position] must contain headtitle, charttitle and a PieChartView
         * with id chartv. The pie comes from generatSlid0data, and the title puts the year above a
         * fixed caption.
         */
        private View doSlid0(ViewGroup container, int position){
            layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(layouts[position], container, false);
            TextView tit1 = (TextView) view.findViewById(R.id.headtitle);
            TextView tit = (TextView) view.findViewById(R.id.charttitle);
            tit1.setText("");
            tit.setText(currentYear+"\nOVERALL STUDENTS ANALYSIS (PERCENTAGE)");
            PieChartView pv = (PieChartView) view.findViewById(R.id.chartv);
            pv.setPieChartData(generatSlid0data());
            return view;
        }

        private View doSlid1(ViewGroup container, int position) {
            layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(layouts[position], container, false);
            TextView tit1 = (TextView) view.findViewById(R.id.headtitle);
            TextView tit = (TextView) view.findViewById(R.id.charttitle);
            tit1.setText("");
            tit.setText(currentYear);

            BarChart barChart = view.findViewById(R.id.barchart);

                ArrayList<BarEntry> barEntriesdd = new ArrayList<>();
                ArrayList<BarEntry> barEntriesdl = new ArrayList<>();
                ArrayList<BarEntry> barEntriesll = new ArrayList<>();
                ArrayList<BarEntry> barEntriestb = new ArrayList<>();
                float nn= 120000;
                barEntriesdd.add(new BarEntry(nn,0));
                nn= 220000;
                barEntriesdl.add(new BarEntry(nn,0));
                nn= 130000;
                barEntriesll.add(new BarEntry(nn,0));
                nn= 90000;
                barEntriestb.add(new BarEntry(nn,0));

                nn= 130000;
                barEntriesdd.add(new BarEntry(nn,1));
                nn= 230000;
                barEntriesdl.add(new BarEntry(nn,1));
                nn= 190000;
                barEntriesll.add(new BarEntry(nn,1));
                nn= 130000;
                barEntriestb.add(new BarEntry(nn,1));

                nn= 150000;
                barEntriesdd.add(new BarEntry(nn,2));
                nn= 210000;
                barEntriesdl.add(new BarEntry(nn,2));
                nn= 220000;
                barEntriesll.add(new BarEntry(nn,2));
                nn= 150000;
                barEntriestb.add(new BarEntry(nn,2));

                nn= 150000;
                barEntriesdd.add(new BarEntry(nn,3));
                nn= 220000;
                barEntriesdl.add(new BarEntry(nn,3));
                nn= 170000;
                barEntriesll.add(new BarEntry(nn,3));
                nn= 190000;
                barEntriestb.add(new BarEntry(nn,3));

                BarDataSet bardataset = new BarDataSet(barEntriesdd,"DB");
                bardataset.setColor( Color.rgb(104, 241, 175));

                BarDataSet bardataset2 = new BarDataSet(barEntriesdl,"LB");
                bardataset2.setColor( Color.rgb(164, 228, 251));

                BarDataSet bardataset3 = new BarDataSet(barEntriesll,"LL");
                bardataset3.setColor( Color.rgb(242, 247, 158));

                BarDataSet bardataset4 = new BarDataSet(barEntriestb,"TB");
                bardataset4.setColor( Color.rgb(255, 102, 0));

                BarData data = new BarData();
                data.addDataSet(bardataset);
                data.addDataSet(bardataset2);
                data.addDataSet(bardataset3);
                data.addDataSet(bardataset4);

                data.setValueFormatter(new LargeValueFormatter());
                barChart.setData(data);


            return view;
        }

        /**
         * Only headtitle and chartv are looked up, so this layout needs just those two; chartv
         * must be a ColumnChartView here.
         */
        private View doSlid2(ViewGroup container, int position) {
            layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(layouts[position], container, false);
            TextView tit1 = (TextView) view.findViewById(R.id.headtitle);
            tit1.setText("");
            ColumnChartView chartTop = (ColumnChartView) view.findViewById(R.id.chartv);
            chartTop.setColumnChartData(generateSlide2Data());

            return view;


        }
        /**
         * Builds one pie per CoreData row with a positive getTotal() and shows them through
         * ChartDataAdapter in a ListView. Rows at 0 or below are only logged, which also keeps
         * generatSlid3data from dividing by zero. List order follows CoreData order.
         */
        private View doSlid3(ViewGroup container, int position) {

            layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(layouts[position], container, false);
            TextView tit1 = (TextView) view.findViewById(R.id.headtitle);
            tit1.setText("" );
            ListView lview1 = (ListView) view.findViewById(R.id.listView1);

            ArrayList<PieChartData> chartdata = new ArrayList<>();

            for(int i = 0; i<CoreData.size(); i++){
                if(CoreData.get(i).getTotal()> 0){
                    chartdata.add(generatSlid3data(i));
                }else{
                    System.out.println("SESSION CHECK2: ("+CoreData.get(i).bidang+" - N:)"+CoreData.get(i).num_sesi);
                }

            }
            ChartDataAdapter madapter = new ChartDataAdapter(getApplicationContext(),chartdata);
            lview1.setAdapter(madapter);



            return view;
        }
        // Helper method: generate some random data
        private BarData generateData(int idn) {
            ArrayList<BarEntry> entries = new ArrayList<>();
            for (int index = 0; index < 12; index++)
                entries.add(new BarEntry((float) (Math.random() * 70 + 30), index));
            BarDataSet set = new BarDataSet(entries, "New DataSet "+idn);
            set.setColors( ColorTemplate.VORDIPLOM_COLORS);
            set.setBarShadowColor( Color.rgb(203, 203, 203));
            BarData d = new BarData();
            d.addDataSet(set);
            return d;
        }
        private ColumnChartData generateDefaultData() {
            int numSubcolumns = 1;
            int numColumns = 8;
            List<Column> columns = new ArrayList<>();
            List<SubcolumnValue> values;
            for (int i = 0; i < numColumns; ++i) {
                values = new ArrayList<>();
                for (int j = 0; j < numSubcolumns; ++j) {
                    values.add(new SubcolumnValue((float) Math.random() * 50f + 5, ChartUtils.pickColor()).setLabel("Hii".toCharArray()));
                }
                Column column = new Column(values);
                column.setHasLabels(true);
                column.setHasLabelsOnlyForSelected(true);
                columns.add(column);
            }

            ColumnChartData data = new ColumnChartData(columns);

            Axis axisX = new Axis();
            Axis axisY = new Axis().setHasLines(true);

            data.setAxisXBottom(axisX);
            data.setAxisYLeft(axisY);


            return data;
        }
      //****  SLIDE 0
        private PieChartData generatSlid0data() {
            double bdb=0;
            double blb=0;
            double bsdb=0;
            double bslb=0;
            double sbdb=0;
            double sblb=0;
            double tb=0;
            double ll=0;
            for(int i = 0; i<CoreData.size(); i++){
                bdb+= CoreData.get(i).bdb;
                blb+= CoreData.get(i).blb;
                bsdb+= CoreData.get(i).bsdb;
                bslb+= CoreData.get(i).bslb;
                sbdb+= CoreData.get(i).sbdb;
                sblb+= CoreData.get(i).sblb;
                tb+= CoreData.get(i).tb;
                ll+= CoreData.get(i).ll;
            }
            List<SliceValue> values = new ArrayList<SliceValue>();

            // The denominator is the sum of the eight categories, so these eight slices add up to
            // 100%. With no data at all (CoreData empty) it is 1, and every slice 0 rather than NaN.
            double allST = Math.max(1, bdb+blb+bsdb+bslb+sbdb+sblb+tb+ll);
            double bdbPer = (bdb*100)/allST;
            double blbPer = (blb*100)/allST;
            double bsdbPer = (bsdb*100)/allST;
            double bslbPer = (bslb*100)/allST;
            double sbdbPer = (sbdb*100)/allST;
            double sblbPer = (sblb*100)/allST;
            double tbPer = (tb*100)/allST;
            // The "#.0" pattern always shows one decimal and drops a leading zero: 12.34 gives
            // "12.3" and 0.5 gives ".5".
            DecimalFormat df = new DecimalFormat("#.0");
            double llPer = (ll*100)/allST;
                 String sl = "BDB "+df.format(bdbPer)+"%";
                SliceValue sv = new SliceValue((float) bdbPer, ChartUtils.nextColor())
                        .setLabel(sl.toCharArray());
                values.add(sv);

                sl = "BLB "+df.format(blbPer)+"%";
                SliceValue sv2 = new SliceValue((float) blbPer, ChartUtils.nextColor())
                        .setLabel(sl.toCharArray());
                values.add(sv2);

                sl = "BSDB "+df.format(bsdbPer)+"%";
                SliceValue sv3 = new SliceValue((float) bsdbPer, ChartUtils.nextColor())
                        .setLabel(sl.toCharArray());
                values.add(sv3);

                sl = "BSLB "+df.format(bslbPer)+"%";
                SliceValue sv4 = new SliceValue((float) bslbPer, ChartUtils.nextColor())
                        .setLabel(sl.toCharArray());
                values.add(sv4);
                sl = "SBDB "+df.format(sbdbPer)+"%";
                SliceValue sv5 = new SliceValue((float) sbdbPer, ChartUtils.nextColor())
                       .setLabel(sl.toCharArray());
                values.add(sv5);


                sl = "SBLB "+df.format(sblbPer)+"%";
                SliceValue sv6 = new SliceValue((float) sblbPer, ChartUtils.nextColor())
                        .setLabel(sl.toCharArray());
                values.add(sv6);
                sl = "TB "+df.format(tbPer)+"%";
                SliceValue sv7 = new SliceValue((float) tbPer, ChartUtils.nextColor())
                        .setLabel(sl.toCharArray());
                values.add(sv7);
                sl = "LL "+df.format(llPer)+"%";
                SliceValue sv8 = new SliceValue((float) llPer, ChartUtils.nextColor())
                        .setLabel(sl.toCharArray());

                values.add(sv8);


            PieChartData data = new PieChartData(values);

            data.setHasLabels(true);
            data.setHasCenterCircle(true);

            data.setSlicesSpacing(24);

            // The centre of the overall pie shows a fixed caption followed by the year.
            data.setCenterText1("ABM UTARA "+currentYear);

            // Get font size from dimens.xml and convert it to sp(library uses sp values).
            data.setCenterText1FontSize(ChartUtils.px2sp(getResources().getDisplayMetrics().scaledDensity,
                    (int) getResources().getDimension(R.dimen.pie_chart_text1_size)));

            return data;
        }
       // **** SLIDE 3 *********/

        private PieChartData generatSlid3data(int pos) {

            List<SliceValue> values = new ArrayList<SliceValue>();

                DecimalFormat df = new DecimalFormat("#.0");
                    String sl = "BDB " +df.format((CoreData.get(pos).bdb*100)/CoreData.get(pos).getTotal())+"%";
                SliceValue sv = new SliceValue((float) ((CoreData.get(pos).bdb*100)/CoreData.get(pos).getTotal()), ChartUtils.nextColor())
                    .setLabel(sl.toCharArray());
                values.add(sv);

                sl = "BLB\n" +df.format((CoreData.get(pos).blb*100)/CoreData.get(pos).getTotal())+"%";
                SliceValue sv2 = new SliceValue((float) ((CoreData.get(pos).blb*100)/CoreData.get(pos).getTotal()), ChartUtils.nextColor())
                    .setLabel(sl.toCharArray());
                values.add(sv2);
            double x = (CoreData.get(pos).bsdb*100)/CoreData.get(pos).getTotal();
            sl = "BSDB\n" +df.format(x)+"%";
            SliceValue sv3 = new SliceValue((float) x, ChartUtils.nextColor())
                    .setLabel(sl.toCharArray());
            values.add(sv3);

            x = (CoreData.get(pos).bslb*100)/CoreData.get(pos).getTotal();
            sl = "BSLB\n" +df.format(x)+"%";
            SliceValue sv4 = new SliceValue((float) x, ChartUtils.nextColor())
                    .setLabel(sl.toCharArray());
            values.add(sv4);

            x = (CoreData.get(pos).sbdb*100)/CoreData.get(pos).getTotal();
            sl = "SBDB\n" +df.format(x)+"%";
            SliceValue sv5 = new SliceValue((float) x, ChartUtils.nextColor())
                    .setLabel(sl.toCharArray());
            values.add(sv5);

            x = (CoreData.get(pos).sblb*100)/CoreData.get(pos).getTotal();
            sl = "SBLB\n" +df.format(x)+"%";
            SliceValue sv6 = new SliceValue((float) x, ChartUtils.nextColor())
                    .setLabel(sl.toCharArray());
            values.add(sv6);

            x = (CoreData.get(pos).tb*100)/CoreData.get(pos).getTotal();
            sl = "TB\n" +df.format(x)+"%";
            SliceValue sv7 = new SliceValue((float) x, ChartUtils.nextColor())
                    .setLabel(sl.toCharArray());
            values.add(sv7);

            x = (CoreData.get(pos).ll*100)/CoreData.get(pos).getTotal();
            sl = "LL\n" +df.format(x)+"%";
            SliceValue sv8 = new SliceValue((float) x, ChartUtils.nextColor())
                    .setLabel(sl.toCharArray());
            values.add(sv8);

            PieChartData data = new PieChartData(values);

            data.setHasLabels(true);
             data.setHasCenterCircle(true);

            data.setSlicesSpacing(24);

            // The centre shows the row's bidang, which tells apart the pies in the list.
            data.setCenterText1(CoreData.get(pos).bidang);

            // Get font size from dimens.xml and convert it to sp(library uses sp values).
            data.setCenterText1FontSize(ChartUtils.px2sp(getResources().getDisplayMetrics().scaledDensity,
                    (int) getResources().getDimension(R.dimen.pie_chart_text1_size)));

            return data;
        }

        /**
         * Sums the eight fields over all rows and adds each positive sum as a sub-value of one
         * single column. Sums of 0 or less are left out, and an empty CoreData gives a column with
         * no values. The order is BDB, BLB, SBDB, SBLB, BSDB, BSLB, TB, LL, which differs from the
         * pie order. Labels carry the raw double, so a sum of 12 shows as "BDB-12.0".
         */
        private ColumnChartData generateSlide2Data() {
            List<Column> columns = new ArrayList<>();

            double bdb=0;
            double blb=0;
            double bsdb=0;
            double bslb=0;
            double sbdb=0;
            double sblb=0;
            double tb=0;
            double ll=0;
            for(int i = 0; i<CoreData.size(); i++){
                bdb+= CoreData.get(i).bdb;
                blb+= CoreData.get(i).blb;
                bsdb+= CoreData.get(i).bsdb;
                bslb+= CoreData.get(i).bslb;
                sbdb+= CoreData.get(i).sbdb;
                sblb+= CoreData.get(i).sblb;
                tb+= CoreData.get(i).tb;
                ll+= CoreData.get(i).ll;

            }

            List<SubcolumnValue> values = new ArrayList<>();

            if(bdb > 0){
                values.add(new SubcolumnValue((float) bdb, ChartUtils.nextColor()).setLabel(("BDB-"+bdb).toCharArray()));

            }
            if(blb > 0){
                values.add(new SubcolumnValue((float) blb, ChartUtils.nextColor()).setLabel(("BLB-"+blb).toCharArray()));

            }
            if(sbdb > 0){
                values.add(new SubcolumnValue((float) sbdb, ChartUtils.nextColor()).setLabel(("SBDB-"+sbdb).toCharArray()));

            }
            if(sblb > 0){
                values.add(new SubcolumnValue((float) sblb, ChartUtils.nextColor()).setLabel(("SBLB-"+sblb).toCharArray()));

            }
            if(bsdb > 0){
                values.add(new SubcolumnValue((float) bsdb, ChartUtils.nextColor()).setLabel(("BSDB-"+bsdb).toCharArray()));

            }
            if(bslb > 0){
                values.add(new SubcolumnValue((float) bslb, ChartUtils.nextColor()).setLabel(("BSLB-"+bslb).toCharArray()));

            }
            if(tb > 0){
                values.add(new SubcolumnValue((float) tb, ChartUtils.nextColor()).setLabel(("TB-"+tb).toCharArray()));

            }
            if(ll > 0){
                values.add(new SubcolumnValue((float) ll, ChartUtils.nextColor()).setLabel(("LL-"+ll).toCharArray()));

            }

            Column column = new Column(values);
            column.setHasLabels(true);
            // Labels are drawn on every sub-value, not only on a selected one.
            column.setHasLabelsOnlyForSelected(false);
            columns.add(column);


            ColumnChartData dataen = new ColumnChartData(columns);


            return dataen;
        }

        /**
         * Gives each list row its own PieChartView. Rows are reused through a ViewHolder kept in
         * the view's tag, so a recycled row only needs new data set on its chart. The super
         * constructor gets resource 0 because getView inflates the row layout itself.
         */
        private class ChartDataAdapter extends ArrayAdapter<PieChartData> {

            public ChartDataAdapter(Context context, List<PieChartData> objects) {
                super(context, 0, objects);
            }


            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                PieChartData p = getItem(position);
                ViewHolder holder = null;

                if (convertView == null) {
                    holder = new ViewHolder();

                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_barchart, null);

                    holder.chart = (PieChartView) convertView.findViewById(R.id.chartv);
                    holder.subttitle = (TextView) convertView.findViewById(R.id.subcharttitle);

                    convertView.setTag(holder);

                } else {
                    // A recycled row already holds its chart reference in the tag, which saves
                    // another findViewById.
                    holder = (ViewHolder) convertView.getTag();
                }


                holder.chart.setPieChartData(p);

                return convertView;
            }

            private class ViewHolder {

                PieChartView chart;
                TextView subttitle;
            }



        }

        /**
         * Maps pager position to a builder: 0 is the overall pie, 1 the column chart and 2 the
         * per-row pie list, and any other position falls back to the overall pie. The view must be
         * added to the container here and returned as the page key, which isViewFromObject
         * compares by identity.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view;
            switch (position) {
                case 0:
                    view = doSlid0(container, position);
                    break;
                case 1:
                    view = doSlid2(container, position);
                    break;
                case 2:
                    view = doSlid3(container, position);
                    break;
                default:
                    view = doSlid0(container, position);
            }

            container.addView(view);

            return view;

        }

        @Override
        public int getCount() {
            // The page count follows layouts, so a new layout entry also needs a matching case in
            // instantiateItem.
            return layouts.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes a page the pager no longer keeps. If that page returns, instantiateItem
            // rebuilds it, charts included, from the current CoreData.
            View view = (View) object;
            container.removeView(view);
        }
    }

}
