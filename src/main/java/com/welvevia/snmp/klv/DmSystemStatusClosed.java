/*
 * KLV command under key 0x2DE whose one collection field holds the closed system status entries.
 * getClosed returns that list directly, not a copy.
 */
package com.welvevia.snmp.klv;

import com.welvevia.mina.annotation.Collection;
import com.welvevia.mina.annotation.Key;
import com.welvevia.mina.klv.KlvCommand;

import java.util.List;

@Key(0x2DE)
public class DmSystemStatusClosed extends KlvCommand {
	
	@Collection(seq=1)
	List<SystemStatusClosed> closed;
	
	public DmSystemStatusClosed() {
	}

	
	public List<SystemStatusClosed> getClosed() {
		return closed;
	}


}
