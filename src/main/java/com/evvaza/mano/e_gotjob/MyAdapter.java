/*
 * List adapter that shows Job items one row each, with name, company and status texts and a marker
 * for new jobs. It keeps the list it was given rather than a copy, so deleteItems and addItem
 * change the caller's list and then tell the attached view to redraw.
 */
package com.evvaza.mano.e_gotjob;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class MyAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<Job> mDataSource;
    public MyAdapter(Context context, ArrayList<Job> items){
        mContext = context;
        mDataSource = items;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    @Override
    public int getCount() {
        return mDataSource.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataSource.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position alone, so an item's id changes when earlier items are removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every call inflates a fresh row, so no earlier row's marker visibility can carry over.
        View rowView = mInflater.inflate(R.layout.job_row, parent, false);

        TextView name = (TextView)rowView.findViewById(R.id.jobname);
        TextView company = (TextView)rowView.findViewById(R.id.compnayname);
        TextView status = (TextView)rowView.findViewById(R.id.std_status);
        TextView isnew = (TextView)rowView.findViewById(R.id.isnew);

        Job mJob = (Job)getItem(position);
        // Only "yes", in any case, shows the marker; any other value, null included, leaves the
        // layout's own visibility.
        if("yes".equalsIgnoreCase(mJob.isNew)){
            isnew.setVisibility(View.VISIBLE);
        }
        name.setText(mJob.name);
        company.setText(mJob.company);
        status.setText(mJob.std_status);
        return rowView;
    }
    public void deleteItems(){
        mDataSource.clear();
        notifyDataSetChanged();
    }
    public void addItem(Job x){
        mDataSource.add(x);
        notifyDataSetChanged();
    }

}
