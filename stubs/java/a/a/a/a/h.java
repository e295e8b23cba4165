package a.a.a.a;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.Bundle;

/**
 * Replacement for the support library's FragmentActivity, whose name was scrambled: a framework
 * Activity whose fragment manager is b_3.
 */
public class h extends Activity {
	public FragmentManager b_3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		b_3 = getFragmentManager();
	}
}
