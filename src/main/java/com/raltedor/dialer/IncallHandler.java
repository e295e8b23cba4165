/*
 * Main-thread message handler for the in-call screen. Message 0 opens BringToFrontActivity and
 * closes the call screen, and message 1 starts the call timer once a call is established.
 */
package com.raltedor.dialer;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;

final class IncallHandler extends Handler {
	final IncallActivity incallActivity;

	IncallHandler(IncallActivity ac) {
		incallActivity = ac;
	}

	public final void handleMessage(Message msg) {
		switch(msg.what) {
		case 0:
			Intent bringFrontIntent = new Intent();
			bringFrontIntent.setClass(incallActivity, BringToFrontActivity.class);
			incallActivity.startActivity(bringFrontIntent);
			incallActivity.finish();
			break;

		case 1:
			// Acts only while timerStarted is false and CallSession.info exists; this handler
			// never sets timerStarted itself. The timer base comes from CallSession.info.base.
			if ((!incallActivity.timerStarted)&&(CallSession.info!=null)) {
				incallActivity.callTimer.setTextColor(Color.BLUE);
				incallActivity.callTimer.setBase(CallSession.info.base);
				incallActivity.callTimer.start();
				
				incallActivity.onCallEstablished();
				
				incallActivity.stateView.setText("Call Established");
			}
			
			break;
		}
	}
}
