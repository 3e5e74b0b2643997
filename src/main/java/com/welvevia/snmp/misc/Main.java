/*
 * Entry point that takes the IP address from the first argument and then runs actor systems in a
 * loop. Each pass creates an actor system named "snmp" and a Central actor, then blocks until that
 * system terminates. setRestart, reached through IService, changes RUNNING to RESTARTING so that
 * the loop builds a fresh system. Without a restart the state stays RUNNING and run returns.
 */
package com.welvevia.snmp.misc;

import akka.actor.ActorRef;
import akka.actor.ActorSystem;

import com.welvevia.snmp.actor.Central;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public class Main implements IService {
	
	private enum State {
		STARTING,
		RUNNING,
		RESTARTING,
	}
	
	
	State state = State.STARTING;
	ActorSystem actorSystem;
	ActorRef central;
	static String welveviaIPAddress;
	
	
	public static void main(String... args) {
		// With no arguments this throws ArrayIndexOutOfBoundsException before anything starts.
		welveviaIPAddress = args[0];
		new Main().run();
	}
	

	public Main() {
	}
	
	
	public void run() {
		
		try {
			byte[] rnd = new byte[42];
			SecureRandom.getInstance("SHA1PRNG").nextBytes(rnd);
		} catch (NoSuchAlgorithmException e) {
		}
		
		while (state == State.STARTING || state == State.RESTARTING) {
			// The state is set to RUNNING before the system starts, so a setRestart during this
			// pass becomes RESTARTING and causes one more pass.
			state = State.RUNNING;
			actorSystem = ActorSystem.create("snmp");
			central = Central.create(actorSystem, this, welveviaIPAddress);
			actorSystem.awaitTermination();
		}
	}
	
	
	@Override
	public void setRestart() {
		if (state == State.RUNNING) {
			state = State.RESTARTING;
		}
	}
	
	
	
}
