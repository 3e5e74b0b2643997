package com.welvevia.snmp.state;

import akka.event.LoggingAdapter;

/**
 * Base of the connection states, and the holder that Central builds once: it resets the machine to
 * NotConnected. The states are singletons, so the log, the action, the context and the current
 * state are shared by all of them. Every event does nothing unless a state overrides it.
 */
public class ConnectionState {
	
	protected static LoggingAdapter log;
	protected static IConnectionAction action;
	protected static IConnectionContext context;
	private static ConnectionState current;
	
	
	protected ConnectionState() {
	}
	
	
	public ConnectionState(LoggingAdapter log, IConnectionAction action, IConnectionContext context) {
		ConnectionState.log = log;
		ConnectionState.action = action;
		ConnectionState.context = context;
		current = NotConnected.instance();
	}
	
	
	public ConnectionState current() {
		return current;
	}
	
	
	protected void newState(ConnectionState next, String reason) {
		current.exitAction();
		log.info("{} -> {}: {}", current, next, reason);
		current = next;
		context.updateBrowserState();
		next.entryAction();
	}
	
	
	protected void entryAction() {
	}
	
	
	protected void exitAction() {
	}
	
	
	public void tenSecondTick() {
	}
	
	
	public void rootSaysPrimaryIsActive() {
	}
	
	
	public void rootSaysSecondaryIsActive() {
	}
	
	
	public void primaryDmdConnected() {
	}
	
	
	public void secondaryDmdConnected() {
	}
	
	
	public void tunnelViaPrimaryConnected() {
	}
	
	
	public void tunnelViaSecondaryConnected() {
	}
	
	
	public void primaryDmdNotConnected() {
	}
	
	
	public void secondaryDmdNotConnected() {
	}
	
	
	public void tunnelViaPrimaryNotConnected() {
	}
	
	
	public void tunnelViaSecondaryNotConnected() {
	}
	
	
}
