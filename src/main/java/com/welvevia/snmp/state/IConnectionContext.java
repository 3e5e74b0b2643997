package com.welvevia.snmp.state;

/**
 * What connection states read and set of the connection as a whole through their context field.
 */
public interface IConnectionContext {

	public enum SplitRackSide {
		UNKNOWN,
		ACTIVE,
		INACTIVE,
	}

	public boolean isSplitRack();

	public SplitRackSide getSplitRackSide();

	public void setSplitRackSide(SplitRackSide splitRackSide);

	public void updateBrowserState();

}
