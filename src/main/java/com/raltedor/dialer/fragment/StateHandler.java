/*
 * Applies connection-state changes to the dialer screen. DialerFragment.onStateChanged puts a
 * ConnectionState value in msg.what and its text in msg.obj, then posts them here after a delay.
 * Each message may first show its text in the error layout. Its state then sets the status text,
 * light, dots animation, footer, contact fields or balance. Delayed hide tasks are posted to this
 * handler, so the fragment's onStop removes them along with pending messages.
 */
package com.raltedor.dialer.fragment;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;

import com.component.ConnectionState;
import com.raltedor.dialer.CallController;
import com.raltedor.dialer.R;
import com.raltedor.dialer.d.DeviceInfo;

final class StateHandler extends Handler {
    final DialerFragment fragment;

    StateHandler(DialerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        int stateValue = msg.what;
        final String text = (String) msg.obj;
        // Text shows as an error for every state except balance and contact, whose text is used as
        // data below. The -1 start-up message has no text and skips this.
        if (text != null && !text.equals("") && stateValue != ConnectionState.JBalanceReceived.getValue() && stateValue != ConnectionState.JContact.getValue()){
            fragment.errorText.setText(text);
            fragment.showErrorLayout();
            // A registered notice hides itself after 5 s and an auth-retry notice after 4 s. Other
            // texts stay up until a later state hides the layout.
            if(stateValue == ConnectionState.ERegistered.getValue() && text != null && !text.isEmpty())
                postDelayed(new RegisteredHideTask(this), 5000);
            if(stateValue == ConnectionState.EAuthTrying.getValue() && text != null && !text.isEmpty())
                postDelayed(new AuthTryHideTask(this), 4000);
        }
        switch (ConnectionState.fromValue(stateValue)) {
            case EAccessPoint: break;
            case EUnregistered:
                fragment.dotsHandler.removeCallbacks(fragment.dotsRunnable);
                fragment.stateText.setTextColor(Color.RED);
                fragment.stateText.setText("Unregistered");
                fragment.stateLight.setImageResource(R.drawable.offline);
                break;
            case ERegistering:
                fragment.stateText.setTextColor(Color.WHITE);
                fragment.startDotsAnimation("Registering");
                fragment.stateLight.setImageResource(R.drawable.waiting);
                // Any error layout fades out once registering starts, even one just shown for this
                // message's text.
                fragment.hideErrorLayout();
                fragment.startFooterRotation();
                break;
            case ERegistered:
                fragment.dotsHandler.removeCallbacks(fragment.dotsRunnable);
                fragment.stateText.setTextColor(Color.WHITE);
                fragment.stateText.setText("Registered");
                fragment.stateLight.setImageResource(R.drawable.online);
                fragment.startFooterRotation();
                break;
            case EConnectionError:
                fragment.dotsHandler.removeCallbacks(fragment.dotsRunnable);
                fragment.stateText.setTextColor(Color.RED);
                fragment.stateText.setText("Unregistered");
                fragment.stateLight.setImageResource(R.drawable.offline);
                break;
            case EAuthenticating:
                fragment.stateText.setTextColor(Color.WHITE);
                fragment.startDotsAnimation("Authenticating");
                fragment.stateLight.setImageResource(R.drawable.offline);
                // clearDisplay wipes the name, footer, balance, contact and number but not
                // stateText, so the dots just started keep running.
                fragment.clearDisplay();
                break;
            case EAuthenticationError:
                fragment.dotsHandler.removeCallbacks(fragment.dotsRunnable);
                fragment.stateText.setTextColor(Color.RED);
                fragment.stateText.setText("Error");
                fragment.stateLight.setImageResource(R.drawable.offline);
                break;
            case JContact:
                if (text != null) {
                    // Text is "name-number": "Home-5551234" fills both fields and dials 5551234.
                    // It is cut at the first hyphen followed by number characters alone, so
                    // "Mary-Jane-555-1234" gives Mary-Jane and 555-1234.
                    String[] parts = text.split("-(?=[\\d\\s+*#().-]*$)", 2);
                    // Both fields are cleared first. So "Home", which has no matching hyphen,
                    // leaves them empty and dials nothing, while "-5551234" gives an empty name
                    // and still dials.
                    fragment.contactText.setText("");
                    fragment.phoneNumberEdit.getText().clear();
                    if (parts.length >= 2) {
                        if (!parts[0].equals("")) {
                            fragment.contactText.setText(parts[0]);
                        }
                        if (!parts[1].equals("")) {
                            fragment.phoneNumberEdit.setText(parts[1]);
                            // Saved before dialing, so restoreContact brings the pair back on the
                            // next resume or on a call press with an empty field.
                            fragment.saveContact(fragment.contactText.getText().toString(), fragment.phoneNumberEdit.getText().toString());
                            CallController.getInstance().call(parts[1]);
                        }
                    }
                }
                break;
            case JBalanceReceived:
                // Balance text replaces the previous value and is not shown in the error layout.
                fragment.balanceText.setText("Balance: "+text);
                break;
            case EAuthTrying:
                fragment.stateText.setTextColor(Color.WHITE);
                fragment.startDotsAnimation("Authenticating");
                fragment.stateLight.setImageResource(R.drawable.offline);
                fragment.clearDisplay();
            break;
            default:
                // Reached by the -1 message from onActivityCreated when fromValue maps it to no
                // listed state. With no network, the EConnectionError report returns here a second
                // later as a red Unregistered with a "No Internet Connection" error.
                CallController.getInstance().setConnectionListener(fragment);
                if(!DeviceInfo.isNetworkConnected(fragment.getActivity())){
                    fragment.onStateChanged(ConnectionState.EConnectionError,"No Internet Connection");
                }
                break;
        }
    }
}
