/*
 * Keeps the demo form's country-code field in step with the country spinner, filling it from the
 * activity's country-to-code map.
 */
package com.raltedor.dialer;

import android.view.View;
import android.widget.AdapterView;

final class CountrySelectedListener implements AdapterView.OnItemSelectedListener {
	final DemoActivity demoActivity;

	CountrySelectedListener(DemoActivity demoAct) {
		this.demoActivity = demoAct;
	}

	public final void onItemSelected(AdapterView<?> av, View v, int pos, long id) 
	{
		// The placeholder entry "Select a country" clears the field instead of being looked up in
		// the map.
		if(!demoActivity.countrySpinner.getSelectedItem().toString().equals("Select a country"))
			demoActivity.countryCodeText.setText(demoActivity.countryCodeMap.get(demoActivity.countrySpinner.getSelectedItem().toString()));
		else
			demoActivity.countryCodeText.setText("");
	}

	public final void onNothingSelected(AdapterView<?> av) {}
}
