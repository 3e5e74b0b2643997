/*
 * A lazily created singleton state that starts a direct connection to the secondary's DMD each
 * time it is entered. A root status naming the secondary leads to ConnectedToSecondary, one naming
 * the primary sends the machine back to the primary, and a lost direct link falls back to the
 * tunnel via the primary.
 */
package com.welvevia.snmp.state;

public class TryingToConnectToSecondary extends ConnectionState {
	
	private static TryingToConnectToSecondary instance = null;
	
	
	protected static TryingToConnectToSecondary instance() {
		if (instance == null) {
			instance = new TryingToConnectToSecondary();
		}
		return instance;
	}
	
	
	@Override
	protected void entryAction() {
		action.startSecondaryDmd();
	}

	
	@Override
	public void rootSaysSecondaryIsActive() {
		context.setSplitRackSide(IConnectionContext.SplitRackSide.ACTIVE);
		newState(ConnectedToSecondary.instance(), "secondary is active");
	}

	
	@Override
	public void rootSaysPrimaryIsActive() {
		// On a split rack this side is kept, marked inactive. Otherwise the primary is tried.
		if (context.isSplitRack()) {
			context.setSplitRackSide(IConnectionContext.SplitRackSide.INACTIVE);
			newState(ConnectedToSecondary.instance(), "primary is active");
		} else {
			newState(TryingToConnectToPrimary.instance(), "primary is active");
			// Runs after newState, so TryingToConnectToPrimary's entry action has already started
			// the primary's DMD when this link is killed.
			action.killSecondaryDmd();
		}
	}

	
	@Override
	public void secondaryDmdNotConnected() {
		newState(TryingToConnectToSecondaryViaTunnel.instance(), "no direct connection");
	}


	@Override
	public String toString() {
		return "Trying to connect to secondary";
	}


	
}
