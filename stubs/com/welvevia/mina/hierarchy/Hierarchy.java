// Replacement of the desk maker's KLV library (see com.welvevia.mina.klv.KlvCodecFactory).
package com.welvevia.mina.hierarchy;

import com.welvevia.mina.annotation.Key;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The class that each key decodes into. Each end adds the classes that it receives.
 */
public class Hierarchy {

	Map<Integer, Class<?>> classes = new ConcurrentHashMap<Integer, Class<?>>();


	public Hierarchy add(Class<?>... types) {
		for (Class<?> type : types)
			classes.put(type.getAnnotation(Key.class).value(), type);
		return this;
	}


	public Class<?> get(int key) {
		return classes.get(key);
	}

}
