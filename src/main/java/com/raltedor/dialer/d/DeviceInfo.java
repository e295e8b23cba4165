package com.raltedor.dialer.d;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.raltedor.dialer.Prefs;

/**
 * Provides information about the device.
 */
public final class DeviceInfo
{

	/**
	 * Returns the mobile country code.
	 * @param context The application context.
	 * @return The mobile country code, the saved one if any.
	 */
	public static String getMcc(Context context)
	{
		String mcc = null;

        /**
         * First try by using saved value.
         */
		mcc = Prefs.getString(context, "mcc", "");
        // A non-empty saved value wins; otherwise "0" is the result if the lookup below throws.
        if(mcc != null && mcc.length()>0) { return mcc; } else { mcc = "0"; }

		try
		{
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

			String code = tm.getNetworkOperator();

			// Parsing the first three digits as an int drops leading zeros, e.g. operator "310260"
			// gives "310". An operator string shorter than three characters throws and leaves "0";
			// a null one gives "".
			mcc = code != null ? ( "" + Integer.parseInt(code.substring(0, 3)) ) : "";
		}
		catch (Exception e) {}

		return mcc;
	}

	/**
	 * Returns the mobile network code.
	 * @param context The application context.
	 * @return The mobile network code, the saved one if any, or "0" while on Wi-Fi.
	 */
	public static String getMnc(Context context)
	{
		String mnc = null;

        /**
         * First try by using saved value.
         */
		mnc = Prefs.getString(context, "mnc", "");
        // A non-empty saved value wins; otherwise "0" stays the result while on Wi-Fi or if the
        // lookup throws.
        if(mnc != null && mnc.length()>0) { return mnc; } else { mnc = "0"; }

        boolean wifi = true;

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        if (networkInfo == null || !networkInfo.isAvailable() || !networkInfo.isConnected()) {
            wifi = false;
        }

        if (wifi) { /*NO-OP*/ } else {

            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

                String code = tm.getNetworkOperator();

                // Everything after the first three characters is kept as text, so leading zeros
                // survive, e.g. "310260" gives "260" and "23401" gives "01".
                mnc = code != null ? ("" + code.substring(3) ) : "";
            }
            catch (Exception e) {}
        }

		return mnc;
	}

	/**
	 * Returns the IMEI (International Mobile Equipment Identity).
	 * @param context The application context.
	 * @return The IMEI number of the device.
	 */
	public static String getImei(Context context)
	{
		String imei = null;

		try
		{
			if (context == null)
				imei = "0";
			else
			{
				TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

				imei = tm.getDeviceId();
			}
		}
		catch (Exception e) {}
		finally
		{
			// A missing device ID and a thrown exception both end up as "0".
			if (imei == null)
				imei = "0";
		}

		return imei;
	}

	/**
	 * Returns the cell ID.
	 * @param context The application context.
	 * @return The cell ID number.
	 */
	public static String getCellId(Context context)
	{
		int cid = -1;

		if (context == null)
			return "0";

		try
		{
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

			// Only GSM phones report a cell ID here; any other phone type yields "0".
			switch (tm.getPhoneType())
			{
				case TelephonyManager.PHONE_TYPE_GSM:
					GsmCellLocation gsmLocation = (GsmCellLocation) tm.getCellLocation();

					if (gsmLocation != null)
						cid = gsmLocation.getCid();
			}
		}
		catch (Exception e) {}

		// Both -1 (unknown) and 0 are reported as "0".
		if (cid == -1 || cid == 0)
			cid = 0;

		return "" + cid;
	}
	
	/**
	 * Returns the major and minor parts of the app version name.
	 * @param context The application context.
	 * @return The two version numbers, major and minor.
	 */
	public static int[] getVersionParts(Context context)
	{
		int parts[] = new int[2];
		
		// Execution continues into the try; a null context then throws there and the catch leaves
		// {0, 0}.
		if (context == null)
		{
			parts[0] = 0;
			parts[1] = 0;
		}
		
		try
		{
			PackageManager pkgManager = context.getPackageManager();
			
			PackageInfo packageInfo = pkgManager.getPackageInfo(context.getPackageName(), 0);
		
			// "5.6.0" gives {5, 6}; a null name, or one with fewer than two numeric parts, falls
			// to the catch and gives {0, 0}.
			String [] names = packageInfo.versionName.split("\\.");
			
			parts[0] = Integer.parseInt(names[0]);
			parts[1] = Integer.parseInt(names[1]);
		}
		catch (Exception e)
		{
			parts[0] = 0;
			parts[1] = 0;
		}
		
		return parts;
	}

	/**
	 * Returns whether the device is connected to a network.
	 * @param context The application context.
	 * @return true if connected, false otherwise.
	 */
	public static boolean isNetworkConnected(Context context)
	{
		boolean connected = false;

		if (context == null)
			connected = false;
		else
		{
			try
			{
				ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

				NetworkInfo info = cm.getActiveNetworkInfo();

				if (info != null && info.isConnected())
					return true;
			}
			catch (Exception e) {}

			connected = false;
		}

		return connected;
	}

	/**
	 * Returns the current application version name.
	 * @return The version name, or "0" if it cannot be read.
	 */
	public static String getVersionName(Context context)
	{
		String versionName;

		// Without a context the expected version name from AppVerifier is reported instead of the
		// installed one.
		if (context == null)
			versionName = AppVerifier.versionName;
		else
		{
			PackageInfo info = null;

			try
			{
				info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			}
			catch (PackageManager.NameNotFoundException e) { e.printStackTrace(); }

			versionName = (info != null) ? info.versionName : "0";
		}

		return versionName;
	}

	/**
	 * Returns the current application version code.
	 * @return The version code, or 0 if it cannot be read.
	 */
	public static int getVersionCode(Context context)
	{
		int versionCode;

		// Without a context the expected version code from AppVerifier is reported.
		if (context == null)
			versionCode = AppVerifier.versionCode;
		else
		{
			PackageInfo info = null;

			try
			{
				info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			}
			catch (PackageManager.NameNotFoundException e) { e.printStackTrace(); }

			versionCode = (info != null) ? info.versionCode : 0;
		}

		return versionCode;
	}

}
