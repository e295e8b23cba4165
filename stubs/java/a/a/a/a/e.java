package a.a.a.a;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Replacement for the support library's Fragment, whose name was scrambled: a framework Fragment
 * that hands its lifecycle on to the scrambled members the app's fragments override.
 */
public class e extends Fragment {
	/** The fragment's view. */
	public View I;
	/** The fragment's activity. */
	public Activity t;

	/** Makes the fragment's view. */
	public View a(LayoutInflater inflater, ViewGroup container) {
		return null;
	}

	/** Runs once the activity is created. */
	public void a(Bundle savedInstanceState) {
	}

	/** Runs on resume. */
	public void n() {
	}

	/** Runs on pause. */
	public void p() {
	}

	/** Runs on stop. */
	public void q() {
	}

	public final void a(boolean hasMenu) {
		setHasOptionsMenu(hasMenu);
	}

	public final void a(Intent intent) {
		startActivity(intent);
	}

	public final Activity c() {
		return getActivity();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		t = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		I = a(inflater, container);
		return I;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		a(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		n();
	}

	@Override
	public void onPause() {
		super.onPause();
		p();
	}

	@Override
	public void onStop() {
		super.onStop();
		q();
	}
}
