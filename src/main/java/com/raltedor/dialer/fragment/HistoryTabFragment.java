/*
 * Lists the device call log as "name number" rows in a plain ListView, and rebuilds the list on
 * every resume in the call log's default sort order. The rows and the calls list are filled in
 * step, so a tapped position finds its name and number directly and passes them to
 * Main.onContactPicked.
 */
package com.raltedor.dialer.fragment;

import android.app.Fragment;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.CallLog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.raltedor.dialer.Main;

import java.util.ArrayList;

/**
 * History tab: the phone's recent calls, newest first. Picking one hands its name and number to
 * Main, which dials it from the Dialer.
 */
public class HistoryTabFragment extends Fragment implements AdapterView.OnItemClickListener {
    /**
     * Holds one {name, number} pair per adapter row, with the same index, so onItemClick can look
     * a row up by its position alone.
     */
    private final ArrayList<String[]> calls = new ArrayList<String[]>();
    private ListView list;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        list = new ListView(inflater.getContext());
        list.setOnItemClickListener(this);
        return list;
    }

    /**
     * Reloads the list each time the tab shows.
     */
    @Override
    public final void onResume() {
        super.onResume();
        // Clearing first keeps calls from growing on each resume; stale entries would also shift
        // positions away from the new rows.
        calls.clear();
        ArrayList<String> rows = new ArrayList<String>();
        Cursor cursor = getActivity().getContentResolver().query(CallLog.Calls.CONTENT_URI,
                new String[] { CallLog.Calls.CACHED_NAME, CallLog.Calls.NUMBER }, null, null,
                CallLog.Calls.DEFAULT_SORT_ORDER);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // A missing cached name becomes "", so the row reads " 555" rather than "null
                // 555".
                String name = cursor.getString(0) == null ? "" : cursor.getString(0);
                calls.add(new String[] { name, cursor.getString(1) });
                rows.add(name + " " + cursor.getString(1));
            }
            cursor.close();
        }
        list.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, rows));
    }

    /**
     * The position is valid for calls because the adapter was built from the same loop, in the
     * same order.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ((Main) getActivity()).onContactPicked(calls.get(position)[0], calls.get(position)[1], 1);
    }
}
