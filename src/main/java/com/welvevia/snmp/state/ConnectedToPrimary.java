/*
 * Lazily created single state for a direct connection to the primary. Entering it requests system
 * status, each ten-second tick asks the primary for root status, and leaving it clears the table
 * and resets the split-rack side to UNKNOWN. On a split rack, root reports only switch the side
 * between ACTIVE and INACTIVE and refresh the browser. Otherwise, a report that the secondary is
 * active moves to TryingToConnectToSecondary.
 */
package com.welvevia.snmp.state;

public class ConnectedToPrimary extends ConnectionState {
	
	private static ConnectedToPrimary instance = null;
	
	
	protected static ConnectedToPrimary instance() {
		if (instance == null) {
			instance = new ConnectedToPrimary();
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
		action.requestRootStatusFromPrimaryDmd();
	}

	
	@Override
	public void rootSaysPrimaryIsActive() {
		// Acts only when the side was INACTIVE. Status is requested again because this side has
		// just become active, and from UNKNOWN or ACTIVE nothing happens.
		if (context.isSplitRack() && context.getSplitRackSide() == IConnectionContext.SplitRackSide.INACTIVE) {
			context.setSplitRackSide(IConnectionContext.SplitRackSide.ACTIVE);
			context.updateBrowserState();
			action.requestSystemStatus();
		}
	}

	
	@Override
	public void rootSaysSecondaryIsActive() {
		if (context.isSplitRack()) {
			context.setSplitRackSide(IConnectionContext.SplitRackSide.INACTIVE);
			context.updateBrowserState();
		} else {
			// Outside a split rack, the state changes first and the primary link is killed
			// afterwards.
			newState(TryingToConnectToSecondary.instance(), "secondary has become active");
			action.killPrimaryDmd();
		}
	}

	
	@Override
	public void primaryDmdNotConnected() {
		newState(NotConnected.instance(), "lost connection");
	}


	@Override
	public String toString() {
		return "Connected to primary";
	}


	
}
