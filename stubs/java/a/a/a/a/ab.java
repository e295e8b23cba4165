package a.a.a.a;

import android.app.Notification;

/**
 * Replacement for the support library's notification builder implementation, whose name was
 * scrambled: a(af) builds the Notification through the framework's Notification.Builder.
 */
public class ab {
	private static final ab instance = new ab();

	public static ab a() {
		return instance;
	}

	@SuppressWarnings("deprecation")
	public Notification a(af builder) {
		return new Notification.Builder(builder.context)
				.setSmallIcon(builder.r.icon)
				.setContent(builder.r.contentView)
				.setContentIntent(builder.d)
				.setContentText(builder.c)
				.build();
	}
}
