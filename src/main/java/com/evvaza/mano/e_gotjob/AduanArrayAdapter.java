/*
 * Feeds a list of Aduan records to an AdapterView, inflating aduan_row for each row and hiding the
 * answer block when answerby is empty. The adapter stores the caller's list reference, so
 * deleteItems and addItem change that same list and then tell the view to redraw.
 */
package com.evvaza.mano.e_gotjob;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class AduanArrayAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<Aduan> mDataSource;
    public AduanArrayAdapter(Context context, ArrayList<Aduan> items){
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
        // Ids are just positions, so they shift when items are removed or added.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not used, so no visibility left
        // over from an earlier item carries into this row.
        View rowView = mInflater.inflate(R.layout.aduan_row, parent, false);

        TextView sender = (TextView)rowView.findViewById(R.id.sender_name);
        TextView subject = (TextView)rowView.findViewById(R.id.subject);
        TextView date_in = (TextView)rowView.findViewById(R.id.date_in);

        LinearLayout answerlayout = (LinearLayout)rowView.findViewById(R.id.answerview);
        TextView answerby = (TextView)rowView.findViewById(R.id.answerby);
        TextView answer = (TextView) rowView.findViewById(R.id.answer);
        TextView date_answer = (TextView)rowView.findViewById(R.id.date_answer);

        Aduan mAduan = (Aduan)getItem(position);
        // answerby must not be null, since equalsIgnoreCase is called on it; an empty string hides
        // the whole answer block.
        if(mAduan.answerby.equalsIgnoreCase("")){
            answerlayout.setVisibility(View.GONE);
        }
        sender.setText(mAduan.sender_name);
        subject.setText(mAduan.subject);
        date_in.setText(mAduan.date_in);
        answerby.setText(mAduan.answerby);
        answer.setText(mAduan.answer);
        date_answer.setText(mAduan.date_answer);
        return rowView;
    }
    public void deleteItems(){
        mDataSource.clear();
        notifyDataSetChanged();
    }
    public void addItem(Aduan x){
        mDataSource.add(x);
        notifyDataSetChanged();
    }

}
