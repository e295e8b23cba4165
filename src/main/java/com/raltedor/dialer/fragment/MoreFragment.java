/*
 * Second screen of the dialer: its buttons share one click handler that reconnects through
 * CallController, dials the stored IVR number or opens AboutActivity.
 */
package com.raltedor.dialer.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.raltedor.dialer.AboutActivity;
import com.raltedor.dialer.CallController;
import com.raltedor.dialer.DialerPrefs;
import com.raltedor.dialer.Main;
import com.raltedor.dialer.Prefs;
import com.raltedor.dialer.R;

public class MoreFragment extends Fragment implements View.OnClickListener {
    private ImageButton reconnectButton;
    private ImageButton ivrButton;
    private ImageButton vasButton;
    private ImageButton aboutButton;
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.more_fragment, container, false);
    }
    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        reconnectButton = getView().findViewById(R.id.more_reconnect);
        ivrButton = getView().findViewById(R.id.more_ivr);
        vasButton = getView().findViewById(R.id.more_vas);
        aboutButton = getView().findViewById(R.id.more_about);
        reconnectButton.setOnClickListener(this);
        ivrButton.setOnClickListener(this);
        vasButton.setOnClickListener(this);
        aboutButton.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        // Each action needs a live activity, so each case returns early while the fragment is
        // detached or its activity is finishing.
        switch (v.getId()) {
            case R.id.more_reconnect:
                if(getActivity() == null || getActivity().isFinishing())
                    return;
                // The reauth counter is reset to 0 before the reconnect starts, and then the
                // activity's back handling runs.
                Prefs.putInt(getActivity(), DialerPrefs.reauthCountKey, 0);
                CallController.getInstance().reconnect();
                ((Main) getActivity()).onBackPressed();
                break;
            case R.id.more_ivr:
                if(getActivity() == null || getActivity().isFinishing())
                    return;
                String ivrNumber = Prefs.getString(getActivity(), DialerPrefs.dialerIvrKey,"");
                // An empty stored value means no IVR number is set, and nothing is dialed.
                if(!ivrNumber.equals("")){
                    CallController.getInstance().call(ivrNumber);
                }
                break;
            case R.id.more_about:
                if(getActivity() == null || getActivity().isFinishing())
                    return;
                Intent intent = new Intent();
                intent.setClass(getActivity(), AboutActivity.class);
                startActivity(intent);
                break;
            // Ids without a case do nothing.
            default:
                break;
        }
    }
}
