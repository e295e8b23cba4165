/*
 * Lists the dialer's connection and call states, each with a fixed integer code, and converts
 * between those codes, the enum constants and short status texts. Any unknown code becomes
 * EStateInvalid, and describe returns an empty string for states that have no text.
 */
package com.component;

public enum ConnectionState {
	/**
	 * Codes run 0 to 16 in declaration order with none repeated, so fromValue finds at most one
	 * match.
	 */
	EAccessPoint(0), EAuthenticating(1), EAuthenticationError(2), ERegistering(
			3), ERegistered(4), EUnregistered(5), ECalling(6), ERinging(7), ECallReceiving(
			8), ECallEstablished(9), EPaused(10), EStateInvalid(11), EReconnecting(
			12), EConnectionError(13), JBalanceReceived(14), JContact(15), EAuthTrying(
			16);

	private int value;

	private ConnectionState(int value) {
		this.value = value;
	}

	/**
	 * Does a linear search over all constants. For example, fromValue(9) returns ECallEstablished,
	 * while fromValue(99) or fromValue(-1) falls through to EStateInvalid.
	 */
	public static ConnectionState fromValue(int value) {
		for (ConnectionState state : values()) {
			if (state.value == value) {
				return state;
			}
		}
		return EStateInvalid;
	}
	
	/**
	 * Maps a code to its status text through fromValue, so an unknown code takes the EStateInvalid
	 * branch and yields an empty string.
	 */
	public static String describe(int value) {
		String desc = "";
		
		switch (fromValue(value)) {

		case EAuthenticating:
			desc = "Authenticating...";
			break;

		case EAuthenticationError:
			desc = "Authentication Error";
			break;

		case ERegistering:
			desc = "Registering...";
			break;
			
		case ERegistered:
			desc = "Registered";
			break;

		case EUnregistered:
			desc = "Unregistered";
			break;

        case ECalling:
        	desc = "Calling...";
        	break;
        	
        case ERinging:	
        	desc = "Ringing...";
        	break;
        	
        case ECallReceiving:
        	desc = "Incomming Call...";
        	break;
        	
        case ECallEstablished:
        	desc = "Call Connected";
        	break;	
        
        // An EConnectionError code is shown with the same text as EUnregistered.
        case EConnectionError:
        	desc = "Unregistered";
        	break;
        
		// These states leave desc empty; CksTabService treats an empty description as "show no
		// notification".
		case EAccessPoint:
		case EAuthTrying:
		case EPaused:
		case EReconnecting:
		case EStateInvalid:
		case JBalanceReceived:
		case JContact:
			break;
		}
		return desc;
	}

	public final int getValue() {
		return value;
	}

}
