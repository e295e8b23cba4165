package com.raltedor.dialer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Demo account request: a form dialog with the country, its dialling code and two fields. Submit
 * sends it to the accounts portal through DemoRequestTask, which shows a field's error or the
 * result.
 */
public class DemoActivity extends Activity implements View.OnClickListener, DialogInterface.OnClickListener {
	private static final String[] requestKeys = { "country", "country_code", "name", "email" };

	Spinner countrySpinner;
	TextView countryCodeText;
	final HashMap<String, String> countryCodeMap = new HashMap<String, String>();
	EditText primaryField;
	EditText secondaryField;
	AlertDialog formDialog;
	ProgressDialog progressDialog;
	int statusCode;
	String statusMessage;
	private View formView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String[] countries = getResources().getStringArray(R.array.countries);
		String[] codes = getResources().getStringArray(R.array.country_codes);
		for (int i = 0; i < countries.length; i++)
			countryCodeMap.put(countries[i], codes[i]);

		formView = getLayoutInflater().inflate(R.layout.demo_form, null);
		countrySpinner = formView.findViewById(R.id.countrySpinner);
		countryCodeText = formView.findViewById(R.id.countryCode);
		primaryField = formView.findViewById(R.id.primaryField);
		secondaryField = formView.findViewById(R.id.secondaryField);
		countrySpinner.setOnItemSelectedListener(new CountrySelectedListener(this));

		resetFormDialog();
	}

	/**
	 * Shows the form in a new dialog, with the entries kept. Submit leaves it open while the
	 * request runs; Cancel closes the activity.
	 */
	final void resetFormDialog() {
		if (formView.getParent() != null)
			((ViewGroup) formView.getParent()).removeView(formView);

		formDialog = new AlertDialog.Builder(this)
		.setTitle("Request Demo")
		.setView(formView)
		.setCancelable(false)
		.setPositiveButton("Submit", null)
		.setNegativeButton("Cancel", this)
		.create();
		formDialog.show();
		formDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(this);
	}

	@Override
	public void onClick(View submit) {
		new DemoRequestTask(this).execute(countrySpinner.getSelectedItem().toString(),
				countryCodeText.getText().toString(), primaryField.getText().toString(),
				secondaryField.getText().toString());
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		finish();
	}

	final void showFieldError(EditText field, String text) {
		field.setError(text);
		field.requestFocus();
	}

	final void showResultDialog(String title, String text) {
		new AlertDialog.Builder(this)
		.setTitle(title)
		.setMessage(text)
		.setCancelable(false)
		.setPositiveButton("Ok", new DemoResultClickListener(this, title))
		.show();
	}

	/**
	 * The portal's request: country, country_code, name and email, in the order given.
	 */
	static JSONObject buildRequestData(String... userData) throws JSONException {
		JSONObject data = new JSONObject();
		for (int i = 0; i < requestKeys.length && i < userData.length; i++)
			data.put(requestKeys[i], userData[i]);
		return data;
	}
}
