package com.welvevia.snmp.message;

/**
 * Tells the page to empty its table. The constant command field tells it apart from other JSON.
 */
public class BrowserClearTable {

	final String command = "clear";

}
