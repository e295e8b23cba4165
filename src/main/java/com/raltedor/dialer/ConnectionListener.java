package com.raltedor.dialer;

import com.component.ConnectionState;

/**
 * Receives each connection state that CallController passes on, with its text ("" for none).
 */
public interface ConnectionListener {
	public void onStateChanged(ConnectionState state, String message);
}
