/*
 * Supplies the search screen as a fragment whose view is only the inflated search layout, with no
 * state, data loading or listeners.
 */
package com.melvilix.android.eqrabook.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.melvilix.android.tasmee.R;

// ###################################################################
public class SearchFragment extends Fragment {
    // ###################################################################
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false lets the fragment manager attach the view to the container.
        return inflater.inflate(R.layout.fragment_eqrabook_search, container, false);
    }
}
