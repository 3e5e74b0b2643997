package com.welvevia.snmp.state;

/**
 * A single instance is created lazily on first use. Reaches the secondary's DMD through the tunnel
 * via the primary; when that fails too, the agent is not connected, and the tunnel is killed.
 */
public class TryingToConnectToSecondaryViaTunnel extends ConnectionState {
	
	private static TryingToConnectToSecondaryViaTunnel instance = null;
	
	
	protected static TryingToConnectToSecondaryViaTunnel instance() {
		if (instance == null) {
			instance = new TryingToConnectToSecondaryViaTunnel();
		}
		return instance;
	}
	
	
	@Override
	protected void entryAction() {
		action.startTunnelViaPrimary();
	}

	
	@Override
	public void tunnelViaPrimaryConnected() {
		action.startSecondaryDmdTunelled();
	}

	
	@Override
	public void rootSaysSecondaryIsActive() {
		newState(ConnectedToSecondaryViaTunnel.instance(), "secondary is active");
	}

	
	@Override
	public void rootSaysPrimaryIsActive() {
		giveUp(TryingToConnectToPrimary.instance(), "primary is active");
		action.killSecondaryDmd();
	}

	
	@Override
	public void tunnelViaPrimaryNotConnected() {
		// The secondary link runs through the tunnel, so it closes with it.
		giveUp(NotConnected.instance(), "no tunnel via primary");
	}

	
	@Override
	public void secondaryDmdNotConnected() {
		giveUp(NotConnected.instance(), "no connection via tunnel");
	}


	private void giveUp(ConnectionState next, String reason) {
		newState(next, reason);
		action.killTunnelViaPrimary();
	}


	@Override
	public String toString() {
		return "Trying to connect to secondary via tunnel";
	}


	
}
