package com.welvevia.snmp.klv;

import com.welvevia.mina.annotation.Key;
import com.welvevia.mina.klv.KlvCommand;

/**
 * The DMD's panel information block. The agent receives it and ignores it, so no field is read.
 */
@Key(0x2E1)
public class DmPanelInfoBlock extends KlvCommand {
	
	public DmPanelInfoBlock() {
	}

	
}
