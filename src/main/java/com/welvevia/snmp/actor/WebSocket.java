/*
 * Passes each String message, the JSON that Central sends to browsers, to one browser connection
 * through its TextMessage, and treats anything else as unhandled; each actor is named from the hex
 * hash code of its TextMessage.
 */
package com.welvevia.snmp.actor;

import akka.actor.ActorRef;
import akka.actor.ActorSystem;
import akka.actor.Props;

import com.welvevia.snmp.misc.TextMessage;

public class WebSocket extends Actor {
    TextMessage textMessage;

    public WebSocket(TextMessage textMessage) {
        this.textMessage = textMessage;
    }

    @Override
    public void onReceive(Object message) throws Exception {
        if (message instanceof String) {
            textMessage.sendMessage((String) message);
        } else {
            unhandled(message);
        }
    }

    public static ActorRef create(ActorSystem actorSystem, TextMessage textMessage) {
        return actorSystem.actorOf(Props.create(
                WebSocket.class, textMessage), String.format("webSocket-%s", Integer.toHexString(textMessage.hashCode())));
    }
}
