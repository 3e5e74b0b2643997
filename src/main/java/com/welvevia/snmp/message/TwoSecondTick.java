/*
 * Empty message type; its class alone carries the meaning.
 */
package com.welvevia.snmp.message;

public class TwoSecondTick {
}
