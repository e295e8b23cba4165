package a.a.a.a;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

/**
 * Replacement for the support library's notification builder, whose name was scrambled: r holds
 * the icon and content view, d the content intent and c the content text; ab builds from it.
 */
public class af {
	final Context context;
	public Notification r = new Notification();
	public PendingIntent d;
	public CharSequence c;

	public af(Context context) {
		this.context = context;
	}
}
