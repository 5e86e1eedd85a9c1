/*
 * RecyclerView adapter for Aduan records using the aduan_row layout. Each view holder looks up the
 * row's views once, and onBindViewHolder fills them for a position. removeItem and restoreItem
 * change the caller's list and send position-specific notifications, so the RecyclerView can
 * animate the single change. The holder also exposes the row's background and foreground layouts.
 */
package com.evvaza.mano.e_gotjob;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class AduanListAdapter extends RecyclerView.Adapter<AduanListAdapter.MyViewHolder> {

    private Context context;
    private List<Aduan> aduanList;
    // constructor
    public AduanListAdapter(Context context, List<Aduan> aduanList) {
        this.context = context;
        this.aduanList = aduanList;
    }
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.aduan_row, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {

        final Aduan mAduan = aduanList.get(position);
        // Both branches set visibility because holders are reused. A holder once bound to an
        // unanswered item would otherwise keep its answer block hidden for an answered one.
        if(mAduan.answerby.equalsIgnoreCase("")){
            holder.answerlayout.setVisibility(View.GONE);
        } else {
            holder.answerlayout.setVisibility(View.VISIBLE);
        }
        holder.sender.setText(mAduan.sender_name);
        holder.subject.setText(mAduan.subject);
        holder.date_in.setText(mAduan.date_in);
        holder.answerby.setText(mAduan.answerby);
        holder.answer.setText(mAduan.answer);
        holder.date_answer.setText(mAduan.date_answer);
    }

    @Override
    public int getItemCount() {
        return aduanList.size();
    }

    public void removeItem(int position) {
        // The list is changed before notifying, so the RecyclerView sees the new count; position
        // must be within 0..size-1.
        aduanList.remove(position);
        notifyItemRemoved(position);
    }

    public void restoreItem(Aduan mAduan, int position) {
        // position may range over 0..size. For example, removing the item at 2 and then restoring
        // it at 2 puts it back where it was.
        aduanList.add(position, mAduan);
        // notify item added by position
        notifyItemInserted(position);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView sender,subject,date_in,answerby,answer,date_answer;
        public LinearLayout answerlayout;
        public LinearLayout viewBackground, viewForeground;

        public MyViewHolder(View view) {
            super(view);
            sender = (TextView) view.findViewById(R.id.sender_name);
            subject = (TextView) view.findViewById(R.id.subject);
            date_in = (TextView) view.findViewById(R.id.date_in);

            answerlayout = (LinearLayout) view.findViewById(R.id.answerview);
            answerby = (TextView ) view.findViewById(R.id.answerby);
            answer = (TextView )  view.findViewById(R.id.answer);
            date_answer = (TextView ) view.findViewById(R.id.date_answer);

            viewBackground = (LinearLayout) view.findViewById(R.id.view_background);
            viewForeground = (LinearLayout) view.findViewById(R.id.view_foreground);
        }
    }

}
