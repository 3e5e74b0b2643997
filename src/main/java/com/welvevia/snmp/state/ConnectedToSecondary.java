/*
 * Lazily created single state for a direct connection to the secondary, mirroring
 * ConnectedToPrimary. Entering it requests system status, ticks poll the secondary for root
 * status, and leaving it clears the table and resets the split-rack side to UNKNOWN. On a split
 * rack, root reports switch the side between ACTIVE and INACTIVE. Otherwise, a report that the
 * primary is active moves to TryingToConnectToPrimary and kills the secondary link.
 */
package com.welvevia.snmp.state;

public class ConnectedToSecondary extends ConnectionState {
	
	private static ConnectedToSecondary instance = null;
	
	
	protected static ConnectedToSecondary instance() {
		if (instance == null) {
			instance = new ConnectedToSecondary();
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
		context.setSplitRackSide(IConnectionContext.SplitRackSide.UNKNOWN);
	}

	
	@Override
	public void tenSecondTick() {
		action.requestRootStatusFromSecondaryDmd();
	}

	
	@Override
	public void rootSaysPrimaryIsActive() {
		if (context.isSplitRack()) {
			context.setSplitRackSide(IConnectionContext.SplitRackSide.INACTIVE);
			context.updateBrowserState();
		} else {
			newState(TryingToConnectToPrimary.instance(), "primary has become active");
			action.killSecondaryDmd();
		}
	}

	
	@Override
	public void rootSaysSecondaryIsActive() {
		// Only a change from INACTIVE to ACTIVE refreshes the browser and requests status again,
		// and from UNKNOWN nothing happens.
		if (context.isSplitRack() && context.getSplitRackSide() == IConnectionContext.SplitRackSide.INACTIVE) {
			context.setSplitRackSide(IConnectionContext.SplitRackSide.ACTIVE);
			context.updateBrowserState();
			action.requestSystemStatus();
		}
	}

	
	@Override
	public void secondaryDmdNotConnected() {
		newState(NotConnected.instance(), "lost connection");
	}


	@Override
	public String toString() {
		return "Connected to secondary";
	}


	
}
