package com.welvevia.snmp.klv;

import com.welvevia.mina.annotation.Key;
import com.welvevia.mina.annotation.Unsigned;
import com.welvevia.mina.klv.KlvCommand;

/**
 * Sent by each end when a connection opens, to say what it is. Encoded as one unsigned 8-bit ordinal.
 */
@Key(0x001)
public class Identity extends KlvCommand {

	public enum DeviceType {
		SNMP_AGENT,
		DATA_DAEMON,
	}


	@Unsigned(seq=1, bits=8)
	int deviceType;


	public Identity() {
	}


	public Identity(DeviceType deviceType) {
		this.deviceType = deviceType.ordinal();
	}


	public DeviceType getDeviceType() {
		return DeviceType.values()[deviceType];
	}


}
