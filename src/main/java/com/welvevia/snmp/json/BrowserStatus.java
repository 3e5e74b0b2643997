package com.welvevia.snmp.json;

/**
 * The connection state line shown by the page. The constant command field marks it as a status.
 */
public class BrowserStatus {


	final String command = "status";
	final String status;


	public BrowserStatus(String status) {
		this.status = status;
	}


}
