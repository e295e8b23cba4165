/*
 * Fetches the app's Play Store page in the background and reads the version from its
 * softwareVersion item. A version that is found goes to Main's uiHandler as message 2 after 2.5
 * seconds.
 */
package com.raltedor.dialer;

import android.os.AsyncTask;
import android.os.Message;

import org.jsoup.Jsoup;

public final class VersionCheckTask extends AsyncTask<Void, Void, String> {
	final Main mainActivity;
	
	public VersionCheckTask(Main ma) {
		mainActivity = ma;
	}
	
	private String fetchStoreVersion() 
	{
		String sNewVersion = null;
		final String url = "https://play.google.com/store/apps/details?id=" + mainActivity.getPackageName().trim();
		
		try {
			// Any failure, including a page with no matching element, leaves the result null, so
			// no message is sent.
			sNewVersion = Jsoup.connect(url).get().select("[itemprop=softwareVersion]").first().text();
		} catch(Exception e) { }
		
		return sNewVersion;
	}



	@Override
	protected String doInBackground(Void... params) {
		return fetchStoreVersion();
	}
	
	@Override
	public void onPostExecute(String extractedVersion) {
		super.onPostExecute(extractedVersion);
		
		if (extractedVersion != null) {
			// invoke checker here
			Message msg = Message.obtain();

			msg.what = 2;
			msg.obj = extractedVersion;
			mainActivity.uiHandler.sendMessageDelayed(msg, 2500);
		}
	}
}
