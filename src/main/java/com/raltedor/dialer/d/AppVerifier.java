package com.raltedor.dialer.d;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.raltedor.dialer.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Checks whether some data matches known values, to verify the app is
 * running unmodified.
 */
public final class AppVerifier
{
	/**
	 * The legitimate app name.
	 */
	private static String expectedAppName = "ExampleDialer";

	/**
	 * The legitimate version name.
	 */
	public static String versionName = "5.6.0";

	/**
	 * The legitimate version code.
	 */
	public static int versionCode = 9;

	/**
	 * Hashes of the legit application icon.
	 */
	private static String [] knownHashes =
	{
		"84f69c455759f48ca4e37eaa5dbf56e5",
		"89389e19c1e192e71a3ec00469adecf0",
		"214e35164fb64eed2211d3b63c2dfa8b",
		"6d0269cee7e6073c8c4cef5589b066db",
		"776ff986d61a4a07623513ccfe614897",
		"f73af6084d76404e9c4a0898dfe5cf1c",
		""
	};

	/**
	 * Computes the hash of the icon of the given context. This would normally be
	 * the app's context, so this would return the MD5 hash of the app's icon.
	 * @param context The app's context
	 * @return The MD5 hash as an hex string.
	 */
	public static String computeIconHash(Context context)
	{
		// Stays empty when the icon cannot be read or hashed, because every exception below is
		// swallowed.
		String hash = "";

		try
		{
			InputStream iconStream = context.getResources().openRawResource(R.drawable.ic_launcher);
			hash = md5Hex(org.a.a.a.a_2.a(iconStream));
		}
		catch (Resources.NotFoundException e) {}
		catch (IOException e) {}
		catch (Exception e) {}

		return hash;
	}

	/**
	 * Computes the hex MD5 digest of the given data.
	 * @param object The data to hash.
	 * @return The MD5 hash as an hex string.
	 */
	private static String md5Hex(byte object[])
	{
		String string = null;

		try
		{
			string = new String(object, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			return null;
		}

        MessageDigest md = null;

        try
		{
        	md = java.security.MessageDigest.getInstance("MD5");
        }
        catch (NoSuchAlgorithmException e) {}

        md.update(string.getBytes(), 0, string.length());
        
        // BigInteger drops leading zeros, so a digest whose first byte is below 0x10 gives fewer
        // than 32 hex digits; stored hashes must use the same formatting.
        string = new BigInteger(1, md.digest()).toString(16);

        return string;
	}

	/**
	 * Verifies the given information identifies a completely unmodified app.
	 * @param appContext Context object obtained from an activity or service component.
	 * @param appName The name of the app.
	 * @param iconHash The MD5/hex hash of the icon of the app.
	 * @param versionName The version name of the app.
	 * @param versionCode The version code number of the app.
	 */
	public static boolean verify(Context appContext,
	                             String appName,
	                             String iconHash,
	                             String versionName,
	                             int versionCode)
	{
		// Verify the function's arguments.
		if ((appName == null || appName.equals(expectedAppName)) &&
		    (versionName == null || versionName.equals(AppVerifier.versionName)) &&
		    versionCode == AppVerifier.versionCode)
		{
			// Reached only when each name matches or is null and versionCode equals the stored
			// value.
			boolean iconVerified = true;
			
			// Verify the icon.
			int dpi = appContext.getResources().getDisplayMetrics().densityDpi;

			boolean dpiSupported = false;

			// Only these five densities lead to an icon check; on any other density the icon is
			// accepted unchecked.
			switch (dpi)
			{
				case DisplayMetrics.DENSITY_LOW:
				case DisplayMetrics.DENSITY_MEDIUM:
				case DisplayMetrics.DENSITY_HIGH:
				case DisplayMetrics.DENSITY_XHIGH:
				case DisplayMetrics.DENSITY_XXHIGH:
					dpiSupported = true;
			}

			// iconHash must be non-null here, since equals is called on it.
			if (dpiSupported)
			{
				iconVerified = false;

				for (int i = 0; i < knownHashes.length; ++ i)
				{
					if (iconHash.equals(knownHashes[i]))
					{
						iconVerified = true;

						break;
					}
				}
			}

			if (!iconVerified)
				return false;

			return true;
		}
		
		// A mismatch in name, version name or version code rejects without looking at the icon.
		return false;
	}
}
