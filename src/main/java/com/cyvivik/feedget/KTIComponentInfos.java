package com.cyvivik.feedget;

/**
 * Implemented by every feedget component so that an application can read its version and turn
 * its debug traces on or off.
 */
public interface KTIComponentInfos {

	/**
	 * @return a readable description of the component and its version
	 */
	public String componentVersion();

	/**
	 * Turns the debug traces of the component on or off.
	 * 
	 * @param debugMode
	 *            true to log the debug traces
	 */
	public void setDebugMode(boolean debugMode);
}
