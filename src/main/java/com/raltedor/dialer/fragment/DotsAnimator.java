/*
 * One repeating step of the status-line animation. Each run appends one more dot to the base text,
 * wrapping from five back to one, and reposts itself every 700 ms until the dotsHandler callbacks
 * are removed.
 */
package com.raltedor.dialer.fragment;

final class DotsAnimator implements Runnable {
    final DialerFragment fragment;

    DotsAnimator(DialerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        // startDotsAnimation sets dotCount to 1 and this step runs at once, so the counts go 2, 3,
        // 4, 5, 1, 2.
        if (fragment.dotCount == fragment.maxDots) {
            fragment.dotCount = 1;
        } else {
            fragment.dotCount++;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(fragment.dotsBaseText);
        for (int i = 0; i < fragment.dotCount; i++) {
            sb.append(".");
        }
        try {
            fragment.stateText.setText(sb.toString());
        } catch (Exception e) {

        }
        fragment.dotsHandler.postDelayed(this, fragment.dotIntervalMs);
    }
}
