package com.welvevia.snmp.klv;

import com.welvevia.mina.annotation.Key;
import com.welvevia.mina.klv.KlvCommand;

/**
 * Asks the DMD which core is active. It has no fields.
 */
@Key(0x2C0)
public class DmRootStatusRequest extends KlvCommand {
	
	public DmRootStatusRequest() {
	}

	
}
