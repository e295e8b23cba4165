/*
 * Shows one text view holding the app name and, on the next line, "Version " followed by the
 * version name that DeviceInfo reports for this context.
 */
package com.raltedor.dialer;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.raltedor.dialer.d.DeviceInfo;

/**
 * Shows the app's name and version.
 */
public class AboutActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		TextView about = new TextView(this);
		about.setText(getString(R.string.app_name) + "\nVersion " + DeviceInfo.getVersionName(this));
		setContentView(about);
	}
}
