/*
 * Decoded system status message made of twelve fields in seq order. The getters turn the raw
 * numbers and date texts into Type values and Date objects. Whether a message is open is judged
 * from its close-date text, and setDateClosed writes that text using the same shared format.
 */
package com.welvevia.snmp.klv;

import com.welvevia.mina.annotation.AdvString;
import com.welvevia.mina.annotation.Unsigned;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SystemStatusMessage {
	
	/**
	 * Shared with SystemStatusClosed, so both classes parse and format dates with the same
	 * day/month/year and 24-hour pattern.
	 */
	public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");


	public enum Type {
		INFO,
		WARNING,
		ERROR,
		UNKNOWN,
	}


	public enum User {
		USER_1,
		USER_2,
		USER_3,
		ALL_USERS,
	}


	@Unsigned(seq=1, bits=32)
	int id;

	@Unsigned(seq=2, bits=8)
	int type;

	@Unsigned(seq=3, bits=8)
	int user;

	@Unsigned(seq=4, bits=8)
	int errorId;

	@Unsigned(seq=5, bits=32)
	int watchId;

	@AdvString(seq=6)
	String dateRaised;

	@AdvString(seq=7)
	String dateClosed;

	@AdvString(seq=8)
	String source;

	@AdvString(seq=9)
	String summary;

	@AdvString(seq=10)
	String description;

	@Unsigned(seq=11, bits=8)
	int open;

	@Unsigned(seq=12, bits=8)
	int sentToPc;



	
	public SystemStatusMessage() {
	}


	public String getDescription() {
		return description;
	}


	public int getId() {
		return id;
	}


	public Type getType() {
		// Clamps the raw code to the UNKNOWN ordinal. Codes 0, 1 and 2 map to INFO, WARNING and
		// ERROR, and any larger code, for example 7, becomes UNKNOWN.
		return Type.values()[Math.min(type, Type.UNKNOWN.ordinal())];
	}


	public Date getDateRaised() {
		// Text that is unparsable or null gives Date(0), the epoch, instead of throwing.
		try {
			return DATE_FORMAT.parse(dateRaised);
		} catch (Exception e) {
			return new Date(0);
		}
	}


	public boolean isClosed() {
		// Closed status comes from a non-empty dateClosed text, not from the open field, so an
		// empty string means still open.
		return dateClosed.length() > 0;
	}


	public String getSource() {
		return source;
	}


	public String getSummary() {
		return summary;
	}


	public void setDateClosed(Date dateClosed) {
		// Stores the date as formatted text, which is non-empty, so isClosed reports true
		// afterwards.
		this.dateClosed = DATE_FORMAT.format(dateClosed);
	}


}
