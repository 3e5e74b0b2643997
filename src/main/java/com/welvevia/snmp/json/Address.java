/*
 * Holds a command tag plus one or two host and port pairs, and turns them into socket addresses
 * when asked. Each getter builds a new InetSocketAddress from the stored strings, so the host name
 * is resolved at call time, not when the object is built.
 */
package com.welvevia.snmp.json;

import java.net.InetSocketAddress;

public class Address {
	
	public enum Command {
		SNMP_CONFIG_OLD,
		HTTP_CONFIG_OLD,
		SNMP_CONFIG_NEW,
		HTTP_CONFIG_NEW,
		IGNORE
	}


	Command command;
	String address;
	String address2;
	int port;
	int port2;


	public Address() {
	}


	public Address(Command command, String address, int port) {
		this.command = command;
		this.address = address;
		this.port = port;
	}


	public Address(Command command, String address, int port, String address2, int port2) {
		this.command = command;
		this.address = address;
		this.address2 = address2;
		this.port = port;
		this.port2 = port2;
	}


	public Command getCommand() {
		return command;
	}

	
	public InetSocketAddress getAddress() {
		return new InetSocketAddress(address, port);
	}


	/**
	 * As getAddress, but null when no address2 was given.
	 */
	public InetSocketAddress getAddress2() {
		return address2 == null ? null : new InetSocketAddress(address2, port2);
	}


	public int getPort() {
		return port;
	}


	public int getPort2() {
		return port2;
	}


	/**
	 * Enum constants are singletons, so identity comparison is enough; with the no-argument
	 * constructor, command stays null and only is(null) returns true.
	 */
	public boolean is(Command command) {
		return this.command == command;
	}


}
