/*
 * Settings screen for the dialer account: opcode, username, password, phone number and an
 * echo-cancel toggle. onActivityCreated finds the views and wires the click handlers. onResume
 * refills every field from Prefs each time the screen shows. Save validates the input and writes
 * back to Prefs only when something differs, then asks CallController to apply the settings and
 * returns through the hosting Main activity. The echo option is stored separately, at click time,
 * by EchoCancelClickListener. A stored flag shows or hides the opcode row, and that visibility
 * decides whether the opcode is validated and compared.
 */
package com.raltedor.dialer.fragment;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raltedor.dialer.CallController;
import com.raltedor.dialer.CksTabService;
import com.raltedor.dialer.DemoActivity;
import com.raltedor.dialer.DialerPrefs;
import com.raltedor.dialer.Main;
import com.raltedor.dialer.Prefs;
import com.raltedor.dialer.R;

import java.util.Random;

public class SettingsFragment extends Fragment implements View.OnClickListener {
    private EditText opcodeEdit, usernameEdit, passwordEdit, phoneEdit;
    private Button saveButton, cancelButton;
    private LinearLayout opcodeLayout, reqDemoLayout;
    private TextView reqDemoTextView;
    private View opcodeSeparator;
    /**
     * Package-private so EchoCancelClickListener can read and flip it.
     */
    CheckedTextView echoCancelCheck;
    /**
     * Characters drawn from when Save has to invent a nine-character phone number.
     */
    private static char[] charset = "0123456879".toCharArray();

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // attachToRoot is false: the container only supplies layout parameters, and the framework
        // attaches the returned view itself.
        return inflater.inflate(R.layout.settings_fragment, container, false);
    }

    @Override
    public final void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);

        // Get pointers to all the buttons, text fields etc
        reqDemoTextView = getView().findViewById(R.id.reqDemoTextView);
        reqDemoLayout = getView().findViewById(R.id.reqDemoLayout);
        opcodeLayout = getView().findViewById(R.id.opcodeLayout);
        opcodeSeparator = getView().findViewById(R.id.opcodSeparator);
        opcodeEdit = getView().findViewById(R.id.opcode);
        usernameEdit = getView().findViewById(R.id.username);
        passwordEdit = getView().findViewById(R.id.password);
        phoneEdit = getView().findViewById(R.id.phone);
        echoCancelCheck = getView().findViewById(R.id.echoCancel);
        saveButton = getView().findViewById(R.id.save);
        cancelButton = getView().findViewById(R.id.cancel);

        // Register click handlers
        saveButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        reqDemoLayout.setOnClickListener(this);
        // The echo checkbox gets its own listener instead of this one, so its clicks never reach
        // onClick below and its preference is saved immediately rather than on Save.
        echoCancelCheck.setOnClickListener(new EchoCancelClickListener(this));
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Retrieve user/password/phone/opcode from user prefs
        int opcode = Prefs.getInt(CksTabService.getContext(),DialerPrefs.opcodeKey,0);
        String username=Prefs.getString(CksTabService.getContext(),DialerPrefs.usernameKey,"");
        String password=Prefs.getString(CksTabService.getContext(),DialerPrefs.passwordKey,"");
        String phone = Prefs.getString(CksTabService.getContext(),DialerPrefs.phoneNoKey,"");
        // When no echo setting is stored, the default comes from DialerPrefs.echoCancelDefault.
        boolean echoCancel = Prefs.getBoolean(CksTabService.getContext(),DialerPrefs.echoOption2Key, DialerPrefs.echoCancelDefault);
        // The opcode row is shown only when this flag is true. With nothing stored, it follows
        // DialerPrefs.opcodeEditableDefault.
        boolean dialerOpcodeEditable = Prefs.getBoolean(CksTabService.getContext(), DialerPrefs.dialerOpcodeEditKey,
                DialerPrefs.opcodeEditableDefault);

        reqDemoTextView.setVisibility(View.GONE);
        reqDemoLayout.setVisibility(View.GONE);

        if (! dialerOpcodeEditable) {
            opcodeLayout.setVisibility(View.GONE);
            opcodeSeparator.setVisibility(View.GONE);
        } else {
            opcodeLayout.setVisibility(View.VISIBLE);
            opcodeSeparator.setVisibility(View.VISIBLE);
            // 3370 is the value Save stores while the row is hidden. Showing it as empty means
            // that, once the row is editable, the user must type an opcode before Save passes
            // validation.
            if (opcode == 3370) {
                // If still using the default opcode then clear the opcode
                opcodeEdit.setText("");
            } else {
                // Show the stored opcode, or nothing when it is unset (ie opcode = 0)
                opcodeEdit.setText(opcode == 0 ? "" : Integer.toString(opcode));
            }
        }

        usernameEdit.setText(username);
        passwordEdit.setText(password);
        phoneEdit.setText(phone);
        // setChecked does not fire the click listener, so loading the stored state writes nothing
        // back.
        echoCancelCheck.setChecked(echoCancel);
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
        case R.id.save: {
            // Do simple validation on the user details
            boolean valid = true;
            // Checks run in order and stop at the first failure, so each press shows at most one
            // alert. The opcode is checked only while its row is visible.
            if (opcodeLayout.getVisibility() == View.VISIBLE) {
                if (opcodeEdit.getText().toString().length() <= 0) {
                    valid = false;
                    showAlert("Error","Please enter Opcode");
                } else if (! isNumeric(opcodeEdit.getText().toString())) {
                    valid = false;
                    showAlert("Error","Opcode must be numeric");
                }
            }
            if (valid == true) {
                // Username and password must be non-empty. Phone is optional, but a non-empty
                // value must be all digits; the length test comes first because isNumeric rejects
                // "".
                if (usernameEdit.getText().toString().length() <= 0) {
                    valid = false;
                    showAlert("Error","Please enter Username");
                } else if (passwordEdit.getText().toString().length() <= 0) {
                    valid = false;
                    showAlert("Error","Please enter Password");
                } else if (phoneEdit.getText().toString().length() > 0 &&
                        !isNumeric(phoneEdit.getText().toString())) {
                    valid = false;
                    showAlert("Error", "Phone number must be numeric");
                }
            }
            if (valid) {
                /*
                 * Save any change to the settings
                 */

                int preOpCode = Prefs.getInt(CksTabService.getContext(),DialerPrefs.opcodeKey,0);
                String preUsername=Prefs.getString(CksTabService.getContext(),DialerPrefs.usernameKey,"");
                String prePassword=Prefs.getString(CksTabService.getContext(),DialerPrefs.passwordKey,"");
                String prePhoneNo = Prefs.getString(CksTabService.getContext(),DialerPrefs.phoneNoKey,"");
                // currentChoice ends up true when every visible field equals what is stored. In
                // that case nothing is written and applySettings is skipped.
                boolean currentChoice = false;

                if (opcodeLayout.getVisibility() == View.VISIBLE) {
                    // The opcode is compared as a number, so "0042" matches a stored 42;
                    // validation has already limited the text to digits.
                    currentChoice =  Integer.parseInt(opcodeEdit.getText().toString()) == preOpCode &&
                                     usernameEdit.getText().toString().equals(preUsername) &&
                                     passwordEdit.getText().toString().equals(prePassword) &&
                                     phoneEdit.getText().toString().equals(prePhoneNo);
                } else {
                    currentChoice = usernameEdit.getText().toString().equals(preUsername) &&
                                     passwordEdit.getText().toString().equals(prePassword) &&
                                     phoneEdit.getText().toString().equals(prePhoneNo);
                }
                if (currentChoice == false) {
                    boolean dialerOpcodeEditable = Prefs.getBoolean(CksTabService.getContext(), DialerPrefs.dialerOpcodeEditKey, DialerPrefs.opcodeEditableDefault);
                    // A hidden opcode row forces the stored opcode to 3370, which onResume later
                    // shows as empty.
                    if (dialerOpcodeEditable) {
                        // Leading zeros are lost: "007" is stored as 7 and shown as "7" on the
                        // next resume.
                        Prefs.putInt(CksTabService.getContext(), DialerPrefs.opcodeKey, Integer.parseInt(opcodeEdit.getText().toString()));
                    } else {
                        Prefs.putInt(CksTabService.getContext(), DialerPrefs.opcodeKey, 3370);
                    }

                    Prefs.putString(CksTabService.getContext(), DialerPrefs.usernameKey, usernameEdit.getText().toString());
                    Prefs.putString(CksTabService.getContext(), DialerPrefs.passwordKey, passwordEdit.getText().toString());
                    // The phone number falls back in order: the phone field if filled, else the
                    // username if it is all digits, else nine random digits. For example, an empty
                    // phone with username "12345" stores "12345", while username "abc" gets a
                    // random number.
                    String phoneNo = usernameEdit.getText().toString();
                    if (phoneEdit.getText().toString().length() > 0) {
                        phoneNo = phoneEdit.getText().toString();
                    } else {
                        if (!isNumeric(phoneNo)) {
                        /*
                         * Generate a random phone no
                         */
                            Random random = new Random();
                            char[] result = new char[9];
                            for (int i = 0; i < result.length; i++) {
                                // Each character is picked on its own with
                                // nextInt(charset.length), so digits may repeat and the result may
                                // start with 0.
                                result[i] = charset[random.nextInt(charset.length)];
                            }
                            phoneNo = new String(result);
                        }
                    }
                    Prefs.putString(CksTabService.getContext(), DialerPrefs.phoneNoKey, phoneNo);
                    // Shows the user any number chosen by the fallback.
                    phoneEdit.setText(phoneNo);
                    Prefs.putBoolean(CksTabService.getContext(), DialerPrefs.profileSavedKey, true);
                    // Every saved change sets profileSavedKey and resets reauthCountKey to 0
                    // before applySettings runs.
                    Prefs.putInt(CksTabService.getContext(), DialerPrefs.reauthCountKey, 0);
                    Toast.makeText(getActivity(), "Settings Updated", Toast.LENGTH_SHORT).show();

                    // Called only after every Prefs write above, so the new values are already
                    // stored when applySettings runs; returnToMain then closes the screen.
                    CallController.getInstance().applySettings();
                    returnToMain();
                } else {
                    returnToMain();
                }
            }
            break;
            }
        case R.id.cancel: {
            // Leaves without saving; onResume reloads from Prefs next time, so edits are dropped.
            returnToMain();
            break;
            }
        case R.id.reqDemoLayout: {
            // Opens DemoActivity from the demo-request row, which onResume keeps hidden.
            Intent demoIntent = new Intent(getActivity() ,DemoActivity.class);
            startActivity(demoIntent);
            break;
            }
        }
    }

    /**
     * The cast throws ClassCastException unless getActivity() is a Main instance.
     */
    private void returnToMain() {
        ((Main) getActivity()).onBackPressed();
    }

    /**
     * The alert is cancelable, so the back key dismisses it as well as OK, whose
     * DialogCancelListener cancels the dialog.
     */
    private void showAlert(String title,String msg) {
        new AlertDialog.Builder(getActivity())
                .setMessage(msg)
                .setTitle(title)
                .setPositiveButton("OK", new DialogCancelListener(this))
                .setCancelable(true)
                .show();
    }

    /**
     * Accepts one or more ASCII digits covering the whole string: "123" and "007" pass, while "",
     * "12a" and "+12" fail.
     */
    private static boolean isNumeric(String str)
    {
        return str.matches("[0-9]+");
    }
}
