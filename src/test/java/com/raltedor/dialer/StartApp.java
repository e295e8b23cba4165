package com.raltedor.dialer;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Not a test: starts the app in its host as the launcher does (PDApplication, then Main from the
 * launcher intent) and prints what the screen shows. The README names the command.
 */
public class StartApp extends AppHarness {

	@Test
	public void start() {
		Main main = launchMain();
		System.out.println("== " + main.getApplication().getClass().getSimpleName() + " started "
				+ main.getClass().getSimpleName() + ", tab " + main.tabHost.getCurrentTabTag());
		print(main.getWindow().getDecorView());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing())
			System.out.println("== dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage()
					+ " [" + dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText() + "]");
	}

	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView)
			System.out.println(view.getClass().getSimpleName() + ": " + ((TextView) view).getText()
					+ (((TextView) view).getHint() != null ? " (" + ((TextView) view).getHint() + ")" : ""));
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
