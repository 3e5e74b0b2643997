/*
 * Supervises the agent: it creates the SNMP and HTTP child actors, keeps links to a primary and a
 * secondary Dmd either directly or through tunnels, and relays their status messages to the SNMP
 * actor and to browsers as JSON. Connection events and ticks go to the current ConnectionState,
 * which calls back into the start, kill and request methods here to open or drop links. Open
 * status messages are held by id, so a browser that arrives later gets the current table, and
 * close messages remove them. A Restart is passed to every registered listener before the actor
 * system is shut down.
 */
package com.welvevia.snmp.actor;

import akka.actor.ActorRef;
import akka.actor.ActorSystem;
import akka.actor.Cancellable;
import akka.actor.Props;
import akka.event.Logging;
import akka.japi.Option;

import com.welvevia.mina.hierarchy.Hierarchy;
import com.welvevia.mina.klv.KlvMessage;
import com.welvevia.snmp.json.Address;
import com.welvevia.snmp.json.BrowserAlert;
import com.welvevia.snmp.json.BrowserStatus;
import com.welvevia.snmp.klv.DmDiskSpace;
import com.welvevia.snmp.klv.DmPanelInfoBlock;
import com.welvevia.snmp.klv.DmRootStatus;
import com.welvevia.snmp.klv.DmRootStatusRequest;
import com.welvevia.snmp.klv.DmSystemStatusClosed;
import com.welvevia.snmp.klv.DmSystemStatusMessages;
import com.welvevia.snmp.klv.DmSystemStatusRequest;
import com.welvevia.snmp.klv.Identity;
import com.welvevia.snmp.klv.SystemStatusClosed;
import com.welvevia.snmp.klv.SystemStatusMessage;
import com.welvevia.snmp.message.BrowserClearTable;
import com.welvevia.snmp.message.BrowserGone;
import com.welvevia.snmp.message.BrowserReady;
import com.welvevia.snmp.message.Connected;
import com.welvevia.snmp.message.DmdTimeout;
import com.welvevia.snmp.message.NotConnected;
import com.welvevia.snmp.message.Restart;
import com.welvevia.snmp.message.SendConfig;
import com.welvevia.snmp.message.TenSecondTick;
import com.welvevia.snmp.message.TwoSecondTick;
import com.welvevia.snmp.misc.DeskAddress;
import com.welvevia.snmp.misc.IService;
import com.welvevia.snmp.state.ConnectionState;
import com.welvevia.snmp.state.IConnectionAction;
import com.welvevia.snmp.state.IConnectionContext;
import com.google.gson.Gson;

import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import scala.concurrent.duration.Duration;

public class Central extends Actor implements IConnectionAction, IConnectionContext {
    /**
     * Port of a Dmd reached directly on a desk address; the two tunnel ports below are both the
     * loopback ends of tunnelled Dmd links and the remote ports the tunnels route through.
     */
    private static final int DMD_PORT = 49155;
    private static final int PRIMARY_DMD_TUNNEL_PORT = 50001;
    private static final int SECONDARY_DMD_TUNNEL_PORT = 50002;
    private static final String LOOPBACK = "127.0.0.1";

    IService service;
    Hierarchy hierarchy = new Hierarchy();
    DeskAddress deskAddress;
    /**
     * Open status messages keyed by id. DmSystemStatusMessages fills it, a matching
     * DmSystemStatusClosed removes an entry, and clearTable empties it. Each newly ready browser
     * is sent the whole table.
     */
    Map<Integer, SystemStatusMessage> systemStatus = new HashMap<Integer, SystemStatusMessage>();
    /**
     * Browsers that sent BrowserReady and not yet BrowserGone; each tellBrowsers call sends JSON
     * to every one of them.
     */
    Set<ActorRef> browsers = new HashSet<ActorRef>();
    /**
     * Actors told about a Restart before shutdown: jetty from preStart, plus each actor that
     * reported Connected, until it reports NotConnected.
     */
    Set<ActorRef> restartListeners = new HashSet<ActorRef>();
    ActorRef snmp4j;
    ActorRef jetty;
    /**
     * A link stays none until the state machine starts it, and goes back to none on NotConnected
     * or, for tunnels, when killed; sender() is compared with these refs to route connection
     * events.
     */
    Option<ActorRef> tunnelViaPrimary = Option.none();
    Option<ActorRef> tunnelViaSecondary = Option.none();
    Option<ActorRef> primaryDmd = Option.none();
    Option<ActorRef> secondaryDmd = Option.none();
    /**
     * The state machine is given this actor twice, as the actions it may run and as the context it
     * reads, such as the split-rack flag and side.
     */
    ConnectionState state = new ConnectionState(Logging.getLogger(context().system(), this), this, this);
    Option<Cancellable> dmdTimeoutTimer = Option.none();
    /**
     * Latched: it is or-ed with each root status and never cleared, so one report of a split rack
     * keeps it true.
     */
    boolean isSplitRack = false;
    SplitRackSide splitRackSide = SplitRackSide.UNKNOWN;

    InetSocketAddress primaryDmdDirect;
    InetSocketAddress secondaryDmdDirect;
    /**
     * Tunnelled Dmd links connect to these loopback ports, where the tunnels forward traffic.
     */
    InetSocketAddress primaryDmdTunnelled = new InetSocketAddress(LOOPBACK, PRIMARY_DMD_TUNNEL_PORT);
    InetSocketAddress secondaryDmdTunnelled = new InetSocketAddress(LOOPBACK, SECONDARY_DMD_TUNNEL_PORT);
    InetSocketAddress routeViaPrimary;
    InetSocketAddress routeViaSecondary;
    String welveviaIPAddress;

    public Central(IService service, String welveviaIPAddress) {
        this.service = service;
        this.welveviaIPAddress = welveviaIPAddress;
    }

    /**
     * Derives both direct Dmd addresses and both tunnel routes from the one configured IP through
     * DeskAddress; an unresolvable host becomes a RuntimeException that propagates out of
     * preStart.
     */
    private void createAddresses(String welveviaIPAddress) {
        info("Setup addresses using the IPAddress: " + welveviaIPAddress);
        try {
            deskAddress = new DeskAddress(welveviaIPAddress);
            primaryDmdDirect = deskAddress.get(1, 0, DMD_PORT);
            secondaryDmdDirect = deskAddress.get(2, 0, DMD_PORT);
            // Crossed on purpose: the route through side 1 uses the secondary's tunnel port and
            // the route through side 2 the primary's, matching startTunnelViaPrimary reaching the
            // secondary Dmd and startTunnelViaSecondary reaching the primary.
            routeViaPrimary = deskAddress.get(1, 0, SECONDARY_DMD_TUNNEL_PORT);
            routeViaSecondary = deskAddress.get(2, 0, PRIMARY_DMD_TUNNEL_PORT);

        } catch (UnknownHostException x) {
            throw new RuntimeException("Failed to create Addresses using " + welveviaIPAddress, x);
        }
    }

    @Override
    public void preStart() {
        super.preStart();
        // Addresses must exist before anything can start a Dmd or a tunnel with them.
        createAddresses(welveviaIPAddress);
        snmp4j = Snmp4J.create(context());
        jetty = Jetty.create(context());
        restartListeners.add(jetty);
        // Both ticks fire at once and then every 2 and 10 seconds; the two-second tick only goes
        // to browsers as JSON, while the ten-second tick drives the state machine.
        context().system().scheduler().schedule(Duration.Zero(), Duration.create(2, TimeUnit.SECONDS), self(), new TwoSecondTick(), context().system().dispatcher(), null);
        context().system().scheduler().schedule(Duration.Zero(), Duration.create(10, TimeUnit.SECONDS), self(), new TenSecondTick(), context().system().dispatcher(), null);
    }

    @Override
    public void onReceive(Object message) throws Exception {
        info("message " + message);

        // Any peer that identifies is answered with this agent's identity; a DATA_DAEMON peer is
        // asked for its root status at once, with a fresh 5 second timeout replacing any pending
        // one.
        if (message instanceof Identity) {
            sender().tell(new Identity(Identity.DeviceType.SNMP_AGENT), self());
            if (((Identity) message).getDeviceType() == Identity.DeviceType.DATA_DAEMON) {
                cancelDmdTimeoutTimer();
                sender().tell(new DmRootStatusRequest(), self());
                startDmdTimeoutTimer();
            }

        } else if (message instanceof DmRootStatus) {
            DmRootStatus rootStatus = (DmRootStatus) message;
            cancelDmdTimeoutTimer();
            // The reported active side is handed to the state, which decides which links to keep
            // or start.
            isSplitRack |= rootStatus.isSplitRack();
            if (rootStatus.isPrimaryActive())
                state.current().rootSaysPrimaryIsActive();
            else
                state.current().rootSaysSecondaryIsActive();

        } else if (message instanceof DmdTimeout) {
            // No reply within 5 seconds restarts the primary Dmd if it is held, otherwise the
            // secondary; with neither held nothing happens.
            info("DMD connection timeout");
            if (primaryDmd.isDefined())
                primaryDmd.get().tell(new Restart(), self());
            else if (secondaryDmd.isDefined())
                secondaryDmd.get().tell(new Restart(), self());

        } else if (message instanceof TenSecondTick) {
            state.current().tenSecondTick();

        } else if (message instanceof Connected) {
            // A sender that matches none of the four links is still added as a restart listener
            // but causes no state event.
            restartListeners.add(sender());
            if (primaryDmd.isDefined() && sender() == primaryDmd.get())
                state.current().primaryDmdConnected();
            else if (secondaryDmd.isDefined() && sender() == secondaryDmd.get())
                state.current().secondaryDmdConnected();
            else if (tunnelViaPrimary.isDefined() && sender() == tunnelViaPrimary.get())
                state.current().tunnelViaPrimaryConnected();
            else if (tunnelViaSecondary.isDefined() && sender() == tunnelViaSecondary.get())
                state.current().tunnelViaSecondaryConnected();

        } else if (message instanceof NotConnected) {
            // Each link is set to none before the state is told, so a replacement the state starts
            // during that call is not overwritten.
            restartListeners.remove(sender());
            cancelDmdTimeoutTimer();
            if (primaryDmd.isDefined() && sender() == primaryDmd.get()) {
                primaryDmd = Option.none();
                state.current().primaryDmdNotConnected();
            } else if (secondaryDmd.isDefined() && sender() == secondaryDmd.get()) {
                secondaryDmd = Option.none();
                state.current().secondaryDmdNotConnected();
            } else if (tunnelViaPrimary.isDefined() && sender() == tunnelViaPrimary.get()) {
                tunnelViaPrimary = Option.none();
                state.current().tunnelViaPrimaryNotConnected();
            } else if (tunnelViaSecondary.isDefined() && sender() == tunnelViaSecondary.get()) {
                tunnelViaSecondary = Option.none();
                state.current().tunnelViaSecondaryNotConnected();
            }

        } else if (message instanceof DmSystemStatusMessages) {
            // On a split rack, status is only stored and relayed while this side is ACTIVE; with
            // side UNKNOWN or inactive it is dropped.
            if (isSplitRack == false || splitRackSide == SplitRackSide.ACTIVE) {
                for (SystemStatusMessage systemStatus : ((DmSystemStatusMessages) message).getMessages()) {
                    // Putting by id replaces an older message with the same id, and each message
                    // also goes to the SNMP actor to be sent as a trap.
                    this.systemStatus.put(systemStatus.getId(), systemStatus);
                    snmp4j.tell(systemStatus, self());
                }
                tellBrowsers(message);
            }

        } else if (message instanceof DmSystemStatusClosed) {
            if (isSplitRack == false || splitRackSide == SplitRackSide.ACTIVE) {
                for (SystemStatusClosed newSystemStatus : ((DmSystemStatusClosed) message).getClosed()) {
                    // Only ids still in the table get their close date and are sent to SNMP again;
                    // unknown ids are skipped, though browsers still get the whole closed message.
                    SystemStatusMessage oldSystemStatus = systemStatus.remove(Integer.valueOf(newSystemStatus.getId()));
                    if (oldSystemStatus != null) {
                        oldSystemStatus.setDateClosed(newSystemStatus.getDateClosed());
                        snmp4j.tell(oldSystemStatus, self());
                    }
                }
                tellBrowsers(message);
            }
        } else if (message instanceof BrowserReady) {
            // A new browser first gets the status line; then both children are asked for their
            // current config, which returns here as Address messages and is broadcast; last, the
            // browser gets the current table as a JSON array.
            browsers.add(sender());
            updateBrowserState();
            snmp4j.tell(new SendConfig(), self());
            jetty.tell(new SendConfig(), self());
            sender().tell(new Gson().toJson(systemStatus.values().toArray()), self());

        } else if (message instanceof BrowserGone) {
            browsers.remove(sender());

        } else if (message instanceof TwoSecondTick) {
            tellBrowsers(message);

        } else if (message instanceof Address) {
            // New SNMP settings go to snmp4j. New HTTP settings keep the browser as sender, so
            // Jetty's alert can be returned to that browser. Any other command except IGNORE, such
            // as a reported old config, is broadcast to browsers.
            Address action = (Address) message;
            if (action.is(Address.Command.SNMP_CONFIG_NEW))
                snmp4j.tell(message, self());
            else if (action.is(Address.Command.HTTP_CONFIG_NEW))
                jetty.tell(message, sender());
            else if (action.is(Address.Command.IGNORE) == false)
                tellBrowsers(message);

        } else if (message instanceof Restart) {
            // Every listener is told first, then the service is flagged for restart and the whole
            // actor system is shut down.
            for (ActorRef actor : restartListeners)
                actor.tell(message, self());
            service.setRestart();
            context().system().shutdown();
        } else if (message instanceof DmDiskSpace
                || message instanceof DmPanelInfoBlock) {
            // Ignore

        } else if (message instanceof KlvMessage) {
            info("unhandled KLV[%s]", message);

        } else if (message instanceof BrowserAlert) {
            // Jetty sends alerts with the requesting browser as sender, so replying to sender
            // delivers the JSON to that browser only.
            sender().tell(new Gson().toJson(message), self());

        } else {
            unhandled(message);
        }
    }

    /**
     * Serialises the object again for each browser; with no browsers nothing is serialised or
     * sent.
     */
    private void tellBrowsers(Object o) {
        for (ActorRef browser : browsers)
            browser.tell(new Gson().toJson(o), self());
    }

    private void startDmdTimeoutTimer() {
        // Each call replaces the held Cancellable, so only the newest timer can be cancelled
        // later; that is why the Identity handler cancels before starting.
        dmdTimeoutTimer = Option.some(context().system().scheduler().scheduleOnce(Duration.create(5, TimeUnit.SECONDS), self(), new DmdTimeout(), context().system().dispatcher(), null));
    }

    private void cancelDmdTimeoutTimer() {
        // Does nothing when no timer was started or it was already cancelled.
        if (dmdTimeoutTimer.isDefined() && !dmdTimeoutTimer.get().isCancelled()) dmdTimeoutTimer.get().cancel();
    }

    @Override
    public boolean isSplitRack() {
        return isSplitRack;
    }

    @Override
    public void startPrimaryDmd() {
        // Each Dmd start also arms the 5 second timeout, so a Dmd that never answers leads to a
        // DmdTimeout and a Restart of that child.
        primaryDmd = Option.some(Dmd.create(context(), hierarchy, primaryDmdDirect));
        startDmdTimeoutTimer();
    }

    @Override
    public void startSecondaryDmd() {
        secondaryDmd = Option.some(Dmd.create(context(), hierarchy, secondaryDmdDirect));
        startDmdTimeoutTimer();
    }

    @Override
    public void startTunnelViaPrimary() {
        tunnelViaPrimary = Option.some(Tunnel.create(context(), routeViaPrimary, secondaryDmdDirect)); // route via primary to connect to secondary dmd
    }

    @Override
    public void startTunnelViaSecondary() {
        tunnelViaSecondary = Option.some(Tunnel.create(context(), routeViaSecondary, primaryDmdDirect)); // route via secondary to connect to primary dmd
    }

    @Override
    public void startPrimaryDmdTunnelled() {
        primaryDmd = Option.some(Dmd.create(context(), hierarchy, primaryDmdTunnelled));
        startDmdTimeoutTimer();
    }

    @Override
    public void startSecondaryDmdTunelled() {
        secondaryDmd = Option.some(Dmd.create(context(), hierarchy, secondaryDmdTunnelled));
        startDmdTimeoutTimer();
    }

    @Override
    public void clearTable() {
        // Empties the held table and tells every browser to clear its own.
        systemStatus.clear();
        tellBrowsers(new BrowserClearTable());
    }

    @Override
    public void requestSystemStatus() {
        // Replies to the sender of the message now being handled, so the request reaches whichever
        // actor's message led the state to call this.
        sender().tell(new DmSystemStatusRequest(), self());
    }

    @Override
    public void killPrimaryDmd() {
        // Precondition: primaryDmd is defined, since get on an empty Option throws.
        primaryDmd.get().tell(new Restart(), self());
    }

    @Override
    public void killSecondaryDmd() {
        secondaryDmd.get().tell(new Restart(), self());
    }

    @Override
    public void requestRootStatusFromPrimaryDmd() {
        primaryDmd.get().tell(new DmRootStatusRequest(), self());
        startDmdTimeoutTimer();
    }

    @Override
    public void requestRootStatusFromSecondaryDmd() {
        secondaryDmd.get().tell(new DmRootStatusRequest(), self());
        startDmdTimeoutTimer();
    }

    @Override
    public void killTunnelViaPrimary() {
        // The tunnel is told to restart and is forgotten at once, so its later NotConnected
        // matches no link.
        if (tunnelViaPrimary.isDefined()) {
            tunnelViaPrimary.get().tell(new Restart(), self());
            tunnelViaPrimary = Option.none();
        }
    }


    @Override
    public void killTunnelViaSecondary() {
        if (tunnelViaSecondary.isDefined()) {
            tunnelViaSecondary.get().tell(new Restart(), self());
            tunnelViaSecondary = Option.none();
        }
    }

    @Override
    public SplitRackSide getSplitRackSide() {
        return splitRackSide;
    }

    @Override
    public void setSplitRackSide(SplitRackSide splitRackSide) {
        this.splitRackSide = splitRackSide;
    }

    @Override
    public void updateBrowserState() {
        // Example with state text X: not split gives "X"; split with side UNKNOWN gives "X,
        // redundant core"; ACTIVE gives "X, redundant core, active side"; any other side gives "X,
        // redundant core, inactive side".
        tellBrowsers(new BrowserStatus(
                state.current().toString() +
                        (isSplitRack
                                ? ", redundant core" + ((splitRackSide == SplitRackSide.UNKNOWN)
                                ? ""
                                : ", " + (splitRackSide == SplitRackSide.ACTIVE
                                ? ""
                                : "in") + "active side")
                                : "")));
    }

    /**
     * Top-level actor named central; Jetty hands its parent, this actor, to the web socket
     * handler, so browser messages arrive here.
     */
    public static ActorRef create(ActorSystem context, IService service, String welveviaIPAddress) {
        return context.actorOf(Props.create(
                Central.class, service, welveviaIPAddress), "central");
    }

}
