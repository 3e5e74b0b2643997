/*
 * Operations the connection states call on their action object: starting and killing the primary
 * and secondary links and tunnels, requesting system and root status, and clearing the table.
 */
package com.welvevia.snmp.state;

public interface IConnectionAction {

	public void startPrimaryDmd();

	public void startSecondaryDmd();

	public void startTunnelViaPrimary();

	public void startTunnelViaSecondary();

	public void startPrimaryDmdTunnelled();

	public void startSecondaryDmdTunelled();
	
	public void clearTable();
	
	public void requestSystemStatus();
	
	public void killPrimaryDmd();
	
	public void killSecondaryDmd();
	
	public void requestRootStatusFromPrimaryDmd();
	
	public void requestRootStatusFromSecondaryDmd();
	
	public void killTunnelViaPrimary();
	
	public void killTunnelViaSecondary();
	
}
