// Replacement of the desk maker's KLV library (see KlvCodecFactory).
package com.welvevia.mina.klv;

import com.google.gson.Gson;

/**
 * A decoded frame. A frame whose key no class holds stays a plain KlvMessage with its raw value.
 */
public class KlvMessage {

	transient int key;
	transient byte[] value;


	public KlvMessage() {
	}


	public KlvMessage(int key, byte[] value) {
		this.key = key;
		this.value = value;
	}


	@Override
	public String toString() {
		if (getClass() == KlvMessage.class)
			return String.format("KlvMessage{key=0x%X, %d bytes}", key, value.length);
		return getClass().getSimpleName() + new Gson().toJson(this);
	}

}
