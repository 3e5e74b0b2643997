/*
 * Resolves an interface IP once and builds socket addresses that keep its first two octets while
 * taking the third and fourth octets from the caller.
 */
package com.welvevia.snmp.misc;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;

public class DeskAddress {


	byte[] interfaceAddress;


	public DeskAddress(String ipAddress) throws UnknownHostException {
		interfaceAddress = InetAddress.getByName(ipAddress).getAddress();
	}


	public InetSocketAddress get(int thirdOctet, int fourthOctet, int port) throws UnknownHostException {
		// Only the low 8 bits of each octet count after the byte cast. With an interface of
		// a.b.x.x, get(2, 300, port) gives a.b.2.44. The stored address must have at least two
		// bytes.
		return new InetSocketAddress(InetAddress.getByAddress(new byte[] { interfaceAddress[0], interfaceAddress[1], (byte)thirdOctet, (byte)fourthOctet }), port);
	}
	
	
}
