package com.welvevia.snmp.klv;

import com.welvevia.mina.annotation.Key;
import com.welvevia.mina.klv.KlvCommand;

/**
 * The DMD's disk space report. The agent receives it and ignores it, so no field is read.
 */
@Key(0x2E0)
public class DmDiskSpace extends KlvCommand {
	
	public DmDiskSpace() {
	}

	
}
