/*
 * Touch handler for the number field. The event goes to the view first so the cursor still moves,
 * then the soft keyboard is hidden. Returning true stops any further handling of the touch.
 */
package com.raltedor.dialer.fragment;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

final class EditTouchListener implements View.OnTouchListener {
    final DialerFragment fragment;

    EditTouchListener(DialerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        v.onTouchEvent(event);
        InputMethodManager imm = (InputMethodManager) fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(fragment.phoneNumberEdit.getWindowToken(), 0);
        return true;
    }
}
