/*
 * Declares one no-argument method, setRestart, for implementers to supply.
 */
package com.welvevia.snmp.misc;

public interface IService {

	public void setRestart();

}
