/*
 * KLV command under key 0x2D4 whose one collection field holds the system status messages.
 * getMessages returns that field directly, so it is null until the field is filled.
 */
package com.welvevia.snmp.klv;

import com.welvevia.mina.annotation.Collection;
import com.welvevia.mina.annotation.Key;
import com.welvevia.mina.klv.KlvCommand;

import java.util.List;

@Key(0x2D4)
public class DmSystemStatusMessages extends KlvCommand {
	
	@Collection(seq=1)
	List<SystemStatusMessage> messages;
	
	
	public DmSystemStatusMessages() {
	}

	
	public List<SystemStatusMessage> getMessages() {
		return messages;
	}


}
