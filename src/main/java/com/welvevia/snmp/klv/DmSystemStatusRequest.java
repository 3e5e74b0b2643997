/*
 * KLV request under key 0x2D3 with three signed fields, sent in seq order: first and last at 32
 * bits each and filter at 8 bits. Their defaults are 0, -1 and 0.
 */
package com.welvevia.snmp.klv;

import com.welvevia.mina.annotation.Key;
import com.welvevia.mina.annotation.Signed;
import com.welvevia.mina.klv.KlvCommand;

@Key(0x2D3)
public class DmSystemStatusRequest extends KlvCommand {
	
	@Signed(seq=1, bits=32)
	int first = 0;
	
	@Signed(seq=2, bits=32)
	int last = -1;
	
	@Signed(seq=3, bits=8)
	int filter = 0;
	
	
	public DmSystemStatusRequest() {
	}

	
}
