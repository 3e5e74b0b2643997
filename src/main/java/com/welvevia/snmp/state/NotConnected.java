package com.welvevia.snmp.state;

/**
 * A single instance is created lazily on first use. Each ten-second tick starts a new try.
 */
public class NotConnected extends ConnectionState {
	
	private static NotConnected instance = null;
	
	
	protected static NotConnected instance() {
		if (instance == null) {
			instance = new NotConnected();
		}
		return instance;
	}
	
	
	@Override
	public void tenSecondTick() {
		newState(TryingToConnectToPrimary.instance(), "try again");
	}


	@Override
	public String toString() {
		return "Not connected";
	}


	
}
