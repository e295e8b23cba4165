/*
 * Footer loop: each run shows the next messages entry, selected so the TextView can marquee, and
 * reposts itself every 10 seconds. For "A|B|C" the footer shows A, B, C, then A again.
 */
package com.raltedor.dialer.fragment;

final class FooterRotator implements Runnable {
    final DialerFragment fragment;

    FooterRotator(DialerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        if (fragment.messageIndex >= fragment.messages.length) {
            fragment.messageIndex = 0;
        }
        fragment.footerText.setText(fragment.messages[fragment.messageIndex]);
        fragment.footerText.setSelected(true);
        fragment.messageIndex++;
        fragment.footerHandler.postDelayed(this, 10000);
    }
}
