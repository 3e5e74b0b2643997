package com.welvevia.snmp.misc;

import akka.actor.ActorRef;
import akka.actor.PoisonPill;

import com.welvevia.snmp.json.Address;
import com.welvevia.snmp.message.BrowserGone;
import com.welvevia.snmp.message.BrowserReady;
import com.google.gson.Gson;

import java.io.IOException;

import org.eclipse.jetty.websocket.WebSocket;

/**
 * One browser's websocket. Its events go to the parent with its WebSocket actor as sender.
 */
public class TextMessage implements WebSocket.OnTextMessage {

	ActorRef parent;
	ActorRef actor;
	Connection connection;


	public TextMessage(ActorRef parent) {
		this.parent = parent;
	}


	public void setActor(ActorRef actor) {
		this.actor = actor;
	}


	public void sendMessage(String text) throws IOException {
		connection.sendMessage(text);
	}


	@Override
	public void onOpen(Connection connection) {
		this.connection = connection;
		parent.tell(new BrowserReady(), actor);
	}


	@Override
	public void onClose(int closeCode, String message) {
		parent.tell(new BrowserGone(), actor);
		actor.tell(PoisonPill.getInstance(), ActorRef.noSender());
	}


	@Override
	public void onMessage(String data) {
		// Every text that the page sends is an Address.
		parent.tell(new Gson().fromJson(data, Address.class), actor);
	}


}
