/*
 * Sends an SNMP trap for each status message it receives, through an agent aimed at up to two
 * managers whose addresses and ports live in system preferences. preStart calls connected() if the
 * agent starts and notConnected() on an IOException. On SendConfig it reports the stored settings
 * to the parent; on a new setting it saves it and asks the parent for a Restart, so the agent is
 * not reconfigured in place and the new values are read by the next instance.
 */
package com.welvevia.snmp.actor;

import akka.actor.ActorContext;
import akka.actor.ActorRef;
import akka.actor.Props;

import com.welvevia.snmp.json.Address;
import com.welvevia.snmp.klv.SystemStatusMessage;
import com.welvevia.snmp.message.Restart;
import com.welvevia.snmp.message.SendConfig;
import com.welvevia.snmp.misc.Agent4J;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.prefs.Preferences;

import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.TimeTicks;
import org.snmp4j.smi.VariableBinding;

public class Snmp4J extends Connector {
    /**
     * Values of the cleared flag, the last binding of every trap.
     */
    public static Integer32 NOT_CLEARED = new Integer32(0);
    public static Integer32 CLEARED = new Integer32(1);
    /**
     * Numeric codes for the status types, sent as the first binding of each trap.
     */
    private static Map<SystemStatusMessage.Type, Integer32> types = new HashMap<SystemStatusMessage.Type, Integer32>() {{
        put(SystemStatusMessage.Type.ERROR, new Integer32(0));
        put(SystemStatusMessage.Type.WARNING, new Integer32(1));
        put(SystemStatusMessage.Type.INFO, new Integer32(2));
        put(SystemStatusMessage.Type.UNKNOWN, new Integer32(3));
    }};

    Preferences preferences = Preferences.systemRoot().node("welvevia-snmp");

    /**
     * Trap uptime counts from here in hundredths of a second: 2500 ms after start gives TimeTicks
     * 250.
     */
    long startTime;

    /**
     * Read once at construction; the second manager defaults to port 0 unless one is stored.
     */
    String managerIp = preferences.get("manager-ip", "127.0.0.1");
    String managerIp2 = preferences.get("manager-ip2", "127.0.0.1");
    int managerPort = preferences.getInt("manager-port", 162);
    int managerPort2 = preferences.getInt("manager-port2", 0);
    Agent4J agent;

    @Override
    public void preStart() {
        super.preStart();
        startTime = System.currentTimeMillis();
        try {
            agent = new Agent4J(String.format("%s/%s", managerIp, managerPort), String.format("%s/%s", managerIp2, managerPort2));
            agent.start();
            connected();
        } catch (IOException x) {
            notConnected();
        }
    }

    @Override
    public void onReceive(Object message) throws Exception {
        if (message instanceof SystemStatusMessage) {
            SystemStatusMessage systemStatusMessage = (SystemStatusMessage) message;
            // Central sends a message again after setting its close date, so the same alert gives
            // a second trap whose last binding is isClosed() mapped to CLEARED or NOT_CLEARED.
            agent.getNotificationOriginator().notify(
                    Agent4J.PUBLIC,
                    new OID(".1.3.6.1.4.1.21784.1"), new TimeTicks((System.currentTimeMillis() - startTime) / 10L),
                    new VariableBinding[]{
                            new VariableBinding(new OID(".1.3.6.1.4.1.21784.1.1.0"), types.get(systemStatusMessage.getType())), // Type
                            new VariableBinding(new OID(".1.3.6.1.4.1.21784.1.2.0"), new OctetString(systemStatusMessage.getSource())), // Source
                            new VariableBinding(new OID(".1.3.6.1.4.1.21784.1.3.0"), new OctetString(systemStatusMessage.getSummary())), // Summary
                            new VariableBinding(new OID(".1.3.6.1.4.1.21784.1.4.0"), new OctetString(systemStatusMessage.getDescription())), // Description
                            new VariableBinding(new OID(".1.3.6.1.4.1.21784.1.5.0"), new OctetString(new SimpleDateFormat("yyyyMMddHHmmss").format(systemStatusMessage.getDateRaised()))), // Date Raised
                            new VariableBinding(new OID(".1.3.6.1.4.1.21784.1.6.0"), systemStatusMessage.isClosed() ? CLEARED : NOT_CLEARED) // Cleared?
                    });

        } else if (message instanceof SendConfig) {
            context().parent().tell(new Address(Address.Command.SNMP_CONFIG_OLD, managerIp, managerPort, managerIp2, managerPort2), self());

        } else if (message instanceof Address) {
            InetSocketAddress manager = ((Address) message).getAddress();
            InetSocketAddress manager2 = ((Address) message).getAddress2();
            // A host that does not resolve refuses the whole setting, before anything is saved
            if (manager.isUnresolved() || manager2 != null && manager2.isUnresolved())
                return;
            // Saves the resolved numeric address, not the host name given.
            preferences.put("manager-ip", manager.getAddress().getHostAddress());
            if (manager2 != null) // Without a second address, manager 2 keeps its IP
                preferences.put("manager-ip2", manager2.getAddress().getHostAddress());
            // Both ports are saved on every change, even when no second address was given.
            preferences.putInt("manager-port", ((Address) message).getPort());
            preferences.putInt("manager-port2", ((Address) message).getPort2());
            // The Restart makes Central shut the system down, so the saved values are read when
            // this actor is next constructed.
            context().parent().tell(new Restart(), self());

        } else if (message instanceof Restart) {
            agent.stop();

        } else {
            unhandled(message);
        }
    }

    /**
     * Stops the agent on any stop, including a shutdown that ends the actor before it receives a
     * Restart.
     */
    @Override
    public void postStop() {
        // A shutdown may stop this actor before it gets the Restart: the SNMP port must be freed anyway
        agent.stop();
    }

    public static ActorRef create(ActorContext context) {
        return context.actorOf(Props.create(Snmp4J.class), "snmp4j");
    }

}
