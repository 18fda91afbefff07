/*
 * Fragment whose whole view comes from the about_manufacture layout, inflated with attachToRoot
 * false so the fragment manager places it in the container itself.
 */
package ru.sc72.navtelecom.info_fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;

import ru.sc72.navtelecom.R;

/**
 * Static info screen about the application that only inflates its layout.
 */
public class about_manufacture extends SherlockFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.about_manufacture, container, false);
        return rootView;
    }

}
