/*
 * OK-button handler for SettingsFragment's validation alerts; a click simply cancels, and so
 * closes, the dialog.
 */
package com.raltedor.dialer.fragment;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnClickListener {
    final SettingsFragment settings;

    DialogCancelListener(SettingsFragment settings) {
        this.settings = settings;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }
}
