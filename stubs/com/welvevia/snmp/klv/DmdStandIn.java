package com.welvevia.snmp.klv;

import com.welvevia.mina.hierarchy.Hierarchy;
import com.welvevia.mina.klv.KlvCodecFactory;
import com.welvevia.mina.klv.KlvMessage;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;

/**
 * Stand-in for the desk's data daemon (DMD), which can't be had here: a plain KLV server for trying
 * the agent. It greets each connection with Identity(DATA_DAEMON), answers DmRootStatusRequest and
 * DmSystemStatusRequest, and sends what is typed to every connected client. All it sends comes from
 * its command line and what is typed.
 *
 *   DmdStandIn ADDRESS PORT primary|secondary [split]
 *
 * Typed lines:
 *   raise ID|TYPE|SOURCE|SUMMARY|DESCRIPTION   TYPE is INFO, WARNING, ERROR or UNKNOWN
 *   close ID
 *   root primary|secondary [split]             what the next root status says
 *   key HEX                                    an empty frame under a key that no class may hold
 */
public class DmdStandIn extends IoHandlerAdapter {

	NioSocketAcceptor acceptor = new NioSocketAcceptor();
	Map<Integer, SystemStatusMessage> open = new LinkedHashMap<Integer, SystemStatusMessage>();
	DmRootStatus rootStatus = new DmRootStatus();


	public DmdStandIn(String address, int port, String... root) throws IOException {
		command("root " + String.join(" ", root));
		Hierarchy hierarchy = new Hierarchy().add(Identity.class, DmRootStatusRequest.class, DmSystemStatusRequest.class);
		acceptor.getFilterChain().addLast("klv", new ProtocolCodecFilter(new KlvCodecFactory(hierarchy)));
		acceptor.setHandler(this);
		acceptor.setReuseAddress(true);
		acceptor.bind(new InetSocketAddress(address, port));
		System.out.println("DMD stand-in on " + address + ":" + port);
	}


	public static void main(String... args) throws IOException {
		DmdStandIn standIn = new DmdStandIn(args[0], Integer.parseInt(args[1]), Arrays.copyOfRange(args, 2, args.length));
		BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = reader.readLine()) != null; )
			standIn.command(line);
		standIn.close();
	}


	public synchronized void command(String line) {
		String[] words = line.trim().split("\\s+", 2);
		switch (words[0]) {
		case "raise":
			String[] fields = words[1].split("\\|");
			SystemStatusMessage message = new SystemStatusMessage();
			message.id = Integer.parseInt(fields[0]);
			message.type = SystemStatusMessage.Type.valueOf(fields[1]).ordinal();
			message.source = fields[2];
			message.summary = fields[3];
			message.description = fields[4];
			message.dateRaised = SystemStatusMessage.DATE_FORMAT.format(new Date());
			message.dateClosed = "";
			message.open = 1;
			open.put(message.id, message);
			acceptor.broadcast(messages(List.of(message)));
			break;
		case "close":
			SystemStatusClosed closed = new SystemStatusClosed();
			closed.id = Integer.parseInt(words[1]);
			closed.dateClosed = SystemStatusMessage.DATE_FORMAT.format(new Date());
			open.remove(closed.id);
			DmSystemStatusClosed frame = new DmSystemStatusClosed();
			frame.closed = List.of(closed);
			acceptor.broadcast(frame);
			break;
		case "root":
			rootStatus.primaryActive = words[1].startsWith("primary") ? 1 : 0;
			rootStatus.splitRack = words[1].endsWith("split") ? 1 : 0;
			break;
		case "key":
			acceptor.broadcast(new KlvMessage(Integer.parseInt(words[1], 16), new byte[0]));
			break;
		default:
			System.out.println("raise ID|TYPE|SOURCE|SUMMARY|DESCRIPTION, close ID, root primary|secondary [split], key HEX");
		}
	}


	private DmSystemStatusMessages messages(List<SystemStatusMessage> list) {
		DmSystemStatusMessages messages = new DmSystemStatusMessages();
		messages.messages = list;
		return messages;
	}


	@Override
	public void sessionOpened(IoSession session) {
		session.write(new Identity(Identity.DeviceType.DATA_DAEMON));
	}


	@Override
	public synchronized void messageReceived(IoSession session, Object message) {
		if (message instanceof DmRootStatusRequest)
			session.write(rootStatus);
		else if (message instanceof DmSystemStatusRequest)
			session.write(messages(new ArrayList<SystemStatusMessage>(open.values())));
	}


	public void close() {
		acceptor.dispose(true);
	}


}
