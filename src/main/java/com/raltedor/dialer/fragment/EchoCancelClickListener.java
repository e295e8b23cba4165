/*
 * Toggles the echo-cancel option on the settings screen. A click stores the inverse of the
 * checkbox's current state under DialerPrefs.echoOption2Key, then flips the checkbox to match. The
 * preference is written at once, apart from the Save button.
 */
package com.raltedor.dialer.fragment;

import android.view.View;

import com.raltedor.dialer.CksTabService;
import com.raltedor.dialer.DialerPrefs;
import com.raltedor.dialer.Prefs;

final class EchoCancelClickListener implements View.OnClickListener {
    final SettingsFragment settings;

    EchoCancelClickListener(SettingsFragment settings) {
        this.settings = settings;
    }

    @Override
    public final void onClick(View view) {
        // Both lines read the state from before the click, so the stored value and the new check
        // state agree.
        Prefs.putBoolean(CksTabService.getContext(), DialerPrefs.echoOption2Key, !settings.echoCancelCheck.isChecked());
        this.settings.echoCancelCheck.setChecked(!this.settings.echoCancelCheck.isChecked());
    }
}
