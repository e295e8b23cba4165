/*
 * Sends a demo-registration request for DemoActivity in the background. onPreExecute shows a
 * non-cancelable progress dialog, doInBackground POSTs the user's fields to the registration URL,
 * and onPostExecute closes the dialog and acts on the JSON reply. Statuses 8 to 13 close and reset
 * the form dialog, and 8, 9, 11 and 12 then mark a field with the server message. Any other status
 * shows a result dialog, and a null or unparsable reply shows Server Error.
 */
package com.raltedor.dialer;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public final class DemoRequestTask extends AsyncTask<String, Void, String> {
	final DemoActivity demoActivity;

	final String serverUrl;
	final String registrationUrl;
	
	protected final void onPreExecute() {
		demoActivity.progressDialog = new ProgressDialog(demoActivity);
		demoActivity.progressDialog.setMessage("Requesting Demo...");
		demoActivity.progressDialog.setCancelable(false);
		demoActivity.progressDialog.show();
	}

	public DemoRequestTask(DemoActivity demoAct) {
		demoActivity 	= demoAct;
	    serverUrl 		= "https://accounts.example";
	    registrationUrl = serverUrl + "/portal/user_registration?";
}

	private String sendRegistration(String... userData) {
		// Any failure, network or otherwise, leaves this null, and onPostExecute then shows the
		// Server Error dialog.
		String sResponse = null;

		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// All user data travels as a single form field named data, which holds the string form
			// of buildRequestData's result.
			nameValuePairs.add(new BasicNameValuePair("data", DemoActivity.buildRequestData(userData).toString()));
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost 	  = new HttpPost(registrationUrl);
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse response = httpclient.execute(httppost);
			sResponse = EntityUtils.toString(response.getEntity());
		}
		catch(Exception e) {}

		return sResponse;
	}

	protected final String doInBackground(String... userData) 
	{ 
		return sendRegistration(userData); 
	}

	protected final void onPostExecute(String result) {		
		if (demoActivity.progressDialog.isShowing()) {
			demoActivity.progressDialog.dismiss();
			// Set to null so that the next task builds a fresh dialog in onPreExecute.
			demoActivity.progressDialog = null;
		}

		try {
			// Reset first, so a parse failure leaves status 0 and an empty message rather than the
			// previous request's values.
			demoActivity.statusCode = 0;
			demoActivity.statusMessage = "";
			
			JSONObject j = new JSONObject(result);
			demoActivity.statusCode = Integer.parseInt(j.get("status").toString());
			demoActivity.statusMessage = j.get("message").toString();
			
			// Codes 10 and 13 are in this range but match no case below, so they close the form
			// without marking a field.
			if((demoActivity.statusCode >= 8) && (demoActivity.statusCode <= 13)) {
				if(demoActivity.formDialog != null) {
					demoActivity.formDialog.dismiss(); 
					demoActivity.resetFormDialog(); 
				}
				
				switch(demoActivity.statusCode) {
					case 8:
						demoActivity.showFieldError(demoActivity.primaryField, demoActivity.statusMessage);
						break;
						
					case 9:
						demoActivity.showFieldError(demoActivity.secondaryField, demoActivity.statusMessage);
						break;
						
					case 11:
						demoActivity.showFieldError(demoActivity.primaryField, demoActivity.statusMessage);
						break;
						
					case 12:
						demoActivity.showFieldError(demoActivity.secondaryField, demoActivity.statusMessage);
						break;
				}
			}
			else {
				// Only status 0 counts as success; e.g. status 5 shows "Failed" with the server's
				// message.
				demoActivity.showResultDialog((demoActivity.statusCode == 0) ? "Success" : "Failed", demoActivity.statusMessage);
			}
		} catch(Exception e) { 
			demoActivity.showResultDialog("Error", "Server Error"); 
		}
	}
}
