/*
 * A lazily created singleton state that starts a direct connection to the primary's DMD each time
 * it is entered. The root status then decides: an active primary leads to ConnectedToPrimary, an
 * active secondary leads on to the secondary, and a lost direct link falls back to the tunnel via
 * the secondary.
 */
package com.welvevia.snmp.state;

public class TryingToConnectToPrimary extends ConnectionState {
	
	private static TryingToConnectToPrimary instance = null;
	
	
	protected static TryingToConnectToPrimary instance() {
		if (instance == null) {
			instance = new TryingToConnectToPrimary();
		}
		return instance;
	}
	
	
	@Override
	protected void entryAction() {
		action.startPrimaryDmd();
	}

	
	@Override
	public void rootSaysPrimaryIsActive() {
		context.setSplitRackSide(IConnectionContext.SplitRackSide.ACTIVE);
		newState(ConnectedToPrimary.instance(), "primary is active");
	}

	
	@Override
	public void rootSaysSecondaryIsActive() {
		// On a split rack this side is kept, marked inactive. Otherwise the secondary is tried.
		if (context.isSplitRack()) {
			context.setSplitRackSide(IConnectionContext.SplitRackSide.INACTIVE);
			newState(ConnectedToPrimary.instance(), "secondary is active");
		} else {
			newState(TryingToConnectToSecondary.instance(), "secondary is active");
			// Runs after newState, so the secondary's DMD is already being started by
			// TryingToConnectToSecondary's entry action when this link is killed.
			action.killPrimaryDmd();
		}
	}

	
	@Override
	public void primaryDmdNotConnected() {
		newState(TryingToConnectToPrimaryViaTunnel.instance(), "no direct connection");
	}


	@Override
	public String toString() {
		return "Trying to connect to primary";
	}


	
}
