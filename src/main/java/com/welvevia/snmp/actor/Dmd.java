/*
 * Connects to a DMD over MINA NIO with a KLV codec built from the given hierarchy, and passes
 * traffic between that connection and the parent actor. The MINA callbacks run on I/O threads, so
 * they only tell messages. The open session comes back to the actor as a message, and onReceive
 * stores it and reports Connected. KlvCommands told to the actor are then written to that session.
 * A failed connect, a closed session or a Restart each end in NotConnected and a stop, and
 * postStop disposes the connector.
 */
package com.welvevia.snmp.actor;

import akka.actor.ActorContext;
import akka.actor.ActorRef;
import akka.actor.Props;

import com.welvevia.mina.hierarchy.Hierarchy;
import com.welvevia.mina.klv.KlvCodecFactory;
import com.welvevia.mina.klv.KlvCommand;
import com.welvevia.snmp.klv.DmDiskSpace;
import com.welvevia.snmp.klv.DmPanelInfoBlock;
import com.welvevia.snmp.klv.DmRootStatus;
import com.welvevia.snmp.klv.DmSystemStatusClosed;
import com.welvevia.snmp.klv.DmSystemStatusMessages;
import com.welvevia.snmp.klv.Identity;
import com.welvevia.snmp.message.NotConnected;
import com.welvevia.snmp.message.Restart;

import java.net.InetSocketAddress;

import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.future.IoFutureListener;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

/**
 * One KLV connection to a DMD. Each decoded frame goes to the parent, with this actor as sender;
 * each KlvCommand told to it is written. Once the connection is gone it tells NotConnected and stops.
 */
public class Dmd extends Connector {
    /**
     * Set once in the constructor and used both for connecting and in log lines.
     */
    InetSocketAddress address;
    NioSocketConnector connector = new NioSocketConnector();
    /**
     * Null until the IoSession message arrives in onReceive.
     */
    IoSession session;

    public Dmd(Hierarchy hierarchy, InetSocketAddress address) {
        this.address = address;
        // Adds the six KLV classes to the hierarchy before the codec factory on the next line is
        // built from it.
        hierarchy.add(Identity.class, DmRootStatus.class, DmSystemStatusMessages.class, DmSystemStatusClosed.class, DmDiskSpace.class, DmPanelInfoBlock.class);
        connector.getFilterChain().addLast("klv", new ProtocolCodecFilter(new KlvCodecFactory(hierarchy)));
    }

    @Override
    public void preStart() {
        super.preStart();
        info("Connecting to DMD at %s", address);
        // Both refs are captured here on the actor's thread, because the handler below runs on
        // MINA threads where context() must not be used.
        final ActorRef parent = context().parent();
        final ActorRef self = self();
        connector.setHandler(new IoHandlerAdapter() {
            @Override
            public void sessionOpened(IoSession session) {
                // The session is handed over as a message, so the field is written only on the
                // actor's own thread.
                self.tell(session, self);
            }

            @Override
            public void messageReceived(IoSession session, Object message) {
                parent.tell(message, self);
            }

            @Override
            public void sessionClosed(IoSession session) {
                self.tell(new NotConnected(), self);
            }
        });
        // connect returns at once. This listener handles only failure; success arrives through
        // sessionOpened.
        connector.connect(address).addListener(new IoFutureListener<ConnectFuture>() {
            @Override
            public void operationComplete(ConnectFuture future) {
                if (!future.isConnected())
                    self.tell(new NotConnected(), self);
            }
        });
    }

    @Override
    public void onReceive(Object message) throws Exception {
        if (message instanceof IoSession) {
            session = (IoSession) message;
            connected();

        } else if (message instanceof KlvCommand) {
            // Relies on the session set by the IoSession message, which comes before Connected
            // reaches the parent.
            session.write(message);

        } else if (message instanceof NotConnected || message instanceof Restart) {
            // A failed connect and a closed session both land here. After the stop, any later
            // NotConnected goes to dead letters, so the parent hears it once.
            info("DMD at %s not connected", address);
            notConnected();
            context().stop(self());

        } else {
            unhandled(message);
        }
    }

    @Override
    public void postStop() {
        // false means the call does not wait for MINA's threads to end.
        connector.dispose(false);
    }

    /**
     * The new actor is a child of the given context, so that context's actor receives its frames
     * and its Connected and NotConnected.
     */
    public static ActorRef create(ActorContext context, Hierarchy hierarchy, InetSocketAddress address) {
        return context.actorOf(Props.create(Dmd.class, hierarchy, address));
    }
}
