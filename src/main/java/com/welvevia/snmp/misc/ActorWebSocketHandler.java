/*
 * Jetty WebSocket handler that, for each connection, creates a TextMessage bound to the parent
 * actor and spawns a WebSocket actor for it. It then links the two both ways before returning the
 * socket to Jetty.
 */
package com.welvevia.snmp.misc;

import akka.actor.ActorRef;
import akka.actor.ActorSystem;

import javax.servlet.http.HttpServletRequest;

import org.eclipse.jetty.websocket.WebSocket;
import org.eclipse.jetty.websocket.WebSocketHandler;

public class ActorWebSocketHandler extends WebSocketHandler {

	ActorSystem actorSystem;
	ActorRef parent;


	public ActorWebSocketHandler(ActorSystem actorSystem, ActorRef parent){
		this.actorSystem = actorSystem;
		this.parent = parent;
	}


	@Override
	public WebSocket doWebSocketConnect(HttpServletRequest request, String protocol) {
		TextMessage textMessage = new TextMessage(parent);
		ActorRef actorRef = com.welvevia.snmp.actor.WebSocket.create(actorSystem, textMessage);
		// The actor needs the TextMessage when it is created, so the link back to the actor can
		// only be set afterwards. This happens before the socket is returned.
		textMessage.setActor(actorRef);
		return textMessage;
	}


}
