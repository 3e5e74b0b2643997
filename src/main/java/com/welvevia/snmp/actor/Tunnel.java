/*
 * Binds a loopback server socket on the route's port and reports Connected as soon as the bind
 * succeeds. One background thread accepts a single client, opens an outgoing socket to the route,
 * and starts two copy threads, one for each direction. Each socket is recorded so that postStop
 * can close it from the actor's thread while the other threads still run. A bind failure, a
 * connect failure or the end of either copy tells the actor NotConnected; it passes that to its
 * parent and stops.
 */
package com.welvevia.snmp.actor;

import akka.actor.ActorContext;
import akka.actor.ActorRef;
import akka.actor.Props;

import com.welvevia.snmp.message.NotConnected;
import com.welvevia.snmp.message.Restart;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Listens on 127.0.0.1 at the route's port; the connection made there is relayed both ways to the
 * route, the other core's tunnel port, which forwards it to the target DMD. When either side
 * closes, all is closed, and the parent is told NotConnected.
 */
public class Tunnel extends Connector {
    InetSocketAddress route;
    InetSocketAddress target;
    ServerSocket listener;
    /**
     * A copy-on-write list, because the accept thread adds to it while postStop may be iterating
     * over it.
     */
    List<Socket> sockets = new CopyOnWriteArrayList<Socket>();

    public Tunnel(InetSocketAddress route, InetSocketAddress target) {
        this.route = route;
        this.target = target;
    }

    @Override
    public void preStart() {
        super.preStart();
        info("Tunnel to %s via %s", target, route);
        final ActorRef self = self();
        try {
            // Backlog 1 and a single accept: only one client connection is ever relayed.
            listener = new ServerSocket(route.getPort(), 1, InetAddress.getLoopbackAddress());
        } catch (IOException x) {
            // Told to self rather than the parent, so onReceive does the reporting and the stop.
            self.tell(new NotConnected(), self);
            return;
        }
        // Connected means only that the port is bound; no client may have connected yet.
        connected();
        new Thread(() -> {
            try {
                Socket in = keep(listener.accept());
                Socket out = keep(new Socket());
                // If the route refuses, the IOException reaches the catch below.
                out.connect(route);
                // Both directions get their own thread, because transferTo blocks until its input
                // ends.
                relay(in, out, self);
                relay(out, in, self);
            } catch (IOException x) {
                self.tell(new NotConnected(), self);
            }
        }).start();
    }

    private Socket keep(Socket socket) {
        sockets.add(socket);
        return socket;
    }

    private void relay(Socket from, Socket to, ActorRef self) {
        new Thread(() -> {
            try {
                // Copies until end of stream. Closing either socket ends the copy, normally or
                // with an exception.
                from.getInputStream().transferTo(to.getOutputStream());
            } catch (IOException x) {
                // Either side closed
            }
            // Sent whether the copy ended normally or by exception. Up to two of these can arrive,
            // and after the stop the extras go to dead letters.
            self.tell(new NotConnected(), self);
        }).start();
    }

    @Override
    public void onReceive(Object message) throws Exception {
        if (message instanceof NotConnected || message instanceof Restart) {
            info("Tunnel to %s via %s not connected", target, route);
            notConnected();
            context().stop(self());
        } else {
            unhandled(message);
        }
    }

    @Override
    public void postStop() {
        try {
            // Closing the listener also ends a pending accept with an IOException, which tells
            // NotConnected to the stopped actor.
            if (listener != null)
                listener.close();
            for (Socket socket : sockets)
                socket.close();
        } catch (IOException x) {
            // Closing anyway
        }
    }

    public static ActorRef create(ActorContext context, InetSocketAddress route, InetSocketAddress target) {
        return context.actorOf(Props.create(Tunnel.class, route, target));
    }
}
