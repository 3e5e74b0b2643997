/*
 * Starts the agent once for all tests, through Main, on its own thread. Beforehand it sets up two
 * UDP trap receivers and an HTTP port in system Preferences, and a websocket client that queues
 * every page text. Each test drives DmdStandIn instances and then checks traps by their variable
 * bindings and page texts by substring. @Before empties the queues. await throws away any text
 * that does not match, so it must be called in the order the texts arrive. Settings sent from the
 * page replace the running servers, so browse first waits for the old websocket to close and then
 * reconnects.
 */
package com.welvevia.snmp.misc;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.welvevia.snmp.klv.DmdStandIn;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.prefs.Preferences;

import org.eclipse.jetty.websocket.WebSocket;
import org.eclipse.jetty.websocket.WebSocketClientFactory;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * The agent started by Main for the desk interface 127.0.5.5: the desk is DmdStandIn on
 * 127.0.1.0 / 127.0.2.0, the managers are snmp4j listening here, the browser is a websocket client.
 */
public class AgentTest {

	/**
	 * Filled by snmp4j listener threads and drained by the tests.
	 */
	static BlockingQueue<PDU> traps1 = new LinkedBlockingQueue<PDU>();
	static BlockingQueue<PDU> traps2 = new LinkedBlockingQueue<PDU>();
	/**
	 * Filled by the websocket client's thread, one entry per text frame.
	 */
	static BlockingQueue<String> browser = new LinkedBlockingQueue<String>();
	static WebSocketClientFactory factory = new WebSocketClientFactory();
	static WebSocket.Connection connection;
	/**
	 * Ports picked by the OS; see manager.
	 */
	static int managerPort1;
	static int managerPort2;
	/**
	 * Changed by the test that moves the HTTP server, so later browse calls reach the new port.
	 */
	static int httpPort = 18080;


	@BeforeClass
	public static void start() throws Exception {
		// Makes sure the folder for system preferences exists under the root named by
		// java.util.prefs.systemRoot before anything is stored.
		new File(System.getProperty("java.util.prefs.systemRoot"), ".systemPrefs").mkdirs();
		managerPort1 = manager(traps1);
		managerPort2 = manager(traps2);
		Preferences snmp = Preferences.systemRoot().node("welvevia-snmp");
		snmp.put("manager-ip", "127.0.0.1");
		snmp.putInt("manager-port", managerPort1);
		// Only the first receiver is set here; manager-port2 stays 0 until a test sends new
		// settings.
		snmp.putInt("manager-port2", 0);
		Preferences.systemRoot().node("welvevia-web").putInt("port", httpPort);
		// Main runs on its own thread so that setup can go on to open the websocket.
		new Thread(() -> Main.main("127.0.5.5")).start();
		factory.start();
		// Retries until the page server is up.
		browse();
	}


	@Before
	public void forget() {
		// Old traps or texts could otherwise satisfy this test's checks.
		traps1.clear();
		traps2.clear();
		browser.clear();
	}


	@Test
	public void deskMessagesBecomeTraps() throws Exception {
		DmdStandIn desk = new DmdStandIn("127.0.1.0", 49155, "primary");
		try {
			// Waits for the connection and an empty message list before raising, so the trap that
			// follows comes from this raise.
			await("\"status\":\"Connected to primary");
			await("{\"messages\":[]}");
			desk.command("raise 7|ERROR|Core 1|Fan failure|Fan 2 stopped");
			PDU trap = traps1.poll(10, SECONDS);
			// In an SNMPv2 trap, binding 0 is sysUpTime and binding 1 is snmpTrapOID.
			assertEquals("1.3.6.1.4.1.21784.1", trap.get(1).getVariable().toString());
			// Bindings 2 to 5 are type, source, summary and detail; ERROR is sent as 0.
			assertEquals("[0, Core 1, Fan failure, Fan 2 stopped]", values(trap, 2, 6));
			// Binding 6 is a 14-digit time starting with 20.
			assertTrue(trap.get(6).getVariable().toString().matches("20\\d{12}"));
			// Binding 7 is 0 while the message is open.
			assertEquals("0", trap.get(7).getVariable().toString());
			desk.command("key 7ff");
			desk.command("close 7");
			// The close trap repeats the same fields and the same time, with binding 7 now 1.
			assertEquals("[0, Core 1, Fan failure, Fan 2 stopped, " + trap.get(6).getVariable() + ", 1]", values(traps1.poll(10, SECONDS), 2, 8));
		} finally {
			desk.close();
		}
	}


	@Test
	public void pageShowsTheDeskAndRefusesAPortInUse() throws Exception {
		// The page served at the root holds the script that opens the websocket.
		assertTrue(new String(new URL("http://localhost:" + httpPort + "/").openStream().readAllBytes()).contains("new WebSocket("));
		DmdStandIn desk = new DmdStandIn("127.0.1.0", 49155, "primary");
		try {
			desk.command("raise 3|WARNING|Core 2|PSU|PSU 1 low");
			await("\"status\":\"Connected to primary");
			// On the page, WARNING has type 1.
			await("{\"messages\":[{\"id\":3,\"type\":1");
			desk.command("close 3");
			await("{\"closed\":[{\"id\":3,");
			// Asks the HTTP server to move to the port it already uses, which must be refused.
			connection.sendMessage("{\"command\":\"HTTP_CONFIG_NEW\",\"port\":" + httpPort + "}");
			await("\"level\":\"ERROR\",\"message\":\"The requested HTTP server port is not available");
		} finally {
			desk.close();
		}
	}


	@Test
	public void reachesThePrimaryThroughTheTunnel() throws Exception {
		DmdStandIn secondaryTunnel = new DmdStandIn("127.0.2.0", 50001, "primary");
		try {
			await("\"status\":\"Connected to primary via tunnel");
		} finally {
			secondaryTunnel.close();
		}
		await("\"status\":\"Not connected\"");
	}


	@Test
	public void splitRackForwardsOnlyTheActiveSide() throws Exception {
		DmdStandIn desk = new DmdStandIn("127.0.1.0", 49155, "secondary", "split");
		try {
			await("\"status\":\"Connected to primary, redundant core, inactive side\"");
			desk.command("raise 5|INFO|Rack|Standby|raised on the inactive side");
			// On the inactive side, the raise produces no trap within 2 seconds.
			assertNull(traps1.poll(2, SECONDS));
			desk.command("root primary split");
			await("\"status\":\"Connected to primary, redundant core, active side\"");
			// Once the side is active, the earlier message arrives as a trap; INFO is sent as 2.
			assertEquals("[2, Rack, Standby]", values(traps1.poll(10, SECONDS), 2, 5));
		} finally {
			desk.close();
		}
	}


	/**
	 * Allows for the restarts that the new settings cause.
	 */
	@Test(timeout = 120000)
	public void newSettingsFromThePageRestartTheAgent() throws Exception {
		connection.sendMessage("{\"command\":\"SNMP_CONFIG_NEW\",\"address\":\"127.0.0.1\",\"port\":" + managerPort1 + ",\"address2\":\"127.0.0.1\",\"port2\":" + managerPort2 + "}");
		// Waits for the current websocket to close, then connects again.
		browse();
		DmdStandIn desk = new DmdStandIn("127.0.1.0", 49155, "primary");
		try {
			await("\"status\":\"Connected to primary");
			await("{\"messages\":[]}");
			desk.command("raise 9|INFO|Desk|Managers|to both managers");
			// Each receiver gets its own trap; trap skips any that are left over from earlier
			// tests.
			assertNotNull(trap(traps1, "Managers"));
			assertNotNull(trap(traps2, "Managers"));
			// The second manager's port was saved to preferences.
			assertEquals(managerPort2, Preferences.systemRoot().node("welvevia-snmp").getInt("manager-port2", 0));

			connection.sendMessage("{\"command\":\"HTTP_CONFIG_NEW\",\"port\":" + (httpPort + 1) + "}");
			await("You can access the HTTP server in http://localhost:" + (httpPort + 1));
			// Kept in step with the server so that browse connects to the new port.
			httpPort++;
			browse();
			// Message 9 is still listed after reconnecting on the new port.
			await("[{\"id\":9,");

			// Without a second manager's address: saved whole, restarted, manager 2 off
			connection.sendMessage("{\"command\":\"SNMP_CONFIG_NEW\",\"address\":\"127.0.0.1\",\"port\":" + managerPort1 + "}");
			browse();
			// The default of -1 tells a stored 0 apart from a missing key.
			assertEquals(0, Preferences.systemRoot().node("welvevia-snmp").getInt("manager-port2", -1));
		} finally {
			desk.close();
		}
	}


	static int manager(final BlockingQueue<PDU> traps) throws IOException {
		// Port 0 lets the OS pick a free port, which is read back and returned below.
		DefaultUdpTransportMapping transport = new DefaultUdpTransportMapping(new UdpAddress("127.0.0.1/0"));
		Snmp snmp = new Snmp(transport);
		snmp.addCommandResponder(new CommandResponder() {
			@Override
			public <A extends org.snmp4j.smi.Address> void processPdu(CommandResponderEvent<A> event) {
				// Every PDU is queued, whatever its type.
				traps.add(event.getPDU());
			}
		});
		snmp.listen();
		return transport.getListenAddress().getPort();
	}


	/**
	 * The next trap about the message with this summary: a trap of the test before may still come first.
	 */
	static PDU trap(BlockingQueue<PDU> traps, String summary) throws InterruptedException {
		// Keeps polling until 10 seconds pass with no trap. Binding 4 is the summary, as checked
		// in deskMessagesBecomeTraps.
		for (PDU trap; (trap = traps.poll(10, SECONDS)) != null; )
			if (trap.get(4).getVariable().toString().equals(summary))
				return trap;
		return null;
	}


	static String values(PDU trap, int from, int to) {
		StringBuilder values = new StringBuilder();
		// Covers from inclusive and to exclusive; for example, 2 to 5 gives "[2, Rack, Standby]".
		for (int i = from; i < to; i++)
			values.append(i == from ? "[" : ", ").append(trap.get(i).getVariable());
		return values.append("]").toString();
	}


	/**
	 * Opens the page's websocket once the server that had it, if any, has gone.
	 */
	static void browse() throws Exception {
		// A page server that is replacing itself can still hold the old connection open for a
		// while.
		while (connection != null && connection.isOpen())
			Thread.sleep(100);
		// Each try waits up to 5 seconds, then 200 ms after a failure. The failure after the
		// hundredth retry is rethrown.
		for (int tries = 0; connection == null || !connection.isOpen(); tries++) {
			try {
				connection = factory.newWebSocketClient().open(new URI("ws://localhost:" + httpPort + "/"), new WebSocket.OnTextMessage() {
					public void onOpen(Connection connection) {
					}

					public void onClose(int closeCode, String message) {
					}

					public void onMessage(String text) {
						browser.add(text);
					}
				}).get(5, SECONDS);
			} catch (Exception x) {
				if (tries == 100)
					throw x;
				Thread.sleep(200);
			}
		}
	}


	static void await(String part) throws InterruptedException {
		// Texts polled before a match are lost, and the wait fails after 25 seconds without one.
		for (long end = System.currentTimeMillis() + 25000; System.currentTimeMillis() < end; ) {
			String text = browser.poll(1, SECONDS);
			if (text != null && text.contains(part))
				return;
		}
		fail("the browser never got " + part);
	}

}
