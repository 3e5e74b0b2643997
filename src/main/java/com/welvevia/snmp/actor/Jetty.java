/*
 * Runs an embedded HTTP server on a port from system preferences, 80 if unset, serving static
 * files from the web resource folder behind a web socket handler bound to the parent actor. On
 * SendConfig it reports its port to the parent. On a new port it saves the port only if nothing is
 * listening there, has the parent pass a success or failure alert to the browser, and on success
 * schedules a Restart of the parent. The port is read when the actor is constructed, so a saved
 * change applies only to the next instance.
 */
package com.welvevia.snmp.actor;

import akka.actor.ActorContext;
import akka.actor.ActorRef;
import akka.actor.Props;

import com.welvevia.snmp.json.Address;
import com.welvevia.snmp.json.BrowserAlert;
import com.welvevia.snmp.message.Restart;
import com.welvevia.snmp.message.SendConfig;
import com.welvevia.snmp.misc.ActorWebSocketHandler;

import java.io.IOException;
import java.net.Socket;
import java.util.concurrent.TimeUnit;
import java.util.prefs.Preferences;

import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.DefaultHandler;
import org.eclipse.jetty.server.handler.HandlerList;
import org.eclipse.jetty.server.handler.ResourceHandler;
import org.eclipse.jetty.util.resource.Resource;

import scala.concurrent.duration.Duration;

public class Jetty extends Actor {
    Preferences preferences = Preferences.systemRoot().node("welvevia-web");
    /**
     * Read once at construction; a port saved later is used only by the next instance.
     */
    int port = preferences.getInt("port", 80);
    Server server;

    @Override
    public void preStart() {
        super.preStart();
        try {
            server = new Server(port);
            HandlerList handlerList = new HandlerList();
            ResourceHandler resourceHandler = new ResourceHandler();
            resourceHandler.setWelcomeFiles(new String[]{"index.jsp"});
            // The web folder is looked up on the classpath and served as the static base.
            resourceHandler.setBaseResource(Resource.newResource(getClass().getClassLoader().getResource("web").toExternalForm()));
            // Tells browsers not to cache, so each load fetches the current pages.
            resourceHandler.setCacheControl("private,no-cache,no-store,pre-check=0,post-check=0,max-age=0,must-revalidate");
            // Handlers are tried in order: web socket requests first, then static files, and
            // DefaultHandler for anything left.
            handlerList.setHandlers(new Handler[]{new ActorWebSocketHandler(context().system(), context().parent()), resourceHandler, new DefaultHandler()});
            server.setHandler(handlerList);
            server.start();
        } catch (Exception x) {
            throw new RuntimeException(x);
        }
    }

    @Override
    public void onReceive(Object message) throws Exception {
        if (message instanceof SendConfig) {
            context().parent().tell(new Address(Address.Command.HTTP_CONFIG_OLD, null, port), self());

        } else if (message instanceof Address) {
            int newPort = ((Address) message).getPort();
            if (isPortAvailable(newPort)) {
                preferences.putInt("port", newPort);
                // The browser stays the sender so the parent can return the alert to it.
                context().parent().tell(new BrowserAlert(BrowserAlert.Alert.HTTP_SERVER_PORT_CHANGE_SUCCESS, String.valueOf(newPort)), sender());
                // Restart a second later: an immediate one stops the browser's actor before the alert reaches it
                context().system().scheduler().scheduleOnce(Duration.create(1, TimeUnit.SECONDS), context().parent(), new Restart(), context().dispatcher(), self());
            } else {
                context().parent().tell(new BrowserAlert(BrowserAlert.Alert.HTTP_SERVER_PORT_CHANGE_UNAVAILABLE), sender());
            }
        } else if (message instanceof Restart) {
            // Stops the server and waits for its threads to end before this message is done.
            server.stop();
            server.join();
        } else {
            unhandled(message);
        }
    }

    @Override
    public void postStop() throws Exception {
        // A shutdown may stop this actor before it gets the Restart: the HTTP port must be freed anyway
        server.stop();
    }

    public static ActorRef create(ActorContext context) {
        return context.actorOf(Props.create(Jetty.class), "jetty");
    }

    /**
     * Probes by connecting to localhost: a connection means something listens there, so the port
     * is taken, and any IOException counts as free. Example: with this server on 80, asking for 80
     * connects and returns false.
     */
    private boolean isPortAvailable(int port) {
        Socket s = null;
        try {
            s = new Socket("localhost", port);
            // If no exception here port is in use
            return false;

        } catch (IOException e) {
            // Port is not in use
            return true;

        } finally {
            // The probe socket is closed whatever the result.
            if (s != null) {
                try {
                    s.close();
                } catch (IOException e) {
                    // Ignore
                }
            }
        }
    }
}
