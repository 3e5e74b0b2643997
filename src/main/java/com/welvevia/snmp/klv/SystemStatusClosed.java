/*
 * Closed-status entry that pairs an unsigned 32-bit id with a close date held as text.
 */
package com.welvevia.snmp.klv;

import com.welvevia.mina.annotation.AdvString;
import com.welvevia.mina.annotation.Unsigned;

import java.util.Date;

public class SystemStatusClosed {
	
	@Unsigned(seq=1, bits=32)
	int id;
	
	@AdvString(seq=2)
	String dateClosed;
	
	
	
	
	public SystemStatusClosed() {
	}

	
	public int getId() {
		return id;
	}


	public Date getDateClosed() {
		// Parses with the date format shared from SystemStatusMessage. Any failure, including null
		// or badly formed text, gives Date(0), the epoch, instead of an exception.
		try {
			return SystemStatusMessage.DATE_FORMAT.parse(dateClosed);
		} catch (Exception e) {
			return new Date(0);
		}
	}

	
}
