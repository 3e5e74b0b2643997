// Replacement of the desk maker's KLV library (see com.welvevia.mina.klv.KlvCodecFactory).
package com.welvevia.mina.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Unsigned {

	int seq();
	int bits();

}
