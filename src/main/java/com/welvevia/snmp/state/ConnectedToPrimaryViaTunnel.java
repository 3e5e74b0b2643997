/*
 * Lazily created single state for reaching the primary through the tunnel via the secondary.
 * Unlike the direct state it has no split-rack handling, so any report that the secondary is
 * active moves to TryingToConnectToSecondary and kills the primary link. Leaving also tears down
 * the tunnel.
 */
package com.welvevia.snmp.state;

public class ConnectedToPrimaryViaTunnel extends ConnectionState {
	
	private static ConnectedToPrimaryViaTunnel instance = null;
	
	
	protected static ConnectedToPrimaryViaTunnel instance() {
		if (instance == null) {
			instance = new ConnectedToPrimaryViaTunnel();
		}
		return instance;
	}
	
	
	@Override
	protected void entryAction() {
		action.requestSystemStatus();
	}
	
	
	@Override
	protected void exitAction() {
		action.clearTable();
		// Clears the table like the direct state, but leaves the split-rack side untouched and
		// also ends the tunnel via the secondary.
		action.killTunnelViaSecondary();
	}

	
	@Override
	public void tenSecondTick() {
		action.requestRootStatusFromPrimaryDmd();
	}

	
	@Override
	public void rootSaysSecondaryIsActive() {
		newState(TryingToConnectToSecondary.instance(), "secondary has become active");
		action.killPrimaryDmd();
	}

	
	@Override
	public void primaryDmdNotConnected() {
		newState(NotConnected.instance(), "lost connection");
	}


	@Override
	public String toString() {
		return "Connected to primary via tunnel";
	}


	
}
