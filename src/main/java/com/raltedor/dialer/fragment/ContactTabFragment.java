package com.raltedor.dialer.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.raltedor.dialer.Main;

/**
 * Contact tab: opens the contact picker each time it shows. Main takes the pick, hands it to the
 * Dialer and returns there.
 */
public class ContactTabFragment extends Fragment {
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new View(inflater.getContext());
    }

    @Override
    public final void onResume() {
        super.onResume();
        ((Main) getActivity()).pickContact();
    }
}
