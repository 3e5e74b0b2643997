package com.welvevia.snmp.state;

/**
 * A single instance is created lazily on first use. Reaches the primary's DMD through the tunnel
 * via the secondary; when that fails, the secondary is tried, with the tunnel killed.
 */
public class TryingToConnectToPrimaryViaTunnel extends ConnectionState {
	
	private static TryingToConnectToPrimaryViaTunnel instance = null;
	
	
	protected static TryingToConnectToPrimaryViaTunnel instance() {
		if (instance == null) {
			instance = new TryingToConnectToPrimaryViaTunnel();
		}
		return instance;
	}
	
	
	@Override
	protected void entryAction() {
		action.startTunnelViaSecondary();
	}

	
	@Override
	public void tunnelViaSecondaryConnected() {
		action.startPrimaryDmdTunnelled();
	}

	
	@Override
	public void rootSaysPrimaryIsActive() {
		newState(ConnectedToPrimaryViaTunnel.instance(), "primary is active");
	}

	
	@Override
	public void rootSaysSecondaryIsActive() {
		giveUp("secondary is active");
		action.killPrimaryDmd();
	}

	
	@Override
	public void tunnelViaSecondaryNotConnected() {
		// The primary link runs through the tunnel, so it closes with it.
		giveUp("no tunnel via secondary");
	}

	
	@Override
	public void primaryDmdNotConnected() {
		giveUp("no connection via tunnel");
	}


	private void giveUp(String reason) {
		newState(TryingToConnectToSecondary.instance(), reason);
		action.killTunnelViaSecondary();
	}


	@Override
	public String toString() {
		return "Trying to connect to primary via tunnel";
	}


	
}
