/*
 * Dial-pad screen: keys from Dialpad build a number in an EditText, the call key dials through
 * CallController, and connection-state updates appear as status text, a status light, an animated
 * dots suffix, a rotating footer, a balance and a slide-in error layout. State changes arrive in
 * onStateChanged, are posted with a delay to stateHandler and applied by StateHandler. onResume
 * instead redraws from the static CallSession fields. The last contact name and number are kept in
 * Prefs: they are saved on call and on pause and restored on resume, so the number survives
 * clearDisplay.
 */
package com.raltedor.dialer.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.component.ConnectionState;
import com.raltedor.dialer.CallController;
import com.raltedor.dialer.CallSession;
import com.raltedor.dialer.CksTabService;
import com.raltedor.dialer.ConnectionListener;
import com.raltedor.dialer.DialerPrefs;
import com.raltedor.dialer.Main;
import com.raltedor.dialer.Prefs;
import com.raltedor.dialer.R;
import com.raltedor.dialer.view.Dialpad;
import com.raltedor.dialer.view.DialpadListener;

public class DialerFragment extends Fragment implements DialpadListener, ConnectionListener {


    TextView stateText;
    ImageView stateLight;
    private TextView nameText;
    TextView errorText;
    TextView balanceText;
    TextView contactText;
    TextView footerText;
    private Animation slideInAnimation;
    private Animation fadeOutAnimation;
    /**
     * Footer entries, taken from the footer pref split on "|". startFooterRotation sets this
     * before it posts FooterRotator, the only reader.
     */
    String[] messages;
    FrameLayout errorLayout;
    EditText phoneNumberEdit;
    final int dotIntervalMs = 700;

    /**
     * dotCount cycles from 1 to maxDots, with a new frame every dotIntervalMs. startDotsAnimation
     * resets it and sets the base text that the dots follow.
     */
    int dotCount = 1;
    int maxDots = 5;
    String dotsBaseText = "";

    /**
     * Index in messages of the next footer entry. It is not reset when the rotation restarts, so a
     * new start resumes where the last one stopped. FooterRotator wraps it to 0 when the new list
     * is shorter.
     */
    int messageIndex = 0;
    final Handler footerHandler = new Handler();
    final Runnable footerRotator = new FooterRotator(this);

    /**
     * Does nothing while detached. Pending rotations are removed before the new post, so a repeat
     * call from each Registering or Registered update never runs two loops. The first entry shows
     * after one second.
     */
    final void startFooterRotation() {
        if(getActivity() != null){
            String dialerName = Prefs.getString(CksTabService.getContext(), DialerPrefs.dialerNameKey,"");

            String footerText = Prefs.getString(CksTabService.getContext(), DialerPrefs.dialerFooterKey, "");
            messages = footerText.split("\\|");
            footerHandler.removeCallbacks(footerRotator);
            nameText.setText(dialerName);
            footerHandler.postDelayed(footerRotator, 1000);
        }
    }

    private ToneGenerator toneGenerator;
    /**
     * Receives every state message from onStateChanged, with a ConnectionState value as what and
     * the text as obj.
     */
    @SuppressLint("HandlerLeak") public final Handler stateHandler = new StateHandler(this);
    final Handler dotsHandler = new Handler();
    final Runnable dotsRunnable = new DotsAnimator(this);

    /**
     * Wipes the screen and stops the footer loop. Callers that need the number kept must save it
     * first, as onPause does.
     */
    final void clearDisplay(){
        nameText.setText("");
        footerHandler.removeCallbacks(footerRotator);
        footerText.setText("");
        balanceText.setText("");
        contactText.setText("");
        phoneNumberEdit.getText().clear();
    }

    /**
     * Reads back what saveContact stored. When nothing is stored, both fields become empty.
     */
    private void restoreContact(){
        String contactName = Prefs.getString(CksTabService.getContext(), "dialerContactName","");
        String contactNumber = Prefs.getString(CksTabService.getContext(), "dialerContactNumber","");
        contactText.setText(contactName);
        phoneNumberEdit.setText(contactNumber);
    }

    /**
     * Keys go through the EditText's own onKeyDown, so they insert or delete at the cursor.
     */
    private void sendKey(int keyCode) {
        if (keyCode == KeyEvent.KEYCODE_PLUS) {
            // a single plus sign, only at the start of the number
            if (!phoneNumberEdit.getText().toString().contains("+") && (phoneNumberEdit.getText().toString().equals("") || phoneNumberEdit.getSelectionStart() == 0)) {
                KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
                phoneNumberEdit.onKeyDown(keyCode, event);
            }
        } else {
            KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
            phoneNumberEdit.onKeyDown(keyCode, event);
        }
    }

    /**
     * Restarts the dots at one with the new base text. Removing pending runs first keeps a single
     * loop, and the zero delay shows the first frame on the next pass of the message queue.
     */
    void startDotsAnimation(String baseText) {
        dotsBaseText = baseText;
        dotCount = 1;
        dotsHandler.removeCallbacks(dotsRunnable);
        dotsHandler.postDelayed(dotsRunnable, 0);
    }

    /**
     * Slides in only from GONE. Further errors while the layout is showing just replace errorText
     * and do not restart the animation.
     */
    public final void showErrorLayout() {
        if (errorLayout.getVisibility() == View.GONE) {
            errorLayout.setVisibility(View.VISIBLE);
            errorLayout.startAnimation(slideInAnimation);
        }
    }

    /**
     * The fade leaves the view VISIBLE, and ErrorHideListener sets it GONE when the animation
     * ends. The listener is set on each call because the same Animation object is reused.
     */
    public final void hideErrorLayout() {
        if (errorLayout.getVisibility() == View.VISIBLE) {
            fadeOutAnimation.setAnimationListener(new ErrorHideListener(this));
            errorLayout.startAnimation(fadeOutAnimation);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialer_fragment, container, false);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        stateText  = getView().findViewById(R.id.dialerState);
        stateLight = getView().findViewById(R.id.dialerStateLight);
        nameText = getView().findViewById(R.id.dialerName);
        errorText = getView().findViewById(R.id.dialerError);
        balanceText = getView().findViewById(R.id.dialerBalance);
        contactText = getView().findViewById(R.id.dialerContact);
        footerText = getView().findViewById(R.id.dialerFooter);
        errorLayout = getView().findViewById(R.id.errorLayout);
        phoneNumberEdit = getView().findViewById(R.id.EditTextPhoneNumber);
        phoneNumberEdit.setOnTouchListener(new EditTouchListener(this));
        // The animations and the soft-input mode are set only once per fragment instance, because
        // these fields outlive a recreated view.
        if (slideInAnimation == null || fadeOutAnimation == null) {
            slideInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_up);
            fadeOutAnimation = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out);
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        }
        Dialpad dialpadView = getView().findViewById(R.id.dialerFragmentKeypad);
        dialpadView.setOnDialpadKeyListener(this);
        // Stays null if construction fails, and onClick then skips tones.
        if (toneGenerator == null) {
            try {
                toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
            } catch (Exception e) {
                toneGenerator = null;
            }
        }
        // Queues a message with what -1 and no text. StateHandler sends it to its default branch
        // when fromValue maps -1 to no listed state, and that branch registers this fragment for
        // state updates.
        stateHandler.sendEmptyMessage(-1);
    }

    @Override
    public final void onStateChanged(ConnectionState state, String message) {
        if (state != null) {
            Message msg = Message.obtain();
            msg.what = state.getValue();
            msg.obj = message;
            if (state == ConnectionState.JContact || state == ConnectionState.EAuthenticating || state == ConnectionState.EAuthTrying ) {
                stateHandler.sendMessageDelayed(msg, 100);
            } else {
                stateHandler.sendMessageDelayed(msg, 1000);
            }
        }
    }

    /**
     * Stores the last name and number for restoreContact. Nothing is stored while getActivity()
     * is null.
     */
    public final void saveContact(String n,String p) {
        if (getActivity() != null){
            Prefs.putString(CksTabService.getContext(),"dialerContactName", n);
            Prefs.putString(CksTabService.getContext(),"dialerContactNumber", p);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Queued state messages that onStop removed are not replayed, so the screen is rebuilt
        // from CallSession's state, message and balance.
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        // A null state or EAccessPoint leaves the screen as it is. With a pending action, that
        // action runs instead and nothing is redrawn.
        if (CallSession.state != null && CallSession.state != ConnectionState.EAccessPoint && !CallSession.pendingAction) {
            if (CallSession.state != null) {
                if (CallSession.state != ConnectionState.JBalanceReceived && CallSession.state != ConnectionState.JContact) {
                    // As in StateHandler, the stored message shows as an error for every state
                    // except balance and contact.
                    if (CallSession.message != null && !CallSession.message.equals("")) {
                        errorText.setText(CallSession.message);
                        showErrorLayout();
                    }
                }
                if (CallSession.state == ConnectionState.EConnectionError || CallSession.state == ConnectionState.EUnregistered) {
                    dotsHandler.removeCallbacks(dotsRunnable);
                    stateText.setTextColor(Color.RED);
                    stateText.setText("Unregistered");
                    stateLight.setImageResource(R.drawable.offline);
                } else if (CallSession.state == ConnectionState.EAuthenticating || CallSession.state == ConnectionState.EAuthTrying) {
                    // clearDisplay runs before restoreContact below, so the saved name and number
                    // come back while the balance and footer stay empty.
                    clearDisplay();
                    stateText.setTextColor(Color.WHITE);
                    startDotsAnimation("Authenticating");
                    stateLight.setImageResource(R.drawable.offline);
                }else if (CallSession.state == ConnectionState.ERegistering) {
                    stateText.setTextColor(Color.WHITE);
                    startDotsAnimation("Registering");
                    stateLight.setImageResource(R.drawable.waiting);
                    startFooterRotation();
                } else if (CallSession.state == ConnectionState.ERegistered) {
                    dotsHandler.removeCallbacks(dotsRunnable);
                    stateText.setTextColor(Color.WHITE);
                    stateText.setText("Registered");
                    stateLight.setImageResource(R.drawable.online);
                    startFooterRotation();
                    // The stored balance is shown only when it is non-empty.
                    if (CallSession.balance != null && !CallSession.balance.equals("")) {
                        balanceText.setText("Balance: "+ CallSession.balance);
                    }
                }
            }
            restoreContact();
        } else if (CallSession.pendingAction) {
            CallSession.runPendingAction();
        }
    }

    @Override public void onClick(int buttonId, int toneId) {
        // Each press first plays the key's tone for 100 ms, unless toneId is -1 or no
        // ToneGenerator exists.
        if (toneGenerator != null && toneId != -1) {
            toneGenerator.startTone(toneId, 100);
        }
        String nameText;
        String phoneText;
        switch (buttonId) {
            case -110324: // backspace
                sendKey(KeyEvent.KEYCODE_DEL);
                break;
            case -110323: // clear
                phoneNumberEdit.getText().clear();
                contactText.setText("");
                break;
            case -1324: // new contact
                // The trimmed number opens the system show-or-create contact screen, forced to
                // create. An empty or blank number does nothing.
                String numberNew = phoneNumberEdit.getText().toString().trim();
                if (!numberNew.equals("")) {
                    Intent intent = new Intent(ContactsContract.Intents.SHOW_OR_CREATE_CONTACT, Uri.parse("tel:" + numberNew));
                    intent.putExtra(ContactsContract.Intents.EXTRA_FORCE_CREATE,true);
                    startActivity(intent);
                }
                break;
            case -15624: // call
                nameText = contactText.getText().toString();
                phoneText = phoneNumberEdit.getText().toString();
                // The contact label is cleared on every call press. The lookup below or
                // restoreContact may set it again.
                contactText.setText("");

                // This code opens Main's clear-data dialog in any connection state and is never
                // dialed.
                if(phoneText.equals("*#0101#")){
                    ((Main)getActivity()).showClearDataDialog();
                    break;
                }else if (!phoneText.equals("") && CallSession.state == ConnectionState.ERegistered) {
                    if(nameText.equals("")){
                        // With no name shown, the display name of the first PhoneLookup row labels
                        // the call. With no match the name stays empty.
                        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneText));
                        Cursor cursor = getActivity().getContentResolver().query(uri, new String[] {"display_name"}, null, null, null);
                        if (cursor != null && cursor.getCount() > 0) {
                            cursor.moveToFirst();
                            nameText = cursor.getString(0);
                            cursor.close();
                            contactText.setText(nameText);
                        } else if (cursor != null) {
                            cursor.close();
                        }
                    }
                    nameText = nameText == null ? "" : nameText;
                    CallController.getInstance().call(phoneText);
                    // Saved after dialing, so a later call press with an empty field refills this
                    // name and number.
                    saveContact(nameText,phoneText);
                    break;
                }else if (phoneText.equals("") && CallSession.state != null && CallSession.state == ConnectionState.ERegistered ) {
                    restoreContact();
                }
                break;
            default:
                // Any other button id goes to sendKey as a KeyEvent key code.
                sendKey(buttonId);
                break;
        }
    }

    @Override
    public final void onPause() {

        // restoreContact in onResume reads this pair back.
        saveContact(contactText.getText().toString(),phoneNumberEdit.getEditableText().toString());

        clearDisplay();

        // Released here and rebuilt in onActivityCreated when null.
        if (toneGenerator != null) {
            toneGenerator.release();
            toneGenerator = null;
        }
        super.onPause();
    }

    @Override
    public final void onStop() {
        // Drops queued state messages and the delayed hide tasks that StateHandler posted to
        // itself. clearDisplay in onPause has already stopped the footer loop.
        stateHandler.removeCallbacksAndMessages(null);
        dotsHandler.removeCallbacks(dotsRunnable);
        super.onStop();
    }
}
