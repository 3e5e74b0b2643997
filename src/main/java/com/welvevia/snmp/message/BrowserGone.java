/*
 * Empty message that tells the parent a page's websocket closed.
 */
package com.welvevia.snmp.message;

public class BrowserGone {
}
