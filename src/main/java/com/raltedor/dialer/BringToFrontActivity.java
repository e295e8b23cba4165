/*
 * Finishes immediately on creation, so starting it shows no screen of its own.
 */
package com.raltedor.dialer;

import android.app.Activity;
import android.os.Bundle;

public class BringToFrontActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		finish();
	}
}
