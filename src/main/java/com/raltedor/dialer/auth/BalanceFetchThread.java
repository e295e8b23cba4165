/*
 * Fetches the user's balance over HTTP on its own thread. It uses the balance URL saved by
 * BalanceChecker, with the username put in place of <pin>. A short reply is reduced to its first
 * number, formatted with two decimals and passed to the native library; any exception ends the
 * thread without reporting.
 */
package com.raltedor.dialer.auth;

import com.raltedor.dialer.CksTabService;
import com.raltedor.dialer.DialerPrefs;
import com.raltedor.dialer.Prefs;
import com.raltedor.dialer.ckslib.CksNativeLibrary;

import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Retrieve balance from the server.
 */
final class BalanceFetchThread extends Thread {
	final BalanceChecker owner;
	BalanceFetchThread(BalanceChecker owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		// When no URL is saved, the default from DialerPrefs.selectedProfile is used; a request is
		// made only if the URL holds <pin> and a username is saved.
		String url = Prefs.getString(
				CksTabService.getContext(), DialerPrefs.dialerBalanceUrlKey,
				DialerPrefs.selectedProfile);
		String pin = Prefs.getString(
				CksTabService.getContext(), DialerPrefs.usernameKey, "");
		String requestUrl = "";

		// For example, bal?p=<pin> with username 1234 becomes bal?p=1234.
		if (url != null && url.contains("<pin>") && !pin.equals("")) {
			requestUrl = url.replace("<pin>", pin);
		}
		else {
			return;
		}

		try {
			/**
			 * Request balance data from the server.
			 */
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet httpget = new HttpGet(requestUrl);
			HttpResponse response = httpClient.execute(httpget);
			HttpEntity entity = response.getEntity();

			String text = EntityUtils.toString(entity);

			/**
			 * Attempt to parse the returned text.
			 */
			if (text != null && text.length() < 20) {
				// Replies of 20 characters or more are ignored; for a reply such as Balance: 12.5
				// the pattern picks 12.5, which is formatted as 12.50.
				Pattern pattern = Pattern
						.compile("[-+]?\\d*\\.?\\d+([eE][-+]?\\d+)?");

				Matcher matcher = pattern.matcher(text);

				if (matcher.find()) {
					text = matcher.group();
				}

				// If no number matched, the whole text is parsed, and a parse failure lands in the
				// catch block, so no balance is reported.
				double number = Double.parseDouble(text);
				DecimalFormat formatter = new DecimalFormat("0.00");

				text = formatter.format(number);

				CksNativeLibrary.getInstance()
				.receivedBalance(text);
			}

		} catch (Exception e) {
		}
	}
}
