package com.welvevia.snmp.actor;

import akka.actor.UntypedActor;
import akka.event.Logging;
import akka.event.LoggingAdapter;

public abstract class Actor extends UntypedActor {
    LoggingAdapter log = Logging.getLogger(context().system(), this);

    /**
     * Starts nothing; declared here so that subclasses call it without a checked exception.
     */
    @Override
    public void preStart() {
    }

    /**
     * Logs format, filled with args by String.format when there are any.
     */
    protected void info(String format, Object... args) {
        log.info(args.length == 0 ? format : String.format(format, args));
    }
}
