/*
 * Builds a browser alert from a fixed template by putting the caller's parameters into numbered
 * placeholders, and keeps the level, the message and a constant "alert" command tag.
 */
package com.welvevia.snmp.json;

public class BrowserAlert {
	

	public static enum Alert {
		
		HTTP_SERVER_PORT_CHANGE_SUCCESS(Level.INFO,		"HTTP server port changed successfully. You can access the HTTP server in http://localhost:@0"),
		HTTP_SERVER_PORT_CHANGE_UNAVAILABLE(Level.ERROR,"The requested HTTP server port is not available. Please, select another port.");
	
		private final Level level;
		private final String  message;

		private Alert(Level level, String message) {
			this.level = level;
			this.message = message;
		}
	
	}


	enum Level {
		INFO,
		ERROR
	}


	final String command = "alert";
	final Level level;
	final String message;


	public BrowserAlert(Alert alert, String... params) {
		level = alert.level;
		String temp = alert.message;
		// Each "@i" is replaced by params[i] in index order, so HTTP_SERVER_PORT_CHANGE_SUCCESS
		// with "8080" ends in localhost:8080. Extra params are ignored and unmatched placeholders
		// stay in the text.
		for (int i = 0; i < params.length; i++) {
			temp = temp.replace("@" + i, params[i]);
		}
		message = temp;
	}


}
