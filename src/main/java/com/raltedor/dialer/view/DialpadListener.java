package com.raltedor.dialer.view;

/**
 * Receives each key of a Dialpad: its key code or special button id, and its DTMF tone (-1 for
 * none).
 */
public interface DialpadListener {
	public void onClick(int buttonId, int toneId);
}
