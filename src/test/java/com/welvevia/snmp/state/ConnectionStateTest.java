/*
 * Drives ConnectionState through event sequences and checks the actions it asks for, in order, and
 * its final state. A dynamic proxy stands in for both IConnectionAction and IConnectionContext,
 * and its answers to split-rack queries come from the test's fields. Each test runs after start()
 * has built a fresh machine and given it one ten-second tick.
 */
package com.welvevia.snmp.state;

import static org.junit.Assert.assertEquals;

import akka.event.NoLogging$;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/**
 * The connection rules, with Central's side played by a recorder of the actions it is asked for.
 */
public class ConnectionStateTest {

	List<String> actions = new ArrayList<String>();
	boolean splitRack;
	IConnectionContext.SplitRackSide side = IConnectionContext.SplitRackSide.UNKNOWN;
	ConnectionState machine;


	@Before
	public void start() {
		// One proxy implements both interfaces, so every call reaches this one handler. Context
		// calls read or write the test's fields and are not recorded. Every other method's name is
		// appended to actions, so each expected list holds only actions.
		Object central = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { IConnectionAction.class, IConnectionContext.class }, (proxy, method, args) -> {
			switch (method.getName()) {
			case "isSplitRack":
				return splitRack;
			case "getSplitRackSide":
				return side;
			case "setSplitRackSide":
				side = (IConnectionContext.SplitRackSide) args[0];
				return null;
			case "updateBrowserState":
				return null;
			default:
				actions.add(method.getName());
				return null;
			}
		});
		machine = new ConnectionState(NoLogging$.MODULE$, (IConnectionAction) central, (IConnectionContext) central);
		// This tick is why startPrimaryDmd heads every expected list.
		machine.current().tenSecondTick();
	}


	@Test
	public void eachFailedTryFallsBackToTheNextUntilNotConnected() {
		machine.current().primaryDmdNotConnected();
		machine.current().tunnelViaSecondaryConnected();
		machine.current().tunnelViaSecondaryNotConnected();
		machine.current().secondaryDmdNotConnected();
		machine.current().secondaryDmdNotConnected();
		// The expected list shows the fallback order, from the primary DMD through each tunnel and
		// the secondary DMD, until nothing is left to try.
		assertEquals("[startPrimaryDmd, startTunnelViaSecondary, startPrimaryDmdTunnelled, startSecondaryDmd, killTunnelViaSecondary, startTunnelViaPrimary, killTunnelViaPrimary]", actions.toString());
		assertEquals("Not connected", machine.current().toString());
	}


	@Test
	public void theTunnelIsKilledWhenItsConnectionIsLost() {
		machine.current().primaryDmdNotConnected();
		machine.current().rootSaysPrimaryIsActive();
		machine.current().primaryDmdNotConnected();
		assertEquals("[startPrimaryDmd, startTunnelViaSecondary, requestSystemStatus, clearTable, killTunnelViaSecondary]", actions.toString());
		assertEquals("Not connected", machine.current().toString());
	}


	@Test
	public void aSplitRackKeepsTheInactiveSideUntilItBecomesActive() {
		splitRack = true;
		machine.current().rootSaysSecondaryIsActive();
		// Joining the state and the side in one string checks both at once: on a split rack, a
		// secondary-active report keeps the primary connection and marks its side INACTIVE.
		assertEquals("Connected to primary " + IConnectionContext.SplitRackSide.INACTIVE, machine.current() + " " + side);
		machine.current().rootSaysPrimaryIsActive();
		assertEquals(IConnectionContext.SplitRackSide.ACTIVE, side);
		// On a split rack no second DMD is started and none is killed; each root report asks for
		// system status.
		assertEquals("[startPrimaryDmd, requestSystemStatus, requestSystemStatus]", actions.toString());
	}


	@Test
	public void aSingleRackFollowsTheActiveCore() {
		machine.current().rootSaysSecondaryIsActive();
		machine.current().rootSaysSecondaryIsActive();
		// The first secondary-active report starts the secondary DMD; the repeated one kills the
		// primary DMD and then requests status.
		assertEquals("[startPrimaryDmd, startSecondaryDmd, killPrimaryDmd, requestSystemStatus]", actions.toString());
		assertEquals("Connected to secondary", machine.current().toString());
	}

}
