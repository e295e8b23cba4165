package com.raltedor.dialer.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.raltedor.dialer.Main;

/**
 * Contact tab: opens the contact picker each time it shows. Main takes the pick, hands it to the
 * Dialer and returns there.
 */
public class ContactTabFragment extends a.a.a.a.e {
    @Override
    public final View a(LayoutInflater inflater, ViewGroup container) {
        return new View(inflater.getContext());
    }

    @Override
    public final void n() {
        super.n();
        ((Main) t).pickContact();
    }
}
