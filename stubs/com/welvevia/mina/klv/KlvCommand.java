// Replacement of the desk maker's KLV library (see KlvCodecFactory).
package com.welvevia.mina.klv;

/**
 * A message class with its own @Key, whose annotated fields make the frame's value.
 */
public class KlvCommand extends KlvMessage {
}
