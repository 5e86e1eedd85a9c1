/*
 * Inflates the about layout and wires four of its views so that tapping each opens a fixed web
 * address in whatever app handles ACTION_VIEW.
 */
package com.evvaza.mano.e_gotjob;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The about page shown on the login screen, where no BackHandlerInterface hosts it.
 */
public class FragmentAbout2 extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about, container, false);
        openOnClick(view.findViewById(R.id.abmwebsite), "http://www.sampleacademy.example/");
        openOnClick(view.findViewById(R.id.imgfb), "https://www.facebook.com/sampleacademyofficials/");
        openOnClick(view.findViewById(R.id.imgig), "http://instagram.com/sampleacademy");
        openOnClick(view.findViewById(R.id.imgtwit), "https://twitter.com/SAMPLEACADEMY");
        return view;
    }

    /**
     * Each call attaches its own listener capturing its own address, so the views share no state.
     * The fragment's startActivity needs the fragment attached to an activity when the tap
     * happens.
     */
    private void openOnClick(View link, final String address) {
        link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(address));
                startActivity(browserIntent);
            }
        });
    }
}
