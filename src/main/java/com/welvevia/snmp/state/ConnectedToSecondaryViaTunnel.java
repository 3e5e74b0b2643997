/*
 * Lazily created single state for reaching the secondary through the tunnel via the primary. It
 * has no split-rack handling, so any report that the primary is active moves to
 * TryingToConnectToPrimary and kills the secondary link. Losing the secondary moves to
 * NotConnected.
 */
package com.welvevia.snmp.state;

public class ConnectedToSecondaryViaTunnel extends ConnectionState {
	
	private static ConnectedToSecondaryViaTunnel instance = null;
	
	
	protected static ConnectedToSecondaryViaTunnel instance() {
		if (instance == null) {
			instance = new ConnectedToSecondaryViaTunnel();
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
		// Besides clearing the table, leaving this state always ends the tunnel via the primary,
		// whichever state comes next.
		action.killTunnelViaPrimary();
	}

	
	@Override
	public void tenSecondTick() {
		action.requestRootStatusFromSecondaryDmd();
	}

	
	@Override
	public void rootSaysPrimaryIsActive() {
		newState(TryingToConnectToPrimary.instance(), "primary has become active");
		action.killSecondaryDmd();
	}

	
	@Override
	public void secondaryDmdNotConnected() {
		newState(NotConnected.instance(), "lost connection");
	}


	@Override
	public String toString() {
		return "Connected to secondary via tunnel";
	}


	
}
