package com.evvaza.mano.e_gotjob;

import android.app.Fragment;
import android.os.Bundle;

/**
 * A student screen that handles back itself: on start it tells the hosting activity that it is
 * the one showing, so that the activity hands back presses to it.
 */
public abstract class BackHandledFragment extends Fragment {
    protected BackHandlerInterface backHandlerInterface;

    public abstract String getTagText();

    public abstract boolean onBackPressed();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        backHandlerInterface = (BackHandlerInterface) getActivity();
    }

    @Override
    public void onStart() {
        super.onStart();
        backHandlerInterface.setSelectedFragment(this);
    }

    public interface BackHandlerInterface {
        void setSelectedFragment(BackHandledFragment backHandledFragment);
    }
}
