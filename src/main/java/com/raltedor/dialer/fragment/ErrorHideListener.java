/*
 * Finishes hideErrorLayout, because the fade-out only animates the layout. When the fade ends the
 * layout becomes GONE, which lets showErrorLayout slide it in again, and its text is cleared.
 */
package com.raltedor.dialer.fragment;

import android.view.View;
import android.view.animation.Animation;

final class ErrorHideListener implements Animation.AnimationListener {
    final DialerFragment fragment;

    ErrorHideListener(DialerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        fragment.errorLayout.setVisibility(View.GONE);
        fragment.errorText.setText("");
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }
}
