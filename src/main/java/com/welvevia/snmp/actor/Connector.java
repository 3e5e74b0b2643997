package com.welvevia.snmp.actor;

import com.welvevia.snmp.message.Connected;
import com.welvevia.snmp.message.NotConnected;

/**
 * An actor that holds a connection and tells its parent when it comes up and when it is gone.
 */
public abstract class Connector extends Actor {

    protected void connected() {
        context().parent().tell(new Connected(), self());
    }

    protected void notConnected() {
        context().parent().tell(new NotConnected(), self());
    }
}
