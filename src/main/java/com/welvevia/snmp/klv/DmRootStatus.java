package com.welvevia.snmp.klv;

import com.welvevia.mina.annotation.Key;
import com.welvevia.mina.annotation.Unsigned;
import com.welvevia.mina.klv.KlvCommand;

/**
 * The DMD's answer to DmRootStatusRequest. Each flag is an unsigned 8-bit value, set when not 0.
 */
@Key(0x2C1)
public class DmRootStatus extends KlvCommand {
	
	@Unsigned(seq=1, bits=8)
	int primaryActive;
	
	@Unsigned(seq=2, bits=8)
	int splitRack;
	
	
	public DmRootStatus() {
	}

	
	public boolean isPrimaryActive() {
		return primaryActive != 0;
	}


	public boolean isSplitRack() {
		return splitRack != 0;
	}


}
